package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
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
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants,
		SMSfOpenMode {

	/**
	 * Writes the recovery info of a volume block at a remote site, either
	 * through the remote SMS or to a cloud store (types 2, 3 and 4).
	 */
	public static void ISCreateRemoteVolBlock_MT(short VolumeId, short RepSite,
			JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
			short PortId, int VolBlockId, String Version, boolean RepLogFlag,
			RandomAccessFile repLogFile, String CabinetName, short SMSType,
			JtsImgSrvr JtsIsrvr) throws JPISException {
		CSMSRqstr hRemoteSMS = null;

		String message = null;
		FileOutputStream fio = null;
		JPDBString ImgFileName = new JPDBString();
		try {
			if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite,
					(short) 0, (short) 0, Version, ImgFileName)) {
				CPISGeneral
						.ErrorLog_MT(
								3,
								-6001,
								"ISCreateRemoteVolBlock_MT/BuildImageFileName",
								"Conversion failed while building Image File Name",
								RepLogFlag, repLogFile);
				 message = "ISCreateRemoteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(
						-6001, message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(
					RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel,
					SMSFilePath);
			if (Stat != 0) {
				CPISGeneral
						.ErrorLog_MT(3,
								-6001,
								"ISCreateRemoteVolBlock_MT/ProcessSMSPath",
								"Invalid SMS label length", RepLogFlag,
								repLogFile);
				 message = "ISCreateRemoteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(
						-6001, message);

			}

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("ISCreateRemoteVolBlock_MT : SMSFilePath.value = "
								+ SMSFilePath.value);
			}		

			short VolBlockHeader;

			if (Version.trim().equals("3.0")) {
				VolBlockHeader = 112;
			} else if (Version.trim().equals("3.5")
					|| Version.trim().equals("4.0")) {
				VolBlockHeader = 433;
			} else {
				VolBlockHeader = 0;
			}

			byte[] inData;
			if (!Version.trim().equals("2.0")) {

				try {
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(
							RemoteVolBlockInfo, Version);
					if (Array.getLength(inData) != VolBlockHeader) {
						CPISGeneral
								.ErrorLog_MT(
										3,
										-6001,
										"ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray",
										"Recovery info data not build properly",
										RepLogFlag, repLogFile);
						 message = "ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
						throw new JPISException(
								-6001,
								message);
					}
				} catch (IOException ISExcep) {
					CPISGeneral
							.ErrorLog_MT(
									3,
									-6012,
									"ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray",
									"Exception occured while building recovery info "
											+ ISExcep.getMessage(), RepLogFlag,
									repLogFile, ISExcep);
					 message = "ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info "
							+ ISExcep.getMessage();
					throw new JPISException(
							-6001, message);
				}

				if (SMSType == 2
						|| SMSType == 3 || SMSType == 4) {
					// Cloud store: stage the data in a cache file, upload it, then remove it
					int lWriteOffset = 0;
					String strFileName = new StringBuilder(CabinetName)
							.append("_").append(SMSFilePath.value).append("_")
							.append(lWriteOffset).toString();
					File hFile = new File(CImageServer.CacheDir, strFileName);
					fio = new FileOutputStream(hFile);
					String smsName = null;
					String folderName = null;
					int pos = SMSLabel.value.indexOf(":", 0);
					if (pos == -1) {
						smsName = SMSLabel.value;
						folderName = "";
					} else {
						smsName = SMSLabel.value.substring(0, pos);
						folderName = SMSLabel.value.substring(pos + 1);
					}

					try {
						fio.write(inData);
						fio.flush();

						if (SMSType == 2) {
							AmazonS3 objS3 = CImageServer.JPISGetAS3Object(
									CabinetName, RepSite, JtsIsrvr);
							PutObjectRequest putRequest = new PutObjectRequest(
									smsName, folderName + "/" + strFileName,
									hFile);
							ObjectMetadata objectMetadata = new ObjectMetadata();
							objectMetadata
									.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
							putRequest.setMetadata(objectMetadata);
							objS3.putObject(putRequest);
						} else if (SMSType == 3) {
							HCPClient hcpClient = CImageServer
									.JPISGetHCPClient(CabinetName, RepSite,
											JtsIsrvr);
							hcpClient.putObject(smsName, strFileName, hFile);
						} else if (SMSType == 4) {
							CloudBlobClient serviceClient = CImageServer
									.JPISGetAzureServiceClient(CabinetName,
											RepSite, JtsIsrvr);
							CloudBlobContainer container = serviceClient
									.getContainerReference(smsName);
							CloudBlockBlob blob = container
									.getBlockBlobReference(strFileName);
							try (FileInputStream blobStream = new FileInputStream(hFile)) {
								blob.upload(blobStream,
										hFile.length());
							}
						}
					} catch (FileNotFoundException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										-6004,
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										"Exception occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure: Exception occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} catch (IOException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										-6012,
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" IOException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : IOException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								-6012, message);
					} catch (AmazonServiceException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										getSMSTypeErrorCode(SMSType),
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" AmazonServiceException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : AmazonServiceException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} catch (AmazonClientException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										getSMSTypeErrorCode(SMSType),
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" AmazonClientException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : AmazonClientException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} catch (HCPException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										getSMSTypeErrorCode(SMSType),
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" HCPException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : HCPException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} finally {
						if (fio != null) {
							fio.close();
						}
						if (hFile.exists()) {
							hFile.delete();
						}
					}

				} else {
					CSMSFileStruct SMSImgFile = new CSMSFileStruct();
					SMSImgFile.SetAllAttributes(SMSFilePath.value,
							SMSLabel.value, 65536, 0,
							VolBlockHeader);

					int SMSStat;

					hRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId,
							RepLogFlag, repLogFile);
					SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
					if (SMSStat != 0) {
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog_MT(1, SMSStat,
								"ISCreateRemoteVolBlock_MT/WriteFile", mess,
								RepLogFlag, repLogFile);
						throw new JPISException(SMSStat,
								"ISCreateRemoteVolBlock_MT/WriteFile : " + mess);
					}
		
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, RepLogFlag,
							repLogFile);
				}

			}
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISCreateRemoteVolBlock_MT/Exception", e.getMessage(),
					false, null, e);
			 message = "ISCreateRemoteVolBlock_MT/Exception : "
					+ e.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISCreateRemoteVolBlock_MT/Error", er.getMessage(), false,
					null, er);
			message = "ISCreateRemoteVolBlock_MT/Error : "
					+ er.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}

	}

	/** Moves a volume block file from its old path to a new one on the remote SMS. */
	public static void ISMoveVolBlock_MT(short VolumeId, short SiteId,
			int VolBlockId, String OldVolBlkPath, String NewVolBlkPath,
			String SiteAddress, short PortId, short VolBlockHeader,
			short DiskId, short OldVolumeId, String Version)
			throws JPISException {
		CSMSRqstr hRemoteSMS = null;
		String message = null;
		JPDBString ImgFileName = new JPDBString();
		try {
			if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId,
					OldVolumeId, DiskId, Version, ImgFileName)) {
				CPISGeneral
						.ErrorLog_MT(
								3,
								-6001,
								"ISMoveVolBlock_MT /BuildImageFileName",
								"Conversion failed while building Image File Name",
								false, null);
				 message = "ISMoveVolBlock_MT /BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(
						-6001, message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath, SMSLabel,
					SMSFilePath);
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(3,
						-6001,
						"ISMoveVolBlock_MT /ProcessSMSPath",
						"Invalid SMS label length", false, null);
				 message = "ISMoveVolBlock_MT /ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(
						-6001, message);

			}
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SrcFile = new CSMSFileStruct();
			SrcFile.m_sFileName = new String(SMSFilePath.value);
			SrcFile.m_sVolName = new String(SMSLabel.value);
			SrcFile.m_nOpenMode = 8;

			SMSLabel = new JPDBString();
			SMSFilePath = new JPDBString();
			Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel,
					SMSFilePath);
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(3,
						-6001,
						"ISMoveVolBlock_MT/ProcessSMSPath",
						"Invalid SMS label length", false, null);
				 message = "ISMoveVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(
						-6001, message);

			}
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct DestFile = new CSMSFileStruct();
			DestFile.m_sFileName = new String(SMSFilePath.value);
			DestFile.m_sVolName = new String(SMSLabel.value);

			int SMSStat;

			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
			SMSStat = hRemoteSMS.MoveFile(SrcFile, DestFile);
			if (SMSStat != 0) {
				CPISGeneral.ErrorLog_MT(1, SMSStat,
						"ISMoveVolBlock_MT/MoveFile", hRemoteSMS.m_errStr,
						false, null);
				 message = "ISMoveVolBlock_MT/MoveFile: "
						+ hRemoteSMS.m_errStr;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(SMSStat, message);
			}

			ISDisconnectFromRemoteSMS(hRemoteSMS);
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISMoveVolBlock_MT/Exception", e.getMessage(), false, null,
					e);
			message = "ISMoveVolBlock_MT/Exception : "
					+ e.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISMoveVolBlock_MT/Error", er.getMessage(), false, null, er);
			 message = "ISMoveVolBlock_MT/Error : "
					+ er.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			throw new JPISException(JtsCode, message);
		}

	}

}
