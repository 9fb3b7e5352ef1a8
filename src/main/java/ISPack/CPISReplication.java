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
 * document (from a file in mode 1, from a buffer in mode 2) for the adding thread; each thread that the same add then
 * makes with the 5-argument constructor copies it to one replica site. The threads run in replicationGroup, whose
 * activeCount() the callers wait on.
 */
public class CPISReplication extends Thread
{
	public static ThreadGroup replicationGroup = new ThreadGroup("CPISReplication");

	// the document just added on this thread, recorded for the replica threads that the same add makes next
	private static final ThreadLocal<CPISReplication> s_oRecorded = new ThreadLocal<CPISReplication>();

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
		m_strCabinet = cabinetName;
		m_sVolumeId = VolumeId;
		m_nDocIndex = DocIndex;
		m_oDocRecInfo = oDocRecInfo;
		m_oDocDBData = oDocDBData;
		m_strFileName = FileName;
		m_arrBuffer = buffer;
		m_nMode = Mode;
		s_oRecorded.set(this);
	}

	public CPISReplication(JtsImgSrvr JtsIsrvr, short SiteId, String SiteAddress, int PortId, JPISBoolean Error)
	{
		super(replicationGroup, "CPISReplication-" + SiteId);
		CPISReplication Recorded = s_oRecorded.get();
		m_strCabinet = Recorded.m_strCabinet;
		m_sVolumeId = Recorded.m_sVolumeId;
		m_nDocIndex = Recorded.m_nDocIndex;
		m_oDocRecInfo = Recorded.m_oDocRecInfo;
		m_oDocDBData = Recorded.m_oDocDBData;
		m_strFileName = Recorded.m_strFileName;
		m_arrBuffer = Recorded.m_arrBuffer;
		m_nMode = Recorded.m_nMode;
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
