package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
	private static int NO_OF_RETRYS = 5;

    /******************************************************************************************************/
    /*																	 */
    /*		Name 		:	ISAddDoc_MT                                              */
    /*		Description	:	Writes a document and its recovery info to a volume block on the SMS */
    /*											     */
    /******************************************************************************************************/
    
    public static void ISAddDoc_MT(short VolumeId, short HomeSite,
                                       int VolBlockId, String VolBlockPath, JPISRecoverDoc
                                       DocInfo, JPDBRecoverDocData DocDBInfo,
                                       String FileName,int DocOffset, String HomeAdd, short HomePort,
                                       String Version, JPDBInteger oDocIndex, 
                                       String FileExt, String FileType, JPDBString oneDocumentPerPNFileFlag) throws
    JPISException
    {
        long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime =0;
        
        time1=System.currentTimeMillis();
        
     
        if(CImageServer.DebugLog.isDebugEnabled())
        {
            CImageServer.DebugLog.debug("ISAddDoc_MT = After entering ISAddDoc_MT:\r\n" + 
            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
            "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
            "<HomeSite>" + HomeSite + "</HomeSite> " +
            "<FileName>" + FileName + "</FileName>");
        }
        
        byte[] inData = new byte[634880];
        CSMSRqstr hRemoteSMS = null;
        
        int Stat, SMSStat, lStat;
        
        String message= null;
        JPDBString SMSFilePath, SMSLabel, ImgFileName;
        int lWriteOffset, lReadSize, lDocSize, lExpandSize, lRecoverSize;
        String strFileName = "";
        
        try
        {
            ImgFileName = new JPDBString();
            
            //Build Image File name
            if (CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version, ImgFileName) == false)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/"
                                            + "BuildImageFileName",
                                            "Conversion failed while building Image File Name", false, null);
                                                
                message = "ISAddDoc_MT/BuildImageFileName : Conversion failed while building Image File Name ";
                throw new JPISException(-6001,message);
                
                
            }
            
            SMSLabel = new JPDBString();
            SMSFilePath = new JPDBString();
            Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            
            time2=System.currentTimeMillis();
            
            
             if(CImageServer.DebugLog.isDebugEnabled())
             {
                 CImageServer.DebugLog.debug("ISAddDoc_MT = After ProcessSMSPath:\r\n" + 
                 "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                 "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                 "<HomeSite>" + HomeSite + "</HomeSite> " +
                 "<FileName>" + FileName + "</FileName>");
                 
             }
             
            if (Stat != 0)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/"
                                            + "ProcessSMSPath",
                                            "Invalid SMS label length", false, null);
                                            
                message = "ISAddDoc_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException(-6001,message);
                
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            /* Initializing file offset */
            lWriteOffset = DocOffset;
            lDocSize = DocInfo.m_nDocSize;
            //Size of the recovery info record
            lRecoverSize = 965;
            lReadSize = lDocSize + lRecoverSize;
            lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
            
            
            
            byte[] recData =null;
            
            try
            {
                recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
                
                if (Array.getLength(recData) != lRecoverSize)
                {
                    CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/"
                                                + "ConvertRecoveryInfoToByteArray",
                                                "Recovery info data not build properly",
                                                false, null);
                                                
                    message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
                    throw new JPISException(-6001,message);
                    
                }
            }
            catch (IOException ISExcep)
            {
                CPISGeneral.ErrorLog_MT(3, -6012, "ISAddDoc_MT/"
                                            + "ConvertRecoveryInfoToByteArray",
                                            "Exception occured while building recovery info "+ISExcep.getMessage(),
                                            false, null,ISExcep);
                                            
                message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Exception occured while building recovery info "+ISExcep.getMessage();
                throw new JPISException(-6012,message);
                
            }
            catch(NullPointerException e)
            {
                CPISGeneral.ErrorLog_MT(3, -6020, "ISAddDoc_MT/"
                                            + "ConvertRecoveryInfoToByteArray",
                                            "Null values while parsing recovery info",
                                            false, null,e);
                                            
                message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Null values while parsing recovery info";
                throw new JPISException(-6020,message);
                
            }
            
            time3=System.currentTimeMillis();
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ConvertRecoveryInfoToByteArray:\r\n" + 
                "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                "<HomeSite>" + HomeSite + "</HomeSite> " +
                "<FileName>" + FileName + "</FileName>");
            }
            
            hRemoteSMS = new CSMSRqstr();
            
            ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
            
            time4=System.currentTimeMillis();
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ISConnectToRemoteSMS_MT:\r\n" + 
                "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                "<HomeSite>" + HomeSite + "</HomeSite> " +
                "<FileName>" + FileName + "</FileName>");
            }
            
            FileInputStream freadStream;
            
            CSMSFileStruct SMSFile;
            
            //Open FileName for read access
            File hFile = new File(FileName);
            try
            {
                freadStream = new FileInputStream(hFile);
            }
            catch(FileNotFoundException ISExcep)
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT",
                                            "File not found" + FileName+" "+ISExcep.getMessage(),
                                            false, null, ISExcep);
                                            
                message = "ISAddDoc_MT : File "+FileName+" not found";
                throw new JPISException(-7000,message);
                
                
            }
            
            if (lDocSize != hFile.length())
            {
                CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT",
                                            "Size of File to be added has been changed during operation" + FileName,
                                            false, null);
                                            
                /* Close file */
                
                try 
                {
                    if (freadStream != null)
                    freadStream.close();
                }
                catch(IOException e)
                {
                }
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                message = "ISAddDoc_MT : Size of File to be added has been changed during operation "+FileName;
                throw new JPISException(-7000,message);
                
            }
            
            
            boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y") ?
                true : false;
            if (!"U".equals(FileType) &&
                    !"V".equals(FileType) && !oneDocPerPNFile)
            {
                SMSFile = new CSMSFileStruct();
                
                //Recovery info is stored at DocOffset, the document data follows it
                SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value,
                                              196610);
                                              
                lWriteOffset += lRecoverSize;
                
            }
            else
            {
                //Document goes to a file of its own, named after the document index
                if ("U".equals(FileType) ||
                        "V".equals(FileType))
                {
                    strFileName = SMSFilePath.value + "_";
                    strFileName = strFileName + oDocIndex + ".";
                    strFileName = strFileName + FileExt;
                }
                else
                {
                    
                    strFileName = SMSFilePath.value + "_";
                    strFileName = strFileName + oDocIndex + "_";
                    strFileName = strFileName + "d";
                    
                }
                SMSFile = new CSMSFileStruct();
                
                SMSFile.SetFileAttributes(strFileName, SMSLabel.value,
                                                   65536);
                
                //As this is the beginning of file
                lWriteOffset = 0;
            }
            
            time5=System.currentTimeMillis();
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After setting SMSFileAttributes:\r\n" + 
                "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                "<HomeSite>" + HomeSite + "</HomeSite> " +
                "<FileName>" + FileName + "</FileName>");
            }
            
            //Write the document in full-size chunks, reconnecting and retrying on failure
            while (lDocSize >= 634880)
            {
                try{
                
                lStat = readDataFromFile(freadStream, inData);
                
                if (lStat != 634880)
                {
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT", "Unable to read data from the File" + FileName,
                                                false, null);
                    freadStream.close();
                    message = "ISAddDoc_MT : Unable to read data from the File" + FileName;
                    throw new JPISException(-7000, message);
                    
                }
                
                SMSFile.m_nOffset = lWriteOffset;
                SMSFile.m_nSize = 634880;
                
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<HomeSite>" + HomeSite + "</HomeSite> " +
                    "<FileName>" + FileName + "</FileName>");
                }
                
                int count = 0;
                
                while(count<NO_OF_RETRYS)
                {
                    SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
        
                    if (SMSStat == 0)
                    {
                        break;
                    }
                    if (count < (NO_OF_RETRYS-1))
                    {
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        hRemoteSMS = new CSMSRqstr();
                        
                        ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
                        
                        if (CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed, "+
                            "re-trying:\r\n"
                                    + "\t<VolumeId>" + VolumeId + "</VolumeId> "
                                    + "<VolBlockId>" + VolBlockId + "</VolBlockId> "
                                    + "<HomeSite>" + HomeSite + "</HomeSite> " +
                                    "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat +
                                    "</SMSStat>");
                                    
                                    
                        }
                        count++;
                        continue;
                    }
                    else
                    {
                        if (CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                        }
                        String mess = new String(hRemoteSMS.m_errStr);
                        
                        mess = mess + " " + SMSFile.m_sFileName;
                        
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        
                        CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/" + "WriteFile", mess, false, null);
                        
                        freadStream.close();
                        message = "ISAddDoc_MT/WriteFile : " + mess;
                        throw new JPISException(SMSStat, message);
                    }
                }
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                            "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                            "<HomeSite>" + HomeSite + "</HomeSite> " +
                            "<FileName>" + FileName + "</FileName>");
                }
                
                lWriteOffset += 634880;
                lDocSize -= 634880;
                
                }catch(IOException ISExcep)
                {
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile:\r\n"
                        +"\t<VolumeId>" + VolumeId  
                        + "</VolumeId> " + "<VolBlockId>" + VolBlockId + 
                        "</VolBlockId> " + "<HomeSite>" + HomeSite + 
                        "</HomeSite> " + "<FileName>" + FileName + "</FileName>");
                    }    
                    
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    
                    CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT",
                                            "Exception occured while reading from the file" + FileName+" "+ISExcep.getMessage(),
                                            false, null,ISExcep);
                    /* Close input file */
                    try 
                    {
                        if (freadStream != null)
                        freadStream.close();
                    }
                    catch(IOException e)
                    {
                    }
                    
                
                    message = "ISAddDoc_MT : Exception occured while reading from the file" + FileName+" "+ISExcep.getMessage();
                    
                    throw new JPISException(-6012, message);
                }
            }
            
            time6=System.currentTimeMillis();
            
            if (lDocSize > 0 && lDocSize < 634880)
            {
                inData = new byte[lDocSize];
                try
                {
                lStat = readDataFromFile(freadStream, inData);
            
                if (lStat != lDocSize)
                {
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT", "Unable to read data from the File" + FileName,
                                                false, null);
                    freadStream.close();
                    message = "ISAddDoc_MT : Unable to read data from the File "+FileName;
                    throw new JPISException(-7000, message);
                    
                }
                
                SMSFile.m_nOffset = lWriteOffset;
                SMSFile.m_nSize = lDocSize;
                
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile last chunck:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<HomeSite>" + HomeSite + "</HomeSite> " +
                    "<FileName>" + FileName + "</FileName>");
                }
                int count = 0;
                
                while(count < NO_OF_RETRYS)
                {
                    SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
                    
                    if (SMSStat == 0)
                        break;
                    else 
                    {
                        if (count <(NO_OF_RETRYS-1))
                        {
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                            hRemoteSMS = new CSMSRqstr();
                            
                            ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
                            
                            if (CImageServer.DebugLog.isDebugEnabled())
                            {
                                CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed, "+
                                "re-trying:\r\n"
                                        + "\t<VolumeId>" + VolumeId + "</VolumeId> "
                                        + "<VolBlockId>" + VolBlockId + "</VolBlockId> "
                                        + "<HomeSite>" + HomeSite + "</HomeSite> " +
                                        "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat +
                                        "</SMSStat>");
                                        
                                        
                            }
                            count++;
                        }
                        else
                        {
                            if (CImageServer.DebugLog.isDebugEnabled())
                            {
                                CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                            }
                            String mess = new String(hRemoteSMS.m_errStr);
                            
                            mess = mess + " " + SMSFile.m_sFileName;
                            
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                            
                            CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/" + "WriteFile", mess, false, null);
                            
                            freadStream.close();
                            message = "ISAddDoc_MT/WriteFile : " + mess;
                            throw new JPISException(SMSStat, message);
                        }
                                                
                    }
                }
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile last chunck:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                            "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                            "<HomeSite>" + HomeSite + "</HomeSite> " +
                            "<FileName>" + FileName + "</FileName>");
                }
                }
                catch(IOException ISExcep)
                {
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile last chunck:\r\n" + 
                        "\t<VolumeId>" + VolumeId + "</VolumeId> " + 
                        "<VolBlockId>" + VolBlockId + "</VolBlockId> " + 
                        "<HomeSite>" + HomeSite + "</HomeSite> " + 
                        "<FileName>" + FileName + "</FileName>");
                    }    
                    
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    
                    CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT",
                                            "Exception occured while reading from the file" + FileName+" "+ISExcep.getMessage(),
                                            false, null,ISExcep);
                    /* Close input file */
                    try 
                    {
                        if (freadStream != null)
                        freadStream.close();
                    }
                    catch(IOException e)
                    {
                    }
                    
                
                    message = "ISAddDoc_MT : Exception occured while reading from the file " + FileName+" "+ISExcep.getMessage();
                    
                    throw new JPISException(-6012, message);
                }
            }
            
            time7=System.currentTimeMillis();
            
            if (!("U".equals(FileType)) &&
                    !("V".equals(FileType)) && !oneDocPerPNFile)
            {
                    SMSFile.m_nOffset = DocOffset;
                    SMSFile.m_nSize = lRecoverSize;
                
            }
            else
            {
                        strFileName = SMSFilePath.value + "_" ;
                        strFileName = strFileName + oDocIndex ;
                        SMSFile.m_nOffset = 0;
                        SMSFile.m_nSize = lRecoverSize;
                        SMSFile.m_sFileName = strFileName;
            }
                    
            /* Write recovery info */
            SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
            
            time8=System.currentTimeMillis();
            
            if (SMSStat != 0)
            {
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile header failed:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                }
                String mess = new String(hRemoteSMS.m_errStr);
                
                mess = mess + " " + SMSFile.m_sFileName;
                
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                
                CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/" + "WriteFile", mess, false, null);
                
                /* Close input file */
                
                    try 
                    {
                        if (freadStream != null)
                        freadStream.close();
                    }
                    catch(IOException e)
                    {
                    }
                
                
                message = "ISAddDoc_MT/WriteFile : " + mess;
                throw new JPISException(SMSStat, message);
            }
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile header:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName>");
                        
            }
            
            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ISDisconnectFromRemoteSMS_MT:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " +"<FileName>" + FileName + "</FileName>");
                
            }
                
            
            /* Close input file */
            try
            {
                freadStream.close();
            }
            catch(IOException ISExcep)
            {
                CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT","Exception while closing the file "+FileName+" "+
                ISExcep.getMessage(),false, null,ISExcep);
                
                message = "ISAddDoc_MT : Exception while closing the file "+FileName+" "+ISExcep.getMessage();
                throw new JPISException(-6012,message);
            }
            
            endtime=System.currentTimeMillis();
            
            
            
            if(CImageServer.ISPACKTIMELOG)
            {
                String TimeMessage= "Time taken by file: "+FileName+" in ISAddDoc_MT"+
                                "\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+
                                (time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+
                                (time8-time7)+"\t"+(endtime-time8)+"\t"+"Total Time :: "+(endtime-time1);
                   
                    CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT",
                                            TimeMessage, false, null);

            }
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {                    
                CImageServer.DebugLog.debug("ISAddDoc_MT =Before returning from ISAddDoc_MT:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName>");
                    
            }
        
     
        }
        catch(Exception e)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISAddDoc_MT/Exception",e.getMessage(), false, null,e);
                                            
            message = "ISAddDoc_MT/Exception : "+e.getMessage();
            
            if (hRemoteSMS != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode,message);
        
        }
        catch(Error er)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISAddDoc_MT/Error",er.getMessage(), false, null,er);
                                            
            message = "ISAddDoc_MT/Error : "+er.getMessage();
            if (hRemoteSMS != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            
            throw new JPISException(JtsCode,message);
        }
    }
    
}
