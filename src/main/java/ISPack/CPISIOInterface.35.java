package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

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
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

    protected static void ISChangeVolBlockSize_MT(short VolumeId, int VolBlockId, short SiteId, String VolBlockPath, String SiteAddress, short PortId,
            short NewVolBlockSize, CSMSRqstr handleToSMS, String Version, String CabinetName, short SMSType,
            JtsImgSrvr JtsIsrvr)
            throws JPISException {

        int Stat;
        short VolBlockHeader;
        JPDBString ImgFileName = new JPDBString();

        String message = null;

        try {

            // returning false: means some failure occured when building image file name
            if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT",
                        "Conversion failed while building Image File name", false, null);
                throw new JPISException(-6001, "ISChangeVolBlockSize_MT: Conversion failed while building Image File name");
            }

            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();

            // extract SMSLabel and SMSFilePath from VolBlockPath
            Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT", "Invalid SMS label length", false, null);
                throw new JPISException(-6001, "ISChangeVolBlockSize_MT: Invalid SMS label length");
            }

            // select header size according to version
            if (Version.trim().equals("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals("3.5") || Version.trim().equals("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            if (SMSType == 2) {
                // nothing to change for version 2.0
                if ("2.0".equals(Version.trim())) {
                    return;
                }
                String smsName = null;
                String folderName = null;
                // label is "<bucket>:<folder>" or just "<bucket>"
                int pos = SMSLabel.value.indexOf(":", 0);
                if (pos == -1) {
                    smsName = SMSLabel.value;
                    folderName = "";
                } else {
                    smsName = SMSLabel.value.substring(0, pos);
                    folderName = SMSLabel.value.substring(pos + 1);
                }
                String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(0).toString();
                // get the Amazon S3/HCP client for the cabinet and site
                AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
                S3Object object = objS3.getObject(smsName, folderName + "/" + strFileName);
                S3ObjectInputStream stream = null;
                byte[] outData;
                try {
                    stream = object.getObjectContent();
                    outData = new byte[VolBlockHeader];
                    int offset = 0;
                    int nBytesRead = 0;
                    int nBytesToBeRead = VolBlockHeader;
                    while (nBytesToBeRead > 0) {
                        nBytesRead = stream.read(outData, offset, nBytesToBeRead);
                        if (nBytesRead <= 0) {
                            break;
                        }
                        offset += nBytesRead;
                        nBytesToBeRead -= nBytesRead;
                    }
                } catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), -6012, "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " IOException occured while fetching recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : " + e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonServiceException occured while fetching recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } catch (AmazonClientException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonClientException occured while fetching recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
                } catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage());
                }
                VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
                byte[] inData;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                    if (Array.getLength(inData) != VolBlockHeader) {

                        // looks like something wrong with conversion operation
                        CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                        throw new JPISException(-6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
                    }
                } // recover vol block conversion failed
                catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT", "Exception occured while preparing Recovery info data", false, null, ISExcep);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
                }
                // write to a temporary cache file and upload it, then remove the file
                File hFile = new File(CImageServer.CacheDir, strFileName);
                FileOutputStream fio = null;
                try {
                    fio = new FileOutputStream(hFile);
                    fio.write(inData);
                    fio.flush();
                    PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile);
                    ObjectMetadata objectMetadata = new ObjectMetadata();
                    objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                    putRequest.setMetadata(objectMetadata);
                    objS3.putObject(putRequest);
                } catch (FileNotFoundException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), -6004, "ISChangeVolBlockSize_MT/Amazon S3 or HCP", "Exception occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : Exception occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), -6012, "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " IOException occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonServiceException occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } catch (AmazonClientException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonClientException occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } finally {
                    if (fio != null) {
                        fio.close();
                    }
                    if (hFile.exists()) {
                        hFile.delete();
                    }
                }
            } else if (SMSType != 3 && SMSType != 4) {
                // prepare SMSfile object for SMSlib call
                CSMSFileStruct SMSFile = new CSMSFileStruct();
                SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
                if ("2.0".equals(Version.trim())) { // nothing to change for version 2.0
                    return;
                }
                byte[] outData = new byte[VolBlockHeader];

                // read file from sms
                Stat = handleToSMS.ReadFile(SMSFile, outData);
                if (Stat != 0) {
                    CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeVolBlockSize_MT/ReadFile", handleToSMS.m_errStr, false, null);
                    throw new JPISException(Stat, "ISChangeVolBlockSize_MT: " + handleToSMS.m_errStr);
                }
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
                } // recover vol block conversion failed
                catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage());
                }
                VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
                SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);
                byte[] inData;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                    if (Array.getLength(inData) != VolBlockHeader) {

                        // looks like something wrong with conversion operation
                        CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                        throw new JPISException(-6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
                    }
                } // recover vol block conversion failed
                catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT", "Exception occured while preparing Recovery info data", false, null, ISExcep);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
                }

                // write the buffer over sms
                Stat = handleToSMS.WriteFile(SMSFile, inData);
                if (Stat != 0) {
                    CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeVolBlockSize_MT/WriteFile", handleToSMS.m_errStr, false, null);
                    throw new JPISException(Stat, "ISChangeVolBlockSize_MT/WriteFile " + handleToSMS.m_errStr);
                }
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeVolBlockSize_MT/Exception", e.getMessage(), false, null, e);
            message = "ISChangeVolBlockSize_MT/Exception : " + e.getMessage();
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeVolBlockSize_MT/Error", er.getMessage(), false, null, er);
            message = "ISChangeVolBlockSize_MT/Error : " + er.getMessage();
            throw new JPISException(JtsCode, message);
        }
    }

    protected static void ISChangeReplicateType_MT(short VolumeId, int VolBlockId, short SiteId, String VolBlockPath, String SiteAddress, short PortId,
            char NewReplicateType, CSMSRqstr handleToSMS, String Version)
            throws JPISException {
        int Stat;
        short VolBlockHeader;
        JPDBString ImgFileName = new JPDBString();
        String message = null;

        try {
            if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT",
                        "Conversion failed while building Image File name", false, null);
                throw new JPISException(-6001, "ISChangeReplicateType_MT: Conversion failed while building Image File name");
            }

            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();

            // extract SMSLAbel and File path
            Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT", "Invalid SMS label length", false, null);
                throw new JPISException(-6001, "ISChangeReplicateType_MT: Invalid SMS label length");
            }

            // select header size according to version
            if (Version.trim().equals("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals("3.5") || Version.trim().equals("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }

            // prepare SMSfile object for SMSlib call
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
            if ("2.0".equals(Version.trim())) { // nothing to change for version 2.0
                return;
            }

            // buffer for storing vol block hdr string
            byte[] outData = new byte[VolBlockHeader];

            // read file from sms
            Stat = handleToSMS.ReadFile(SMSFile, outData);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeReplicateType_MT/ReadFile", handleToSMS.m_errStr, false, null);
                throw new JPISException(Stat, "ISChangeReplicateType_MT/ReadFile: " + handleToSMS.m_errStr);
            }
            JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
            try {
                CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
            } // recover vol block conversion failed
            catch (IOException e) {
                CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
                throw new JPISException(-6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage());
            }
            VolBlkInfo.m_cReplicateType = NewReplicateType;
            SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);
            byte[] inData;
            try {
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                if (Array.getLength(inData) != VolBlockHeader) {

                    // looks like something wrong with conversion operation
                    CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                    throw new JPISException(-6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                }
            } catch (IOException ISExcep) { // recover vol block conversion failed
                CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Exception occured while preparing recovery info data " + ISExcep.getMessage(), false, null, ISExcep);
                throw new JPISException(-6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage());
            }

            // write the buffer over sms
            Stat = handleToSMS.WriteFile(SMSFile, inData);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeReplicateType_MT/WriteFile", handleToSMS.m_errStr, false, null);
                throw new JPISException(Stat, "ISChangeReplicateType_MT/WriteFile : " + handleToSMS.m_errStr);
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeReplicateType_MT/Exception", e.getMessage(), false, null, e);
            message = "ISChangeReplicateType_MT/Exception : " + e.getMessage();
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeReplicateType_MT/Error", er.getMessage(), false, null, er);
            message = "ISChangeReplicateType_MT/Error : " + er.getMessage();
            throw new JPISException(JtsCode, message);
        }
    }

}
