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
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode  {
	protected static void ISGetPage_MT(JPISIsIndex JPISIsIndex, short sSiteId, String sSiteAddress, short sPortId,
			   int nVolBlockId, String sVolBlockPath, int nDocSize,
			   int nDocOffset, int nStartPageNo, int nEndPageNo, ByteArrayOutputStream Buf, 
			   short nOldVolumeId, short nDiskId, String strVersion, String strCabinetName,
			   short nSMSType, JtsImgSrvr jtsIsrvr, JPDBString oneDocumentPerPNFileFlag) throws JPISException {
		
		long time1 = 0;
		long time2 = 0;
		long time3 = 0;
		long time4 = 0;
		long time5 = 0;
		long time6 = 0;
		long time7 = 0;
		long time8 = 0;
		long time9 = 0;
		long endtime = 0;
		
		time1=System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n"+
					"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
		
		String message = null;
		JPDBString					ImgFileName;
		
		CSMSRqstr	hRemote = null;
		OutputStream stream=null;
				
		ImgFileName	= new JPDBString();
		try {
			
			/* Build doc file name from volume id, volume block id, site id, and version */		
			if(!CPISGeneral.BuildImageFileName(JPISIsIndex.m_sVolumeId, nVolBlockId,
											sSiteId, nOldVolumeId, nDiskId, strVersion, ImgFileName)) {

				CPISGeneral.ErrorLog_MT(3, -6001,
								"ISGetPage_MT/BuildImageFileName",
								"Conversion failed while building Image File Name", false, null);
				message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
		
			JPDBString		SMSLabel, SMSFilePath;
			SMSLabel		= new JPDBString();
			SMSFilePath		= new JPDBString();
			/* Process volume block path to get SMS label and file path */
			int Stat = CPISGeneral.ProcessSMSPath(sVolBlockPath, SMSLabel, SMSFilePath);

			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
								"ISGetPage_MT/ProcessSMSPath",
								"Invalid SMS label length", false, null);
				message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}
			
			time2=System.currentTimeMillis();
			CSMSFileStruct	SMSFile;
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			String strFileName =  SMSFilePath.value;
			if(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
				strFileName =  strFileName + "_" +  JPISIsIndex.m_nDocIndex  + "_d";
			}

			if((nSMSType == 2) || (nSMSType == 3) || (nSMSType == 4)) {
				strFileName = strCabinetName + "_" + SMSFilePath.value+ "_" + nDocOffset ;
				//check whether the file is present in temp dir : If absent then call reading code 
				//else do not call reading code.
				
				File tempFile = new File(CImageServer.CacheDir, strFileName);
				FileOutputStream fwriteStream = null;
				InputStream inputstream = null;
				FileOutputStream fout = null;
				FileInputStream fin = null;
				long seed = System.currentTimeMillis();
				File SrcFile = new File(CImageServer.CacheDir,strFileName+"_retrieveSrcPage"+"tif"+new Random(seed).nextInt());
				File DestFile = new File(CImageServer.CacheDir,strFileName+"_retrieveDestPage"+"tif"+new Random(seed).nextInt());
				CountDownLatch latch = null;
				boolean removeLatch = false;
				String smsName = null;
				String folderName = null;
				
				/*
				SMS label is the bucket name, optionally followed by ":" and a folder
				e.g - bucket-1:hcp
						or 
					  bucket-1:hcp/hcpfolder
				 */
				int pos = SMSLabel.value.indexOf(":", 0);
				if(pos == -1) {
					smsName = SMSLabel.value;
					folderName = "";
				}
				else {
					smsName = SMSLabel.value.substring(0, pos);
					folderName  = SMSLabel.value.substring(pos+1);										
				}
				/* Download the file into the cache dir if needed, then extract the pages */
				try {
					
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = before checking for image in local cache dir :\r\n"+
								"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					//only one thread downloads a given file, the others wait on its latch
					if(!tempFile.exists() || tempFile.length() != nDocSize) {							
							latch = CImageServer.mapReadLock.get(strFileName);
							if(latch == null) {
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = adding latch to map :\r\n"+
											"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
								latch = new CountDownLatch(1);
								CImageServer.mapReadLock.put(strFileName, latch);
								removeLatch = true;
								if(!CImageServer.cachePageDocs) {
									Integer counter = (Integer) CImageServer.PageMap.get(strFileName);
									if(counter == null ) {
										counter = new Integer(1);									
									}
									else {
										counter = new Integer(counter.intValue() + 1);
									}
									CImageServer.PageMap.put(strFileName, counter);
								}
								S3Object object = null;
								HCPObject hcpObject = null;
								CloudBlockBlob blob = null;
								if(nSMSType == 2) {
										AmazonS3 objS3 = CImageServer.JPISGetAS3Object(strCabinetName,sSiteId,jtsIsrvr);			
										time3=System.currentTimeMillis();
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = after fetching Amazon S3 or HCP object :\r\n"+
													"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
										
										/**
										 * The S3 object key is prefixed with the folder part of the label.
										 */
								 		object = objS3.getObject(smsName,folderName+"/"+strFileName);
								 		time4=System.currentTimeMillis();
										inputstream=object.getObjectContent();
								}
								else if (nSMSType == 3) {
		
								 	/**
									 * for HCP
									 */
									HCPClient hcpClient = CImageServer.JPISGetHCPClient(strCabinetName, sSiteId, jtsIsrvr);
									time3=System.currentTimeMillis();
									if(CImageServer.DebugLog.isDebugEnabled())
										CImageServer.DebugLog.debug("ISGetPage_MT = after fetching Amazon S3 or HCP object :\r\n"+
												"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
									hcpObject = hcpClient.getObject(smsName, strFileName);										
									time4 = System.currentTimeMillis();
									inputstream = hcpObject.getObjectContent();
								}
								else {
									/*
									 * For Azure
									 */
									CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(strCabinetName,sSiteId,jtsIsrvr);
									time5 = System.currentTimeMillis();
									CloudBlobContainer container = serviceClient.getContainerReference(smsName);
									blob = container.getBlockBlobReference(strFileName);
									blob.downloadAttributes();
									stream = new ByteArrayOutputStream();
									inputstream = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());					
								}							
																	
								fwriteStream = new FileOutputStream(tempFile);

								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = before fetching from Amazon S3 or HCP or Azure stream :\r\n"+
											"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
								time5=System.currentTimeMillis();
								
								int BytesToBeRead = 0;
								int chkSize = 634880;
								BytesToBeRead = nDocSize; 
								int actualBytesReadFromTheFile= 0;
								int bytesRead = 0;
								byte outData[] = null;
								
								if(nDocSize < 634880) {
									outData = new byte[nDocSize];
								} else {
									outData = new byte[634880];
								}
								
									while (BytesToBeRead>0)
									{
										if(634880 > BytesToBeRead) {
											chkSize = BytesToBeRead;
										}
									
								 		actualBytesReadFromTheFile = 0;
								 									
									actualBytesReadFromTheFile = inputstream.read(outData, 0, chkSize);
									
									if(actualBytesReadFromTheFile == -1) {
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
												"ISGetPage_MT/Amazon S3 or HCP or Azure",
												" Read not completed : ", false, null, null);
										message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Read not completed : ";
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n"+
													"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
										throw new JPISException(-6012,
											message);
									}								
									else if (actualBytesReadFromTheFile == 0) {
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
												"ISGetPage_MT/Amazon S3 or HCP or Azure",
												" File Read returned 0 bytes : ", false, null, null);
										message = "ISGetPage_MT/Amazon S3 or HCP or Azure : File Read returned 0 bytes : ";
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n"+
													"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
									}
									
									fwriteStream.write(outData, 0, actualBytesReadFromTheFile);
									BytesToBeRead -= actualBytesReadFromTheFile;
									bytesRead = bytesRead + actualBytesReadFromTheFile;
																	
									}							
								
							if(bytesRead != nDocSize)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
										"ISGetPage_MT/Amazon S3 or HCP or Azure",
										" Read not completed : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Read not completed : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n"+
											"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
								throw new JPISException(getSMSTypeErrorCode(nSMSType), 
										message);
							}
							fwriteStream.flush();
							time6=System.currentTimeMillis();
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = after fetching from Amazon S3 or HCP or Azure stream :\r\n"+
										"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
							latch.countDown();
							CImageServer.mapReadLock.remove(strFileName);
							removeLatch = false;
						}
						else {
							if(!CImageServer.cachePageDocs) {
								Integer counter = (Integer) CImageServer.PageMap.get(strFileName);
								if(counter == null ) {
									counter = new Integer(1);
								}
								else {
									counter = new Integer(counter.intValue() + 1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT =  In wait state : "+
										"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
							try {
								latch.await();
							}
							catch(InterruptedException iex) {
								
							}
							if(!tempFile.exists() || tempFile.length() != nDocSize) {
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
										"ISGetPage_MT/Amazon S3 or HCP or Azure",
										" Read not completed. Retry. : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Read not completed Retry. : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
								throw new JPISException(getSMSTypeErrorCode(nSMSType),
										message);
							}
						}
					}

					time7=System.currentTimeMillis();
					ByteArrayOutputStream outData = new ByteArrayOutputStream();
					int cnt = 0;
					for(cnt = nStartPageNo; cnt <= nEndPageNo; cnt++) {
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPage_MT = before fetching image for page no : "+cnt+
									"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
						Tif6.retrieveTif6Page(tempFile.getAbsolutePath(), cnt, outData);

						if(cnt == nStartPageNo) {
							fout = new FileOutputStream(DestFile);
							byte[] abyte0 = outData.toByteArray();
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
						} else {
							//write the current page to a temp tiff file
							//append this file to the destination tiff file
							fout = new FileOutputStream(SrcFile);
							byte[] abyte0 = outData.toByteArray();
							// write buffer to stream
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
							Tif6.appendTif6IntoTif6(SrcFile.getAbsolutePath(), DestFile.getAbsolutePath());
						}
					}
					time8=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = before fetching image from temporary dest file : "+
								"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					
					fin = new FileInputStream(DestFile);
					int ch;
					while((ch = fin.read()) != -1) {
						Buf.write(ch);
					}
					fin.close();
					fin = null;
					time9=System.currentTimeMillis();
				}catch(FileNotFoundException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6004,
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							"Exception occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Exception occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType), 
							message);

				}catch(IllegalAccessException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							" IllegalAccessException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure : IllegalAccessException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (NGIMException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							" NGIMException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure: NGIMException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (IOException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
							"ISGetPage_MT/Amazon S3 or HCP",
							" IOException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP : IOException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (OutOfMemoryError e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6018,
							"ISGetPage_MT/Amazon S3 or HCP",
							" OutOfMemoryError occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (AmazonServiceException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							" AmazonServiceException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);

					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType),
							message);
				}
				catch (AmazonClientException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP",
							" AmazonClientException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
	
					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType),
											message);
	
				}
				catch (StorageException ex) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPdfPage_MT/Azure",
							" StorageException occurred while fetching pdf page from Azure : "+ex.getMessage(), false, null, ex);
					message = "ISGetPdfPage_MT/Azure : StorageException occurred while fetching pdf page from Azure : "+ex.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = "+message+" :\r\n"+
								"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+nStartPageNo+"</PageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType), message);
				}
				catch (HCPException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP",
							" HCPException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
	
					message = "ISGetPage_MT/Amazon S3 or HCP : HCPException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType),
											message);
	
				}
				finally {
					if(removeLatch) {
							try {
								latch.countDown();
							}
							catch(Exception ex) {								 
							}
							catch(Error ex) {
							}
							finally {
								try {
									CImageServer.mapReadLock.remove(strFileName);
								}
								catch(Exception ex1) {
								}
								catch(Error ex2) {
								}
								removeLatch = false;
							}
					}
					if(inputstream != null) {
						inputstream.close();
					}
					if(fwriteStream != null) {
							fwriteStream.close();
					}
					if(fin != null) {
						fin.close();
					}
					if(fout != null) {
						fout.close();
					}
					if(SrcFile.exists()) {
						SrcFile.delete();
					}
					if(DestFile.exists()) {
						DestFile.delete();
					}
					File file=new File(CImageServer.CacheDir,strFileName);
					if(file.isFile() && file.exists()) { 
						file.delete(); 
						CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache");
					} 
					if(stream!=null){
						stream.close();
					}
					if(!CImageServer.cachePageDocs) {
						tempFile.delete();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPage_MT = after deleting from cache dir : "+
									"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
					}
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = before retruning from the finally block : "+
								"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
						endtime=System.currentTimeMillis();
					if(CImageServer.ISPACKTIMELOG) {
						String TimeMessage = "Time taken for DocOffset: "+nDocOffset+" and VolBlockId: "+nVolBlockId+" in ISGetPage_MT"+"\t\t"+ (time2-time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (time6 - time5) + "\t" + (time7 - time6) + "\t" + (time8 - time7) + "\t" + (time9 - time8) + "\t" + (endtime - time9) + "\tTotal Time :: " + (endtime-time1);
						CPISGeneral.ErrorLog_MT(0,0, "ISGetPage_MT",
								TimeMessage, false, null);
					}			
				}
			}// Amazon S3, HCP and Azure
			else
			{
				SMSFile = new CSMSFileStruct();			
				/* Set SMS file attributes */
				SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value,
										 196610);				
				SMSFile.m_nOffset = nDocOffset;
				SMSFile.m_nSize = nDocSize;
				
				/* Create remote SMS service handle */
				hRemote = new CSMSRqstr();

	
				time3=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n"+
							"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");

				/* Connect to remote SMS service */
				ISConnectToRemoteSMS_MT(hRemote, sSiteAddress,
								   sPortId, false, null);

				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPageRange:"+
							"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
				time4=System.currentTimeMillis();
				try{
					int SMSStat = hRemote.FetchPageRange(SMSFile, (short)nStartPageNo,
					   (short)nEndPageNo, Buf);
					if(SMSStat != 0) {
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:"+
									"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo> <SMSStat>"+SMSStat+"</SMSStat>");
							CPISGeneral.ErrorLog_MT(1, SMSStat,
								"ISGetPage_MT/FetchPageRange", hRemote.m_errStr,false, null);
						message = "ISGetPage_MT/FetchPageRange : "+hRemote.m_errStr;
						ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
						// on this status, retry from the archive SMS if one is configured
						if(SMSStat == 2) {
							String archiveFlag = "";
							String archiveIP = "";
							String archivePort= "";
							archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag!= null && "true".equalsIgnoreCase(archiveFlag)) {
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
								ISConnectToRemoteSMS_MT(hRemote, archiveIP,
										 Short.valueOf(archivePort), false,null);
									SMSStat = hRemote.FetchPageRange(SMSFile, (short)nStartPageNo,
										 (short)nEndPageNo, Buf);
								if(SMSStat != 0) {					
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:"+
												"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo> <SMSStat>"+SMSStat+"</SMSStat>");
										CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPage_MT/FetchPage", hRemote.m_errStr, false, null);
									message = "ISGetPage_MT/FetchPageRange : "+hRemote.m_errStr;
									ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
									throw new JPISException(SMSStat, message);
								}
							}
						}
					}
				} catch(OutOfMemoryError ISExcep) {
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPageRange:"+
								"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					CPISGeneral.ErrorLog_MT(3, -6018, "ISGetPage_MT", 
							"Not enough memory available while fetching pages from SMS",false, null, ISExcep);
					ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
					message = "ISGetPage_MT : Not enough memory available while fetching pages from SMS";
					throw new JPISException(-6018, message);
				}
				time5=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPageRange:"+
							"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
				ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
				endtime=System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG) {
					String TimeMessage = "Time taken for DocOffset: "+nDocOffset+" and VolBlockId: "+nVolBlockId+" in ISGetPage_MT"+"\t\t"+ (time2-time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (endtime - time5) + "\tTotal Time :: " + (endtime-time1);
					CPISGeneral.ErrorLog_MT(0,0, "ISGetPage_MT",
							TimeMessage, false, null);
				}			
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:"+
							"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
				return;
			}
		} catch (Exception e) {
			CImageServer.JerrLog.error("", e);
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								"ISGetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetPage_MT/Exception : "+e.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		} catch(Error er) {
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								"ISGetPage_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetPage_MT/Error : "+er.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		}

	}

}
