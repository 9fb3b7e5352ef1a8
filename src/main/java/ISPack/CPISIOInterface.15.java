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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{
	
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex,
												  short		RemoteSiteId,
												  String    RemoteSiteAdd,
												  short     RemotePortId,
												  int		RemoteVolBlockId,
												  String	RemoteVolBlockPath,
												  int 		ReadSize,
												  int		DocOffset,
												  OutputStream    	fwriteStream,
                                                  short OldVolumeId,
                                                  short DiskId,
                                                  String Version,
                                                  String CabinetName,
                                                  short SMSType,
												  JtsImgSrvr JtsIsrvr,
												  int DocIndex,
												  String FileExt,
                                                  String FileType,
                                                  JPDBString oneDocumentPerPNFileFlag)
		throws JPISException 
	{
        long time1 = 0;
        long time2 = 0;
        long time3 = 0;
        long time4 = 0;
        long time5 = 0;
        long time6 = 0;
        long time7 = 0;
        long time8 = 0;
        long endtime = 0;
        // Time at the entering of the method
		time1 = System.currentTimeMillis();


        if(CImageServer.DebugLog.isDebugEnabled())
        {
            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:"+
            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
        	" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
            " <SiteId>" + RemoteSiteId + "</SiteId>" +
            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
        }
      		
     	CSMSRqstr		hRemoteSMS =new CSMSRqstr();
        String message = null;
        OutputStream	stream = null;
		JPDBString		SMSLabel = new JPDBString();		
		JPDBString		SMSFilePath = new JPDBString();
		JPDBString		ImgFileName = new JPDBString();
		int				Stat;
		CSMSFileStruct	SMSFile;
		try 
		{
			if (CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,RemoteVolBlockId,RemoteSiteId,OldVolumeId,DiskId,Version,ImgFileName) == false)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"ISGetRemoteDocInFile_MT",
										"Conversion failed while building Image File name" , false, null);
				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw ( new JPISException(-6001,message));
			}

			// process SMS path
			Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel,SMSFilePath);
			if ( Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"ISGetRemoteDocInFile_MT",
										"Invalid SMS label length" , false, null);

				message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				throw ( new JPISException(-6001,message));
			}

            // Interim time after SMS path processing
            time2 = System.currentTimeMillis();
            
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            // 2: Amazon S3, 3: HCP, 4: Azure
            if ((SMSType == 2) ||(SMSType == 3) ||(SMSType == 4))
            {
                String smsName = null;
                String folderName = null;
                int pos = SMSLabel.value.indexOf(":", 0);
                if (pos == -1) {
                    smsName = SMSLabel.value;
                    folderName = "";
                }else {
                    smsName = SMSLabel.value.substring(0, pos);
                    folderName = SMSLabel.value.substring(pos+ 1);
                }
                String strFileName = CabinetName + "_"+SMSFilePath.value+"_"+DocOffset;
                Object o = null;
                try {

                    if(SMSType == 2) {
						AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,RemoteSiteId,JtsIsrvr);
                		time3 = System.currentTimeMillis();
                		if(CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:"+
                            		"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
            						" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }
                        S3Object object = objS3.getObject(smsName, folderName + "/" + strFileName);
                		time4 = System.currentTimeMillis();

                        o = object.getObjectContent();
                    }
					else if(SMSType == 3) {
                		HCPClient objHCP = CImageServer.JPISGetHCPClient(CabinetName,RemoteSiteId,JtsIsrvr);
                		time3 = System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:"+
                           "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
        							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }

                        HCPObject object = objHCP.getObject(smsName, strFileName);
                        time4 = System.currentTimeMillis();
                        o = object.getObjectContent();
                    }
					else if(SMSType == 4) {
                		time5 = System.currentTimeMillis();
						CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName,RemoteSiteId,JtsIsrvr);
						
						CloudBlobContainer container = serviceClient.getContainerReference(smsName);
		                CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
		                blob.downloadAttributes();
		                stream = new ByteArrayOutputStream();
		                blob.download(stream);
		                o = new ByteArrayInputStream  (((ByteArrayOutputStream) stream).toByteArray());
                    }
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = before reading from Amazon S3 or HCP or Azure stream:"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
      							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }

                	time5 = System.currentTimeMillis();

                    byte[] outData;

                    // the document is read in chunks of at most 634880 bytes
                    if(ReadSize < 634880)
                     outData = new byte[ReadSize];
                    else
                     outData = new byte[634880];

                    int actualBytesReadFromTheFile = 0;
				 
				 	int BytesToBeRead = ReadSize;
				 	int chkSize = 634880;
				 	int bytesRead = 0;
                    
				 	while(BytesToBeRead > 0){
                         if(634880 > BytesToBeRead){
                            chkSize = BytesToBeRead;
                         }
						actualBytesReadFromTheFile = 0;
						actualBytesReadFromTheFile = ((InputStream) o).read(outData, 0, chkSize);
					 
						if (actualBytesReadFromTheFile == -1) {
                            CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
											" Read not completed : ", false, null, null);
					   		message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Read not completed : " ;
					   		if(CImageServer.DebugLog.isDebugEnabled())
					        {
					            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
					            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
										" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
					                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
					                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
					        }
					   		throw (new JPISException(-6012, message));
						}else if (actualBytesReadFromTheFile == 0){
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
		   							"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
		   							" File Read returned 0 bytes : ", false, null, null);
		   					message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : File Read returned 0 bytes : " ;
		   					if(CImageServer.DebugLog.isDebugEnabled())
		   			        {
		   			            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
		   			            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
            			                        " <SiteId>" + RemoteSiteId + "</SiteId>" +
            			                        " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		   			        }
						}else
						{
							
	   						fwriteStream.write(outData, 0, actualBytesReadFromTheFile);
	   						fwriteStream.flush();
	   						
	   						BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
	   						bytesRead = bytesRead + actualBytesReadFromTheFile;
						}
					}
                    
					if(bytesRead != ReadSize) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
								" Read not completed : ", false, null, null);
                        message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: Read not completed : " ;
                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }
                        throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                    	
                    }

                	time6 = System.currentTimeMillis();

                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = after reading from Amazon S3 or HCP or Azure stream:"+
                                "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                }
                catch (FileNotFoundException e)
                {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,
							"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",  
							"Exception occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage(), 
							false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Exception occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                }
                catch (IOException e)
                {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
											" IOException occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: IOException occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                    	"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                		" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                        " <SiteId>" + RemoteSiteId + "</SiteId>" +
                        " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(-6012, message));
                }
                catch (OutOfMemoryError e)
 				{
 					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018,
 											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
 											" OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage(), 
 											false, null, e);
 					message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage();
 					if(CImageServer.DebugLog.isDebugEnabled())
 					{
 						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
 						"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
 							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
 			                " <SiteId>" + RemoteSiteId + "</SiteId>" +
 			                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
 					}
 					throw (new JPISException(-6012, message));
 				}
                catch(AmazonServiceException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP",
											" AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                } catch(AmazonClientException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP",
											" AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                } 
                catch(StorageException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Azure",
											" StorageException occurred while fetching document from Azure : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Azure : StorageException occurred while fetching document from Azure : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                }
                catch(HCPException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP",
											" HCPException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                } finally{
                    if (o != null) {
                        ((InputStream) o).close();
                    }
                    if(stream != null)
                    	stream.close();
                    
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                    	CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = before leaving the finally block:" +
                        		"\r\n\t" + "<VolumeId>" + IsIndex.m_sVolumeId
                        		+ "</VolumeId>" + " <VolBlockId>"
                        		+ RemoteVolBlockId + "</VolBlockId>"
                        		+ " <SiteId>" + RemoteSiteId
                        		+ "</SiteId>" + " <DocIndex>"
                        		+ IsIndex.m_nDocIndex + "</DocIndex>");
                    }

                    endtime = System.currentTimeMillis();

                    if(CImageServer.ISPACKTIMELOG)
                    {

                    	//  Calculate the Time for each and every System call.
                    	String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
                                  					+"\t\t"+(time2-time1)+"\t"
                              						+(time3-time2)+"\t"
                              						+(time4-time3)+"\t"
                              						+(time5-time4)+"\t"
                              						+(time6-time5)+"\t"
                              						+(endtime-time6)
                              						+"\tTotal Time :: "+(endtime-time1);

                        CPISGeneral.ErrorLog_MT(0,0,"ISGetRemoteDocInFile_MT",TimeMessage,false,null);
                    }
                }
                
                
            }
            else // Other SMS types are read through the SMS server
            {
            	if (("V".equals(FileType) || "U".equals(FileType))  || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y") ) {
                    String strFileName = "";
                    if (("V".equals(FileType) || "U".equals(FileType))) {
                    	  strFileName = SMSFilePath.value + "_" + DocIndex +"."+FileExt;
                    }else {
                    	  strFileName = SMSFilePath.value + "_" + DocIndex +"_d";
                     }
                    SMSFile = new CSMSFileStruct();

                    // 196610: read-only open mode
                    SMSFile.SetFileAttributes(strFileName, SMSLabel.value, 196610);
                } else {
                    SMSFile = new CSMSFileStruct();

                    SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
                }

                // Interim time after SMS Method file attributes
                time3 = System.currentTimeMillis();

                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:"+
                    "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                            " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                            " <SiteId>" + RemoteSiteId + "</SiteId>" +
                            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                }
                ISConnectToRemoteSMS_MT(hRemoteSMS,RemoteSiteAdd,RemotePortId,false,null);
                // Interim time after SMS Connect to remote
                time4 = System.currentTimeMillis();
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:"+
                    "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                            " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                            " <SiteId>" + RemoteSiteId + "</SiteId>" +
                            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                }
                // set once the read has been switched to the archive SMS
                boolean isRead = false;
				while(ReadSize >= 634880)
				{
					byte[] outData =new byte[634880];
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = 634880;			
                    try
                    {
                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }

						Stat = hRemoteSMS.ReadFile(SMSFile,outData);

                        if(Stat != 0)
                        {
                            if(CImageServer.DebugLog.isDebugEnabled())
                            {
                                CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:"+
                                "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                        " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                        " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                        " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>" +
                                        " <SMSStat>" + Stat + "</SMSStat>");
                            }
							String mess = new String (hRemoteSMS.m_errStr);
							mess = mess+" "+SMSFile.m_sFileName;
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
                                                        // file not found: retry from the archive SMS if one is configured
                                                        if(!isRead){
                                                            if(Stat == 2){                                                              
                                                                String archiveFlag="";
                                                                String archiveIP="";
                                                                String archivePort="";
                                                                archiveFlag=CImageServer.readIniForSMS("ArchiveFlag");
                                                                if ( archiveFlag!= null && "true".equalsIgnoreCase(archiveFlag)) {     
                                                                    isRead = true;
                                                                    archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");//to read archive ip
                                                                    archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");//to read archive port
                                                                    ISConnectToRemoteSMS_MT(hRemoteSMS,archiveIP,Short.valueOf(archivePort),false,null);
                                                                    continue;//to start the read again from archive in case file not found

                                                                }
                                                            }
                                                        }
							CPISGeneral.ErrorLog_MT(1, Stat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
							message = "ISGetRemoteDocInFile_MT : "+mess;					
							
							throw (new JPISException(Stat, message));
						}

                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }

                    }					
                    catch(OutOfMemoryError ISExcep)
                    {
                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
                        CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while reading doc from RemoteSite", false, null, ISExcep);
                        message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
                        throw (new JPISException(-6018, message));
                    }
					try
					{
						fwriteStream.write(outData, 0, Array.getLength(outData));
						fwriteStream.flush();
						DocOffset = DocOffset+634880;
						ReadSize = ReadSize-634880;
					}
					catch(IOException ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", "Exception occured while writing to stream "+ISExcep.getMessage(), false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Exception occured while writing to stream "+ISExcep.getMessage();
						throw (new JPISException(-6012, message));
					}
					catch(OutOfMemoryError ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while preparing doc on local disk", false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
						throw (new JPISException(-6018, message));
					}
				}

                // Reading last chunck 
                time5 = System.currentTimeMillis();

				if(CImageServer.DebugLog.isDebugEnabled())
				{
				    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:"+
				    "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
				    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
					" <SiteId>" + RemoteSiteId + "</SiteId>" +
					" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}

				if(ReadSize > 0 && ReadSize < 634880)
				{
					byte[] outData =new byte[ReadSize];
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = ReadSize;			
					try
					{
						Stat = hRemoteSMS.ReadFile(SMSFile,outData);
						if(Stat != 0)
						{
                            if(CImageServer.DebugLog.isDebugEnabled())
						    {
							    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:"+
							"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
							" <SiteId>" + RemoteSiteId + "</SiteId>" +
							" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>" +
							" <SMSStat>" + Stat + "</SMSStat>");
						     }												
							String mess = new String (hRemoteSMS.m_errStr);
							mess = mess+" "+SMSFile.m_sFileName;
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(1, Stat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
                            
                            // file not found: retry from the archive SMS if one is configured
                            if(Stat == 2){
                            String archiveFlag="";
                            String archiveIP="";
                            String archivePort="";
                            archiveFlag=CImageServer.readIniForSMS("ArchiveFlag");
                            if ( archiveFlag!= null && "true".equalsIgnoreCase(archiveFlag)) {     
                                archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");//to read archive ip
                                archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");//to read archive port
                                ISConnectToRemoteSMS_MT(hRemoteSMS,archiveIP,Short.valueOf(archivePort),false,null);
                                Stat = hRemoteSMS.ReadFile(SMSFile,outData);
							if(Stat != 0) {
                                mess = new String (hRemoteSMS.m_errStr);
							mess = mess+" "+SMSFile.m_sFileName;
							}
                        	  }
                            }
							if(Stat != 0){
							    message = "ISGetRemoteDocInFile_MT : "+mess;					
							    throw (new JPISException(Stat, message));
                            }}
                        if(CImageServer.DebugLog.isDebugEnabled())
						{
						    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:"+
						"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
						" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
						" <SiteId>" + RemoteSiteId + "</SiteId>" +
						" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
					}	

					}					
					catch(OutOfMemoryError ISExcep)
					{
						if(CImageServer.DebugLog.isDebugEnabled())
						{
						    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:"+
						"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
						" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
						" <SiteId>" + RemoteSiteId + "</SiteId>" +
						" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while reading last chunk from SMS", false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
						throw (new JPISException(-6018, message));
					}


					try
					{
						fwriteStream.write(outData,0,Array.getLength(outData));
						fwriteStream.flush();
					}
					catch(IOException ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", "Exception occured while writing to the stream "+ISExcep.getMessage(), false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the stream "+ISExcep.getMessage();
						throw (new JPISException(-6012, message));
					}
					catch(OutOfMemoryError ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while preparing doc on local disk", false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
						throw (new JPISException(-6018, message));
					}
				}
                
				time6 = System.currentTimeMillis();
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                            " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                            " <SiteId>" + RemoteSiteId + "</SiteId>" +
                            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                }
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

				// End method time
                endtime = System.currentTimeMillis();
                if(CImageServer.ISPACKTIMELOG)
                {
                    //  Calculate the Time for each and every System call.
                    String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
                    	+"\t\t"+(time2-time1)+"\t"
                    	+(time3-time2)+"\t"
                    	+(time4-time3)+"\t"
                    	+(time5-time4)+"\t"
                    	+(time6-time5)+"\t"
                    	+(endtime-time6)
                    	+"\tTotal Time :: "+(endtime-time1);

                    CPISGeneral.ErrorLog_MT(0,0,"ISGetRemoteDocInFile_MT",TimeMessage,false,null);
                }

				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:"+
					"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
					" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
					" <SiteId>" + RemoteSiteId + "</SiteId>" +
					" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
            }
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Exception",e.getMessage(),false,null, e);
			message = "ISGetRemoteDocInFile_MT/Exception : "+e.getMessage();
			if ( hRemoteSMS != null )
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Error",er.getMessage(),false,null, er);
			message = "ISGetRemoteDocInFile_MT/Error : "+er.getMessage();
			if ( hRemoteSMS != null )
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
	}  

} // end class CPISIOInterface
