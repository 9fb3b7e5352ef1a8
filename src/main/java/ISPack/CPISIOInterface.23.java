package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.ByteArrayOutputStream;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	/** This function gets a page of a PDF document from the appropriate		**
	 **	Storage Media Server (SMS). To perform the input/output functions,		**
	 **	this function calls the SMS functions that access the device directly	*/

	protected static void ISGetPdfPage_MT (JPISIsIndex IsIndex, short SiteId, String SiteAddress, short PortId, int VolBlockId, String VolBlockPath, int DocSize, int DocOffset, int PageNo, ByteArrayOutputStream Buf, short OldVolumeId, short DiskId, String Version, JPDBString oneDocumentPerPNFileFlag) throws JPISException
	{
		long time1=0,time2=0, time3=0, time4=0, time5=0, time6=0, time7=0, time8=0,endtime=0;
		time1 = System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = After entering ISGetPdfPage_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");

		String message = null;
		CSMSRqstr handleToSMS = null;
		JPDBString ImgFileName = new JPDBString();
		String archiveFlag = "";
		String archiveIP = "";
		String archivePort ="";

		try {
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, SiteId, OldVolumeId, DiskId, Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPdfPage_MT/BuildImageFileName", "Conversion failed while building Image File Name", false, null);
				message = "ISGetPdfPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException( -6001, message );
			}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPdfPage_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
			message = "ISGetPdfPage_MT/ProcessSMSPath : Invalid SMS label length";
			throw new JPISException( -6001, message );
		}
		time2 = System.currentTimeMillis();
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		CSMSFileStruct SMSFile = new CSMSFileStruct();

		String strFileName = SMSFilePath.value;
		if (oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
			strFileName = strFileName + "_" + IsIndex.m_nDocIndex + "_d";
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize   = DocSize;

		handleToSMS = new CSMSRqstr();
		time3 = System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
		
		ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);
		time4 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = After ISConnectToRemoteSMS_MT and before FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");

			try
			{
				int SMSStat = handleToSMS.FetchPdfPage (SMSFile, (short)(PageNo), (short)0, Buf);
				if(SMSStat != 0 )
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = FetchPdfPage failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo> <SMSStat>"+SMSStat+"</SMSStat>");

					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPdfPage_MT/FetchPdfPage", handleToSMS.m_errStr, false, null);
					message = "ISGetPdfPage_MT/FetchPdfPage : "+handleToSMS.m_errStr;
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
					if (SMSStat == 2)
					{
						//check if archive SMS flag is set
						archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
						if(null != archiveFlag && "true".equalsIgnoreCase(archiveFlag))
						{
							archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
							archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
							ISConnectToRemoteSMS_MT(handleToSMS, archiveIP, Short.valueOf(archivePort).shortValue(), false, null);
							SMSStat = handleToSMS.FetchPdfPage (SMSFile, (short)(PageNo), (short)0, Buf);
							if(SMSStat != 0 )
							{
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo> <SMSStat>"+SMSStat+"</SMSStat>");

								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
								message = "ISGetPage_MT/FetchPdfPage : "+handleToSMS.m_errStr;
								ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
								throw new JPISException(SMSStat, message);
							}
						}
					}
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPdfPage_MT = Exception in FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");

				CPISGeneral.ErrorLog_MT(3,-6018, "ISGetPdfPage_MT", "Not enough memory available while fetching page from SMS", false, null, ISExcep);
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				message = "ISGetPdfPage_MT : Not enough memory available while fetching page from SMS";
				throw new JPISException(-6018, message);
			}
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = After FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
				
			time5 = System.currentTimeMillis();
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = "Time taken for DocOffset: "+DocOffset+ " and VolBlockId: "+VolBlockId+" in ISGetPdfPage_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\tTotal Time :: "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0, "ISGetPdfPage_MT", TimeMessage, false, null);
			}

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before returning from\tISGetPdfPage_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetPdfPage_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetPdfPage_MT/Exception : "+e.getMessage();
			if (handleToSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			throw new JPISException( JtsCode, message );
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetPdfPage_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetPdfPage_MT/Error : "+er.getMessage();
			if (handleToSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			throw new JPISException( JtsCode, message );
		}
	}

}
