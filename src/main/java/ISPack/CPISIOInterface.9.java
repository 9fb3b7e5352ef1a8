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

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

    /**
     * Builds the recovery block of a new volume and writes it either to a remote SMS
     * or to an Amazon S3, HCP or Azure store, mapping failures to JPIS errors.
     */
    protected static void ISCreateVolume_MT(JPISRecoverVolBlock VolBlockInfo, // (IN)recovery Info data
            short NewVolumeId, // (IN) Id of volume to create
            String HomeAdd, // (IN) site's address
            short HomePort, // (IN) site's port
            String Version, // (IN) version (2.0,3.0)
            String CabinetName, // (IN) name of the cabinet
            short SMSType, // (IN) type of the sms
            JtsImgSrvr JtsIsrvr) throws JPISException {

        CSMSFileStruct SMSImgFile;
        CSMSRqstr hRemote = null;
        int Stat;
        String message = null;

        JPDBString ImgFileName = new JPDBString();
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

        try {
            //To Retreive Image File Name
            if (!CPISGeneral.BuildImageFileName(NewVolumeId, 0,
                    VolBlockInfo.m_sHomeSite, (short) 0, (short) 0, Version,
                    ImgFileName))

            {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "ISCreateVolume_MT/BuildImageFileName",
                        "Conversion failed while building Image File Name",
                        false, null);
                message = "ISCreateVolume_MT/BuildImageFileName : "
                        + "Conversion failed while building Image File Name";
                throw new JPISException(-6001, message);
            }

            //Process SMS Path
            Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath,
                    SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "ISCreateVolume_MT/ProcessSMSPath",
                        "Invalid SMS label length", false, null);
                message = "ISCreateVolume_MT/ProcessSMSPath : "
                        + "Invalid SMS label length";
                throw new JPISException(-6001, message);
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            // Expected size of the recovery block for the given version
            short VolBlockHeader;

            if (Version.trim().equals("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals("3.5") || Version.trim().equals("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }

            if (!Version.trim().equals("2.0")) {

                //Write recovery information on SMS
                byte[] inData;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo, Version);

                    if (Array.getLength(inData) != VolBlockHeader) {
                        CPISGeneral.ErrorLog_MT(3, -6001,
                                "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
                                "Recovery info data not build properly",
                                false, null);
                        message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : "
                                + "Recovery info data not build properly ";
                        throw new JPISException(-6001, message);
                    }
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3, -6012,
                            "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
                            "Exception occured while building recovery info "
                            + ISExcep.getMessage(), false, null, ISExcep);
                    message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : "
                            + "Exception occured while building recovery info "
                            + ISExcep.getMessage();


                    throw new JPISException(-6012, message);
                }


                if (SMSType == 2 ||
                        SMSType == 3 ||
                        SMSType == 4) {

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

                    int lWriteOffset = 0;
                    String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + lWriteOffset;
                    File hFile = new File(CImageServer.CacheDir, strFileName);
                    FileOutputStream fio = null;
                    try {
                        fio = new FileOutputStream(hFile);
                        fio.write(inData);
                        fio.flush();
                        if (SMSType == 2) {
                            AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
                            PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile);
                            ObjectMetadata objectMetadata = new ObjectMetadata();
                            objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                            putRequest.setMetadata(objectMetadata);
                            objS3.putObject(putRequest);
                        } else if (SMSType == 3) {
                            HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
                            hcpClient.putObject(smsName, strFileName, hFile);
                        } else if (SMSType == 4) {
                            CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
                            CloudBlobContainer container = serviceClient.getContainerReference(smsName);
                            // Upload the recovery info file.
                            CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
                            try (FileInputStream blobInput = new FileInputStream(hFile)) {
                                blob.upload(blobInput, hFile.length());
                            }
                        }
                    } catch (FileNotFoundException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure ",
                                "Exception occured while writing recovery info : " + e.getMessage(),
                                false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure : "
                                + "Exception occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (IOException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure", " IOException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure: "
                                + "IOException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(-6012, message);
                    } catch (AmazonServiceException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure", " AmazonServiceException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure: "
                                + "AmazonServiceException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (AmazonClientException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure", " AmazonClientException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure: "
                                + "AmazonClientException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (StorageException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateVolume_MT/Azure", " AzureStorageException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Azure : "
                                + "AzureStorageException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (HCPException e) {
                        CPISGeneral.ErrorLog_MT(-6027, -6027,
                                "ISCreateVolume_MT/HCP", " HCPException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/HCP : "
                                + "HCPException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } finally {

                        if (fio != null) {
                            fio.close();
                        }
                        if (hFile.exists()) {
                            hFile.delete();
                        }
                    }

                } else {

                    SMSImgFile = new CSMSFileStruct();
                    // Sets various attributes required while writing
                    // Image Data to SMS
                    SMSImgFile.SetAllAttributes(SMSFilePath.value,
                            SMSLabel.value, 65536, 0, VolBlockHeader);

                    //Connect to remote SMS
                    hRemote = new CSMSRqstr();

                    // Before writing imagefile on the remote SMS or drive connect need to be done.

                    ISConnectToRemoteSMS_MT(hRemote,
                            HomeAdd,
                            HomePort,
                            false,
                            null);

                    Stat = hRemote.WriteFile(SMSImgFile, inData);

                    if (Stat != 0) {
                        CPISGeneral.ErrorLog_MT(1, Stat,
                                "ISCreateVolume_MT/WriteFile",
                                hRemote.m_errStr, false, null);
                        message = "ISCreateVolume_MT/WriteFile : " + hRemote.m_errStr;

                        ISDisconnectFromRemoteSMS_MT(hRemote, false, null);

                        throw new JPISException(Stat, message);
                    }
                    ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
                }
            } // end if version 2.0

        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISCreateVolume_MT/Exception", e.getMessage(), false, null, e);
            message = "ISCreateVolume_MT/Exception : " + e.getMessage();
            if (hRemote != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISCreateVolume_MT/Error", er.getMessage(), false, null, er);
            message = "ISCreateVolume_MT/Error : " + er.getMessage();
            if (hRemote != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
            }
            throw new JPISException(JtsCode, message);
        }

    }
}
