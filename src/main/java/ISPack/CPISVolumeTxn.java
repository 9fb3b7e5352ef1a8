package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import NSMS.CSMSRqstr;
import java.util.Vector;

/**
 * Volume administration: creates, renames, replicates, compacts and deletes volumes and their volume blocks,
 * changes their settings, and locks or unlocks a volume block.
 */
public class CPISVolumeTxn implements JPISErrors, JPISConstants
{
	private CPISVolumeTxn(){}

	// The catalogue's volume blocks are of version 4.0, whose 433-byte header the non-_MT storage helpers know as
	// version 3.5 (they treat only 3.0 and 3.5 as having a header); the version does not enter the block's file name.
	private static final String HEADER_VERSION = "3.5";

	protected static void CreateVolume(String cabinetName, short HomeSite, String VolumeName, short VolBlockSize,
		String VolBlockPath, char RepType, short NoOfRepSites, Vector RepList,
		JPDBShort NewVolumeId)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oHomeAdd = new JPDBString();
		JPDBShort oHomePort = new JPDBShort();
		JPDBShort oSMSType = new JPDBShort();

		//1. Basic validations
		if (cabinetName == null || VolumeName.length() == 0 || VolBlockPath.length() == 0)
		{
			CPISGeneral.ErrorLog(3, -6001, "CreateVolume", "Invalid cabinetName, volume name or volume path specified");
			throw CImageServer.oExcep;
		}
		if (VolBlockSize <= 0)
		{
			CPISGeneral.ErrorLog(3, -6001, "CreateVolume", "Invalid volume block size specified");
			throw CImageServer.oExcep;
		}

		//2. Create the volume on the Transaction Server
		try
		{
			CImageServer.JtsIsrvr.NGOISCreateVolume(cabinetName, HomeSite, VolumeName, VolBlockSize, VolBlockPath, RepType,
				RepList, NewVolumeId, oHomeAdd, oHomePort, oSMSType, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "CreateVolume", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "CreateVolume", Excep.errorMsg);
			throw CImageServer.oExcep;
		}

