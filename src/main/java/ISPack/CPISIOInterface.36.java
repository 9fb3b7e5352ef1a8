package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** <p>
    This is basically an interface to the SMS datatype but with a lot of functionality as well.
*/

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {
	
    protected static void ISChangeReplicateType_MT (short VolumeId, int VolBlockId, short SiteId, String VolBlockPath, 
            String SiteAddress, short PortId, char NewReplicateType, CSMSRqstr handleToSMS, String Version, 
            String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException {
    
        JPDBString ImgFileName = new JPDBString ();
        String message = null;
        try {
            // 1) Build the image file name of the requested volume block
            // 2) Read replicate type data from the volume block
            // 3) Change the replicate type data and update the volume block
            
            // 1)
            if (!CPISGeneral.BuildImageFileName (VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT", "Conversion failed while building Image File name", false, null);
                throw new JPISException (-6001, "ISChangeReplicateType_MT: Conversion failed while building Image File name");
            }
        
            // 2)
            JPDBString SMSLabel = new JPDBString ();
            JPDBString SMSFilePath = new JPDBString ();
            int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT", "Invalid SMS label length", false, null);
                throw new JPISException (-6001, "ISChangeReplicateType_MT: Invalid SMS label length");
            }
            short VolBlockHeader;
            if (Version.trim().equals ("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals ("3.5") || Version.trim().equals ("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }
            SMSFilePath.value = SMSFilePath.value.concat (ImgFileName.value);
            
            if(SMSType==2){
                String bucketName = null;
                String tempPath = null;

                // The SMS label holds "bucket" or "bucket:folder"
                int pos = SMSLabel.value.indexOf(":", 0);

                if (pos == -1) {
                    bucketName = SMSLabel.value;
                    tempPath = "";
                }else{
                    bucketName = SMSLabel.value.substring(0,pos);
                    tempPath = SMSLabel.value.substring(pos+1);
                }

                if (!Version.trim().equals ("2.0")) {
                    String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(0).toString();
                    AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
                    S3Object object = objS3.getObject (bucketName, tempPath + "/" + strFileName);
                    S3ObjectInputStream stream = null;
                    byte[] outData = null;
                    try{
                        stream = object.getObjectContent();
                        outData = new byte[VolBlockHeader];
                        int ptr = 0;
                        int nBytesRead = 0;
                        int nBytesToBeRead = VolBlockHeader;
                        while ( nBytesToBeRead > 0 ) {
                            nBytesRead = stream.read (outData, ptr, nBytesToBeRead);
                            if (nBytesRead <= 0) {
                                break;
                            }
                            ptr = ptr + nBytesRead;
                            nBytesToBeRead = nBytesToBeRead - nBytesRead;
                        }
                    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP", " IOException occured while fetching recovery info : "+e.getMessage(), false, null,e); 
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+e.getMessage();    
                        throw new JPISException(-6012,message);
                    }catch(AmazonServiceException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonServiceException occured while fetching recovery info : "+e.getMessage(), false, null,e); 
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+e.getMessage();    
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }catch(AmazonClientException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonClientException occured while fetching recovery info : "+e.getMessage(), false, null,e);            
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+e.getMessage();    
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }finally{
                        if (stream!=null) {
                            stream.close ();
                        }
                    }
                    // 3)
                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock ();
                    try {
                        CPISGeneral.ConvertByteArrayToVolBlockInfo (outData, VolBlkInfo, Version);
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + ISExcep.getMessage(), false, null, ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + ISExcep.getMessage());
                    }

                    VolBlkInfo.m_cReplicateType = NewReplicateType;

                    byte[] inData = null;
                    try {
                        inData = CPISGeneral.ConvertVolBlockInfoToByteArray (VolBlkInfo, Version);
                        if (java.lang.reflect.Array.getLength (inData) != VolBlockHeader) {
                            CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                            throw new JPISException (-6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                        }
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Exception occured while preparing recovery info data " + ISExcep.getMessage(), false, null,ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage());
                    }
                    File hFile = new File (CImageServer.CacheDir, strFileName);
                    FileOutputStream fio = null;
                    try{
                        fio = new FileOutputStream (hFile);
                        fio.write(inData);
                        fio.flush();
                        objS3.putObject (bucketName, tempPath + "/" + strFileName, hFile);
                    }catch(FileNotFoundException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6004, "ISChangeReplicateType_MT/Amazon S3 or HCP", "Exception occured while writing recovery info : "+e.getMessage(), false, null, e);
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+e.getMessage();  
                        throw new JPISException (getSMSTypeErrorCode(SMSType),message);
                    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP", " IOException occured while writing recovery info : "+e.getMessage(), false, null,e);        
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage(); 
                        throw new JPISException(-6012,message);
                    }catch(AmazonServiceException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonServiceException occured while writing recovery info : "+e.getMessage(), false, null,e);        
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+e.getMessage(); 
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }catch(AmazonClientException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonClientException occured while writing recovery info : "+e.getMessage(), false, null,e);        
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+e.getMessage(); 
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }finally{
                        if(fio!=null){fio.close();}
                        if(hFile.exists()){hFile.delete();}//Delete the File
                    }
                }
            }else if(SMSType != 3){
                CSMSFileStruct SMSFile = new CSMSFileStruct ();
                SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
                if (!Version.trim().equals ("2.0")) {
                    byte[] outData = new byte [VolBlockHeader];

                    int SMSStat = handleToSMS.ReadFile (SMSFile, outData);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISChangeReplicateType_MT/ReadFile", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISChangeReplicateType_MT/ReadFile: " + handleToSMS.m_errStr);
                    }

                    // 3)
                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock ();
                    try {
                        CPISGeneral.ConvertByteArrayToVolBlockInfo (outData, VolBlkInfo, Version);
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + ISExcep.getMessage(), false, null, ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + ISExcep.getMessage());
                    }

                    VolBlkInfo.m_cReplicateType = NewReplicateType;
                    SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);

                    byte[] inData = null;
                    try {
                        inData = CPISGeneral.ConvertVolBlockInfoToByteArray (VolBlkInfo, Version);
                        if (java.lang.reflect.Array.getLength (inData) != VolBlockHeader) {
                            CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                            throw new JPISException (-6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                        }
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Exception occured while preparing recovery info data " + ISExcep.getMessage(), false, null,ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage());
                    }

                    SMSStat = handleToSMS.WriteFile (SMSFile, inData);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISChangeReplicateType_MT/WriteFile", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISChangeReplicateType_MT/WriteFile : " + handleToSMS.m_errStr);
                    }
                }
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISChangeReplicateType_MT/Exception", e.getMessage(), false, null,e);
            message = "ISChangeReplicateType_MT/Exception : "+e.getMessage();    
            throw new JPISException (JtsCode,message);
        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISChangeReplicateType_MT/Error", er.getMessage(), false, null,er);
            message = "ISChangeReplicateType_MT/Error : "+er.getMessage();    
            throw new JPISException (JtsCode,message);
        }
    }
    
    protected static void ISCompactVolumeBlock_MT (short VolumeId, short SiteId, int VolBlockId, String VolBlockPath, JPDBISDoc[] DocList, 
                                                CSMSRqstr handleToSMS, JPDBString ImgFileName, JPDBString SMSLabel, JPDBString SMSPath, short DocHeader, 
                                                short VolBlockHeader, short OldVolumeId, short DiskId, String Version,
            String cabinetName, short value, JtsImgSrvr jtsIsrvr, JPDBISDoc[] arrDeletedISDoc, 
            JPDBString oEncrServiceClass, JPDBString oneDocumentPerPNFileFlag) throws JPISException {
        
        // 1) Locate the image file
        // 2) Parse through the document list and copy the listed documents into the temp Imgfile (first two
        //    letters of the Img file name - TT)
        
        boolean lastDoc = false;
        String message = null;
        try {
            // 1)
            if (!CPISGeneral.BuildImageFileName (VolumeId, VolBlockId, SiteId, OldVolumeId, DiskId, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISCompactVolumeBlock_MT/BuildImageFileName", "Conversion failed while building Image File Name", false, null); 
                throw new JPISException (-6001, "ISCompactVolumeBlock_MT/BuildImageFileName : Conversion failed while building Image File Name"); 
            }

            JPDBString SMSFilePath = new JPDBString ();
            int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISCompactVolumeBlock_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
                throw new JPISException (-6001, "ISCompactVolumeBlock_MT/ProcessSMSPath : Invalid SMS label length");
            }

            SMSPath.value = new String (SMSFilePath.value);
            JPDBString TempImgFilePath = new JPDBString ();
            TempImgFilePath.value = new String (SMSFilePath.value);
            SMSFilePath.value = SMSFilePath.value.concat (ImgFileName.value);

            /* Temp Image File */
            String TempFileName = new String (ImgFileName.value);
            char[] arrImgFile = TempFileName.toCharArray ();
            arrImgFile[0] = 'T';
            arrImgFile[1] = 'T';
            TempFileName = new String (arrImgFile);
            TempImgFilePath.value = TempImgFilePath.value.concat (TempFileName);

            CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct ();
            CSMSFileStruct SMSDestImgFile = new CSMSFileStruct ();
            int OffsetInDest = 0;
            SMSSrcImgFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
            SMSDestImgFile.SetAllAttributes (TempImgFilePath.value, SMSLabel.value, 131074, OffsetInDest, VolBlockHeader);
            JPDBInteger ImgFileSize = new JPDBInteger ();

            int SMSStat = handleToSMS.GetFileSize (SMSSrcImgFile, ImgFileSize);
            if (SMSStat != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/GetFileSize", handleToSMS.m_errStr, false, null);
                throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/GetFileSize : " + handleToSMS.m_errStr);
            }
            byte[] outData = new byte [VolBlockHeader];

            SMSStat = handleToSMS.ReadFile (SMSSrcImgFile, outData);
            if (SMSStat != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/ReadFile", handleToSMS.m_errStr, false, null);
                throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/ReadFile : " + handleToSMS.m_errStr);
            }

            SMSStat = handleToSMS.WriteFile (SMSDestImgFile, outData);
            if (SMSStat != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/WriteFile", handleToSMS.m_errStr, false, null);
                throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/WriteFile : " + handleToSMS.m_errStr);
            }

            OffsetInDest += VolBlockHeader;
            // 2)
            SMSSrcImgFile.SetFileAttributes (SMSFilePath.value, SMSLabel.value, 196609);
            SMSDestImgFile.SetFileAttributes (TempImgFilePath.value, SMSLabel.value, 196610);
            int NoOfDocsInBlock = java.lang.reflect.Array.getLength (DocList);
            int baseDocIndex = 0, WriteSize = 0;
            for (int index = 0; index < NoOfDocsInBlock; index++) {
                // Write the image file upto Document Size in Temp Img File
                if (DocList[index].m_nVolBlockOffset + DocList[index].m_nDocSize + DocHeader > ImgFileSize.value) {
                    if (lastDoc)
                        break;
                    SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nOffset = OffsetInDest;

                    SMSStat = handleToSMS.CopyFileChunk (SMSSrcImgFile, SMSDestImgFile);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr);
                    }
                    break;
                }

                if ((DocList[index].m_nVolBlockOffset == (WriteSize + DocList[baseDocIndex].m_nVolBlockOffset))) {
                    WriteSize += (DocList[index].m_nDocSize + DocHeader);
                    if(index < (NoOfDocsInBlock - 1))
                        continue;
                    lastDoc = true;
                }
                SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                SMSSrcImgFile.m_nSize = WriteSize;
                SMSDestImgFile.m_nSize = WriteSize;
                SMSDestImgFile.m_nOffset = OffsetInDest;

                SMSStat = handleToSMS.CopyFileChunk (SMSSrcImgFile, SMSDestImgFile);
                if (SMSStat != 0) {
                    CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                    throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr);
                }
                OffsetInDest += WriteSize;
                baseDocIndex = index;
                WriteSize = DocList[index].m_nDocSize + DocHeader;
                if (index == (NoOfDocsInBlock - 1) && (!lastDoc)) {
                    SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nOffset = OffsetInDest;

                    SMSStat = handleToSMS.CopyFileChunk (SMSSrcImgFile, SMSDestImgFile);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr);
                    }
                    lastDoc = true;
                }
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISCompactVolumeBlock_MT/Exception", e.getMessage(), false, null,e);
            message = "ISCompactVolumeBlock_MT/Exception : "+e.getMessage();    
            throw new JPISException (JtsCode,message);
        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISCompactVolumeBlock_MT/Error", er.getMessage(), false, null,er);
            message = "ISCompactVolumeBlock_MT/Error : "+er.getMessage();    
            throw new JPISException (JtsCode,message);
        }
    }
}
