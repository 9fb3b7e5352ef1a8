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
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.common.io.Files;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import org.apache.commons.io.FileUtils;

/**
*
*	File Server I/O functions. All functions are the
*	interface to the actual file system through SMS
*
*	@see    	JPISErrors
*/
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{
	/**
	*
	*	Retrieves the ini details from the SMS server.
	*
	*	@param IniDetails ini file details
	*	@exception 	JPISException
	*/
	public static void ISGetIniDetails_MT(short SiteId,String SiteAddress,short PortId,JPDBString IniDetails)
		throws JPISException
	{		
		CSMSRqstr hRemoteSMS = new CSMSRqstr();		
		String message = null;
		try
		{
			ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, PortId, false, null);
	
			//Send the SMS request.
			int SMSStat = hRemoteSMS .GetServerIni(IniDetails);
			if(SMSStat != 0)
			{
				String mess=hRemoteSMS.m_errStr;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(1,SMSStat,
		    "ISGetIniDetails_MT/GetServerIni",mess,false,null);
				throw new JPISException(SMSStat,mess);
			}
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		}
		catch(Exception e)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISGetIniDetails_MT/Exception",e.getMessage(),false,null,e);     
			message="ISGetIniDetails_MT/Exception : "+e.getMessage();
			if( hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);	
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
		    	int JtsCode=-1000;
		    	CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISGetIniDetails_MT/Error",er.getMessage(),false,null,er);  
		    	 message="ISGetIniDetails_MT/Error : "+er.getMessage();
		    	 if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);			    	
		    	throw new JPISException(JtsCode,message); 
		}
	}

	/**
	*	Adds a Document Migration.
	*	@param VolumeId Database Id of the Cabinet
	*	@param HomeSite Site Id
	*	@param VolBlockId Database ID of the volume
	*	@param VolBlockPath Document File Path
	*	@param DocInfo Document details
	*	@param FileName Full File Name (Path + filename)
	*	@param DocOffset Offset of the document within the volume
	*	@param HomeAdd Site Address
	*	@param HomePort Site Port
	*	@param Version Document Version Number
	*	@exception JPISException
	*/
	public static void ISAddDocMigration_MT(short VolumeId,
											short HomeSite,
											int VolBlockId,
											String VolBlockPath,
											JPISRecoverDoc DocInfo,
											JPDBRecoverDocData DocDBInfo,											   
											String FileName,
											int DocOffset,
											String HomeAdd,
											short HomePort,
 											String Version,
											String cabinetName,
											short SMSType,
											JtsImgSrvr JtsIsrvr,
											int DocIndex ,
											String FileExt,
											String FileType,
											JPDBString oneDocumentPerPNFileFlag
											)
		throws JPISException
	{
	
		long time1 =0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
		time1=System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After entering ISAddDocMigration_MT :").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
		byte[] inData = new byte[634880];
		CSMSRqstr hRemoteSMS = null;
		String message=null;
		JPDBString ImgFileName= new JPDBString();
		try
		{			
			if ( !CPISGeneral.BuildImageFileName( VolumeId, VolBlockId, HomeSite, (short)0, (short)0,Version, ImgFileName) )
		    {	    	
		    	CPISGeneral.ErrorLog_MT( 3, -6001,"ISAddDocMigration_MT /BuildImageFileName" ,
		                               "Conversion failed while building Image File Name", false, null );
	         
		    	message="ISAddDocMigration_MT /BuildImageFileName : Conversion failed while building Image File Name ";	    	
				throw new JPISException( -6001, message );		    		     
		    }

			// Get the server SMS Label and file path.
			JPDBString SMSLabel=new JPDBString();
			JPDBString SMSFilePath=new JPDBString();	        
			int Stat = CPISGeneral.ProcessSMSPath( VolBlockPath, SMSLabel, SMSFilePath );
			time2=System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ProcessSMSPath:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
					
			if ( Stat != 0 )
		    {	    	
		    	CPISGeneral.ErrorLog_MT( 3, -6001,"ISAddDocMigration_MT /ProcessSMSPath" ,
		                               "Invalid SMS label length", false, null );
	         
		    	message="ISAddDocMigration_MT /ProcessSMSPath : Invalid SMS label length";	    	
				throw new JPISException( -6001, message );	    		     
		    }

			// Append the image file name to the SMS file path.
			SMSFilePath.value = SMSFilePath.value.concat( ImgFileName.value  ); 

			// The total size of the document to write will be the recovery info
			// size & the document size.
			int lWriteOffset = DocOffset;
			int lDocSize =  DocInfo.m_nDocSize;
			int lRecoverSize = 965;
			int lReadSize = lDocSize + lRecoverSize ;	    
			int lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
			
			//	Create the document recovery information.
			byte[] recData;
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
				if ( Array.getLength(recData) != lRecoverSize )
				{
					CPISGeneral.ErrorLog_MT( 3, -6001,"ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray" ,
		                               "Recovery info data not build properly", false, null );
					message="ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
					throw new JPISException( -6001, message );
				}
			}
			catch(IOException ISExcep)
			{				
				CPISGeneral.ErrorLog_MT( 3, -6012,"ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray" ,
	                               "Exception occured while building recovery info "+ISExcep.getMessage(), false, null,ISExcep );
	
    			message="ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray : Exception occured while building recovery info " +ISExcep.getMessage();
				throw new JPISException( -6012, message);
			}
			catch(java.lang.NullPointerException e)
			{				
				CPISGeneral.ErrorLog_MT( 3, -6020,"ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray" ,
									   "Null values while parsing recovery info", false, null,e );
			
				message="ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray : Null values while parsing recovery info";
				throw new JPISException( -6020, message);
			}
			time3=System.currentTimeMillis();

			if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ConvertRecoveryInfoToByteArray:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
			// SMS types 2, 3 and 4 are Amazon S3, HCP and Azure blob storage
			if(SMSType == 2 || SMSType == 3 || SMSType == 4 )
			{
				String smsName=null;
				String folderName=null;
				int pos=SMSLabel.value.indexOf( ":", 0 );
				if(pos == -1)
				{
					smsName=SMSLabel.value;
					folderName="";
				}
				else
				{
					smsName = SMSLabel.value.substring(0,pos);
					folderName=SMSLabel.value.substring(pos+1);
				}
				String strFileName = new StringBuffer(cabinetName)
										.append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
				File headerFile = new File(CImageServer.CacheDir,strFileName);
				
				FileOutputStream fos=null;	
				try
				{
					fos=new FileOutputStream(headerFile);
				
					fos.write(recData);				
					fos.flush();
					time4=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After writing header to file:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
					AmazonS3 objS3=null;
					HCPClient hcpClient=null;
					if(SMSType == 2)
					{
						objS3 = CImageServer.JPISGetAS3Object(cabinetName,HomeSite,JtsIsrvr);
						time5=System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After fetching Amazon S3 or HCP object:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
						PutObjectRequest putRequest = new PutObjectRequest(smsName, 
								folderName+"/"+strFileName, headerFile);
						ObjectMetadata objectMetadata = new ObjectMetadata();
			
						objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
						putRequest.setMetadata(objectMetadata);
						objS3.putObject(putRequest);

					}
					else if(SMSType == 3)
					{
						hcpClient = CImageServer.JPISGetHCPClient(cabinetName,HomeSite,JtsIsrvr);
						time5=System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After fetching Amazon S3 or HCP object:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
						hcpClient.putObject(smsName,strFileName,headerFile);				
					}
					else if(SMSType == 4)
					{
						CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(cabinetName,HomeSite,JtsIsrvr); 
						CloudBlobContainer container = serviceClient.getContainerReference(smsName);
						CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
											
						blob.upload(new FileInputStream(headerFile),headerFile.length());					
					}
					time6=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After adding header to Amazon S3 or HCP or Azure:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}			
			
					lWriteOffset += lRecoverSize;
					strFileName = new StringBuffer(cabinetName)			
							.append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
				// process the file
			
					File hFile = new File(FileName);
					if(SMSType == 2)
					{
						PutObjectRequest putRequest = new PutObjectRequest(smsName, 
								folderName+"/"+strFileName, hFile);
						ObjectMetadata objectMetadata = new ObjectMetadata();
						objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
						putRequest.setMetadata(objectMetadata);
						objS3.putObject(putRequest);
					}
					else if(SMSType == 3)
					{
						hcpClient.putObject(smsName,strFileName,hFile);
					}
					else if(SMSType == 4)
					{						
						CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(cabinetName,HomeSite,JtsIsrvr); 
						CloudBlobContainer container = serviceClient.getContainerReference(smsName);
						CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
											
						blob.upload(new FileInputStream(hFile),hFile.length());
					
					}
					time7=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After adding document file to Amazon S3 or HCP or Azure:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}			
					// copy to cache dir
					if(CImageServer.cacheAddDocs)
					{
						File destFile=new File(CImageServer.CacheDir,strFileName);						
						FileUtils.copyFile(hFile,destFile);
						if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After copying to cache dir:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
					}
					time8=System.currentTimeMillis();
				}
				catch(FileNotFoundException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), -6004,"ISAddDocMigration_MT /Amazon S3 or HCP or HCP or Azure" ,
			                               "Exception occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage(), false, null,e );
			
			    	message="ISAddDocMigration_MT /Amazon S3 or HCP or HCP or Azure : Exception occured while adding to Amazon S3 or HCP or Azure : " +e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
		    	         
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				}
				catch(IOException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), -6012,"ISAddDocMigration_MT /Amazon S3 or HCP or HCP or Azure" ,
		                               " IOException occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage(), false, null,e );
	
					message="ISAddDocMigration_MT /Amazon S3 or HCP or Azure: IOException occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
			    	         
	    			throw new JPISException( -6012, message );
				}
				catch(AmazonServiceException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
							"ISAddDocMigration_MT /Amazon S3 or HCP" ,
		                               " AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null,e );
			
			    	message="ISAddDocMigration_MT /Amazon S3 or HCP : AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
		    	         
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
	    			
					
				}
				catch(AmazonClientException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
							"ISAddDocMigration_MT /Amazon S3 or HCP" ,
		                               " AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null,e );
			
			    	message="ISAddDocMigration_MT /Amazon S3 or HCP : AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
		    	         
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				
				}
				catch(StorageException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
							"ISAddDocMigration_MT /Azure",
				                		               " Azure StorageException occured while adding to Azure : "+e.getMessage(), false, null,e );
										
					message="ISAddDocMigration_MT /Azure : Azure StorageException occured while adding to Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
										
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				}
				catch(HCPException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
						"ISAddDocMigration_MT /Amazon S3 or HCP",
				                		               " HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null,e );
									
					message="ISAddDocMigration_MT /Amazon S3 or HCP : HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
									
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				}
				finally
				{
					if(fos != null)
						fos.close();
					if(headerFile.exists())
						headerFile.delete();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append("before leaving the finally block").append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				

					endtime=System.currentTimeMillis();
					if(CImageServer.ISPACKTIMELOG)
					{
						String TimeMessage="Time taken by file: "+FileName+" in ISAddDocMigration_MT "+ "\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(time8-time7)+"\t"+(endtime-time8)+ "\tTotal Time :: "+(endtime-time1);
						CPISGeneral.ErrorLog_MT( 0, 0,"AddDocument_MT" ,
		                               TimeMessage, false, null);					
					}
		    	}			
				return;
			}
			else
			{
				// update the recovery information to the file system
				hRemoteSMS = new CSMSRqstr();
				ISConnectToRemoteSMS_MT( hRemoteSMS, HomeAdd, HomePort, false, null);
				
				time4=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ISConnectToRemoteSMS_MT:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
			
				File hFile = new File(FileName);			
				boolean oneDocPerPNFile=(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")?true:false);			
				String strFileName1="";
				CSMSFileStruct SMSFile;				 
				if(!("V".equals(FileType)) && !("U".equals(FileType)) && !(oneDocPerPNFile))
				{					
					SMSFile = new CSMSFileStruct();			    	
					SMSFile.SetFileAttributes( SMSFilePath.value, SMSLabel.value, 196610);
					lWriteOffset += lRecoverSize;		
				}
				else
				{	
					if(!("V".equals(FileType)) && !("U".equals(FileType)))			
						strFileName1 = new StringBuffer(SMSFilePath.value)			
										.append("_").append(DocIndex).append("_").append("d").toString();					 				
					else
						strFileName1 = new StringBuilder(SMSFilePath.value)			
									.append("_").append(DocIndex).append(".").append(FileExt).toString();					 				
					SMSFile = new CSMSFileStruct();			    	
					SMSFile.SetFileAttributes( strFileName1, SMSLabel.value, 65536);
					lWriteOffset = 0;
				}
				// Replace the last path component of the document file name
				FileName = FileName.replace(FileName.substring(FileName.lastIndexOf('/') + 1 , 
			        								FileName.length()), strFileName1);
				File newFile = new File(FileName);  
				if(hFile.exists() && !newFile.exists())		 
				{			   	
					try 
					{
						Files.move(hFile,newFile);
					} 
					catch (Exception e) 
					{				
						e.printStackTrace();
					}									 					
				}
			
				time5=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After setting SMSFileAttributes:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
				if(!("V".equals(FileType)) && !("U".equals(FileType)) && !(oneDocPerPNFile))
				{
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = lRecoverSize;
				}
				else
				{
					strFileName1 = new StringBuilder(SMSFilePath.value)			
							.append("_").append(DocIndex).toString();
					SMSFile.m_nOffset = 0;
					SMSFile.m_nSize = lRecoverSize;
					SMSFile.m_sFileName=strFileName1;
				}
						
									
				int SMSStat = hRemoteSMS.WriteFile( SMSFile, recData );//Sending the writing header information
				
				time8=System.currentTimeMillis();
				
				if ( SMSStat != 0)
				{
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = WriteFile header failed:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").append(" <SMSStat>").append(SMSStat).append("</SMSStat>").toString());}		
		    		
					String mess=new String(hRemoteSMS.m_errStr);
					mess = mess + " " + SMSFile.m_sFileName;
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					CPISGeneral.ErrorLog_MT(1,SMSStat,
				    "ISAddDocMigration_MT /WriteFile",
			                               mess, false, null);
							    
					message="ISAddDocMigration_MT /WriteFile : "+ mess;			    	
					throw new JPISException(SMSStat ,message);
				}
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After WriteFile header:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
		    		
				// disconnect from the remote SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ISDisconnectFromRemoteSMS_MT:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
										
				endtime=System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage="Time taken by file: "+FileName+" in ISAddDocMigration_MT "+ "\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(time8-time7)+"\t"+(endtime-time8)+ "\tTotal Time :: "+(endtime-time1);
					CPISGeneral.ErrorLog_MT( 0, 0,"AddDocument_MT" ,
		                               TimeMessage, false, null);					
				}
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  =").append("Before returning from ISAddDocMigration_MT :").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
				return;
			}				
		}
		catch(Exception e)
		{
		    int JtsCode=-1000;
		    CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISAddDocMigration_MT /Exception",e.getMessage(),false,null,e);		    
		    message="ISAddDocMigration_MT /Exception : "+e.getMessage();
		    if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);			    		   
		    throw new JPISException(JtsCode,message); 
		}
		catch(Error er)
		{
		    	int JtsCode=-1000;
		    	CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISAddDocMigration_MT /Error",er.getMessage(),false,null,er); 
		    	message="ISAddDocMigration_MT /Error : "+er.getMessage(); 
		    	if(hRemoteSMS != null)
		    		ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);		    	
		    	throw new JPISException(JtsCode,message); 
		}				

	}
	
	
	private static int getSMSTypeErrorCode(short smsType)
	{
		if(smsType == 2)
			return -6026;
		else
			return -6027;
	}
	
}
