package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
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
import java.io.File;
import java.util.Properties;

public class CPISDocumentTxn implements JPISErrors, JPISConstants,SMSfOpenMode
{
		// static variables used for timing related information for debugging purpose
		public static long time1 = 0;
		public static long time2 = 0;
		public static long time3 = 0;
		public static long time4 = 0;
		private static int NO_OF_RETRYS = 5;

	public static void GetFileName_MT
	(
		JtsConnection JtsCon,				//Connection Socket Handle
		String JtsAddress,				//Socket Adress
		short PortId,					//Socket Port
		String cabinetName,				//Connect to Cabinet
		short SiteId,					//Home Site of File
		short VolumeId,					//Volume id of VolBlock
		int DocIndex,					//DocIndex in the VolBlck
		String UserIndex,				//UserIndex of the file
		JPDBString oSiteName,			//Out: Site Name
		JPDBString FileName,			//Out: File name of the document
		JPDBString Label				//Out: SMS Label of the File.
	)throws JPISException
	{
	
		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("GetFileName_MT = After entering GetFileName_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
		}
		
		JtsImgSrvr JtsIsrvr = null;
		JPISIsIndex IsIndex = new JPISIsIndex();
		boolean JtsCloseConFlag = false;
		String message = null;
		String ISEncoding = CImageServer.ISEncoding;
		String PasswordAlgorithm = null;
		String EncrKey = null;
		String EFileName = null;
		try
		{
			if(JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message = "GetFileName_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}					

			if(PortId < 0 ||  PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT","Invalid PortId specified.",false,null);
				message = "GetFileName_MT : Invalid PortId  : " +PortId+ "specified .";
				throw new JPISException(-6001,message);
			}					

			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT","Invalid cabinet name specified.",false,null);
				message = "GetFileName_MT : Invalid cabinet name  : " +cabinetName+ "specified .";
				throw new JPISException(-6001,message);
			}					

			if(VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT","Invalid VolumeId specified.",false,null);
				message = "GetFileName_MT : Invalid VolumeId  : " +VolumeId+ "specified .";
				throw new JPISException(-6001,message);
			}					

			if(SiteId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT","Invalid SiteId specified.",false,null);
				message = "GetFileName_MT : Invalid SiteId  : " +SiteId+ "specified .";
				throw new JPISException(-6001,message);
			}

			if(UserIndex == null)
				UserIndex = new String("");

			if(DocIndex < 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT","Invalid DocIndex specified.",false,null);
				message = "GetFileName_MT : Invalid DocIndex  : " +DocIndex+ "specified .";
				throw new JPISException(-6001,message);
			}

			// Make connection to the Transaction Server

			// Debug information
			time2 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("GetFileName_MT = Before making JTSConnection:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
			}

			//Check for catching the exception while making connection in JNDI Environment.
			if(CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName) != null)
			{
				try
				{
					Properties env = new Properties();
					env = (Properties)CImageServer.CabAppServer.get(cabinetName);
					String pURL = env.getProperty("PROVIDER_URL");
					String inContext = env.getProperty("INITIAL_CONTEXT_FACTORY");
					String lookupBean = env.getProperty("LOOKUP_BEAN");
					String urlPackage = env.getProperty("URLPACKAGE_PREFIX");
					String partition = env.getProperty("PARTITION_NAME");
					
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetFileName_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>"+pURL+"</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>"+inContext+"</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>"+lookupBean+"</LOOKUP_BEAN> ");
					}
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(pURL, inContext, lookupBean,urlPackage,partition);
					JtsCloseConFlag = true;

				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					// Debug Information
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetFileName_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetFileName_MT", JtsExcep.errorMsg, false, null,JtsExcep);
					message = "GetFileName_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else if (CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);

					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName );
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetFileName_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetFileName_MT", JtsExcep.errorMsg, false, null,JtsExcep);
					message = "GetFileName_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else if (JtsCon == null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0);
					JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetFileName_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					
					CPISGeneral.ErrorLog_MT(5, JtsCode, "GetFileName_MT", JtsExcep.errorMsg, false, null,JtsExcep);
					message = "GetFileName_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
		}

		else
		{
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
		}

