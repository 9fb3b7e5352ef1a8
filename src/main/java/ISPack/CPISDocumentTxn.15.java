package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import NSMS.SMSfOpenMode;

import java.io.ByteArrayOutputStream;

public class CPISDocumentTxn
	implements	JPISErrors,
				JPISConstants,
				SMSfOpenMode
{
	public static long time1;	
	public static long endtime;


	public static void GetPage_MT(short VolumeId, int DocIndex, int PageNumber, String cabinetName, ByteArrayOutputStream Buf, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId, JPDBShort OldVolumeId) throws JPISException {
	
	time1 = System.currentTimeMillis();
	
	
	JPISIsIndex IsIndex = new JPISIsIndex();
	String message = null;
	IsIndex.m_sVolumeId = VolumeId;
	IsIndex.m_nDocIndex = DocIndex;
	oDocOffset.value += DocHeader.value;
	int ReadSize = oDocSize.value;
	JtsImgSrvr	JtsIsrvr=null;
	try {
		JPDBString siteName= new JPDBString();
		JPDBShort homeSite= new JPDBShort();
		JPDBString volumeName= new JPDBString();
		JPDBShort volBlockSize = new JPDBShort();
		JPDBChar repType= new JPDBChar();
		JPDBString volBlockPath = new JPDBString();
		JPDBChar volEncrFlag = new JPDBChar();
		JPDBString encrKey = new JPDBString();
		JPDBString passwordAlgorithm= new JPDBString();
		
		JPDBString oEncrServiceClass= new JPDBString();
		JPDBString oneDocumentPerPNFileFlag = new JPDBString();
		JPDBInteger oSQLStat= new JPDBInteger();
		JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,homeSite,siteName,volumeName,volBlockSize,repType,volBlockPath,oSQLStat,volEncrFlag, passwordAlgorithm, encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
	boolean BError = false;
	short port = 0;
	String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
	String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
	try
	{
     	port = Short.parseShort(tempstr2);
	}
	catch(NumberFormatException e)
	{
		BError=true;
	}
	if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
	{
		CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value, oVolBlockId.value,oVolBlockPath.value, ReadSize,  oDocOffset.value, PageNumber, Buf,OldVolumeId.value,DiskId.value,Version.value,oneDocumentPerPNFileFlag);	
	}
	else
	{
		CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+ port+":");
		CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value,tempstr1,port, oVolBlockId.value,oVolBlockPath.value, ReadSize,  oDocOffset.value, PageNumber, Buf,OldVolumeId.value,DiskId.value,Version.value,oneDocumentPerPNFileFlag);	
	}
	
	endtime = System.currentTimeMillis();
	
	if(CImageServer.ISPACKTIMELOG)
		{
			String TimeMessage="Time taken by DocIndex: "+DocIndex+" in GetPage_MT"+"\t\t"+(endtime-time1)+"\t"+"Total Time : "+(endtime-time1);	
			CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
		}
	} 
	catch (Exception e)
	{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception", e.getMessage(), false, null, e);

			message = "GetPage_MT/Exception : " + e.getMessage();
			throw new JPISException(JtsCode, message);
	}
	catch (Error er)
	{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error", er.getMessage(), false, null, er);

			message = "GetPage_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
	}
	}

	
