package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors,JPISConstants, SMSfOpenMode {

    protected static void ISCompactVolumeBlock (short VolumeId,short SiteId,int VolBlockId,String VolBlockPath,
                                                JPDBISDoc[] DocList,CSMSRqstr handleToSMS, JPDBString ImgFileName,
                                                JPDBString SMSLabel,JPDBString SMSPath,short DocHeader,
                                                short VolBlockHeader,short OldVolumeId,short DiskId, String Version) throws JPISException
    {
        int i;
        boolean lastDoc=false;

        // Used for calling CPISGeneral
        int Stat;

        /* Used to take file from SMS */
        /* Used to store FileData     */
        byte outData[];
        int  SMSStat;
        JPDBInteger ImgFileSize;
        /* Build Image File Name */
        if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCompactVolumeBlock/BuildImageFileName","Conversion failed while building Image File Name");
            throw CImageServer.oExcep;
        }
        /* Split the volume block path into SMS label and file path */
        JPDBString SMSFilePath = new JPDBString();

        Stat=CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);

        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCompactVolumeBlock/ProcessSMSPath", "Invalid SMS label length");
            throw CImageServer.oExcep;
        }

        SMSPath.value = new String(SMSFilePath.value);
        /* Prepare the temporary Image File Name */
        JPDBString TempImgFilePath= new JPDBString();
        TempImgFilePath.value = new String(SMSFilePath.value);

         SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

         String TempFileName= new String(ImgFileName.value);
         char [] arrImgFile= TempFileName.toCharArray();
         arrImgFile[0]='T';
         arrImgFile[1]='T';
         TempFileName= new String(arrImgFile);

        TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);
        /* Prepare SMS File Struture for Source file which is the Image File to be compacted */
        /* and for Destination File which is the temporary Image File                       */

        CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct();
        CSMSFileStruct SMSDestImgFile = new CSMSFileStruct();

        int OffsetInDest=0;
        SMSSrcImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
        SMSDestImgFile.SetAllAttributes(TempImgFilePath.value,SMSLabel.value,131074,OffsetInDest,VolBlockHeader);
        /* First make a copy of Volume Block Header Info in new Temporary Image File Name */

        ImgFileSize = new JPDBInteger();

        /* Get file size from SMS */
        SMSStat=handleToSMS.GetFileSize(SMSSrcImgFile,ImgFileSize);
        if(SMSStat!=0)
        {
            CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/GetFileSize",handleToSMS.m_errStr);
            throw CImageServer.oExcep;
        }

        outData = new byte[VolBlockHeader];

        SMSStat=handleToSMS.ReadFile(SMSSrcImgFile,outData); // Read Data
        if(SMSStat!=0)
        {
            CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/ReadFile",handleToSMS.m_errStr);
            throw CImageServer.oExcep;
        }
        SMSStat=handleToSMS.WriteFile(SMSDestImgFile,outData); // write Data
        if(SMSStat!=0)
        {
            CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/WriteFile",handleToSMS.m_errStr);
            throw CImageServer.oExcep;
        }

        OffsetInDest+=VolBlockHeader;
        /* Set Attributes for file */

        SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196609);

        SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value,196610);

        /* Now start copying the documents from Old Image File to Temporary Image File */
        int NoOfDocsInBlock = Array.getLength(DocList);

        int baseDocIndex=0;
        int WriteSize=0;
        for(i=0;i<NoOfDocsInBlock;i++)
        {
            /* check if DocHeaderInfo + Document is contained in OrgImgFile */
            if(DocList[i].m_nVolBlockOffset + DocList[i].m_nDocSize + DocHeader > ImgFileSize.value)
            {
                if(lastDoc==false)
                {
                    /* copy the already accumulated contigious data to new image file */
                    SMSSrcImgFile.m_nOffset=DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nOffset=OffsetInDest;
                            /* Perform copy operation on consecutive data */
                    SMSStat=handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                    if(SMSStat!=0)
                    {
                        CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                        throw CImageServer.oExcep;
                    }
                }
                break;
            }
            else
            {
                /* check if current & previous docs from contigious regions   */

                if(DocList[i].m_nVolBlockOffset == (WriteSize+DocList[baseDocIndex].m_nVolBlockOffset))
                {
                    WriteSize += (DocList[i].m_nDocSize+ DocHeader);
                    if(i<(NoOfDocsInBlock-1)) continue;
                    else lastDoc=true;
                }

                    /* Copy Old Image File to Temp Image file */
                SMSSrcImgFile.m_nOffset=DocList[baseDocIndex].m_nVolBlockOffset;
                SMSSrcImgFile.m_nSize=WriteSize;
                SMSDestImgFile.m_nSize=WriteSize;
                SMSDestImgFile.m_nOffset=OffsetInDest;
                            /* Perform copy operation on consecutive data */
                SMSStat=handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                    throw CImageServer.oExcep;
                }


                OffsetInDest+= WriteSize;
                WriteSize=(DocList[i].m_nDocSize+DocHeader);
                baseDocIndex=i; // store last consecutive docs location

                /* copy last consecutive data in temporary image file */
                if(i==(NoOfDocsInBlock-1) && lastDoc==false)
                {
                    /* copy the already accumulated contigious data to temporary image file */
                    SMSSrcImgFile.m_nOffset=DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nOffset=OffsetInDest;
                            /* Perform copy operation on consecutive data */
                    SMSStat=handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                    if(SMSStat!=0)
                    {
                        CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                        throw CImageServer.oExcep;
                    }
                    lastDoc=true;
                }

            } // end of else
        } // end of for

        return;
    } // end of ISCompactVolumeBlock


    protected static void ISDeleteImgFile(String SMSLabel,String SMSPath,String FileName, char fileFlag, CSMSRqstr handleToSMS) throws JPISException
    {
        int SMSStat;
        /* prepare attributes for Temporary  file name */

        String TempFileName= new String(FileName);
        char [] arrTemp= TempFileName.toCharArray();
        arrTemp[0]='T';
        arrTemp[1]='T';
        TempFileName= new String(arrTemp);

        /* Prepare Structure for Original Image File */
        CSMSFileStruct OrgFile = new CSMSFileStruct();
        OrgFile.m_sFileName = new String(SMSPath);
        OrgFile.m_sVolName  = new String(SMSLabel);
        OrgFile.m_sFileName = OrgFile.m_sFileName.concat(FileName);
        /* Prepare Structure for temporary  Image File */
        CSMSFileStruct TmpFile = new CSMSFileStruct();

        TmpFile.m_sFileName = new String(SMSPath);
        TmpFile.m_sVolName  = new String(SMSLabel);
        TmpFile.m_sFileName = TmpFile.m_sFileName.concat(TempFileName);
        JPDBInteger lVolBlockId=new JPDBInteger();
        try
        {
            CPISGeneral.ConvertTo10(FileName.substring(5,8),lVolBlockId);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            CPISGeneral.ErrorLog(3, -6001, "ISDeleteImgFile/ConvertTo10", "Conversion failed while getting index from Image File");
            throw CImageServer.oExcep;
        }
        if(fileFlag =='O')
        {
            /* Delete Original Image File */
            SMSStat=handleToSMS.DeleteFile(OrgFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/DeleteFile\nFatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = " + lVolBlockId.value ,handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
            /* Rename Temporary File  */
            SMSStat=handleToSMS.MoveFile(TmpFile,OrgFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/MoveFile\nFatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = " + lVolBlockId.value,handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }
        if( fileFlag== 'T')
        {
            /* Delete Temporary Image File */
            SMSStat=handleToSMS.DeleteFile(TmpFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/DeleteFile\nError : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = " + lVolBlockId.value,handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }

    }


    /* ISCreateVolBlock : Write header info of a new Volume Block to newly created Image File */
    protected static void ISCreateVolBlock(short VolumeId,JPISRecoverVolBlock VolBlockInfo,int VolBlockId,String Version) throws JPISException
    {
        /* Prepare SMS File Structure for new Image file to be created */
        JPDBString ImgFileName = new JPDBString ();

        if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,VolBlockInfo.m_sHomeSite,(short) 0,(short) 0,Version,ImgFileName))
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/BuildImageFileName","Conversion failed while building Image File Name");
            throw CImageServer.oExcep;
        }

        JPDBString SMSLabel   = new JPDBString ();
        JPDBString SMSFilePath= new JPDBString ();

        int Stat=CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath,SMSLabel,SMSFilePath);

        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/ProcessSMSPath", "Invalid SMS label length");
            throw CImageServer.oExcep;
        }

        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

        short VolBlockHeader;
        if (Version.trim().equals("3.0"))
        {
            VolBlockHeader = 112;
        }
        else if (Version.trim().equals ("3.5"))
        {
            VolBlockHeader = 433;
        }
        else
        {
            VolBlockHeader = 0;
        }
        /* version 2.0 image files carry no volume block header */
        if (!Version.trim().equals ("2.0"))
        {
            byte[] inData;

            /* persist all info of volume block header so that in case
                of failure it can be recoverable */
            try
            {
                inData    = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo,Version);
                if(Array.getLength(inData)!=VolBlockHeader) // check for inconsistancies
                {
                    CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
                    throw CImageServer.oExcep;
                }
            }
            catch(IOException ISExcep)
            {
                CPISGeneral.ErrorLog(3,-6012,"ISCreateVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info " + ISExcep.getMessage());
                throw CImageServer.oExcep;
            }

            CSMSFileStruct SMSFile = new CSMSFileStruct();
            SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);
            int SMSStat=CImageServer.hSMS.WriteFile(SMSFile,inData);
            if(SMSStat!= 0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISCreateVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }
    }

    protected static void ISMoveVolBlock(short VolumeId,short  SiteId,int VolBlockId,String OldVolBlkPath,String NewVolBlkPath, String SiteAddress,short PortId,short VolBlockHeader,short DiskId,short OldVolumeId,String Version) throws JPISException
    {
        /* This Function is responsible for moving a volume block to new destination, also on a
           remote site using SMS, and for updating the path kept in its volume block header      */
        /*
                (1)   Check for Site ID
                (2) a Move directly if Local Site
                (2) b Remote SMS should be explicitly connected

                (3)   Move Operation
         */
        CSMSRqstr hRemoteSMS= null;
        int Stat;// used for CPISGeneral Calls
        /* Build Image File Name */
        JPDBString ImgFileName = new JPDBString ();
        if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
        {
            CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/BuildImageFileName","Conversion failed while building Image File Name");
            throw CImageServer.oExcep;
        }

        JPDBString SMSLabel = new JPDBString ();
        JPDBString SMSFilePath= new JPDBString ();
        Stat= CPISGeneral.ProcessSMSPath(OldVolBlkPath,SMSLabel,SMSFilePath);
        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ProcessSMSPath", "Invalid SMS label length");
            throw CImageServer.oExcep;
        }

        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        /* prepare souce and destination Structures for SMSInterface purpose */
        CSMSFileStruct  SrcFile = new CSMSFileStruct();
        SrcFile.m_sFileName= new String(SMSFilePath.value);
        SrcFile.m_sVolName = new String(SMSLabel.value);
        SrcFile.m_nOpenMode=8;

        SMSLabel = new JPDBString ();
        SMSFilePath= new JPDBString ();
        Stat= CPISGeneral.ProcessSMSPath(NewVolBlkPath,SMSLabel,SMSFilePath);
        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock","ProcessSMSPath failed");
            throw CImageServer.oExcep;
        }

        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        CSMSFileStruct DestFile = new CSMSFileStruct();
        DestFile.m_sFileName= new String(SMSFilePath.value);
        DestFile.m_sVolName = new String(SMSLabel.value);

        int SMSStat;
        if(CImageServer.oClientSite.getClientSite()==SiteId)
        {
            /* image file is on the local site: move it through the local SMS */
            SMSStat=CImageServer.hSMS.MoveFile(SrcFile,DestFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/MoveFile",CImageServer.hSMS.m_errStr + " " + SrcFile.m_sVolName + " " + DestFile.m_sVolName);
                throw CImageServer.oExcep;
            }

            /* version 2.0 image files carry no volume block header */
            if (!Version.trim().equals ("2.0"))
            {
                byte[] outData=new byte[VolBlockHeader];
                byte[] inData;

                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
                SMSStat=CImageServer.hSMS.ReadFile(DestFile,outData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/ReadFile",CImageServer.hSMS.m_errStr);
                    throw CImageServer.oExcep;
                }

                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try
                {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                }
                catch(IOException e)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertByteArrayToVolBlockInfo","Exception occured in preparing VolBlock info "+e.getMessage());
                    throw CImageServer.oExcep;
                }
                /* persist new volume block path in file */
                VolBlkInfo.m_strVolBlockPath=NewVolBlkPath;
                /* write recovery volume block data in image file */
                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

                try
                {
                    inData=CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if(Array.getLength(inData)!=VolBlockHeader)
                    {
                        CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
                        throw CImageServer.oExcep;
                    }
                }
                catch(IOException ISExcep)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info "+ISExcep.getMessage());
                    throw CImageServer.oExcep;
                }

                SMSStat=CImageServer.hSMS.WriteFile(DestFile,inData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
                    throw CImageServer.oExcep;
                }
            }
        }
        else
        {
            /* If image file with particular file name is remotely located then connect to that SMS  */
            hRemoteSMS=new CSMSRqstr();

            ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId);
            SMSStat=hRemoteSMS.MoveFile(SrcFile,DestFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/MoveFile",hRemoteSMS.m_errStr);
                ISDisconnectFromRemoteSMS(hRemoteSMS);
                throw CImageServer.oExcep;
            }
            /* version 2.0 image files carry no volume block header */
            if (!Version.trim().equals ("2.0"))
            {
                byte[] outData=new byte[VolBlockHeader];
                byte[] inData;

                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
                SMSStat=hRemoteSMS.ReadFile(DestFile,outData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/ReadFile",hRemoteSMS.m_errStr);
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }

                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try
                {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                }
                catch(IOException e)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertByteArrayToVolBlockInfo","Exception occured in preparing VolBlock info "+e.getMessage());
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }
                /* persist new volume block path in file */
                VolBlkInfo.m_strVolBlockPath=NewVolBlkPath;
                /* write recovery volume block data in image file */
                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

                try
                {
                    inData=CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if(Array.getLength(inData)!=VolBlockHeader)
                    {
                        CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
                        ISDisconnectFromRemoteSMS(hRemoteSMS);
                        throw CImageServer.oExcep;
                    }
                }
                catch(IOException ISExcep)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info "+ISExcep.getMessage());
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }

                SMSStat=hRemoteSMS.WriteFile(DestFile,inData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/WriteFile",hRemoteSMS.m_errStr);
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }
            }
        }

        return;
    }

}
