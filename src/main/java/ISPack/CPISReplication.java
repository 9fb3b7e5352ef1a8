package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISBoolean;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

/**
 * Replication of a document just added to its volume's replica sites. The 12-argument constructor records the
 * document (from a file in mode 1, from a buffer in mode 2); each thread made with the 5-argument constructor then
 * copies it to one replica site. The threads run in replicationGroup, whose activeCount() the callers wait on.
 */
public class CPISReplication extends Thread
{
	public static ThreadGroup replicationGroup = new ThreadGroup("CPISReplication");

	// the document just added, recorded for the replica threads made next
	private static String s_strCabinet;
	private static short s_sVolumeId;
	private static int s_nDocIndex;
	private static JPISRecoverDoc s_oDocRecInfo;
	private static JPDBRecoverDocData s_oDocDBData;
	private static String s_strFileName;
	private static byte[] s_arrBuffer;
	private static int s_nMode;

	private String m_strCabinet;
	private short m_sVolumeId;
	private int m_nDocIndex;
	private JPISRecoverDoc m_oDocRecInfo;
	private JPDBRecoverDocData m_oDocDBData;
	private String m_strFileName;
	private byte[] m_arrBuffer;
	private int m_nMode;
	private JtsImgSrvr m_JtsIsrvr;
	private short m_sSiteId;
	private String m_strSiteAddress;
	private short m_sPortId;
	private JPISBoolean m_bError;

	public CPISReplication(JtsImgSrvr JtsIsrvr, String cabinetName, short VolumeId, int DocIndex,
		int DocSize, short HomeSite, String UserIndex, JPISRecoverDoc oDocRecInfo,
		JPDBRecoverDocData oDocDBData, String FileName, byte[] buffer, int Mode)
	{
		synchronized (CPISReplication.class)
		{
			s_strCabinet = cabinetName;
			s_sVolumeId = VolumeId;
			s_nDocIndex = DocIndex;
			s_oDocRecInfo = oDocRecInfo;
			s_oDocDBData = oDocDBData;
			s_strFileName = FileName;
			s_arrBuffer = buffer;
			s_nMode = Mode;
		}
	}

	public CPISReplication(JtsImgSrvr JtsIsrvr, short SiteId, String SiteAddress, int PortId, JPISBoolean Error)
	{
		super(replicationGroup, "CPISReplication-" + SiteId);
		synchronized (CPISReplication.class)
		{
			m_strCabinet = s_strCabinet;
			m_sVolumeId = s_sVolumeId;
			m_nDocIndex = s_nDocIndex;
			m_oDocRecInfo = s_oDocRecInfo;
			m_oDocDBData = s_oDocDBData;
			m_strFileName = s_strFileName;
			m_arrBuffer = s_arrBuffer;
			m_nMode = s_nMode;
		}
		m_JtsIsrvr = JtsIsrvr;
		m_sSiteId = SiteId;
		m_strSiteAddress = SiteAddress;
		m_sPortId = (short)PortId;
		m_bError = Error;
	}

