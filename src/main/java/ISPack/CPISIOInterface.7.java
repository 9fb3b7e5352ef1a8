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
import java.lang.reflect.Array;

/**
 * The class handles the Image Server IO Interface functions that write
 * volume blocks and documents through the local or a remote SMS.
 */
public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{

    /** Create a new intermediate Volume Block to the Recovery System.
     *	@param VolumeId		volume-id
     *  @param RepSite		The site that owns the volume block
     *	@param RemoteVolBlockInfo : The information needed for recoverying the specified Volume block
     *  @param RemoteSiteAdd   Site Address
     *  @param PortId  Port id
     *	@param VolBlockId Volume Block Id of the volume
     *	@param Version Version of Image server
     */
    protected static void ISCreateIntermediateVolBlock(short VolumeId, short RepSite,
			JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
					short PortId, int VolBlockId,String Version )
														 throws JPISException 
	{
		// sms structures
		CSMSRqstr hRemoteSMS = null;

		// get the filename and filepath for Volume block
        JPDBString ImgFileName = new JPDBString();

		// Build the ImageFileName for SMS
        if (!CPISGeneral.BuildImageFileName(
        										VolumeId,
												VolBlockId,
												RepSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName )
        									) 
		{
			CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock",
        									"Conversion failed while building Image File name");

			throw CImageServer.oExcep;
		}


		// Get the SMS Label and the SMS File Path
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

		// the label and the filepath
        int Stat = CPISGeneral.ProcessSMSPath(
        										RemoteVolBlockInfo.m_strDefVolumePath,
                                                SMSLabel,
                                                SMSFilePath
        									  );
        if(Stat != 0)
		{
        	CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock",
                                               "Invalid SMS label length");

            throw CImageServer.oExcep;
        }
	
		// append the FileName
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		// make the Array for the Recovery information
		byte inData[];

		// convert the recovery info into byte array
        try 
		{
        	inData = CPISGeneral.ConvertVolBlockInfoToByteArray( 
                                            RemoteVolBlockInfo,Version );

        	if (Array.getLength(inData) != 433) 
			{
            	CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray",
											"Recovery info data not build properly");

        		throw CImageServer.oExcep;
        	}
		}
		catch (IOException ISExcep) 
		{
            CPISGeneral.ErrorLog(3,-6012,"ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray",
										"Exception occured while building recovery info data "
												+ ISExcep.getMessage());

        	throw CImageServer.oExcep;
		}

		// volume block header is written at the start of the file
        CSMSFileStruct SMSImgFile = new CSMSFileStruct();

		SMSImgFile.SetAllAttributes(SMSFilePath.value,
										SMSLabel.value,
										65536,
										0,
										433
								   );

		// get the client site
		short ClientSite = CImageServer.oClientSite.getClientSite();

		if(ClientSite <= (short)0 )
		{
			CPISGeneral.ErrorLog(3,-6013,"ISCreateIntermediateVolBlock", 
											"Client not connected to SMS");
			throw CImageServer.oExcep;
		}


		if(ClientSite != RepSite)
		{
			// establish a connection to the remote sms
			hRemoteSMS = new CSMSRqstr();

			// connect to the remote SMS
			ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);
	
			// write the recovery information to file
			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
	
			if(SMSStat != 0) 
			{
				switch(SMSStat)
				{
					case 80:

						// retry with a different open mode
						SMSImgFile.m_nOpenMode = 196609;
	
						// write the recovery information to file
						SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
	
						if(SMSStat != 0)
						{
							String mess = new String(hRemoteSMS.m_errStr);
	
							ISDisconnectFromRemoteSMS(hRemoteSMS);
	
							CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock/WriteFile",mess);
							throw CImageServer.oExcep;
						}
	
						break;
	
	
					default:
	
						String mess = new String(hRemoteSMS.m_errStr);
	
						ISDisconnectFromRemoteSMS(hRemoteSMS);
	
						CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock/WriteFile",mess);
						throw CImageServer.oExcep;
				}
			}
	
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else // local SMS access
		{
			int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);
	
			if(SMSStat != 0) 
			{
				switch(SMSStat)
				{
					case 80:

						// retry with a different open mode
						SMSImgFile.m_nOpenMode = 196609;

						// write the recovery information to file
						SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

						if(SMSStat != 0)
						{
							CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock/WriteFile",
											CImageServer.hSMS.m_errStr);

							throw CImageServer.oExcep;
						}

						break;


					default:

						CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock",
											CImageServer.hSMS.m_errStr);

						throw CImageServer.oExcep;
				}
			}
		}

	}

	
	/** Add a document to the volume Block.
	 * @param VolumeId volume-Id
	 * @param HomeSite The server site that owns the volume block
	 * @param VolBlockId Volume Block Id of the volume
	 * @param VolBlockPath volume block path in the SMS (Temp one)
	 * @param DocInfo Document Information to be stored in the recovery info
	 * @param DocDBInfo Document Information about the doc stored in the DB
	 * @param FileName	File name of the document to be added
	 * @param  DocOffset	offset of the doc
	 * @param HomeAdd   ip address
	 * @param HomePort port
	 * @param Version Image Server Version
	 */
	protected void ISAddDoc1(
							 	short VolumeId,short HomeSite,
		 					 	int VolBlockId,String VolBlockPath,
		 					 	JPISRecoverDoc DocInfo,JPDBRecoverDocData DocDBInfo,
		 					 	String FileName,int DocOffset,
		 					 	String HomeAdd,short HomePort,
		 					 	String Version
							)	throws JPISException
	{			
		// sms structures
		CSMSRqstr hRemoteSMS = null;

		// get the filename and filepath for Volume block
        JPDBString ImgFileName = new JPDBString();

		// Build the ImageFileName for SMS
        if (!CPISGeneral.BuildImageFileName(
        										VolumeId,
												VolBlockId,
												HomeSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName )
        									) 
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDoc1",
										"Conversion failed while building Image File name");

			throw CImageServer.oExcep;
		}


		// Get the SMS Label and the SMS File Path
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

		// get the label and the filepath
        int Stat = CPISGeneral.ProcessSMSPath(
        											VolBlockPath,
                                                    SMSLabel,
                                                    SMSFilePath
        									  );
        if(Stat != 0)
		{
        	CPISGeneral.ErrorLog(3,-6001,"ISAddDoc1", "Invalid SMS label length");

            throw CImageServer.oExcep;
        }
	
		// append the FileName
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);


		// get the client site
		short ClientSite = CImageServer.oClientSite.getClientSite();

		if(ClientSite <= (short)0 )
		{
			CPISGeneral.ErrorLog(3,-6013,"ISAddDoc1", 
									"Client not connected to SMS");
			throw CImageServer.oExcep;
		}
	

		// offset to be used for pointing to the data write offset
		int lWriteOffset = DocOffset;


		int lDocSize = DocInfo.m_nDocSize;

		/* THE BYTE ARRAYS FOR RECOVERY INFO AND DATA BLOCK */

		// size of the array that holds the recovery information
		// to be stored in the file
		int lRecoverSize = 965;

		// convert the recovery info into byte array
		byte recData[]; // recovery data

        try 
		{

			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);

        	if(Array.getLength(recData) != lRecoverSize) 
			{
            	CPISGeneral.ErrorLog(3,-6001,"ISAddDoc1","Recovery info data not build properly");

        		throw CImageServer.oExcep;
        	}
		}
		catch (IOException ISExcep) 
		{
        	CPISGeneral.ErrorLog(3,-6012,"ISAddDoc1","Exception occured while building recovery info data "+ISExcep.getMessage());

        	throw CImageServer.oExcep;
		}
		catch (NullPointerException Nexp) 
		{
        	CPISGeneral.ErrorLog(3,-6020,"ISAddDoc1","Null values while parsing recovery info");

        	throw CImageServer.oExcep;
		}

        // data block size : the size of data to be read at a time from the
		// file and written to sms
		int lDataBlockSize1 = 634880;

		// reference to the file stream buffer for reading
       	File hFile = new File(FileName);
		FileInputStream freadStream;

		try
		{
			freadStream = new FileInputStream(hFile);
		}
		catch(FileNotFoundException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1", "File not found "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}

		if(lDocSize != hFile.length())
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1", 
														"Size of File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
	
        // set all the file information
		CSMSFileStruct SMSFile = new CSMSFileStruct();

		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);

		if(ClientSite == HomeSite)
		{
			// initialize the write offset after the recovery
			// data size
			lWriteOffset += lRecoverSize;
	
    		while(lDocSize >= lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDataBlockSize1];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDataBlockSize1)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
														"Unable to read data from the File");
						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDataBlockSize1;

					int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",
														CImageServer.hSMS.m_errStr);


						freadStream.close();

						throw CImageServer.oExcep;
					}

					lWriteOffset += lDataBlockSize1;	
					lDocSize -= lDataBlockSize1;
				}
				catch(IOException ISExcep)
				{
       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the remaining data
			if(lDocSize > 0 && lDocSize < lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDocSize];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDocSize)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
													"Unable to read data from the File");

						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;

					int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",
													CImageServer.hSMS.m_errStr);

						freadStream.close();

						throw CImageServer.oExcep;
					}
				}
				catch(IOException ISExcep)
				{
       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the recovery information to file
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;

			int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0) 
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",
											CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}	
		else
		{
			// establish a connection to the remote sms
			hRemoteSMS = new CSMSRqstr();

			// connect to the remote SMS
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);

			// initialize the write offset after the recovery
			// data size
			lWriteOffset += lRecoverSize;
	
   			while(lDocSize >= lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDataBlockSize1];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDataBlockSize1)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
														"Unable to read data from the File");
						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDataBlockSize1;

					int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						String mess = new String(hRemoteSMS.m_errStr);

						mess = mess + " " + SMSFile.m_sFileName;

						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);

						freadStream.close();

						throw CImageServer.oExcep;
					}

					lWriteOffset += lDataBlockSize1;	
					lDocSize -= lDataBlockSize1;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);

       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", "Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the remaining data
			if(lDocSize > 0 && lDocSize < lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDocSize];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDocSize)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
													"Unable to read data from the File");
						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;

					int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						String mess = new String(hRemoteSMS.m_errStr);

						mess = mess + " " + SMSFile.m_sFileName;

						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);

						freadStream.close();

						throw CImageServer.oExcep;
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);

       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the recovery information to file
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;

			int SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0) 
			{
				String mess = new String(hRemoteSMS.m_errStr);

				mess = mess + " " + SMSFile.m_sFileName;

				ISDisconnectFromRemoteSMS(hRemoteSMS);

				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
				throw CImageServer.oExcep;
			}

			// disconnect from the remote SMS
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		
		// close the stream
		try
		{
			freadStream.close();
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while closing the file "+ISExcep.getMessage());
        		
        	throw CImageServer.oExcep;
		}
	}


    /**
	 * Create a new intermediate Volume Block to the Recovery System.
	 * @param VolumeId volume-id
 	 * @param RepSite The site that owns the volume block
  	 * @param RemoteVolBlockInfo : The information needed for recoverying the specified Volume block
  	 * @param RemoteSiteAdd   Site Address
 	 * @param PortId Port id
	 * @param VolBlockId Volume Block Id of the volume
	 * @param Version Version of Image server
	 */
	protected void ISCreateIntermediateVolBlock1(
															short VolumeId,short RepSite,
															JPISRecoverVolBlock RemoteVolBlockInfo,
															String RemoteSiteAdd,short PortId,
															int VolBlockId,String Version )
														 throws JPISException 
	{
		// sms structures
		CSMSRqstr hRemoteSMS = null;

		// get the filename and filepath for Volume block
        JPDBString ImgFileName = new JPDBString();

		// Build the ImageFileName for SMS
        if (!CPISGeneral.BuildImageFileName(
        										VolumeId,
												VolBlockId,
												RepSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName )
        									) 
		{
			CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock1",
        									"Conversion failed while building Image File name");

			throw CImageServer.oExcep;
		}


		// Get the SMS Label and the SMS File Path
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

		// the label and the filepath
        int Stat = CPISGeneral.ProcessSMSPath(
        										RemoteVolBlockInfo.m_strDefVolumePath,
                                                SMSLabel,
                                                SMSFilePath
        									  );
        if(Stat != 0)
		{
        	CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock1",
                                               "Invalid SMS label length");

            throw CImageServer.oExcep;
        }
	
		// append the FileName
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		short VolBlockHeader;

		if( Version.trim().equals("3.0") )
		{
			// recovery info size : the size of data that holds the
			// recovery information
			VolBlockHeader = 112;
		}
		else if ( Version.trim().equals("3.5") )
		{
			// recovery info size : the size of data that holds the
			// recovery information
			VolBlockHeader = 433;
		}
		else VolBlockHeader = 0;

		// Version 2.0 does not have volume block header
		if ( !Version.trim().equals("2.0") )
		{
			// make the Array for the Recovery information
			byte inData[];

			// convert the recovery info into byte array
        	try 
			{
        		inData = CPISGeneral.ConvertVolBlockInfoToByteArray( 
                                            RemoteVolBlockInfo,Version );

        		if (Array.getLength(inData) != VolBlockHeader) 
				{
            		CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock1",
											"Recovery info data not build properly");

        			throw CImageServer.oExcep;
        		}
			}
			catch (IOException ISExcep) 
			{
            	CPISGeneral.ErrorLog(3,-6012,"ISCreateIntermediateVolBlock1",
										"Exception occured while building recovery info data "
														+ ISExcep.getMessage());

        		throw CImageServer.oExcep;
			}

			// create volumeblock now
			CSMSFileStruct SMSImgFile = new CSMSFileStruct();

			SMSImgFile.SetAllAttributes(SMSFilePath.value,
										SMSLabel.value,
										65536,
										0,
										VolBlockHeader
								   			);

			// get the client site
			short ClientSite = CImageServer.oClientSite.getClientSite();

			if(ClientSite <= (short)0 )
			{
				CPISGeneral.ErrorLog(3,-6013,"ISCreateIntermediateVolBlock1", 
											"Client not connected to SMS");
				throw CImageServer.oExcep;
			}


			if(ClientSite != RepSite)
			{
				// establish a connection to the remote sms
				hRemoteSMS = new CSMSRqstr();

				// connect to the remote SMS
				ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);

				// write the recovery information to file
				int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);

				if(SMSStat != 0) 
				{
					switch(SMSStat)
					{
						case 80:

							// retry with a different open mode
							SMSImgFile.m_nOpenMode = 196609;

							// write the recovery information to file
							SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);

							if(SMSStat != 0)
							{
								String mess = new String(hRemoteSMS.m_errStr);

								CPISGeneral.ErrorLog(1,SMSStat,
												"ISCreateIntermediateVolBlock1/WriteFile",mess);

								ISDisconnectFromRemoteSMS(hRemoteSMS);

								throw CImageServer.oExcep;
							}

							break;


						default:

							String mess = new String(hRemoteSMS.m_errStr);

							CPISGeneral.ErrorLog(1,SMSStat,
												"ISCreateIntermediateVolBlock1/WriteFile",mess);

							ISDisconnectFromRemoteSMS(hRemoteSMS);

							throw CImageServer.oExcep;
					}
				}

				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			else // local SMS access
			{
				int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

				if(SMSStat != 0) 
				{
					switch(SMSStat)
					{
						case 80:

							// retry with a different open mode
							SMSImgFile.m_nOpenMode = 196609;

							// write the recovery information to file
							SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

							if(SMSStat != 0)
							{
								CPISGeneral.ErrorLog(1,SMSStat,"ISCreateIntermediateVolBlock1/WriteFile",
													CImageServer.hSMS.m_errStr);

								throw CImageServer.oExcep;
							}

							break;

						default:

							CPISGeneral.ErrorLog(1,SMSStat,"ISCreateIntermediateVolBlock",
																CImageServer.hSMS.m_errStr);
							throw CImageServer.oExcep;
					}
				}
			}
		}	// if ( !Version.trim().equals("2.0") )
	}	// ISCreateIntermediateVolBlock1


} // CPISIOInterface
