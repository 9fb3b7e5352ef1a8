package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{	// Reads a document from a remote SMS site in chunks and writes it to the given stream
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex,								
												short RemoteSiteId,
												String RemoteSiteAdd,
												short RemotePortId,
												int RemoteVolBlockId,
												String RemoteVolBlockPath,
												int ReadSize,
												int DocOffset,
												OutputStream fwriteStream,
												short OldVolumeId,
												short DiskId,
												String Version)
											throws JPISException               
	{   long time1 = 0;
		long time2 = 0;
		long time3 = 0;
		long time4 = 0;
		long time5 = 0;
		long time6 = 0;
		long time7 = 0;
		long time8 = 0;
		long endtime = 0;
		
		time1 = System.currentTimeMillis();
		
		if (CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+
					IsIndex.m_sVolumeId +
					"</VolumeId> <VolBlockId>" +
					RemoteVolBlockId +
					"</VolBlockId> <SiteId>" +
					RemoteSiteId +
					"</SiteId> <DocIndex>" +
					IsIndex.m_nDocIndex +
					"</DocIndex>");

		CSMSRqstr hRemoteSMS = new CSMSRqstr();
        String message = null;
		
        try
        {   
			JPDBString ImgFileName = new JPDBString();
			if (CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
											   RemoteVolBlockId,
											   RemoteSiteId,
											   OldVolumeId,
											   DiskId,
											   Version,
											   ImgFileName) == false)
			{   CPISGeneral.ErrorLog_MT(3,
						  -6001,
						  "ISGetRemoteDocInFile_MT",
						  "Conversion failed while building Image File name",
						  false,
						  null);

				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);			 
			}
            
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,
                                    SMSLabel,
                                    SMSFilePath);
            if (Stat != 0)
			{   CPISGeneral.ErrorLog_MT(3,
						  -6001,
						  "ISGetRemoteDocInFile_MT",
						  "Invalid SMS label length",
						  false,
						  null);   	
				message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				throw new JPISException(-6001, message);


			}
			time2 = System.currentTimeMillis();
            
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            CSMSFileStruct SMSFile = new CSMSFileStruct();
            SMSFile.SetFileAttributes(  SMSFilePath.value,
                                        SMSLabel.value,
                                        196610);
            time3 = System.currentTimeMillis();

            /////////////////////////////////////////////////////////////////////
			//Connect to remote SMS
			
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
            ISConnectToRemoteSMS_MT(hRemoteSMS,
									RemoteSiteAdd,
									RemotePortId,
									false,
									null);
			time4=System.currentTimeMillis();
			
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			//First we'll read fixed-size (634880 bytes) chunks
			
			boolean isRead = false;
			while (ReadSize >= 634880)
			{   
				byte outData[] = new byte[634880];
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = 634880;
				try
				{   
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
					
					int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
					if (SMSStat != 0)
					{   
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:\r\n\t<VolumeId>"+
									IsIndex.m_sVolumeId +
									"</VolumeId> <VolBlockId>" +
									RemoteVolBlockId +
									"</VolBlockId> <SiteId>" +
									RemoteSiteId +
									"</SiteId> <DocIndex>" +
									IsIndex.m_nDocIndex +
									"</DocIndex> <SMSStat>" +
									SMSStat +
									"</SMSStat>");
							
						String mess = new String(hRemoteSMS.m_errStr);
						mess = mess+ " " +SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

						if(isRead==false && SMSStat == 2)
						{
							String archiveFlag = "";
							String archiveIP="";
							String archivePort="";
							archiveFlag =CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag!=null && "true".equalsIgnoreCase(archiveFlag))
							{
								isRead = true;
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");

								ISConnectToRemoteSMS_MT(hRemoteSMS, archiveIP, Short.valueOf(archivePort),false, null);   
								//Retry the same chunk from the archive SMS
								continue;
							}
							else
							{
								CPISGeneral.ErrorLog_MT(1,
										SMSStat,
										"ISGetRemoteDocInFile_MT/ReadFile",
										mess,
										false,
										null);								
								 
								message = "ISGetRemoteDocInFile_MT : " + mess;
								throw new JPISException(SMSStat, message);
							}
						}
						else 	{
							 
								CPISGeneral.ErrorLog_MT(1,
										SMSStat,
										"ISGetRemoteDocInFile_MT/ReadFile",
										mess,
										false,
										null);								
								 
								message = "ISGetRemoteDocInFile_MT : " + mess;
								throw new JPISException(SMSStat,  message);
						}
					}
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
				}
				catch (OutOfMemoryError ISExcep)
				{   
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
					
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while reading doc from RemoteSite",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
					throw new JPISException(-6018, message);
				}
				try
				{    
            		
            		fwriteStream.write(outData,0,Array.getLength(outData));
            		fwriteStream.flush();
            		
					DocOffset += 634880;
					ReadSize -= 634880;
				}
				catch (IOException ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(4,
							-6012,
							"ISGetRemoteDocInFile_MT",
							"Exception occured while writing to stream " + ISExcep.getMessage(),
							false,
							null,
							ISExcep);									
					message = "ISGetRemoteDocInFile_MT : Exception occured while writing to stream " + ISExcep.getMessage();
					throw new JPISException(-6012, message);
				}
				catch (OutOfMemoryError ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while preparing doc on local disk",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
					throw new JPISException(-6018, message);
				}
			}
			
	        time5 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
				
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			
			//The remaining piece is either 0 bytes, in which case we don't
			//need to do anything or it is less than the chunk size.
			if (ReadSize > 0 && ReadSize < 634880)
			{   
				byte outData[] = new byte[ReadSize];			
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = ReadSize;
				
				try
				{   
					int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
					if (SMSStat != 0)
					{  
						if (CImageServer.DebugLog.isDebugEnabled())
						
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:\r\n\t<VolumeId>"+
									IsIndex.m_sVolumeId +
									"</VolumeId> <VolBlockId>" +
									RemoteVolBlockId +
									"</VolBlockId> <SiteId>" +
									RemoteSiteId +
									"</SiteId> <DocIndex>" +
									IsIndex.m_nDocIndex +
									"</DocIndex> <SMSStat>" +
									SMSStat +
									"</SMSStat>");
						String mess = new String(hRemoteSMS.m_errStr);
						mess = mess+ " " +SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						CPISGeneral.ErrorLog_MT(1,
													SMSStat,
													"ISGetRemoteDocInFile_MT/ReadFile",
													mess, false, null);								 
						// Retry from the archive SMS if the file is not found
						if(SMSStat == 2)
						{
							String archiveFlag = "";
							String archiveIP="";
							String archivePort="";
							archiveFlag =CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag!=null && "true".equalsIgnoreCase(archiveFlag))
							{
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
								ISConnectToRemoteSMS_MT(hRemoteSMS, archiveIP, Short.valueOf(archivePort),false, null);   
								SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
								if (SMSStat != 0) {
									mess = new String(hRemoteSMS.m_errStr);
									mess = mess + " " + SMSFile.m_sFileName;

								}
							}
						}
						if (SMSStat !=0)
						{   
							message = "ISGetRemoteDocInFile_MT : " + mess;
							throw new JPISException(SMSStat, message);
						}
					}
					if (CImageServer.DebugLog.isDebugEnabled())
						
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
				}
				catch (OutOfMemoryError ISExcep)
				{  
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
					
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while reading last chunk from SMS",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
					throw new JPISException(-6018, message);
				}
				try
				{    
            		
            		fwriteStream.write(outData,0,Array.getLength(outData));
            		fwriteStream.flush();
					
				}
				catch (IOException ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);				 
					CPISGeneral.ErrorLog_MT(4,
																				-6012,
																				"ISGetRemoteDocInFile_MT",
																				"Exception occured while writing to the stream " + ISExcep.getMessage(),
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the stream " + ISExcep.getMessage();
					throw new JPISException(-6012, message);
				}
				catch (OutOfMemoryError ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while preparing doc on local disk",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
					throw new JPISException(-6018, message);
				}
			}	
            
            time6 = System.currentTimeMillis();
            
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			//Disconnect from remote SMS
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			
			endtime = System.currentTimeMillis();
			
			if (CImageServer.ISPACKTIMELOG) {

                String TimeMessage = "Time taken for DocOffset: " + DocOffset +
                                     " and VolBlockId: " +
                                     RemoteVolBlockId +
                                     " in ISGetRemoteDocInFile_MT" + "\t\t" +
                                     ((time2 - time1)) + "\t" +
                                     ((time3 - time2)) + "\t" +
                                     ((time4 - time3)) + "\t" +
                                     ((time5 - time4)) + "\t" +
                                     ((time6 - time5)) + "\t" +
                                     ((endtime - time6)) +
                                     "\tTotal Time :: " + ((endtime - time1));
                CPISGeneral.ErrorLog_MT(0,
                                            0,
                                            "ISGetRemoteDocInFile_MT",
                                            TimeMessage,
                                            false,
                                            null);
            }		
			
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			return;
        }
        catch (Exception e)
		{   
            int JtsCode = -1000;//-1000 is used for unidentified exceptions
            
            CPISGeneral.ErrorLog_MT(-1000,
            			JtsCode,
										"ISGetRemoteDocInFile_MT/Exception",
										e.getMessage(),
										false,
										null,

								e);								 
			//Form the error message
			message = "ISGetRemoteDocInFile_MT/Exception : " + e.getMessage();
			if (hRemoteSMS != null)
			    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{   
            int JtsCode = -1000;//-1000 is used for unidentified exceptions

			CPISGeneral.ErrorLog_MT(-1000,
											  JtsCode,
											  "ISGetRemoteDocInFile_MT/Error",
											  er.getMessage(),
											  false, null,
											  er);
			//Form the error message
			message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage();
			if (hRemoteSMS != null)
			    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			 
			throw new JPISException(JtsCode, message);
		}
	}
	 
}
