package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode 
{
	/**
	 * Adds a specified buffer to the Document storage. If oneDocumentPerPNFileFlag is 'Y' the document and its
	 * recovery info are written to separate files named after the document index; if 'N' both are written
	 * into the volume block file at the given offset.
	 * This is a Multi threaded entry point.
	 * @param VolumeId                  Volume ID of the file.
	 * @param HomeSite                  Home site of the volume.
	 * @param VolBlockId                Volume block ID assigned to the File.
	 * @param VolBlockPath              SMS Path corresponding to the volume block. Example
	 *                                  smsSrvr:c:\JPWIN\Jdts\Server\Image
	 * @param DocInfo                   Recovery Info of the Image File (if any) say present in 
	 *                                  DrawOption and Annotations of the Document
	 * @param DocDBInfo                 Database part of the recovery info.
	 * @param Buf                       The Document Buffer that needs to be added
	 * @param DocOffset                 Starting Offset Location Specified by the user
	 * @param HomeAdd                   The address of home site Server.
	 * @param HomePort                  The port number for the home site.
	 * @param Version                   Current File version for which the Image File has
	 * to be added.
	 * @param cabinetName               Name of the cabinet.
	 * @param SMSType                   Type of the storage the document is added to.
	 * @param JtsIsrvr                  The ImageServer Namespace object.
	 * @param oneDocumentPerPNFileFlag  Flag indicating how to store each page of a document
	 * @throws JPISException           This class has the code Identifier for this
	 *                                  exception.
	 */
	protected static void ISAddDocFromBuffer1_MT(short VolumeId, short HomeSite, int VolBlockId, String VolBlockPath, JPISRecoverDoc DocInfo, JPDBRecoverDocData DocDBInfo, 
	        byte[] Buf, int DocOffset, String HomeAdd, short HomePort, String Version, String cabinetName, short SMSType,
	        JtsImgSrvr JtsIsrvr, JPDBString oneDocumentPerPNFileFlag) throws JPISException
	{
		CSMSRqstr       hRemoteSMS = null;
		String          message = null;
		JPDBString      ImgFileName = new JPDBString();
		
		long time1 = 0, time2 = 0, time3 = 0, time4 = 0,time5 = 0, time6 = 0, time7 = 0, time8 = 0, endtime = 0;
		try {
	
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version, ImgFileName) )
			{
			    CPISGeneral.ErrorLog_MT(3, -6001,"ISAddDocFromBuffer1_MT", "Conversion failed while building Image File name", false, null);
				message = "ISAddDocFromBuffer1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			
			// Extract the SMS label and Volume Path from VolBlockPath
			JPDBString SMSLabel = new JPDBString(), SMSFilePath = new JPDBString() ;
			int Stat;
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if ( Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISAddDocFromBuffer1_MT", "Invalid SMS label length", false,null);
				message ="ISAddDocFromBuffer1_MT : Invalid SMS label length";	
				throw new JPISException(-6001,message);
			}
			
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			int lWriteOffset = DocOffset, lBuffSize;
			CSMSFileStruct  SMSFile;
			int					lDocSize = DocInfo.m_nDocSize;
			int					lRecoverSize = 965;
			byte[] recData;
			
			try {
			    recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
				if (Array.getLength(recData) != lRecoverSize)
				{
				    CPISGeneral.ErrorLog_MT(3, -6001,"ISAddDocFromBuffer1_MT", "Recovery info data not build properly", false, null); 
					message = "ISAddDocFromBuffer1_MT : Recovery info data not build properly";
					throw new JPISException(-6001,message);
				}
			}
			catch ( IOException ISExcep )
			{
			    CPISGeneral.ErrorLog_MT(3, -6012,"ISAddDocFromBuffer1_MT", "Exception occured while building recovery info data "+ISExcep.getMessage(), false, null, ISExcep); 
				message = "ISAddDocFromBuffer1_MT : Exception occured while building recovery info data "+ISExcep.getMessage();
                throw new JPISException(-6012,message); 
			}
			catch( NullPointerException e )
			{
			    CPISGeneral.ErrorLog_MT(3, -6020,"ISAddDocFromBuffer1_MT", "Null values while parsing recovery info", false, null, e);
				message = "ISAddDocFromBuffer1_MT : Null values while parsing recovery info";
				throw new JPISException(-6020, message);
			}
			
			lBuffSize = Array.getLength(Buf);
			if(lDocSize != lBuffSize)
			{
				CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDocFromBuffer1_MT", "Size of Buffer to be added has been changed during operation", false,null);
				message = "ISAddDocFromBuffer1_MT : Size of Buffer to be added has been changed during operation";
				throw new JPISException(-7000,message);
			}
			
			if ((SMSType == 2) || (SMSType == 3) || (SMSType == 4)) {
				
				String smsName = null;
				String folderName = null;
				int pos = SMSLabel.value.indexOf(":", 0);
				
				if(pos == -1) {
					smsName = SMSLabel.value;
					folderName = "";
				}
				else {
					smsName = SMSLabel.value.substring(0, pos);
					folderName = SMSLabel.value.substring(pos+1);
				}
				String strFileName = (new StringBuilder(cabinetName))
						.append("_")
						.append(SMSFilePath.value)
						.append("_")
						.append(lWriteOffset).toString();
				File headerFile = new File(CImageServer.CacheDir, strFileName);
				FileOutputStream fos = null;
				
				
				try {
				    fos = new FileOutputStream(headerFile);
					fos.write(recData);
					fos.flush();
					time4 = System.currentTimeMillis();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = After writing header to file:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
								VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite>");
					AmazonS3 objS3 = null;
					HCPClient hcpClient = null;
					if (SMSType == 2) {
						objS3 = CImageServer.JPISGetAS3Object(cabinetName, HomeSite, JtsIsrvr);
						Long contentLength = Long.valueOf(recData.length);
				    	ObjectMetadata metadata = new ObjectMetadata();
				    	metadata.setContentLength(contentLength);
				    	time5 = System.currentTimeMillis();
				    	if (CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
				    				VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite>");
				    	objS3.putObject(smsName, folderName+"/"+strFileName, 
				    			new ByteArrayInputStream(recData), metadata);
					}
					else {
						hcpClient = CImageServer.JPISGetHCPClient(cabinetName, HomeSite, JtsIsrvr);
						time5 = System.currentTimeMillis();
						if (CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
				    				VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite>");
						hcpClient.putObject(smsName, strFileName, headerFile);
					}
					time6 = System.currentTimeMillis();
					
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = After adding header to Amazon S3 or HCP:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
		 
		        	// add the document to Amazon S3 or HCP
		        	lWriteOffset += lRecoverSize;
		        	strFileName = (new StringBuilder(cabinetName))
							.append("_")
							.append(SMSFilePath.value)
							.append("_")
							.append(lWriteOffset).toString();
		        	Long contentLength = Long.valueOf(Buf.length);
		        	ObjectMetadata metadata = new ObjectMetadata();
		        	metadata.setContentLength(contentLength);
		        	if (SMSType == 2) {
		        		objS3.putObject(smsName, folderName+"/"+strFileName, 
				    			new ByteArrayInputStream(Buf), metadata);
		        	}
		        	else {
		        		hcpClient.putObject(smsName, strFileName, Buf);
		        	}
		        	time7 = System.currentTimeMillis();
		        	if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = After adding document file to Amazon S3 or HCP:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					        
		        	if (CImageServer.cacheAddDocs) {
		        		new File(CImageServer.CacheDir, strFileName);
			        	
			        	if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISAddDoc_MT = After copying to cache dir:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
						    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
		        	}
		        	time8 = System.currentTimeMillis();
				}
				catch(FileNotFoundException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6004,"ISAddDoc_MT/Amazon S3 or HCP or HCP", 
							"Exception occured while adding to Amazon S3 or HCP or HCP : "+e.getMessage(), false, null, e); 
					message = "ISAddDoc_MT/Amazon S3 or HCP or HCP : Exception occured while adding to Amazon S3 or HCP or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(IOException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISAddDoc_MT/Amazon S3 or HCP or HCP", 
							" IOException occured while adding to Amazon S3 or HCP or HCP : "+e.getMessage(), false, null, e); 
					message = "ISAddDoc_MT/Amazon S3 or HCP : IOException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(-6012,message);
				}
				catch(AmazonServiceException e) {
				    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISAddDoc_MT/Amazon S3 or HCP", 
							" AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null, e);
					message = "ISAddDoc_MT/Amazon S3 or HCP : AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(AmazonClientException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISAddDoc_MT/Amazon S3 or HCP", 
							" AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null, e);
					message = "ISAddDoc_MT/Amazon S3 or HCP : AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(HCPException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISAddDoc_MT/Amazon S3 or HCP", 
							" HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null, e);
					message = "ISAddDoc_MT/Amazon S3 or HCP : HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				finally {
					if (fos != null)
						fos.close();
					// remove the temporary header file from the cache dir
					if (headerFile.exists()) {
						headerFile.delete();
					}
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = before leaving the finally block:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					endtime = System.currentTimeMillis();
					
					if(CImageServer.ISPACKTIMELOG){
						java.lang.StringBuffer TimeMessage = new java.lang.StringBuffer();
						TimeMessage.append("Time taken by file in ISAddDoc_MT\t\t");
						TimeMessage.append(time2 - time1).append("\t").
										append(time3 - time2).append("\t").
										append(time4 - time3).append("\t").
										append(time5 - time4).append("\t").
										append(time6 - time5).append("\t").
										append(time7 - time6).append("\t").
										append(time8 - time7).append("\t").
										append(endtime - time8).append("\t");
						TimeMessage.append("Total Time :: ").append(endtime - time1);
						
						CPISGeneral.ErrorLog_MT(0, 0,"AddDocument_MT", TimeMessage.toString(), false, null );
						}
				}
			}
			else { // other SMS types: write through the remote SMS
		
			//  Write the document and then its recovery info
			SMSFile = new CSMSFileStruct();
			SMSFile.m_nSize = lDocSize;
			boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y");
			
			if (oneDocPerPNFile) {
		    	String strFileName = (new StringBuffer(SMSFilePath.value)).append("_").append(DocInfo.m_nDocIndex).append("_d").toString();
				SMSFile.SetFileAttributes(strFileName,SMSLabel.value,65536);
				SMSFile.m_nOffset = 0;
			}
			else {
				SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);				 
			    lWriteOffset += lRecoverSize;
			    SMSFile.m_nOffset = lWriteOffset;
			} 
			
			hRemoteSMS = new CSMSRqstr();
			
			ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
				
			int SMSStat = hRemoteSMS.WriteFile(SMSFile,Buf);
				
			if(SMSStat  !=0)
				{
					String mess = new String(hRemoteSMS.m_errStr);	
					mess = mess + " " + SMSFile.m_sFileName;
					
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDocFromBuffer1_MT/WriteFile", mess, false,null);
					message = "ISAddDocFromBuffer1_MT : " + mess;
					throw new JPISException(SMSStat,message);
				}
				
			if (oneDocPerPNFile)  {
		    	String strFileName = (new StringBuilder(SMSFilePath.value)).append("_").append(DocInfo.m_nDocIndex).toString();
		    	SMSFile.m_nOffset = 0;
		    	SMSFile.m_nSize = lRecoverSize;
		        SMSFile.m_sFileName=strFileName;
			}
			else {
				SMSFile.m_nOffset = DocOffset;
		        SMSFile.m_nSize = lRecoverSize;
			}
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
		
			if(SMSStat  !=0)
			{
				String mess = new String(hRemoteSMS.m_errStr);	
				mess = mess + " " + SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDocFromBuffer1_MT/WriteFile", mess, false,null);
				message = "ISAddDocFromBuffer1_MT : " + mess;
				throw new JPISException(SMSStat,message);
			}
				
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
		}
		
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDocFromBuffer1_MT/Exception", e.getMessage(), false, null, e);
			message = "ISAddDocFromBuffer1_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null)
	        {
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		}
			throw new JPISException(JtsCode,message);
		}
		catch( Error er )
		{
		    int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDocFromBuffer1_MT/Error", er.getMessage(), false, null, er);
			message = "ISAddDocFromBuffer1_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			} 
			throw new JPISException(JtsCode,message);
		}
	}
}