		//3. Create its first volume block on the home site's SMS
		CPISIOInterface.ISCreateVolume(VolBlockInfo(HomeSite, VolumeName, VolBlockSize, VolBlockPath, RepType),
			NewVolumeId.value, oHomeAdd.value, oHomePort.value, "3.5");
	}

	static JPISRecoverVolBlock VolBlockInfo(short HomeSite, String VolumeName, short VolBlockSize,
		String VolBlockPath, char RepType)
	{
		JPISRecoverVolBlock VolBlockInfo = new JPISRecoverVolBlock();
		VolBlockInfo.m_sHomeSite = HomeSite;
		VolBlockInfo.m_strDefVolumePath = VolBlockPath;
		VolBlockInfo.m_strVolumeName = VolumeName;
		VolBlockInfo.m_sVolBlockSize = VolBlockSize;
		VolBlockInfo.m_cReplicateType = RepType;
		VolBlockInfo.m_strVolBlockPath = VolBlockPath;
		return VolBlockInfo;
	}

	public static void CreateVolume_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName,
		short HomeSite, String VolumeName, short VolBlockSize, String VolBlockPath,
		char RepType, JPDBShort NewVolumeId)
		throws JPISException
	{
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oHomeAdd = new JPDBString();
		JPDBShort oHomePort = new JPDBShort();
		JPDBShort oSMSType = new JPDBShort();
		String message = null;

		if ((JtsCon == null) && (JtsAddress == null))
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT", "Invalid Socket Handle or Connection parameters to connect"
				+ " to Transaction Server.", false, null);
			throw new JPISException(-6001, "CreateVolume_MT : Invalid Socket Handle or Connection parameters");
		}
		if (cabinetName == null || VolumeName == null || VolBlockPath == null || VolBlockSize <= 0)
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "CreateVolume_MT", "Invalid cabinet name, volume name, path or block size.",
				false, null);
			throw new JPISException(-6001, "CreateVolume_MT : Invalid cabinet name, volume name, path or block size.");
		}

		//1. Connect to the Transaction Server
		try
		{
			if (JtsCon != null)
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon, CImageServer.ISEncoding);
			}
			else
			{
				JtsIsrvr = new JtsImgSrvr(CImageServer.ISEncoding);
				if (CImageServer.IsJNDI)
				{
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,
						CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
				}
				else
				{
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
				}
				JtsCloseConFlag = true;
			}

			//2. Create the volume on the Transaction Server
			JtsIsrvr.NGOISCreateVolume(cabinetName, HomeSite, VolumeName.trim(), VolBlockSize, VolBlockPath.trim(), RepType,
				null, NewVolumeId, oHomeAdd, oHomePort, oSMSType, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CreateVolume_MT", oSQLStat.errorMsg, false, null);
				message = "CreateVolume_MT : " + oSQLStat.errorMsg;
				throw new JPISException(oSQLStat.value, message);
			}

			//3. Create its first volume block on the home site's storage
			CPISIOInterface.ISCreateVolume_MT(VolBlockInfo(HomeSite, VolumeName.trim(), VolBlockSize, VolBlockPath.trim(),
				RepType), NewVolumeId.value, oHomeAdd.value, oHomePort.value, "4.0", cabinetName, oSMSType.value, JtsIsrvr);
		}
		catch (JtsException JtsExcep)
		{
			CPISGeneral.ErrorLog_MT(5, JtsExcep.getErrorCode(), "CreateVolume_MT", JtsExcep.errorMsg, false, null, JtsExcep);
			throw new JPISException(JtsExcep.getErrorCode(), "CreateVolume_MT : " + JtsExcep.errorMsg);
		}
		finally
		{
			if (JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		}
	}

	// Adds ReplicaSite to the volume's sites, its copies of the volume's documents to go under ReplicatePath.
	protected static void AddSiteForVolReplication(String cabinetName, short VolumeId, short ReplicaSite, String ReplicatePath) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		CPISReportTxn.Valid(cabinetName != null && ReplicatePath.length() > 0, "AddSiteForVolReplication",
			"Invalid cabinetName or replicate path specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISAddSiteForVolReplication(cabinetName, VolumeId, ReplicaSite, ReplicatePath, oSQLStat);
			CPISReportTxn.CheckStatus("AddSiteForVolReplication", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "AddSiteForVolReplication", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// Renames the volume in the catalogue and in the header of each of its volume blocks.
	protected static void RenameVolume(String cabinetName, short VolumeId, String NewVolumeName) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		CPISReportTxn.Valid(cabinetName != null && NewVolumeName.length() > 0, "RenameVolume",
			"Invalid cabinetName or volume name specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISRenameVolume(cabinetName, VolumeId, NewVolumeName, oSQLStat);
			CPISReportTxn.CheckStatus("RenameVolume", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "RenameVolume", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		RewriteHeaders(cabinetName, VolumeId, NewVolumeName, (short)0, '\0');
	}

	// Changes the volume's block size (MB) in the catalogue and in the header of each of its volume blocks.
	protected static void ChangeVolBlockSize(String cabinetName, short VolumeId, short NewVolBlockSize) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		CPISReportTxn.Valid(cabinetName != null && NewVolBlockSize > 0, "ChangeVolBlockSize",
			"Invalid cabinetName or volume block size specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISChangeVolBlockSize(cabinetName, VolumeId, NewVolBlockSize, oSQLStat);
			CPISReportTxn.CheckStatus("ChangeVolBlockSize", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "ChangeVolBlockSize", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		RewriteHeaders(cabinetName, VolumeId, null, NewVolBlockSize, '\0');
	}

	// Changes the volume's replicate type in the catalogue and in the header of each of its volume blocks.
	protected static void ChangeReplicateType(String cabinetName, short VolumeId, char NewReplicateType) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		CPISReportTxn.Valid(cabinetName != null, "ChangeReplicateType", "Invalid cabinetName specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISChangeReplicateType(cabinetName, VolumeId, NewReplicateType, oSQLStat);
			CPISReportTxn.CheckStatus("ChangeReplicateType", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "ChangeReplicateType", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		RewriteHeaders(cabinetName, VolumeId, null, (short)0, NewReplicateType);
	}

	// Rewrites the header of each of the volume's blocks, on every site, through that site's SMS, or on a cloud site
	// through the storage helper of the site's SMS type: the new volume name when one is given, else the new block size
	// when one is given, else the new replicate type.
	private static void RewriteHeaders(String cabinetName, short VolumeId, String NewVolumeName, short NewVolBlockSize,
		char NewReplicateType)
		throws JPISException
	{
		CPISIOInterface IO = new CPISIOInterface();
		for (Object Row : CPISReportTxn.BlockRows(cabinetName, VolumeId, (short)0, 0, "RewriteHeaders"))
		{
			String[] Block = (String[])Row;
			int VolBlockId = Integer.parseInt(Block[0]);
			short SiteId = Short.parseShort(Block[1]);
			short PortId = Short.parseShort(Block[4]);
			short SMSType = CPISReportTxn.SMSType(cabinetName, SiteId, "RewriteHeaders");
			if (SMSType != 1)
			{
				try
				{
					if (NewVolumeName != null)
					{
						CPISIOInterface.ISRenameVolume_MT(VolumeId, VolBlockId, SiteId, Block[2], Block[3], PortId,
							NewVolumeName, null, HEADER_VERSION, cabinetName, SMSType, CImageServer.JtsIsrvr);
					}
					else if (NewVolBlockSize > 0)
					{
						CPISIOInterface.ISChangeVolBlockSize_MT(VolumeId, VolBlockId, SiteId, Block[2], Block[3], PortId,
							NewVolBlockSize, null, HEADER_VERSION, cabinetName, SMSType, CImageServer.JtsIsrvr);
					}
					else
					{
						CPISIOInterface.ISChangeReplicateType_MT(VolumeId, VolBlockId, SiteId, Block[2], Block[3], PortId,
							NewReplicateType, null, HEADER_VERSION, cabinetName, SMSType, CImageServer.JtsIsrvr);
					}
				}
				catch (JPISException Excep)
				{
					CPISGeneral.ErrorLog(1, Excep.m_nError, "RewriteHeaders", Excep.m_strMsg);
					throw CImageServer.oExcep;
				}
				continue;
			}
			CSMSRqstr handleToSMS = IO.GetSMSHandle(SiteId, Block[3], PortId);
			try
			{
				if (NewVolumeName != null)
				{
					CPISIOInterface.ISRenameVolume(VolumeId, VolBlockId, SiteId, Block[2], Block[3], PortId, NewVolumeName,
						handleToSMS, HEADER_VERSION);
				}
				else if (NewVolBlockSize > 0)
				{
					CPISIOInterface.ISChangeVolBlockSize(VolumeId, VolBlockId, SiteId, Block[2], Block[3], PortId,
						NewVolBlockSize, handleToSMS, HEADER_VERSION);
				}
				else
				{
					CPISIOInterface.ISChangeReplicateType(VolumeId, VolBlockId, SiteId, Block[2], Block[3], PortId,
						NewReplicateType, handleToSMS, HEADER_VERSION);
				}
			}
			finally
			{
				IO.FreeSMSHandle(handleToSMS);
			}
		}
	}

	// Changes the volume's default path on the site (its home or a replica site): the site's blocks that lay at the old
	// default path move to the new one, and their headers name it.
	protected static void ChangeDefVolumePath(String cabinetName, short VolumeId, short SiteId, String NewDefVolumePath) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oOldPath = new JPDBString();

		CPISReportTxn.Valid(cabinetName != null && NewDefVolumePath.length() > 0, "ChangeDefVolumePath",
			"Invalid cabinetName or volume path specified");
		Vector Blocks = CPISReportTxn.BlockRows(cabinetName, VolumeId, SiteId, 0, "ChangeDefVolumePath");
		try
		{
			CImageServer.JtsIsrvr.NGOISChangeDefVolumePath(cabinetName, VolumeId, SiteId, NewDefVolumePath, oOldPath,
				oSQLStat);
			CPISReportTxn.CheckStatus("ChangeDefVolumePath", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "ChangeDefVolumePath", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		for (Object Row : Blocks)
		{
			String[] Block = (String[])Row;
			if (Block[2].equals(oOldPath.value))
			{
				CPISIOInterface.ISChangeDefVolumePath(VolumeId, SiteId, Integer.parseInt(Block[0]), Block[2], NewDefVolumePath,
					Block[3], Short.parseShort(Block[4]), HEADER_VERSION);
			}
		}
	}

	// Copies to the replica site RepSite each live document of the volume that has no copy there yet.
	protected static void ReplicateVolume(String cabinetName, short VolumeId, short RepSite) throws JPISException
	{
		ReplicateDocs(cabinetName, VolumeId, RepSite, -1, 0, new JPDBInteger(), new JPDBShort(), "ReplicateVolume");
	}

	protected static void ReplicateVolume(String cabinetName, short VolumeId, short RepSite, int UserId,
		JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		ReplicateDocs(cabinetName, VolumeId, RepSite, -1, UserId, LockBy, ProcId, "ReplicateVolume");
	}

	// Copies to the replica site RepSite each live document of the home site's volume block VolBlockId that has no copy
	// there yet.
	protected static void ReplicateVolumeBlock(String cabinetName, short VolumeId, short RepSite, int VolBlockId) throws JPISException
	{
		ReplicateDocs(cabinetName, VolumeId, RepSite, VolBlockId, 0, new JPDBInteger(), new JPDBShort(),
			"ReplicateVolumeBlock");
	}

	protected static void ReplicateVolumeBlock(String cabinetName, short VolumeId, short RepSite, int VolBlockId,
		int UserId, JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		ReplicateDocs(cabinetName, VolumeId, RepSite, VolBlockId, UserId, LockBy, ProcId, "ReplicateVolumeBlock");
	}

	// Replicates, one by one through CPISDocumentTxn.ReplicateDocument, the volume's live documents that have no copy on
	// RepSite, those of the home site's block VolBlockId only unless it is -1. When another user than UserId holds the
	// replica site's block locked, LockBy and ProcId name that user and process.
	private static void ReplicateDocs(String cabinetName, short VolumeId, short RepSite, int VolBlockId, int UserId,
		JPDBInteger LockBy, JPDBShort ProcId, String Place)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Docs = new Vector();

		CPISReportTxn.Valid(cabinetName != null && LockBy != null && ProcId != null, Place,
			"Invalid cabinetName or output parameters specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetDocsForReplication(cabinetName, VolumeId, RepSite, VolBlockId, Docs, oSQLStat);
			CPISReportTxn.CheckStatus(Place, oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), Place, Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		for (Object DocIndex : Docs)
		{
			JPISIsIndex IsIndex = new JPISIsIndex();
			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = (Integer)DocIndex;
			CPISDocumentTxn.ReplicateDocument(cabinetName, IsIndex, RepSite, UserId, new JPDBString(), LockBy, ProcId);
		}
	}

	// Drops the replica site of the volume and deletes the volume's blocks there.
	protected static void DeleteVolumeReplica(String cabinetName, short VolumeId, short RepSite) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Blocks = new Vector();

		CPISReportTxn.Valid(cabinetName != null, "DeleteVolumeReplica", "Invalid cabinetName specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISDeleteVolumeReplica(cabinetName, VolumeId, RepSite, Blocks, oSQLStat);
			CPISReportTxn.CheckStatus("DeleteVolumeReplica", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "DeleteVolumeReplica", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		DeleteBlocks(cabinetName, VolumeId, Blocks);
	}

	// Drops the volume with its documents and deletes its blocks on every site.
	protected static void DeleteVolume(String cabinetName, short VolumeId) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Blocks = new Vector();

		CPISReportTxn.Valid(cabinetName != null, "DeleteVolume", "Invalid cabinetName specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISDeleteVolume(cabinetName, VolumeId, Blocks, oSQLStat);
			CPISReportTxn.CheckStatus("DeleteVolume", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "DeleteVolume", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		DeleteBlocks(cabinetName, VolumeId, Blocks);
	}

	// Deletes the files of the volume blocks (rows of the catalogue, see CPISReportTxn.BlockRows) from their sites, or
	// their objects from a cloud site; HCP keeps its objects under retention, so the code deletes no block there.
	private static void DeleteBlocks(String cabinetName, short VolumeId, Vector Blocks) throws JPISException
	{
		for (Object Row : Blocks)
		{
			String[] Block = (String[])Row;
			short SiteId = Short.parseShort(Block[1]);
			short SMSType = CPISReportTxn.SMSType(cabinetName, SiteId, "DeleteVolume");
			if (SMSType == 1)
			{
				CPISIOInterface.ISDeleteVolBlock(VolumeId, SiteId, Integer.parseInt(Block[0]), Block[2], Block[3],
					Short.parseShort(Block[4]), (short)0, (short)0, HEADER_VERSION);
			}
			else if (SMSType != 3)
			{
				try
				{
					CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, SiteId, Integer.parseInt(Block[0]), Block[2], Block[3],
						Short.parseShort(Block[4]), (short)0, (short)0, HEADER_VERSION, cabinetName, SMSType,
						CImageServer.JtsIsrvr, null, new JPDBString());
				}
				catch (JPISException Excep)
				{
					CPISGeneral.ErrorLog(1, Excep.m_nError, "DeleteVolume", Excep.m_strMsg);
					throw CImageServer.oExcep;
				}
			}
		}
	}

	// Compacts each of the volume's blocks on the site: see CompactVolumeBlock.
	protected static void CompactVolume(String cabinetName, short VolumeId, short SiteId) throws JPISException
	{
		CompactVolume(cabinetName, VolumeId, SiteId, 0, new JPDBInteger(), new JPDBShort());
	}

	protected static void CompactVolume(String cabinetName, short VolumeId, short SiteId, int UserId,
		JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		for (Object Row : CPISReportTxn.BlockRows(cabinetName, VolumeId, SiteId, 0, "CompactVolume"))
		{
			CompactVolumeBlock(cabinetName, VolumeId, Integer.parseInt(((String[])Row)[0]), SiteId, UserId, LockBy, ProcId);
		}
	}

	protected static void CompactVolumeBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId) throws JPISException
	{
		CompactVolumeBlock(cabinetName, VolumeId, VolBlockId, SiteId, 0, new JPDBInteger(), new JPDBShort());
	}

	// Drops the bytes of deleted documents from the site's volume block: its live documents are copied one after the
	// other into a temporary block file, which then takes the block file's place, and the catalogue records their new
	// offsets. The block is locked for UserId meanwhile; when another user holds it, LockBy and ProcId name that user.
	protected static void CompactVolumeBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		int UserId, JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Docs = new Vector();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBString oSiteAdd = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBShort oDocHeader = new JPDBShort();
		JPDBShort oVolBlockHeader = new JPDBShort();
		JPDBString ImgFileName = new JPDBString();
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSPath = new JPDBString();

		LockObject(cabinetName, SiteId, VolumeId, VolBlockId, UserId, (short)1, LockBy, ProcId, new JPDBInteger());
		try
		{
			short SMSType = CPISReportTxn.SMSType(cabinetName, SiteId, "CompactVolumeBlock");
			if (SMSType != 1)
			{
				CompactCloudVolBlock(cabinetName, VolumeId, VolBlockId, SiteId, SMSType);
				return;
			}
			CImageServer.JtsIsrvr.NGOISGetVolBlockDocs(cabinetName, VolumeId, VolBlockId, SiteId, Docs, oVolBlockPath,
				oSiteAdd, oPortId, oDocHeader, oVolBlockHeader, oSQLStat);
			CPISReportTxn.CheckStatus("CompactVolumeBlock", oSQLStat);
			CPISIOInterface IO = new CPISIOInterface();
			CSMSRqstr handleToSMS = IO.GetSMSHandle(SiteId, oSiteAdd.value, oPortId.value);
			try
			{
				CPISIOInterface.ISCompactVolumeBlock(VolumeId, SiteId, VolBlockId, oVolBlockPath.value,
					(JPDBISDoc[])Docs.toArray(new JPDBISDoc[0]), handleToSMS, ImgFileName,
					SMSLabel, SMSPath, oDocHeader.value, oVolBlockHeader.value, (short)0, (short)0, HEADER_VERSION);
				CPISIOInterface.ISDeleteImgFile(SMSLabel.value, SMSPath.value, ImgFileName.value, 'O', handleToSMS);
			}
			finally
			{
				IO.FreeSMSHandle(handleToSMS);
			}
			CImageServer.JtsIsrvr.NGOISCompactVolBlock(cabinetName, VolumeId, VolBlockId, SiteId, oSQLStat);
			CPISReportTxn.CheckStatus("CompactVolumeBlock", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "CompactVolumeBlock", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		finally
		{
			UNLockObject(cabinetName, SiteId, VolumeId, VolBlockId, new JPDBInteger());
		}
	}

	// A cloud site keeps each document in objects of its own, named by its offset: compacting the block deletes the
	// objects of its deleted documents, and the live ones stay where they are.
	private static void CompactCloudVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		short SMSType)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Docs = new Vector();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBShort oDocHeader = new JPDBShort();

		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolBlockDeletedDocs(cabinetName, VolumeId, VolBlockId, SiteId, Docs, oVolBlockPath,
				oDocHeader, oSQLStat);
			CPISReportTxn.CheckStatus("CompactVolumeBlock", oSQLStat);
			JPDBISDoc[] DocList = (JPDBISDoc[])Docs.toArray(new JPDBISDoc[0]);
			try
			{
				CPISIOInterface.ISCompactVolumeBlock_MT(VolumeId, SiteId, VolBlockId, oVolBlockPath.value, DocList, null,
					new JPDBString(), new JPDBString(), new JPDBString(), oDocHeader.value, (short)0, (short)0, (short)0,
					HEADER_VERSION, cabinetName, SMSType, CImageServer.JtsIsrvr, DocList, new JPDBString());
			}
			catch (JPISException Excep)
			{
				CPISGeneral.ErrorLog(1, Excep.m_nError, "CompactVolumeBlock", Excep.m_strMsg);
				throw CImageServer.oExcep;
			}
			CImageServer.JtsIsrvr.NGOISCompactCloudVolBlock(cabinetName, VolumeId, VolBlockId, SiteId, oSQLStat);
			CPISReportTxn.CheckStatus("CompactVolumeBlock", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "CompactVolumeBlock", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// Adds a volume block to the volume on the site (its home or a replica site) and writes the block's header there.
	protected static void CreateVolBlock(String cabinetName, short VolumeId, short SiteId) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBShort HomeSite = new JPDBShort();
		JPDBString VolumeName = new JPDBString();
		JPDBShort VolBlockSize = new JPDBShort();
		JPDBChar RepType = new JPDBChar();
		JPDBInteger oVolBlockId = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBString oSiteAdd = new JPDBString();
		JPDBShort oPortId = new JPDBShort();

		CPISReportTxn.GetVolumeAttributes(cabinetName, VolumeId, HomeSite, new JPDBString(), VolumeName, VolBlockSize, RepType,
			new JPDBString());
		try
		{
			CImageServer.JtsIsrvr.NGOISCreateVolBlock(cabinetName, VolumeId, SiteId, oVolBlockId, oVolBlockPath, oSiteAdd,
				oPortId, oSQLStat);
			CPISReportTxn.CheckStatus("CreateVolBlock", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "CreateVolBlock", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		JPISRecoverVolBlock Info = VolBlockInfo(HomeSite.value, VolumeName.value, VolBlockSize.value, oVolBlockPath.value,
			RepType.value);
		// ISCreateVolBlock writes through the session's SMS and names the file after the home site
		if (SiteId == HomeSite.value && SiteId == CImageServer.oClientSite.getClientSite())
		{
			CPISIOInterface.ISCreateVolBlock(VolumeId, Info, oVolBlockId.value, HEADER_VERSION);
		}
		else
		{
			CPISIOInterface.ISCreateRemoteVolBlock(VolumeId, SiteId, Info, oSiteAdd.value, oPortId.value, oVolBlockId.value,
				HEADER_VERSION);
		}
	}

	protected static void MoveVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		String NewVolBlockPath)
		throws JPISException
	{
		MoveVolBlock(cabinetName, VolumeId, VolBlockId, SiteId, NewVolBlockPath, 0, new JPDBInteger(), new JPDBShort());
	}

	// Moves the site's volume block file to NewVolBlockPath on the same SMS, where its header then names it, and records
	// the new path. The block is locked for UserId meanwhile; when another user holds it, LockBy and ProcId name that
	// user and process.
	protected static void MoveVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		String NewVolBlockPath, int UserId, JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBString oSiteAdd = new JPDBString();
		JPDBShort oPortId = new JPDBShort();
		JPDBShort oVolBlockHeader = new JPDBShort();

		CPISReportTxn.Valid(cabinetName != null && NewVolBlockPath.length() > 0, "MoveVolBlock",
			"Invalid cabinetName or volume block path specified");
		LockObject(cabinetName, SiteId, VolumeId, VolBlockId, UserId, (short)1, LockBy, ProcId, new JPDBInteger());
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolBlockDocs(cabinetName, VolumeId, VolBlockId, SiteId, new Vector(), oVolBlockPath,
				oSiteAdd, oPortId, new JPDBShort(), oVolBlockHeader, oSQLStat);
			CPISReportTxn.CheckStatus("MoveVolBlock", oSQLStat);
			CPISIOInterface.ISMoveVolBlock(VolumeId, SiteId, VolBlockId, oVolBlockPath.value, NewVolBlockPath, oSiteAdd.value,
				oPortId.value, oVolBlockHeader.value, (short)0, (short)0, HEADER_VERSION);
			CImageServer.JtsIsrvr.NGOISMoveVolBlock(cabinetName, VolumeId, VolBlockId, SiteId, NewVolBlockPath, oSQLStat);
			CPISReportTxn.CheckStatus("MoveVolBlock", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "MoveVolBlock", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		finally
		{
			UNLockObject(cabinetName, SiteId, VolumeId, VolBlockId, new JPDBInteger());
		}
	}

	// Locks the volume block on the site for UserId and its process ProcId; when another user holds it, LockBy and
	// ForProcId name that user and process and the call fails with the catalogue's code.
	protected static void LockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId,
		int UserId, short ProcId, JPDBInteger LockBy, JPDBShort ForProcId,
		JPDBInteger oSQLStat)
		throws JPISException
	{
		CPISReportTxn.Valid(cabinetName != null && LockBy != null && ForProcId != null && oSQLStat != null, "LockObject",
			"Invalid cabinetName or output parameters specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISLockObject(cabinetName, SiteId, VolumeId, VolBlockId, UserId, ProcId, LockBy,
				ForProcId, oSQLStat);
			CPISReportTxn.CheckStatus("LockObject", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "LockObject", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	protected static void UNLockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId,
		JPDBInteger oSQLStat)
		throws JPISException
	{
		CPISReportTxn.Valid(cabinetName != null && oSQLStat != null, "UNLockObject",
			"Invalid cabinetName or oSQLStat specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISUNLockObject(cabinetName, SiteId, VolumeId, VolBlockId, oSQLStat);
			CPISReportTxn.CheckStatus("UNLockObject", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "UNLockObject", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}
}
