package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;
import ISPack.hcp.HCPObject;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors,JPISConstants, SMSfOpenMode
{
	protected static void ISGetRemoteDocInFile_MT (JPISIsIndex IsIndex ,short RemoteSiteId,
					String RemoteSiteAdd, short RemotePortId,
					int RemoteVolBlockId, String RemoteVolBlockPath,
					int ReadSize, int DocOffset,
					String FileName, short OldVolumeId, short DiskId,
					String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr, int DocIndex, String FileExt, String FileType, JPDBString oneDocumentPerPNFileFlag) throws JPISException

	{
		long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
		time1= System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After entering ISGetRemoteDocInFile_MT:"+
					"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
					"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
		}
		CSMSRqstr hRemoteSMS = new CSMSRqstr();

		FileOutputStream fwriteStream=null;
    	byte[] outData = null;
		int SMSStat;
		String message=null;
		
		//Buffer for downloading Azure blobs
		OutputStream stream=null;
		try
		{
			int Stat;
			// Create File Path and File Name Here From Know Arguments ....
			JPDBString ImgFileName = new JPDBString();
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,
			RemoteSiteId, OldVolumeId,	DiskId,	Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT","Conversion failed while building Image File name",false, null);
				message= "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";            
				throw new JPISException(-6001, message);
			}
			JPDBString SMSLabel = new JPDBString();	JPDBString SMSFilePath = new JPDBString();
    		Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0){
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT","Invalid SMS label length",false, null);
				message= "ISGetRemoteDocInFile_MT : Invalid SMS label length";            
				throw new JPISException(-6001, message);
			}
			time2= System.currentTimeMillis();
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			// 2 = Amazon S3, 3 = HCP, 4 = Azure
			if(SMSType==2 || SMSType==3 || SMSType==4){
					
							/**
							 * code for fetching objects from Amazon S3, HCP or Azure
							 */
							//SMSLabel is "<name>" or "<name>:<folderName>"
							String smsName=null;
							String folderName=null;
							int pos=SMSLabel.value.indexOf(":",0);
							if(pos == -1){
								smsName=SMSLabel.value;
								folderName="";
							}
							else{
								smsName=SMSLabel.value.substring(0, pos);
								folderName=SMSLabel.value.substring(pos+1);
							}
							String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + DocOffset;
							AmazonS3 objS3=null;
							HCPClient hcpClient = null;
							CloudBlobClient serviceClient = null;
							InputStream inputStream = null;
							try{
								if(SMSType==2){
									// fetching the Amazon S3 client
									objS3 = CImageServer.JPISGetAS3Object(CabinetName, RemoteSiteId, JtsIsrvr);
									time3=System.currentTimeMillis();
									//Fetching object from Amazon S3
									S3Object object = objS3.getObject(smsName,folderName+"/"+strFileName);
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After fetching Amazon S3 or HCP object:"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									//Getting the input stream 
									 inputStream = object.getObjectContent();
								}
								else if(SMSType==3){
									// fetching the HCP client
									hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RemoteSiteId, JtsIsrvr);
									time3=System.currentTimeMillis();
									//Fetching object from HCP
									HCPObject object = hcpClient.getObject(smsName,strFileName);
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After fetching Amazon S3 or HCP object:"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									//Getting the input stream 
									inputStream = object.getObjectContent();
								}
								else if(SMSType == 4){
									serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, RemoteSiteId, JtsIsrvr);
									CloudBlobContainer container = serviceClient.getContainerReference(smsName);
									CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
									blob.downloadAttributes();
									stream = new ByteArrayOutputStream();
									blob.download(stream);
									inputStream = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());
								}								
					            time4=System.currentTimeMillis();
								fwriteStream=new FileOutputStream(FileName);
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before reading from Amazon S3 or HCP or Azure stream :"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								time5=System.currentTimeMillis();
								int BytesToBeRead = ReadSize, chkSize = 635*1024, bytesRead=0;
								byte[] outData2;
								if(ReadSize<635*1024){
									outData2 = new byte[ReadSize];
								}
								else{
									outData2 = new byte[635*1024];
								}
								int actualBytesReadFromTheFile;
								while(BytesToBeRead>0){
									if(635*1024 > BytesToBeRead){
										chkSize = BytesToBeRead;
									}
									actualBytesReadFromTheFile=0; //initialising to 0
					                actualBytesReadFromTheFile = inputStream.read(outData2,0,chkSize);
					                //InputStream.read returns -1 if end of stream reached
					                if (actualBytesReadFromTheFile == -1){
					                	//some error has occured
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," Read not completed : ",false, null, null);
										message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Read not completed : ";
										if(CImageServer.DebugLog.isDebugEnabled()){
											CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+" :"+
													"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
													"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
										}
										throw new JPISException(-6012, message);
					                }
					                else if(actualBytesReadFromTheFile == 0){
					                	//file read operation returns 0 bytes, try reading again
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," File Read returned 0 bytes : ",false, null, null);
										message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: File Read returned 0 bytes : ";
										if(CImageServer.DebugLog.isDebugEnabled()){
											CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+" :"+
													"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
													"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
										}
										continue;
					                }
					                else{
					                		//writing into temporary file
					                		fwriteStream.write(outData2, 0, actualBytesReadFromTheFile);
					                		BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
					                		bytesRead=bytesRead+actualBytesReadFromTheFile;
									}
								}
								if(bytesRead!=ReadSize){
									//some error has occured
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," Read not completed : ",false, null, null);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Read not completed : ";
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+" :"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
								}
								fwriteStream.flush();
					            time6=System.currentTimeMillis();
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After reading from Amazon S3 or HCP stream:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
							}catch (FileNotFoundException e) {
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure","Exception occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: Exception occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch (IOException e){
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," IOException occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: IOException occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(-6012, message);
							}catch (OutOfMemoryError e) {
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(-6012, message);
							}catch(AmazonServiceException e){
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch (StorageException e) {
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Azure"," StorageException occurred while fetching document from Azure : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Azure : StorageException occurred while fetching document from Azure : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch(AmazonClientException e){
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch (HCPException e) {
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}finally{
								if(inputStream!= null){
									inputStream.close();	//closing the input stream
								}
								if(fwriteStream!=null){
									fwriteStream.close();
								}
								if(stream!=null){
									stream.close();
								}
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "before leaving the finally block :"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								endtime=System.currentTimeMillis();
								if (CImageServer.ISPACKTIMELOG)
								{
									String TimeMessage = "Time taken for DocOffset: " + DocOffset + " and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
									+	"\t\t" +(time2 - time1) + "\t" + (time3- time2) +	"\t" + (time4- time3)+
									"\t" + (time5- time4) +	"\t" + (time6- time5) +	"\t" + (endtime- time6)  +
									"\tTotal Time :: " + (endtime - time1);
									CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
								}
							}
			}
			else{
					//dealing with the SMSStorage type
					//Connect to Remote Site
						JPDBString PNFileName=null;
						// Form a file name with the specified parameters
						if("V".equals(FileType) || "U".equals(FileType)){
							PNFileName=new JPDBString();
							PNFileName.value=SMSFilePath.value + "_" + DocIndex + ".";
							PNFileName.value=PNFileName.value + FileExt;
						}else if(! oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")){
							PNFileName= new JPDBString();
							PNFileName.value=SMSFilePath.value;
						}else{/* oneDocumentPerPNFileFlag==Y */
							PNFileName=new JPDBString();
							PNFileName.value=SMSFilePath.value + "_" + DocIndex +"_d";
						}
						CSMSFileStruct SMSFile = new CSMSFileStruct();
						SMSFile.SetFileAttributes(PNFileName.value, SMSLabel.value,196610);
						time3= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ISConnectToRemoteSMS_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						ISConnectToRemoteSMS_MT(hRemoteSMS,RemoteSiteAdd,
								RemotePortId, false, null);
						try{
							fwriteStream=new FileOutputStream(FileName);
						}catch(IOException excp){
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while creating the file : "+FileName.trim()+" "+excp.getMessage(),false, null, excp);
							message= "ISGetRemoteDocInFile_MT : Exception occured while creating the file : "+FileName.trim()+" "+excp.getMessage();
							throw new JPISException(-6012, message);
						}
						time4= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After ISConnectToRemoteSMS_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						while(ReadSize>=635*1024){
							outData=new byte[635*1024];
							SMSFile.m_nOffset =DocOffset;	SMSFile.m_nSize = 635*1024;
							try{
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ReadFile:"+
										"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
										"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							}
							SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
							if(SMSStat!=0){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "ReadFile failed:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
								}
								String mess= new String(hRemoteSMS.m_errStr);
								mess=mess +" "+ SMSFile.m_sFileName;
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false, null);
								try{
									fwriteStream.close();
								}catch(IOException excep){}
								message="ISGetRemoteDocInFile_MT : "+ mess;
								throw new JPISException(SMSStat, message);
							}
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After ReadFile:"+
										"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
										"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							}
							}catch(OutOfMemoryError ISExcep){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "OutOfMemoryError in ReadFile:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while reading doc from RemoteSite",false, null, ISExcep);
								try{
									if(fwriteStream!=null)fwriteStream.close();
								}catch(IOException excep){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
								throw new JPISException(-6018, message);
							}
							try{
								fwriteStream.write(outData,0,Array.getLength(outData));
                	   			fwriteStream.flush();
								DocOffset+=635*1024; ReadSize-=635*1024;
							}catch(IOException ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException excep){}
								message= "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
								throw new JPISException(-6012, message);
							}catch(OutOfMemoryError ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while preparing doc on local disk",false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException excep){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
								throw new JPISException(-6018, message);
							}
						}
						time5= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ReadFile last chunck:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						if(ReadSize >0 && ReadSize<635*1024){
							outData=new byte[ReadSize];
							SMSFile.m_nOffset = DocOffset; SMSFile.m_nSize = ReadSize;
							try{
								SMSStat = hRemoteSMS.ReadFile (SMSFile, outData);
								if(SMSStat!=0){
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "ReadFile failed lastchunck:"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
									}
									String mess= new String(hRemoteSMS.m_errStr);
									mess=mess +" "+ SMSFile.m_sFileName;
									ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
									CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false, null);
									fwriteStream.close();
									message="ISGetRemoteDocInFile_MT :"+ mess;
									throw new JPISException(SMSStat, message);
								}
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After ReadFile lastchunck:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
							}catch(OutOfMemoryError ISExcep){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "OutOfMemoryError in ReadFile lastchunck:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while reading last chunk from SMS",false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException exp){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
								throw new JPISException(-6018, message);
							}catch (IOException e){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "IOException in ReadFile lastchunck:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while closing the file "+FileName+" "+e.getMessage(),false, null, e);
								try{
									fwriteStream.close();
								}catch(IOException expt){}
								message= "ISGetRemoteDocInFile_MT : Exception occured while closing the file "+FileName+" "+e.getMessage();
								throw new JPISException(-6012, message);
							}
							try{
							fwriteStream.write(outData,0,Array.getLength(outData));
                	   		fwriteStream.flush();
							}catch(IOException ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException exptn){}
								message= "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
								throw new JPISException(-6012, message);
							}catch(OutOfMemoryError ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while preparing doc on local disk",false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException e){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
								throw new JPISException(-6018, message);
							}
						}
						time6= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ISDisconnectFromRemoteSMS_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						try{fwriteStream.close();}catch(IOException e){}
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site from where ReadFile succeeded
						endtime=System.currentTimeMillis();
						if (CImageServer.ISPACKTIMELOG)
						{
							String TimeMessage = "Time taken for DocOffset: " + DocOffset + " and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
							+	"\t\t" +(time2 - time1) + "\t" + (time3- time2) +	"\t" + (time4- time3)+
							"\t" + (time5- time4) +	"\t" + (time6- time5) +	"\t" + (endtime- time6)  +
							"\tTotal Time :: " + (endtime - time1);
							CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
						}
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before returning from ISGetRemoteDocInFile_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
				}
		}catch(Exception e){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISGetRemoteDocInFile_MT/Exception",e.getMessage(),false, null, e);
	        message= "ISGetRemoteDocInFile_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}catch(Error er){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISGetRemoteDocInFile_MT/Error",er.getMessage(),false, null, er);
	        message= "ISGetRemoteDocInFile_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
	}
}
