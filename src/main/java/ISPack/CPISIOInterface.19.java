package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
	{

	// Writes a document buffer and its recovery info to the SMS of the document's home site.
	protected static void ISAddDocFromBuffer1_MT( short VolumeId, // I : Volume Id
		short HomeSite, // I : Document's Home Site Id
		int VolBlockId, // I : Volume block id from document input
		String VolBlockPath, // I : Path to the volume block file [<SMS_Label>:]<full_path>
		JPISRecoverDoc DocInfo, // I : Image document info
		JPDBRecoverDocData DocDBInfo,
		byte [] Buf, // I : Byte buffer of size DocInfo.m_nDocSize
		int DocOffset, // I : Start of recovery information
		String HomeAdd, // I : Socket address of Home Site
		short HomePort, // I : Port of remote Home Site SMS interface
		String Version, // I : Indicates the version of the recovery information.
		JPDBString oneDocumentPerPNFileFlag // I : "Y" to write each document to its own file.
		) throws JPISException
		{
		CSMSRqstr hRemoteSMS = null; // Handle for the SMS client
		String message=null;
		
		
		JPDBString ImgFileName= new JPDBString();
		try
		{
		if ( CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite,
											(short)0, // DocLocation not used for docblock file
											(short)0, // DocLocation not used for docblock file
											Version,
											ImgFileName)
											!= true )
			{
				CPISGeneral.ErrorLog_MT( 3,
											  -6001,
											  "ISAddDocFromBuffer1_MT",
											  "Conversion failed while building Image File name",
											  false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Conversion failed while building Image File name";
				throw( new JPISException( -6001,message) );
			}
	
		// Process the local volume block path to retrieve SMS label
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
	
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		
		if ( Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT(	3,
										-6001,
										"ISAddDocFromBuffer1_MT",
										"Invalid SMS label length",
										false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Invalid SMS label length";
				throw( new JPISException( -6001, message) );
			}
	
		SMSFilePath.value=SMSFilePath.value.concat(ImgFileName.value);
		int lWriteOffset = DocOffset; /* offset of rec info */
		int lDocSize = DocInfo.m_nDocSize; /* Size of document */
		/* build recovery info */
		int lRecoverSize = 965;
		byte [] recData=null;
		try
		{
		recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
		if (Array.getLength(recData) !=lRecoverSize)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"ISAddDocFromBuffer1_MT",
										"Recovery info data not build properly",
										false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Recovery info data not build properly";
				throw( new JPISException( -6001,message) );
			}
		
		}
		catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog_MT(3,
											 -6012,
											 "ISAddDocFromBuffer1_MT",
											 "Exception occured while building recovery info data "+ISExcep.getMessage(),
											 false, null, ISExcep);
				message = "ISAddDocFromBuffer1_MT : "+"Exception occured while building recovery info data "+ISExcep.getMessage();
				throw( new JPISException( -6012, message ) );
			}
		catch(NullPointerException e)
			{
				CPISGeneral.ErrorLog_MT(3,
											-6020,
											"ISAddDocFromBuffer1_MT",
											"Null values while parsing recovery info",
											false, null,e);
				message = "ISAddDocFromBuffer1_MT : "+"Null values while parsing recovery info";
				throw( new JPISException( -6020, message ) );
			}

		if(lDocSize != Array.getLength(Buf))
			{
				CPISGeneral.ErrorLog_MT(4,
											 -7000,
											 "ISAddDocFromBuffer1_MT",
											 "Size of Buffer to be added has been changed during operation", false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Size of Buffer to be added has been changed during operation";
				throw( new JPISException( -7000,message) );
			}
		
		CSMSFileStruct SMSFile = new CSMSFileStruct(); /* SMS file info */
	
		SMSFile.m_nSize = lDocSize;
	
		boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y");
	
		if ( oneDocPerPNFile == true )
		{
			String strFileName = new StringBuffer(SMSFilePath.value).append("_").append(DocInfo.m_nDocIndex).append("_d").toString();
			SMSFile.SetFileAttributes(strFileName,SMSLabel.value, 65536);
			SMSFile.m_nOffset = 0; // written from the start of the file
		}
		else
		{
			SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value, 196610);
			lWriteOffset += lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
		}
	
		/* Connect to SMS */
		hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
			/* Write document */
		
		int SMSStat ; /* SMS write status */
		SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);
		
		if( SMSStat != 0 )
			{
				String mess= new String(hRemoteSMS.m_errStr);
				mess+=" "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT( 1,
											  SMSStat,
											  "ISAddDocFromBuffer1_MT/WriteFile",
											  mess,
											  false, null);
				message = "ISAddDocFromBuffer1_MT : "+mess;
				throw( new JPISException( SMSStat,message) );
			}
		
		/* write document info */
		if ( oneDocPerPNFile == true )
		{
			String strFileName = new StringBuilder(SMSFilePath.value).append("_").append(DocInfo.m_nDocIndex).toString();
			SMSFile.m_nOffset = 0;
			SMSFile.m_nSize = lRecoverSize;
			SMSFile.m_sFileName = strFileName;
		}
		else
		{
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
		}
		
		
		SMSStat = hRemoteSMS.WriteFile(SMSFile ,recData);
		
		if( SMSStat != 0 )
			{
				String mess= new String(hRemoteSMS.m_errStr);
				mess+=" "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT( 1,
								SMSStat,
								"ISAddDocFromBuffer1_MT/WriteFile",
								mess,
								false, null);
				message = "ISAddDocFromBuffer1_MT : "+mess;
				throw( new JPISException( SMSStat,message) );
			}
		
		/* Disconnect from SMS */
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		}
		catch(Exception e)
			{
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT( -1000,
											JtsCode,
											"ISAddDocFromBuffer1_MT/Exception",
											e.getMessage(),
											false, null, e);
				message = "ISAddDocFromBuffer1_MT/Exception : "+e.getMessage();
				if ( hRemoteSMS != null)
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw( new JPISException( JtsCode, message) );
			}
		catch(Error er)
			{
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT( -1000,
											JtsCode,
											"ISAddDocFromBuffer1_MT/Error",
											er.getMessage(),
											false, null, er);
				message = "ISAddDocFromBuffer1_MT/Error : "+er.getMessage();
				if ( hRemoteSMS != null)
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw( new JPISException( JtsCode, message) );
			}
		}

	
}