			if(CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("GetFileName_MT = After JTSConnection and before NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
			}
			JPDBInteger oDocOnRemoteSite = new JPDBInteger (); //To find the location of the file. 1 -> YES,0 -> NO
			JPDBInteger oVolBlockId	= new JPDBInteger ();	//Output VolBlock id
			JPDBString oVolBlockPath = new JPDBString ();	//VolBlock Path/HomeVBId
			JPDBInteger oDocOffset = new  JPDBInteger ();	//Out parameter offset of Doc
			JPDBInteger oDocSize	= new  JPDBInteger ();	//Document size
			JPDBInteger oSQLStat = new  JPDBInteger ();	//Store the SQL Status
			JPDBShort oRemoteSiteId = new JPDBShort ();	//Remote Site ID
			JPDBShort oRemotePortId = new JPDBShort ();
			JPDBString oRemoteSiteAdd = new JPDBString ();	//Remote Site Address
			IsIndex.m_sVolumeId = VolumeId;			//VolumeId of file
			IsIndex.m_nDocIndex = DocIndex;			//DocIndex in the File
			JPDBString Version = new JPDBString();		//Version number for that Doc
			JPDBShort DocHeader = new  JPDBShort ();	//Document Header Length
			JPDBShort VolBlockHeader = new  JPDBShort (); //VolBlock Header Length
			JPDBShort DiskId	= new JPDBShort ();
			JPDBShort OldVolumeId = new JPDBShort();
			JPDBShort	oSMSType	= new	JPDBShort();			
			JPDBChar oIsEncrypt = new JPDBChar();
			JPDBInteger oActualDocSize = new JPDBInteger();	
			JPDBString oFileExt = new JPDBString ();
			JPDBString oFileType = new JPDBString ();
			
			time3 = System.currentTimeMillis();
		
			try
			{
				JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,oSMSType,oIsEncrypt,oActualDocSize,oFileExt,oFileType);
			
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetFileName_MT", oSQLStat.errorMsg, false, null);
				
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetFileName_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <SQLStat>"+oSQLStat.value+"</SQLStat>");
					}

					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
				
