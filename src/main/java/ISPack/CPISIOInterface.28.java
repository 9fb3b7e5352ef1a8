package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

    //Replicate Functions

    // Replicates one document from the local work file to the remote VolBlock
    // Sequence of actions performed
    // 1.  Build image file name
    // 2.  Process SMS path to get label and file path
    // 3.  Open input stream to the local work file
    // 4.  Write recovery info
    // 5.  Copy doc to remote VolBlock and close the work file
    // Parameters used:
    // NOTE: i = Input parameter
    // i hRemoteSMS - Handle passed by caller to talk to remote SMS server
    // i IsIndex - IS index row for the document
    // i ReplicaSite - Replica Site to which doc to be created
    // i VolBlockId - Image File to which document to be added
    // i VolBlkPath - To build sms path
    // i DocOffset - Doc Offset in the image file
    // i DocSize - Size of the doc
    // i Version - used for building the image file name
    // i RepLogFlag - Flag to indicate if logging is to be done to the replication log
    // i repLogFile - handle of the replication log file
    protected static void ISReplicateDoc_MT(JPISIsIndex IsIndex,
            short ReplicaSite, int VolBlockId, String VolBlkPath,
            int DocOffset, int DocSize, CSMSRqstr hRemoteSMS,
            JPISRecoverDoc oRecoverDoc, JPDBRecoverDocData oDocDBData,
            String Version, String cabinetName,
            boolean RepLogFlag, RandomAccessFile repLogFile, String CabinetName,short SMSType,JtsImgSrvr JtsIsrvr,int DocIndex,String FileExt,String FileType,JPDBString oneDocumentPerPNFileFlag) throws JPISException {

        int Stat, SMSStat,lRecoverSize;
        byte recData[] = null;
        JPDBString ImgFileName = new JPDBString();
        String message=null;

        try {

            // Build the Image File Name to which document to be replicated
            if (!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,VolBlockId,ReplicaSite,(short)0x00,(short)0x00,Version,ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISReplicateDoc_MT",
                        "Conversion failed while building Image File name", RepLogFlag,repLogFile);
                throw new JPISException(-6001,
                        "Conversion failed while building Image File name");
            }

            // Process SMS path to get label and filepath
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            if ((Stat = CPISGeneral.ProcessSMSPath (VolBlkPath,SMSLabel,SMSFilePath)) != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISReplicateDoc_MT",
                        "Invalid SMS label length", RepLogFlag,repLogFile);
                throw new JPISException(-6001,
                        "Conversion failed while building Image File name");
            }

            // Build the SMS file path - SMSFilePath = SMSFilePath + ImgFileName
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            //Reading from a file.
            FileInputStream freadStream=null;
            File hf = new File("WorkFile_"+cabinetName+"_"+IsIndex.m_sVolumeId+"_"+IsIndex.m_nDocIndex+"_"+ReplicaSite);
            try{
                freadStream = new FileInputStream(hf);
            }catch(FileNotFoundException ISExcep) {
                CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                        "Work File not found. " + ISExcep.getMessage() , RepLogFlag,repLogFile,ISExcep);
                throw new JPISException(-7000,
                        "Work File not found. " + ISExcep.getMessage());
            }
            int lReadSize = DocSize;
            // Size of the recovery info block
            lRecoverSize=965;
            //Checking for work file size.
            if(lReadSize != hf.length())
            {
                CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                        "Size of Work File to be added has been changed during operation" , RepLogFlag,repLogFile);
                try{
                    if(freadStream!=null)
                    freadStream.close();
                }catch(IOException ie){

                }
                throw new JPISException(-7000,
                        "Size of Work File to be added has been changed during operation");

            }

            CSMSFileStruct SMSFile = new CSMSFileStruct();
            if("V".equals(FileType) || "U".equals(FileType) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
                String strFileName = "";
                if("V".equals(FileType) || "U".equals(FileType)) {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "." + FileExt;
                } else {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "_d";
                }
                SMSFile.SetFileAttributes(strFileName, SMSLabel.value,0x00010000);
            }
            else
            SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value,0x00030002);
            //Converting the Recovery info from input through JPISIsIndex to value required for SMS this is used to insure that both containers
            //and images have same format and size of the recovery information.
            try {
                recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
                if(Array.getLength(recData)!= lRecoverSize) {
                    CPISGeneral.ErrorLog_MT(3, -6001,"ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                            "Recovery info data not build properly", RepLogFlag, repLogFile);
                    try {
                        freadStream.close();
                    }catch (IOException ISExcep){}
                    throw new JPISException(-6001,
                            "Recovery info data not build properly");
                }
            }catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT(3, -6012,"ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                        "Exception occured while building recovery info. "+ ISExcep.getMessage() , RepLogFlag,repLogFile,ISExcep);
                try {
                    freadStream.close();
                }catch (IOException ISExcep_a){}
                throw new JPISException(-6012,
                        "Exception occured while building recovery info. "+ ISExcep.getMessage());
            }catch (NullPointerException en) {
                CPISGeneral.ErrorLog_MT(3, -6020,
                        "ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                        "Null values while parsing recovery info", RepLogFlag,repLogFile,en);
                try{
                    freadStream.close();
                    }catch (IOException ISExcep){}
                    throw new JPISException(-6020,
                            "Null values while parsing recovery info");
            }

            // Write Recovery info to the SMS Server
            if("V".equals(FileType) || "U".equals(FileType) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
                String strFileName = SMSFilePath.value + "_" + DocIndex;
                SMSFile.m_nOffset = 0;
                SMSFile.m_nSize = lRecoverSize;
                SMSFile.m_sFileName = strFileName;
            } else {
                SMSFile.m_nOffset = DocOffset;
                SMSFile.m_nSize = lRecoverSize;
            }
            if((SMSStat = hRemoteSMS.WriteFile (SMSFile,recData)) != 0) {
                String mess = new String(hRemoteSMS.m_errStr);
                mess += " " + SMSFile.m_sFileName;
                CPISGeneral.ErrorLog_MT(1, SMSStat,
                        "ISReplicateDoc_MT/WriteFile",
                        mess, RepLogFlag, repLogFile);
                try {
                    freadStream.close();
                } catch (IOException ISExcep) {}
                throw new JPISException(1, mess);
            }

            if("V".equals(FileType) || "U".equals(FileType) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
                String strFileName = "";
                if("V".equals(FileType) || "U".equals(FileType)) {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "." + FileExt;
                } else {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "_d";
                }
                SMSFile.m_sFileName = strFileName;
                DocOffset = 0;
            } else {
                DocOffset += lRecoverSize;
            }
            // Copy the work file in blocks of 634880 bytes (620 K)
            while(lReadSize >= 634880) {
                try{
                    byte inData[] = new byte[634880];
                    if((Stat = readDataFromFile(freadStream,inData))!=634880)
                    {
                        CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                                "Unable to read data from the File" , RepLogFlag,repLogFile);
                        freadStream.close();
                        throw new JPISException(-7000,
                                "Unable to read data from the File");
                    }
                    SMSFile.m_nOffset = DocOffset;
                    SMSFile.m_nSize = 634880;

                    if((SMSStat = hRemoteSMS.WriteFile (SMSFile,inData)) != 0) {
                        String mess = new String(hRemoteSMS.m_errStr);
                        mess += " " + SMSFile.m_sFileName;
                        CPISGeneral.ErrorLog_MT(1, SMSStat,
                                "ISReplicateDoc_MT/WriteFile",
                                mess, RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(SMSStat, mess);

                    }
                    DocOffset += 634880;
                    lReadSize -= 634880;
                }catch(IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(4, -6012,"ISReplicateDoc_MT",
                            "Exception while writing to SMS. "+ISExcep.getMessage(), RepLogFlag,repLogFile,ISExcep);
                    try {
                        if(freadStream!=null)
                            freadStream.close();
                    }catch (IOException ISExcep_a) {}
                    throw new JPISException(-6012,
                            "Exception while writing to SMS. "+ISExcep.getMessage());
                }
            }
            if(lReadSize >0 && lReadSize < 634880)
            {
                byte inData[] = new byte[lReadSize]; //Reading the Rest of the data
                try{
                    if((Stat = readDataFromFile(freadStream,inData))!=lReadSize)
                    {
                        CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                                "Unable to read data from the File" , RepLogFlag,repLogFile);
                        freadStream.close();
                        throw new JPISException(-7000,
                                "Unable to read data from the File");
                    }
                    SMSFile.m_nOffset = DocOffset;
                    SMSFile.m_nSize = lReadSize;

                    if((SMSStat = hRemoteSMS.WriteFile (SMSFile,inData)) != 0) {
                        String mess = new String(hRemoteSMS.m_errStr);
                        mess += " " + SMSFile.m_sFileName;
                        CPISGeneral.ErrorLog_MT(1, SMSStat,
                                "ISReplicateDoc_MT/WriteFile", mess,
                                RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(SMSStat, mess);

                    }
                }catch(IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(4, -6012,"ISReplicateDoc_MT",
                            "Exception while reading from the file. "+ISExcep.getMessage(), RepLogFlag,repLogFile,ISExcep);
                    throw new JPISException(-6012,
                            "Exception while reading from the file. "+ISExcep.getMessage());
                }
            }

            // Close the work file
            try {
                freadStream.close();
            }catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT (4, -6012,"ISReplicateDoc_MT",
                        "Exception while closing the file. "+ISExcep.getMessage(), RepLogFlag,repLogFile,ISExcep);
                throw new JPISException (4, "Exception while closing the file. "+ISExcep.getMessage());
            }

        }  // The try block end
        catch (Exception e) {
            Stat = -1000;
            CPISGeneral.ErrorLog_MT(-1000, Stat,
                    "ISReplicateDoc_MT/Exception", e.getMessage(),
                    false, null, e);
            message = "ISReplicateDoc_MT/Exception : " + e.getMessage();
            throw new JPISException(Stat, message);

        }
        catch (Error er) {
            Stat = -1000;
            CPISGeneral.ErrorLog_MT(-1000, Stat,
                    "ISReplicateDoc_MT/Error", er.getMessage(),
                    false, null, er);
            message = "ISReplicateDoc_MT/Error : " + er.getMessage();
            throw new JPISException(Stat, message);
        }

    } // ISReplicateDoc ends

    // Deletes a volume block image file on the replica site's SMS server
    protected static void ISDeleteRemoteVolBlock_MT(short VolumeId,
            short ReplicaSite, String ReplicaSiteAdd,
            short ReplicaPortId, String VolBlockPath, int VolBlockId,
            short OldVolumeId, short DiskId, String Version) throws
        JPISException {

        CSMSRqstr hRemoteSMS = new CSMSRqstr();
        String message=null;
        JPDBString ImgFileName = new JPDBString();

        try {
            // Build image file name
            if (!CPISGeneral.BuildImageFileName (VolumeId,VolBlockId,ReplicaSite,OldVolumeId,DiskId,Version,ImgFileName)) {
                CPISGeneral.ErrorLog_MT (3, -6001,"ISDeleteRemoteVolBlock_MT/BuildImageFileName",
                        "Conversion failed while building Image File Name", false, null);
                message = "ISDeleteRemoteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
                throw new JPISException (-6001,
                        message);
            }

            // Process SMS path to get label and filepath
            int Stat=0;
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            if ((Stat = CPISGeneral.ProcessSMSPath (VolBlockPath,SMSLabel,SMSFilePath)) != 0) {
                CPISGeneral.ErrorLog_MT (3, -6001,
                        "ISDeleteRemoteVolBlock_MT/ProcessSMSPath",
                        "Invalid SMS label length", false, null);
                message = "ISDeleteRemoteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException (-6001,
                        message);
            }

            // Build the SMS file path - SMSFilePath = SMSFilePath + ImgFileName
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            // Describe the image file to delete
            CSMSFileStruct SMSImgFile = new CSMSFileStruct ();
            SMSImgFile.m_sFileName = new String(SMSFilePath.value);
            SMSImgFile.m_sVolName = new String(SMSLabel.value);

            // Connect to the remote SMS Server
            int SMSStat=0;
            ISConnectToRemoteSMS_MT (hRemoteSMS, ReplicaSiteAdd,ReplicaPortId,false,null);

            // Delete the remote file name
            if ((SMSStat = hRemoteSMS.DeleteFile_Comp (SMSImgFile)) != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat,
                        "ISDeleteRemoteVolBlock_MT/DeleteFile", hRemoteSMS.m_errStr, false, null);
                message = "ISDeleteRemoteVolBlock_MT/DeleteFile : " + hRemoteSMS.m_errStr;
                ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
                throw new JPISException (SMSStat, message);
            }

            // Disconnect from remote SMS Server
            ISDisconnectFromRemoteSMS_MT (hRemoteSMS,false, null);

        } // End of try block
        catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode,"ISDeleteRemoteVolBlock_MT/Exception",
                    e.getMessage(), false, null, e);
            message = "ISDeleteRemoteVolBlock_MT/Exception : " + e.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

            throw new JPISException (JtsCode, message);

        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISDeleteRemoteVolBlock_MT/Error", er.getMessage(),
                    false, null, er);
            message = "ISDeleteRemoteVolBlock_MT/Error : " + er.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

            throw new JPISException(JtsCode, message);

        }
    }  // ISDeleteRemoteVolBlock_MT ends

    // Delete a Volume Block from SMS
    public static void ISDeleteVolBlock_MT(short VolumeId, short HomeSite,
            int VolBlockId, String VolBlockPath, String SiteAdd, short PortId,
            short OldVolumeId, short DiskId, String Version) throws
    JPISException {

        CSMSRqstr hRemoteSMS = null;
        String message=null;
        JPDBString ImgFileName = new JPDBString();

        try {
            int Stat=0;

            // Build image file name
            if (!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,OldVolumeId,DiskId,Version,ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISDeleteVolBlock_MT/BuildImageFileName",
                        "Conversion failed while building Image File Name", false, null);
                message = "ISDeleteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
                throw new JPISException(-6001,
                        message);

            }

            // Process SMS path to get label and filepath
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            if ((Stat = CPISGeneral.ProcessSMSPath (VolBlockPath,SMSLabel,SMSFilePath)) != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISDeleteVolBlock_MT/ProcessSMSPath",
                        "Invalid SMS label length", false, null);
                message = "ISDeleteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException(-6001,
                        message);

            }

            // Build the SMS file path - SMSFilePath = SMSFilePath + ImgFileName
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            // Describe the image file to delete
            CSMSFileStruct SMSImgFile = new CSMSFileStruct ();
            SMSImgFile.m_sFileName = new String(SMSFilePath.value);
            SMSImgFile.m_sVolName = new String(SMSLabel.value);

            // Create a remote SMS and connect to the remote SMS Server
            int SMSStat=0;
            hRemoteSMS = new CSMSRqstr ();
            ISConnectToRemoteSMS_MT (hRemoteSMS,SiteAdd,PortId,false,null);

            // Delete the remote file name
            if ((SMSStat = hRemoteSMS.DeleteFile (SMSImgFile)) != 0) {
                CPISGeneral.ErrorLog_MT(1, SMSStat,
                        "ISDeleteVolBlock_MT/DeleteFile", hRemoteSMS.m_errStr,
                        false, null);
                message = "ISDeleteVolBlock_MT/DeleteFile : " + hRemoteSMS.m_errStr;
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                throw new JPISException(SMSStat, message);

            }

            // Disconnect from remote SMS server
            ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

        } // End try block
        catch (Exception e) {

            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISDeleteVolBlock_MT/Exception",
                    e.getMessage(), false, null, e);
            message = "ISDeleteVolBlock_MT/Exception : " + e.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);

        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISDeleteVolBlock_MT/Error", er.getMessage(),
                    false, null, er);
            message = "ISDeleteVolBlock_MT/Error : " + er.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);

        }

    } // ISDeleteVolBlock ends

} // End CPISIOInterface class
