package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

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
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Compacts volume blocks and deletes image files on the storage media,
 * and reads file data in bulk.
 */
public class CPISIOInterface implements JPISErrors, JPISConstants,SMSfOpenMode
{
	protected static void ISCompactVolumeBlock_MT(short VolumeId,short SiteId,int VolBlockId,String VolBlockPath,JPDBISDoc[] DocList,CSMSRqstr handleToSMS,JPDBString ImgFileName,JPDBString SMSLabel,JPDBString SMSPath,short DocHeader,short VolBlockHeader,short OldVolumeId,short DiskId,String Version,String CabinetName, short SMSType,JtsImgSrvr JtsIsrvr,JPDBISDoc[] DeletedDocList,JPDBString oneDocumentPerPNFileFlag) throws JPISException
	{
		boolean lastDoc = false;
		String message = null;//String Variable For 2 Types Of Errors
 		try
		{
			//Image File name for the given Doc
			if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISCompactVolumeBlock_MT/BuildImageFileName","Conversion failed while building Image File Name",false,null);
				throw new JPISException(-6001,"ISCompactVolumeBlock_MT/BuildImageFileName : Conversion failed while building Image File Name");
			}
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
			if (Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISCompactVolumeBlock_MT/ProcessSMSPath","Invalid SMS label length",false,null);
				throw new JPISException(-6001,"ISCompactVolumeBlock_MT/ProcessSMSPath : Invalid SMS label length");
			}
			SMSPath.value = new String(SMSFilePath.value);
			JPDBString TempImgFilePath = new JPDBString();
			TempImgFilePath.value = new String(SMSFilePath.value);
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
			switch(SMSType)
			{
				case 2:
				
					/** delete image files from s3, for 1 volblock each document has 2 image files
					**/
						int NoOfDocsInBlock = Array.getLength(DocList);
						AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
						String smsName = null;
						String folderName = null;
						int pos = SMSLabel.value.indexOf(":",0);
						if(pos == -1)
						{
							smsName = SMSLabel.value;
							folderName = "";
						}
						else
						{
							smsName = SMSLabel.value.substring(0,pos);
							folderName = SMSLabel.value.substring(pos+1);
						}
						try
						{
							for( int i = 0; i < NoOfDocsInBlock; i++ )
							{
								int lWriteOffset = DocList[i].m_nVolBlockOffset;
								String strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();						
								objS3.deleteObject(smsName, folderName + "/" + strFileName);
								lWriteOffset += DocHeader;//increase the offset and get the file again
								strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
								objS3.deleteObject(smsName, folderName + "/" + strFileName);
							}	
						}
						catch(AmazonServiceException e)
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," AmazonServiceException occured while compacting volblock : " + e.getMessage(),false,null,e);
							message =  "ISCompactVolumeBlock_MT/Amazon S3 or HCP"+" : AmazonServiceException occured while compacting volblock : " + e.getMessage();
							throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						}
						catch(AmazonClientException e)
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," AmazonClientException occured while compacting volblock : " + e.getMessage(),false,null,e);
							message =  "ISCompactVolumeBlock_MT/Amazon S3 or HCP"+" : AmazonClientException occured while compacting volblock : " + e.getMessage();
							throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						}
					
					break;

				case 3:
					NoOfDocsInBlock = Array.getLength(DocList);
					try
					{
						HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName,SiteId,JtsIsrvr);				

						for( int i = 0; i < NoOfDocsInBlock; i++ )
						{
							int lWriteOffset = DocList[i].m_nVolBlockOffset;
							String strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							try
							{
								hcpClient.setRetention(SMSLabel.value, strFileName, "0");
							}
							catch(HCPException e)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," HCPException occured while setting retention to 0 : " + e.getMessage(),false,null,e);
							}
							hcpClient.deleteObject(SMSLabel.value, strFileName);
							lWriteOffset += DocHeader;//increase the offset and get the file again
							strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							try
							{
								hcpClient.setRetention(SMSLabel.value, strFileName, "0");
							}
							catch(HCPException e)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," HCPException occured while setting retention to 0 : " + e.getMessage(),false,null,e);
							}
							hcpClient.deleteObject(SMSLabel.value, strFileName);
						}
					}
					catch(HCPException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," HCPException occured while compacting volblock : " + e.getMessage(),false,null,e);
						message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP"+" : HCPException occured while compacting volblock : " + e.getMessage();
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
					catch(Exception e)
					{
						CPISGeneral.ErrorLog_MT(-6027,-6027,"ISCompactVolumeBlock_MT/HCP"," Exception occured while compacting volblock : " + e.getMessage(),false,null,e);
						message = "ISCompactVolumeBlock_MT/HCP"+" : Exception occured while compacting volblock : " + e.getMessage();
						throw new JPISException(-6027,message);
					}
					break;
					
				case 4:
					NoOfDocsInBlock = Array.getLength(DocList);
					CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, SiteId, JtsIsrvr);
					String smsName1 = null;
					String folderName1 = null;
					pos = SMSLabel.value.indexOf(":",0);
					if(pos == -1)
					{
						smsName1 = SMSLabel.value;
						folderName1 = "";
					}
					else
					{
						smsName1 = SMSLabel.value.substring(0,pos);
						folderName1 = SMSLabel.value.substring(pos+1);
					}
					CloudBlobContainer container = serviceClient.getContainerReference(smsName1);
					CloudBlockBlob blob = null;
					try
					{	
						for( int i = 0; i < NoOfDocsInBlock; i++ )
						{
							int lWriteOffset = DocList[i].m_nVolBlockOffset;
							String strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							blob = container.getBlockBlobReference(strFileName);
							blob.deleteIfExists();

							lWriteOffset += DocHeader;//increase the offset and get the file again
							strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							blob = container.getBlockBlobReference(strFileName);
							blob.deleteIfExists();
						}
					}
					catch(StorageException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Azure"," StorageException occured while compacting volblock : " + e.getMessage(),false,null,e);
						message =  "ISCompactVolumeBlock_MT/Azure : StorageException occured while compacting volblock : " + e.getMessage();
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
					break;

				default:
					/* Copy the remaining documents into a temporary image file ("TT" prefix),
					   merging documents that lie next to each other into one chunk */
					Array.getLength(DeletedDocList);
					String TempFileName = new String(ImgFileName.value);
					char arrImgFile[] = TempFileName.toCharArray();
					arrImgFile[0] = 'T';
					arrImgFile[1] = 'T';
					TempFileName = new String(arrImgFile);
					TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);

					CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct();
					CSMSFileStruct SMSDestImgFile = new CSMSFileStruct();
					int OffsetInDest = 0;
					SMSSrcImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
					SMSDestImgFile.SetAllAttributes(TempImgFilePath.value,SMSLabel.value,131074,OffsetInDest,VolBlockHeader);

					JPDBInteger ImgFileSize = new JPDBInteger();
					int SMSStat = handleToSMS.GetFileSize(SMSSrcImgFile,ImgFileSize);
					if (SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/GetFileSize",handleToSMS.m_errStr,false,null);
						throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/GetFileSize : "+handleToSMS.m_errStr);
					}

					//Copy the volume block header
					byte[] outData = new byte[VolBlockHeader];
					SMSStat = handleToSMS.ReadFile(SMSSrcImgFile,outData);
					if (SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/ReadFile",handleToSMS.m_errStr,false,null);
						throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/ReadFile : "+handleToSMS.m_errStr);
					}
					SMSStat = handleToSMS.WriteFile(SMSDestImgFile,outData);
					if (SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/WriteFile",handleToSMS.m_errStr,false,null);
						throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/WriteFile : "+handleToSMS.m_errStr);
					}
					OffsetInDest += VolBlockHeader;

					SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196609);
					SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value,196610);

					NoOfDocsInBlock = Array.getLength(DocList);
					int baseDocIndex = 0;
					int WriteSize = 0;
					for( int i = 0; i < NoOfDocsInBlock; i++ )
					{
						//Document reaches beyond the end of the image file: copy the pending chunk and stop
						if (DocList[i].m_nVolBlockOffset + DocList[i].m_nDocSize + DocHeader > ImgFileSize.value)
						{
							if (!lastDoc)
							{
								SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
								SMSSrcImgFile.m_nSize = WriteSize;
								SMSDestImgFile.m_nSize = WriteSize;
								SMSDestImgFile.m_nOffset = OffsetInDest;
								SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
								if (SMSStat != 0)
								{
									CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk",handleToSMS.m_errStr,false,null);
									throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
								}
							}
							return;
						}

						if (DocList[i].m_nVolBlockOffset == WriteSize + DocList[baseDocIndex].m_nVolBlockOffset)
						{
							//Contiguous with the current chunk
							WriteSize += DocList[i].m_nDocSize + DocHeader;
							if (i < NoOfDocsInBlock - 1)
								continue;
							lastDoc = true;
						}

						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
						if (SMSStat != 0)
						{
							CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk",handleToSMS.m_errStr,false,null);
							throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
						}
						OffsetInDest += WriteSize;
						WriteSize = DocList[i].m_nDocSize + DocHeader;
						baseDocIndex = i;

						if (i == NoOfDocsInBlock - 1 && !lastDoc)
						{
							SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
							SMSSrcImgFile.m_nSize = WriteSize;
							SMSDestImgFile.m_nSize = WriteSize;
							SMSDestImgFile.m_nOffset = OffsetInDest;
							SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
							if (SMSStat != 0)
							{
								CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk",handleToSMS.m_errStr,false,null);
								throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
							}
							lastDoc = true;
						}
					}
					break;

			}	
			return;
		}
		catch(Exception e)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCompactVolumeBlock_MT/Exception",e.getMessage(),false,null,e);
							message =  "ISCompactVolumeBlock_MT/Exception"+" : " + e.getMessage();
							throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCompactVolumeBlock_MT/Error",er.getMessage(),false,null,er);
							message =  "ISCompactVolumeBlock_MT/Error"+" : " + er.getMessage();
							throw new JPISException(JtsCode,message);
		}
	}
	
	protected static void ISDeleteImgFile_MT(String SMSLabel,String SMSPath,String FileName,char fileFlag,CSMSRqstr handleToSMS) throws JPISException
	{
		String message = null;//String Variable For 2 Types Of Errors
 		try
		{
			String TempFileName = new String(FileName);
			char arrTemp[] = TempFileName.toCharArray();
			arrTemp[0] = 'T';
			arrTemp[1] = 'T';
			TempFileName = new String(arrTemp);
	
			CSMSFileStruct OrgFile = new CSMSFileStruct();
			OrgFile.m_sFileName = new String(SMSPath);
			OrgFile.m_sVolName = new String(SMSLabel);
			OrgFile.m_sFileName = OrgFile.m_sFileName.concat(FileName);
	
			CSMSFileStruct TmpFile = new CSMSFileStruct();
			TmpFile.m_sFileName = new String(SMSPath);
			TmpFile.m_sVolName = new String(SMSLabel);
			TmpFile.m_sFileName = TmpFile.m_sFileName.concat(TempFileName);
	
			//Get the volume block id from the image file name, used in the error messages
			JPDBInteger lVolBlockId = new JPDBInteger();
			try
			{
				if( FileName.length() == 12 )	/* 12-character image file name */
					CPISGeneral.ConvertTo10(FileName.substring(5,8),lVolBlockId);
				else
					CPISGeneral.ConvertTo10(FileName.substring(5,11),lVolBlockId);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISDeleteImgFile_MT/ConvertTo10","Conversion failed while getting index from Image File",false,null,e);
							message = "ISDeleteImgFile_MT/ConvertTo10"+" : Conversion failed while getting index from Image File";
							throw new JPISException(-6001,message);
			}
	
			if(fileFlag == 'O')
			{
				int SMSStat = handleToSMS.DeleteFile_Comp(OrgFile);
				if (SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISDeleteImgFile_MT/DeleteFile\nFatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value,handleToSMS.m_errStr,false,null);
					throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile"+"\nFatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
				}
				SMSStat = handleToSMS.MoveFile(TmpFile,OrgFile);
				if (SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISDeleteImgFile_MT/MoveFile\nFatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value,handleToSMS.m_errStr,false,null);
					throw new JPISException(SMSStat,"ISDeleteImgFile_MT/MoveFile"+"\nFatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
				}
			}
	
			if(fileFlag == 'T')
			{
				int SMSStat = handleToSMS.DeleteFile_Comp(TmpFile);
				if (SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISDeleteImgFile_MT/DeleteFile\nError : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value,handleToSMS.m_errStr,false,null);
					throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile"+"\nError : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
				}
			}
			return;
		}
		catch(Exception e)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISDeleteImgFile_MT/Exception",e.getMessage(),false,null,e);
							message =  "ISDeleteImgFile_MT/Exception"+" : " + e.getMessage();
							throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISDeleteImgFile_MT/Error",er.getMessage(),false,null,er);
							message =  "ISDeleteImgFile_MT/Error"+" : " + er.getMessage();
							throw new JPISException(JtsCode,message);
		}
	}

	public static int readDataFromFile(FileInputStream freadStream, byte[] inData) throws IOException
	{
		int NoOfBytesRead = 0;
		int TotalNoOfBytesRead = 0;
		while ( TotalNoOfBytesRead < inData.length )
		{
			NoOfBytesRead = freadStream.read(inData, TotalNoOfBytesRead, (inData.length - TotalNoOfBytesRead));
			if ( NoOfBytesRead <= 0 ){
				break;
			}
			TotalNoOfBytesRead = (TotalNoOfBytesRead + NoOfBytesRead);
		}
		return TotalNoOfBytesRead;
	}

}//CPISIOInterface
