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



    public static void ISCreateIntermediateVolBlock_MT(short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo,
            String RemoteSiteAdd, short PortId, int VolBlockId, String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr)
            throws JPISException {
        if (CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After entering ISCreateIntermediateVolBlock_MT:\r\n\t" +
                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
        CSMSRqstr hRemoteSMS = null;
        String message = null;
        JPDBString ImgFileName = new JPDBString();
        try {
            if (CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short)0, (short)0, Version, ImgFileName) == false) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateIntermediateVolBlock_MT", "Conversion failed while building Image File name", false, null);
                message = "ISCreateIntermediateVolBlock_MT : Conversion failed while building Image File name";
                throw new JPISException(-6001, message);
            }
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateIntermediateVolBlock_MT", "Invalid SMS label length", false, null);
                message = "ISCreateIntermediateVolBlock_MT : Invalid SMS label length";
                throw new JPISException(-6001, message);
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            byte[] inData;
            try {
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo, Version);
                if (Array.getLength(inData) != 433) {
                    CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
                            "Recovery info data not build properly", false, null);
                    message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
                    throw new JPISException(-6001, message);
                }
            }
            catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT(3, -6012, "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
                        "Exception occured while building recovery info data " + ISExcep.getMessage(), false, null, ISExcep);
                message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info data "
                + ISExcep.getMessage();
                throw new JPISException(-6012, message);
            }
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After ConvertVolBlockInfoToByteArray:\r\n\t" +
                        "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");

            // Types 2, 3 and 4 go to Amazon S3, HCP and Azure; all others are written through the remote SMS
            if (SMSType != 2 && SMSType != 3 && SMSType != 4) {

                    CSMSFileStruct SMSImgFile = new CSMSFileStruct();
                    SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, 433);
                    hRemoteSMS = new CSMSRqstr();
                    ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId, false, null);
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After connecting SMS and before writefile:\r\n\t" +
                                "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                    int SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
                    if (SMSStat != 0 && CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = WriteFile failed:\r\n\t" +
                            "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId> <SMSStat>"+SMSStat+"</SMSStat>");
                    switch (SMSStat) {
                        case 0:
                            break;
                        case 80:
                            SMSImgFile.m_nOpenMode = 196609;
                            SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
                            if (SMSStat != 0) {
                                String mess;
                                mess = new String(hRemoteSMS.m_errStr);
                                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                                CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateIntermediateVolBlock_MT/WriteFile", mess, false,
                                        null);
                                message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
                                throw new JPISException(SMSStat, message);
                            }
                            break;
                        default:
                            String mess;
                            mess = new String(hRemoteSMS.m_errStr);
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                            CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateIntermediateVolBlock_MT/WriteFile", mess, false, null);
                            message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
                            throw new JPISException(SMSStat, message);
                    }
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After writefile:\r\n\t" +
                                "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = Before returning from ISCreateIntermediateVolBlock_MT:\r\n\t" +
                                "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");

            }
            else {
                    int lWriteOffset = 0;
                    String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(
                            lWriteOffset).toString();
                    File hFile = new File(CImageServer.CacheDir, strFileName);
                    FileOutputStream fio = null;
                    String smsName;
                    String folderName;
                    int pos = SMSLabel.value.indexOf(":", 0);
                    if (pos == -1) {
                        smsName = SMSLabel.value;
                        folderName = "";
                    }
                    else {
                        smsName = SMSLabel.value.substring(0, pos);
                        folderName = SMSLabel.value.substring(pos + 1);
                    }
                    try {

                        fio = new FileOutputStream(hFile);
                        fio.write(inData);
                        fio.flush();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After writing header to file:\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        if (SMSType == 2) {

                            AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, RepSite, JtsIsrvr);
                            if (CImageServer.DebugLog.isDebugEnabled())
                                CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After fetching Amazon S3 or HCP client:\r\n\t" +
                                        "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                            PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile);
                            ObjectMetadata objectMetadata = new ObjectMetadata();
                            objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                            putRequest.setMetadata(objectMetadata);
                            objS3.putObject(putRequest);
                        }
                        else
                            if (SMSType == 3) {
                                HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RepSite, JtsIsrvr);
                                if (CImageServer.DebugLog.isDebugEnabled())
                                    CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After fetching Amazon S3 or HCP client:\r\n\t" +
                                            "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                                hcpClient.putObject(smsName, strFileName, hFile);
                            }
                            else
                                if (SMSType == 4) {
                                    CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, RepSite, JtsIsrvr);
                                    CloudBlobContainer container = serviceClient.getContainerReference(smsName);
                                    CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
                                    try (FileInputStream blobStream = new FileInputStream(hFile)) {
                                        blob.upload(blobStream, hFile.length());
                                    }

                                }
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After adding header to Amazon S3 or HCP or Azure:\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                    }
                    catch (FileNotFoundException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                "Exception occurred while fetching document from Amazon S3 or HCP or Azure: " + e.getMessage(), false, null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : Exception occurred while fetching document from Amazon S3 or HCP or Azure: "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (IOException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP or Azure",
                                " IOException occurred while fetching document from Amazon S3 or HCP or Azure : " + e.getMessage(), false, null,
                                e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP or Azure : IOException occurred while fetching document from Amazon S3 or HCP or Azure  : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(-6012, message);
                    }
                    catch (OutOfMemoryError e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : " + e.getMessage(), false,
                                null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(-6012, message);
                    }
                    catch (AmazonServiceException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " AmazonServiceException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false,
                                null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (AmazonClientException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " AmazonClientException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null,
                                e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (StorageException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Azure",
                                " AmazonClientException occurred while fetching document from Azure : " + e.getMessage(), false, null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Azure : AmazonClientException occurred while fetching document from Azure : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (HCPException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " HCPException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    finally {
                        if (fio != null)
                            fio.close();
                        if (hFile.exists())
                            hFile.delete();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = before leaving the finally block:\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");

                    }
            }
        }
        catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Exception", e.getMessage(), false, null, e);
            message = "ISCreateIntermediateVolBlock_MT/Exception : " + e.getMessage();
            if (hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);
        }
        catch (java.lang.Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Error", er.getMessage(), false, null, er);
            message = "ISCreateIntermediateVolBlock_MT/Error : " + er.getMessage();
            if (hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);
        }
        return;

    }


}
