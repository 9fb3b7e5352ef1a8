package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import NSMS.SMSfOpenMode;

import java.io.ByteArrayOutputStream;

// Static document transaction methods that fetch a PDF page and delete a document through the
// image server, along with the timing fields used to log how long each step takes.
public class CPISDocumentTxn implements JPISErrors,JPISConstants,SMSfOpenMode {

	public static long time1;
	public static long time2;
	public static long time3;
	public static long time4;
	public static long time5;
	public static long time6;
	public static long endtime;

	public static void GetPdfPage_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short SiteId,short VolumeId,int DocIndex, String UserIndex, int PageNumber,ByteArrayOutputStream Buf)throws JPISException
	{
		time1 = System.currentTimeMillis(); 
		
		JtsImgSrvr JtsIsrvr     = null;
		JPISIsIndex IsIndex     = new JPISIsIndex();
		boolean JtsCloseConFlag = false; 
		String message          = null; 

		String ISEncoding = CImageServer.ISEncoding;

		try
		{
			/* NULL Socket Handle and Connection information provided */
			if(JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server." , false, null);
				message = "GetPdfPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}

			/* Validate Port Number */
			if(PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid PortId specified." , false, null);
				message = "GetPdfPage_MT : Invalid PortId : "+ PortId + " specified.";
				throw new JPISException(-6001,message);
			}

			/* Validate Cabinet Name */
			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid cabinet name specified.",false, null);
				message = "GetPdfPage_MT : Invalid cabinetName : "+ cabinetName + " specified ";
				throw new JPISException(-6001,message);
			}

			/* Validate Volume Id */
			if(VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid VolumeId specified.",false, null);
				message = "GetPdfPage_MT : Invalid VolumeId : "+ VolumeId + " specified ";
				throw new JPISException(-6001,message);
			}

			if(SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid SiteId specified.",false, null);
				message = "GetPdfPage_MT : Invalid SiteId : "+ SiteId + " specified ";
				throw new JPISException(-6001,message);
			}


			/* A missing UserIndex is treated as empty */
			if(UserIndex == null)
			{
				UserIndex = new String("");
			}
	
			/* Validate Document Index */
			if(DocIndex < 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid DocIndex specified.",false, null);
				message = "GetPdfPage_MT : Invalid DocIndex : "+ DocIndex + " specified ";
				throw new JPISException(-6001,message);
			}

			if(PageNumber <= 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Page number requested is not valid. It should be greater than 0",false, null);
				message = "GetPdfPage_MT : Page number requested is not valid. It should be greater than 0";
				throw new JPISException(-6001,message);
			}

			if(Buf == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPdfPage_MT","Invalid Output Parameter For Buf:NULL specified.",false, null);
				message = "GetPdfPage_MT : Invalid Output Parameter For Buf: "+ Buf + " specified ";
				throw new JPISException(-6001,message);
			}

			time2 = System.currentTimeMillis();

			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);                 
					JtsCloseConFlag = true;                    
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "GetPdfPage_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						/* Create a Transaction server connection */
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);

						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT", JtsExcep.errorMsg, false, null, JtsExcep);
						message = "GetPdfPage_MT : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					/* Create a Transaction server connection with the provided socket handle */
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}

			/* Local Instances of all the Output Parameters */
			JPDBInteger oDocOnRemoteSite = new JPDBInteger();
			JPDBInteger oVolBlockId = new JPDBInteger();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			JPDBInteger oDocSize = new JPDBInteger();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort oRemoteSiteId = new JPDBShort();
			JPDBShort oRemotePortId = new JPDBShort();
			JPDBString oRemoteSiteAdd = new JPDBString();
			JPDBString oSiteName = new JPDBString();
			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;
			JPDBString Version = new JPDBString();
			JPDBShort DocHeader = new JPDBShort();
			JPDBShort VolBlockHeader = new JPDBShort();
			JPDBShort DiskId = new JPDBShort();
			JPDBShort OldVolumeId = new JPDBShort();

			JPDBShort oSMSType = new JPDBShort();

			JPDBChar oIsEncrypt = new JPDBChar();

			JPDBInteger oActualDocSize = new JPDBInteger();
	        JPDBString oFileExt = new JPDBString();
	        JPDBString oFileType = new JPDBString();

			time3 = System.currentTimeMillis();
	
			try
			{
				JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,oSMSType,oIsEncrypt,oActualDocSize,oFileExt,oFileType);

				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPdfPage_MT", oSQLStat.errorMsg, false, null);
					message = "GetPdfPage_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPdfPage_MT", Excep.errorMsg, false, null, Excep);                
				message = "GetPdfPage_MT : "+Excep.errorMsg;
				if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

			time4 = System.currentTimeMillis();

			oDocOffset.value = oDocOffset.value + DocHeader.value;
			int ReadSize = oDocSize.value;

			try
			{
				JPDBString siteName = new JPDBString();
				JPDBShort homeSite = new JPDBShort();
				JPDBString volumeName = new JPDBString();
				JPDBShort volBlockSize = new JPDBShort();
				JPDBChar repType = new JPDBChar();
				JPDBString volBlockPath = new JPDBString();
				JPDBChar volEncrFlag = new JPDBChar();
				JPDBString encrKey = new JPDBString();
				JPDBString passwordAlgorithm = new JPDBString();

				JPDBString oEncrServiceClass = new JPDBString();

				JPDBString oneDocumentPerPNFileFlag = new JPDBString();

				JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,homeSite,siteName,volumeName,volBlockSize,repType,volBlockPath,oSQLStat,volEncrFlag,passwordAlgorithm,encrKey,oEncrServiceClass, oneDocumentPerPNFileFlag);

				/* Use the SMS address from the ini file when one is configured */
				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
				try
				{
					port = Short.parseShort(tempstr2);
				}
				catch(NumberFormatException  e)
				{
					BError = true;       //cannot convert to short as its not a valid number
				}

				time5 = System.currentTimeMillis();
				if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError == true)
				{
					CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value, JtsIsrvr,oneDocumentPerPNFileFlag);
				}
				else
				{
					String tempStr1 = "Connecting to SMS using IP:"+tempstr1+": Port :" +port+":";
                	
					CPISGeneral.ErrorLog(6,0, "RegisterConnection",tempStr1);
                	
					CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,tempstr1,port,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value, oneDocumentPerPNFileFlag);

				}
				
				time6 = System.currentTimeMillis();

			}
			catch(JPISException ISExcep)
			{
				if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}

			endtime = System.currentTimeMillis();

			if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = new StringBuilder().append("Time taken by DocIndex: ").append(DocIndex).append(" in GetPdfPage_MT").
						append("\t\t").append(time2 - time1).
						append("\t").append(time3 - time2).
						append("\t").append(time4 - time3).
						append("\t").append(time5 - time4).
						append("\t").append(time6 - time5).
						append("\t").append(endtime - time6).
						append("\tTotal Time : ").append(endtime - time1).toString();

				CPISGeneral.ErrorLog_MT(0,0,"GetPdfPage_MT", TimeMessage, false, null);
			}

			/* Close Jts connection, if connection was set up internally */
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			return;
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPdfPage_MT/Exception", e.getMessage(), false, null, e);
			message = "GetPdfPage_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPdfPage_MT/Error", er.getMessage(), false, null, er);
			message = "GetPdfPage_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}

   public static void DeleteDoc_MT(JtsConnection JtsCon,String JtsAddress,short JtsPortId,String cabinetName,JPISIsIndex IsIndex)throws JPISException
	{
		JtsImgSrvr JtsIsrvr     = null;
		boolean JtsCloseConFlag = false; 
		String message          = null; 

		String ISEncoding = CImageServer.ISEncoding;

		try
		{
			if(JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server." , false, null);
				message = "DeleteDoc_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}

			/* Validate JtsPort Number */
			if(JtsPortId < 0 || JtsPortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid PortId specified." , false, null);
				message = "DeleteDoc_MT : Invalid PortId  : "+ JtsPortId +" specified.";
				throw new JPISException(-6001,message);
			}

			/* Validate cabinet Name */
			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid cabinetName specified", false, null);
				message = "DeleteDoc_MT : Invalid cabinetName  : "+ cabinetName + " specified.";
				throw new JPISException(-6001,message);
			}

			/* Validate IsIndex */
			if(IsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDoc_MT","Invalid IsIndex specified", false, null);
				message = "DeleteDoc_MT : Invalid IsIndex  : "+ IsIndex +" specified.";
				throw new JPISException(-6001,message);
			}

			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);                 
					JtsCloseConFlag = true;                    
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "DeleteDoc_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				if(JtsCon == null)
				{
					try
					{
						/* Create a Jts connection */
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
						JtsCloseConFlag = true;
					}
					catch(JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT", JtsExcep.errorMsg, false, null, JtsExcep);
						message = "DeleteDoc_MT : "+JtsExcep.errorMsg;
						throw new JPISException(JtsCode,message);
					}
				}
				else
				{
					/* Create a Transaction server connection with the provided socket handle */
					JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
				}
			}

			/* Local Instances of all the Output Parameters */
			JPDBInteger oSQLStat = new JPDBInteger();

			try
			{
				JtsIsrvr.NGOISDeleteDoc(cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,oSQLStat);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteDoc_MT", oSQLStat.errorMsg, false, null);
					message = "DeleteDoc_MT : "+oSQLStat.errorMsg;
					if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDoc_MT", Excep.errorMsg, false, null, Excep);
				message = "DeleteDoc_MT : "+Excep.errorMsg;
				if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

			/* Close Jts connection, if connection was set up internally */
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			return;
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDoc_MT/Exception", e.getMessage(), false, null, e);
			message = "DeleteDoc_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"DeleteDoc_MT/Error", er.getMessage(), false, null, er);
			message = "DeleteDoc_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
	}

  }
