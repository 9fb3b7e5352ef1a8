package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants,
		SMSfOpenMode {
	
	protected void ISAddDocFromBuffer1(short   VolumeId, 
            short   HomeSite, 
            int     VolBlockId, 
            String  VolBlockPath, 
            JPISRecoverDoc  DocInfo,
            JPDBRecoverDocData  DocDBInfo,
            byte[]  Buf,
            int     DocOffset,		
            String  HomeAdd,
            short   HomePort,
            String  Version) 
    throws JPISException
    {
		CSMSRqstr hRemoteSMS = null;
		
		// Build Image File Name
		JPDBString ImgFileName = new JPDBString();
		if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version, ImgFileName)) 
		{
		CPISGeneral.ErrorLog(3, -6001, "ISAddDocFromBuffer1", "Conversion failed while building Image File name");        
		throw CImageServer.oExcep;
		}
		
		// Process SMS label/path
		JPDBString SMSLabel    = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		
		if (Stat != 0) {
			CPISGeneral.ErrorLog(3, -6001, "ISAddDocFromBuffer1", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		// Make SMS File Path
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
		// Get the site this client is connected to
		short ClientSite = CImageServer.oClientSite.getClientSite();
		
		if (ClientSite <= 0)
		{
		CPISGeneral.ErrorLog(3, -6013, "ISAddDocFromBuffer1","Client not connected to SMS");
       	throw CImageServer.oExcep;
		}
		
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		int lRecoverSize = 965;
		byte[]recData;
		
		try {
			
		recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
		int numBytes = Array.getLength(recData);
		if (numBytes != lRecoverSize) {
		CPISGeneral.ErrorLog(3, -6001, "ISAddDocFromBuffer1", "Recovery info data not build properly");
		throw CImageServer.oExcep;
		}

		}
		catch (IOException ISExcep) {
			CPISGeneral.ErrorLog(3, -6012, "ISAddDocFromBuffer1",
					"Exception occured while building recovery info data "+ ISExcep.getMessage());
			throw CImageServer.oExcep;
			}
			catch (NullPointerException e) {
			CPISGeneral.ErrorLog(3, -6020, "ISAddDocFromBuffer1",
			"Null values while parsing recovery info");
			throw CImageServer.oExcep;
			}
			
			if (lDocSize != Array.getLength(Buf)) 
			{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDocFromBuffer","Size of Buffer to be added has been changed during operation");
			throw CImageServer.oExcep;
			}
			
			// Prepare for File Write
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
			
			if (ClientSite == HomeSite) 
			{
			lWriteOffset += lRecoverSize;
			// Doc data after the recovery info
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,Buf);
			
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer/WriteFile", CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;    
			}	
			
			// Now write Recovery info
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);    

			if (SMSStat != 0) 
			{
				CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer1/WriteFile", CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			} // If (SMSStat != 0)
			}// If (ClientSite == HomeSite)
			else 
			{
			hRemoteSMS = new CSMSRqstr();
			// Connect to Remote Site
			ISConnectToRemoteSMS(hRemoteSMS, HomeAdd, HomePort);

			lWriteOffset += lRecoverSize;
			// Doc data after the recovery info
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			
			int SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);
			if (SMSStat != 0) 
			{
			String mess = new String(hRemoteSMS.m_errStr);
			mess = mess + " "+ SMSFile.m_sFileName;
			// Disconnect from remote site
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer1/WriteFile", mess);
			throw CImageServer.oExcep;
			}
			
			// Now write Recovery info
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
			if (SMSStat != 0) 
			{
			String mess = new String(hRemoteSMS.m_errStr);
			mess = mess + " "+ SMSFile.m_sFileName;
			// Disconnect from remote site
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer1/WriteFile", mess);
			throw CImageServer.oExcep;
			} // If (SMSStat != 0)			
			// Disconnect from remote site
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			
			} // End Else
			} // end Func 
					
	protected static void ISRegisterSite(JPISRecoverSite SiteInfo, CSMSRqstr HandleToSMS) throws JPISException {
			byte[] inData=null;
			// Convert to byte array
			try {
			inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo, "4.0");
			if (Array.getLength(inData) != 194)
			{
			}
			if (Array.getLength(inData) != 89)
			{
			}
			} // Try
			catch (IOException ISExcep) {
			CPISGeneral.ErrorLog(3, -6012, "ISRegisterSite/ConvertSiteInfoToByteArray", "Exception occured while building recovery info " + ISExcep.getMessage());
			throw CImageServer.oExcep;
			}
			// Register site
			JPDBString  SiteString = new JPDBString();
			try {
			// Define Recovery File Name
			CPISGeneral.ConvertTo36(SiteInfo.m_sSiteId, SiteString);
			}// try
			catch(ArrayIndexOutOfBoundsException e){
			CPISGeneral.ErrorLog(3, -6001, "ISRegisterSite/ConvertTo36","Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
			} // catch
			String RecFileName = new String("Site" + SiteString.value + ".Reg");
			int SMSStat = HandleToSMS.SetSiterecoveryInfo(RecFileName, inData);
			if (SMSStat != 0) 
			{
			String mess = new String(HandleToSMS.m_errStr);
			CPISGeneral.ErrorLog(1, SMSStat, "ISRegisterSite/SetSiterecoveryInfo", mess);
			throw CImageServer.oExcep;
			} // If (SMSStat != 0)		
		} // ISRegisterSite
	
	
	
	/***************************************************************************
	 * *******************************************************************************
	 * Function Name : ISGetPage
	 * 
	 * Description : Get Page data from SMS
	 * 
	 * Return value : None
	 * 
	 * parameters : IsIndex, SiteId, SiteAddress, PortId, VolBlockId, VolBlockPath,
	 *              DocSize, DocOffset, PageNo, Buf, OldVolumeId, DiskId, Version
	 * 
	 * Notes : This function is used to pick up a page from SMS in Buf
	 * 
	 * *******************************************************************************
	 ******************************************************************************/
	protected static void ISGetPage(JPISIsIndex     IsIndex, 
			                        short           SiteId, 
			                        String          SiteAddress, 
			                        short           PortId, 
			                        int             VolBlockId, 
			                        String          VolBlockPath,
			                        int             DocSize, 
			                        int             DocOffset, 
			                        int             PageNo, 
			                        ByteArrayOutputStream      Buf,
			                        short           OldVolumeId, 
			                        short           DiskId, 
			                        String Version)
	        throws JPISException {

		// Build Image File Name
		JPDBString ImgFileName = new JPDBString();
		if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,
		SiteId, OldVolumeId, DiskId, Version, ImgFileName)) {
		CPISGeneral.ErrorLog(3, -6001, "ISGetPage/BuildImageFileName",
		"Conversion failed while building Image File Name");
		throw CImageServer.oExcep;
		}
		
		// Process SMS label/path
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if (Stat != 0) {
		CPISGeneral.ErrorLog(3, -6001, "ISGetPage/ProcessSMSPath",
		"Invalid SMS label length");
		throw CImageServer.oExcep;
		}
		
		// Make SMS File Path
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		// Prepare for File Read
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize = DocSize;
		// The handle is retrieved and used here but never disconnected
		// GET SMS Handle
		CPISIOInterface tempobject = new CPISIOInterface();
		CSMSRqstr handleToSMS = tempobject.GetSMSHandle(SiteId, SiteAddress,PortId);
		try {
			// Fetch data from SMS
			int SMSStat = handleToSMS.FetchPage(SMSFile, (short)(PageNo), (short) 0, Buf);
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog(1, SMSStat, "ISGetPage/FetchPage",handleToSMS.m_errStr);
			throw CImageServer.oExcep;
			}
			}
			catch (OutOfMemoryError ISExcep) {
			CPISGeneral.ErrorLog(3, -6018, "ISGetPage",
			"Not enough memory available while fetching page from SMS");
			throw CImageServer.oExcep;
			}
	}
	
	/*******************************************************************************
	 * Function Name : ISConnectToRemoteSMS_MT
	 * 
	 * Description : ISConnectToRemoteSMS_MT
	 * 
	 * Return value : None
	 * 
	 * parameters : hRemote, SiteAddress, PortId, RepLogFlag, repLogFile
	 * 
	 * Notes : - ISConnectToRemoteSMS_MT - multi-threaded version
	 * 
	 * *******************************************************************************
	 */
	public static void ISConnectToRemoteSMS_MT(CSMSRqstr hRemote, String SiteAddress, short PortId, boolean RepLogFlag, RandomAccessFile repLogFile ) 
	        throws JPISException 
	{
		String tempStr = "SMSAddress " + SiteAddress.trim() + " Port  " + PortId;
		String message= null;
		if (CImageServer.ISCLUSTER) 
		{
			boolean BError = false;
			short port = 0;
			String tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp1");
			String tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort1");
			try {
				port = java.lang.Short.parseShort(tempstr2);
			} catch (NumberFormatException e) {
				BError = true;
			}
			if (CImageServer.DebugLog.isDebugEnabled()) 
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS1: "+ tempstr1 + " Port: " + port);
			}
			int SMSStat = hRemote.Connect(tempstr1, port,CImageServer.ISEncoding, CImageServer.SMSTimeOut,CImageServer.SMS_READ_SLEEP_TIME ,CImageServer.SMS_NO_OF_RETRYS,CImageServer.SMS_GENERATE_LOG);
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog_MT(1, SMSStat,"ISConnectToRemoteSMS_MT/Connect", "SMSAddress " + tempstr1 + " Port  " + port + " " + hRemote.m_errStr, RepLogFlag, repLogFile);
			if (CImageServer.DebugLog.isDebugEnabled()) 
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS1: " + tempstr1 + " Port: " + port + " Failed");
			}
			tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp2");
			tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort2");
			try {
				port = java.lang.Short.parseShort(tempstr2);
			} catch (NumberFormatException e) {
				BError = true;
			}
			if (CImageServer.DebugLog.isDebugEnabled()) 
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS2: " + tempstr1 + " Port: " + port);
			}
			SMSStat = hRemote.Connect(tempstr1, port,CImageServer.ISEncoding, CImageServer.SMSTimeOut,CImageServer.SMS_READ_SLEEP_TIME ,CImageServer.SMS_NO_OF_RETRYS,CImageServer.SMS_GENERATE_LOG);
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog_MT(1, SMSStat,"ISConnectToRemoteSMS_MT/Connect", "SMSAddress " + tempstr1 + " Port  " + port + " " + hRemote.m_errStr, RepLogFlag, repLogFile);
			message = hRemote.m_errStr + tempStr;
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS2: " + tempstr1 + " Port: " + port + " Failed");
			}
			throw new JPISException(SMSStat, message);
			}
			}	
		
		} // if ISclsuter 
		else 
		{
		// Not a Cluster
		// Connect to Remote Site
		int SMSStat = hRemote.Connect(SiteAddress, PortId, CImageServer.ISEncoding, CImageServer.SMSTimeOut,CImageServer.SMS_READ_SLEEP_TIME ,CImageServer.SMS_NO_OF_RETRYS,CImageServer.SMS_GENERATE_LOG);
		if (SMSStat != 0) {
				CPISGeneral.ErrorLog_MT(1, SMSStat,"ISConnectToRemoteSMS_MT/Connect", tempStr + " " + hRemote.m_errStr, RepLogFlag, repLogFile);
		        message = hRemote.m_errStr + tempStr;
				throw new JPISException(SMSStat, message);
		}
		}
	}

	
	/*******************************************************************************
	 * Function Name : ISDisconnectFromRemoteSMS_MT
	 * 
	 * Description : ISDisconnectFromRemoteSMS_MT - multi-threaded version
	 * 
	 * Return value : None
	 * 
	 * parameters : hRemote, RepLogFlag, repLogFile
	 * 
	 * Notes : None
	 * 
	 * *******************************************************************************
	 */
	public static void ISDisconnectFromRemoteSMS_MT(CSMSRqstr hRemote, boolean RepLogFlag, RandomAccessFile repLogFile )
    throws JPISException {
		
	    String message= null;
	    if (hRemote == null ) {
		 	CPISGeneral.ErrorLog_MT(3, -6017, "ISDisconnectFromRemoteSMS_MT",
				        "Already disconnected from Remote SMS", RepLogFlag, repLogFile);
 		    message = "Already disconnected from Remote SMS ";
			throw new JPISException(-6017, message);    
		}
		// Disconnect from site
		int SMSStat = hRemote.Disconnect();
		if (SMSStat != 0) {
			CPISGeneral.ErrorLog_MT(1, SMSStat,"ISDisconnectFromRemoteSMS_MT/Disconnect", hRemote.m_errStr, RepLogFlag, repLogFile);
			message = hRemote.m_errStr ;
			throw new JPISException(SMSStat, message);
		}    
		hRemote = null;	    	    
    } 

	/*******************************************************************************
	 * Function Name : ISCreateVolume_MT
	 * 
	 * Description : Writes the volblock header of a new volume to its image file
	 *               on the home SMS
	 * 
	 * Return value : None
	 * 
	 * parameters : VolBlockInfo, NewVolumeId, HomeAdd, HomePort, Version
	 * 
	 * Notes : Nothing is written for version 2.0
	 * *******************************************************************************
	 */
	protected static void ISCreateVolume_MT(JPISRecoverVolBlock   VolBlockInfo, 
			short   NewVolumeId, 
			String  HomeAdd,
			short   HomePort, 
			String  Version) 
	throws JPISException {

		CSMSRqstr hRemote = null;
		String message= null;
		
		try
		{ 
			// Build Image File Name
			JPDBString ImgFileName = new JPDBString();
			if (!CPISGeneral.BuildImageFileName(NewVolumeId, 0, VolBlockInfo.m_sHomeSite, (short)0, (short)0, Version, ImgFileName)) 
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/BuildImageFileName","Conversion failed while building Image File Name",false, null);
				message = "ISCreateVolume_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);  
			}
			
			// Process SMS label/path
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
			if (Stat != 0) 
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/ProcessSMSPath", "Invalid SMS label length",false, null);
				message = "ISCreateVolume_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message); 
			}
			
			// Make SMS File Path
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			// Define byte Buffer size
			short VolBlockHeader;
			if (Version.trim().equals("3.0")) 
			{
				VolBlockHeader = 112;
			} 
			else if ((Version.trim().equals("3.5")) 
					|| (Version.trim().equals("4.0"))) 
			{
				VolBlockHeader = 433;
			} 
			else 
			{
				VolBlockHeader = 0;
			} // if Version
			
			if (!Version.trim().equals("2.0")) 
			{
				// Create Volblock information to image file. 
				// Convert to byte array
				byte[] inData;
				
				try 
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo, Version);
					int numBytesWrite = Array.getLength(inData);
					if (numBytesWrite != VolBlockHeader) 
					{
						CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly",false, null);
						message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly ";
						throw new JPISException(-6001, message); 
					}
					} // try
					catch(IOException ISExcep) {
					CPISGeneral.ErrorLog_MT(3, -6012, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info "+ ISExcep.getMessage(),false, null, ISExcep);
					message ="ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info "+ ISExcep.getMessage();
					throw new JPISException(-6012, message); 
					} // catch
					
					
					
					// Prepare for writing Image header
					CSMSFileStruct SMSImgFile = new CSMSFileStruct();
					SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
							65536, 0, VolBlockHeader);
					// Connect to remote site and write data
					// Connect to remote site
					hRemote = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemote, HomeAdd, HomePort, false, null);
					int SMSStat = hRemote.WriteFile(SMSImgFile, inData);
					if (SMSStat != 0) 
					{
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateVolume_MT/WriteFile", hRemote.m_errStr,false, null);
						message = "ISCreateVolume_MT/WriteFile : " + hRemote.m_errStr;
						// Disconnect from remote site
						ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
						throw new JPISException(SMSStat, message); 
					} // If (SMSStat != 0)
					// Disconnect from remote site
					ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					} // If Version/VolumeInfo
					
					}
					catch(Exception e)
					{
					int JtsCode = -1000;
					
					CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Exception", e.getMessage(),false, null, e);
					message = "ISCreateVolume_MT/Exception : "+ e.getMessage();
					
					if (hRemote != null) 
					{
						ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					}
					throw new JPISException(JtsCode, message); 
					}
					catch(Error er)
					{
					int JtsCode = -1000;
					
					CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Error", er.getMessage(),false, null, er);
					message = "ISCreateVolume_MT/Error : "+ er.getMessage();
					if (hRemote != null) 
					{
						ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					}
					throw new JPISException(JtsCode, message); 
					}
					
					}//ISCreateVolume_MT
	
	
} // class
