package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Vector;

/**
 * Volume administration: creates, renames, replicates, compacts and deletes volumes and their volume blocks,
 * changes their settings, and locks or unlocks a volume block.
 */
public class CPISVolumeTxn implements JPISErrors, JPISConstants
{
	private CPISVolumeTxn(){}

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

	private static JPISRecoverVolBlock VolBlockInfo(short HomeSite, String VolumeName, short VolBlockSize,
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

	protected static void AddSiteForVolReplication(String cabinetName, short VolumeId, short ReplicaSite, String ReplicatePath) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.AddSiteForVolReplication is not there yet");
	}

	protected static void RenameVolume(String cabinetName, short VolumeId, String NewVolumeName) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.RenameVolume is not there yet");
	}

	protected static void ChangeVolBlockSize(String cabinetName, short VolumeId, short NewVolBlockSize) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.ChangeVolBlockSize is not there yet");
	}

	protected static void ChangeReplicateType(String cabinetName, short VolumeId, char NewReplicateType) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.ChangeReplicateType is not there yet");
	}

	protected static void ChangeDefVolumePath(String cabinetName, short VolumeId, short SiteId, String NewDefVolumePath) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.ChangeDefVolumePath is not there yet");
	}

	protected static void ReplicateVolume(String cabinetName, short VolumeId, short RepSite) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.ReplicateVolume is not there yet");
	}

	protected static void ReplicateVolume(String cabinetName, short VolumeId, short RepSite, int UserId,
		JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.ReplicateVolume is not there yet");
	}

	protected static void ReplicateVolumeBlock(String cabinetName, short VolumeId, short RepSite, int VolBlockId) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.ReplicateVolumeBlock is not there yet");
	}

	protected static void ReplicateVolumeBlock(String cabinetName, short VolumeId, short RepSite, int VolBlockId,
		int UserId, JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.ReplicateVolumeBlock is not there yet");
	}

	protected static void DeleteVolumeReplica(String cabinetName, short VolumeId, short RepSite) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.DeleteVolumeReplica is not there yet");
	}

	protected static void DeleteVolume(String cabinetName, short VolumeId) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.DeleteVolume is not there yet");
	}

	protected static void CompactVolume(String cabinetName, short VolumeId, short SiteId) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.CompactVolume is not there yet");
	}

	protected static void CompactVolume(String cabinetName, short VolumeId, short SiteId, int UserId,
		JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.CompactVolume is not there yet");
	}

	protected static void CompactVolumeBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.CompactVolumeBlock is not there yet");
	}

	protected static void CompactVolumeBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		int UserId, JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.CompactVolumeBlock is not there yet");
	}

	protected static void CreateVolBlock(String cabinetName, short VolumeId, short SiteId) throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.CreateVolBlock is not there yet");
	}

	protected static void MoveVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		String NewVolBlockPath)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.MoveVolBlock is not there yet");
	}

	protected static void MoveVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		String NewVolBlockPath, int UserId, JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.MoveVolBlock is not there yet");
	}

	protected static void LockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId,
		int UserId, short ProcId, JPDBInteger LockBy, JPDBShort ForProcId,
		JPDBInteger oSQLStat)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.LockObject is not there yet");
	}

	protected static void UNLockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId,
		JPDBInteger oSQLStat)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISVolumeTxn.UNLockObject is not there yet");
	}
}