public static void GetPage_MT(short VolumeId, int DocIndex, int StartPageNumber,
							  int EndPageNumber, String cabinetName, ByteArrayOutputStream Buf, 
							  JPDBInteger oVolBlockId, JPDBString oVolBlockPath, 
							  JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBShort oRemoteSiteId, 
							  JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, 
							  JPDBShort DocHeader, JPDBShort DiskId, JPDBShort OldVolumeId) throws JPISException  
							  {

	
	time1 = System.currentTimeMillis();
	String message = null;
	
	JPISIsIndex IsIndex = new JPISIsIndex();
	IsIndex.m_sVolumeId = VolumeId;
	IsIndex.m_nDocIndex = DocIndex;
	

	oDocOffset.value += DocHeader.value;
	int ReadSize = oDocSize.value;
	
	try {

		JtsImgSrvr	JtsIsrvr=null;
		JPDBString siteName= new JPDBString();
		JPDBShort homeSite= new JPDBShort();
		JPDBString volumeName= new JPDBString();
		JPDBShort volBlockSize = new JPDBShort();
		JPDBChar repType= new JPDBChar();
		JPDBString volBlockPath = new JPDBString();
		JPDBChar volEncrFlag = new JPDBChar();
		JPDBString encrKey = new JPDBString();
		JPDBString passwordAlgorithm= new JPDBString();
		
		JPDBString oEncrServiceClass= new JPDBString();
		JPDBString oneDocumentPerPNFileFlag = new JPDBString();
		JPDBInteger oSQLStat= new JPDBInteger();
		JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,homeSite,siteName,volumeName,volBlockSize,repType,volBlockPath,oSQLStat,volEncrFlag, passwordAlgorithm, encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
		boolean BError = false;
		short port = 0;
		String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
		String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
		try
		{
	    port = Short.parseShort(tempstr2);
		}
		catch(NumberFormatException e)
		{
			BError=true;
		}
		// Fall back to the remote site address and port when no usable SMS entry is configured
		if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
		{
			tempstr1 = oRemoteSiteAdd.value;
			port = oRemotePortId.value;
		
		}
		else
		{
			CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+ port+":");
		}
		CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value, tempstr1, port, oVolBlockId.value, oVolBlockPath.value, ReadSize,  oDocOffset.value, StartPageNumber, EndPageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,oneDocumentPerPNFileFlag);
	
	endtime = System.currentTimeMillis();
	
	if(CImageServer.ISPACKTIMELOG)
		{
			String TimeMessage="Time taken by DocIndex: "+DocIndex+" in GetPage_MT"+"\t\t"+(endtime-time1)+"\t"+"Total Time : "+(endtime-time1);	
			CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
		}
	
	} 
	catch (Exception e)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception", e.getMessage(), false, null, e);

		message = "GetPage_MT/Exception : " + e.getMessage();
		throw new JPISException(JtsCode, message);
	}
	catch (Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error", er.getMessage(), false, null, er);

		message = "GetPage_MT/Error : " + er.getMessage();
		throw new JPISException(JtsCode, message);
	}
}

public static void GetPage_MT(short VolumeId, int DocIndex, int PageNumber, ByteArrayOutputStream Buf, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId, JPDBShort OldVolumeId) throws JPISException {

	
	time1 = System.currentTimeMillis();
	String message = null;

	try {
		JtsImgSrvr	JtsIsrvr=null;
		JPDBString siteName= new JPDBString();
		JPDBShort homeSite= new JPDBShort();
		JPDBString volumeName= new JPDBString();
		JPDBShort volBlockSize = new JPDBShort();
		JPDBChar repType= new JPDBChar();
		JPDBString volBlockPath = new JPDBString();
		JPDBChar volEncrFlag = new JPDBChar();
		JPDBString encrKey = new JPDBString();
		JPDBString passwordAlgorithm= new JPDBString();

		
		JPDBString oEncrServiceClass= new JPDBString();
		JPDBString oneDocumentPerPNFileFlag = new JPDBString();
		JPDBInteger oSQLStat= new JPDBInteger();
		String cabinetName = null;
		JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,homeSite,siteName,volumeName,volBlockSize,repType,volBlockPath,oSQLStat,volEncrFlag, passwordAlgorithm, encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);


		JPISIsIndex IsIndex = new JPISIsIndex();
		IsIndex.m_sVolumeId = VolumeId;
		IsIndex.m_nDocIndex = DocIndex;
		oDocOffset.value += DocHeader.value;
		int ReadSize = oDocSize.value;
		CPISIOInterface.ISGetPage_MT(IsIndex, oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value, oVolBlockPath.value, ReadSize,  oDocOffset.value, PageNumber, Buf,OldVolumeId.value,DiskId.value,Version.value,oneDocumentPerPNFileFlag);

		endtime = System.currentTimeMillis();
		
		if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage="Time taken by DocIndex: "+DocIndex+" in GetPage_MT"+"\t\t"+(endtime-time1)+"\t"+"Total Time : "+(endtime-time1);	
				CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
			}

	} 
	catch (Exception e)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception", e.getMessage(), false, null, e);

		message = "GetPage_MT/Exception : " + e.getMessage();
		throw new JPISException(JtsCode, message);
	}
	catch (Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error", er.getMessage(), false, null, er);

		message = "GetPage_MT/Error : " + er.getMessage();
		throw new JPISException(JtsCode, message);
	}
}
}