					message = "GetFileName_MT : "+oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}
			}
	
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				
				CPISGeneral.ErrorLog_MT(5, JtsCode, "GetFileName_MT", Excep.errorMsg, false, null,Excep);
				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("GetFileName_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");
				}
			
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				message = "GetFileName_MT : "+Excep.errorMsg;
				throw new JPISException(JtsCode, message);
			}

			
			time4 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("GetFileName_MT = After NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
			}
			char		IsEncrypt = oIsEncrypt.value;
			long		time1 = 0;
			long		time2 = 0;
			long		time3 = 0;
			// Image file name
			time1 = System.currentTimeMillis();
			JPDBString  ImgFileName  	= new JPDBString();
			if(oSMSType.value == 1)
			{
				if(!CPISGeneral.BuildImageFileName(VolumeId,oVolBlockId.value,oRemoteSiteId.value,(short)0 ,(short)0,Version.value,ImgFileName))
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT/BuildImageFileName","Conversion failed while building Image File Name",false,null);
					message ="ISAddDoc_MT/BuildImageFileName : Conversion failed while building Image File Name ";
					throw new JPISException(-6001,message);
				}
				
				int Stat;
				JPDBString  SMSLabel= new JPDBString();	
				
				JPDBString  SMSFilePath	= new JPDBString();			
				
				Stat  = CPISGeneral.ProcessSMSPath(oVolBlockPath.value,SMSLabel,SMSFilePath);
				Label.value = SMSLabel.value;
				time2 = System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("GetFileName_MT = After ProcessSMSPath:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <VolBlockId>"+oVolBlockId.value+"</VolBlockId> <HomeSite>"+SiteId+"</HomeSite>");
				}


				JPDBString  siteName				=	new JPDBString() ;
				JPDBShort   homeSite				=	new JPDBShort();
				JPDBString  volumeName				=	new JPDBString();
				JPDBShort   volBlockSize 			=	new JPDBShort();
				JPDBChar  	repType 				=	new JPDBChar();
				JPDBString  volBlockPath 			=	new JPDBString();
				JPDBChar    volEncrFlag 			= 	new JPDBChar();
				JPDBString  encrKey 				= 	new JPDBString();
		        JPDBString  passwordAlgorithm 		= 	new JPDBString();
		        JPDBString  oEncrServiceClass       = 	new JPDBString();
		        JPDBString  oneDocumentPerPNFileFlag	 = 	new JPDBString();
		        
				// Retrieve details for the volume. This information is used later
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,IsIndex.m_sVolumeId,homeSite,siteName,volumeName,volBlockSize,repType,volBlockPath,oSQLStat,volEncrFlag,passwordAlgorithm,encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
			
				if(Stat != 0)				
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "GetFileName_MT/ProcessSMSPath","Invalid SMS label length",false,null);
					message = "GetFileName_MT/ProcessSMSPath : Invalid SMS label length";
					throw new JPISException(-6001,message);
				}
			
				SMSFilePath.value	=	SMSFilePath.value.concat(ImgFileName.value);
				
				// check for page level disk if oFileType is 'V' or 'U', or one document per file
				if("V".equals(oFileType.value) || "U".equals(oFileType.value) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
				{
					// The file name carries the document index
					String strFileName = "";					
					if(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
					{
						strFileName =   new StringBuilder(SMSFilePath.value).append("_").append(DocIndex).append("_d").toString();
					}
					else
					{
						strFileName = new StringBuilder(SMSFilePath.value).append("_").append(DocIndex).append(".").append(oFileExt.value).toString();					
					}				
	
					FileName.value = strFileName;
				}	
				else
					FileName.value = SMSFilePath.value;
			
			}	
			
		}
			
		catch(Exception e)
		{
			int JtsCode = -1000;			
			
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetFileName_MT/Exception", e.getMessage(), false, null,e);
			message = "GetFileName_MT/Exception : "+e.getMessage();
			
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;			

			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetFileName_MT/Error", er.getMessage(), false, null,er);
			message = "GetFileName_MT/Error : "+er.getMessage();
			
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			throw new JPISException(JtsCode,message);
		}
		finally
		{
							
			if(EFileName != null)
			{
				// Check if the file exists
				File hFile = new File(EFileName);
				if(hFile.exists())
					hFile.delete();
			}
							
		}
	}
	//------------------------------------------------------------------------
	// Method    : AddDocumentFromBuffer
	//
	// Scope     : public
	//
	// Adds a document from the given buffer to the target volume by calling
	// AddDocumentFromBuffer1, retrying while it fails with error -10156
	// (at most NO_OF_RETRYS attempts). Any other error is logged and rethrown.
	//------------------------------------------------------------------------

	public static void AddDocumentFromBuffer
	(
		JtsConnection  JtsCon,				//Connection Socket Handle
		String  	  JtsAddress,			//Socket Adress to connect to JTS server
		short 	  	  PortId,				//Socket Port for connection
		String		cabinetName,			//data-source/cabinet name
		short 		  VolumeId,				//Target Volume ID where the document is to be stored.
		byte[]	  	  buffer,				//Input : Buffer contains data to be stored.	  	  	  
		JPDBRecoverDocData oDocDBData,		//Persistent data of doc/volblk
		String		 UserIndex,				//User index
		JPISIsIndex NewIsIndex
	)throws JPISException
	{
		int count = 0;
				
		while(count < NO_OF_RETRYS )
		{
			try
			{
				AddDocumentFromBuffer1(JtsCon, JtsAddress,PortId, cabinetName, VolumeId, buffer, oDocDBData, UserIndex, NewIsIndex);
				break;
			}
			catch(JPISException Excep)
			{
				if(Excep.m_nError == -10156 && count < (NO_OF_RETRYS -1))
				{
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = Error -10156 in AddDocument1_MT retrying...:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <NoOfAttemptsSoFar>"+(count+1)+"</NoOfAttemptsSoFar>");
					}
					count++;
					
				}
				else
				{
					CPISGeneral.ErrorLog_MT(3, Excep.m_nError, "AddDocument_MT", Excep.m_strMsg, false, null,Excep);
				
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = Exception in AddDocument1_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <ErrorCode>"+Excep.m_nError+"</ErrorCode>");
					}
					throw Excep;		
					
				}
			}
		
		} //End of retry loop

	}	
}