	/**
	 * Copies the recorded document to this thread's replica site (started through start()): reserves its place there
	 * (creating the site's next volume block when needed), writes it and records the copy. A failure sets Error.
	 */
	@Override
	public void run()
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBInteger oVolBlockId = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBInteger oDocOffset = new JPDBInteger();
		JPDBInteger oDocSize = new JPDBInteger();
		JPDBChar oDocFlag = new JPDBChar();
		JPDBString oRepSiteAdd = new JPDBString();
		JPDBShort oRepPortId = new JPDBShort();
		JPDBString oVolumeName = new JPDBString();
		JPDBShort oVolBlockSize = new JPDBShort();
		JPDBChar oReplicateType = new JPDBChar();
		JPDBString oUserIndex = new JPDBString();
		JPDBShort oHomeSite = new JPDBShort();
		JPDBInteger LockBy = new JPDBInteger();
		JPDBShort ProcId = new JPDBShort();
		JPDBShort oSMSType = new JPDBShort();
		JPDBString oFileExt = new JPDBString();
		JPDBString oFileType = new JPDBString();
		JPDBString oneDocumentPerPNFileFlag = new JPDBString();
		String Version = "4.0";
		try
		{
			//1. How the volume keeps its documents
			m_JtsIsrvr.NGOISGetVolumeAttributes(m_strCabinet, m_sVolumeId, new JPDBShort(), new JPDBString(),
				new JPDBString(), new JPDBShort(), new JPDBChar(), new JPDBString(), oSQLStat, new JPDBChar(),
				new JPDBString(), new JPDBString(), new JPDBString(), oneDocumentPerPNFileFlag);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CPISReplication/NGOISGetVolumeAttributes", oSQLStat.errorMsg,
					false, null);
				m_bError.setValue(true);
				return;
			}

			//2. Reserve the document's place on the replica site, creating the site's next volume block when needed
			m_JtsIsrvr.NGOISReplicateDocument(m_strCabinet, m_sVolumeId, m_nDocIndex, m_sSiteId, (short)1, 0, (short)1,
				oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName,
				oVolBlockSize, oReplicateType, oUserIndex, oHomeSite, oSQLStat, LockBy, ProcId, oSMSType, oFileExt,
				oFileType);
			while (oSQLStat.value == 60040)
			{
				JPISRecoverVolBlock oRepBlkRecInfo = CPISVolumeTxn.VolBlockInfo(oHomeSite.value, oVolumeName.value,
					oVolBlockSize.value, oVolBlockPath.value, oReplicateType.value);
				CPISIOInterface.ISCreateRemoteVolBlock_MT(m_sVolumeId, m_sSiteId, oRepBlkRecInfo, m_strSiteAddress, m_sPortId,
					oVolBlockId.value, Version, false, null, m_strCabinet, oSMSType.value, m_JtsIsrvr);
				m_JtsIsrvr.NGOISReplicateDocWithVolBlockCreation(m_strCabinet, m_sVolumeId, m_nDocIndex, m_sSiteId,
					oVolBlockId.value, (short)1, 0, (short)1, oVolBlockId, oVolBlockPath, oDocOffset, oDocSize, oDocFlag,
					oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex, oSQLStat, LockBy,
					ProcId, oFileExt, oFileType);
			}
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CPISReplication/NGOISReplicateDocument", oSQLStat.errorMsg, false,
					null);
				m_bError.setValue(true);
				return;
			}

			//3. Write it into the replica site's volume block
			if (m_nMode == 1)
			{
				CPISIOInterface.ISAddDoc_MT(m_sVolumeId, m_sSiteId, oVolBlockId.value, oVolBlockPath.value, m_oDocRecInfo,
					m_oDocDBData, m_strFileName, oDocOffset.value, m_strSiteAddress, m_sPortId, Version, m_strCabinet,
					oSMSType.value, m_JtsIsrvr, m_nDocIndex, oFileExt.value, oFileType.value, oneDocumentPerPNFileFlag);
			}
			else
			{
				CPISIOInterface.ISAddDocFromBuffer1_MT(m_sVolumeId, m_sSiteId, oVolBlockId.value, oVolBlockPath.value,
					m_oDocRecInfo, m_oDocDBData, m_arrBuffer, oDocOffset.value, m_strSiteAddress, m_sPortId, Version,
					m_strCabinet, oSMSType.value, m_JtsIsrvr, oneDocumentPerPNFileFlag);
			}

			//4. Record the copy
			m_JtsIsrvr.NGOISFinaliseDoc(m_strCabinet, m_sVolumeId, m_sSiteId, m_nDocIndex, oDocFlag.value, (short)1, 0,
				(short)1, LockBy, ProcId, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "CPISReplication/NGOISFinaliseDoc", oSQLStat.errorMsg, false, null);
				m_bError.setValue(true);
			}
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog_MT(5, Excep.getErrorCode(), "CPISReplication", Excep.errorMsg, false, null, Excep);
			m_bError.setValue(true);
		}
		catch (JPISException Excep)
		{
			// already logged by the storage helper
			m_bError.setValue(true);
		}
	}
}
