package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{

	protected static void ISGetDocInFile(JPISIsIndex IsIndex,short ClientSite,int VolBlockId, String VolBlockPath, int ReadSize, int DocOffset,
									String FileName,short OldVolumeId,short DiskId,String Version) throws JPISException
	{
		FileOutputStream fwriteStream;
		JPDBString ImgFileName	= new JPDBString();
		if(CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,ClientSite ,OldVolumeId,DiskId , Version, ImgFileName) == false)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetDocInFile/BuildImageFileName","Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		// Here , Image Name and Path is prepared. Next is to get the file from SMS.
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetDocInFile","Invalid SMS label length");
			throw CImageServer.oExcep;	
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);

		try
		{
			fwriteStream = new FileOutputStream(new File(FileName));
		}
		catch(IOException e)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception while creating a new file " + e.getMessage());
			throw CImageServer.oExcep;
		}
		while(ReadSize >= 634880)
		{
			byte [] outData = new byte[634880];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = 634880;

			try
			{	
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{	
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetDocInFile/ReadFile",CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;	
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while reading doc from SMS");
				throw CImageServer.oExcep;
			}
			catch(IOException e) // this will be handled in case of close() method done on the Stream while Reading. 
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				DocOffset += 634880;
				ReadSize -= 634880;
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while getting doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		if(ReadSize > 0 && ReadSize < 634880)
		{
			byte [] outData = new byte[ReadSize];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;
			try
			{	
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{	
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetDocInFile/ReadFile",CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;	
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				fwriteStream.close();
			}
			catch(IOException ISExcep)
			{
			
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		else
		{
			// no last partial chunk: the file still has to be closed
			try
			{
				fwriteStream.close();
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
		}
	}		

	// Gets a document from a remote SMS server and writes it to a local file.
	protected static void ISGetRemoteDocInFile(JPISIsIndex IsIndex,short RemoteSiteId,String RemoteSiteAdd,short RemotePortId,int RemoteVolBlockId,
		 				String RemoteVolBlockPath, int ReadSize, int DocOffset,String FileName,short OldVolumeId,short DiskId,String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,RemotePortId); // throws excep. internally
		
		JPDBString ImgFileName = new JPDBString();
		if(CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,RemoteSiteId,OldVolumeId,DiskId,Version,ImgFileName) == false)
		{
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3,-6001,"ISGetRemoteDocInFile","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3,-6001,"ISGetRemoteDocInFile","Invalid SMS label length");
			throw CImageServer.oExcep;	
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
		FileOutputStream fwriteStream;
		try
		{
			fwriteStream = new FileOutputStream(new File(FileName));
		}
		catch(IOException e)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while creating the file " + e.getMessage());
			throw CImageServer.oExcep;
		}
		while(ReadSize >= 634880)
		{
			byte [] outData = new byte[634880];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = 634880;
			try
			{
				int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{
					String mess = new String(hRemoteSMS.m_errStr);
					mess += " " + SMSFile.m_sFileName;
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetRemoteDocInFile/ReadFile",mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while reading doc from RemoteSite");
				throw CImageServer.oExcep;
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while writing to the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				DocOffset += 634880;
				ReadSize -= 634880;
			}
			catch(IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{	
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		if(ReadSize > 0 && ReadSize < 634880)
		{
			byte [] outData = new byte[ReadSize];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;
			try
			{
				int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{
					String mess = new String(hRemoteSMS.m_errStr);
					mess += " " + SMSFile.m_sFileName;
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetRemoteDocInFile/ReadFile",mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(IOException e)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				fwriteStream.close();
			}
			catch(IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		else
		{
			// no last partial chunk: the file still has to be closed
			try
			{
				fwriteStream.close();
			}
			catch(IOException e)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
		}
		ISDisconnectFromRemoteSMS(hRemoteSMS);
	}
	protected static void ISGetSMSLabels(short SiteId,String SiteAddress,short PortId,JPDBShort NoOfVol,Vector VolList) throws JPISException
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		int SMSStat;
			
		if(CImageServer.oClientSite.getClientSite() == SiteId) // ---> Local SMS server
		{
			SMSStat = CImageServer.hSMS.GetVolumeList(NoOfVol,VolList);
			if( SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISGetSMSLabels/GetVolumeList",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
			return;
		}
		ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId); // thows exept internally
		SMSStat = hRemoteSMS.GetVolumeList(NoOfVol,VolList);
		if(SMSStat != 0)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1,SMSStat,"ISGetSMSLabels/GetVolumeList",mess);
			throw CImageServer.oExcep;
		}
		ISDisconnectFromRemoteSMS(hRemoteSMS); 
	}
	protected static void ISRecoverSite(short SiteId,String SiteAddress,short PortId,JPISRecoverSite SiteInfo) throws JPISException
	{
		JPDBString FileName = new JPDBString();
		try
		{
			CPISGeneral.ConvertTo36(SiteId,FileName);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverSite/ConvertTo36","Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
		}
		String recFileName = new String("Site" + FileName.value + ".Reg"); 
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId); // thows exception internally
		JPDBInteger RetVal = new JPDBInteger();
		byte[] outData = hRemoteSMS.GetSiterecoveryInfo(recFileName,RetVal);
		if(RetVal.value != 0)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			if(RetVal.value == 2) 
			{
				mess = new String("Unable to locate the specified Site on SMS Server.");
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1,RetVal.value,"ISRecoverSite/GetSiterecoveryInfo",mess);
			throw CImageServer.oExcep;
		}

		try
		{
			CPISGeneral.ConvertByteArrayToSiteInfo(outData,SiteInfo);
		}
		catch(IOException e)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3,-6012,"ISRecoverSite/ConvertByteArrayToSiteInfo","Exception occured in preparing Site info " + e.getMessage());
			throw CImageServer.oExcep;
		}
		ISDisconnectFromRemoteSMS(hRemoteSMS);// throws Exception
	}
	protected static void ISRecoverVolBlock(String VolBlkFileName,JPISRecoverVolBlock VolBlkInfo,
						JPISFileParams Param,JPDBString Label,JPDBString Path) throws JPISException
	{
		int StartVersionFrom20=433;
		int VolblkLength=433;
	 	char[] volId = new char[3];
		char[] blkId = new char[3];
		char[] siteId = new char[3];
		String Version = "";
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		if(SMSLabel.value.length() <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock","Invalid Volume Block File Path. \r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock \r\n\tSSS -> Site");
			throw CImageServer.oExcep;
		}

		JPDBString SMSPath = new JPDBString();
		try
		{
			if(SMSFilePath.value.charAt(SMSFilePath.value.length()-1) == '\\')
			{
				char[] chArr = SMSFilePath.value.toCharArray();
				SMSPath.value = new String(chArr,0,SMSFilePath.value.length() - 1);
			}
		} catch(StringIndexOutOfBoundsException e)
		{
			CImageServer.JerrLog.error("",e);
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock","Invalid Volume Block File Path. \r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock \r\n\tSSS -> Site");
			throw CImageServer.oExcep;
		}
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetAllAttributes(SMSPath.value,SMSLabel.value,196609,0,438);
		JPDBInteger lFileSize = new JPDBInteger(); // Needs to be Initialized for Jdts to modify its value.
		byte[] tempOutData = new byte[438]; // this is used to check version
		if( ( Stat = CImageServer.hSMS.GetFileSize(SMSFile,lFileSize)) != 0)// the file size decides which version the vol block has
		{
			CPISGeneral.ErrorLog(1,Stat,"ISRecoverVolBlock/GetFileSize",CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}
		if( ( Stat = CImageServer.hSMS.ReadFile(SMSFile,tempOutData)) != 0)
		{
			CPISGeneral.ErrorLog(1,Stat,"ISRecoverVolBlock/ReadFile",CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}
		String temp = new String(tempOutData,0,2);
		if(temp.equalsIgnoreCase("OM"))
		{
			CPISGeneral.ErrorLog(1,Stat,"ISRecoverVolBlock/ReadFile","Omnidocs Version 2.0 found on the server.");
			throw CImageServer.oExcep;
		}
		if(lFileSize.value < (StartVersionFrom20))
		{
			Version = "3.0";
		}
		else if(lFileSize.value == VolblkLength) 
		{
			Version = "3.5";
		}
		else
		{
			String str = new String(tempOutData,0,438);
			if((str.substring(StartVersionFrom20,438)).equalsIgnoreCase("ISDOC"))
				Version = "3.5";
			else Version = "3.0";
		}

		if(!(Version.trim()).equals("2.0"))
		{
			try
			{
				CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData,VolBlkInfo,Version);
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(3,-6012,"ISRecoverVolBlock/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				// the last 12 characters are the image file name holding volume, block and site ids
				int len = VolBlkFileName.length() - 12;
				String ImgFile = VolBlkFileName.substring(len);
				volId[0] = ImgFile.charAt(2);
				volId[1] = ImgFile.charAt(3);
				volId[2] = ImgFile.charAt(4);
				blkId[0] = ImgFile.charAt(5);
				blkId[1] = ImgFile.charAt(6);
				blkId[2] = ImgFile.charAt(7);
				siteId[0] = ImgFile.charAt(9);
				siteId[1] = ImgFile.charAt(10);
				siteId[2] = ImgFile.charAt(11);
			}
			catch(StringIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock",e.getMessage());
				throw CImageServer.oExcep;
			}

			JPDBShort lVolumeId = new JPDBShort();
			JPDBInteger lVolBlockId = new JPDBInteger();
			JPDBShort lSiteId = new JPDBShort();
			try
			{
				CPISGeneral.ConvertTo10(new String(volId),lVolumeId);
				CPISGeneral.ConvertTo10(new String(blkId),lVolBlockId);
				CPISGeneral.ConvertTo10(new String(siteId),lSiteId);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock/ConvertTo10","Conversion failed while getting index from Image File");
				throw CImageServer.oExcep;
			}
			Param.m_sVolumeId = lVolumeId.value;
			Param.m_sVolBlockId = lVolBlockId.value;
			Param.m_sSiteId = lSiteId.value;

			Param.m_nFileSize = lFileSize.value;
			if(Version.equals("3.0"))
				Param.m_nDocStart = 112;
			else Param.m_nDocStart = StartVersionFrom20;

			Label.value = new String(SMSLabel.value);
			Path.value = new String(SMSPath.value);
		}
	}
}
