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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	protected static void ISGetPage_MT(JPISIsIndex IsIndex,
				short SiteId,
				String SiteAddress,
				short PortId,
				int VolBlockId,
				String VolBlockPath,
				int DocSize,
				int DocOffset,
				int PageNo,
				ByteArrayOutputStream Buf,
				short OldVolumeId,
				short DiskId,
				String Version,
				String CabinetName,
				short SMSType,
                JtsImgSrvr JtsIsrvr,
                JPDBString oneDocumentPerPNFileFlag)throws JPISException
	{
		long	time1			= 0L,
            	time2 			= 0L,
            	time3			= 0L,
            	time4			= 0L,
            	time5			= 0L,
            	time6 			= 0L,
            	time7			= 0L,
            	time8			= 0L,
            	endtime			= 0L;

		time1	= System.currentTimeMillis	();

		if(CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n\t<VolumeId>"
					+ IsIndex.m_sVolumeId+"</VolumeId>"
					+" <VolBlockId>"+VolBlockId+"</VolBlockId>"
					+" <SiteId>"+SiteId+"</SiteId>"
					+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"
					+" <PageNo>"+PageNo+"</PageNo>"
					);
		}
		String message			= null;
		JPDBString ImgFileName	= new JPDBString	();
		CSMSRqstr handleToSMS	= null;
		OutputStream stream = null;
		JPDBString	SMSFilePath;

		try
		{
			if (!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,
					VolBlockId,
					SiteId,
					OldVolumeId,
					DiskId,
					Version,
					ImgFileName)
			)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "ISGetPage_MT/BuildImageFileName",
						"Conversion failed while building Image File Name", false, null);
				message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException (-6001, message);
			}

			JPDBString SMSLabel			= new JPDBString	();
			SMSFilePath		= new JPDBString	();

			int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath,SMSLabel,SMSFilePath);
			if ( Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "ISGetPage_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
				message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException (-6001, message);
			}


			time2	= System.currentTimeMillis	();


			SMSFilePath.value = SMSFilePath.value.concat (ImgFileName.value);
			if( (SMSType != 2) && (SMSType != 3) && (SMSType != 4) ) {
				CSMSFileStruct SMSFile	= new CSMSFileStruct	();
				String strFileName = SMSFilePath.value;
				if(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")){
					strFileName =  new StringBuilder(strFileName).append("_").append(IsIndex.m_nDocIndex).append("_d").toString();
				}

				SMSFile.SetFileAttributes (strFileName,SMSLabel.value,196610);
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize   = DocSize;

				handleToSMS	= new CSMSRqstr	();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"
							+" <PageNo>"+PageNo+"</PageNo>"
								);
				}

				time3	= System.currentTimeMillis	();

				ISConnectToRemoteSMS_MT (handleToSMS,
	                         SiteAddress,
	                         PortId,
	                         false,
							 null);
				time4	= System.currentTimeMillis	();

				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPage:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId
							+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"
							+IsIndex.m_nDocIndex
							+"</DocIndex>"
							+" <PageNo>"
							+PageNo+"</PageNo>"
							);
				}

				try{

					int SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo, (short)0, Buf );

					if (SMSStat != 0)
					{
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n\t<VolumeId>"
									+ IsIndex.m_sVolumeId+"</VolumeId>"
									+" <VolBlockId>"+VolBlockId
									+"</VolBlockId>"
									+" <SiteId>"+SiteId+"</SiteId>"
									+" <DocIndex>"
									+IsIndex.m_nDocIndex
									+"</DocIndex>"
									+" <PageNo>"
									+PageNo+"</PageNo>"
									+" <SMSStat>"+SMSStat+"</SMSStat>"
									);
						}
						CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
						message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
						if(SMSStat == 2){
							// Retry the fetch from the archive SMS when archiving is enabled
							String archiveFlag = "";
							String archiveIP = "";
							String archivePort = "";
							archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag != null && "true".equalsIgnoreCase(archiveFlag)){
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
								ISConnectToRemoteSMS_MT (handleToSMS,
				                         archiveIP,
				                         Short.valueOf(archivePort).shortValue(),
				                         false,
										 null);

								SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo, (short)0, Buf );
								if (SMSStat != 0)
								{
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n\t<VolumeId>"
												+ IsIndex.m_sVolumeId+"</VolumeId>"
												+" <VolBlockId>"+VolBlockId
												+"</VolBlockId>"
												+" <SiteId>"+SiteId+"</SiteId>"
												+" <DocIndex>"
												+IsIndex.m_nDocIndex
												+"</DocIndex>"
												+" <PageNo>"
												+PageNo+"</PageNo>"
												+" <SMSStat>"+SMSStat+"</SMSStat>"
												);
									}
									CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
									message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;
									ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
									throw new JPISException (SMSStat, message);
								}
							}
						}
						if (SMSStat != 0)
						{
							throw new JPISException (SMSStat, message);
						}
					}
				}catch(OutOfMemoryError ISExcep)
				{
					if(CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPage:\r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}

			    	CPISGeneral.ErrorLog_MT (3, -6018, "ISGetPage_MT", "Not enough memory available while fetching page from SMS", false, null, ISExcep);
			    	ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			    	message = "ISGetPage_MT : Not enough memory available while fetching page from SMS";

			    	throw new JPISException (-6018,message);
				}


				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPage:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId
							+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"
							+IsIndex.m_nDocIndex
							+"</DocIndex>"
							+" <PageNo>"
							+PageNo+"</PageNo>"
							);
				}

				time5	= System.currentTimeMillis	();

				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				endtime	= System.currentTimeMillis	();
				if (CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = 	"Time taken for DocOffset: "+DocOffset+" and VolBlockId: " +VolBlockId +" in ISGetPage_MT"+ "\t\t" + (time2 - time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (endtime - time5) + "\tTotal Time :: " + (endtime - time1);
					CPISGeneral.ErrorLog_MT (0, 0, "ISGetPage_MT", TimeMessage, false, null);
				}
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId
							+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"
							+IsIndex.m_nDocIndex
							+"</DocIndex>"
							+" <PageNo>"
							+PageNo+"</PageNo>"
							);
				}
			}
			else {
				//For images that are stored on different SMS type Amazon, HCP , Azure
				String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(DocOffset).toString();
				File tempFile = new File(CImageServer.CacheDir,strFileName);
				FileOutputStream fwriteStream = null;
				Object o = null;
				CountDownLatch latch = null;
				boolean removeLatch = false;
				String smsName = null;
				String folderName = null;
				int pos = SMSLabel.value.indexOf(":", 0);
				if (pos == -1) {
					smsName = SMSLabel.value;
					folderName ="";
				} else {
				    smsName = SMSLabel.value.substring(0, pos);
				    folderName = SMSLabel.value.substring(pos+1);
				}

				try{
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("ISGetPage_MT = Before checking for file existence in local cache dir : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					if (!(tempFile.exists() && (tempFile.length() == DocSize))){
						/*
						 * Map has filename (cabinetname_smspath_docoffset.*) and a countDownLatch object is added to it.
						 * This is for ignoring the multiple requests from same viewer or different viewer for the same file.
						 */
						latch = CImageServer.mapReadLock.get(strFileName);
						if (latch == null) {
							if (CImageServer.DebugLog.isDebugEnabled()) {
								CImageServer.DebugLog.debug("ISGetPage_MT = adding latch to map : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							latch = new CountDownLatch(1);
							CImageServer.mapReadLock.put(strFileName,latch);
							removeLatch = true;
							if(!CImageServer.cachePageDocs){
								Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
								if(counter == null){
									counter = new Integer(1);
								} else {
									counter = new Integer(counter.intValue() + 1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							if (SMSType == 2)
							{
								AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId, JtsIsrvr);
								time3	= System.currentTimeMillis	();
								if (CImageServer.DebugLog.isDebugEnabled()) {
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Amazon S3 or HCP client : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								S3Object object = objS3.getObject(smsName,folderName +"/"+ strFileName);
								time4	= System.currentTimeMillis	();
								o = object.getObjectContent();

							} else if ( SMSType == 3) {

								HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName,SiteId, JtsIsrvr);
								time3	= System.currentTimeMillis	();
								if (CImageServer.DebugLog.isDebugEnabled()) {
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Amazon S3 or HCP client : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								HCPObject object = hcpClient.getObject(smsName, strFileName);
								time4	= System.currentTimeMillis	();
								o = object.getObjectContent();

							} else if( SMSType == 4 ) {

								CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName,SiteId, JtsIsrvr);
								time5	= System.currentTimeMillis	();
								if (CImageServer.DebugLog.isDebugEnabled()) {
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Azure client : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								// Retrieve reference to a previously created container.
								CloudBlobContainer container = serviceClient.getContainerReference(smsName);

								CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
								blob.downloadAttributes();

								stream = new ByteArrayOutputStream();
								blob.download(stream);

								o = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());
							}
							fwriteStream = new FileOutputStream(tempFile);
							int BytesToBeRead = DocSize;
							int chkSize = 634880;
							int bytesRead = 0;

							byte[] outData = null;
							if ( DocSize < 634880 ) {
								outData = new byte[DocSize];
							} else {
								outData = new byte[634880];
							}

							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = before fetching from Amazon S3 or HCP or Azure stream : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							while(BytesToBeRead > 0){
								if(634880 > BytesToBeRead){
									chkSize = BytesToBeRead;
								}
								int actualBytesReadFromTheFile = 0;
								actualBytesReadFromTheFile = ((InputStream)o).read(outData,0,chkSize);
								if (actualBytesReadFromTheFile == -1 ){
									CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " Read not completed : ", false, null, null);
									message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Read not completed : ";
									if (CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
												+ IsIndex.m_sVolumeId+"</VolumeId>"
												+" <VolBlockId>"+VolBlockId
												+"</VolBlockId>"
												+" <SiteId>"+SiteId+"</SiteId>"
												+" <DocIndex>"
												+IsIndex.m_nDocIndex
												+"</DocIndex>"
												+" <PageNo>"
												+PageNo+"</PageNo>"
												);
									}
									throw new JPISException (-6012, message);
								} else if (actualBytesReadFromTheFile == 0){
									CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " File Read returned 0 bytes : ", false, null, null);
									message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : File Read returned 0 bytes : ";
									if (CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
												+ IsIndex.m_sVolumeId+"</VolumeId>"
												+" <VolBlockId>"+VolBlockId
												+"</VolBlockId>"
												+" <SiteId>"+SiteId+"</SiteId>"
												+" <DocIndex>"
												+IsIndex.m_nDocIndex
												+"</DocIndex>"
												+" <PageNo>"
												+PageNo+"</PageNo>"
												);
									}
								} else {
									fwriteStream.write(outData,0,actualBytesReadFromTheFile);
									BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
									bytesRead = bytesRead + actualBytesReadFromTheFile;
								}
							}
							if(bytesRead != DocSize){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " Read not completed : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Read not completed : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
							}

							time5	= System.currentTimeMillis	();

							fwriteStream.flush();
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = After fetching from Amazon S3 or HCP  or Azure  client : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							latch.countDown(); //Releases the threads waiting in latch.await() for this download
							CImageServer.mapReadLock.remove(strFileName);
							removeLatch = false;
						}else {
							if(!CImageServer.cachePageDocs){
								Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
								if(counter == null){
									counter = new Integer(1);
								} else {
									counter = new Integer(counter.intValue() + 1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							if (CImageServer.DebugLog.isDebugEnabled()) {
								CImageServer.DebugLog.debug("ISGetPage_MT = In wait state : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							try{
								//Another thread is downloading this file; wait for it to finish
								latch.await();
							}catch(InterruptedException iex){
								//ignore this
							}
							if(!tempFile.exists() || tempFile.length() != DocSize){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " Read not completed. Retry. : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Read not completed Retry. : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
							}
						}
					}

					time6	= System.currentTimeMillis	();

					com.newgen.niplj.fileformat.Tif6.retrieveTif6Page(tempFile.getAbsolutePath(), PageNo, Buf);
					time7	= System.currentTimeMillis	();

					if(CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = After retrieving the page : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}

					if(!CImageServer.cachePageDocs){
						Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
						int counterValue = 0;
						if(counter != null){
							counterValue = counter;
							counterValue--;
							if(counterValue == 0){
								CImageServer.PageMap.remove(strFileName);
							}else{
								CImageServer.PageMap.put(strFileName, new Integer(counterValue));
							}
						}
						if(counterValue == 0){
							boolean deleteFlag = tempFile.delete();
							if(!deleteFlag){
								tempFile.deleteOnExit();
							}
						}
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache : \r\n\t<VolumeId>"
									+ IsIndex.m_sVolumeId+"</VolumeId>"
									+" <VolBlockId>"+VolBlockId
									+"</VolBlockId>"
									+" <SiteId>"+SiteId+"</SiteId>"
									+" <DocIndex>"
									+IsIndex.m_nDocIndex
									+"</DocIndex>"
									+" <PageNo>"
									+PageNo+"</PageNo>"
									);
						}
					}

				}catch(FileNotFoundException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6004, "ISGetPage_MT/Amazon S3 or HCP or Azure ", "Exception occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Exception occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);

				}catch(IllegalAccessException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP or Azure ", " IllegalAccessException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : IllegalAccessException occurred while fetching tiff page from Amazon S3 or HCP or Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (NGIMException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP or Azure ", " NGIMException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : NGIMException occurred while fetching tiff page from Amazon S3 or HCP or Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (IOException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " IOException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : IOException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (OutOfMemoryError e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6018, "ISGetPage_MT/Amazon S3 or HCP", " OutOfMemoryError occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching tiff page from Amazon S3 or HCP or Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (AmazonServiceException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP", " AmazonServiceException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}catch(AmazonClientException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP", " AmazonClientException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}catch(StorageException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCreateIntermediateVolBlock_MT/Azure", " AmazonClientException occurred while fetching document from Azure : " + e.getMessage(), false, null,e );
					message = "ISCreateIntermediateVolBlock_MT/Azure : AmazonClientException occurred while fetching document from Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = "+message+":\r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"+"<DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"+PageNo +"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}catch(HCPException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP", " HCPException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : HCPException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}finally{
					if(removeLatch){
						try {
							latch.countDown();
						} catch (Exception e) {
						} catch (Error e){
						}
						try {
							CImageServer.mapReadLock.remove(strFileName);
						} catch (Exception e) {
						} catch (Error e){
						}
						removeLatch = false;
					}
					if(o != null){
							((InputStream)o).close();
					}
					if(fwriteStream != null){
							fwriteStream.close();
					}
					File file = new File(CImageServer.CacheDir,strFileName);
					if ( file.isFile() && file.exists() )
					{
						file.delete();
						if ( CImageServer.DebugLog.isDebugEnabled() )
						{
							CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache");
						}
					}

					if(stream != null){
						stream.close();
					}
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("ISGetPage_MT = Before leaving the finally block : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					if (CImageServer.ISPACKTIMELOG)
					{
						endtime	= System.currentTimeMillis	();
						String TimeMessage = 	"Time taken for DocOffset: "+DocOffset+" and VolBlockId: " +VolBlockId +" in ISGetPage_MT"+ "\t\t" + (time2 - time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (time6 - time5) + "\t" + (time7 - time6) + "\t" + (endtime - time7) + "\tTotal Time :: " + (endtime - time1);
						CPISGeneral.ErrorLog_MT (0, 0, "ISGetPage_MT", TimeMessage, false, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISGetPage_MT/Exception", e.getMessage (), false,null,e );
			message = "ISGetPage_MT/Exception : " + e.getMessage ();
			if(handleToSMS != null)
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false,null);
			throw new JPISException (JtsCode, message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISGetPage_MT/Error", er.getMessage (), false,null,er );
			message = "ISGetPage_MT/Error : " + er.getMessage ();
			if(handleToSMS != null)
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false,null);
			throw new JPISException (JtsCode, message);
		}

	}// end of ISGetPage_MT

}
