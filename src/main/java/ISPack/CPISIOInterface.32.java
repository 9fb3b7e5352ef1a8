package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSVolumeInfo;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.Bucket;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

public static void ISRecoverVolBlock_MT(String VolBlkFileName,String SiteAddress,short PortId,JPISRecoverVolBlock VolBlkInfo,JPISFileParams Param,JPDBString Label,JPDBString Path) throws JPISException {
	String		Version	= "";
	JPDBString	SMSLabel		= new JPDBString();
	JPDBString	SMSFilePath		= new JPDBString();
	
	String message=null;
	CSMSRqstr hSMS = null;
	try {
		int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName,SMSLabel,SMSFilePath);
		if( Stat != 0 ) {
			message = "ISRecoverVolBlock_MT/ProcessSMSPath: Invalid SMS label length";
			CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT/ProcessSMSPath",message, false, null);
			throw new JPISException(-6001, message);
		}
		if(SMSLabel.value.length() <= 0)
		{
			message = "ISRecoverVolBlock_MT/ProcessSMSPath: Invalid Volume Block File Path. \r\n"
				+ "FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"
				+ "Where, \r\n"
				+ "\t00V -> Volume \r\n"
				+ "\t0VB -> VolumeBlock \r\n"
				+ "\tSSS -> Site";
			CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT/ProcessSMSPath",message, false, null);
			throw new JPISException(-6001, message);
		}
		JPDBString SMSPath = new JPDBString();
		try {
			if(SMSFilePath.value.charAt(SMSFilePath.value.length()-1) == '\\') {
				//	if path does not consists filename
				SMSPath.value = new String(SMSFilePath.value.toCharArray(),0,SMSFilePath.value.length()-1);
			}
		} catch(StringIndexOutOfBoundsException e) {
			CImageServer.JerrLog.error("",e);
			message = "ISRecoverVolBlock_MT: Invalid Volume Block File Path. \r\n"
				+ "FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"
				+ "Where, \r\n"
				+ "\t00V -> Volume \r\n"
				+ "\t0VB -> VolumeBlock \r\n"
				+ "\tSSS -> Site";
			CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT",
				message, false, null,e);
			throw new JPISException(-6001, message);
		}
		CSMSFileStruct  SMSFile  = new CSMSFileStruct();
		SMSFile.SetAllAttributes(SMSPath.value, SMSLabel.value, 196609, 0, 438);
		JPDBInteger lFileSize=new JPDBInteger();
		byte[] tempOutData = new byte[438];
		//...Connect to Remote SMS...
		hSMS = new CSMSRqstr();
		ISConnectToRemoteSMS_MT(hSMS,SiteAddress,PortId,false,null);
		//...Get the size of the File that is to be read..
		int SMSStat	= hSMS.GetFileSize(SMSFile,lFileSize);
		if(  SMSStat != 0 ) {
			message = "ISRecoverVolBlock_MT/GetFileSize: " + hSMS.m_errStr;
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISRecoverVolBlock_MT/GetFileSize", message, false, null);
			//rollback
			ISDisconnectFromRemoteSMS_MT(hSMS,false,null);
			throw new JPISException(SMSStat, message);
		}
		//..and finally get the VolBlkfile thru ReadFile..
		SMSStat = hSMS.ReadFile(SMSFile,tempOutData);
		if(  SMSStat != 0 ) {
			message = "ISRecoverVolBlock_MT/ReadFile: " + hSMS.m_errStr;
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISRecoverVolBlock_MT/ReadFile", message, false, null);
			//rollback
			ISDisconnectFromRemoteSMS_MT(hSMS,false,null);
			throw new JPISException(SMSStat, message);
		}
		String temp = new String(tempOutData,0,2);
		if(temp.equalsIgnoreCase("OM")) {
			message = "ISRecoverVolBlock_MT: Omnidocs Version 2.0 found on the server";
			//rollback
			CPISGeneral.ErrorLog_MT(3, SMSStat, "ISRecoverVolBlock_MT", message, false, null);
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
			throw new JPISException(3, message);
		}
		// The file size and the "ISDOC" marker at offset 433 tell the volume block version
		if(lFileSize.value < 433) {
			Version = "3.0";
		} else if(lFileSize.value == 433){
			Version = "3.5";
		} else {
			String str = new String(tempOutData,0,438);
			if(str.substring(433,438).equalsIgnoreCase("ISDOC")) {
				Version = "3.5";	
			} else {
				Version = "3.0";
			}
		}

		if( ! Version.trim().equals("2.0") ) {
			try {
				CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData, VolBlkInfo, Version);
			} catch(IOException e) {
				//ROLLBACK
				message = "ISRecoverVolBlock_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "
					+ e.getMessage();
				CPISGeneral.ErrorLog_MT(3, -6012, "ISRecoverVolBlock_MT/ConvertByteArrayToVolBlockInfo",
					message, false, null, e);
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
				throw new JPISException(-6012, message);
			}

			char[] volId = new char[3];
			char[] blkId = new char[3];
			char[] siteId = new char[3];
			try {
				int len = VolBlkFileName.length() - 12;
				String ImgFile = VolBlkFileName.substring(len);

				//	Volume Id
				volId[0] = ImgFile.charAt(2);
				volId[1] = ImgFile.charAt(3);
				volId[2] = ImgFile.charAt(4);

				//	Volume Block Id
				blkId[0] = ImgFile.charAt(5);
				blkId[1] = ImgFile.charAt(6);
				blkId[2] = ImgFile.charAt(7);
					
				//	Last Index is Site Id
				siteId[0] = ImgFile.charAt(9);
				siteId[1] = ImgFile.charAt(10);
				siteId[2] = ImgFile.charAt(11);
			} catch(StringIndexOutOfBoundsException e) {
				message = e.getMessage();
				CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT",
					message, false, null, e);
				//rollback
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
				throw new JPISException(-6001, message);
			}
			JPDBShort lVolumeId = new JPDBShort();
			JPDBInteger lVolBlockId = new JPDBInteger();
			JPDBShort lSiteId = new JPDBShort();
			try {
				CPISGeneral.ConvertTo10(new String(volId),lVolumeId);
				CPISGeneral.ConvertTo10(new String(blkId),lVolBlockId);
				CPISGeneral.ConvertTo10(new String(siteId),lSiteId);
			} catch(ArrayIndexOutOfBoundsException e) {
				message = "Conversion failed while getting index from Image File";
				CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT/ConvertTo10",
					message, false, null, e);
				//rollback
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
				throw new JPISException(-6001, message);
			}
			Param.m_sVolumeId = lVolumeId.value;
			Param.m_sVolBlockId = lVolBlockId.value;
			Param.m_sSiteId = lSiteId.value;
			Param.m_nFileSize = lFileSize.value;
			if(Version.equals("3.0"))
				Param.m_nDocStart = 112;
			else
				Param.m_nDocStart = 433;
			Label.value = new String(SMSLabel.value);
			Path.value = new String(SMSPath.value);
		} // if Version != 2.0
		ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISRecoverVolBlock_MT/Exception",e.getMessage(), false, null,e);
		message = "ISRecoverVolBlock_MT/Exception : " + e.getMessage();
		if (hSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch(Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISRecoverVolBlock_MT/Error",er.getMessage(), false, null,er);
		message = "ISRecoverVolBlock_MT/Error : " + er.getMessage();
		if (hSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}
	
public static void ISGetSMSLabels_MT(short SiteId,String SiteAddress,short PortId,JPDBShort NoOfVol,Vector VolList) throws JPISException {
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message=null;
	try {
		//...Connect to Remote SMS ...
		ISConnectToRemoteSMS_MT(hRemoteSMS,SiteAddress,PortId,false,null);
		//...Get List of Volumes...
		int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol,VolList);
		if( SMSStat != 0 ) {
			String mess = hRemoteSMS.m_errStr;
			//rollback
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			CPISGeneral.ErrorLog_MT(1,SMSStat , "ISGetSMSLabels_MT/GetVolumeList", mess, false, null);
			throw new JPISException(SMSStat, mess);
		}
		//...Disconnect from Remote SMS...
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Exception",e.getMessage(), false, null,e);
		message = "ISGetSMSLabels_MT/Exception : " + e.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch(Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Error",er.getMessage(), false, null,er);
		message = "ISGetSMSLabels_MT/Error : " + er.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}

public static void ISGetSMSLabels_MT(short SiteId, String SiteAddress, short PortId,
		JPDBShort NoOfVol, Vector VolList, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr)
		throws JPISException {
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message = null;
	try {
		if (SMSType == 2) {
			AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
			try {
				List<Bucket> bucketlist = objS3.listBuckets();
				Iterator<Bucket> itr = bucketlist.iterator();
				while (itr.hasNext()) {
					Bucket bkt = itr.next();
					SMSVolumeInfo smsinfo = new SMSVolumeInfo();
					smsinfo.label = bkt.getName();
					VolList.addElement(smsinfo);
				}
			} catch (AmazonServiceException e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Amazon S3 or HCP",
						" AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : "
						+ e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			} catch (AmazonClientException e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Amazon S3 or HCP",
						" AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : "
						+ e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			}
		} else if (SMSType == 3) {
			HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, SiteId, JtsIsrvr);
			try {
				for (String bkt : hcpClient.listDirectories()) {
					SMSVolumeInfo smsinfo = new SMSVolumeInfo();
					smsinfo.label = bkt;
					VolList.addElement(smsinfo);
				}
			} catch (HCPException e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Amazon S3 or HCP",
						" HCPException occured while fetching bucketlist from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Amazon S3 or HCP : HCPException occured while fetching bucketlist from Amazon S3 or HCP : "
						+ e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			}
		} else if (SMSType == 4) {
			CloudBlobClient azureClient = CImageServer.JPISGetAzureServiceClient(CabinetName, SiteId, JtsIsrvr);
			try {
				Iterable<CloudBlobContainer> bucketlist = azureClient.listContainers();
				Iterator<CloudBlobContainer> itr = bucketlist.iterator();
				while (itr.hasNext()) {
					CloudBlobContainer bkt = itr.next();
					SMSVolumeInfo smsinfo = new SMSVolumeInfo();
					smsinfo.label = bkt.getName();
					VolList.addElement(smsinfo);
				}
			} catch (Exception e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Azure",
						" Exception occured while fetching list from Azure : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Azure : Exception occured while fetching list from Azure : " + e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			}
		}
		else {
			// ...Connect to Remote SMS ...
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);
			// ...Get List of Volumes...
			int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol, VolList);
			if (SMSStat != 0) {
				String mess = hRemoteSMS.m_errStr;
				// rollback
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetSMSLabels_MT/GetVolumeList", mess,false, null);
				throw new JPISException(SMSStat, mess);
			}
			// ...Disconnect from Remote SMS...
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		}
	} catch (Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Exception", e.getMessage(), false,null, e);
		message = "ISGetSMSLabels_MT/Exception : " + e.getMessage();
		if (hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch (Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Error", er.getMessage(), false, null, er);
		message = "ISGetSMSLabels_MT/Error : " + er.getMessage();
		if (hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}
	


public static void ISGetMissingFiles_MT(short SiteId,String SiteAddress,short PortId,Vector pnList,JPDBShort TotalNoOfRecords,HashMap vFileList) throws JPISException {
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message=null;
	try {
		//...Connect to Remote SMS ...
		ISConnectToRemoteSMS_MT(hRemoteSMS,SiteAddress,PortId,false,null);
		//...Get List of missing files...
		int SMSStat = hRemoteSMS.GetPNList(pnList,TotalNoOfRecords,vFileList);
		if( SMSStat != 0 ) {
			String mess = hRemoteSMS.m_errStr;
			//rollback
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			CPISGeneral.ErrorLog_MT(1,SMSStat , "ISGetMissingFiles_MT/GetPNList", mess, false, null);
			throw new JPISException(SMSStat, mess);
		}
		//...Disconnect from Remote SMS...
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetMissingFiles_MT/Exception",e.getMessage(), false, null,e);
		message = "ISGetMissingFiles_MT/Exception : " + e.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch(Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetMissingFiles_MT/Error",er.getMessage(), false, null,er);
		message = "ISGetMissingFiles_MT/Error : " + er.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}

}
