package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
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

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{ 
	/**
	* This function is used to Replicate a Doc in a barrel.
	*/
	protected void ISAddDoc1_MT	(	short VolumeId,
									short HomeSite,
									int VolBlockId,
									String VolBlockPath,
									JPISRecoverDoc DocInfo,
									JPDBRecoverDocData DocDBInfo,
									String FileName,
									int DocOffset,
									
									/*Information needed for SMS Server connection */
									String HomeAdd,
									short  HomePort,
									String Version
								)throws JPISException
	{
		CSMSRqstr		hRemoteSMS			= null; 
		int				Stat				= 0;
		String			message				= null;
		JPDBString  	ImgFileName			= new JPDBString();
		
		boolean			Conv				= false;
		
		try
		{
			//Build the name of the Image File which will be on the SMS Server
			Conv = CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0,Version,ImgFileName);
			if(!Conv)
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISAddDoc1_MT",
													"Conversion failed while building Image File name",
													false, 
													null
												);
				
				message = "ISAddDoc1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			
			JPDBString SMSLabel		= new JPDBString();
			JPDBString SMSFilePath	= new JPDBString();
			
			// Process the SMSPath
			Stat =CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel,SMSFilePath);
			
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISAddDoc1_MT",
													"Invalid SMS label length",
													false, 
													null
												);
													
				message = "ISAddDoc1_MT : Invalid SMS label length";
				throw new JPISException(-6001,message);
			}
				
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
			// Read data from the Source File and Write It to the Destination Barrel
			
			int lWriteOffset	= (int)DocOffset;		// Initiallize the Offset where the data is to be written
			int lDocSize		= DocInfo.m_nDocSize;	// Set the Size of document
			int lRecoverSize	= 965;
			
			byte[] recData = null;
			
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
				if(Array.getLength(recData)!= (lRecoverSize))
				{
					CPISGeneral.ErrorLog_MT	(	
														3,
														-6001,
														"ISAddDoc1_MT",
														"Recovery info data not build properly",
														false, 
														null
													);
													
					message = "ISAddDoc1_MT : Recovery info data not build properly";
					throw new JPISException(-6001,message);
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6012,
													"ISAddDoc1_MT",
													"Exception occured while building recovery info data "+ISExcep.getMessage(),
													false, 
													null,
													ISExcep
												);
												
				message = "ISAddDoc1_MT : Exception occured while building recovery info data " 
					+ ISExcep.getMessage();
				throw new JPISException(-6012,message);
				
			}
			catch(NullPointerException e)
			{	
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6020,
													"ISAddDoc1_MT",
													"Null values while parsing recovery info",
													false, 
													null,
													e
												);
				
				message = "ISAddDoc1_MT : Null values while parsing recovery info";
				throw new JPISException(-6020,message );

			}
			
						
			/* Open the Source file for reading data */
			File hFile = new File (FileName);
			FileInputStream freadStream;
			try 
			{
				freadStream = new FileInputStream(hFile);
			}
			catch(FileNotFoundException ISExcep)
			{
				CPISGeneral.ErrorLog_MT
					(	
						4,
						-7000,
						"ISAddDoc1_MT",
						"File not found "+FileName+" "+ISExcep.getMessage(), 
						false,
						null,				
						ISExcep
					);
				
				message = "ISAddDoc1_MT : File not found "+FileName+" "+ISExcep.getMessage();
				throw new JPISException(-7000,message);
			}
					
			if(lDocSize != hFile.length())
			{
				CPISGeneral.ErrorLog_MT(4,
												 -7000,
												 "ISAddDoc1_MT",
												 "Size of File to be added has been changed during operation "+FileName,
												 false, 
												 null										
										  );				
				message = "ISAddDoc1_MT : Size of File to be added has been changed during operation "+FileName;
				throw new JPISException(-7000,message); 
			}
			/***************** Replication of Document is Done in 2 steps *******************/
			/***************** STEP 1. Copy the Data from the source File to the destination Barrel starting at the DocOffset *****/
			/***************** STEP 2. Copy the Recovery info at the DocOffset after copying the Data *******/
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			
			SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);	
			
			/*Now Connect to the Home SMS server */
			
			hRemoteSMS = new CSMSRqstr();
			
			ISConnectToRemoteSMS_MT(hRemoteSMS,HomeAdd,HomePort,false,(RandomAccessFile)null);
			
			lWriteOffset += lRecoverSize;		
			//populate the buffer according to the size of data (DocInfo.DocSize)	
			
			
			int SMSStat = 0;
			
			while((lDocSize) >= 634880)
			{
				try
				{
					byte inData[]	= new byte[634880]; 
					int lStat = readDataFromFile(freadStream, inData);
					if(lStat != 634880)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
						
						CPISGeneral.ErrorLog_MT	(	
															4,
															-7000,
															"ISAddDoc1_MT",
															"Unable to read data from the File "+FileName, 
															false,
															null
														);
						freadStream.close();
						message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
						throw new JPISException(-7000,message);
					}
					//Attributes for the file
					SMSFile.m_nOffset 	= lWriteOffset; 
					SMSFile.m_nSize 	= 634880;
					//write to the file
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if (SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						mess += " "+SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, (RandomAccessFile)null);
						CPISGeneral.ErrorLog_MT	(	
															1,
															SMSStat,
															"ISAddDoc1_MT/WriteFile",
															mess, 
															false,
															null
														);
						freadStream.close();
						message = "ISAddDoc1_MT : "+mess;
						throw new JPISException(SMSStat,message);
					}
					
					lWriteOffset += 634880;
					lDocSize -= 634880;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
					CPISGeneral.ErrorLog_MT	(	
														4,
														-6012,
														"ISAddDoc1_MT",
														"Exception occured while reading from the file "+FileName+" "+ISExcep.getMessage(),
														false,
														null,
														ISExcep
													);	
					message = "ISAddDoc1_MT : Exception occured while reading from the file "+FileName+" "+ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}
			}
			
			/*	If all the data Has not been copied i.e. lDocSize has not reached 0 then the remaining data is smaller than one packet
				And hence will not fill a packet completely */
			if ((lDocSize > 0) && (lDocSize < 634880))
			{
				byte inData[]	=	new byte[lDocSize];
				try
				{
					int lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
						
						CPISGeneral.ErrorLog_MT	(	
															4,
															-7000,
															"ISAddDoc1_MT",
															"Unable to read data from the File " + FileName, 
															false,
															null	
														);
						freadStream.close();
						message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
						throw new JPISException(-7000,message);
					}
					//Attributes for the file
					SMSFile.m_nOffset	= lWriteOffset;
					SMSFile.m_nSize		= lDocSize;
					//write to the file
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					
					if (SMSStat != 0)
					{
						String mess  = new String(hRemoteSMS.m_errStr);
						mess += " "+SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, (RandomAccessFile)null);
						CPISGeneral.ErrorLog_MT	(	
															1,
															SMSStat,
															"ISAddDoc1_MT/WriteFile",
															mess,
															false,
															null
														);
						freadStream.close();
						
						message = "ISAddDoc1_MT : "+mess;
						throw new JPISException(SMSStat,message);
						
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);							
					CPISGeneral.ErrorLog_MT	(	
														4,
														-6012,
														"ISAddDoc1_MT",
														"Exception occured while reading from the file " + FileName + " " + ISExcep.getMessage(),
														false,
														null,
														ISExcep
													);	
					message = "ISAddDoc1_MT : Exception occured while reading from the file "+FileName+" "+ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}
			}///------------End Of Step I
			
			
			SMSFile.m_nOffset	= DocOffset;
			SMSFile.m_nSize		= lRecoverSize;
			//write to the file
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			
			if (SMSStat != 0)
			{
				String mess  = new String(hRemoteSMS.m_errStr);
				mess += " "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, (RandomAccessFile)null);
				CPISGeneral.ErrorLog_MT	(	
													1,
													SMSStat,
													"ISAddDoc1_MT/WriteFile",
													mess, 
													false,
													null
												);
												
				message = "ISAddDoc1_MT/WriteFile : "+mess;
				throw new JPISException(SMSStat,message);
			}										///------------End Of Step II
							
			//Disconnect from SMS Server
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);	
			try
			{
				freadStream.close();
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog_MT	(
													4,
													-6012,
													"ISAddDoc1_MT",
													"Exception occured while closing the file "+FileName+" "+ISExcep.getMessage(), 
													false,
													null,
													ISExcep
												);				
				message = "ISAddDoc1_MT : Exception occured while closing the file "+FileName+" "+ISExcep.getMessage();
				throw new JPISException(-6012,message);
			}								
			
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISAddDoc1_MT/Exception",
										e.getMessage(),
										false,
										null,
										e
									);
			
			message = "ISAddDoc1_MT/Exception : "+e.getMessage(); 
			if(hRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
				
			
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISAddDoc1_MT/Error",
										er.getMessage(),
										false,
										null,
										er	
									);
					
			message = "ISAddDoc1_MT/Error : "+er.getMessage();
			
			if(hRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(RandomAccessFile)null);
				
			
			throw new JPISException(JtsCode,message);
		}
	}
	
	/**
	* This function is used to Create a Volume Block.
	*/
	public static void ISCreateIntermediateVolBlock1_MT	(	short VolumeId,
															short RepSite,	
															JPISRecoverVolBlock RemoteVolBlockInfo,
															/*Info for the Remote SMS*/
															CSMSRqstr hRemoteSMS,
															String RemoteSiteAdd,
															short PortId,
															int VolBlockId,
															String Version,
															
															boolean RepLogFlag,
															RandomAccessFile repLogFile
														)	throws JPISException
	{
		CSMSRqstr LhRemoteSMS		= null;
		
		boolean SMSCloseConFlag		= false;				//Flag for closing connectionToRemote SMS
		String message = null;
		
		try
		{
			
			//Check if the PortId lies within the range
			if((PortId < 0) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISCreateIntermediateVolBlock1_MT",
													"Invalid PortId specified for SMS.",
													RepLogFlag,
													repLogFile
												);
												
				message = "Invalid PortId : "+PortId+" specified for SMS.";
				throw new JPISException(-6001,message);
			}
			
			if((hRemoteSMS == null) && (RemoteSiteAdd == null))
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISCreateIntermediateVolBlock1_MT",
													"Invalid Socket Handle or Connection parameters to connect to SMS.",
													RepLogFlag,
													repLogFile
												);
												
				message = "Invalid Socket Handle or Connection parameters to connect to SMS.";
				throw new JPISException(-6001,message);
			}
			
			if(hRemoteSMS == null) // Connect to the Remote SMS
			{
				try
				{
					LhRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(LhRemoteSMS, RemoteSiteAdd,PortId,RepLogFlag,repLogFile);				
					SMSCloseConFlag = true;
				}
				catch(JPISException SMSExcep)
				{
					LhRemoteSMS  = null;
					int SMSCode= SMSExcep.m_nError;
					CPISGeneral.ErrorLog_MT(	1,
													SMSCode,
													"ISCreateIntermediateVolBlock1_MT",
													SMSExcep.m_strMsg,
													RepLogFlag,
													repLogFile,
													SMSExcep
												);
					
					message = SMSExcep.m_strMsg;
					throw new JPISException(SMSCode,message);
					
				}	
			}
			else
			{
				// Point the LhRemoteSMS to the given SMS Handle
				LhRemoteSMS = hRemoteSMS;	
			}
						
			//Create the Img file 
			JPDBString ImgFileName = new JPDBString();
			
			boolean Conv = CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short)0, (short)0,Version,ImgFileName);
			
			if(!Conv)
			{
				CPISGeneral.ErrorLog_MT(	
													3,
													-6001,
													"ISCreateIntermediateVolBlock1_MT",
													"Conversion failed while building Image File name",
													RepLogFlag,
													repLogFile
												);
												
				message = "Conversion failed while building Image File name"; 
				if(SMSCloseConFlag)
					ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
				
				throw new JPISException(-6001,message  );
			}
			
			JPDBString SMSLabel		= new JPDBString();
			JPDBString SMSFilePath	= new JPDBString();
			
			//Process the SMSPath
			int Stat=CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel,SMSFilePath);
							   
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(	
												3,
												-6001,
												"ISCreateIntermediateVolBlock1_MT",
												"Invalid SMS label length", 
												RepLogFlag,
												repLogFile	
											);
						
				message = "Invalid SMS label length";	  
				if(SMSCloseConFlag)
					ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
				
				throw new JPISException(-6001,message);
			}

			SMSFilePath.value 		= SMSFilePath.value.concat(ImgFileName.value);
						
				
			byte[] inData = null;  
			short VolBlockHeader = 0;	
			
			// Header length of the volume block depends on the version
			if(Version.trim().equals("3.0")) 
				VolBlockHeader = 112;  
			else if((Version.trim().equals("3.5")) || (Version.trim().equals("4.0"))) 
				VolBlockHeader = 433;  
			
			
			if(!Version.trim().equals("2.0"))
			{
				try
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);
					if(Array.getLength(inData)!= VolBlockHeader)
					{
						CPISGeneral.ErrorLog_MT(	
															3,
															-6001,
															"ISCreateIntermediateVolBlock1_MT",
															"Recovery info data not build properly",
															RepLogFlag, 
															repLogFile
														);
						message = "Recovery info data not build properly";
						if(SMSCloseConFlag)
							ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
						
						throw new JPISException(-6001,message );
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT	(	
														3,
														-6012,
														"ISCreateIntermediateVolBlock1_MT",
														"Exception occured while building recovery info data "+ISExcep.getMessage(), 
														RepLogFlag,
														repLogFile,
														ISExcep
													);
					
					message = "Exception occured while building recovery info data " + ISExcep.getMessage();
					if(SMSCloseConFlag)
						ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 			
					throw new JPISException(-6012,message);		
				}

			
				CSMSFileStruct SMSImgFile	= new CSMSFileStruct(); 
				SMSImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);
				int SMSStat = LhRemoteSMS.WriteFile(SMSImgFile,inData);
				
				if (SMSStat != 0)
				{
					switch (SMSStat)
					{
						case 80:
						{
								// The file already exists on the SMS; overwrite it.
								SMSImgFile.m_nOpenMode = 196609;
								SMSStat = LhRemoteSMS.WriteFile(SMSImgFile,inData);
								if (SMSStat  != 0)
								{									
									String mess  = new String(LhRemoteSMS.m_errStr);									
									CPISGeneral.ErrorLog_MT	(	
																		1,
																		SMSStat,
																		"ISCreateIntermediateVolBlock1_MT/WriteFile",
																		mess,
																		RepLogFlag,
																		repLogFile
																	);
									if(SMSCloseConFlag)
										ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
						
									message = mess;		
									throw new JPISException(SMSStat,message);
								}
								break;
						}
						default:
						{
								String mess = new String(LhRemoteSMS.m_errStr);
								
								CPISGeneral.ErrorLog_MT	(	
																	1,
																	SMSStat,
																	"ISCreateIntermediateVolBlock1_MT/WriteFile",
																	mess, 
																	RepLogFlag,
																	repLogFile
																);
								if(SMSCloseConFlag)
									ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
																
								message = mess;
								throw new JPISException(SMSStat,message);
						}
					}		
				}						
					
			}
				
			// Disconnect from the Remote SMS if connected.			
			if(SMSCloseConFlag)
				ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
		
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISCreateIntermediateVolBlock1_MT/Exception",
										e.getMessage(),
										false,
										null,
										e
									);
			
			message = "ISCreateIntermediateVolBlock1_MT/Exception : "+e.getMessage(); 
			if(LhRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
			
			
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISCreateIntermediateVolBlock1_MT/Error",
										er.getMessage(),
										false,
										null,
										er	
									);
							
			message = "ISCreateIntermediateVolBlock1_MT/Error : "+er.getMessage();
			
			if(LhRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
		
				
			throw new JPISException(JtsCode,message);
		}
	}

}
