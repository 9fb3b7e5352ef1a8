package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISGetDocString;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

/**
 * Static helpers that read document and volume-block data from the SMS store,
 * update volume names, block sizes and replicate types, and write the results back.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{
    protected static void ISGetDocString(String SMSLabel,
                                         String SMSFilePath,
                                         int DocStart,
                                         int FileSize,
                                         JPISGetDocString DocString,
                                         JPDBShort NoOfDocs
                                        )
        throws JPISException
    {
        int count = 0,ReadSize,TagSize = 5,Stat,beginIndex = 0,fromIndex = 0;
        byte[] PartStr = null,ReadStr = null,TmpPartStr = null;
        byte[] OutData;
        CSMSFileStruct SMSFile = new CSMSFileStruct(); 
        String str = new String();
        String tagString = new String("ISDOC");

        SMSFile.SetFileAttributes(SMSFilePath,SMSLabel,196609);

        ReadSize = 960;

        while((DocStart < FileSize) && ((FileSize-DocStart) >= 634880))    // 634880 = 512 * 1240
        {
            OutData = new byte[634880];
            SMSFile.m_nSize = 634880;            
            SMSFile.m_nOffset = DocStart;
            
            Stat = CImageServer.hSMS.ReadFile(SMSFile,OutData);
            if(Stat != 0)      
            {
      		    CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile", CImageServer.hSMS.m_errStr);		
                throw CImageServer.oExcep;
				
			}	
            else
       		{
				if(PartStr == null)
					PartStr = OutData;
				else
				{
					TmpPartStr = new byte[PartStr.length + OutData.length];
					System.arraycopy(PartStr,0,TmpPartStr,0,PartStr.length);
					System.arraycopy(OutData,0,TmpPartStr,PartStr.length,OutData.length);					
					PartStr = TmpPartStr;
				}

                int len      = PartStr.length;                
                while(true)
                {                    
                    try
                    {
                        beginIndex =  CPISGeneral.getBinaryStartIndex(PartStr,tagString.getBytes(CImageServer.ISEncoding),fromIndex);
                    } 
                    catch (UnsupportedEncodingException e) 
					{
                        CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile","Encoding not supported :" + e.getMessage());		
                        throw CImageServer.oExcep;
                    }
                    
                    if(beginIndex == -1)
                    {
                        DocStart += (len-TagSize+1);
                        PartStr = null;
                        beginIndex = fromIndex = 0;
                        break;                        
                    }
                    fromIndex  = beginIndex+TagSize;
                    DocStart += beginIndex;
                    
                    if((fromIndex + ReadSize) > len)
                    {
                        beginIndex = fromIndex = 0;
                        PartStr = null;
                        break;
                    }
                    JPISRecoverDoc  recDoc = new JPISRecoverDoc();
                    
                    try
                    {
                        ReadStr = new byte[ReadSize];
                        System.arraycopy(PartStr,fromIndex,ReadStr,0,ReadSize);
                        CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr,recDoc,new JPDBRecoverDocData());
                    }
                    catch(IOException e)
                    {
      			        CPISGeneral.ErrorLog(3,-6012,"ISGetDocString/ConvertByteArrayToRecoveryInfo","Exception occured while preparing Recovery info "+ e.getMessage());		
                        throw CImageServer.oExcep;	
                    }
                   	str=str.concat(recDoc.m_nDocIndex + "#" + recDoc.m_nDocSize + "#" + DocStart + ",");
				    count++;
                    DocStart = DocStart + TagSize + ReadSize;
                    fromIndex  += ReadSize;
                    if((fromIndex + recDoc.m_nDocSize) >= len)
                    {
                        DocStart += recDoc.m_nDocSize;
                        beginIndex = fromIndex = 0;
                        PartStr = null;
                        break;
                    }
                    else
                    {
                        DocStart +=  recDoc.m_nDocSize;
                        beginIndex += TagSize + ReadSize + recDoc.m_nDocSize;
                        len -= beginIndex;
                        TmpPartStr = new byte[PartStr.length - beginIndex];
                        System.arraycopy(PartStr,beginIndex,TmpPartStr,0,TmpPartStr.length);
                        PartStr = TmpPartStr;
                        len = PartStr.length;
                        beginIndex = fromIndex = 0;
                    }
                }
            }
        } // end of while reading .Doc
        if((DocStart < FileSize) && ((FileSize-DocStart) < 634880))
        {
            OutData = new byte[FileSize-DocStart];
            SMSFile.m_nOffset = DocStart;
            SMSFile.m_nSize = FileSize-DocStart;

            Stat = CImageServer.hSMS.ReadFile(SMSFile,OutData);
            if(Stat != 0)      
                {
      				CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile", CImageServer.hSMS.m_errStr);
                    throw CImageServer.oExcep;
				}
                else
                {
    				if(PartStr == null)
						PartStr = OutData;
					else
					{
						TmpPartStr = new byte[PartStr.length + OutData.length];
						System.arraycopy(PartStr,0,TmpPartStr,0,PartStr.length);
						System.arraycopy(OutData,0,TmpPartStr,PartStr.length,OutData.length);
						PartStr = TmpPartStr;
					}

                    int len = PartStr.length;
                    while(true)
                    {

                        try
                        {
                            beginIndex =  CPISGeneral.getBinaryStartIndex(PartStr,tagString.getBytes(CImageServer.ISEncoding),fromIndex);
                        } 
                        catch (UnsupportedEncodingException e) 
					    {
                            CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile", "Encoding not supported :" + e.getMessage());		
                            throw CImageServer.oExcep;
                        }
                    
                        if(beginIndex == -1)
                        {
                            DocStart += len;
                            beginIndex = fromIndex = 0;
                            break;                        
                        }

                        DocStart += beginIndex;
                        fromIndex = beginIndex + TagSize;
                        JPISRecoverDoc  recDoc = new JPISRecoverDoc();

                        try
                        {
                            ReadStr = new byte[ReadSize];
                            System.arraycopy(PartStr,fromIndex,ReadStr,0,ReadSize);
                            CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr,recDoc,new JPDBRecoverDocData());
                        }
                        catch(IOException e)
                        {
      			            CPISGeneral.ErrorLog(3,-6012,"ISGetDocString/ConvertByteArrayToRecoveryInfo","Exception occured while preparing Recovery info "+ e.getMessage());		
                            throw CImageServer.oExcep;	
                        }
       					str=str.concat(recDoc.m_nDocIndex + "#" + recDoc.m_nDocSize + "#" + DocStart + ",");
                        count++;
						DocStart = DocStart + ReadSize + recDoc.m_nDocSize + TagSize;
                        beginIndex += TagSize + ReadSize + recDoc.m_nDocSize;
                        if(beginIndex >= len)
                            break;
                        else
                        {
                            len -= beginIndex;
                            TmpPartStr = new byte[PartStr.length - beginIndex];
                            System.arraycopy(PartStr,beginIndex,TmpPartStr,0,TmpPartStr.length);
                            PartStr = TmpPartStr;
                            len = PartStr.length;
                            beginIndex = fromIndex = 0;
                        }
                    }
  		        }
            }
            DocString.m_strDocString = new String(str);		
            DocString.m_nNextDocStart = DocStart;
            NoOfDocs.value = (short)count;
        }

    protected static void ISRenameVolume( short VolumeId,
									  int VolBlockId, 
									  short SiteId,
									  String VolBlockPath,
									  String SiteAddress,
									  short PortId,
									  String NewVolumeName,
									  CSMSRqstr handleToSMS,
									  String Version
									)
  			throws JPISException
	{
	int Stat;
	JPDBString ImgFileName = new JPDBString();

	if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName)) 		// 0 - Pass dummyusage and dummy CopyInd!
	  	{
		CPISGeneral.ErrorLog(3,-6001,"ISRenameVolume","Conversion failed while building Image File name");		
		throw CImageServer.oExcep;
		}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(3,-6001,"ISRenameVolume","Invalid SMS label length");		
		throw CImageServer.oExcep;
		}

	short VolBlockHeader;
	if(Version.trim().equals("3.0"))
		VolBlockHeader = 112;
	else
		if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;

	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	//  Open volume block file for read and write
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);

	short ClientSite = CImageServer.oClientSite.getClientSite();
	if(ClientSite < 0)
		{
 		CPISGeneral.ErrorLog(3,-6013,"ISRenameVolume","Client not connected to SMS");
 		throw CImageServer.oExcep;
		}

	if(Version.trim().equals("2.0"))
		return;

	byte[] outData = new byte[VolBlockHeader];
	Stat = handleToSMS.ReadFile(SMSFile,outData);
	if(Stat != 0)      
		{
		CPISGeneral.ErrorLog(1,Stat,"ISRenameVolume/ReadFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
			
	JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
	byte[] inData = null;
	try
		{
		CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
		}
	catch(IOException e)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISRenameVolume/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ e.getMessage());		
		throw CImageServer.oExcep;	
		}

	VolBlkInfo.m_strVolumeName = new String(NewVolumeName);

	// Write back to SMS the updated VolBlk recovery info

	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

	try
		{
		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
        if(Array.getLength(inData) != VolBlockHeader)
            {
            CPISGeneral.ErrorLog(3,-6001,"ISRenameVolume/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");		
            throw CImageServer.oExcep;
            }
		}
	catch(IOException ISExcep)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISRenameVolume/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ ISExcep.getMessage());		
		throw CImageServer.oExcep;	
		}

	Stat = handleToSMS.WriteFile(SMSFile,inData);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(1,Stat,"ISRenameVolume/WriteFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
	}

    protected static void ISChangeVolBlockSize( short VolumeId,
									  int VolBlockId, 
									  short SiteId,
									  String VolBlockPath,
									  String SiteAddress,
									  short PortId,
									  short NewVolBlockSize,
									  CSMSRqstr handleToSMS,
									  String Version
									)
  			throws JPISException
	{
	int Stat;
	JPDBString ImgFileName = new JPDBString();

	if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName)) 		// 0 - Pass dummyusage and dummy CopyInd!
	  	{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeVolBlockSize","Conversion failed while building Image File name");		
		throw CImageServer.oExcep;
		}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeVolBlockSize","Invalid SMS label length");		
		throw CImageServer.oExcep;
		}

	short VolBlockHeader;
	if(Version.trim().equals("3.0"))
		VolBlockHeader = 112;
	else
		if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;

	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	//  Open volume block file for read and write
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);

	short ClientSite = CImageServer.oClientSite.getClientSite();
	if(ClientSite <= 0)
		{
 		CPISGeneral.ErrorLog(3,-6013,"ISChangeVolBlockSize","Client not connected to SMS");
 		throw CImageServer.oExcep;
		}

	if(Version.trim().equals("2.0"))
		return;

	byte[] outData = new byte[VolBlockHeader];
	Stat = handleToSMS.ReadFile(SMSFile,outData);
	if(Stat != 0)      
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeVolBlockSize/ReadFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
			
	JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
	byte[] inData = null;
	try
		{
		CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
		}
	catch(IOException e)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeVolBlockSize/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ e.getMessage());		
		throw CImageServer.oExcep;	
		}
    VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
	// Write back to SMS the updated VolBlk recovery info

	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

	try
		{
		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
        if(Array.getLength(inData) != VolBlockHeader)
            {
            CPISGeneral.ErrorLog(3,-6001,"ISChangeVolBlockSize/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");		
            throw CImageServer.oExcep;
            }
		}
	catch(IOException ISExcep)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeVolBlockSize","Exception occured while preparing Recovery info data "+ ISExcep.getMessage());		
		throw CImageServer.oExcep;	
		}

	Stat = handleToSMS.WriteFile(SMSFile,inData);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeVolBlockSize/WriteFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
    }

    protected static void ISChangeReplicateType( short VolumeId,
									  int VolBlockId, 
									  short SiteId,
									  String VolBlockPath,
									  String SiteAddress,
									  short PortId,
									  char NewReplicateType,
									  CSMSRqstr handleToSMS,
									  String Version
									)
  			throws JPISException
	{
	int Stat;
	JPDBString ImgFileName = new JPDBString();

	if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName)) 		// 0 - Pass dummyusage and dummy CopyInd!
	  	{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeReplicateType","Conversion failed while building Image File name");		
		throw CImageServer.oExcep;
		}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeReplicateType","Invalid SMS label length");		
		throw CImageServer.oExcep;
		}

	short VolBlockHeader;
	if(Version.trim().equals("3.0"))
		VolBlockHeader = 112;
	else
		if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;

	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	//  Open volume block file for read and write
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);

	short ClientSite = CImageServer.oClientSite.getClientSite();
	if(ClientSite < 0)
		{
 		CPISGeneral.ErrorLog(3,-6013,"ISChangeReplicateType","Client not connected to SMS");
 		throw CImageServer.oExcep;
		}

	if(Version.trim().equals("2.0"))
		return;

	byte[] outData = new byte[VolBlockHeader];
	Stat = handleToSMS.ReadFile(SMSFile,outData);
	if(Stat != 0)      
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeReplicateType/ReadFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
			
	JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
	byte[] inData = null;
	try
		{
		CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
		}
	catch(IOException e)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeReplicateType/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ e.getMessage());		
		throw CImageServer.oExcep;	
		}

	VolBlkInfo.m_cReplicateType = NewReplicateType;
	// Write back to SMS the updated VolBlk recovery info

	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

	try
		{
		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
        if(Array.getLength(inData) != VolBlockHeader)
            {
            CPISGeneral.ErrorLog(3,-6001,"ISChangeReplicateType/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");		
            throw CImageServer.oExcep;
            }
		}
	catch(IOException ISExcep)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeReplicateType/ConvertVolBlockInfoToByteArray","Exception occured while preparing recovery info data "+ ISExcep.getMessage());		
		throw CImageServer.oExcep;	
		}

	Stat = handleToSMS.WriteFile(SMSFile,inData);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeReplicateType/WriteFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
    }

} // class ends
