package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode	{
	
	/**
	   Deletes the volume block image file from storage.
	   <p> For Amazon S3 / HCP (SMS type 2) all objects whose key starts with the image file name are deleted,
	   for Azure (SMS type 4) the matching blob is deleted, otherwise the image file, the document files and
	   the beyond document files are deleted from the remote SMS.
	 * @param    VolumeId  Specifies volume Id
	 * @param    HomeSite  Specifies home site Id
	 * @param    VolBlockId  Specifies volume block id
	 * @param    VolBlockPath   Specifies volume block path
	 * @param    SiteAdd  Specifies RepSMS address
	 * @param    PortId  Specifies RepSMS Port Id
	 * @param    OldVolumeId  Specifies complete volume id which is used while building image file name
	 * @param    DiskId  Specifies Disk Id
	 * @param    Version  Specifies SystemVersion
	 * @param    CabinetName  Specifies Cabinet Name
	 * @param    SMSType Specifies SMS type
	 * @param    JtsIsrvr  This is a server object
	 * @param    arrISDoc[] it will have list of documents
	 * @param    oneDocumentPerPNFileFlag Specifies the current page one document per PN file setting
	 * @exception    JPISException when the files could not be deleted
	*/
	public static void ISDeleteVolBlock_MT(short VolumeId, short HomeSite, int VolBlockId, String VolBlockPath, String SiteAdd, short PortId, short OldVolumeId, short DiskId, String Version, String CabinetName,short SMSType,JtsImgSrvr JtsIsrvr,JPDBISDoc[] arrISDoc,JPDBString oneDocumentPerPNFileFlag) throws JPISException	{
		int Stat;
		CSMSRqstr hRemoteSMS = null;
		String	message = null;
		JPDBString	ImgFileName = new JPDBString();
		
		try	{

			/* Build image file name */
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,HomeSite,OldVolumeId,DiskId, Version, ImgFileName)) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISDeleteVolBlock_MT/"+"BuildImageFileName" ,"Conversion failed while building Image File Name", false, null);
				message = "ISDeleteVolBlock_MT/"+"BuildImageFileName" + " : " + "Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
		
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int SMSStat;
			
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISDeleteVolBlock_MT/"+"ProcessSMSPath" ,"Invalid SMS label length", false, null);
				message = "ISDeleteVolBlock_MT/"+"ProcessSMSPath" + " : " + "Invalid SMS label length";
				throw new JPISException(-6001, message);
			}

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			if(SMSType == 2)
			{
				String strFileName = CabinetName + "_"+SMSFilePath.value+"_";
				AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,HomeSite,JtsIsrvr);
				String smsName = null;
				String folderName = null;

				int pos = SMSLabel.value.indexOf(":",0);
				//if there is no folder name in the SMSLabel.value.
				if(pos == -1)
				{
					smsName = SMSLabel.value;
					folderName = "";
				}
				else
				{
					//bucketname
					smsName = SMSLabel.value.substring(0,pos);
					//folder
					folderName = SMSLabel.value.substring(pos + 1);
				}
				
				try	{
						ListObjectsRequest listreq = new ListObjectsRequest();
						listreq.setBucketName(SMSLabel.value);
						listreq.setPrefix(strFileName);
						ObjectListing objs = objS3.listObjects(listreq);
						boolean isTruncated = objs.isTruncated();
						while (true) { 
							List objLists = objs.getObjectSummaries();
							Iterator iter = objLists.iterator(); 
							while (iter.hasNext()) { 
								String strKey =((S3ObjectSummary)iter.next()).getKey() ;
								objS3.deleteObject(smsName,folderName+"/"+strKey);
							}
							// the listing just processed was the last page
							if (!isTruncated) {
								break;
							}
							objs = objS3.listNextBatchOfObjects(objs);
							isTruncated = objs.isTruncated();
						}
				}
				catch (AmazonServiceException e)	{ 
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP",
								" AmazonServiceException occured while writing recovery info : "+e.getMessage(), false, null, e);
					message = "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP" + " : "+" AmazonServiceException occured while writing recovery info : "+e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
				}
				catch(AmazonClientException e)	{ 
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP",
								" AmazonClientException occured while writing recovery info : "+e.getMessage(), false, null, e);
					message = "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP" + " : "+" AmazonClientException occured while writing recovery info : "+e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
				}
			}
			else if(SMSType == 4)
			{
				String strFileName = CabinetName + "_"+SMSFilePath.value+"_";
				CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName,HomeSite,JtsIsrvr);
				String smsName = null;
                int pos = SMSLabel.value.indexOf(":",0);
				//if there is no folder name in the SMSLabel.value.
				if(pos == -1)
				{
					smsName = SMSLabel.value;
				}
				else
				{
					//container name
					smsName = SMSLabel.value.substring(0,pos);
				}

				CloudBlobContainer container = serviceClient.getContainerReference(smsName);
				CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
				blob.deleteIfExists();
			}
			else
			{
				boolean oneDocPerPNFile = (oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) ? true : false ;
				//Delete the file from RepSMS
				CSMSFileStruct SMSImgFile = new CSMSFileStruct();
				SMSImgFile.m_sFileName = new String(SMSFilePath.value);
				SMSImgFile.m_sVolName = new String(SMSLabel.value);

				hRemoteSMS = new CSMSRqstr();		
				ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAdd, PortId, false, null);
	
				SMSStat = hRemoteSMS.DeleteFile_Comp(SMSImgFile);           
	        
				if (SMSStat != 0){
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteVolBlock_MT/"+"DeleteFile" ,hRemoteSMS.m_errStr, false, null);
					message = "ISDeleteVolBlock_MT/"+"DeleteFile" + " : " + hRemoteSMS.m_errStr;
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, message);
				}
				
				for(int j=0; j < arrISDoc.length; j++){
					/* Deleting Document File from SMS */
					SMSImgFile = new CSMSFileStruct();
					SMSImgFile.m_sFileName = new String(SMSFilePath.value+"_"+arrISDoc[j].m_nDocIndex);
					SMSImgFile.m_sVolName = new String(SMSLabel.value);
					
					SMSStat = hRemoteSMS.DeleteFile_Comp(SMSImgFile);           
		        
					if (SMSStat != 0){
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteVolBlock_MT/"+"DeleteFile" ,hRemoteSMS.m_errStr, false, null);
						message = "ISDeleteVolBlock_MT/"+"DeleteFile" + " : " + hRemoteSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(SMSStat, message);
					}

					/* Deleting Beyond Document File from SMS */
					SMSImgFile = new CSMSFileStruct();
					if('V' == arrISDoc[j].m_cFileType || 'U' == arrISDoc[j].m_cFileType || oneDocPerPNFile){
						if('V' == arrISDoc[j].m_cFileType || 'U' == arrISDoc[j].m_cFileType){
							SMSImgFile.m_sFileName = new String(SMSFilePath.value+"_"+arrISDoc[j].m_nDocIndex+"."+arrISDoc[j].m_strFileExt);
						}else{
							SMSImgFile.m_sFileName = new String(SMSFilePath.value+"_"+arrISDoc[j].m_nDocIndex+"_d");
						}
					}
					SMSImgFile.m_sVolName = new String(SMSLabel.value);
					
					SMSStat = hRemoteSMS.DeleteFile_Comp(SMSImgFile);           
		        
					if (SMSStat != 0){
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteVolBlock_MT/"+"DeleteFile" ,hRemoteSMS.m_errStr, false, null);
						message = "ISDeleteVolBlock_MT/"+"DeleteFile" + " : " + hRemoteSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(SMSStat, message);
					}
				}
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
		}catch(Exception e){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteVolBlock_MT/"+"Exception" ,e.getMessage(), false, null, e);
			message = "ISDeleteVolBlock_MT/"+"Exception" + " : " + e.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}catch(Error er){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteVolBlock_MT/"+"Error" ,er.getMessage(), false, null, er);
			message = "ISDeleteVolBlock_MT/"+"Error" + " : " + er.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
	}

	/**
	   Builds the image file name and writes the volume block recovery info to the remote SMS.
	   <p> Nothing is written for version 2.0.
	 * @param    VolumeId  Specifies volume Id
	 * @param    RepSite   Specifies RepSite Id
	 * @param    RemoteVolBlockInfo   Specifies volume block related info
	 * @param    RemoteSiteAdd  Specifies RepSMS address
	 * @param    PortId  Specifies RepSMS Port Id
	 * @param    VolBlockId  Specifies volume block id
	 * @param    Version  Specifies Version
	 * @param    RepLogFlag  Specifies whether errors are also written to the log file
	 * @param    repLogFile  Log file
	 * @exception    JPISException when conversion failed while building Image File Name 
	 * @exception    JPISException when Invalid SMS label length 
	 * @exception    JPISException when Recovery info data not build properly 
	 * @exception    JPISException when exception occured while building recovery info
	*/
	public static void ISCreateRemoteVolBlock_MT(short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd, short PortId, int VolBlockId, String Version, boolean RepLogFlag, RandomAccessFile repLogFile) throws JPISException	{
		int Stat = 0;
		CSMSRqstr hRemoteSMS = null;
		String	message = null;

		JPDBString	ImgFileName = new JPDBString();

		try {

			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,RepSite,(short)0,(short)0,Version,ImgFileName)) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateRemoteVolBlock_MT/"+"BuildImageFileName" ,"Conversion failed while building Image File Name", RepLogFlag, repLogFile);
				message = "ISCreateRemoteVolBlock_MT/"+"BuildImageFileName" + " : " + "Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
		
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int SMSStat;
		
			Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateRemoteVolBlock_MT/"+"ProcessSMSPath" ,"Invalid SMS label length", RepLogFlag, repLogFile);
				message = "ISCreateRemoteVolBlock_MT/"+"ProcessSMSPath" + " : " + "Invalid SMS label length";
				throw new JPISException(-6001, message);
			}


			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			/*Write Recovery info to SMS */
			short VolBlockHeader = 0;

			/* Expected size of the recovery info for the version */		
			if(Version.trim().equals("3.0"))
			{
				VolBlockHeader = 112;
			}
			else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
			{
				VolBlockHeader = 433;
			}		

			if(!Version.trim().equals("2.0"))
			{
				byte inData[];
				
				try
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);

					if(Array.getLength(inData) != VolBlockHeader)
					{
						CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" ,"Recovery info data not build properly", RepLogFlag, repLogFile);
						message = "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" + " : " + "Recovery info data not build properly";
						throw new JPISException(-6001, message);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT(3, -6012, "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" ,"Exception occured while building recovery info "+ISExcep.getMessage(), RepLogFlag, repLogFile, ISExcep);
					message = "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" + " : " + "Exception occured while building recovery info "+ISExcep.getMessage();
					throw new JPISException(-6001, message);
				}
							
				CSMSFileStruct SMSImgFile = new CSMSFileStruct();
				SMSImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);
				hRemoteSMS = new CSMSRqstr();
				ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId, RepLogFlag, repLogFile);

				SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
			
				if (SMSStat != 0){
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateRemoteVolBlock_MT/"+"WriteFile" ,mess, RepLogFlag, repLogFile);
					throw new JPISException(SMSStat, "ISCreateRemoteVolBlock_MT/"+"WriteFile" + " : " + mess);
				}

				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, RepLogFlag, repLogFile);
			}
		}catch(Exception e){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateRemoteVolBlock_MT/"+"Exception" ,e.getMessage(), false, null, e);
			message = "ISCreateRemoteVolBlock_MT/"+"Exception" + " : " + e.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}catch(Error er){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateRemoteVolBlock_MT/"+"Error" ,er.getMessage(), false, null, er);
			message = "ISCreateRemoteVolBlock_MT/"+"Error" + " : " + er.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
	
	}

}
