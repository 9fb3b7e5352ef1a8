package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBChar;
import java.io.ByteArrayOutputStream;
import Jdts.Client.JtsConnection;
import ISPack.ISUtil.JPISBoolean;
import ISPack.ISUtil.JPISDocRepStat;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBISSite;
import java.util.Hashtable;
import java.util.Properties;
import java.io.OutputStream;
import java.io.FileInputStream;
import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.codec.pdf.PDF;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.util.Random;


public class CPISDocumentTxn implements JPISErrors, JPISConstants, SMSfOpenMode
{
    public static long time1;
    public static long time2;
    public static long time3;
    public static long time4;
    public static long time5;
    public static long time6;
    public static long endtime;
    private static int NO_OF_RETRYS = 5;
	private CPISDocumentTxn(){}

	protected static void AddDoc(String cabinetName, short VolumeId,
		String FileName, JPDBRecoverDocData oDocDBData,
		String UserIndex, JPISIsIndex IsIndex,
		JPDBInteger NoOfSites, Vector vRepStatList )
		throws JPISException
	{
		CPISGeneral.ErrorLog(3, -6001,"AddDoc","This call is no longer Supported."); 
		throw (new JPISException(-6001,"This call is no longer Supported."));
	}

	protected static void AddDocFromBuffer(String cabinetName, 
		short VolumeId,
		byte[] Buf, JPDBRecoverDocData oDocDBData,
		String UserIndex,
		JPISIsIndex IsIndex, JPDBInteger NoOfSites,
		Vector vRepStatList)
		throws JPISException
	{
		CPISGeneral.ErrorLog(3, -6001,"AddDocFromBuffer","This call is no longer Supported."); 
		throw (new JPISException(-6001,"This call is no longer Supported."));
	}

	protected static void DeleteDoc(String cabinetName,JPISIsIndex IsIndex) throws JPISException
	{		
		JPDBInteger oSQLStat=new JPDBInteger();
		int JtsCode=0;

		//1. Basic validations
		if(cabinetName==null)
		{
			CPISGeneral.ErrorLog(3, -6001,"DeleteDoc", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}

		if(IsIndex==null)
		{			
			CPISGeneral.ErrorLog(3, -6001,"DeleteDoc", "Invalid IsIndex specified");		
			throw CImageServer.oExcep;
		}
		//2.Check for Connection
		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3, -6003,"DeleteDoc", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		//3.Fetch the ClientSiteId
		short ClientSite=CImageServer.oClientSite.getClientSite();
		if(ClientSite<=0)
		{
			CPISGeneral.ErrorLog(3,-6013,"DeleteDoc","Invalid Client Site");				
			throw CImageServer.oExcep;
		}

		try
		{
			CImageServer.JtsIsrvr.NGOISDeleteDoc(cabinetName,IsIndex.m_sVolumeId,
					IsIndex.m_nDocIndex,oSQLStat);
			if(oSQLStat.value!=0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "DeleteDoc",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			JtsCode=Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "DeleteDoc",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}


	protected static void SalvageDoc(String cabinetName,JPISIsIndex IsIndex) throws JPISException
	{		
		JPDBInteger oSQLStat=new JPDBInteger();
		int JtsCode=0;

		//1. Basic validations
		if(cabinetName==null)
		{
			CPISGeneral.ErrorLog(3, -6001,"SalvageDoc", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}

		if(IsIndex==null)
		{			
			CPISGeneral.ErrorLog(3, -6001,"SalvageDoc", "Invalid IsIndex specified");		
			throw CImageServer.oExcep;
		}
		//2.Check for Connection
		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3, -6003,"SalvageDoc", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		//3.Fetch the ClientSiteId
		short ClientSite=CImageServer.oClientSite.getClientSite();
		if(ClientSite<=0)
		{
			CPISGeneral.ErrorLog(3,-6013,"SalvageDoc","Invalid Client Site");				
			throw CImageServer.oExcep;
		}

		try
		{
			CImageServer.JtsIsrvr.NGOISSalvageDoc(cabinetName,IsIndex.m_sVolumeId,
					IsIndex.m_nDocIndex,oSQLStat);
			if(oSQLStat.value!=0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "SalvageDoc",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			JtsCode=Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "SalvageDoc",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	protected static void ReplicateDoc(String cabinetName, JPISIsIndex IsIndex,
			short ReplicaSite,JPDBString SiteName) 
		throws JPISException
	{
		CPISGeneral.ErrorLog(3, -6001,"ReplicateDoc","This call is no longer Supported."); 
		throw (new JPISException(-6001,"This call is no longer Supported."));
	}

	
	
	protected static void GetDocPartial(String cabinetName, JPISIsIndex IsIndex,
			String UserIndex, int ReadOffset, int ReadSize,
			String DocFileName, JPDBString oSiteName) 
		throws JPISException
	{
		//1. Basic validations
		if (cabinetName==null)
		{			
			CPISGeneral.ErrorLog(3, -6001,"GetDocPartial", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if(IsIndex==null)
		{			
			CPISGeneral.ErrorLog(3, -6001,"GetDocPartial", "Invalid IsIndex specified");			
			throw CImageServer.oExcep;
		}

		if(UserIndex==null)
			UserIndex=new String("");


		if((IsIndex.m_nDocIndex<0)&&(UserIndex.equals("")))
		{			
			CPISGeneral.ErrorLog(3, -6001,"GetDocPartial", "No valid index passed");			
			throw CImageServer.oExcep;
		}
		
		//Validate the OutputParamters

		if (oSiteName==null)
		{			
			CPISGeneral.ErrorLog(3, -6001,"GetDocPartial", "Invalid Output Parameter For SiteName:NULL specified");			
			throw CImageServer.oExcep;
		}

		//ensure that there is no problem in the filename specified
		try
		{
			File hFile;		   
			hFile=new File(DocFileName);			 
			RandomAccessFile WFile=new RandomAccessFile(hFile,"rw");
			WFile.close();
		}
		catch(NullPointerException Excep)
		{			
			CPISGeneral.ErrorLog(3, -6001,"GetDocPartial", "FileName cannot be NULL");			
			throw CImageServer.oExcep;
		}
		catch(IOException Excep)
		{
			String StrError=Excep.getMessage();			 
			CPISGeneral.ErrorLog(4, -7000, "GetDocPartial", "Exception while creating the file");			
			throw CImageServer.oExcep;
		}
		//Check for Connection

		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3, -6003,"GetDocPartial", "No connection with Transaction server");
			throw CImageServer.oExcep;
		}

		//3.Fetch the ClientSiteId
		short ClientSite=CImageServer.oClientSite.getClientSite();
		if(ClientSite<=0)
		{
			CPISGeneral.ErrorLog(3,-6013,"GetDocPartial","Invalid Client Site");				
			throw CImageServer.oExcep;
		}

		//declare the output DB parameters

		JPDBInteger oDocOnRemoteSite=new JPDBInteger();
		JPDBInteger oVolBlockId=new JPDBInteger();
		JPDBString oVolBlockPath=new JPDBString();
		JPDBInteger oDocOffset=new JPDBInteger();
		JPDBInteger oDocSize=new JPDBInteger();
		JPDBInteger oSQLStat=new JPDBInteger();
		JPDBShort oRemoteSiteId=new JPDBShort();
		JPDBShort oRemotePortId=new JPDBShort();
		JPDBString oRemoteSiteAdd=new JPDBString();

		//since UsingNGO fetch the other parameters also...

		JPDBString Version=new JPDBString();
		JPDBShort DocHeader=new JPDBShort();
		JPDBShort VolBlockHeader=new JPDBShort();
		JPDBShort DiskId=new JPDBShort();
		JPDBShort OldVolumeId=new JPDBShort();

		// GetDocument on the TS from where the DocInfo will be returned
		try
		{
			CImageServer.JtsIsrvr.NGOISGetDocument(cabinetName,IsIndex.m_sVolumeId,ClientSite,
					IsIndex.m_nDocIndex,UserIndex,oDocOnRemoteSite,
					oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,
					oSiteName,oRemoteSiteId,oRemoteSiteAdd,
					oRemotePortId,Version,DocHeader,
					VolBlockHeader,DiskId,OldVolumeId,oSQLStat);

			if(oSQLStat.value!=0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value, "GetDocPartial",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			int  JtsCode=Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetDocPartial",Excep.errorMsg);
			throw CImageServer.oExcep;
		}


		//Check if the Doc is Local or remote

		if(oDocOnRemoteSite.value==0)
		{
			//Doc is Local. Check if byte range is Valid.
			if((ReadOffset + ReadSize)>oDocSize.value)
			{
				CPISGeneral.ErrorLog(3,-6011,
						"GetDocPartial", "Size to be read exceeds the DocSize");
				throw CImageServer.oExcep;
			}

			oDocOffset.value=oDocOffset.value+DocHeader.value+ReadOffset;

			try
			{
				CPISIOInterface.ISGetDocInFile(IsIndex,ClientSite,oVolBlockId.value,
						oVolBlockPath.value,ReadSize,oDocOffset.value,DocFileName,
						OldVolumeId.value,DiskId.value,Version.value);
			}
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}
		}
		else  //Doc is Remote
		{
			oDocOffset.value=oDocOffset.value+DocHeader.value+ReadOffset;
			try
			{
				CPISIOInterface.ISGetRemoteDocInFile(IsIndex,oRemoteSiteId.value,
						oRemoteSiteAdd.value,oRemotePortId.value,
						oVolBlockId.value,oVolBlockPath.value,
						ReadSize,oDocOffset.value,DocFileName,
						OldVolumeId.value,DiskId.value,Version.value);
			}
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}
		}
	}

	protected static void GetDocInFile(String cabinetName, JPISIsIndex IsIndex,
			String UserIndex, String DocFileName, JPDBString oSiteName) 
			throws JPISException
	{
		//1. Basic validations
		if(cabinetName==null)
		{
			CPISGeneral.ErrorLog(3, -6001,"GetDocInFile", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if(IsIndex==null)
		{
			CPISGeneral.ErrorLog(3, -6001,"GetDocInFile", "Invalid IsIndex specified");
			throw CImageServer.oExcep;
		}
		if(UserIndex==null)
			UserIndex=new String("");

		if((IsIndex.m_nDocIndex<0)&&(UserIndex.equals("")))
		{
			CPISGeneral.ErrorLog(3, -6001,"GetDocInFile", "No valid index passed");
			throw CImageServer.oExcep;
		}

		//Validate the OutputParamters
		if(oSiteName==null)
		{
			CPISGeneral.ErrorLog(3, -6001,"GetDocInFile", "Invalid Output Parameter For SiteName:NULL specified");
			throw CImageServer.oExcep;
		}

		//Check for Connection
		if (!CImageServer.JtsIsrvr.getConnectionStatus())
		{
			CPISGeneral.ErrorLog(3, -6003,"GetDocInFile", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}

		//3.Fetch the ClientSiteId
		short ClientSite=CImageServer.oClientSite.getClientSite();
		if(ClientSite<=0)
		{
			CPISGeneral.ErrorLog(3,-6013,"GetDocInFile","Invalid Client Site");
			throw CImageServer.oExcep;
		}

		if(!CPISGeneral.ValidateSMS())
		{
			throw CImageServer.oExcep;
		}

		//declare the output DB parameters

		JPDBInteger oDocOnRemoteSite=new JPDBInteger();
		JPDBInteger oVolBlockId=new JPDBInteger();
		JPDBString oVolBlockPath=new JPDBString();
		JPDBInteger oDocOffset=new JPDBInteger();
		JPDBInteger oDocSize=new JPDBInteger();
		JPDBInteger oSQLStat=new JPDBInteger();
		JPDBShort oRemoteSiteId=new JPDBShort();
		JPDBShort oRemotePortId=new JPDBShort();
		JPDBString oRemoteSiteAdd=new JPDBString();

		//since UsingNGO fetch the other parameters also...
		JPDBString Version=new JPDBString();
		JPDBShort DocHeader=new JPDBShort();
		JPDBShort VolBlockHeader=new JPDBShort();
		JPDBShort DiskId=new JPDBShort();
		JPDBShort OldVolumeId=new JPDBShort();

		// GetDocument on the TS from where the DocInfo will be returned
		try
		{
			CImageServer.JtsIsrvr.NGOISGetDocument(cabinetName,IsIndex.m_sVolumeId,
							ClientSite,IsIndex.m_nDocIndex,
							UserIndex,oDocOnRemoteSite,
							oVolBlockId,oVolBlockPath,
							oDocOffset,oDocSize,
							oSiteName,oRemoteSiteId,
							oRemoteSiteAdd,oRemotePortId,
							Version,DocHeader,VolBlockHeader,
							DiskId,OldVolumeId,oSQLStat);

			if(oSQLStat.value!=0)
			{
				CPISGeneral.ErrorLog(2,oSQLStat.value, "GetDocInFile",oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch(JtsException Excep)
		{
			int JtsCode=Excep.getErrorCode();
			CPISGeneral.ErrorLog(5, JtsCode, "GetDocInFile",Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		//Check if the Doc is Local or remote
		if(oDocOnRemoteSite.value==0)
		{
			//Doc is Local
			oDocOffset.value+=DocHeader.value;
			int ReadSize=oDocSize.value;
			try
			{
				CPISIOInterface.ISGetDocInFile(IsIndex,ClientSite,oVolBlockId.value,
						oVolBlockPath.value,ReadSize,oDocOffset.value,
						DocFileName,OldVolumeId.value,DiskId.value,
						Version.value);
			}
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}
		}
		else  //Doc is Remote
		{
			oDocOffset.value+=DocHeader.value;
			int ReadSize=oDocSize.value;
			try
			{
                boolean BError = false;
                short port=0;
                String tempstr1;
                String tempstr2;
                // SMS address configured for the remote site overrides the one returned by the server
                tempstr1=CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
		        tempstr2=CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
                                                
                try{              
                    port=Short.parseShort(tempstr2);
                }
                catch(NumberFormatException e)
                {
                    BError=true;
                }
                if(tempstr1.equalsIgnoreCase("") ||tempstr2.equalsIgnoreCase("") || BError == true)
                {
                    CPISIOInterface.ISGetRemoteDocInFile(IsIndex,oRemoteSiteId.value,
                            oRemoteSiteAdd.value,oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value,
                            ReadSize,oDocOffset.value,DocFileName,OldVolumeId.value,DiskId.value,
                            Version.value);
                }
                else
                {
                    CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
                    CPISIOInterface.ISGetRemoteDocInFile(IsIndex,oRemoteSiteId.value,
                        tempstr1,port,oVolBlockId.value,oVolBlockPath.value,
                        ReadSize,oDocOffset.value,DocFileName,OldVolumeId.value,DiskId.value,
                        Version.value);
                }
            }
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}
		}
	}

	protected static void ReplicateDocWithConnection(String cabinetName,
				JPISIsIndex IsIndex, short ReplicaSite,
				CSMSRqstr hRemoteSMS, JPDBString SiteName)
			throws JPISException
	{
		CPISGeneral.ErrorLog(3, -6001,"ReplicateDocWithConnection","This call is no longer Supported."); 
		throw (new JPISException(-6001,"This call is no longer Supported."));
	}

	protected static synchronized void AddDocument(String cabinetName, short VolumeId,
		String FileName, JPDBRecoverDocData oDocDBData,
		String UserIndex, JPISIsIndex IsIndex,
		JPDBInteger NoOfSites, Vector vRepStatList)
		throws JPISException
	{
		CPISGeneral.ErrorLog(3, -6001,"AddDocument","This call is no longer Supported."); 
		throw (new JPISException(-6001,"This call is no longer Supported."));
	}
	
    public static void ReplicateDocument(String cabinetName, JPISIsIndex IsIndex,
			short ReplicaSite, JPDBString SiteName) 
		throws JPISException
	{
    	CPISGeneral.ErrorLog(3, -6001,"ReplicateDocument","This call is no longer Supported."); 
	    throw (new JPISException(-6001,"This call is no longer Supported."));
	}

    public static void ReplicateDocumentWithConnection(String cabinetName, 
												JPISIsIndex IsIndex,
												short ReplicaSite, 
												CSMSRqstr hRemoteSMS, 
												JPDBString SiteName) 
		throws JPISException
	{
    	CPISGeneral.ErrorLog(3, -6001,"ReplicateDocumentWithConnection","This call is no longer Supported."); 
	    throw (new JPISException(-6001,"This call is no longer Supported."));
	}

    protected static void AddAnnotationBuffer (String cabinetName, JPISIsIndex docIndex, byte buf[]) throws JPISException
    {
    	CPISGeneral.ErrorLog(3, -6001,"AddAnnotationBuffer","This call is no longer Supported."); 
        throw (new JPISException(-6001,"This call is no longer Supported."));
    }

    protected static void AddDocumentFromBuffer(String cabinetName, 
		short VolumeId,
		byte[] Buf, JPDBRecoverDocData oDocDBData,
		String UserIndex,
		JPISIsIndex IsIndex, JPDBInteger NoOfSites,
		Vector vRepStatList)
		throws JPISException
	{
        CPISGeneral.ErrorLog(3, -6001,"AddDocumentFromBuffer","This call is no longer Supported."); 
		throw (new JPISException(-6001,"This call is no longer Supported."));
	}

//***************************************************************
//
//      class for Image Server's Document Transactions.
//
//***************************************************************

	// Reads the requested page of the specified document into Buf.
	// Throws CImageServer.oExcep on invalid parameters or transaction server errors.

	protected static void GetPage(String cabinetName, JPISIsIndex IsIndex, String UserIndex,
		int PageNo, ByteArrayOutputStream Buf)
		throws JPISException
	{
		 if ( cabinetName == null )
		 {
		 CPISGeneral.ErrorLog ( 3,
				-6001,
				"GetPage",
				"Invalid cabinetName specified");
		 
		 throw CImageServer.oExcep;
		 }
		// Parameter Validation
		if (IsIndex == null)
		{
			CPISGeneral.ErrorLog
				(3, -6001, "GetPage", "Invalid IsIndex specified");
			throw CImageServer.oExcep;
		}
		if (UserIndex == null)
			UserIndex = new String("");

		if(IsIndex.m_nDocIndex < 0 && UserIndex.equals(""))
		{
			CPISGeneral.ErrorLog
				(3, -6001, "GetPage", "No valid index passed");
			throw CImageServer.oExcep;
		}
		if (PageNo <= 0)
		{
			CPISGeneral.ErrorLog(3,
				-6001,
				"GetPage",
				"Page number requested is not valid. It should be greater than 0");
			throw CImageServer.oExcep;
		}
		if (Buf == null)
		{
			CPISGeneral.ErrorLog
				(3, -6001, "GetPage", "Invalid Output Parameter For Buf:NULL specified");
			throw CImageServer.oExcep;
		}

		// check the connection to the transaction service
		if( !CImageServer.JtsIsrvr.getConnectionStatus() )
		{
			CPISGeneral.ErrorLog
				(3, -6003, "GetPage", "No connection with Transaction Server");
			throw CImageServer.oExcep;
		}
		short ClientSite = CImageServer.oClientSite.getClientSite();
		if ( ClientSite <= 0 )
		{
			CPISGeneral.ErrorLog
				(3, -6013, "GetPage", "Invalid Client Site");
			throw CImageServer.oExcep;
		}

		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;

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

		JPDBString Version = new JPDBString();
		JPDBShort DocHeader = new JPDBShort();
		JPDBShort VolBlockHeader = new JPDBShort();
		JPDBShort DiskId = new JPDBShort();
		JPDBShort OldVolumeId = new JPDBShort();

		// Get Location details of document from Transaction Server by making NGOISGetDocument call
		try 
		{
			CImageServer.JtsIsrvr.NGOISGetDocument(
				cabinetName,
				IsIndex.m_sVolumeId,
				ClientSite,
				IsIndex.m_nDocIndex,
				UserIndex,
				oDocOnRemoteSite,
				oVolBlockId,
				oVolBlockPath,
				oDocOffset,
				oDocSize,
				oSiteName,
				oRemoteSiteId,
				oRemoteSiteAdd,
				oRemotePortId,

				Version,
				DocHeader,
				VolBlockHeader,                       // Not used in this method
				DiskId,
				OldVolumeId,
				oSQLStat);

			if(oSQLStat.value != 0)
				{
				CPISGeneral.ErrorLog
					(2, oSQLStat.value, "GetPage", oSQLStat.errorMsg);            
					throw CImageServer.oExcep;
				}
			}
		catch(JtsException Excep)
			{
			
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog
				(5, JtsCode, "GetPage", Excep.errorMsg);            
				throw CImageServer.oExcep;
			}
						
		if (oDocOnRemoteSite.value == 0)
		{
			//Set Offset & ReadSize here

			oDocOffset.value = oDocOffset.value + DocHeader.value ;
			int ReadSize = oDocSize.value;

			// Get Page from Local Server
			try
				{
				// SMS address and port from the ini take precedence when both are valid
				boolean BError = false;	
				short port =0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",ClientSite,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",ClientSite,cabinetName);				
				
				try
				{
					port = Short.parseShort(tempstr2);
				}
					catch(NumberFormatException e)
				{
					BError = true;
				}
				if ( tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)   
				{	
				 				 	
					CPISIOInterface.ISGetPage(
					IsIndex, 
					ClientSite, 
					oRemoteSiteAdd.value, 
					oRemotePortId.value, 
					oVolBlockId.value, 
					oVolBlockPath.value, 
					ReadSize, 
					oDocOffset.value, 
					PageNo, 
					Buf, 
					OldVolumeId.value, 
					DiskId.value, 
					Version.value
					);
				}
				else
				{
					CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
					CPISIOInterface.ISGetPage(
					IsIndex, 
					ClientSite, 
					tempstr1,
					port,
					oVolBlockId.value, 
					oVolBlockPath.value, 
					ReadSize, 
					oDocOffset.value, 
					PageNo, 
					Buf, 
					OldVolumeId.value, 
					DiskId.value, 
					Version.value
					);
				}	
				}
			catch(JPISException ISExcep)
				{
				throw ISExcep;
				}

		}
		else
		{
			//Set Offset an ReadSize here
			oDocOffset.value = oDocOffset.value + DocHeader.value ;
			int ReadSize = oDocSize.value;
						
			// Get Page from Remote Server
			try
			{

				//  Call CPISIOInterface::ISGetPage
				// SMS address and port from the ini take precedence when both are valid
			    boolean BError = false;	
				short port =0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
				try
				{
					port = Short.parseShort(tempstr2);
				}
					catch(NumberFormatException e)
				{
					BError = true;
				}
				if ( tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)   
				{

				CPISIOInterface.ISGetPage(
					IsIndex, 
					oRemoteSiteId.value, 
					oRemoteSiteAdd.value, 
					oRemotePortId.value, 
					oVolBlockId.value, 
					oVolBlockPath.value, 
					ReadSize, 
					oDocOffset.value, 
					PageNo, 
					Buf, 
					OldVolumeId.value, 
					DiskId.value, 
					Version.value);
				}
				else
				{
					CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
					CPISIOInterface.ISGetPage(
					IsIndex, 
					oRemoteSiteId.value, 
					tempstr1,
					port,
					oVolBlockId.value, 
					oVolBlockPath.value, 
					ReadSize, 
					oDocOffset.value, 
					PageNo, 
					Buf, 
					OldVolumeId.value, 
					DiskId.value, 
					Version.value);
				}
			}
			catch(JPISException ISExcep)
			{
				throw ISExcep;
			}

		}
		return;
	}//GetPage


	public static void ReplicateDocumentWithConnection
		(String cabinetName, JPISIsIndex IsIndex, short ReplicaSite,	CSMSRqstr hRemoteSMS, int UserId, JPDBString SiteName, JPDBInteger LockBy, JPDBShort ProcId)
		throws JPISException
	{
		int lVolBlockId = -1;
	   
	   if ( cabinetName == null )
	   {
	      CPISGeneral.ErrorLog ( 3,
			                     -6001,
							     "ReplicateDocumentWithConnection",
							     "Invalid cabinetName specified");
	      throw CImageServer.oExcep;
	   }
		// Parameter Validation
		if (IsIndex == null)
		{
		CPISGeneral.ErrorLog
			(3, -6001, "ReplicateDocumentWithConnection", "Invalid IsIndex specified");
		throw CImageServer.oExcep;
		}
		if (ReplicaSite <= 0)
		{
		CPISGeneral.ErrorLog
			(3, -6001, "ReplicateDocumentWithConnection", "Invalid ReplicaSite specified");
		throw CImageServer.oExcep;
		}
		if (SiteName == null)
		{
		CPISGeneral.ErrorLog
			(3, -6001, "ReplicateDocumentWithConnection", "Invalid Output Parameter For SiteName:NULL specified");
		throw CImageServer.oExcep;
		}
		if (LockBy == null)
		{
		CPISGeneral.ErrorLog
			(3, -6001, "ReplicateDocumentWithConnection", "Invalid Output Parameter For LockBy:NULL specified");
		throw CImageServer.oExcep;
		}
	   if (ProcId == null)
		{
		CPISGeneral.ErrorLog
			(3, -6001, "ReplicateDocumentWithConnection", "Invalid Output Parameter For ProcId:NULL specified");
		throw CImageServer.oExcep;
		}

		// check the connection to the transaction service
		if( !CImageServer.JtsIsrvr.getConnectionStatus() )
		{
		CPISGeneral.ErrorLog
			(3, -6003, "ReplicateDocumentWithConnection", "No connection with Transaction Server");
		throw CImageServer.oExcep;
		}
		short ClientSite = CImageServer.oClientSite.getClientSite();
		if ( ClientSite <= 0 )
		{
		CPISGeneral.ErrorLog
			(3, -6013, "ReplicateDocumentWithConnection", "Invalid Client Site");
		throw CImageServer.oExcep;
		}

		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;

		if ( hRemoteSMS == null )
		{
		CPISGeneral.ErrorLog
			(1, -6017, "ReplicateDocumentWithConnection", "No connection with ReplicaSite SMS");
		throw CImageServer.oExcep;
		}
	
	// Replicate Document in the transaction server
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBInteger oVolBlockId = new JPDBInteger();
		JPDBString oVolBlockPath = new JPDBString();
		JPDBInteger oDocOffset = new JPDBInteger();
		JPDBInteger oDocSize = new JPDBInteger();
		JPDBString oRepSiteAdd = new JPDBString();
		JPDBShort oRepPortId = new JPDBShort();
		JPDBString oVolumeName = new JPDBString();
		JPDBShort oVolBlockSize = new JPDBShort();
		JPDBChar oReplicateType = new JPDBChar();
		JPDBChar oDocFlag = new JPDBChar();
		JPDBString oUserIndex = new JPDBString();
		JPDBShort oHomeSite = new JPDBShort();
	
		JPDBString oFileExt = new JPDBString();
		JPDBString oFileType = new JPDBString();
	   JPDBShort oSMSType = new JPDBShort();

		try 
		{
			CImageServer.JtsIsrvr.NGOISReplicateDocument(
				cabinetName,
				IsIndex.m_sVolumeId,
				IsIndex.m_nDocIndex,
				ReplicaSite,
				(short)1,
				UserId,
				(short)1,
				oVolBlockId,
				oVolBlockPath,
				oDocOffset,
				oDocSize,
				oDocFlag,
				oRepSiteAdd,
				oRepPortId,
				oVolumeName,
				oVolBlockSize,
				oReplicateType,
				oUserIndex,
				oHomeSite,
				oSQLStat,
				LockBy,
				ProcId,
				oSMSType,
				oFileExt,
				oFileType);
		
			if(oSQLStat.value != 0 && oSQLStat.value != 60040) 
			{
				   CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateDocumentWithConnection/NGOISReplicateDocument", oSQLStat.errorMsg);            
					throw CImageServer.oExcep;
				}
			}
		catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog
					(5, JtsCode, "ReplicateDocumentWithConnection/NGOISReplicateDocument", Excep.errorMsg);            
					throw CImageServer.oExcep;
			}

		JPISRecoverVolBlock oRepBlkRecInfo = new JPISRecoverVolBlock();
		lVolBlockId = oVolBlockId.value;
		String Version = "4.0";

		// 60040: a volume block has to be created on the replica site before the document can be placed
		if(oSQLStat.value == 60040) 
		{

			do
			{
				oRepBlkRecInfo.m_sHomeSite = oHomeSite.value;
				oRepBlkRecInfo.m_strDefVolumePath = oVolBlockPath.value;
				oRepBlkRecInfo.m_strVolumeName = oVolumeName.value;
				oRepBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
				oRepBlkRecInfo.m_cReplicateType = oReplicateType.value;
				oRepBlkRecInfo.m_strVolBlockPath = oVolBlockPath.value;
				
				try
				{
					//  Call CPISIOInterface::ISCreateIntermediateVolBlock1
						new CPISIOInterface().ISCreateIntermediateVolBlock1(
							IsIndex.m_sVolumeId, 
							ReplicaSite,
							oRepBlkRecInfo,
							oRepSiteAdd.value, 
							oRepPortId.value, 
							oVolBlockId.value,
							Version);		//Version of DMS = 4.x
				}
				catch(JPISException ISExcep)
				{
						throw ISExcep;
				}
				lVolBlockId = oVolBlockId.value;
				
				oVolBlockId = new JPDBInteger();
			   try 
				{
					CImageServer.JtsIsrvr.NGOISReplicateDocWithVolBlockCreation(
						cabinetName,
						IsIndex.m_sVolumeId,
						IsIndex.m_nDocIndex,
						ReplicaSite,
						lVolBlockId,                      //Newly Created Vol Block Id
						(short)1,
						UserId,
						(short)1,
						oVolBlockId,
						oVolBlockPath,
						oDocOffset,
						oDocSize,
						oDocFlag,
						oRepSiteAdd,
						oRepPortId,
						oVolumeName,
						oVolBlockSize,
						oReplicateType,
						oUserIndex,
						oSQLStat,
						LockBy,
						ProcId,
						oFileExt,
						oFileType);

				if(oSQLStat.value != 0 && oSQLStat.value != 60040) 
				{
					CPISGeneral.ErrorLog(2, 
						oSQLStat.value, 
						"ReplicateDocumentWithConnection/NGOISReplicateDocWithVolBlockCreation", 
						oSQLStat.errorMsg);            
						throw CImageServer.oExcep;
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog
					(5, JtsCode, "ReplicateDocumentWithConnection/NGOISReplicateDocWithVolBlockCreation", Excep.errorMsg);            
					throw CImageServer.oExcep;
			}
			}while (oSQLStat.value == 60040) ;
		}

		int ReadOffset = 965;
		int ReadSize = oDocSize.value + ReadOffset;

		String WorkFile = new String("C:\\WorkFile_" + cabinetName + "_" + IsIndex.m_sVolumeId + "_" + IsIndex.m_nDocIndex + "_" + ReplicaSite);
		try 
		{
			GetDocPartial(cabinetName, IsIndex, oUserIndex.value, 0, oDocSize.value, WorkFile, SiteName);
		}
		catch(JPISException ISExcep)
		{
							//  Delete the file if it exists
			CPISGeneral.deleteFile(WorkFile);

			throw CImageServer.oExcep;
		}

		JPDBRecoverDocData oDocDBData = new JPDBRecoverDocData();
		oDocDBData.m_sVolumeId = IsIndex.m_sVolumeId;
		oDocDBData.m_nDocIndex = IsIndex.m_nDocIndex;

		JPISRecoverDoc oRecoverDoc = new JPISRecoverDoc();
		oRecoverDoc.m_nDocIndex = IsIndex.m_nDocIndex;
		oRecoverDoc.m_nDocSize = oDocSize.value;

		try 
		{
			//  Call CPISIOInterface::ISReplicateDocWithConnection
			CPISIOInterface.ISReplicateDocWithConnection(
								IsIndex,
								ReplicaSite,
								oVolBlockId.value,
								oVolBlockPath.value,
								oDocOffset.value,
								oDocSize.value,
								hRemoteSMS,
								oRecoverDoc,
								oDocDBData,
								Version,	//Version of DMS = 4.x
								cabinetName);
		}
		catch(JPISException ISExcep)
			{
			
			//  Delete the file if it exists
			CPISGeneral.deleteFile(WorkFile);
		
			throw CImageServer.oExcep;
			}
		
		try 
		{
			CImageServer.JtsIsrvr.NGOISFinaliseDoc(
				cabinetName,
				IsIndex.m_sVolumeId,
				ReplicaSite,
				IsIndex.m_nDocIndex,
				oDocFlag.value,
				(short)1,
				UserId,
				(short)1,
				LockBy,
				ProcId,
				oSQLStat);

			if(oSQLStat.value != 0 ) 
			{
					CPISGeneral.ErrorLog(2, oSQLStat.value, "ReplicateDocumentWithConnection/NGOISFinaliseDoc", oSQLStat.errorMsg);

					//  Delete the file if it exists
					CPISGeneral.deleteFile(WorkFile);

					throw CImageServer.oExcep;
			}
		}

		catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog
					(5, JtsCode, "ReplicateDocumentWithConnection/NGOISFinaliseDoc", Excep.errorMsg);            

					//  Delete the file if it exists
					CPISGeneral.deleteFile(WorkFile);
				
					throw CImageServer.oExcep;
			}
		//  Delete the file if it exists
		CPISGeneral.deleteFile(WorkFile);
		return;
	}//ReplicateDocumentWithConnection



	public static void ReplicateDocument(String cabinetName, JPISIsIndex IsIndex, short ReplicaSite, int UserId, JPDBString SiteName, JPDBInteger LockBy, JPDBShort ProcId) throws JPISException
	{
		int 					lVolBlockId = -1;
		short 					ClientSite;
		if(cabinetName == null)
		{
			CPISGeneral.ErrorLog( 3, -6001, "ReplicateDocument", "Invalid cabinetName specified" );				
			throw CImageServer.oExcep;
		}
		if( IsIndex == null)
		{
			CPISGeneral.ErrorLog( 3, -6001, "ReplicateDocument", "Invalid IsIndex specified" );				
			throw CImageServer.oExcep;
		}
		if( ReplicaSite <= 0 )
		{
			CPISGeneral.ErrorLog( 3, -6001, "ReplicateDocument", "Invalid ReplicaSite specified" );				
			throw CImageServer.oExcep;
		}
		if(SiteName == null)
		{
			CPISGeneral.ErrorLog( 3, -6001, "ReplicateDocument", "Invalid Output Parameter For SiteName:NULL specified" );				
			throw CImageServer.oExcep;
		}
		if ( LockBy == null)
		{
			CPISGeneral.ErrorLog( 3, -6001, "ReplicateDocument", "Invalid Output Parameter For LockBy:NULL specified" );				
			throw CImageServer.oExcep;
		}
		if ( ProcId == null)
		{
			CPISGeneral.ErrorLog( 3, -6001, "ReplicateDocument", "Invalid Output Parameter For ProcId:NULL specified" );				
			throw CImageServer.oExcep;
		}
		if( CImageServer.JtsIsrvr.getConnectionStatus() == false )
		{
			CPISGeneral.ErrorLog( 3, -6003, "ReplicateDocument", "No connection with JTS" );				
			throw CImageServer.oExcep;
		}
		ClientSite	= CImageServer.oClientSite.getClientSite();
		if( ClientSite <= 0 )
		{
			CPISGeneral.ErrorLog( 3, -6013, "ReplicateDocument", "Invalid Client Site" );				
			throw CImageServer.oExcep;
		}
		if(!CPISGeneral.ValidateSMS())
			throw CImageServer.oExcep;
		JPDBInteger 			oSQLStat					= new JPDBInteger();
		JPDBInteger 			oVolBlockId					= new JPDBInteger();
		JPDBString 				oVolBlockPath				= new JPDBString();
		JPDBInteger 			oDocOffset					= new JPDBInteger();
		JPDBInteger 			oDocSize					= new JPDBInteger();
		JPDBString 				oRepSiteAdd					= new JPDBString();
		JPDBShort 				oRepPortId					= new JPDBShort();
		JPDBString 				oVolumeName					= new JPDBString();
		JPDBShort 				oVolBlockSize				= new JPDBShort();
		JPDBChar 				oReplicateType				= new JPDBChar();
		JPDBChar 				oDocFlag					= new JPDBChar();
		JPDBString 				oUserIndex					= new JPDBString();
		JPDBShort 				oHomeSite					= new JPDBShort();
		JPDBShort 				oSMSType					= new JPDBShort();
		JPDBString 				oFileExt					= new JPDBString();
		JPDBString 				oFileType					= new JPDBString();
		try
		{
		
			CImageServer.JtsIsrvr.NGOISReplicateDocument(		cabinetName,
																IsIndex.m_sVolumeId, 
																IsIndex.m_nDocIndex, 
																ReplicaSite, 
																(short) 1,
																UserId,
																(short) 1, 
																oVolBlockId,
																oVolBlockPath,
																oDocOffset,
																oDocSize,
																oDocFlag,
																oRepSiteAdd,
																oRepPortId,
																oVolumeName, 
																oVolBlockSize,
																oReplicateType,
																oUserIndex,
																oHomeSite, 
																oSQLStat, 
																LockBy, 
																ProcId, oSMSType, oFileExt, oFileType );
			if( oSQLStat.value != 0 && oSQLStat.value != 60040 )
			{
				CPISGeneral.ErrorLog( 2, oSQLStat.value, "ReplicateDocument/NGOISReplicateDocument", oSQLStat.errorMsg );
				throw CImageServer.oExcep;
			}
		}
		catch( JtsException Excep )
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog( 5, JtsCode, "ReplicateDocument/NGOISReplicateDocument", Excep.errorMsg );
			throw CImageServer.oExcep;
		}

		JPISRecoverVolBlock oRepBlkRecInfo = new JPISRecoverVolBlock();
		lVolBlockId = oVolBlockId.value;
		String Version = "4.0";
                
		// 60040: the document has to be relocated through an intermediate volume block
		while( oSQLStat.value == 60040 )
		{
			oRepBlkRecInfo.m_sHomeSite 						= oHomeSite.value;
			oRepBlkRecInfo.m_strDefVolumePath 				= oVolBlockPath.value;
			oRepBlkRecInfo.m_strVolumeName 					= oVolumeName.value;
			oRepBlkRecInfo.m_sVolBlockSize 					= oVolBlockSize.value;
			oRepBlkRecInfo.m_cReplicateType 				= oReplicateType.value;
			oRepBlkRecInfo.m_strVolBlockPath 				= oVolBlockPath.value;
			
			try
			{
				// Create intermediate volume for replication.
				new CPISIOInterface().ISCreateIntermediateVolBlock1( IsIndex.m_sVolumeId, ReplicaSite, oRepBlkRecInfo, oRepSiteAdd.value, oRepPortId.value, oVolBlockId.value, Version);
			}
			catch( JPISException ISExcep )
			{
				throw ISExcep;
			}
			// Tell JTS to replicate from intermediate.
			lVolBlockId = oVolBlockId.value;
			oVolBlockId = new JPDBInteger();
			try
			{
				
				CImageServer.JtsIsrvr.NGOISReplicateDocWithVolBlockCreation( cabinetName,
																IsIndex.m_sVolumeId, 
																IsIndex.m_nDocIndex, 
																ReplicaSite,
																lVolBlockId,
																(short) 1,
																UserId,
																(short) 1, 
																oVolBlockId,
																oVolBlockPath,
																oDocOffset,
																oDocSize,
																oDocFlag,
																oRepSiteAdd,
																oRepPortId,
																oVolumeName, 
																oVolBlockSize,
																oReplicateType,
																oUserIndex,
																oSQLStat, 
																LockBy,
																ProcId,oFileExt, oFileType );
				if( oSQLStat.value != 0 && oSQLStat.value != 60040 )
				{
					CPISGeneral.ErrorLog( 2, oSQLStat.value, "ReplicateDocument/NGOISReplicateDocWithVolBlockCreation", oSQLStat.errorMsg );
					throw CImageServer.oExcep;
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog( 5, JtsCode, "ReplicateDocument/NGOISReplicateDocWithVolBlockCreation", Excep.errorMsg );
				throw CImageServer.oExcep;
			}
		}

		int ReadOffset = 965;
		int ReadSize   = oDocSize.value + ReadOffset;
		String WorkFile = new String( "C:\\WorkFile_" + cabinetName + "_" + IsIndex.m_sVolumeId + "_" + IsIndex.m_nDocIndex + "_" + ReplicaSite );
		try
		{
			GetDocPartial( cabinetName, IsIndex, oUserIndex.value, 0, oDocSize.value, WorkFile, SiteName );
		}
		catch( JPISException ISExcep )
		{
			//delete working file WorkFile.
			CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}
	
		// Store the document information in JPDBRecoverDocData.
		JPDBRecoverDocData oDocDBData = new JPDBRecoverDocData();
		oDocDBData.m_sVolumeId = IsIndex.m_sVolumeId;
		oDocDBData.m_nDocIndex = IsIndex.m_nDocIndex;

		JPISRecoverDoc oRecoverDoc = new JPISRecoverDoc();
		oRecoverDoc.m_nDocIndex = IsIndex.m_nDocIndex;
		oRecoverDoc.m_nDocSize = oDocSize.value;

		try
		{
			CPISIOInterface.ISReplicateDoc( 
											IsIndex, 
											ReplicaSite, 
											oVolBlockId.value, 
											oVolBlockPath.value, 
											oDocOffset.value, 
											oDocSize.value, 
											oRepSiteAdd.value,
											oRepPortId.value,
											oRecoverDoc,
                                            oDocDBData,
											Version,
											cabinetName);
		}
		catch( JPISException ISExcep )
		{
			//delete working file WorkFile
			CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}
		
		try
		{
			CImageServer.JtsIsrvr.NGOISFinaliseDoc( cabinetName, IsIndex.m_sVolumeId, ReplicaSite,
			IsIndex.m_nDocIndex, oDocFlag.value, (short) 1, UserId, (short) 1, LockBy, ProcId, oSQLStat );

			if( oSQLStat.value != 0 )
			{
				CPISGeneral.ErrorLog( 2, oSQLStat.value, "ReplicateDocument/NGOISFinaliseDoc", oSQLStat.errorMsg );
				//delete working file WorkFile
				CPISGeneral.deleteFile(WorkFile);
				throw CImageServer.oExcep;
			}
		}
		catch( JtsException Excep )
		{
			int JtsCode = Excep.getErrorCode();
			CPISGeneral.ErrorLog( 5, JtsCode, "ReplicateDocument/NGOISFinaliseDoc", Excep.errorMsg );
			//delete working file WorkFile
			CPISGeneral.deleteFile(WorkFile);
			throw CImageServer.oExcep;
		}
		//delete working file WorkFile
		CPISGeneral.deleteFile(WorkFile);
	}

	public static void AddDocument_MT(JtsConnection JtsCon, String JtsAddress, short PortId, 
			String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, 
			String UserIndex, JPISIsIndex NewIsIndex ) throws JPISException
	{
		int count = 0;
		while( count < NO_OF_RETRYS )
		{
			try
			{
				AddDocument1_MT(JtsCon, JtsAddress, PortId, cabinetName, VolumeId, FileName, oDocDBData, UserIndex, NewIsIndex);
				break;
			}
			catch( JPISException Excep )
			{
				if( ( Excep.m_nError == -6026 ) && ( count < (NO_OF_RETRYS-1) ) )
				{
						// Delay interval is configured in seconds.
						int sleeptime = Integer.parseInt(CImageServer.S3DelayInterval);
						if ( CImageServer.DebugLog.isDebugEnabled() )
						{
							CImageServer.DebugLog.debug( "AddDocument_MT = " + "Error -6026 in AddDocument1_MT retrying...After " + sleeptime + " seconds:" + "\r\n\t" + "<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <NoOfAttemptsSoFar>"+ (count + 1) + "</NoOfAttemptsSoFar>" );
						}
						if(sleeptime != 0)
						{
							try{
								Thread.sleep( (sleeptime*1000) );
							}catch (InterruptedException ex)
							{
									CImageServer.JerrLog.error("",ex);
							}
						}
				}
				else if( ( Excep.m_nError == -10156 ) && ( count < (NO_OF_RETRYS-1) ) )
				{
					if ( CImageServer.DebugLog.isDebugEnabled() )
					{
						CImageServer.DebugLog.debug( "AddDocument_MT = " + "Error -10156 in AddDocument1_MT retrying...:" + "\r\n\t" + "<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <NoOfAttemptsSoFar>"+ (count + 1) + "</NoOfAttemptsSoFar>" );
					}
				}
				else
				{
					CPISGeneral.ErrorLog_MT( 3, Excep.m_nError, "AddDocument_MT", Excep.m_strMsg, false, null, Excep);
					if ( CImageServer.DebugLog.isDebugEnabled() )
					{
						CImageServer.DebugLog.debug( "AddDocument_MT = " + "Exception in AddDocument1_MT:" + "\r\n\t" + "<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>"+ Excep.m_nError + "</ErrorCode>" );
					}
					throw Excep;
				}
				count++;
			}
		}
	}




    public static void AddDocument1_MT(JtsConnection JtsCon, String JtsAddress,
                                       short PortId, String cabinetName,
                                       short VolumeId, String FileName,
                                       JPDBRecoverDocData oDocDBData,
                                       String UserIndex, JPISIsIndex NewIsIndex)
                throws JPISException {

        time1 = System.currentTimeMillis();
        if (CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
        int vSize = 0;
        int lVolBlockId = -1;
        int JtsCode;
        Vector vSiteList = new Vector(), vVolReplicas = new Vector();
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String message = null;
        Hashtable VolumeSitesLocal = new Hashtable();
        String ISEncoding = CImageServer.ISEncoding;

        String PasswordAlgorithm = null;
        String EncrKey = null;
        String EFileName = null;
        String EncrServiceClass = null;
        String FileExt = "";
        File hFile = null;

        try {
            // Check input parameters
            if ((JtsCon == null) && (JtsAddress == null)) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "AddDocument_MT",
                        "Invalid Socket Handle or Connection parameters to connect" +
                        " to Transaction Server.", false, null);
                message = "AddDocument_MT : Invalid Socket Handle or Connection parameters" +
                            " to connect to Transaction Server.";
                throw new JPISException(-6001, message);
            }
            if (PortId < 0 || PortId > 65535) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "AddDocument_MT", "Invalid PortId specified.", false,
                        null);
                message = "AddDocument_MT : Invalid PortId : " +
                                    PortId + " specified.";
                throw new JPISException(-6001, message);
            }
            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "AddDocument_MT", "Invalid cabinet name specified.",
                        false, null);
                message = "AddDocument_MT : Invalid Cabinet Name : " +
                                    cabinetName + " specified.";
                throw new JPISException(-6001, message);
            }
            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "AddDocument_MT", "Invalid VolumeId specified.", false,
                        null);
                message = "AddDocument_MT : Invalid Volume ID : " +
                                    VolumeId + " specified.";
                throw new JPISException(-6001, message);
            }
            if (UserIndex == null)
                UserIndex = new String("");
            if (FileName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "AddDocument_MT", "Invalid Filename specified.", false,
                        null);
                message = "AddDocument_MT : Invalid File Name : " +
                                    FileName + " specified.";
                throw new JPISException(-6001, message);
            }
            if (NewIsIndex == null) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "AddDocument_MT",
                        "Invalid Output Parameter For NewIsIndex:NULL specified.",
                        false, null);
                message = "AddDocument_MT : Invalid Output Parameter" +
                                    " For NewIsIndex : " + NewIsIndex +
                                    " specified.";
                throw new JPISException(-6001, message);
            }
            // Check the source document file
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");

            int OrgDocSize = 0;
            try {
                hFile = new File (FileName);
                // Check whether file exists or not
                boolean fileFlag = hFile.isFile();
                if (!fileFlag) {
                    CPISGeneral.ErrorLog_MT(4, -6004,
                                            "AddDocument_MT",
                                            "Specified file " + FileName +
                                            " not found.", false, null);
                    message = "AddDocument_MT : Specified File : " + FileName +
                                        " not found.";
                    throw new JPISException(-6004, message);
                }
                // OK. File exists. Now get the file size
                OrgDocSize = (int)hFile.length();
                if (OrgDocSize == 0) {
                    CPISGeneral.ErrorLog_MT(4, -7000,
                                            "AddDocument_MT",
                                            "Unable to find the size of source file." +
                                            FileName,
                                            false, null);
                    message = "AddDocument_MT : Unable to find the size of source file : " +
                                        FileName;
                    throw new JPISException(-7000, message);
                }
            } catch (NullPointerException Excep) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                                        "AddDocument_MT",
                                        "FileName cannot be NULL.", false, null,
                                        Excep);
                message = "AddDocument_MT : FileName cannot be NULL.";
                throw new JPISException(-6001, message);
            } catch (java.lang.SecurityException Excep) {
                String Message = Excep.getMessage();
                CPISGeneral.ErrorLog_MT(4, -7000,
                                        "AddDocument_MT", Message, false, null,
                                        Excep);
                message = "AddDocument_MT : " + Message;
                throw new JPISException(-7000, message);
            }

            // Now perform Tansaction/Index operations through the Transaction Server through NGO calls
            time2 = System.currentTimeMillis();

            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
                            CImageServer.ISJndiContextFactory,
                            CImageServer.ISLookupBean,
                            CImageServer.ISUrlPackagePrefix,
                            CImageServer.ISPartitionName);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    JtsCode = JtsExcep.getErrorCode();
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                    CPISGeneral.ErrorLog_MT(5, JtsCode,
                                            "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = "AddDocument_MT : " + JtsExcep.errorMsg;
                    throw new JPISException(JtsCode, message);
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        JtsCode = JtsExcep.getErrorCode();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                        CPISGeneral.ErrorLog_MT(5, JtsCode,
                                                "AddDocument_MT",
                                                JtsExcep.errorMsg, false, null,
                                                JtsExcep);
                        message = "AddDocument_MT : " + JtsExcep.errorMsg;
                        throw new JPISException(JtsCode, message);
                    }
                } else
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
            }
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");

            JPDBShort oHomeSite = new JPDBShort();
            JPDBString oVolumeName = new JPDBString();
            JPDBShort oVolBlockSize = new JPDBShort();
            JPDBString oVolBlockPath = new JPDBString();
            JPDBInteger oSQLStat = new JPDBInteger();
            JPDBString oSiteName = new JPDBString();
            JPDBChar oRepType = new JPDBChar();

            JPDBChar oVolEncrFlag = new JPDBChar();
            JPDBString oEncrKey = new JPDBString();
            JPDBString oPasswordAlgorithm = new JPDBString();
            JPDBString oEncrServiceClass = new JPDBString();
            JPDBString oneDocumentPerPNFileFlag = new JPDBString();

            char VolEncrFlag;

            int DocSize;

            try {
                JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
                                                  oHomeSite, oSiteName,
                                                  oVolumeName, oVolBlockSize,
                                                  oRepType, oVolBlockPath,
                                                  oSQLStat, oVolEncrFlag,
                                                  oPasswordAlgorithm, oEncrKey,
                                                  oEncrServiceClass,
                                                  oneDocumentPerPNFileFlag);
                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                                            "AddDocument_MT",
                                            oSQLStat.errorMsg, false, null);
                    message = " AddDocument_MT : " + oSQLStat.errorMsg;
                    if (JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    throw new JPISException(oSQLStat.value, message);
                }
                VolEncrFlag = oVolEncrFlag.value;
                EncrKey = oEncrKey.value;
                PasswordAlgorithm = oPasswordAlgorithm.value;
                EncrServiceClass = oEncrServiceClass.value;
            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                                        "AddDocument_MT", Excep.errorMsg, false,
                                        null, Excep);
                message = " AddDocument_MT : " + Excep.errorMsg;
                if (JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
            }

            if (VolEncrFlag == 'Y') {
                String tmpFile = FileName.substring(FileName.lastIndexOf(System.
                        getProperty("file.separator")) + 1);
                EFileName = new StringBuilder(CImageServer.CacheDir.getPath())
                        .append(System.getProperty("file.separator"))
                        .append(tmpFile).toString();
                try {
                    if (EncrServiceClass != null &&
                        !"".equals(EncrServiceClass)) {
                        try {
                            // Custom encryption service configured for the volume
                            Class customEncryClass = Class.forName(
                                    EncrServiceClass);
                            ISEncryptionService obj = (ISEncryptionService)
                                                      customEncryClass.
                                                      newInstance();
                            obj.encryptDoc(FileName, EFileName);
                        } catch (ClassNotFoundException cnfe) {
                            CPISGeneral.ErrorLog_MT(3,
                                    -6001,
                                    "AddDocument_MT",
                                    "Custom Encrypted Class not found.", false,
                                    null,
                                    cnfe);
                            message = "AddDocument_MT : Custom Encrypted Class not found.";
                            throw new JPISException(-6001,
                                                    message);
                        } catch (IllegalAccessException iae) {
                            CPISGeneral.ErrorLog_MT(3,
                                    -6001,
                                    "AddDocument_MT",
                                    "Not able to access Custom Encryption.",
                                    false, null,
                                    iae);
                            message = "AddDocument_MT : Not able to access Custom Encryption.";
                            throw new JPISException(-6001,
                                                    message);
                        } catch (IllegalArgumentException iaex) {
                            CPISGeneral.ErrorLog_MT(3,
                                    -6001,
                                    "AddDocument_MT",
                                    "Illegal argument in custom encryption method.",
                                    false, null,
                                    iaex);
                            message = "AddDocument_MT : Illegal argument in custom encryption method.";
                            throw new JPISException(-6001,
                                                    message);
                        } catch (Exception e) {
                            String Message = e.getMessage();
                            CPISGeneral.ErrorLog_MT(4, -7000,
                                                    "AddDocument_MT",
                                                    Message, false, null, e);
                            message = "AddDocument_MT : " + Message;
                            throw new JPISException(-7000, message);
                        }
                    } else
                        CPISSecureTxn.EncryptDoc_MT(FileName, PasswordAlgorithm, EncrKey, EFileName);
                } catch(JPISException ISExcep) {
                    if (JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    throw ISExcep;
                }
                try {
                    hFile = new File (EFileName);
                    // Check whether file exists or not
                    boolean fileFlag = hFile.isFile();
                    if (!fileFlag) {
                        CPISGeneral.ErrorLog_MT(4,
                                                -6004,
                                                "AddDocument_MT",
                                                "Specified Encrypted file " +
                                                EFileName + " not found.", false,
                                                null);
                        message = "AddDocument_MT : Specified Encrypted File : " + EFileName +
                                            " not found.";
                        throw new JPISException(-6004, message);
                    }
                    // OK. File exists. Now get the file size
                    DocSize = (int)hFile.length();
                    if (DocSize == 0) {
                        CPISGeneral.ErrorLog_MT(4, -7000,
                                                "AddDocument_MT",
                                                "Unable to find the size of Encrypted file." +
                                                EFileName,
                                                false, null);
                        message = "AddDocument_MT : Unable to find the size of Encrypted file : " +
                                            EFileName;
                        throw new JPISException(-7000, message);
                    }
                } catch (NullPointerException Excep) {
                    CPISGeneral.ErrorLog_MT(3, -6001,
                                            "AddDocument_MT",
                                            "Encrypted FileName cannot be NULL.",
                                            false, null,
                                            Excep);
                    message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
                    throw new JPISException(-6001, message);
                } catch (java.lang.SecurityException Excep) {
                    String Message = Excep.getMessage();
                    CPISGeneral.ErrorLog_MT(4, -7000,
                                            "AddDocument_MT", Message, false, null,
                                            Excep);
                    message = "AddDocument_MT : " + Message;
                    throw new JPISException(-7000, message);
                }
            } else
                DocSize = OrgDocSize;

            // Now perform Transaction/Index operations through the Transaction Server through NGO calls
            JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
            JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();
            oSQLStat = new JPDBInteger();
            JPDBInteger oDocIndex = new JPDBInteger();
            JPDBInteger oVolBlockId = new JPDBInteger();
            oVolBlockPath = new JPDBString();
            JPDBInteger oDocOffset = new JPDBInteger();
            oVolumeName = new JPDBString();
            oVolBlockSize = new JPDBShort();
            JPDBChar oReplicateType = new JPDBChar();
            oHomeSite = new JPDBShort();
            JPDBString oHomeAdd = new JPDBString();
            JPDBShort oHomePort = new JPDBShort();
            JPDBShort oSMSType = new JPDBShort();
            JPDBString oFileType = new JPDBString();
            time3 = System.currentTimeMillis();

            // Getting FileExtn and sending to TxServer
            int fileExtPos = FileName.lastIndexOf(".");
            if (fileExtPos > -1)
                FileExt = FileName.substring(fileExtPos + 1).trim();

            try {
                JtsIsrvr.NGOISAddDocument(cabinetName, VolumeId, DocSize,
                                          UserIndex, oDocIndex, oVolBlockId,
                                          oVolBlockPath, oDocOffset,
                                          oVolumeName, oVolBlockSize,
                                          oReplicateType,
                                          oHomeSite, oHomeAdd,
                                          oHomePort, oSQLStat,
                                          oSMSType, OrgDocSize, VolEncrFlag,
                                          FileExt, oFileType);
                if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                            "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg, false, null);
                    if (JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    message = "AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                        "AddDocument_MT/NGOISAddDocument", Excep.errorMsg, false, null, Excep);
                message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;
                if (JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
            }

            time4 = System.currentTimeMillis();
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <DocOffset>" + oDocOffset.value + "</DocOffset> <DocIndex>" + oDocIndex.value + "</DocIndex> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
            // Update Volume Block Id
            lVolBlockId = oVolBlockId.value;
            String Version = "4.0";
            // 60040: the current volume block is full and a new one has to be created
            if (oSQLStat.value == 60040) {
                // Create new Volume Block
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                do {
                    oBlockRecInfo.m_sHomeSite = oHomeSite.value;
                    oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
                    oBlockRecInfo.m_strVolumeName = oVolumeName.value;
                    oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
                    oBlockRecInfo.m_cReplicateType = oReplicateType.value;
                    oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;
                    boolean BError = false;
                    short port = 0;
                    String tempstr1 = "", tempstr2 = "";
                    try {
                        tempstr1 = CImageServer.readIniForSMS("SMSIp",
                                oHomeSite.value, cabinetName);
                        tempstr2 = CImageServer.readIniForSMS("SMSPort",
                                oHomeSite.value, cabinetName);
                        try {
                            port = Short.parseShort(tempstr2);
                        } catch (NumberFormatException e) {
                            BError = true;
                        }
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                        if (!(tempstr1.equalsIgnoreCase("") ||
                              tempstr2.equalsIgnoreCase("") || BError)) {
                            CPISGeneral.ErrorLog(6, 0,
                                                 "RegisterConnection",
                                                 "Connecting to SMS using IP:" +
                                                 tempstr1 + ": Port :" + port +
                                                 ":");
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(
                                    VolumeId,
                                    oHomeSite.value, oBlockRecInfo, tempstr1,
                                    port, oVolBlockId.value,
                                    Version);
                        } else
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(
                                    VolumeId,
                                    oHomeSite.value, oBlockRecInfo, oHomeAdd.value,
                                    oHomePort.value, oVolBlockId.value,
                                    Version, cabinetName, oSMSType.value, JtsIsrvr);
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
                    } catch (JPISException ISExcep) {
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:" + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                        // close connection to JTS
                        if (JtsCloseConFlag)
                            JtsIsrvr.NGOCloseConnection();
                        throw ISExcep;
                    }
                    lVolBlockId = oVolBlockId.value;
                    oVolBlockId = new JPDBInteger();
                    try {
                        JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,
                                VolumeId, DocSize, UserIndex,
                                lVolBlockId, oDocIndex, oVolBlockId,
                                oVolBlockPath, oDocOffset, oVolumeName,
                                oVolBlockSize, oReplicateType,
                                oHomeSite, oHomeAdd, oHomePort, oSQLStat, OrgDocSize, VolEncrFlag, FileExt, oFileType);
                        if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
                            CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                                    "AddDocument_MT/NGOISAddDocWithVolBlockCreation", oSQLStat.errorMsg, false, null);
                            if (CImageServer.DebugLog.isDebugEnabled())
                                CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");
                            if (JtsCloseConFlag)
                                JtsIsrvr.NGOCloseConnection();
                            message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + oSQLStat.errorMsg;
                            throw new JPISException(oSQLStat.value, message);
                        }
                    } catch (JtsException Excep) {
                        JtsCode = Excep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode,
                                "AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg, false, null, Excep);
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                        try {
                            if (!(tempstr1.equalsIgnoreCase("") ||
                                  tempstr2.equalsIgnoreCase("") || BError)) {
                                CPISGeneral.ErrorLog(6, 0,
                                                     "RegisterConnection",
                                                     "Connecting to SMS using IP:" +
                                                     tempstr1 + ": Port :" + port +
                                                     ":");
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
                                        oHomeSite.value,
                                        lVolBlockId, oVolBlockPath.value,
                                        tempstr1, port, (short) -1,
                                        (short) -1,
                                        Version);
                            } else
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
                                        oHomeSite.value,
                                        lVolBlockId, oVolBlockPath.value,
                                        oHomeAdd.value, oHomePort.value,
                                        (short) -1, (short) -1,
                                        Version);
                        } catch (JPISException ISExcep) {
                            CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError,
                                                    "AddDocument_MT/DeleteVolume_MT",
                                                    "ISDeleteVolBlock failed for VolBlockId = "
                                                    + oVolBlockId.value + " " +
                                                    ISExcep.m_strMsg, false,
                                                    null, ISExcep);
                        }
                        message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
                        if (JtsCloseConFlag)
                            JtsIsrvr.NGOCloseConnection();
                        throw new JPISException(JtsCode, message);
                    }
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                } while (oSQLStat.value == 60040);
            }
            oDocRecInfo.m_nDocIndex = oDocIndex.value;
            oDocRecInfo.m_nDocSize = DocSize;
            try {
                boolean BError = false;
                short port = 0;
                String tempstr1 = CImageServer.readIniForSMS("SMSIp",
                        oHomeSite.value, cabinetName);
                String tempstr2 = CImageServer.readIniForSMS("SMSPort",
                        oHomeSite.value, cabinetName);
                try {
                    port = Short.parseShort(tempstr2);
                } catch (NumberFormatException e) {
                    BError = true;
                }
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                time5 = System.currentTimeMillis();
                if (VolEncrFlag == 'Y') {

                    if (!(tempstr1.equalsIgnoreCase("") ||
                          tempstr2.equalsIgnoreCase("") || BError)) {
                        CPISGeneral.ErrorLog(6, 0,
                                             "RegisterConnection",
                                             "Connecting to SMS using IP:" +
                                             tempstr1 + ": Port :" + port +
                                             ":");
                        CPISIOInterface.ISAddDoc_MT(VolumeId,
                                                    oHomeSite.value, lVolBlockId,
                                                    oVolBlockPath.value,
                                                    oDocRecInfo,
                                                    oDocDBData, EFileName,
                                                    oDocOffset.value,
                                                    tempstr1, port,
                                                    Version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISIOInterface.ISAddDoc_MT(VolumeId,
                                                    oHomeSite.value, lVolBlockId,
                                                    oVolBlockPath.value,
                                                    oDocRecInfo, oDocDBData,
                                                    EFileName, oDocOffset.value,
                                                    oHomeAdd.value,
                                                    oHomePort.value, Version,
                                                    cabinetName,
                                                    oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    }
                } else {
                    if (!(tempstr1.equalsIgnoreCase("") ||
                          tempstr2.equalsIgnoreCase("") || BError)) {
                        CPISGeneral.ErrorLog(6, 0,
                                             "RegisterConnection",
                                             "Connecting to SMS using IP:" +
                                             tempstr1 + ": Port :" + port +
                                             ":");
                        CPISIOInterface.ISAddDoc_MT(VolumeId,
                                                    oHomeSite.value, lVolBlockId,
                                                    oVolBlockPath.value,
                                                    oDocRecInfo, oDocDBData,
                                                    FileName, oDocOffset.value,
                                                    tempstr1, port,
                                                    Version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else
                        CPISIOInterface.ISAddDoc_MT(VolumeId,
                                                    oHomeSite.value, lVolBlockId,
                                                    oVolBlockPath.value,
                                                    oDocRecInfo, oDocDBData,
                                                    FileName, oDocOffset.value,
                                                    oHomeAdd.value,
                                                    oHomePort.value, Version,
                                                    cabinetName,
                                                    oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                }
                time6 = System.currentTimeMillis();
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            } catch (JPISException ISExcep) {
                CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                        "AddDocument_MT/JPISException", oSQLStat.errorMsg, false,
                        null,
                        ISExcep);
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                try {
                    JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId,
                                            oDocIndex.value, oSQLStat);
                    if (oSQLStat.value != 0) {
                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                                                "AddDocument_MT/NGOISDeleteDoc",
                                                oSQLStat.errorMsg, false, null);
                    }
                } catch (JtsException Excep) {
                    JtsCode = Excep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode,
                                            "AddDocument_MT/NGOISDeleteDoc",
                                            Excep.errorMsg, false, null, Excep);
                }
                if (JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw ISExcep;
            }
            // All operations are now complete.
            // Set the output parameters now
            NewIsIndex.m_sVolumeId = VolumeId;
            NewIsIndex.m_nDocIndex = oDocIndex.value;
            // If replication type is LOCAL (L) then we are done
            if (oReplicateType.value == 'L') {
                /* Write time information to the log*/
                endtime = System.currentTimeMillis();
                if (CImageServer.ISPACKTIMELOG) {
                    String TimeMessage = new StringBuilder().append(
                            "Time taken by file: ")
                            .append(FileName)
                            .append(" in AddDocument_MT")
                            .append("\t\t").append(time2 - time1).append(
                                    "\t")
                            .append(time3 - time2).append("\t").append(
                                    time4 -
                                    time3).append("\t")
                            .append(time5 - time4).append("\t")
                            .append(time6 - time5).append("\t").append(
                                    endtime - time6)
                            .append(
                                    "\tTotal Time : ")
                            .append(endtime - time1).toString();
                    CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT",
                                            TimeMessage, false, null);
                }
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <DocIndex>" + oDocIndex.value + "</DocIndex> <FileName>" + FileName +  "</FileName>");
                if (JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                return;
            }
            try {
                JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas,
                        oSQLStat);
                if (oSQLStat.value != 0) {
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + oSQLStat.value + "</ErrorCode>");
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
                            "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg, false, null);
                    if (JtsCloseConFlag)
                        JtsIsrvr.NGOCloseConnection();
                    throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
                }
            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                CPISGeneral.ErrorLog_MT(5, JtsCode,
                        "AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg, false, null, Excep);
                message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;
                if (JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
            }
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            CPISGeneral.PrepareSitesForVolume(vVolReplicas,
                                              VolumeSitesLocal);
            // get the sites for this volume
            vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));
            if (vSiteList == null || (vSize = vSiteList.size()) == 0) {
                if (JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                return;
            }
            JPDBISSite[] oSiteList = new JPDBISSite[vSize];
            if (vSiteList != null) {
                vSize = vSiteList.size();
                oSiteList = new JPDBISSite[vSize];
                vSiteList.copyInto(oSiteList);
            }
            JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
            int i;
            for (i = 0; i < vSize; i++) {
                oRepStatList[i] = new JPISDocRepStat();
                oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
                oRepStatList[i].m_bDocStatus = false;
            }
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            new CPISReplication(JtsIsrvr, cabinetName, VolumeId,
                    oDocIndex.value, DocSize, oHomeSite.value,
                    UserIndex, oDocRecInfo, oDocDBData, FileName, null, 1);
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            // Get the corresponding sites to distribute to
            JPISBoolean Error1 = new JPISBoolean(false);
            for (i = 0; i < vSize; i++) {
                CPISReplication replicas = new CPISReplication(JtsIsrvr,
                        oRepStatList[i].
                        m_sSiteId, oSiteList[i].m_strPath,
                        oSiteList[i].m_nPortId, Error1);
                replicas.start();
            }
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            while (CPISReplication.replicationGroup.activeCount() != 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception Excep) {
                    CImageServer.JerrLog.error("", Excep);
                }
            }
            // all error flags should be updated
            if (JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            if (Error1.getValue()) {
                JPISException excp  = new JPISException(
                        -6025,
                        "Error in document addition");
                if (CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <Error>" + Error1.getValue() + "</Error>");
                CPISGeneral.ErrorLog_MT(3, -6025,
                                        "AddDocument_MT",
                                        "Error in document addition",
                                        false, null);
                if (JtsCloseConFlag)
                    JtsIsrvr.NGOCloseConnection();
                throw excp;
            }
            if (JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
        } catch (Exception e) {
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "AddDocument_MT/Exception",
                                    e.getMessage(),
                                    false,
                                    null,
                                    e);
            message = "AddDocument_MT/Exception : " + e.getMessage();
            if (JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000,
                                    JtsCode,
                                    "AddDocument_MT/Error",
                                    er.getMessage(),
                                    false,
                                    null,
                                    er);
            message = "AddDocument_MT/Error : " + er.getMessage();
            if (JtsCloseConFlag)
                JtsIsrvr.NGOCloseConnection();
            throw new JPISException(JtsCode, message);
        } finally {
            if (EFileName != null) {
                hFile = new File(EFileName);
                if (hFile.exists())
                    hFile.delete();
            }
        }
    }

    public static void AddDocument_MT(String ISProviderURL,
                                      String ISJndiContextFactory,
                                      String ISLookupBean, String cabinetName,
                                      short VolumeId, String FileName,
                                      JPDBRecoverDocData oDocDBData,
                                      String UserIndex,
                                      JPISIsIndex NewIsIndex)
                                      throws JPISException {
        int count = 0;

        while (count < NO_OF_RETRYS) {
            try {
                AddDocument1_MT(ISProviderURL, ISJndiContextFactory,
                                ISLookupBean, cabinetName, VolumeId, FileName,
                                oDocDBData, UserIndex, NewIsIndex);
            } catch (JPISException Excep) {
                // Retry on error -10156 until the attempts are used up
                if (Excep.m_nError == -10156 &&
                    count < (NO_OF_RETRYS - 1)) {
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <NoOfAttemptsSoFar>" + (count + 1) + "</NoOfAttemptsSoFar>");
                    count++;
                    continue;
                } else {
                    CPISGeneral.ErrorLog_MT(3, Excep.m_nError,
                                            "AddDocument_MT", Excep.m_strMsg,
                                            false, null, Excep);
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + Excep.m_nError + "</ErrorCode>");
                    throw Excep;
                }
            }
            break;
        }
    }


	
	 // Time logging variables 

    // Max no of retries for AddDocument1_MT

    /**
     * <AddDocument> Adds file to a specified volume. Retries the addition
     * while it fails with error -10156, up to NO_OF_RETRYS attempts.
     * 
     * @param JtsCon
     *            JtsConnection Object For The Calling Thread.
     * @param JtsAddress
     *            JTS Server Name
     * @param PortId
     *            JTS Server Port No.
     * @see ISPack.ISUtil.JPDBRecoverDocData
     * @see ISPack.ISUtil.JPISIsIndex
     * @param cabinetName
     *            Name of the cabinet in which volume exists
     * @param VolumeId
     *            Specifies the Id of the volume in which document has to
     *            inserted
     * @param FileName
     *            Specifies the Name of the file with complete path which has to
     *            be uploaded for image server.
     * @param oDocDBData
     *            Object of type DocDBData for inserting document in database
     *            global table. If user has not specified this data then Null
     *            should be specified
     * @param NewIsIndex
     *            Receives the ISIndex of newly added document
     * @throws JPISException
     */
    public static void AddDocument_MT(JtsConnection JtsCon, String JtsAddress,
            short PortId, String cabinetName, short VolumeId, String FileName,
            JPDBRecoverDocData oDocDBData, String UserIndex,
            JPISIsIndex NewIsIndex, String tranFlag) throws JPISException {

        int count = 0;

        while (count < NO_OF_RETRYS) {
            try {
                AddDocument1_MT(JtsCon, JtsAddress, PortId, cabinetName,
                        VolumeId, FileName, oDocDBData, UserIndex, NewIsIndex,
                        tranFlag);
                break;
            } catch (JPISException Excep) {
                // Specifies volume block exclusive lock acquired, call again
                if (Excep.m_nError == -10156 && count < (NO_OF_RETRYS - 1)) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName> <NoOfAttemptsSoFar>"
                                        + (count + 1) + "</NoOfAttemptsSoFar>");
                    }
                    count++;
                } else {
                    CPISGeneral.ErrorLog_MT(3,
                            Excep.m_nError, "AddDocument_MT", Excep.m_strMsg,
                            false, null, Excep);
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName> <ErrorCode>"
                                        + Excep.m_nError + "</ErrorCode>");
                    }
                    throw Excep;
                }
            }
        }

    }

    /**
     * <AddDocument1> Adds file to a specified volume, creating a new volume
     * block when the current one is full, and replicates it to the other
     * sites of the volume.
     * 
     * @param ISProviderURL
     *            Provider URL of the JTS server
     * @param ISJndiContextFactory
     *            JNDI context factory used to connect to the JTS server
     * @param ISLookupBean
     *            Bean looked up on the JTS server
     * @see ISPack.ISUtil.JPDBRecoverDocData
     * @see ISPack.ISUtil.JPISIsIndex
     * @param cabinetName
     *            Name of the cabinet in which volume exists
     * @param VolumeId
     *            Specifies the Id of the volume in which document has to
     *            inserted
     * @param FileName
     *            Specifies the Name of the file with complete path which has to
     *            be uploaded for image server.
     * @param oDocDBData
     *            Object of type DocDBData for inserting document in database
     *            global table. If user has not specified this data then Null
     *            should be specified
     * @param NewIsIndex
     *            Receives the ISIndex of newly added document
     * @throws JPISException
     */
    public static void AddDocument1_MT(String ISProviderURL,
            String ISJndiContextFactory, String ISLookupBean,
            String cabinetName, short VolumeId, String FileName,
            JPDBRecoverDocData oDocDBData, String UserIndex,
            JPISIsIndex NewIsIndex) throws JPISException {

        time1 = System.currentTimeMillis();

        if (CImageServer.DebugLog.isDebugEnabled()) {
            CImageServer.DebugLog
                    .debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t<VolumeId>"
                            + VolumeId
                            + "</VolumeId> <FileName>"
                            + FileName
                            + "</FileName>");
        }

        int vSize = 0;
        int lVolBlockId = -1;
        Vector vSiteList = new Vector();
        Vector vVolReplicas = new Vector();
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String message = null;
        Hashtable VolumeSitesLocal = new Hashtable();
        String ISEncoding = CImageServer.ISEncoding;

        // Encryption related variables
        String PasswordAlgorithm = null;
        String EncrKey = null;
        String EFileName = null;
        String EncrServiceClass = null;
        char VolEncrFlag;
        String FileExt = "";

        File hFile;

        try { // Big_2
            // **********CHECKING ARGUMENTS
            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid cabinet name specified.", false, null);
                message = "AddDocument_MT : Invalid Cabinet Name : "
                        + cabinetName + " specified.";
                throw new JPISException(-6001, message);
            }
            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid VolumeId specified.", false, null);
                message = "AddDocument_MT : Invalid Volume ID : " + VolumeId
                        + " specified.";
                throw new JPISException(-6001, message);
            }
            if (UserIndex == null) {
                UserIndex = new String("");
            }
            if (FileName == null) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid Filename specified.", false, null);
                message = "AddDocument_MT : Invalid File Name : " + FileName
                        + " specified.";
                throw new JPISException(-6001, message);
            }
            if (NewIsIndex == null) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid Output Parameter For NewIsIndex:NULL specified.", false, null);
                message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : "
                        + NewIsIndex + " specified.";
                throw new JPISException(-6001, message);
            }
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            // Checking Documents ...............................................
            int DocSize;
            int OrgDocSize;

            try { // Inner_2
                hFile = new File(FileName);
                boolean fileFlag = hFile.isFile();

                if (!fileFlag) {
                    CPISGeneral.ErrorLog_MT(4,
                            -6004, "AddDocument_MT", "Specified file "
                                    + FileName + " not found.", false, null);
                    message = "AddDocument_MT : Specified File : " + FileName
                            + " not found.";
                    throw new JPISException(-6004, message);
                }

                // File exists , get it's size
                OrgDocSize = (int) hFile.length();

                if (OrgDocSize == 0) { // File exists but unable to get it's size

                    CPISGeneral
                            .ErrorLog_MT(4,
                                    -7000, "AddDocument_MT",
                                    "Unable to find the size of source file."
                                            + FileName, false, null);
                    message = "AddDocument_MT : Unable to find the size of source file : "
                            + FileName;
                    throw new JPISException(-7000, message);
                }
            } catch (NullPointerException Excep) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "FileName cannot be NULL.", false, null,
                        Excep);
                message = "AddDocument_MT : FileName cannot be NULL.";
                throw new JPISException(-6001, message);
            } catch (SecurityException Excep) {
                String Message = Excep.getMessage();
                CPISGeneral.ErrorLog_MT(4,
                        -7000, "AddDocument_MT", Message, false, null,
                        Excep);
                message = "AddDocument_MT : " + Message;
                throw new JPISException(-7000, message);
            }

            // Establish JTS Connection..........................................
            time2 = System.currentTimeMillis();

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            // Reset the cached client service handler home before connecting
            JtsConnection.clientServiceHandlerHome = null;

            try { // Outer_2
                JtsIsrvr = new JtsImgSrvr(ISEncoding);
                JtsIsrvr.NGOConnectToServer(ISProviderURL, ISJndiContextFactory,
                        ISLookupBean, "", "");
                JtsCloseConFlag = true;
            } catch (JtsException JtsExcep) {
                JtsIsrvr = null;
                int JtsCode = JtsExcep.getErrorCode();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = JTS Connection failed:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <JtsCode>"
                                    + JtsCode
                                    + "</JtsCode>");
                }

                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT", JtsExcep.errorMsg,
                        false, null, JtsExcep);
                message = "AddDocument_MT : " + JtsExcep.errorMsg;
                throw new JPISException(JtsCode, message);
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            // Get volume attributes, including its encryption settings
            JPDBShort oHomeSite = new JPDBShort();
            JPDBString oVolumeName = new JPDBString();
            JPDBShort oVolBlockSize = new JPDBShort();
            JPDBString oVolBlockPath = new JPDBString();
            JPDBInteger oSQLStat = new JPDBInteger();
            JPDBString oSiteName = new JPDBString();
            JPDBChar oRepType = new JPDBChar();
            JPDBChar oVolEncrFlag = new JPDBChar();
            JPDBString oEncrKey = new JPDBString();
            JPDBString oPasswordAlgorithm = new JPDBString();
            JPDBString oEncrServiceClass = new JPDBString();
            JPDBString oneDocumentPerPNFileFlag = new JPDBString();
            try { // Outer_2_1
                JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
                        oHomeSite, oSiteName, oVolumeName, oVolBlockSize,
                        oRepType, oVolBlockPath, oSQLStat, oVolEncrFlag,
                        oPasswordAlgorithm, oEncrKey, oEncrServiceClass,
                        oneDocumentPerPNFileFlag);

                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2,
                            oSQLStat.value, "AddDocument_MT",
                            oSQLStat.errorMsg, false, null);
                    message = " AddDocument_MT : " + oSQLStat.errorMsg;

                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    throw new JPISException(oSQLStat.value, message);
                }

                VolEncrFlag = oVolEncrFlag.value;
                EncrKey = oEncrKey.value;
                PasswordAlgorithm = oPasswordAlgorithm.value;
                EncrServiceClass = oEncrServiceClass.value;
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT", Excep.errorMsg, false,
                        null, Excep);
                message = " AddDocument_MT : " + Excep.errorMsg;

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw new JPISException(JtsCode, message);
            }

            // ...................................
            if (VolEncrFlag == 'Y') { // Inner_Outer
                String tmpFile = FileName
                        .substring(FileName
                                .lastIndexOf(System.getProperty("file.separator")) + 1);

                EFileName = CImageServer.CacheDir.getPath()
                        + System.getProperty("file.separator") + tmpFile;

                try { // Inner_Middle_3
                    if (EncrServiceClass != null && !"".equals(EncrServiceClass)) { // Custom
                        // way of
                        // encryption
                        try { // Inner_Middle_Inner_3
                            Class customEncryClass = Class
                                    .forName(EncrServiceClass);
                            ISEncryptionService obj = (ISEncryptionService) customEncryClass
                                    .newInstance();
                            obj.encryptDoc(FileName, EFileName);
                        } catch (ClassNotFoundException cnfe) {
                            CPISGeneral
                                    .ErrorLog_MT(3,
                                            -6001,
                                            "AddDocument_MT",
                                            "Custom Encrypted Class not found.", false,
                                            null, cnfe);
                            message = "AddDocument_MT : Custom Encrypted Class not found.";
                            throw new JPISException(
                                    -6001, message);
                        } catch (IllegalAccessException iae) {
                            CPISGeneral
                                    .ErrorLog_MT(3,
                                            -6001,
                                            "AddDocument_MT",
                                            "Not able to access Custom Encryption.", false,
                                            null, iae);
                            message = "AddDocument_MT : Not able to access Custom Encryption.";
                            throw new JPISException(
                                    -6001, message);
                        } catch (IllegalArgumentException iaex) {
                            CPISGeneral
                                    .ErrorLog_MT(3,
                                            -6001,
                                            "AddDocument_MT",
                                            "Illegal argument in custom encryption method.", false,
                                            null, iaex);
                            message = "AddDocument_MT : Illegal argument in custom encryption method.";
                            throw new JPISException(
                                    -6001, message);
                        } catch (Exception e) {
                            String Message = e.getMessage();
                            CPISGeneral.ErrorLog_MT(
                                    4,
                                    -7000, "AddDocument_MT", Message,
                                    false, null, e);
                            message = "AddDocument_MT : " + Message;
                            throw new JPISException(-7000, message);
                        }
                    } else {
                        // Stantard way of encryption
                        CPISSecureTxn.EncryptDoc_MT(FileName, PasswordAlgorithm,
                                EncrKey, EFileName);
                    }
                } catch (JPISException ISExcep) {
                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    throw ISExcep;
                }

                // ..........................................
                try { // Inner_Outer_2
                    hFile = new File(EFileName);
                    boolean fileFlag = hFile.isFile();

                    if (!fileFlag) {
                        CPISGeneral.ErrorLog_MT(4,
                                -6004, "AddDocument_MT",
                                "Specified Encrypted file " + EFileName
                                        + " not found.", false, null);
                        message = "AddDocument_MT : Specified Encrypted File : "
                                + EFileName + " not found.";
                        throw new JPISException(-6004, message);
                    }
                    // File exists , get it's size
                    DocSize = (int) hFile.length();

                    if (DocSize == 0) { // Encrypted File exists but unable to
                        // get it's size
                        CPISGeneral
                                .ErrorLog_MT(
                                        4,
                                        -7000,
                                        "AddDocument_MT",
                                        "Unable to find the size of Encrypted file."
                                                + EFileName, false, null);
                        message = "AddDocument_MT : Unable to find the size of Encrypted file : "
                                + EFileName;
                        throw new JPISException(-7000, message);
                    }
                } catch (NullPointerException Excep) {
                    CPISGeneral.ErrorLog_MT(3,
                            -6001, "AddDocument_MT",
                            "Encrypted FileName cannot be NULL.", false, null,
                            Excep);
                    message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
                    throw new JPISException(-6001, message);
                } catch (SecurityException Excep) {
                    String Message = Excep.getMessage();
                    CPISGeneral.ErrorLog_MT(4,
                            -7000, "AddDocument_MT", Message, false,
                            null, Excep);
                    message = "AddDocument_MT : " + Message;
                    throw new JPISException(-7000, message);
                }
            } // if Volume is Encrypted
            else { // Volume is not encrypted
                DocSize = OrgDocSize;
            }

            // .............................................................................

            // Allocate space DataObjects To Send Receive ISINDEX CHILD
            JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
            JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();
            oSQLStat = new JPDBInteger();
            JPDBInteger oDocIndex = new JPDBInteger();
            JPDBInteger oVolBlockId = new JPDBInteger();
            oVolBlockPath = new JPDBString();
            JPDBInteger oDocOffset = new JPDBInteger();
            oVolumeName = new JPDBString();
            oVolBlockSize = new JPDBShort();
            JPDBChar oReplicateType = new JPDBChar();
            oHomeSite = new JPDBShort();
            JPDBString oHomeAdd = new JPDBString();
            JPDBShort oHomePort = new JPDBShort();
            JPDBShort oSMSType = new JPDBShort();
            JPDBString oFileType = new JPDBString();
            int fileExtPos = FileName.lastIndexOf(".");

            if (fileExtPos > -1) {
                FileExt = FileName.substring(fileExtPos + 1).trim();
            }

            time3 = System.currentTimeMillis();

            // ..........................
            try { // Outer_2_2
                JtsIsrvr.NGOISAddDocument(cabinetName, VolumeId, DocSize,
                        UserIndex, oDocIndex, oVolBlockId, oVolBlockPath,
                        oDocOffset, oVolumeName, oVolBlockSize, oReplicateType,
                        oHomeSite, oHomeAdd, oHomePort, oSQLStat, oSMSType,
                        OrgDocSize, VolEncrFlag, FileExt, oFileType);

                if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
                    CPISGeneral.ErrorLog_MT(2,
                            oSQLStat.value, "AddDocument_MT/NGOISAddDocument",
                            oSQLStat.errorMsg, false, null);

                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName>"
                                        + " <SQLStat>"
                                        + oSQLStat.value
                                        + "</SQLStat>");
                    }

                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    message = "AddDocument_MT/NGOISAddDocument : "
                            + oSQLStat.errorMsg;
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT/NGOISAddDocument",
                        Excep.errorMsg, false, null, Excep);

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <JtsCode>"
                                    + oSQLStat.value + "</JtsCode>");
                }

                message = "AddDocument_MT/NGOISAddDocument : "
                        + Excep.errorMsg;

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw new JPISException(JtsCode, message);
            }

            time4 = System.currentTimeMillis();

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>"
                                + " <DocOffset>"
                                + oDocOffset.value
                                + "</DocOffset>"
                                + " <DocIndex>"
                                + oDocIndex.value
                                + "</DocIndex>"
                                + " <VolBlockId>"
                                + oVolBlockId.value
                                + "</VolBlockId>");
            }

            lVolBlockId = oVolBlockId.value;

            // SMS protocol version
            String Version = "4.0";
            // Volume Block Is Full
            if (oSQLStat.value == 60040) {
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

                do { // CreateVolBlock Loop Start
                    // Create new Volume Block and update Child Table
                    oBlockRecInfo.m_sHomeSite = oHomeSite.value;
                    oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
                    oBlockRecInfo.m_strVolumeName = oVolumeName.value;
                    oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
                    oBlockRecInfo.m_cReplicateType = oReplicateType.value;

                    // Currently Using Same Path As In VolBlock Idx
                    oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;

                    boolean BError = false;
                    short port = 0;
                    String tempstr1 = "";
                    String tempstr2 = "";

                    try { // Outer_2_3
                        tempstr1 = CImageServer.readIniForSMS("SMSIp",
                                oHomeSite.value, cabinetName);
                        tempstr2 = CImageServer.readIniForSMS("SMSPort",
                                oHomeSite.value, cabinetName);

                        try {
                            port = Short.parseShort(tempstr2);
                        } catch (NumberFormatException e) {
                            BError = true;
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                        }

                        if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                            CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(
                                    VolumeId, oHomeSite.value, oBlockRecInfo,
                                    tempstr1, port, oVolBlockId.value, Version);
                        } else {
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(
                                    VolumeId, oHomeSite.value, oBlockRecInfo,
                                    oHomeAdd.value, oHomePort.value,
                                    oVolBlockId.value, Version, cabinetName,
                                    oSMSType.value, JtsIsrvr);
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>" + " <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
                        }
                    } catch (JPISException ISExcep) {
                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>" + " <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                        }

                        // Release Jts Connection
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw ISExcep;
                    }

                    // New Block Was Created Successfully, Continue Document
                    // Addition On The Same Volume

                    lVolBlockId = oVolBlockId.value;
                    oVolBlockId = new JPDBInteger();

                    // ******* Call ISAddDocWithVolBlockCreation here ********
                    try { // Outer_2_4
                        JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,
                                VolumeId, DocSize, UserIndex, lVolBlockId,
                                oDocIndex, oVolBlockId, oVolBlockPath,
                                oDocOffset, oVolumeName, oVolBlockSize,
                                oReplicateType, oHomeSite, oHomeAdd,
                                oHomePort, oSQLStat, OrgDocSize, VolEncrFlag,
                                FileExt, oFileType);

                        if (oSQLStat.value != 0
                                && oSQLStat.value != 60040) {
                            CPISGeneral.ErrorLog_MT(2,
                                    oSQLStat.value,
                                    "AddDocument_MT/NGOISAddDocWithVolBlockCreation",
                                    oSQLStat.errorMsg, false, null);

                            if (CImageServer.DebugLog.isDebugEnabled()) {
                                CImageServer.DebugLog
                                        .debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>"
                                                + VolumeId
                                                + "</VolumeId> <FileName>"
                                                + FileName
                                                + "</FileName>"
                                                + " <SQLStat>"
                                                + oSQLStat.value
                                                + "</SQLStat>");
                            }

                            // Release Jts Connection
                            if (JtsCloseConFlag) {
                                JtsIsrvr.NGOCloseConnection();
                            }

                            message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : "
                                    + oSQLStat.errorMsg;
                            throw new JPISException(oSQLStat.value, message);
                        }
                    } catch (JtsException Excep) {
                        int JtsCode = Excep.getErrorCode();
                        CPISGeneral
                                .ErrorLog_MT(
                                        5,
                                        JtsCode,
                                        "AddDocument_MT/NGOISAddDocWithVolBlockCreation",
                                        Excep.errorMsg, false, null,
                                        Excep);

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog
                                    .debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>"
                                            + VolumeId
                                            + "</VolumeId> <FileName>"
                                            + FileName
                                            + "</FileName>"
                                            + " <JtsCode>"
                                            + JtsCode
                                            + "</JtsCode>");
                        }
                        // Delete Volume Block Since Changes cannot be Commited
                        try {
                            if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                                CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
                                        oHomeSite.value, lVolBlockId,
                                        oVolBlockPath.value, tempstr1, port,
                                        (short) -1, (short) -1, Version);
                            } else {
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
                                        oHomeSite.value, lVolBlockId,
                                        oVolBlockPath.value, oHomeAdd.value,
                                        oHomePort.value, (short) -1,
                                        (short) -1, Version);
                            }
                        } catch (JPISException ISExcep) {
                            CPISGeneral
                                    .ErrorLog_MT(
                                            1,
                                            ISExcep.m_nError,
                                            "AddDocument_MT/DeleteVolume_MT",
                                            "ISDeleteVolBlock failed for VolBlockId = "
                                                    + oVolBlockId.value
                                                    + " "
                                                    + ISExcep.m_strMsg, false,
                                            null, ISExcep);
                        }

                        message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : "
                                + Excep.errorMsg;

                        // Release Jts Connection
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw new JPISException(JtsCode, message);
                    }

                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName + "</FileName>");
                    }
                } while (oSQLStat.value == 60040);
            }

            // Add the document to target Volume Block
            oDocRecInfo.m_nDocIndex = oDocIndex.value;
            oDocRecInfo.m_nDocSize = DocSize;

            // Sending data through SMS
            try { // Outer_2_5
                boolean BError = false;
                short port = 0;
                String tempstr1 = CImageServer.readIniForSMS("SMSIp",
                        oHomeSite.value, cabinetName);
                String tempstr2 = CImageServer.readIniForSMS("SMSPort",
                        oHomeSite.value, cabinetName);

                try {
                    port = Short.parseShort(tempstr2);
                } catch (NumberFormatException e) {
                    BError = true;
                }

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>");
                }

                time5 = System.currentTimeMillis();

                if (VolEncrFlag == 'Y') {

                    if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, tempstr1, port, Version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
                                lVolBlockId, oVolBlockPath.value, oDocRecInfo,
                                oDocDBData, EFileName, oDocOffset.value,
                                oHomeAdd.value, oHomePort.value, Version,
                                cabinetName, oSMSType.value, JtsIsrvr,
                                oDocIndex.value, FileExt, oFileType.value,
                                oneDocumentPerPNFileFlag);
                    }
                } else {
                    if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");

                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
                                lVolBlockId, oVolBlockPath.value, oDocRecInfo,
                                oDocDBData, FileName, oDocOffset.value,
                                tempstr1, port, Version, oDocIndex, FileExt,
                                oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
                                lVolBlockId, oVolBlockPath.value, oDocRecInfo,
                                oDocDBData, FileName, oDocOffset.value,
                                oHomeAdd.value, oHomePort.value, Version,
                                cabinetName, oSMSType.value, JtsIsrvr,
                                oDocIndex.value, FileExt, oFileType.value,
                                oneDocumentPerPNFileFlag);
                    }
                }

                time6 = System.currentTimeMillis();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName + "</FileName>");
                }

            } catch (JPISException ISExcep) {
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <ErrorCode>"
                                    + ISExcep.m_nError
                                    + "</ErrorCode>");
                }

                try {
                    JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId,
                            oDocIndex.value, oSQLStat);

                    if (oSQLStat.value != 0) {
                        CPISGeneral.ErrorLog_MT(2,
                                oSQLStat.value,
                                "AddDocument_MT/NGOISDeleteDoc",
                                oSQLStat.errorMsg, false, null);
                    }
                } catch (JtsException Excep) {
                    int JtsCode = Excep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5,
                            JtsCode, "AddDocument_MT/NGOISDeleteDoc",
                            Excep.errorMsg, false, null, Excep);
                }

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw ISExcep;
            }

            // *************** Doc Adition Done ****************
            NewIsIndex.m_sVolumeId = VolumeId;
            NewIsIndex.m_nDocIndex = oDocIndex.value;

            // If user has selected replicate type L then simply return
            if (oReplicateType.value == 'L') {
                endtime = System.currentTimeMillis();

                if (CImageServer.ISPACKTIMELOG) {
                    String TimeMessage = "Time taken by file: " + FileName
                            + " in AddDocument_MT" + "\t\t" + (time2 - time1)
                            + "\t" + (time3 - time2) + "\t" + (time4 - time3)
                            + "\t" + (time5 - time4) + "\t" + (time6 - time5)
                            + "\t" + (endtime - time6) + "\t"
                            + "Total Time : " + (endtime - time1);
                    CPISGeneral.ErrorLog_MT(0, 0,
                            "AddDocument_MT", TimeMessage, false, null);
                }

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <DocIndex>"
                                    + oDocIndex.value
                                    + "</DocIndex> <FileName>"
                                    + FileName + "</FileName>");
                }

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                return;
            }

            // Check No Of Replication Sites
            try { // Outer_2_6
                JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas,
                        oSQLStat);

                if (oSQLStat.value != 0) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName>"
                                        + " <ErrorCode>"
                                        + oSQLStat.value
                                        + "</ErrorCode>");
                    }

                    CPISGeneral
                            .ErrorLog_MT(
                                    2,
                                    oSQLStat.value,
                                    "AddDocument_MT/NGOISGetSitesForAllVolumes",
                                    oSQLStat.errorMsg, false, null);

                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <JtsCode>"
                                    + JtsCode
                                    + "</JtsCode>");
                }

                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes",
                        Excep.errorMsg, false, null, Excep);
                message = "AddDocument_MT/NGOISGetSitesForAllVolumes : "
                        + Excep.errorMsg;

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw new JPISException(JtsCode, message);
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
            vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));

            if (vSiteList == null || (vSize = vSiteList.size()) == 0) {
                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                return;
            }

            JPDBISSite[] oSiteList = new JPDBISSite[vSize];

            if (vSiteList != null) {
                vSize = vSiteList.size();
                oSiteList = new JPDBISSite[vSize];
                vSiteList.copyInto(oSiteList);
            }

            // Prepare Status Entry For Current Volume For Counting Doc
            JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize]; // containes
            // the
            // sites
            // for
            // current volume id and
            // status of reps

            int i;

            for (i = 0; i < vSize; i++) {
                oRepStatList[i] = new JPISDocRepStat();
                oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
                oRepStatList[i].m_bDocStatus = false;
            }

            // Replicate Document Info to other sites
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }

            new CPISReplication(JtsIsrvr, cabinetName, VolumeId,
                    oDocIndex.value, DocSize, oHomeSite.value, UserIndex,
                    oDocRecInfo, oDocDBData, FileName, null, 1);

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }

            // Create Multisite replication threads
            JPISBoolean Error1 = new JPISBoolean(false);

            for (i = 0; i < vSize; i++) {
                CPISReplication replicas = null;

                replicas = new CPISReplication(JtsIsrvr,
                        oRepStatList[i].m_sSiteId, oSiteList[i].m_strPath,
                        oSiteList[i].m_nPortId, Error1);

                replicas.start();
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }

            while (CPISReplication.replicationGroup.activeCount() != 0) { // Big_3
                // is
                // waiting
                // for
                // thread
                // group
                // to
                // die
                try { // Inner_3_1
                    Thread.sleep(1000);
                } catch (Exception e) {
                    CImageServer.JerrLog.error("", e);
                }
            } // Big_3

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            if (Error1.getValue()) { // Atleast one site has failed to replicate
                // the document
                JPISException excp = new JPISException(-6025,
                        "Error in document addition");
                CPISGeneral.ErrorLog_MT(3,
                        -6025, "AddDocument_MT",
                        "Error in document addition", false, null);

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT =Error in document addition:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <Error>"
                                    + Error1.getValue() + "</Error>");
                }

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw excp;
            }

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }
        } // End Of Big_2
        catch (Exception e) { // Big_4
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "AddDocument_MT/Exception", e.getMessage(), false, null,
                    e);
            message = "AddDocument_MT/Exception : " + e.getMessage();

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "AddDocument_MT/Error", er.getMessage(), false, null,
                    er);
            message = "AddDocument_MT/Error : " + er.getMessage();

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw new JPISException(JtsCode, message);
        } // Big_4
        finally {
            // Delete temporary file in Case of Encrypted Volume
            if (EFileName != null) {
                hFile = new File(EFileName);

                if (hFile.exists()) {
                    hFile.delete();
                }
            }
        }
    }

//=============================================================================================================================
//	<Summary>
//	Contains document related transactions, e.g. delete, add document etc.
//	</Summary>




	//=========================================================================================================================
	//	<Summary>
	//		Adds a document file to a volume. The file is encrypted first when the volume requires it, and the
	//		document is replicated to the volume's other sites unless the replication type is 'L'.
	//	</Summary>
	//	<Params>
	//		JtsCon		: TranServer connection context for the transaction
	//		JtsAddress	: TranServer address
	//		PortId		: TranServer port
	//		cabinetName	: Name of the cabinet in which the document is to be added.
	//		VolumeId	: Volume Id into which document is to added
	//		FileName	: Path name of the file which is to be added. This file is referenced for reading.
	//		oDocDBData	: Document meta data
	//		UserIndex	: User index
	//		NewIsIndex	: (OUT PARAM) Volume id and document index of the document just added.
	//		tranFlag	: Transaction flag passed to the TranServer
	//	</Params>
	public static void AddDocument1_MT(	JtsConnection			JtsCon,
													String						JtsAddress, 
													short						 PortId, 
													String						cabinetName,
													short							VolumeId, 
													String						FileName, 
													JPDBRecoverDocData		  oDocDBData, 
													String						UserIndex, 
													JPISIsIndex					NewIsIndex,
													String						tranFlag
												) throws JPISException 
	{
		time1 = System.currentTimeMillis();
		if ( CImageServer.DebugLog.isDebugEnabled() )	
		{
			CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t" +
					"<VolumeId>" + VolumeId + "</VolumeId> " +
					"<FileName>" + FileName + "</FileName>");
		}
		int				vSize = 0;
		int				lVolBlockId = -1;
		Vector			vSiteList = new Vector<>();
		Vector			vVolReplicas = new Vector<>();
		JtsImgSrvr		JtsIsrvr = null;
		boolean			JtsCloseConFlag = false;
		String			message = null;
		Hashtable		VolumeSitesLocal = new Hashtable<>();
		String			ISEncoding = CImageServer.ISEncoding;
		String			PasswordAlgorithm = null;
		String			EncrKey = null;
		String			EFileName = null;
		String			EncrServiceClass = null;
		String			FileExt = "";
		File			hFile;
		try
		{
			if(JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message = "AddDocument_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if(PortId < 0 || PortId > 65535)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid PortId specified.", false, null);
				message = "AddDocument_MT : Invalid PortId : " + PortId + " specified.";
				throw new JPISException(-6001, message);
			}
			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid cabinet name specified.", false, null);
				message = "AddDocument_MT : Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if(VolumeId <= 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid VolumeId specified.", false, null);
				message = "AddDocument_MT : Invalid Volume ID : " + VolumeId + " specified.";
				throw new JPISException(-6001, message);
			}
			if(UserIndex == null)
			{
				UserIndex = new String("");
			}
			if(FileName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Filename specified.", false, null);
				message = "AddDocument_MT : Invalid File Name : " + FileName + " specified.";
				throw new JPISException(-6001, message);
			}
			if(NewIsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For NewIsIndex:NULL specified.", false, null);
				message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : " + NewIsIndex + " specified.";
				throw new JPISException(-6001, message);
			}
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
			int OrgDocSize;
			try
			{
				hFile = new File(FileName);
				boolean fileFlag = hFile.isFile();
				if(!fileFlag)
				{
					CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified file " + FileName + " not found.", false, null);
					message = "AddDocument_MT : Specified File : " + FileName + " not found.";
					throw new JPISException(-6004, message);
				}
				OrgDocSize = (int) hFile.length();
				if(OrgDocSize == 0)
				{
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of source file." + FileName, false, null);
					message = "AddDocument_MT : Unable to find the size of source file : " + FileName;
					throw new JPISException(-7000, message);
				}
			}
			catch(NullPointerException Excep)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "FileName cannot be NULL.", false, null, Excep);
				message = "AddDocument_MT : FileName cannot be NULL.";
				throw new JPISException(-6001, message);
			}
			catch(SecurityException Excep)
			{
				String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
				message = "AddDocument_MT : " + Message;
				throw new JPISException(-7000, message);
			}
			time2 = System.currentTimeMillis();
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
			if(CImageServer.IsJNDI)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,
							CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix, CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if ( CImageServer.DebugLog.isDebugEnabled() )	
					{
						CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:\r\n\t" +
								"<VolumeId>" + VolumeId + "</VolumeId> " +
								"<FileName>" + FileName + "</FileName> " +
								"<JtsCode>" + JtsCode + "</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "AddDocument_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else if(JtsCon == null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if ( CImageServer.DebugLog.isDebugEnabled() )	
					{
						CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:\r\n\t" +
								"<VolumeId>" + VolumeId + "</VolumeId> " +
								"<FileName>" + FileName + "</FileName> " +
								"<JtsCode>" + JtsCode + "</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
					message = "AddDocument_MT : " + JtsExcep.errorMsg;
					throw new JPISException(JtsCode, message);
				}
			}
			else
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
			JPDBShort		oHomeSite = new JPDBShort();
			JPDBString		oVolumeName = new JPDBString();
			JPDBShort		oVolBlockSize = new JPDBShort();
			JPDBString		oVolBlockPath = new JPDBString();
			JPDBInteger		oSQLStat = new JPDBInteger();
			JPDBString		oSiteName = new JPDBString();
			JPDBChar		oRepType = new JPDBChar();
			JPDBChar		oVolEncrFlag = new JPDBChar();
			JPDBString		oEncrKey = new JPDBString();
			JPDBString		oPasswordAlgorithm = new JPDBString();
			JPDBString		oEncrServiceClass = new JPDBString();
			JPDBString		oneDocumentPerPNFileFlag = new JPDBString();
			char			VolEncrFlag;
			try
			{
				JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite, oSiteName, oVolumeName,
						oVolBlockSize, oRepType, oVolBlockPath, oSQLStat, oVolEncrFlag, oPasswordAlgorithm, oEncrKey,
						oEncrServiceClass, oneDocumentPerPNFileFlag);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT", oSQLStat.errorMsg, false, null);
					message = " AddDocument_MT : " + oSQLStat.errorMsg;
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value, message);
				}
				VolEncrFlag = oVolEncrFlag.value;
				EncrKey = oEncrKey.value;
				PasswordAlgorithm = oPasswordAlgorithm.value;
				EncrServiceClass = oEncrServiceClass.value;
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", Excep.errorMsg, false, null, Excep);
				message = " AddDocument_MT : " + Excep.errorMsg;
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);
			}
			int DocSize;
			if(VolEncrFlag == 'Y')
			{
				// The encrypted copy is written to the cache directory under the same file name
				String tmpFile = FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator")) + 1);
				EFileName = new StringBuilder(CImageServer.CacheDir.getPath())
						.append(System.getProperty("file.separator")).append(tmpFile).toString();
				try
				{
					if(EncrServiceClass != null && !"".equals(EncrServiceClass))
					{
						try
						{
							Class customEncryClass = Class.forName(EncrServiceClass);
							ISEncryptionService obj = (ISEncryptionService) customEncryClass.newInstance();
							obj.encryptDoc(FileName, EFileName);
						}
						catch(ClassNotFoundException cnfe)
						{
							CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Custom Encrypted Class not found.", false, null, cnfe);
							message = "AddDocument_MT : Custom Encrypted Class not found.";
							throw new JPISException(-6001, message);
						}
						catch(IllegalAccessException iae)
						{
							CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Not able to access Custom Encryption.", false, null, iae);
							message = "AddDocument_MT : Not able to access Custom Encryption.";
							throw new JPISException(-6001, message);
						}
						catch(IllegalArgumentException iaex)
						{
							CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Illegal argument in custom encryption method.", false, null, iaex);
							message = "AddDocument_MT : Illegal argument in custom encryption method.";
							throw new JPISException(-6001, message);
						}
						catch(Exception e)
						{
							String Message = e.getMessage();
							CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, e);
							message = "AddDocument_MT : " + Message;
							throw new JPISException(-7000, message);
						}
					}
					else
					{
						CPISSecureTxn.EncryptDoc_MT(FileName, PasswordAlgorithm, EncrKey, EFileName);
					}
				}
				catch(JPISException ISExcep)
				{
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw ISExcep;
				}
				try
				{
					hFile = new File(EFileName);
					boolean fileFlag = hFile.isFile();
					if(!fileFlag)
					{
						CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified Encrypted file " + EFileName + " not found.", false, null);
						message = "AddDocument_MT : Specified Encrypted File : " + EFileName + " not found.";
						throw new JPISException(-6004, message);
					}
					DocSize = (int) hFile.length();
					if(DocSize == 0)
					{
						CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of Encrypted file." + EFileName, false, null);
						message = "AddDocument_MT : Unable to find the size of Encrypted file : " + EFileName;
						throw new JPISException(-7000, message);
					}
				}
				catch(NullPointerException Excep)
				{
					CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Encrypted FileName cannot be NULL.", false, null, Excep);
					message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
					throw new JPISException(-6001, message);
				}
				catch(SecurityException Excep)
				{
					String Message = Excep.getMessage();
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
					message = "AddDocument_MT : " + Message;
					throw new JPISException(-7000, message);
				}
			}
			else
			{
				DocSize = OrgDocSize;
			}
			JPISRecoverVolBlock	oBlockRecInfo = new JPISRecoverVolBlock();
			JPISRecoverDoc		oDocRecInfo = new JPISRecoverDoc();
			oSQLStat = new JPDBInteger();
			JPDBInteger		oDocIndex = new JPDBInteger();
			JPDBInteger		oVolBlockId = new JPDBInteger();
			oVolBlockPath = new JPDBString();
			JPDBInteger		oDocOffset = new JPDBInteger();
			oVolumeName = new JPDBString();
			oVolBlockSize = new JPDBShort();
			JPDBChar		oReplicateType = new JPDBChar();
			oHomeSite = new JPDBShort();
			JPDBString		oHomeAdd = new JPDBString();
			JPDBShort		oHomePort = new JPDBShort();
			JPDBShort		oSMSType = new JPDBShort();
			JPDBString		oFileType = new JPDBString();
			time3 = System.currentTimeMillis();
			int fileExtPos = FileName.lastIndexOf(".");
			if(fileExtPos > -1)
			{
				FileExt = FileName.substring(fileExtPos + 1).trim();
			}
			try
			{
				JtsIsrvr.NGOISAddDocument(cabinetName, VolumeId, DocSize, UserIndex, oDocIndex, oVolBlockId,
						oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd,
						oHomePort, oSQLStat, tranFlag, oSMSType, OrgDocSize, VolEncrFlag, FileExt, oFileType);
				if(oSQLStat.value != 0 && oSQLStat.value != 60040)
				{
					if ( CImageServer.DebugLog.isDebugEnabled() )	
					{
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t" +
								"<VolumeId>" + VolumeId + "</VolumeId> " +
								"<FileName>" + FileName + "</FileName> " +
								"<SQLStat>" + oSQLStat.value + "</SQLStat>");
					}
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg, false, null);
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					message = "AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName> " +
							"<JtsCode>" + JtsCode + "</JtsCode>");
				}
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocument", Excep.errorMsg, false, null, Excep);
				message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);
			}
			time4 = System.currentTimeMillis();
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName> " +
						"<DocOffset>" + oDocOffset.value + "</DocOffset> " +
						"<DocIndex>" + oDocIndex.value + "</DocIndex> " +
						"<VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
			}
			lVolBlockId = oVolBlockId.value;
			String Version = "4.0";
			// 60040: a new volume block has to be created before the document can be added
			if(oSQLStat.value == 60040)
			{
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName>");
				}
				do
				{
					oBlockRecInfo.m_sHomeSite = oHomeSite.value;
					oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
					oBlockRecInfo.m_strVolumeName = oVolumeName.value;
					oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
					oBlockRecInfo.m_cReplicateType = oReplicateType.value;
					oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;
					boolean BError = false;
					short port = 0;
					String tempstr1 = "";
					String tempstr2 = "";
					try
					{
						tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
						tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);
						try
						{
							port = Short.parseShort(tempstr2);
						}
						catch(NumberFormatException e)
						{
							BError = true;
						}
						if ( CImageServer.DebugLog.isDebugEnabled() )	
						{
							CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t" +
									"<VolumeId>" + VolumeId + "</VolumeId> " +
									"<FileName>" + FileName + "</FileName>");
						}
						if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
						{
							CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId, oHomeSite.value, oBlockRecInfo,
									tempstr1, port, oVolBlockId.value, Version);
						}
						else
						{
							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId, oHomeSite.value, oBlockRecInfo,
									oHomeAdd.value, oHomePort.value, oVolBlockId.value, Version, cabinetName,
									oSMSType.value, JtsIsrvr);
						}
						if ( CImageServer.DebugLog.isDebugEnabled() )	
						{
							CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t" +
									"<VolumeId>" + VolumeId + "</VolumeId> " +
									"<FileName>" + FileName + "</FileName> " +
									"<VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
						}
					}
					catch(JPISException ISExcep)
					{
						if ( CImageServer.DebugLog.isDebugEnabled() )	
						{
							CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:\r\n\t" +
									"<VolumeId>" + VolumeId + "</VolumeId> " +
									"<FileName>" + FileName + "</FileName> " +
									"<ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
						}
						if(JtsCloseConFlag)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw ISExcep;
					}
					lVolBlockId = oVolBlockId.value;
					oVolBlockId = new JPDBInteger();
					try
					{
						JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName, VolumeId, DocSize, UserIndex, lVolBlockId,
								oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize,
								oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, tranFlag, OrgDocSize,
								VolEncrFlag);
						if(oSQLStat.value != 0 && oSQLStat.value != 60040)
						{
							if ( CImageServer.DebugLog.isDebugEnabled() )	
							{
								CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<FileName>" + FileName + "</FileName> " +
										"<SQLStat>" + oSQLStat.value + "</SQLStat>");
							}
							CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", oSQLStat.errorMsg, false, null);
							if(JtsCloseConFlag)
							{
								JtsIsrvr.NGOCloseConnection();
							}
							message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + oSQLStat.errorMsg;
							throw new JPISException(oSQLStat.value, message);
						}
					}
					catch(JtsException Excep)
					{
						int JtsCode = Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg, false, null, Excep);
						if ( CImageServer.DebugLog.isDebugEnabled() )	
						{
							CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t" +
									"<VolumeId>" + VolumeId + "</VolumeId> " +
									"<FileName>" + FileName + "</FileName> " +
									"<JtsCode>" + JtsCode + "</JtsCode>");
						}
						try
						{
							if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
							{
								CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
								CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId,
										oVolBlockPath.value, tempstr1, port, (short) -1, (short) -1, Version);
							}
							else
							{
								CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId,
										oVolBlockPath.value, oHomeAdd.value, oHomePort.value, (short) -1, (short) -1,
										Version);
							}
						}
						catch(JPISException ISExcep)
						{
							CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError, "AddDocument_MT/DeleteVolume_MT",
									"ISDeleteVolBlock failed for VolBlockId = " + oVolBlockId.value + " " + ISExcep.m_strMsg, false, null, ISExcep);
						}
						message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
						if(JtsCloseConFlag)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException(JtsCode, message);
					}
					if ( CImageServer.DebugLog.isDebugEnabled() )	
					{
						CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t" +
								"<VolumeId>" + VolumeId + "</VolumeId> " +
								"<FileName>" + FileName + "</FileName>");
					}
				}
				while(oSQLStat.value == 60040);
			}
			oDocRecInfo.m_nDocIndex = oDocIndex.value;
			oDocRecInfo.m_nDocSize = DocSize;
			try
			{
				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);
				try
				{
					port = Short.parseShort(tempstr2);
				}
				catch(NumberFormatException e)
				{
					BError = true;
				}
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName>");
				}
				time5 = System.currentTimeMillis();
				if(VolEncrFlag == 'Y')
				{
					if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
						CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value,
								oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, tempstr1, port, Version,
								oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
					}
					else
					{
						CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value,
								oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, oHomeAdd.value, oHomePort.value,
								Version, cabinetName, oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt,
								oFileType.value, oneDocumentPerPNFileFlag);
					}
				}
				else if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError)
				{
					CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
					CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value,
							oDocRecInfo, oDocDBData, FileName, oDocOffset.value, tempstr1, port, Version, oDocIndex,
							FileExt, oFileType.value, oneDocumentPerPNFileFlag);
				}
				else
				{
					CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value,
							oDocRecInfo, oDocDBData, FileName, oDocOffset.value, oHomeAdd.value, oHomePort.value,
							Version, cabinetName, oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt, oFileType.value,
							oneDocumentPerPNFileFlag);
				}
				time6 = System.currentTimeMillis();
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName>");
				}
			}
			catch(JPISException ISExcep)
			{
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName> " +
							"<ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
				}
				try
				{
					JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId, oDocIndex.value, oSQLStat);
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISDeleteDoc", oSQLStat.errorMsg, false, null);
					}
				}
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg, false, null, Excep);
				}
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;
			}
			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value;
			if(oReplicateType.value == 'L')
			{
				endtime = System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = new StringBuilder().append("Time taken by file: ").append(FileName)
							.append(" in AddDocument_MT").append("\t\t").append(time2 - time1).append("\t")
							.append(time3 - time2).append("\t").append(time4 - time3).append("\t").append(time5 - time4)
							.append("\t").append(time6 - time5).append("\t").append(endtime - time6)
							.append("\tTotal Time : ").append(endtime - time1).toString();
					CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT", TimeMessage, false, null);
				}
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<DocIndex>" + oDocIndex.value + "</DocIndex> " +
							"<FileName>" + FileName + "</FileName>");
				}
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				return;
			}
			try
			{
				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);
				if(oSQLStat.value != 0)
				{
					if ( CImageServer.DebugLog.isDebugEnabled() )	
					{
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t" +
								"<VolumeId>" + VolumeId + "</VolumeId> " +
								"<FileName>" + FileName + "</FileName> " +
								"<ErrorCode>" + oSQLStat.value + "</ErrorCode>");
					}
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg, false, null);
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
				}
			}
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName> " +
							"<JtsCode>" + JtsCode + "</JtsCode>");
				}
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg, false, null, Excep);
				message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);
			}
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
			CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
			vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));
			if(vSiteList == null || (vSize = vSiteList.size()) == 0)
			{
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				return;
			}
			JPDBISSite[] oSiteList = new JPDBISSite[vSize];
			if(vSiteList != null)
			{
				vSize = vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}
			JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
			int i;
			for(i = 0; i < vSize; i++)
			{
				oRepStatList[i] = new JPISDocRepStat();
				oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus = false;
			}
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
			new CPISReplication(JtsIsrvr, cabinetName, VolumeId, oDocIndex.value, DocSize, oHomeSite.value, UserIndex,
					oDocRecInfo, oDocDBData, FileName, null, 1);
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
			JPISBoolean Error1 = new JPISBoolean(false);
			for(i = 0; i < vSize; i++)
			{
				CPISReplication replicas = new CPISReplication(JtsIsrvr, oRepStatList[i].m_sSiteId,
						oSiteList[i].m_strPath, oSiteList[i].m_nPortId, Error1);
				replicas.start();
			}
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
			// Wait until all replication threads have finished
			while(CPISReplication.replicationGroup.activeCount() != 0)
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch(Exception e)
				{
					CImageServer.JerrLog.error("", e);
				}
			}
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			if(Error1.getValue())
			{
				JPISException excp = new JPISException(-6025, "Error in document addition");
				CPISGeneral.ErrorLog_MT(3, -6025, "AddDocument_MT", "Error in document addition", false, null);
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:\r\n\t" +
							"<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName> " +
							"<Error>" + Error1.getValue() + "</Error>");
				}
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw excp;
			}
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			if ( CImageServer.DebugLog.isDebugEnabled() )	
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t" +
						"<VolumeId>" + VolumeId + "</VolumeId> " +
						"<FileName>" + FileName + "</FileName>");
			}
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Exception", e.getMessage(), false, null, e);
			message = "AddDocument_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Error", er.getMessage(), false, null, er);
			message = "AddDocument_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);
		}
		finally
		{
			// Remove the temporary encrypted copy
			if(EFileName != null)
			{
				hFile = new File(EFileName);
				if(hFile.exists())
				{
					hFile.delete();
				}
			}
		}
	}

	//=========================================================================================================================
	//	<Summary>
	//		Adds a document through AddDocument1_MT, retrying up to NO_OF_RETRYS times while error -10156 is returned.
	//	</Summary>
	public static void AddDocument_MT(	JtsConnection			JtsCon,
													String						JtsAddress, 
													short						 PortId, 
													String						cabinetName,
													short							VolumeId, 
													String						FileName, 
													JPDBRecoverDocData		  oDocDBData, 
													String						UserIndex, 
													String						srvrType, 
													JPISIsIndex					NewIsIndex
												) throws JPISException 
	{
		for(int count=0; count < NO_OF_RETRYS; count++) 
		{
			try 
			{
				AddDocument1_MT(JtsCon,JtsAddress,PortId,cabinetName,VolumeId,FileName,oDocDBData,UserIndex,srvrType,NewIsIndex);
				break;
			} 
			
			catch(JPISException Excep) {
				if(Excep.m_nError == -10156 && count < NO_OF_RETRYS-1)
				{
					if ( CImageServer.DebugLog.isDebugEnabled() )	
					{
						CImageServer.DebugLog.debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t" +
								"<VolumeId>" + VolumeId + "</VolumeId> " +
								"<FileName>" + FileName + "</FileName> " + 
								"<NoOfAttemptsSoFar>" + (count +1) + "</NoOfAttemptsSoFar>");
					}
					continue;
				}
				
				CPISGeneral.ErrorLog_MT(3, Excep.m_nError , "AddDocument_MT", Excep.m_strMsg,false, null, Excep);
				
				if ( CImageServer.DebugLog.isDebugEnabled() )	
				{
					CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t" +
															"<VolumeId>" + VolumeId + "</VolumeId> " +
															"<FileName>" + FileName + "</FileName> " + 
															"<ErrorCode>" + Excep.m_nError + "</ErrorCode>");
				}
				
				throw Excep;
			}
		}
	}



	/**
	Adds the document by calling AddDocument1_MT, retrying the call while it
	fails with error -10156.
	<DL>
	 <DT>Where,
	<DD><I>JtsCon</I>: Socket Handle;A valid reference to JtsConnection object.
						Applicable only for JTS CONNECTION
	<DD><I>JtsAddress</I>: Server address.
	<DD><I>PortId</I>: JTS port number of the server.
					  Applicable only for JTS CONNECTION
	<DD><I>cabinetName</I>: User has to pass a String representing the name of a
							valid Cabinet.
	<DD><I>VolumeId</I>: User has to pass a valid Volume Id of the volume.
	<DD><I>FileName</I>: This should contain  fully qualified path of the document.
	<DD><I>oDocDBData</I>:    A user-defined DB data.
	<DD><I>NewIsIndex</I>: This is an output parameter which contain information about
			the document being added.
	</DL>
	@param JtsCon - Identifies a IS connection.
	@param JtsAddress -Server address.
	@param PortId - JTS Port number(used only for JTS connection)
	@param cabinetName - Valid cabinet name.
	@param VolumeId - Valid Volume Id.
	@param FileName - Document to be added to image server.
	@param oDocDBData - Db Data associated with the document.
	@param UserIndex  - User Index associated with the document.
	@param NewIsIndex  - output parameter.
	@exception JPISException - If the document could not be added.
	*/
	public static void AddDocument_MT(JtsConnection JtsCon,
			String JtsAddress, short PortId, String cabinetName, short VolumeId,
			String FileName, JPDBRecoverDocData oDocDBData, String UserIndex,
			JPISIsIndex NewIsIndex, JPDBInteger oVolBlockId,
			JPDBString oVolBlockPath, JPDBInteger oDocOffset,
			JPDBString oVolumeName, JPDBShort oVolBlockSize,
			JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd,
			JPDBShort oHomePort) throws JPISException
	{

		int count = 0;

		while (count < NO_OF_RETRYS)
		{

			try
			{
				AddDocument1_MT(JtsCon, JtsAddress, PortId, cabinetName, VolumeId, FileName,
				                oDocDBData, UserIndex, NewIsIndex, oVolBlockId, oVolBlockPath,
				                oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite,
				                oHomeAdd, oHomePort);
				break;
			}
			catch (JPISException Excep)
			{

				// Error -10156 is retried, except on the last attempt
				if (Excep.m_nError == -10156 && (count < NO_OF_RETRYS - 1))
				{

					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = Error -10156 in " +
						                            "AddDocument1_MT retrying...:\r\n" +
						                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
						                            "<FileName>" + FileName + "</FileName> " +
						                            "<NoOfAttemptsSoFar>" + (count + 1) +
						                            "</NoOfAttemptsSoFar>");
					}

					count++;
				}
				else
				{
					CPISGeneral.ErrorLog_MT(3, Excep.m_nError, "AddDocument_MT", Excep.m_strMsg,
					                        false, null, Excep);

					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = Exception in" +
						                            " AddDocument1_MT:\r\n" +
						                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
						                            "<FileName>" + FileName + "</FileName> " +
						                            "<ErrorCode>" + Excep.m_nError +
						                            "</ErrorCode>");
					}

					throw Excep;
				}
			}
		}
	}

	/**
	<DL>
		Adds the document to the specified volume.
		The document is encrypted first when the volume requires encryption.
		Calls NGOISAddDocument() and, while a new volume block is required,
		ISCreateIntermediateVolBlock_MT() and NGOISAddDocWithVolBlockCreation().
		The document is then written through ISAddDoc_MT() and, unless the
		replication type is 'L', replicated to the sites of the volume.
	</DL>
	@param JtsCon - Identifies a IS connection.
	@param JtsAddress -Server address.
	@param PortId - JTS Port number(used only for JTS connection)
	@param cabinetName - Valid cabinet name.
	@param VolumeId - Valid Volume Id.
	@param FileName - Document to be added to image server.
	@param oDocDBData - Db Data associated with the document.
	@param UserIndex  - User Index associated with the document.
	@param srvrType - Server type; "JTS", empty or null for a JTS connection.
	@param NewIsIndex  - output parameter.
	@exception JPISException - If any exception is generated .
	*/

	public static void AddDocument1_MT(JtsConnection JtsCon,
			String JtsAddress, short PortId, String cabinetName, short VolumeId,
			String FileName, JPDBRecoverDocData oDocDBData, String UserIndex,
			String srvrType, JPISIsIndex NewIsIndex) throws JPISException

	{

		time1 = System.currentTimeMillis();

		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("AddDocument_MT = After entering " +
			                            "AddDocument_MT:\r\n" +
			                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
			                            "<FileName>" + FileName + "</FileName>");
		}

		int vSize = 0;
		int lVolBlockId = -1;
		Vector vSiteList = new Vector();
		Vector vVolReplicas = new Vector();
		JtsImgSrvr JtsIsrvr = null;
		boolean JtsCloseConFlag = false;
		String message = null;
		Hashtable VolumeSitesLocal = new Hashtable();
		String ISEncoding = CImageServer.ISEncoding;

		String EFileName = null;

		File hFile;

		try
		{
			// Check all input parameters For Validity
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				                        "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
				                        false, null);
				message = "AddDocument_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001, message);

			}
			if (PortId < 0 || PortId > 65535) // Invalid Port specified.
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				                        "Invalid PortId specified.", false, null);
				message = "AddDocument_MT : Invalid PortId : " + PortId +
				          " specified.";
				throw new JPISException(-6001, message);

			}
			if (cabinetName == null) // Invalid cabinet name specified.
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				                        "Invalid cabinet name specified.", false, null);
				message = "AddDocument_MT : Invalid Cabinet Name : " + cabinetName +
				          " specified.";
				throw new JPISException(-6001, message);

			}
			if (VolumeId <= 0) // Invalid VolumeId specified.
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				                        "Invalid VolumeId specified.", false, null);
				message = "AddDocument_MT : Invalid Volume ID : " + VolumeId +
				          " specified.";
				throw new JPISException(-6001, message);

			}
			if (UserIndex == null)
				UserIndex = new String("");

			if (FileName == null) // Invalid File Name specified
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				                        "Invalid Filename specified.", false, null);
				message = "AddDocument_MT : Invalid File Name : " + FileName +
				          " specified.";
				throw new JPISException(-6001, message);

			}
			if (NewIsIndex == null) // Invalid NewIsIndex(OUTPUT parameter)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				                        "Invalid Output Parameter For NewIsIndex:NULL specified.",
				                        false, null);
				message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : " +
				          NewIsIndex + " specified.";
				throw new JPISException(-6001, message);

			}
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before opening " +
				                            "document file:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}

			int OrgDocSize = 0;

			try
			{
				hFile = new File(FileName);

				boolean   fileFlag = hFile.isFile();

				if (fileFlag == false) // Specified file not found.
				{
					CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT",
					                        "Specified file " + FileName +
					                        " not found.", false, null);
					message =
					        "AddDocument_MT : Specified File : " + FileName +
					        " not found.";
					throw new JPISException(
					        -6004, message);

				}
				else {
					OrgDocSize = (int) hFile.length();

					if (OrgDocSize == 0)
					{
						CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
						                        "Unable to find the size of source file." +
						                        FileName, false, null);
						message =
						        "AddDocument_MT : Unable to find the size of source file : " +
						        FileName;
						throw new JPISException(-7000,
						                        message);

					}
				}
			}
			catch (NullPointerException Excep)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				                        "FileName cannot be NULL.", false, null, Excep);
				message = "AddDocument_MT : FileName cannot be NULL.";
				throw new JPISException(-6001, message);

			}
			catch (SecurityException Excep)
			{
				String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false,
				                        null, Excep);
				message = "AddDocument_MT : " + Message;

				throw new JPISException(-7000, message);

			}

			time2 = System.currentTimeMillis();

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before connecting " +
				                            "JTS:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}

			// Open a JTS Connection
			if (srvrType == null || srvrType.equalsIgnoreCase("JTS") ||
			    srvrType.equalsIgnoreCase(""))
			{

				if (JtsCon == null)
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr = null;
						int JtsCode = JtsExcep.getErrorCode();

						if (CImageServer.DebugLog.isDebugEnabled())
						{

							CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection" +
							                            "(JTS) failed:\r\n" +
							                            "\t<VolumeId>" + VolumeId +
							                            "</VolumeId> <FileName>" + FileName +
							                            "</FileName> <JtsCode>" +
							                            JtsCode + "</JtsCode>");
						}
						CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT",
						                        JtsExcep.errorMsg, false, null, JtsExcep);
						message = "AddDocument_MT : " + JtsExcep.errorMsg;

						throw new JPISException(JtsCode, message);

					}
				}
				else {
					JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
				}
			}
			else {
				if (CImageServer.AppServers.isEmpty())
				{
					if (CImageServer.IsJNDI)
					{
						try
						{
							JtsIsrvr = new JtsImgSrvr(ISEncoding);
							JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,
							                            CImageServer.ISLookupBean, CImageServer.ISUrlPackagePrefix,
							                            CImageServer.ISPartitionName);
							JtsCloseConFlag = true;
						}
						catch (JtsException JtsExcep)
						{
							JtsIsrvr    = null;
							int JtsCode = JtsExcep.getErrorCode();

							if (CImageServer.DebugLog.isDebugEnabled())
							{

								CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection" +
								                            "(IsJNDI) failed:\r\n" +
								                            "\t<VolumeId>" + VolumeId +
								                            "</VolumeId> <FileName>" +
								                            FileName + "</FileName> <JtsCode>" +
								                            JtsCode + "</JtsCode>");
							}
							CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT",
							                        JtsExcep.errorMsg, false, null, JtsExcep);
							message = "AddDocument_MT : " + JtsExcep.errorMsg;
							throw new JPISException(JtsCode, message);

						}
					}
				}
				else
				{
					try
					{
						JtsIsrvr = new JtsImgSrvr(ISEncoding);
						JtsIsrvr.NGOConnectToServer(JtsAddress);
						JtsCloseConFlag = true;
					}
					catch (JtsException JtsExcep)
					{
						JtsIsrvr    = null;
						int JtsCode = JtsExcep.getErrorCode();

						if (CImageServer.DebugLog.isDebugEnabled())
						{

							CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection" +
							                            " failed:\r\n" +
							                            "\t<VolumeId>" + VolumeId +
							                            "</VolumeId> <FileName>" +
							                            FileName + "</FileName> <JtsCode>" +
							                            JtsCode + "</JtsCode>");
						}
						CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT",
						                        JtsExcep.errorMsg, false, null, JtsExcep);
						message = "AddDocument_MT : " + JtsExcep.errorMsg;

						throw new JPISException(JtsCode, message);

					}
				}
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After connecting " +
				                            "JTS and before NGOISAddDocument call:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}

			JPDBShort oHomeSite     = new JPDBShort();
			JPDBString oVolumeName  = new JPDBString();
			JPDBShort oVolBlockSize = new JPDBShort();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oSQLStat    = new JPDBInteger();
			JPDBString oSiteName    = new JPDBString();
			JPDBChar oRepType       = new JPDBChar();

			JPDBChar oVolEncrFlag = new JPDBChar();
			JPDBString oEncrKey   = new JPDBString();

			JPDBString oPasswordAlgorithm = new JPDBString();

			JPDBString oEncrServiceClass = new JPDBString();

			JPDBString oneDocumentPerPNFileFlag = new JPDBString();

			String EncrKey;
			String PasswordAlgorithm;
			String EncrServiceClass;

			char VolEncrFlag;
			int DocSize;

			try
			{

				JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite,
				                                  oSiteName, oVolumeName, oVolBlockSize,
				                                  oRepType, oVolBlockPath, oSQLStat,
				                                  oVolEncrFlag, oPasswordAlgorithm,
				                                  oEncrKey, oEncrServiceClass,
				                                  oneDocumentPerPNFileFlag);

				if (oSQLStat.value != 0)
				{

					// Error in method execution
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT",
					                        oSQLStat.errorMsg, false, null);
					message = " AddDocument_MT : " + oSQLStat.errorMsg;

					if (JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value, message);

				}
				VolEncrFlag       = oVolEncrFlag.value;
				EncrKey           = oEncrKey.value;
				PasswordAlgorithm = oPasswordAlgorithm.value;
				EncrServiceClass  = oEncrServiceClass.value;
			}
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", Excep.errorMsg,
				                        false, null, Excep);
				message = " AddDocument_MT : " + Excep.errorMsg;

				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);

			}

			//For Encryption new file to be created in CacheDir
			if (VolEncrFlag == 'Y')
			{
				String tmpFile = FileName.substring(FileName.lastIndexOf(
				                                            System.getProperty("file.separator")) + 1);

				EFileName = (new StringBuilder()).append(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append(
				        tmpFile).toString();

				try
				{
					if (EncrServiceClass != null && !"".equals(EncrServiceClass))
					{
						try
						{
							Class customEncryClass    = Class.forName(EncrServiceClass);
							ISEncryptionService obj   = (ISEncryptionService)customEncryClass.newInstance();
							obj.encryptDoc(FileName, EFileName);
						}

						catch (ClassNotFoundException cnfe)
						{
							CPISGeneral.ErrorLog_MT(3, -6001,
							                        "AddDocument_MT", "Custom Encrypted Class not found.",
							                        false,
							                        null, cnfe);
							message = "AddDocument_MT : Custom Encrypted " +
							          "Class not found.";
							throw new JPISException(-6001,
							                        message);

						}
						catch (IllegalAccessException iae)
						{
							CPISGeneral.ErrorLog_MT(3, -6001,
							                        "AddDocument_MT",
							                        "Not able to access Custom Encryption.",
							                        false,
							                        null, iae);
							message = "AddDocument_MT : Not able to access Custom " +
							          "Encryption.";
							throw new JPISException(-6001,
							                        message);

						}
						catch (IllegalArgumentException iaex)
						{
							CPISGeneral.ErrorLog_MT(3, -6001,
							                        "AddDocument_MT",
							                        "Illegal argument in custom encryption method.",
							                        false, null, iaex);
							message = "AddDocument_MT : Illegal argument in " +
							          "custom encryption method.";
							throw new JPISException(-6001,
							                        message);

						}
						catch (Exception e)
						{
							String Message = e.getMessage();
							CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
							                        Message, false, null, e);
							message = "AddDocument_MT : " + Message;
							throw new JPISException(-7000, message);

						}
					}
					else {// Encrypt the Document with Default Encryption
						CPISSecureTxn.EncryptDoc_MT(FileName,
						                            PasswordAlgorithm, EncrKey, EFileName);
					}
				}
				catch (JPISException ISExcep)
				{
					if (JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw ISExcep;
				}

				// Document File Handling with proper File Size
				try
				{
					hFile         = new File(EFileName);
					boolean fileFlag = hFile.isFile();

					if (fileFlag == false) // Specified file not found.
					{
						CPISGeneral.ErrorLog_MT(4, -6004,
						                        "AddDocument_MT", "Specified Encrypted file " + EFileName +
						                        " not found.", false, null);
						message =
						        "AddDocument_MT : Specified Encrypted File : " +
						        EFileName + " not found.";
						throw new JPISException(
						        -6004, message);

					}
					else {
						DocSize = (int) hFile.length();

						if (DocSize == 0)
						{
							CPISGeneral.ErrorLog_MT(4, -7000,
							                        "AddDocument_MT",
							                        "Unable to find the size of Encrypted file." +
							                        EFileName, false, null);
							message =
							        "AddDocument_MT : Unable to find the size of " +
							        "Encrypted file : " + EFileName;
							throw new JPISException(
							        -7000, message);

						}
					}
				}
				catch (NullPointerException Excep)
				{
					CPISGeneral.ErrorLog_MT(3, -6001,
					                        "AddDocument_MT", "Encrypted FileName cannot be NULL.",
					                        false, null, Excep);
					message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
					throw new JPISException(
					        -6001, message);

				}
				catch (SecurityException Excep)
				{
					String Message = Excep.getMessage();
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message,
					                        false, null, Excep);
					message = "AddDocument_MT : " + Message;

					throw new JPISException(-7000, message);

				}
			}
			else {
				DocSize = OrgDocSize;
			}

			JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
			JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();

			oSQLStat = new JPDBInteger();
			JPDBInteger oDocIndex = new JPDBInteger();

			JPDBInteger oVolBlockId = new JPDBInteger();

			oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			oVolumeName   = new JPDBString();
			oVolBlockSize = new JPDBShort();

			JPDBChar oReplicateType    = new JPDBChar();
			oHomeSite                  = new JPDBShort();
			JPDBString oHomeAdd        = new JPDBString();
			JPDBShort oHomePort        = new JPDBShort();
			JPDBShort oSMSType         = new JPDBShort();
			JPDBString oFileType       = new JPDBString();
			String FileExt             = "";
			int fileExtPos             = FileName.lastIndexOf(".");
			if (fileExtPos > -1)
			{
				FileExt = FileName.substring(fileExtPos + 1).trim();
			}

			time3 = System.currentTimeMillis();

			try
			{

				JtsIsrvr.NGOISAddDocument(cabinetName, VolumeId, DocSize,
				                          UserIndex, oDocIndex, oVolBlockId,
				                          oVolBlockPath, oDocOffset, oVolumeName,
				                          oVolBlockSize, oReplicateType,
				                          oHomeSite, oHomeAdd, oHomePort,
				                          oSQLStat, oSMSType, OrgDocSize,
				                          VolEncrFlag, FileExt, oFileType);

				if (oSQLStat.value != 0 && oSQLStat.value != 60040)
				{
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
					                        "AddDocument_MT/NGOISAddDocument",
					                        oSQLStat.errorMsg,
					                        false, null);

					if (CImageServer.DebugLog.isDebugEnabled())
					{

						CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument" +
						                            " failed:\r\n" +
						                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
						                            "<FileName>" + FileName + "</FileName> " +
						                            "<SQLStat>" + oSQLStat.value + "</SQLStat>");
					}

					if (JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					message =
					        "AddDocument_MT/NGOISAddDocument : " +
					        oSQLStat.errorMsg;

					throw new JPISException(oSQLStat.value,
					                        message);

				}
			}
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				if (CImageServer.DebugLog.isDebugEnabled())
				{

					CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument" +
					                            " failed:\r\n" +
					                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
					                            "<FileName>" + FileName + "</FileName> " +
					                            "<JtsCode>" + oSQLStat.value + "</JtsCode>");
				}
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocument",
				                        Excep.errorMsg, false, null, Excep);
				message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;

				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);

			}

			time4 = System.currentTimeMillis();

			if (CImageServer.DebugLog.isDebugEnabled())
			{

				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName> " +
				                            "<DocOffset>" + oDocOffset.value + "</DocOffset> " +
				                            "<DocIndex>" + oDocIndex.value + "</DocIndex> " +
				                            "<VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
			}

			// Volume block id returned by NGOISAddDocument
			lVolBlockId = oVolBlockId.value;

			String Version     = "4.0";

			// 60040: a new volume block has to be created first
			if (oSQLStat.value == 60040)
			{

				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n" +
					                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
					                            "<FileName>" + FileName + "</FileName>");
				}

				// Creation of volume block required
				do
				{

					// Fill Information For CreateVolBlock
					oBlockRecInfo.m_sHomeSite        = oHomeSite.value;
					oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
					oBlockRecInfo.m_strVolumeName    = oVolumeName.value;
					oBlockRecInfo.m_sVolBlockSize    = oVolBlockSize.value;
					oBlockRecInfo.m_cReplicateType   = oReplicateType.value;
					oBlockRecInfo.m_strVolBlockPath  = oVolBlockPath.value;

					// Create a new volume block
					boolean   BError = false;
					short port       = 0;
					String tempstr1  = "";
					String tempstr2  = "";

					try
					{
						tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value,
						                                      cabinetName);
						tempstr2 = CImageServer.readIniForSMS("SMSPort",
						                                      oHomeSite.value, cabinetName);

						try
						{
							port = Short.parseShort(tempstr2);
						}
						catch (NumberFormatException e)
						{
							BError = true;
						}

						if (CImageServer.DebugLog.isDebugEnabled())
						{

							CImageServer.DebugLog.debug("AddDocument_MT = Before " +
							                            "ISCreateIntermediateVolBlock_MT:\r\n" +
							                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
							                            "<FileName>" + FileName + "</FileName>");
						}
						if (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") &&
						    (BError == false))
						{
							CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
							                     "Connecting to SMS using IP:" +
							                     tempstr1 + ": Port :" + port + ":");
							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,
							                                                oHomeSite.value, oBlockRecInfo,
							                                                tempstr1, port, oVolBlockId.value,
							                                                Version);
						}
						else {
							CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,
							                                                oHomeSite.value, oBlockRecInfo,
							                                                oHomeAdd.value, oHomePort.value,
							                                                oVolBlockId.value, Version,
							                                                cabinetName, oSMSType.value,
							                                                JtsIsrvr);
						}


						if (CImageServer.DebugLog.isDebugEnabled())
						{

							CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n" +
							                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
							                            "<FileName>" + FileName + "</FileName> " +
							                            "<VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
						}
					}
					catch (JPISException ISExcep)
					{

						if (CImageServer.DebugLog.isDebugEnabled())
						{

							CImageServer.DebugLog.debug("AddDocument_MT =" +
							                            " ISCreateIntermediateVolBlock_MT" +
							                            " failed:\r\n" +
							                            "\t<VolumeId>" + VolumeId +
							                            "</VolumeId> <FileName>" + FileName +
							                            "</FileName> <ErrorCode>" + ISExcep.m_nError +
							                            "</ErrorCode>");
						}

						if (JtsCloseConFlag)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw ISExcep;
					}

					// Set the VolBlockId newly obtained
					lVolBlockId = oVolBlockId.value;

					oVolBlockId = new JPDBInteger();

					try
					{
						JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,
						                                         VolumeId, DocSize, UserIndex, lVolBlockId,
						                                         oDocIndex, oVolBlockId, oVolBlockPath,
						                                         oDocOffset, oVolumeName, oVolBlockSize,
						                                         oReplicateType, oHomeSite, oHomeAdd,
						                                         oHomePort, oSQLStat, OrgDocSize,
						                                         VolEncrFlag, FileExt, oFileType);

						if (oSQLStat.value != 0 && oSQLStat.value != 60040)
						{
							CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
							                        "AddDocument_MT/NGOISAddDocWithVolBlockCreation",
							                        oSQLStat.errorMsg,
							                        false, null);

							if (CImageServer.DebugLog.isDebugEnabled())
							{

								CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation" +
								                            " failed:\r\n" +
								                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
								                            "<FileName>" + FileName + "</FileName> " +
								                            "<SQLStat>" + oSQLStat.value + "</SQLStat>");
							}

							if (JtsCloseConFlag)
							{
								JtsIsrvr.NGOCloseConnection();
							}
							message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : " +
							          oSQLStat.errorMsg;
							throw new JPISException(oSQLStat.value,
							                        message);

						}
					}
					catch (JtsException Excep)
					{
						int JtsCode = Excep.getErrorCode();
						CPISGeneral.ErrorLog_MT(5, JtsCode,
						                        "AddDocument_MT/NGOISAddDocWithVolBlockCreation",
						                        Excep.errorMsg, false, null, Excep);

						if (CImageServer.DebugLog.isDebugEnabled())
						{

							CImageServer.DebugLog.debug("AddDocument_MT = " +
							                            "NGOISAddDocWithVolBlockCreation" +
							                            " failed Deleting VolBlock:\r\n" +
							                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
							                            "<FileName>" + FileName + "</FileName> " +
							                            "<JtsCode>" + JtsCode + "</JtsCode>");
						}

						try
						{
							if (!tempstr1.equalsIgnoreCase("") &&
							    !tempstr2.equalsIgnoreCase("") && (BError == false))
							{
								CPISGeneral.ErrorLog(6, 0,
								                     "RegisterConnection",
								                     "Connecting to SMS using IP:" +
								                     tempstr1 + ": Port :" + port + ":");

								CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
								                                    oHomeSite.value,
								                                    lVolBlockId, oVolBlockPath.value, tempstr1,
								                                    port, (short) - 1, (short) - 1, Version);
							}
							else {
								CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
								                                    oHomeSite.value,
								                                    lVolBlockId, oVolBlockPath.value, oHomeAdd.value,
								                                    oHomePort.value, (short) - 1, (short) - 1,
								                                    Version);
							}
						}
						catch (JPISException ISExcep)
						{
							CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError,
							                        "AddDocument_MT/" +
							                        "DeleteVolume_MT",
							                        "ISDeleteVolBlock failed for VolBlockId = " +
							                        oVolBlockId.value + " " + ISExcep.m_strMsg, false, null,
							                        ISExcep);
						}
						message = "AddDocument_MT/" +
						          "NGOISAddDocWithVolBlockCreation : " +
						          Excep.errorMsg;

						if (JtsCloseConFlag)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException(JtsCode, message);

					}
					if (CImageServer.DebugLog.isDebugEnabled())
					{

						CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation " +
						                            ":\r\n" +
						                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
						                            "<FileName>" + FileName + "</FileName>");
					}
				}
				while (oSQLStat.value == 60040);
			}

			oDocRecInfo.m_nDocIndex = oDocIndex.value;
			oDocRecInfo.m_nDocSize  = DocSize;

			try
			{
				boolean BError = false;
				short port     = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value,
				                                             cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value,
				                                             cabinetName);

				try
				{
					port = Short.parseShort(tempstr2);
				}
				catch (NumberFormatException e)
				{
					BError = true;
				}

				if (CImageServer.DebugLog.isDebugEnabled())
				{

					CImageServer.DebugLog.debug("AddDocument_MT = Before " +
					                            "ISAddDoc_MT:\r\n" +
					                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
					                            "<FileName>" + FileName + "</FileName>");
				}

				time5 = System.currentTimeMillis();

				if (VolEncrFlag == 'Y')
				{
					if (!tempstr1.equalsIgnoreCase("") &&
					    !tempstr2.equalsIgnoreCase("") && (BError == false))
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
						                     "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
						CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
						                            lVolBlockId, oVolBlockPath.value, oDocRecInfo,
						                            oDocDBData, EFileName, oDocOffset.value,
						                            tempstr1, port, Version, oDocIndex, FileExt,
						                            oFileType.value, oneDocumentPerPNFileFlag);
					}
					else {
						CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
						                            lVolBlockId, oVolBlockPath.value, oDocRecInfo,
						                            oDocDBData, EFileName, oDocOffset.value,
						                            oHomeAdd.value, oHomePort.value, Version,
						                            cabinetName, oSMSType.value, JtsIsrvr,
						                            oDocIndex.value, FileExt, oFileType.value,
						                            oneDocumentPerPNFileFlag);
					}
				}
				else {
					if (!tempstr1.equalsIgnoreCase("") &&
					    !tempstr2.equalsIgnoreCase("") && (BError == false))
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
						                     "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");

						CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
						                            lVolBlockId, oVolBlockPath.value, oDocRecInfo,
						                            oDocDBData, FileName, oDocOffset.value, tempstr1,
						                            port, Version, oDocIndex, FileExt, oFileType.value,
						                            oneDocumentPerPNFileFlag);
					}
					else {
						CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
						                            lVolBlockId, oVolBlockPath.value, oDocRecInfo,
						                            oDocDBData, FileName, oDocOffset.value,
						                            oHomeAdd.value, oHomePort.value, Version,
						                            cabinetName, oSMSType.value, JtsIsrvr,
						                            oDocIndex.value, FileExt, oFileType.value,
						                            oneDocumentPerPNFileFlag);
					}
				}

				time6 = System.currentTimeMillis();

				if (CImageServer.DebugLog.isDebugEnabled())
				{

					CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT" +
					                            ":\r\n" +
					                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
					                            "<FileName>" + FileName + "</FileName>");
				}
			}
			catch (JPISException ISExcep)
			{

				//The transaction was not completed successfully
				// Delete the Document from Database
				if (CImageServer.DebugLog.isDebugEnabled())
				{

					CImageServer.DebugLog.debug(
							"AddDocument_MT = ISAddDoc_MT failed Deleting Doc" +
							" from DB:\r\n" +
							"\t<VolumeId>" + VolumeId + "</VolumeId> " +
							"<FileName>" + FileName + "</FileName> " +
							"<ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
				}

				try
				{
					JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId, oDocIndex.value,
					                        oSQLStat);

					if (oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
						                        "AddDocument_MT/NGOISDeleteDoc",
						                        oSQLStat.errorMsg,
						                        false, null);
					}
				}
				catch (JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5, JtsCode,
					                        "AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg, false, null,
					                        Excep);
				}

				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;
			}

			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value;

			if (oReplicateType.value == 'L')
			{
				endtime = System.currentTimeMillis();

				if (CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = (new StringBuilder()).append(
							"Time taken by file: ").append(FileName).append(
							" in AddDocument_MT").append("\t\t").append(time2 -
							                                            time1).append("\t").append(time3 - time2).append("\t").append(
							time4 - time3).append("\t").append(time5 - time4).append(
							"\t").append(time6 - time5).append("\t").append(endtime -
							                                                time6).append("\tTotal Time : ").append(endtime -
							                                                                                        time1).toString();
					CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT", TimeMessage,
					                        false, null);
				}

				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = Before returning " +
					                            "from AddDocument_MT for replication type 'L':\r\n" +
					                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
					                            "<DocIndex>" + oDocIndex.value + "</DocIndex> " +
					                            "<FileName>" + FileName + "</FileName>");
				}

				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				return;
			}

			try
			{

				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName,
				                                    vVolReplicas, oSQLStat);

				if (oSQLStat.value != 0)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes" +
						                            " failed:\r\n" +
						                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
						                            "<FileName>" + FileName + "</FileName> " +
						                            "<ErrorCode>" + oSQLStat.value + "</ErrorCode>");
					}
					CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
					                        "AddDocument_MT/NGOISGetSitesForAllVolumes",
					                        oSQLStat.errorMsg, false, null);

					/*
					         * Disconnect from server & return
					 */
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();

					throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
				}
			}
			catch (JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();

				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes" +
					                            " failed:\r\n" +
					                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
					                            "<FileName>" + FileName + "</FileName> " +
					                            "<JtsCode>" + JtsCode + "</JtsCode>");
				}
				CPISGeneral.ErrorLog_MT(5, JtsCode,
				                        "AddDocument_MT/NGOISGetSitesForAllVolumes",
				                        Excep.errorMsg, false, null, Excep);
				message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;

				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode, message);

			}
			if (CImageServer.DebugLog.isDebugEnabled())
			{

				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}

			CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);

			vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));

			if (vSiteList == null || (vSize = vSiteList.size()) == 0)
			{

				//no replication needed
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				return;
			}

			JPDBISSite oSiteList[] = new JPDBISSite[vSize];

			if (vSiteList != null)
			{
				vSize    = vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}

			JPISDocRepStat oRepStatList[] = new JPISDocRepStat[vSize];
			int i = 0;

			for (i = 0; i < vSize; i++)
			{
				oRepStatList[i]            = new JPISDocRepStat();
				oRepStatList[i].m_sSiteId  = oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus = false;
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}

			new CPISReplication(JtsIsrvr, cabinetName, VolumeId,
			                    oDocIndex.value, DocSize, oHomeSite.value, UserIndex,
			                    oDocRecInfo, oDocDBData, FileName, null, 1);

			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}

			JPISBoolean Error1 = new JPISBoolean(false);
			CPISReplication oReplicaMtn = null;

			// One replication thread per site of the volume
			for (i = 0; i < vSize; i++)
			{
				oReplicaMtn = new CPISReplication(JtsIsrvr, oRepStatList[i].m_sSiteId,
				                                  oSiteList[i].m_strPath, oSiteList[i].m_nPortId, Error1);
				oReplicaMtn.start();
			}

			if (CImageServer.DebugLog.isDebugEnabled())
			{

				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}
			// Wait until all replication threads have finished
			while (CPISReplication.replicationGroup.activeCount() != 0)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					CImageServer.JerrLog.error("", e);
				}
			}

			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			if (Error1.getValue())
			{
				JPISException excp = new JPISException(-6025,
				                                       "Error in document addition");

				CPISGeneral.ErrorLog_MT(3, -6025, "AddDocument_MT",
				                        "Error in document addition", false, null);

				if (CImageServer.DebugLog.isDebugEnabled())
				{

					CImageServer.DebugLog.debug("AddDocument_MT =Error in document " +
					                            "addition:\r\n" +
					                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
					                            "<FileName>" + FileName + "</FileName> " +
					                            "<Error>" + Error1.getValue() + "</Error>");
				}
				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw excp;

			}

			if (JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			if (CImageServer.DebugLog.isDebugEnabled())
			{

				CImageServer.DebugLog.debug("AddDocument_MT = Before returning from " +
				                            "AddDocument_MT for replication type 'A':\r\n" +
				                            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
				                            "<FileName>" + FileName + "</FileName>");
			}
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Exception",
			                        e.getMessage(), false, null, e);
			message = "AddDocument_MT/Exception : " + e.getMessage();

			if (JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Error",
			                        er.getMessage(), false, null, er);
			message = "AddDocument_MT/Error : " + er.getMessage();

			if (JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode, message);

		}
		finally
		{
			// To Delete the encrypted Doc file
			if (EFileName != null)
			{
				hFile = new File(EFileName);

				if (hFile.exists())
				{
					hFile.delete();
				}
			}
		}

	}




    public static void AddDocument1_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, String UserIndex, JPISIsIndex NewIsIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort) throws JPISException {

        time1 = System.currentTimeMillis();

        if (CImageServer.DebugLog.isDebugEnabled()) {
            CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:"
                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
        }

        int OrgDocSize;
        int DocSize;
        int vSize = 0;
        int lVolBlockId = -1;
        int JtsCode;
        int fileExtPos;

        Vector vSiteList = new Vector(), vVolReplicas = new Vector();
        File hFile;
        JtsImgSrvr JtsIsrvr = null;
        boolean fileFlag;
        boolean JtsCloseConFlag = false;
        String message = null;

        Hashtable VolumeSitesLocal = new Hashtable();

        String ISEncoding = CImageServer.ISEncoding;

        String version;

        //Encryption variables
        char VolEncrFlag;
        String PasswordAlgorithm = null;
        String EncrKey = null;
        String EFileName = null;
        String EncrServiceClass = null;
        String tmpFile;

        JPDBString oFileType;
        String FileExt = "";


        /* Exceptions are thrown back to caller */
        try {


            if ((JtsCon == null) && (JtsAddress == null)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Socket Handle or Connection parameters to connect to ").append("Transaction Server.").toString();
                throw (new JPISException(-6001, message));
            }

            if ((PortId < 0) || (PortId > 65535)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid PortId specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid PortId : ").append(PortId).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid cabinet name specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Cabinet Name : ").append(cabinetName).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid VolumeId specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Volume ID : ").append(VolumeId).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (UserIndex == null) {
                UserIndex = new String("");
            }
            if (FileName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Filename specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid File Name : ").append(FileName).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (NewIsIndex == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For NewIsIndex:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For NewIsIndex : ").append(NewIsIndex).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolBlockId == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockId:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolBlockId : ").append(oVolBlockId).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolBlockPath == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockPath:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolBlockPath : ").append(oVolBlockPath).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oDocOffset == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oDocOffset:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oDocOffset : ").append(oDocOffset).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolumeName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolumeName:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolumeName : ").append(oVolumeName).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolBlockSize == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockSize:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolBlockSize : ").append(oVolBlockSize).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oReplicateType == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oReplicateType:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oReplicateType : ").append(oReplicateType).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oHomeSite == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomeSite:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oHomeSite : ").append(oHomeSite).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oHomeAdd == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomeAdd:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oHomeAdd : ").append(oHomeAdd).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }
            if (oHomePort == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomePort:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oHomePort : ").append(oHomePort).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }


            try {
                /* get the size of the source file */

                hFile = new File(FileName);
                fileFlag = hFile.isFile();
                if (fileFlag == false) {
                    CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified file " + FileName + " not found.", false, null);
                    message = new StringBuilder().append("AddDocument_MT : ").append("Specified File : ").append(FileName).append(" not found.").toString();
                    throw (new JPISException(-6004, message));
                }

                OrgDocSize = (int) hFile.length();
                if (OrgDocSize == 0) {
                    CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of source file." + FileName, false, null);
                    message = new StringBuilder().append("AddDocument_MT : ").append("Unable to find the size of source file : ").append(FileName).toString();
                    throw (new JPISException(-7000, message));
                }


            } catch (NullPointerException Excep) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "FileName cannot be NULL.", false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT : ").append("FileName cannot be NULL.").toString();
                throw (new JPISException(-6001, message));
            } catch (SecurityException Excep) {
                String Message = Excep.getMessage();
                CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT : ").append(Message).toString();
                throw (new JPISException(-7000, message));
            }

            time2 = System.currentTimeMillis();

            /*  connect to TS */
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    JtsCode = JtsExcep.getErrorCode();
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                    }

                    CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = new StringBuilder().append("AddDocument_MT : ").append(JtsExcep.errorMsg).toString();
                    throw (new JPISException(JtsCode, message));
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        JtsCode = JtsExcep.getErrorCode();
                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                        }
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
                        message = new StringBuilder().append("AddDocument_MT : ").append(JtsExcep.errorMsg).toString();
                        throw (new JPISException(JtsCode, message));
                    }
                } else {
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }
            /* Call JTS to get the volume attributes */
            oHomeSite = new JPDBShort();
            oVolumeName = new JPDBString();
            oVolBlockSize = new JPDBShort();
            oVolBlockPath = new JPDBString();
            JPDBInteger oSQLStat = new JPDBInteger();
            JPDBString oSiteName = new JPDBString();
            JPDBChar oRepType = new JPDBChar();

            JPDBChar oVolEncrFlag = new JPDBChar();
            JPDBString oEncrKey = new JPDBString();
            JPDBString oPasswordAlgorithm = new JPDBString();
            JPDBString oEncrServiceClass = new JPDBString();
            JPDBString oneDocumentPerPNFileFlag = new JPDBString();

            try {
                JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite, oSiteName, oVolumeName, oVolBlockSize, oRepType, oVolBlockPath, oSQLStat, oVolEncrFlag, oPasswordAlgorithm, oEncrKey, oEncrServiceClass, oneDocumentPerPNFileFlag);

                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT", oSQLStat.errorMsg, false, null);
                    message = new StringBuilder().append(" AddDocument_MT : ").append(oSQLStat.errorMsg).toString();

                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }


                    throw (new JPISException(oSQLStat.value, message));
                }
                VolEncrFlag = oVolEncrFlag.value;
                EncrKey = oEncrKey.value;
                PasswordAlgorithm = oPasswordAlgorithm.value;
                EncrServiceClass = oEncrServiceClass.value;


            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", Excep.errorMsg, false, null, Excep);
                message = new StringBuilder().append(" AddDocument_MT : ").append(Excep.errorMsg).toString();

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw (new JPISException(JtsCode, message));
            }

            if (VolEncrFlag == 'Y') {
                /*
                 * the encrypted copy is written to the cache directory under the same file name
                 */
                tmpFile = FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator")) + 1);
                EFileName = new StringBuilder().append(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append(tmpFile).toString();


                try {
                    /*
                     * if the volume names a custom encryption class, that class encrypts the file.
                     * Otherwise the default encryption is used.
                     */
                    if (EncrServiceClass != null && !"".equals(EncrServiceClass)) {
                        try {
                            Class customEncryClass = Class.forName(EncrServiceClass);
                            ISEncryptionService obj = (ISEncryptionService) customEncryClass.newInstance();
                            obj.encryptDoc(FileName, EFileName);
                        } catch (ClassNotFoundException cnfe) {
                            CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Custom Encrypted Class not found.", false, null, cnfe);
                            message = new StringBuilder().append("AddDocument_MT : ").append("Custom Encrypted Class not found.").toString();
                            throw (new JPISException(-6001, message));
                        } catch (IllegalAccessException iae) {
                            CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Not able to access Custom Encryption.", false, null, iae);
                            message = new StringBuilder().append("AddDocument_MT : ").append("Not able to access Custom Encryption.").toString();
                            throw (new JPISException(-6001, message));
                        } catch (IllegalArgumentException iaex) {
                            CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Illegal argument in custom encryption method.", false, null, iaex);
                            message = new StringBuilder().append("AddDocument_MT : ").append("Illegal argument in custom encryption method.").toString();
                            throw (new JPISException(-6001, message));
                        } catch (Exception e) {
                            String Message = e.getMessage();
                            CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, e);
                            message = new StringBuilder().append("AddDocument_MT : ").append(Message).toString();
                            throw (new JPISException(-7000, message));
                        }
                    } else {
                        CPISSecureTxn.EncryptDoc_MT(FileName, PasswordAlgorithm, EncrKey, EFileName);
                    }
                } catch (JPISException ISExcep) {
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw ISExcep;
                }

                try {
                    /* get the size of the encrypted file */

                    hFile = new File(EFileName);
                    fileFlag = hFile.isFile();

                    if (fileFlag == false) {
                        CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified Encrypted file " + EFileName + " not found.", false, null);
                        message = new StringBuilder().append("AddDocument_MT : ").append("Specified Encrypted File : ").append(EFileName).append(" not found.").toString();
                        throw (new JPISException(-6004, message));
                    }

                    DocSize = (int) hFile.length();

                    if (DocSize == 0) {
                        CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of Encrypted file." + EFileName, false, null);
                        message = new StringBuilder().append("AddDocument_MT : ").append("Unable to find the size of Encrypted file : ").append(EFileName).toString();
                        throw (new JPISException(-7000, message));
                    }

                } catch (NullPointerException Excep) {
                    CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Encrypted FileName cannot be NULL.", false, null, Excep);
                    message = new StringBuilder().append("AddDocument_MT : ").append("Encrypted FileName cannot be NULL.").toString();
                    throw (new JPISException(-6001, message));
                } catch (SecurityException Excep) {
                    String Message = Excep.getMessage();
                    CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
                    message = new StringBuilder().append("AddDocument_MT : ").append(Message).toString();
                    throw (new JPISException(-7000, message));
                }
            } else {
                DocSize = OrgDocSize;
            }

            JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
            JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();
            oSQLStat = new JPDBInteger();

            JPDBInteger oDocIndex = new JPDBInteger();
            JPDBShort oSMSType = new JPDBShort();

            oFileType = new JPDBString();

            /* extract the file extension */
            fileExtPos = FileName.lastIndexOf(".");
            if (fileExtPos > -1) {
                FileExt = FileName.substring(fileExtPos + 1).trim();
            }

            time3 = System.currentTimeMillis();

            try {
                JtsIsrvr.NGOISAddDocument(cabinetName, VolumeId, DocSize, UserIndex, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, oSMSType, OrgDocSize, VolEncrFlag, FileExt, oFileType);

                if ((oSQLStat.value != 0) && (oSQLStat.value != 60040)) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");

                    }
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg, false, null);
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    message = new StringBuilder().append("AddDocument_MT/NGOISAddDocument : ").append(oSQLStat.errorMsg).toString();
                    throw (new JPISException(oSQLStat.value, message));
                }
            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + oSQLStat.value + "</JtsCode>");

                }
                CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocument", Excep.errorMsg, false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT/NGOISAddDocument : ").append(Excep.errorMsg).toString();

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw (new JPISException(JtsCode, message));
            }
            time4 = System.currentTimeMillis();

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <DocOffset>" + oDocOffset.value + "</DocOffset> <DocIndex>" + oDocIndex.value + "</DocIndex> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
            }


            lVolBlockId = oVolBlockId.value;
            version = "4.0";
            /* if new block could not be found */
            if (oSQLStat.value == 60040) {
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

                do {
                    oBlockRecInfo.m_sHomeSite = oHomeSite.value;
                    oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
                    oBlockRecInfo.m_strVolumeName = oVolumeName.value;
                    oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
                    oBlockRecInfo.m_cReplicateType = oReplicateType.value;
                    oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;
                    boolean BError = false;
                    short port = 0;
                    String tempstr1 = "";
                    String tempstr2 = "";

                    try {
                        tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
                        tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);

                        try {
                            port = Short.parseShort(tempstr2);
                        } catch (NumberFormatException nfe) {
                            BError = true;
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                        }

                        /* call I/o server to create new intermediate block */
                        if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId, oHomeSite.value, oBlockRecInfo, oHomeAdd.value, oHomePort.value, oVolBlockId.value, version, cabinetName, oSMSType.value, JtsIsrvr);
                        } else {
                            CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId, oHomeSite.value, oBlockRecInfo, tempstr1, port, oVolBlockId.value, version);
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
                        }
                    } catch (JPISException ISExcep) {
                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                        }
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw ISExcep;
                    }

                    lVolBlockId = oVolBlockId.value;

                    /* this will help in knowing that no volblockid is allocated */
                    oVolBlockId = new JPDBInteger();

                    try {
                        JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName, VolumeId, DocSize, UserIndex, lVolBlockId, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, OrgDocSize, VolEncrFlag, FileExt, oFileType);

                        if ((oSQLStat.value != 0) && (oSQLStat.value != 60040)) {
                            CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", oSQLStat.errorMsg, false, null);

                            if (CImageServer.DebugLog.isDebugEnabled()) {
                                CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:"
                                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");
                            }
                            if (JtsCloseConFlag) {
                                JtsIsrvr.NGOCloseConnection();
                            }
                            message = new StringBuilder().append("AddDocument_MT/NGOISAddDocWithVolBlockCreation : ").append(oSQLStat.errorMsg).toString();

                            throw (new JPISException(oSQLStat.value, message));
                        }

                    } catch (JtsException Excep) {
                        JtsCode = Excep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg, false, null, Excep);

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed "
                                    + "Deleting VolBlock:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                        }

                        try {
                            if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oHomeAdd.value, oHomePort.value, (short) -1, (short) -1, version);
                            } else {
                                CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, tempstr1, port, (short) -1, (short) -1, version);
                            }
                        } catch (JPISException ISExcep) {
                            CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError, "AddDocument_MT/DeleteVolume_MT", "ISDeleteVolBlock failed for VolBlockId = " + oVolBlockId.value + " " + ISExcep.m_strMsg, false, null, ISExcep);
                        }
                        message = new StringBuilder().append("AddDocument_MT/NGOISAddDocWithVolBlockCreation : ").append(Excep.errorMsg).toString();
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw (new JPISException(JtsCode, message));
                    }
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                    }
                } while (oSQLStat.value == 60040);
            }

            /* code to send doc to i/o server goes here */
            oDocRecInfo.m_nDocIndex = oDocIndex.value;
            oDocRecInfo.m_nDocSize = DocSize;

            try {
                boolean BError = false;
                short port = 0;
                String tempstr2;
                String tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
                tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);
                try {
                    port = Short.parseShort(tempstr2);
                } catch (NumberFormatException nfe) {
                    BError = true;
                }
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

                time5 = System.currentTimeMillis();

                /* call i/o to add document */
                if (VolEncrFlag == 'Y') {
                    if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, oHomeAdd.value, oHomePort.value, version, cabinetName, oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                        /* File name is changed to encrypted file name */
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, tempstr1, port, version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    }
                } else {
                    if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, FileName, oDocOffset.value, oHomeAdd.value, oHomePort.value, version, cabinetName, oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, FileName, oDocOffset.value, tempstr1, port, version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    }
                }
                time6 = System.currentTimeMillis();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

            } catch (JPISException ISExcep) {


                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed "
                            + "Deleting Doc from DB:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                }

                try {
                    JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId, oDocIndex.value, oSQLStat);

                    if (oSQLStat.value != 0) {
                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISDeleteDoc", oSQLStat.errorMsg, false, null);
                    }
                } catch (JtsException Excep) {
                    JtsCode = Excep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg, false, null, Excep);
                }

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw ISExcep;
            }


            /* fill the NewIsIndex container */
            NewIsIndex.m_sVolumeId = VolumeId;
            NewIsIndex.m_nDocIndex = oDocIndex.value;


            if (oReplicateType.value == 'L') {
                endtime = System.currentTimeMillis();
                if (CImageServer.ISPACKTIMELOG) {
                    String TimeMessage = new StringBuilder().append("Time taken by file: ")
                            .append(FileName)
                            .append(" in AddDocument_MT")
                            .append("\t\t")
                            .append(time2 - time1)
                            .append("\t")
                            .append(time3 - time2)
                            .append("\t").append(time4 - time3)
                            .append("\t").append(time5 - time4)
                            .append("\t").append(time6 - time5)
                            .append("\t").append(endtime - time6)
                            .append("\tTotal Time : ").append(endtime - time1)
                            .toString();
                    CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT", TimeMessage, false, null);
                }
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <DocIndex>" + oDocIndex.value + "</DocIndex> <FileName>" + FileName + "</FileName>");
                }

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                return;
            }
            /* get the sites having replication */
            try {
                JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);


                if (oSQLStat.value != 0) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + oSQLStat.value + "</ErrorCode>");
                    }
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg, false, null);

                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw (new JPISException(oSQLStat.value, oSQLStat.errorMsg));
                }
            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                }
                CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg, false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT/NGOISGetSitesForAllVolumes : ").append(Excep.errorMsg).toString();

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw (new JPISException(JtsCode, message));
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
            vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));

            if (vSiteList == null || (vSize = vSiteList.size()) == 0) {
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                return;
            }

            JPDBISSite[] oSiteList = new JPDBISSite[vSize];

            if (vSiteList != null) {
                vSize = vSiteList.size();
                oSiteList = new JPDBISSite[vSize];
                vSiteList.copyInto(oSiteList);
            }

            JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
            int i;

            for (i = 0; i < vSize; i++) {
                oRepStatList[i] = new JPISDocRepStat();
                oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
                oRepStatList[i].m_bDocStatus = false;
            }
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            new CPISReplication(JtsIsrvr, cabinetName, VolumeId, oDocIndex.value, DocSize, oHomeSite.value, UserIndex, oDocRecInfo, oDocDBData, FileName, null, 1);

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            JPISBoolean Error1 = new JPISBoolean(false);


            for (i = 0; i < vSize; i++) {
                CPISReplication replicas = new CPISReplication(JtsIsrvr, oRepStatList[i].m_sSiteId, oSiteList[i].m_strPath, oSiteList[i].m_nPortId, Error1);
                replicas.start();
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }
            while (CPISReplication.replicationGroup.activeCount() != 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    CImageServer.JerrLog.error("", e);
                }
            }

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            if (Error1.getValue()) {
                JPISException excp = new JPISException(-6025, "Error in document addition");
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <Error>" + Error1.getValue() + "</Error>");
                }
                CPISGeneral.ErrorLog_MT(3, -6025, "AddDocument_MT", "Error in document addition", false, null);

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw excp;
            }

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }
        } catch (Exception e) {

            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Exception", e.getMessage(), false, null, e);
            message = new StringBuilder().append("AddDocument_MT/Exception : ").append(e.getMessage()).toString();

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw (new JPISException(JtsCode, message));
        } catch (Error er) {



            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Error", er.getMessage(), false, null, er);
            message = new StringBuilder().append("AddDocument_MT/Error : ").append(er.getMessage()).toString();

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw (new JPISException(JtsCode, message));
        } finally {
            if (EFileName != null) {
                hFile = new File(EFileName);
                if (hFile.exists()) {
                    hFile.delete();
                }
            }
        }
    }

/**
* This class provides image server document specific functionality
* Includes APIs to access and retrieve documents.
*
*/



/**
* Method to obtain a document and store it in  local user specified file.
* @param JtsCon          Connection to the transaction server (may be null if JtsAddress is given)
* @param JtsAddress      Address of the JTS server
* @param PortId          Port Id of the JTS server
* @param cabinetName     Cabinet to which user has logged on
* @param SiteId          Unique Id of the site on which this document is located.
* @param VolumeId        Volume in which this document resides.
* @param DocIndex        Index of a document in the library.
* @param UserIndex       User index related to the document in the library.
* @param oSiteName       Contains the sitename of the site on which the file accessed is located.
* @param DocFileName     Name of the local file on which to move the library document.
*
* @exception JPISException    Contains information about the Image Server exception.
*/
 public static void GetDocInFile_MT(JtsConnection JtsCon, String JtsAddress,
 									short PortId, String cabinetName,
									short SiteId, short VolumeId, int DocIndex, String UserIndex,
                                       String DocFileName,
                                       JPDBString oSiteName )
	throws JPISException
 {

time1 = System.currentTimeMillis();

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "After entering GetDocInFile_MT:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");

		JtsImgSrvr JtsIsrvr= null;
		JPISIsIndex IsIndex = new JPISIsIndex();
		boolean JtsCloseConFlag = false;
		String message=null;
		String ISEncoding = CImageServer.ISEncoding;

	  String PasswordAlgorithm = null;
		String EncrKey = null;
		String EFileName = null;
		String EncrServiceClass = null;

		try
		{

			if( JtsCon==null && JtsAddress == null )
			{
				CPISGeneral.ErrorLog_MT( 3,
						   -6001,
						   "GetDocInFile_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
						   false, null );
					message = "GetDocInFile_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
					throw new
					JPISException( -6001,
								   message );
			}
			if( PortId < 0 || PortId > 65535 )
			{
				CPISGeneral.ErrorLog_MT( 3,
						   -6001,
						   "GetDocInFile_MT", "Invalid PortId specified.",
						   false, null );
					message = "GetDocInFile_MT : Invalid PortId  : " + PortId+"specified .";
					throw new
					JPISException( -6001,
								   message );
			}
			if( cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT( 3,
						   -6001,
						   "GetDocInFile_MT", "Invalid cabinet name specified.",
						   false, null );
					message = "GetDocInFile_MT : Invalid cabinet name  : " + cabinetName+"specified .";
					throw new
					JPISException( -6001,
								   message );
			}
			if( VolumeId <= 0 )
			{
				CPISGeneral.ErrorLog_MT( 3,
						   -6001,
						   "GetDocInFile_MT", "Invalid VolumeId specified.",
						   false, null );
					message = "GetDocInFile_MT : Invalid VolumeId  : " + VolumeId+"specified .";
					throw new
					JPISException( -6001,
								   message );
			}
			if( SiteId <=0 )
			{
				CPISGeneral.ErrorLog_MT( 3,
						   -6001,
						   "GetDocInFile_MT", "Invalid SiteId specified.",
						   false, null );
					message = "GetDocInFile_MT : Invalid SiteId  : " + SiteId+"specified .";
					throw new
					JPISException( -6001,
								   message );
			}
			if( UserIndex == null )
				UserIndex = new String("");

			if( DocIndex<0 )
			{
				CPISGeneral.ErrorLog_MT( 3,
						   -6001,
						   "GetDocInFile_MT", "Invalid DocIndex specified.",
						   false, null );
					message = "GetDocInFile_MT : Invalid DocIndex  : " + DocIndex+"specified .";
					throw new
					JPISException( -6001,
								   message );
			}
			if( oSiteName == null)
			{
				CPISGeneral.ErrorLog_MT( 3,
						   -6001,
						   "GetDocInFile_MT", "Invalid Output Parameter For SiteName:NULL specified.",
						   false, null );
					message = "GetDocInFile_MT : Invalid Output Parameter For SiteName: " + oSiteName+"specified .";
					throw new
					JPISException( -6001,
								   message );
			}

time2 = System.currentTimeMillis();

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "Before making JTSConnection:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");

	if(CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName) != null){

		try{
					Properties env = new Properties();
					env = (Properties)CImageServer.CabAppServer.get(cabinetName);
					String pURL = env.getProperty("PROVIDER_URL");
					String inContext = env.getProperty("INITIAL_CONTEXT_FACTORY");
					String lookupBean = env.getProperty("LOOKUP_BEAN");
  					String urlPackage= env.getProperty("URLPACKAGE_PREFIX");
					String partition = env.getProperty("PARTITION_NAME");

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "Registered JTS Conection :\r\n\t"+"<PROVIDER_URL>"+pURL+"</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>"+inContext+"</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>"+lookupBean+"</LOOKUP_BEAN> ");

					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep )
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "JTSConnection failed:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");

					CPISGeneral.ErrorLog_MT( 5, JtsCode,
							"GetDocInFile_MT", JtsExcep.errorMsg, false, null, JtsExcep );

					message = "GetDocInFile_MT : " + JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
	}
	else if(CImageServer.IsJNDI){
				try{

					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep )
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "JTSConnection failed:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");

					CPISGeneral.ErrorLog_MT( 5, JtsCode,
							"GetDocInFile_MT", JtsExcep.errorMsg, false, null, JtsExcep );

					message = "GetDocInFile_MT : " + JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}

	}
	else if ( JtsCon == null )
			{

				try
				{
					JtsIsrvr = new JtsImgSrvr( ISEncoding );
					JtsIsrvr.NGOConnectToServer( JtsAddress, PortId, 0 );
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep )
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "JTSConnection failed:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");

					CPISGeneral.ErrorLog_MT( 5, JtsCode,
							"GetDocInFile_MT", JtsExcep.errorMsg, false, null, JtsExcep );

					message = "GetDocInFile_MT : " + JtsExcep.errorMsg;
					throw new JPISException( JtsCode, message );
				}
			}
			else
				JtsIsrvr = new JtsImgSrvr( JtsCon, ISEncoding );


		if(CImageServer.DebugLog.isDebugEnabled())
		CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "After JTSConnection and before NGOISGetDocument:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");

			JPDBInteger oDocOnRemoteSite = new JPDBInteger();
			JPDBInteger oVolBlockId = new JPDBInteger();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			JPDBInteger oDocSize = new JPDBInteger();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBShort oRemoteSiteId= new JPDBShort();
			JPDBShort oRemotePortId= new JPDBShort();
			JPDBString oRemoteSiteAdd= new JPDBString();
			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;
			JPDBString Version = new JPDBString();
			JPDBShort DocHeader = new JPDBShort();
			JPDBShort VolBlockHeader = new JPDBShort();
			JPDBShort DiskId = new JPDBShort();
			JPDBShort OldVolumeId = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();
      JPDBChar oIsEncrypt = new JPDBChar();
      JPDBInteger oActualDocSize=new JPDBInteger();
			JPDBString oFileExt = new JPDBString();
			JPDBString oFileType = new JPDBString();

	time3=System.currentTimeMillis();

			try
			{
				JtsIsrvr.NGOISGetDocument(cabinetName, VolumeId,
										SiteId, DocIndex,
										UserIndex,
										oDocOnRemoteSite, oVolBlockId,
										oVolBlockPath, oDocOffset,
										oDocSize, oSiteName,
										oRemoteSiteId, oRemoteSiteAdd,oRemotePortId,Version,
										DocHeader, VolBlockHeader,
										DiskId, OldVolumeId,
										oSQLStat,oSMSType,oIsEncrypt,oActualDocSize,oFileExt,oFileType);
				if(oSQLStat.value != 0)
				{
					CPISGeneral.ErrorLog_MT( 2,
							   oSQLStat.value,
							   "GetDocInFile_MT", oSQLStat.errorMsg,
							   false, null );

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "NGOISGetDocument failed:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <SQLStat>"+oSQLStat.value+"</SQLStat>");


					if( JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
					message = "GetDocInFile_MT : " + oSQLStat.errorMsg;
					throw new
						JPISException( oSQLStat.value,
									   message );
				}
			}
			catch( JtsException Excep )
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT( 5, JtsCode,
						"GetDocInFile_MT", Excep.errorMsg, false, null, Excep );

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "NGOISGetDocument failed:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");

				if( JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				message = "GetDocInFile_MT : " + Excep.errorMsg;
				throw new JPISException( JtsCode, message );
			}

	time4=System.currentTimeMillis();

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "After NGOISGetDocument:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");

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
			JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
												  homeSite, siteName,
												  volumeName, volBlockSize,
												  repType, volBlockPath,
												  oSQLStat, volEncrFlag,
												  passwordAlgorithm,
												  encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);

			// Skip the document header when reading from the volume block
			if(oSMSType.value != 1	|| !"V".equals(oFileType.value) && !"U".equals(oFileType.value)	&& !oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
			oDocOffset.value = oDocOffset.value + DocHeader.value;

			int ReadSize = oDocSize.value;
      		char IsEncrypt = oIsEncrypt.value;
			try
			{
				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
				try{
					port = Short.parseShort(tempstr2);
				}catch(NumberFormatException e){
					BError=true;
				}
	time5=System.currentTimeMillis();
if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "Before ISGetRemoteDocInFile_MT:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");

				if (IsEncrypt=='Y' || IsEncrypt=='y'){
				  String tmpFile = DocFileName.substring(DocFileName.lastIndexOf(System.getProperty("file.separator"))+1);
					EFileName = CImageServer.CacheDir + System.getProperty("file.separator") + tmpFile;
				  if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError){
					CPISGeneral.ErrorLog( 6, 
										0, "RegisterConnection", 
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
					CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value ,
				  										tempstr1 , port , oVolBlockId.value,
														oVolBlockPath.value, ReadSize, oDocOffset.value,EFileName,
														OldVolumeId.value,DiskId.value,Version.value);
				  }else{
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value, 
														oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value,
														oVolBlockPath.value, ReadSize, oDocOffset.value, EFileName,
														OldVolumeId.value, DiskId.value, Version.value, 
														cabinetName,oSMSType.value,JtsIsrvr,
														DocIndex,oFileExt.value, oFileType.value,oneDocumentPerPNFileFlag);
				  }
				}else{
				  if(!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && !BError){
					CPISGeneral.ErrorLog( 6, 
										0, "RegisterConnection", 
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
					CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value ,
				  										tempstr1 , port , oVolBlockId.value,
														oVolBlockPath.value, ReadSize, oDocOffset.value,DocFileName,
														OldVolumeId.value,DiskId.value,Version.value);
				  }else{
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex, oRemoteSiteId.value, 
														oRemoteSiteAdd.value, oRemotePortId.value, oVolBlockId.value,
														oVolBlockPath.value, ReadSize, oDocOffset.value, DocFileName,
														OldVolumeId.value, DiskId.value, Version.value, 
														cabinetName,oSMSType.value,JtsIsrvr,
														DocIndex,oFileExt.value, oFileType.value,oneDocumentPerPNFileFlag);
				  }
				}
		time6=System.currentTimeMillis();
if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "After ISGetRemoteDocInFile_MT:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");
			}
			catch( JPISException ISExcep )
			{

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "ISGetRemoteDocInFile_MT failed:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");

				if( JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}

      if (IsEncrypt=='Y' || IsEncrypt=='y'){
				oSiteName = new JPDBString();
				JPDBShort oHomeSite = new JPDBShort();
				JPDBString oVolumeName = new JPDBString();
				JPDBShort oVolBlockSize = new JPDBShort();
				JPDBChar oRepType = new JPDBChar();
				oVolBlockPath = new JPDBString();
				JPDBChar oVolEncrFlag = new JPDBChar();
				JPDBString oEncrKey = new JPDBString();
				JPDBString oPasswordAlgorithm = new JPDBString();

				try
				{
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
											oHomeSite, oSiteName,
											oVolumeName, oVolBlockSize,
											 oRepType,
											oVolBlockPath,
											oSQLStat, oVolEncrFlag,
											oPasswordAlgorithm,
											oEncrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
					if(oSQLStat.value != 0)
					{

							CPISGeneral.ErrorLog_MT( 2,
									   oSQLStat.value,
									   "GetDocInFile_MT", oSQLStat.errorMsg,
									   false, null );

						message = " GetDocInFile_MT : " + oSQLStat.errorMsg;
						if( JtsCloseConFlag)
									JtsIsrvr.NGOCloseConnection();
						throw new JPISException( oSQLStat.value, message );
					}
					EncrKey = oEncrKey.value;
					PasswordAlgorithm = oPasswordAlgorithm.value;
		      EncrServiceClass = oEncrServiceClass.value;
				}
				catch( JtsException Excep )
				{
					int JtsCode = Excep.getErrorCode();

					CPISGeneral.ErrorLog_MT( 5, JtsCode,
							"GetDocInFile_MT", Excep.errorMsg, false, null, Excep );

					message = " GetDocInFile_MT : " + Excep.errorMsg;
					if( JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
					throw new JPISException( JtsCode, message );
				}

if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "Before DecryptDoc_MT:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");

				try
				{
					if(EncrServiceClass!=null && !("").equals(EncrServiceClass)){
						try {
						Class customEncryClass = Class.forName(EncrServiceClass);
						ISEncryptionService obj = (ISEncryptionService)customEncryClass.newInstance();
						obj.decryptDoc(EFileName, DocFileName);
						}
						catch (ClassNotFoundException cnfe)
						{
							CPISGeneral.ErrorLog_MT( 3, -6001,
									"GetDocInFile_MT", "Custom Encrypted Class not found.", false, null, cnfe );
							message = "GetDocInFile_MT : Custom Encrypted Class not found.";
							throw new JPISException( -6001, message );
						}
						catch (IllegalAccessException iae)
						{
							CPISGeneral.ErrorLog_MT( 3, -6001,
									"GetDocInFile_MT", "Not able to access Custom Encryption.", false, null, iae );
							message = "GetDocInFile_MT : Not able to access Custom Encryption.";
							throw new JPISException( -6001, message );
						}
						catch (IllegalArgumentException iaex)
						{
							CPISGeneral.ErrorLog_MT( 3, -6001,
									"GetDocInFile_MT", "Illegal argument in custom encryption method.", false, null, iaex );
							message = "GetDocInFile_MT : Illegal argument in custom encryption method.";
							throw new JPISException( -6001, message );
						}
						catch (Exception e)
						{
							String Message = e.getMessage();
							CPISGeneral. ErrorLog_MT( 4, -7000,
																	  "GetDocInFile_MT", Message,
																	  false, null, e );
							message = "GetDocInFile_MT : " + Message;
							throw new JPISException( -7000, message );
						}
					}else{
						CPISSecureTxn.DecryptDoc_MT(EFileName, PasswordAlgorithm, EncrKey, DocFileName);
					}
				}
				catch( JPISException ISExcep )
				{
					if( JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}

      }

	endtime=System.currentTimeMillis();

	if(CImageServer.ISPACKTIMELOG)
	{
	String TimeMessage = "Time taken by DocIndex: "+DocIndex+" in GetDocInFile_MT"+"\t"+"\t" + (time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+ "\tTotal Time : "+(endtime-time1);
	CPISGeneral.ErrorLog_MT( 0, 0, "GetDocInFile_MT",TimeMessage, false, null );
	}
if(CImageServer.DebugLog.isDebugEnabled())
	CImageServer.DebugLog.debug("GetDocInFile_MT = "  + "Before returning from GetDocInFile_MT:\r\n\t"+"<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");

			if( JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		}

		catch( Exception e)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT( -1000, JtsCode,"GetDocInFile_MT/Exception", e.getMessage(), false, null, e);

			message = "GetDocInFile_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag) {JtsIsrvr.NGOCloseConnection();}
			throw new JPISException(JtsCode, message );
		}
		catch( Error er)
		{
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT( -1000, JtsCode,"GetDocInFile_MT/Error", er.getMessage(), false, null, er);

			message = "GetDocInFile_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag) {JtsIsrvr.NGOCloseConnection();}
			throw new JPISException(JtsCode, message );

		}finally{

			if(EFileName!=null){
				File hFile = new File(EFileName);

				if(hFile.exists()) hFile.delete();
			}

		}
	}

 	
	/*
	 *  Method GetDocattrib_MT fetches the document attributes for the given 
	 *  DocIndex
	 */
	
    
	public static void GetDocattrib_MT(JtsConnection JtsCon,
										String JtsAddress,
										short PortId,
										String cabinetName,
										short SiteId,
										short VolumeId,
										int DocIndex,
										String UserIndex,
										JPDBString oSiteName,
										JPDBInteger oVolBlockId,
										JPDBShort oRemotePortId,
										JPDBShort oRemoteSiteId,
										JPDBShort DocHeader,
										JPDBShort VolBlockHeader,
										JPDBString oVolBlockPath,
										JPDBString oRemoteSiteAdd,
										JPDBString Version,
										JPDBShort DiskId,
										JPDBInteger oDocOnRemoteSite,
										JPDBInteger oDocOffset,
										JPDBInteger oSQLStat,
										JPDBInteger oDocSize,
										JPDBShort OldVolumeId)
		throws JPISException {
		
		JtsImgSrvr JtsIsrvr =null;
		boolean JtsCloseConFlag = false;
		String message=null;
		
		//Start Jts Processing
    	
		/* Take Cabinet Encoding From Image server configurations */
		
		String ISEncoding = CImageServer.ISEncoding ;
		
		try {
			if (JtsCon == null && JtsAddress == null) {
				CPISGeneral.ErrorLog_MT(3,
									-6001,
									"GetDocattrib_MT",
									"Invalid Socket Handle or Connection parameters "
									+ "to connect to Transaction Server.",
									false, null);
				message = ("GetDocattrib_MT : Invalid Socket Handle or Connection parameters "
		            + "to connect to Transaction Server.");
				throw new JPISException(-6001,message);
			}
		
			if (PortId < 0 || PortId > 65535) {
				CPISGeneral.ErrorLog_MT(3,
									-6001,
									"GetDocattrib_MT",
									"Invalid PortId specified.",
									false, null);
				message = ("GetDocattrib_MT : Invalid PortId " +" : "+ PortId
							+ "specified ."); 
				throw new JPISException(-6001,message);
			}
			
			if (cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3,
									-6001,
									"GetDocattrib_MT",
									"Invalid cabinet name specified.",
									false, null);
			
				message = ("GetDocattrib_MT : Invalid cabinet name " +" : "
							+ cabinetName +"specified ."); 
				
				throw new JPISException(-6001,message);
			}
			
			if (VolumeId <= 0){
				CPISGeneral.ErrorLog_MT(3,
									-6001,
									"GetDocattrib_MT",
									"Invalid VolumeId specified.",
									false, null);
				message = ("GetDocattrib_MT : Invalid VolumeId "  +" : "+ VolumeId 
							+ "specified ."); 
				
				throw new JPISException(-6001,message);
			}
			
			if (SiteId <= 0){
				CPISGeneral.ErrorLog_MT(3,
									-6001,
									"GetDocattrib_MT",
									"Invalid SiteId specified.",
									false, null);
				message = ("GetDocattrib_MT : Invalid SiteId "  +" : "+ SiteId 
							+ "specified ."); 
				
				throw new JPISException(-6001,message);
			}
							
			if (UserIndex == null) {
				UserIndex = new String ("");
			}  
			
			if (DocIndex < 0 ) {
				CPISGeneral.ErrorLog_MT(3,
									-6001,
									"GetDocattrib_MT",
									"Invalid DocIndex specified.",
									false, null);
				message = ("GetDocattrib_MT : Invalid DocIndex "  +" : "+ DocIndex 
							+ "specified ."); 
				
				throw new JPISException(-6001,message);
			}
			
			if (oSiteName == null) {
				CPISGeneral.ErrorLog_MT(3,
									-6001,
									"GetDocattrib_MT",
									"Invalid Output Parameter For SiteName:"
									+ "NULL specified.",
									false, null);
				message = ("GetDocattrib_MT : Invalid Output Parameter For SiteName: "  
							+oSiteName + "specified ."); 
				
				throw new JPISException(-6001,message);
			}
						
			if (CImageServer.IsJNDI == true) {
			// using JNDI: connect with the configured
			// look up properties
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding) ; 
					
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
											CImageServer.ISJndiContextFactory,
											CImageServer.ISLookupBean,
											CImageServer.ISUrlPackagePrefix,
											CImageServer.ISPartitionName) ; 
					JtsCloseConFlag = true;
			         				         			         		
				} catch(JtsException JtsExcep) {
					JtsIsrvr = null ;
					int JtsCode = JtsExcep.getErrorCode();
				
					CPISGeneral.ErrorLog_MT(5,
										JtsCode,
										"GetDocattrib_MT",
										JtsExcep.errorMsg,
										false, null, JtsExcep);
				
					message = ("GetDocattrib_MT : "+  
		            JtsExcep.errorMsg);
					throw new JPISException(JtsCode,message); 
				}	
			}
			
			else if (JtsCon == null) {
			// create image server object connecting 
			// directly to the Jts Server address and port
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding) ; 
					
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0) ;
					JtsCloseConFlag = true;
			         
				} catch(JtsException JtsExcep) {
					JtsIsrvr = null ;
					int JtsCode = JtsExcep.getErrorCode();
				
					CPISGeneral.ErrorLog_MT(5,
										JtsCode,
										"GetDocattrib_MT",
										JtsExcep.errorMsg,
										false, null, JtsExcep);
				
					message = ("GetDocattrib_MT : "+  
		            JtsExcep.errorMsg);
					throw new JPISException(JtsCode,message);  
				}	
			}
			
			else {
			// we have a valid connection to Jts Server
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			try{
				JtsIsrvr.NGOISGetDocument(cabinetName,
										VolumeId,
										SiteId,
										DocIndex,
										UserIndex,
										oDocOnRemoteSite,
										oVolBlockId,
										oVolBlockPath,
										oDocOffset,
										oDocSize,
										oSiteName,
										oRemoteSiteId,
										oRemoteSiteAdd,
										oRemotePortId,
										Version,
										DocHeader,
										VolBlockHeader,
										DiskId,
										OldVolumeId,
										oSQLStat) ;

				if(oSQLStat.value != 0) {    // a non-zero status is an error
					CPISGeneral.ErrorLog_MT(2,
										oSQLStat.value,
										"GetDocattrib_MT",
										oSQLStat.errorMsg,
										false, null);
		            if (JtsCloseConFlag == true)
		                JtsIsrvr.NGOCloseConnection();
		            
					message = ("GetDocattrib_MT : "+  
		            oSQLStat.errorMsg); 
					throw new JPISException(oSQLStat.value,message);  
				}
			}catch(JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,
										JtsCode,
										"GetDocattrib_MT",
										Excep.errorMsg,
										false, null, Excep);				
				
				if (JtsCloseConFlag == true)
		            JtsIsrvr.NGOCloseConnection();
				
				message = ("GetDocattrib_MT : "+  
		            Excep.errorMsg); 
				throw new JPISException(JtsCode,message);  
			}
			
			
            if (JtsCloseConFlag == true)
                JtsIsrvr.NGOCloseConnection();
            
		} catch (Exception e) {
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000,
								JtsCode,
								"GetDocattrib_MT/Exception",
								e.getMessage(),
								false, null, e);
		
			message = ("GetDocattrib_MT/Exception : "+  
		            	e.getMessage());
	        
			if (JtsCloseConFlag == true)
		        JtsIsrvr.NGOCloseConnection();
	        
			throw new JPISException(JtsCode,message);  
		} catch (Error er) {
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000,
								JtsCode,
								"GetDocattrib_MT/Error",
								er.getMessage(),
								false, null, er);
		
			message = ("GetDocattrib_MT/Error : "+  
		            	er.getMessage());
	        
			if (JtsCloseConFlag == true)
		        JtsIsrvr.NGOCloseConnection();
	        
			throw new JPISException(JtsCode,message);  
		}
	}
	
		
	
	/* Method GetDocInFile_MT gets document data from Remote Site
	 * and writes it to the given stream.
	 */
	
	public static void GetDocInFile_MT(short VolumeId,
										OutputStream Buf,
										JPDBInteger oVolBlockId,
										JPDBShort oRemotePortId,
										JPDBShort oRemoteSiteId,
										JPDBString oVolBlockPath,
										JPDBString oRemoteSiteAdd,
										JPDBString Version,
										JPDBShort DiskId,
										JPDBInteger oDocOffset,
										JPDBShort DocHeader,
										JPDBInteger oDocSize,
										JPDBShort OldVolumeId,
										   int DocIndex )
		throws JPISException {
		time1 = System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled () ) {
			CImageServer.DebugLog.debug("GetDocInFile_MT = "+
					"After entering GetDocInFile_MT:\r\n\t"+
					"<VolumeId>" + 
					VolumeId +
					"</VolumeId> " +
					"<DocIndex>" +
					DocIndex +
					"</DocIndex>" );
		}
		   	
		
		String message=null;
		try {
			JPISIsIndex IsIndex = new JPISIsIndex() ;
			IsIndex.m_sVolumeId = VolumeId ;
			IsIndex.m_nDocIndex = DocIndex ;
			oDocOffset.value += DocHeader.value;
			int ReadSize = oDocSize.value;
			
			CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
											oRemoteSiteId.value,
											oRemoteSiteAdd.value,
									     	oRemotePortId.value,
									     	oVolBlockId.value,
									     	oVolBlockPath.value,
									     	ReadSize,
									     	oDocOffset.value,
									     	Buf,
									     	OldVolumeId.value,
									     	DiskId.value,
									     	Version.value);
			
			endtime = System.currentTimeMillis();            
			if (CImageServer.ISPACKTIMELOG) {
				String TimeMessage = "Time taken by DocIndex: " + 
							   DocIndex +
							   " in GetDocInFile_MT" +
							   "\t\t" +
							   (endtime - time1) +
							   "\tTotal Time : "+
							   (endtime - time1) ;
				
			    CPISGeneral.ErrorLog_MT(0,
			            						0,
			            						"GetDocInFile_MT",
			            						TimeMessage,
			            						false,
			            						null) ;            
			}
			
			if(CImageServer.DebugLog.isDebugEnabled () ) {
				CImageServer.DebugLog.debug("GetDocInFile_MT = "+
									"Before returning from GetDocInFile_MT:\r\n\t"+
									"<VolumeId>" + 
									VolumeId +
									"</VolumeId> " +
									"<DocIndex>" +
									DocIndex +
									"</DocIndex>" );
			}					
		} catch (Exception e) {
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000,
								JtsCode,
								"GetDocInFile_MT/Exception",
								e.getMessage(),
								false, null, e);
		
			message = ("GetDocInFile_MT/Exception : "+  
		            	e.getMessage());
			
			throw new JPISException(JtsCode,message);  
		} catch (Error er) {
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000,
								JtsCode,
								"GetDocInFile_MT/Error",
								er.getMessage(),
								false, null, er);
		
			message = ("GetDocInFile_MT/Error : "+  
		            	er.getMessage());
	      
			throw new JPISException(JtsCode,message);  
		}
	}
	
	
	/* Method GetDocInFile_MT gets document data from Remote Site
	 * and writes it to the given stream.
	 * When an SMS IP and port are configured for the site and cabinet,
	 * the document is read through them instead.
	 */
	
	public static void GetDocInFile_MT(short VolumeId,
								String cabinetName,
									 OutputStream Buf,
									 JPDBInteger oVolBlockId,
									 JPDBShort oRemotePortId,
									 JPDBShort oRemoteSiteId,
									 JPDBString oVolBlockPath,
									 JPDBString oRemoteSiteAdd,
									 JPDBString Version,
									 JPDBShort DiskId,
									 JPDBInteger oDocOffset,
									 JPDBShort DocHeader,
									 JPDBInteger oDocSize,
									 JPDBShort OldVolumeId,
									 int DocIndex )
		throws JPISException {
		time1 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled() ) {
			CImageServer.DebugLog.debug("GetDocInFile_MT = "+
									"After entering GetDocInFile_MT:\r\n\t"+
									"<VolumeId>" + 
									VolumeId +
									"</VolumeId> " +
									"<DocIndex>" +
									DocIndex +
									"</DocIndex>" );
		}
		   	
		JPISIsIndex IsIndex = new JPISIsIndex() ;
		
		String message=null;
		IsIndex.m_sVolumeId = VolumeId ;
		IsIndex.m_nDocIndex = DocIndex ;
		oDocOffset.value += DocHeader.value;
		int ReadSize = oDocSize.value;
		
		try {
			
			boolean BError = false ;
			String tempstr1 = CImageServer.readIniForSMS("SMSIp", oRemoteSiteId.value,cabinetName);
			String tempstr2 = CImageServer.readIniForSMS("SMSPort",
														oRemoteSiteId.value,
														cabinetName);
			short port =(short)0;
			
			// check for numeric values				
			try {
				port = Short.parseShort(tempstr2);
			} catch (NumberFormatException e) { 
				BError = true;
			}
		
			if(CImageServer.DebugLog.isDebugEnabled() ) {
				CImageServer.DebugLog.debug("GetDocInFile_MT = "+
										"Before ISGetRemoteDocInFile_MT:\r\n\t"+
										"<VolumeId>" + 
										VolumeId +
										"</VolumeId> " +
										"<DocIndex>" +
										DocIndex +
										"</DocIndex>" );
			}
		
			if( (tempstr1.equalsIgnoreCase("")) || (tempstr2.equalsIgnoreCase("")) || 
							(BError == true) ) { 
				CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
											oRemoteSiteId.value,
											oRemoteSiteAdd.value,
											oRemotePortId.value,
											oVolBlockId.value,
											oVolBlockPath.value,
											ReadSize,
											oDocOffset.value,
											Buf,
											OldVolumeId.value,
											DiskId.value,
											Version.value);
			}
		
			else {
				CPISGeneral. ErrorLog( 6,
									0,
								   "RegisterConnection",
								   "Connecting to SMS using IP:"+ tempstr1 +": Port :"+port+":" );
			 
				CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
									  		oRemoteSiteId.value,
									  		tempstr1,
									  		port,
									  		oVolBlockId.value,
									  		oVolBlockPath.value,
									  		ReadSize,
									  		oDocOffset.value,
									  		Buf,
									  		OldVolumeId.value,
									  		DiskId.value,
									  		Version.value);
			}
			
			endtime = System.currentTimeMillis();
		
			if (CImageServer.ISPACKTIMELOG) {
				String TimeMessage = "Time taken by DocIndex: " + 
							   DocIndex +
							   " in GetDocInFile_MT" +
							   "\t\t" +
							   (endtime - time1) +
							   "\tTotal Time : "+
							   (endtime - time1) ;
				
			    CPISGeneral.ErrorLog_MT(0,
			            						0,
			            						"GetDocInFile_MT",
			            						TimeMessage,
			            						false,
			            						null);            
			}
			
			if (CImageServer.DebugLog.isDebugEnabled () ) {
				CImageServer.DebugLog.debug("GetDocInFile_MT = "+
									"Before returning from GetDocInFile_MT:\r\n\t"+
									"<VolumeId>" + 
									VolumeId +
									"</VolumeId> " +
									"<DocIndex>" +
									DocIndex +
									"</DocIndex>" );
			}
		
		} catch (Exception e) {
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000,
								JtsCode,
								"GetDocInFile_MT/Exception",
								e.getMessage(),
								false, null, e);
		
			message = ("GetDocInFile_MT/Exception : "+  
		            	e.getMessage());
			
			throw new JPISException(JtsCode,message);  
		} catch (Error er) {
			int JtsCode = -1000;
			
			CPISGeneral.ErrorLog_MT(-1000,
								JtsCode,
								"GetDocInFile_MT/Error",
								er.getMessage(),
								false, null, er);
		
			message = ("GetDocInFile_MT/Error : "+  
		            	er.getMessage());
	      
			throw new JPISException(JtsCode,message);  
		}
	}


		
	/****************************************************************************
	 * FUNCTION NAME  : GetDocInFile_MT
	 * DESCRIPTION    : Writes the given document to the output stream,
	 *                  decrypting it first if it is stored encrypted.
	 * ARGUMENTS      : OUT: JPDBString		oSiteName
	 *				 : IN : JtsConnection 	JtsCon---> Existing connection, or null to open one.
	 * OTHER FUNCTION CALLED  : NGOISGetDocument,ISGetRemoteDocInFile_MT,
	 *							NGOISGetVolumeAttributes,
	 * RETURN TYPE    : void
	 ****************************************************************************/
	public static void GetDocInFile_MT(JtsConnection JtsCon,String JtsAddress, short PortId,String cabinetName,			
		                                   short SiteId,
		                                   short VolumeId,										 
		                                   int DocIndex,
		                                   String UserIndex,
			                               OutputStream Buf,
			                               JPDBString oSiteName) throws JPISException
	{
        time1 = System.currentTimeMillis();
        if(CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("GetDocInFile_MT = After entering GetDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       
        JtsImgSrvr JtsIsrvr = null;										//JT Object of Image Server.  
        JPISIsIndex IsIndex = new JPISIsIndex();										//Structure to store ISIndex.
        boolean JtsCloseConFlag=false;								//Flag To Mark Connection With JT server.
        String message = null;
        String ISEncoding = CImageServer.ISEncoding;
        String PasswordAlgorithm	= null;
        String EncrKey				= null;
		String EFileName            = null;
		String	DFileName	        = null;	
		String  EncrServiceClass    = null;
        FileInputStream fin = null;
        
		try
		{
			//Check If the input parameters are proper.
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocInFile_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null); 
				message = "GetDocInFile_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
                throw new JPISException(-6001,message);
			}  

			
			if ((PortId < 0) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocInFile_MT","Invalid PortId specified.",false,null); 
				message = "GetDocInFile_MT : Invalid PortId : "+PortId+" specified.";
                throw new JPISException(-6001,message);
			} 


			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocInFile_MT","Invalid cabinet name specified.",false,null); 
				message = "GetDocInFile_MT : Invalid cabinetName : "+cabinetName+" specified.";
                throw new JPISException(-6001,message);
			}


			if (VolumeId <=0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocInFile_MT","Invalid VolumeId specified.",false,null); 
				message = "GetDocInFile_MT : Invalid VolumeId : "+VolumeId+" specified.";
                throw new JPISException(-6001,message);
			}


			if (SiteId <=0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocInFile_MT","Invalid SiteId specified.",false,null); 
				message = "GetDocInFile_MT : Invalid SiteId : "+SiteId+" specified.";
                throw new JPISException(-6001,message);
			}

			
			if (UserIndex == null)
				UserIndex = new String("");
			
			if (DocIndex < 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocInFile_MT","Invalid DocIndex specified.",false,null); 
				message = "GetDocInFile_MT : Invalid DocIndex : "+DocIndex+" specified.";
                throw new JPISException(-6001,message);
			}


			if (oSiteName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetDocInFile_MT","Invalid Output Parameter For SiteName:NULL specified.",false,null); 
				message = "GetDocInFile_MT : Invalid Output Parameter For SiteName: "+oSiteName+"specified .";
                throw new JPISException(-6001,message);
			}

			
			//Construct Jts Connection, If not passed from outside.
            
            time2 = System.currentTimeMillis();
            if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = Before making JTSConnection:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       
			if (CImageServer.ISReadIni == true && CImageServer.CabAppServer.get(cabinetName)!=null)
            {
                //Connect using the settings registered for this cabinet.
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
                        CImageServer.DebugLog.debug("GetDocInFile_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>"+pURL+"</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>"+inContext+"</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>"+lookupBean+"</LOOKUP_BEAN> ");
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
                    JtsCloseConFlag = true;
                }
                catch(JtsException JtsExcep)
                {
                    JtsIsrvr = null;
                    int JtsCode = JtsExcep.getErrorCode();
                    if(CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");       
                    CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocInFile_MT",JtsExcep.errorMsg,false,null,JtsExcep); 
                    message = "GetDocInFile_MT : "+JtsExcep.errorMsg;
                    throw new JPISException(JtsCode,message);

                }
            }
			else if (CImageServer.IsJNDI)
			{
				//Connect using the global JNDI settings.
				try
           		{
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, 
                    							CImageServer.ISJndiContextFactory,
												CImageServer.ISLookupBean,
                    							CImageServer.ISUrlPackagePrefix,
                    							CImageServer.ISPartitionName);
             		JtsCloseConFlag = true;                    
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;					                      
              		int JtsCode = JtsExcep.getErrorCode();
              		if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");       
              		CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocInFile_MT",JtsExcep.errorMsg,false,null,JtsExcep); 
              		message = "GetDocInFile_MT : "+JtsExcep.errorMsg;
              		throw new JPISException(JtsCode,message);              		
				}		
				
			}

			else if(JtsCon == null)
			{   
				try
           		{
                    //Make Jts Connection.
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
                    JtsCloseConFlag= true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;					                      
              		int JtsCode = JtsExcep.getErrorCode();
              		if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetDocInFile_MT = JTSConnection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");       
              		CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocInFile_MT",JtsExcep.errorMsg,false,null,JtsExcep); 
              		message = "GetDocInFile_MT : "+JtsExcep.errorMsg;
              		throw new JPISException(JtsCode,message);              		
				}		
			}
			
			else
			{
				//Reuse the connection passed in.
				JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
			}

            if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = After JTSConnection and before NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       

			//Output holders for the document lookup.
			JPDBInteger 			oDocOnRemoteSite= new JPDBInteger();
			JPDBInteger				oVolBlockId	 	= new JPDBInteger();
			JPDBString				oVolBlockPath   = new JPDBString();
			JPDBInteger			 	oDocOffset	 	= new JPDBInteger();
			JPDBInteger 			oDocSize     	= new JPDBInteger();
			JPDBInteger 			oSQLStat	 	= new JPDBInteger();
			JPDBShort				oRemoteSiteId	= new JPDBShort();
			JPDBShort				oRemotePortId	= new JPDBShort();
			JPDBString 				oRemoteSiteAdd  = new JPDBString();
			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;
			JPDBString Version    	 	=  new JPDBString();
			JPDBShort DocHeader    		=  new JPDBShort();
			JPDBShort VolBlockHeader 	=  new JPDBShort();
			JPDBShort DiskId       	 	=  new JPDBShort();
			JPDBShort OldVolumeId   	=  new JPDBShort();    
			JPDBShort oSMSType 			= new JPDBShort();
			JPDBChar  oIsEncrypt		= new JPDBChar();
			JPDBInteger				oActualDocSize = new JPDBInteger(); 
			JPDBString 				oFileType = new JPDBString();			
			JPDBString 				oFileExt  = new JPDBString();			

			
			
			// Get the document's location and attributes.
		    
			time3 = System.currentTimeMillis();
            try
			{
				JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,
						                  SiteId,
										  DocIndex,
										  UserIndex,								 
										  oDocOnRemoteSite,
										  oVolBlockId,
										  oVolBlockPath,
										  oDocOffset,
										  oDocSize,
										  oSiteName,
										  oRemoteSiteId,
										  oRemoteSiteAdd,
										  oRemotePortId,
										  Version,
                                          DocHeader,
										  VolBlockHeader,
									      DiskId,
									      OldVolumeId,
									      oSQLStat,
									      oSMSType,
										  oIsEncrypt,
										  oActualDocSize,
										  oFileExt,
										  oFileType);
							  
				//Close Connection and return if SQLStat is non zero.
				if(oSQLStat.value !=0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocInFile_MT",oSQLStat.errorMsg,false,null);
  						  
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetDocInFile_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <SQLStat>"+oSQLStat.value+"</SQLStat>");       
					message = "GetDocInFile_MT : "+oSQLStat.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,message);
				}  				
			}
			
			catch(JtsException Excep)
			{
				int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocInFile_MT",Excep.errorMsg,false,null,Excep); 
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("GetDocInFile_MT = NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <JtsCode>"+JtsCode+"</JtsCode>");       
				message = "GetDocInFile_MT : "+Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

			
            time4 = System.currentTimeMillis();
            if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = After NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       

			//Get the volume attributes. Error out if they cannot be read.
			JPDBString siteName	     		= new JPDBString();
			JPDBShort  homeSite      		= new JPDBShort();
			JPDBString volumeName			= new JPDBString();
			JPDBShort  volBlockSize  		= new JPDBShort();
			JPDBChar   repType   			= new JPDBChar();
			JPDBString volBlockPath  		= new JPDBString();	
			JPDBChar   volEncrFlag			= new JPDBChar();									                                
			JPDBString encrKey				= new JPDBString();
			JPDBString passwordAlgorithm    = new JPDBString();
			JPDBString oEncrServiceClass			= new JPDBString();		
			JPDBString oneDocumentPerPNFileFlag		= new JPDBString();

			
			JtsIsrvr.NGOISGetVolumeAttributes(	cabinetName,VolumeId,	 
											   	homeSite,
											   	siteName,
											   	volumeName,
											   	volBlockSize,
											   	repType,								
											   	volBlockPath,
											   	oSQLStat,
												volEncrFlag,
				                               passwordAlgorithm,
				                               encrKey,
				                               oEncrServiceClass,
    				                           oneDocumentPerPNFileFlag);

			
			if (oSQLStat.value !=0)
			{
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocInFile_MT",oSQLStat.errorMsg,false,null);
				message = " GetDocInFile_MT : "+oSQLStat.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(oSQLStat.value,message);		
			}


			// Skip the document header unless the document is stored without one.
			if ((oSMSType.value != 1) || ((!"V".equals(oFileType.value))&&(!"U".equals(oFileType.value))) && !(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")))
				oDocOffset.value = oDocOffset.value + DocHeader.value;

			
			int ReadSize = oDocSize.value;
			char IsEncrypt = oIsEncrypt.value;
			
			//Invoke CIO-Interface method to read the document into the stream or a temporary file.
			try      
			{
				
				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
				try
				{
					port = Short.parseShort(tempstr2);
				}

				catch(NumberFormatException NE)
				{
					BError = true;
				}
				time5 = System.currentTimeMillis();
                if(CImageServer.DebugLog.isDebugEnabled())
                    CImageServer.DebugLog.debug("GetDocInFile_MT = Before ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       
				
        if ((IsEncrypt == 'Y') || (IsEncrypt == 'y'))
				{

					EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Etemp_").append(DocIndex).toString();
					DFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Dtemp_").append(DocIndex).toString();

					if (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && (!BError))
					{

						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");

						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
    															oRemoteSiteId.value,
    															tempstr1,
    															port,
    															oVolBlockId.value,
    															oVolBlockPath.value,
    															ReadSize,
    															oDocOffset.value,
    															EFileName,
    															OldVolumeId.value,
						                                                				    DiskId.value,
																							   			 Version.value);
																							   			  					
					}
					else
					{
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
    															oRemoteSiteId.value,
    															oRemoteSiteAdd.value,
    															oRemotePortId.value,
    															oVolBlockId.value,
    															oVolBlockPath.value,
    															ReadSize,
    															oDocOffset.value,
    															EFileName,
    															OldVolumeId.value,
							                                				                   DiskId.value,
																							   Version.value,
																							   cabinetName,
							                                 			                    oSMSType.value,
																							   			 JtsIsrvr,
																										 DocIndex,
																										 oFileExt.value,
																										 oFileType.value,
																										 oneDocumentPerPNFileFlag);
						
				        
				        
					      }
																				
				}
				else
				{																			

    				if (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("") && (!BError))
	    			{

						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
																	
	    				CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
	    														oRemoteSiteId.value,
	    														tempstr1,
	    														port,
	    														oVolBlockId.value,
	    														oVolBlockPath.value,
	    														ReadSize,
	    														oDocOffset.value,
	    														Buf,
	    														OldVolumeId.value,
	                                                			                    				    DiskId.value,
		 																				   			 Version.value);
		 																				   			  					
    				}
    				else
    				{
    					CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,
	    														oRemoteSiteId.value,
	    														oRemoteSiteAdd.value,
	    														oRemotePortId.value,
	    														oVolBlockId.value,
	    														oVolBlockPath.value,
	    														ReadSize,
	    														oDocOffset.value,
	    														Buf,
	    														OldVolumeId.value,
					                                				                   DiskId.value,
																						   Version.value,
																						   cabinetName,
					                                 			                    oSMSType.value,
																						   			 JtsIsrvr,
																									 DocIndex,
																									 oFileExt.value,
																									 oFileType.value,
																									 oneDocumentPerPNFileFlag);
					
					        
					        
					      }
																				
				}
              time6 = System.currentTimeMillis();
              if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = After ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       
			}
			catch(JPISException ISExcep)
			{  
              if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = ISGetRemoteDocInFile_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");       
				if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			}	
			
			//*****************************************
			if ((IsEncrypt == 'Y') || (IsEncrypt == 'y'))// check if it is encrypted doc
			{


				oSiteName	     		= new JPDBString();
				JPDBShort  oHomeSite      		= new JPDBShort();
				JPDBString oVolumeName			= new JPDBString();
				JPDBShort  oVolBlockSize  		= new JPDBShort();
				JPDBChar   oRepType   			= new JPDBChar();
				oVolBlockPath  		= new JPDBString();	
				JPDBChar   oVolEncrFlag			= new JPDBChar();									                                
				JPDBString oEncrKey				= new JPDBString();
				JPDBString oPasswordAlgorithm    = new JPDBString();
			
				try
				{
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,	 
											   	oHomeSite,
											   	oSiteName,
											   	oVolumeName,
											   	oVolBlockSize,
											   	oRepType,								
											   	oVolBlockPath,
											   	oSQLStat,
												oVolEncrFlag,
				                               oPasswordAlgorithm,
				                               oEncrKey,
				                               oEncrServiceClass,
    				                           oneDocumentPerPNFileFlag);
				

					if (oSQLStat.value !=0)
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocInFile_MT",oSQLStat.errorMsg,false,null);
						message = " GetDocInFile_MT : "+oSQLStat.errorMsg;
						if (JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value,message);		
					}
					EncrKey				= oEncrKey.value;
					PasswordAlgorithm	= oPasswordAlgorithm.value;
					EncrServiceClass	= oEncrServiceClass.value;
				}		
			
				catch(JtsException Excep)
				{
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetDocInFile_MT",Excep.errorMsg,false,null,Excep); 
					message = " GetDocInFile_MT : "+Excep.errorMsg;
					if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode,message);
				}

                if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = Before DecryptDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       
	    		//Decrypt the temporary file into the decrypted temporary file.
				try
				{

				if (!(EncrServiceClass == null) && (!EncrServiceClass.equals("")))
				{

					// Decrypt with the volume's custom encryption service.
       	        
			             try
			             {
        			          Class customEncryClass = Class.forName(EncrServiceClass);
                       			  ISEncryptionService obj = (ISEncryptionService) customEncryClass.newInstance();
                        
                       			  obj.decryptDoc(EFileName, DFileName);
			             }
        		   		     catch (ClassNotFoundException cnfe)
				             {
	        			        CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT","Custom Encrypted Class not found.",false,null,cnfe); 
			        		    message = "AddDocument_MT : Custom Encrypted Class not found.";
            					throw new JPISException(-6001,message);
			             }
        			     catch (IllegalAccessException iae)
			             {
        			        CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT","Not able to access Custom Encryption.",false,null,iae); 
			        	    message = "AddDocument_MT : Not able to access Custom Encryption.";
		        		    throw new JPISException(-6001,message);
        			     }
			             catch(IllegalArgumentException iaex)
			             {
        			        CPISGeneral.ErrorLog_MT(3,-6001,"AddDocument_MT","Illegal argument in custom encryption method.",false,null,iaex); 
			        	    message = "AddDocument_MT : Illegal argument in custom encryption method.";
            					throw new JPISException(-6001,message);
			             }
				     catch (Exception e1)
				     {
			                String Message = e1.getMessage();
			                CPISGeneral.ErrorLog_MT(4,-7000,"AddDocument_MT",Message,false,null,e1);
			                message = "AddDocument_MT : "+Message;
                    				throw new JPISException(-7000,message);
				     }


				}
				else
				{			

					CPISSecureTxn.DecryptDoc_MT(EFileName,PasswordAlgorithm, EncrKey, DFileName );
				}
				}
				catch(JPISException ISExcep)
				{  
					if ( JtsCloseConFlag ) JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
				
				fin = new FileInputStream(DFileName);
				
				int ch;
				
				while((ch = fin.read())!= -1)
					Buf.write(ch);
				fin.close(); fin = null;
			}
			//***************************************************

			endtime = System.currentTimeMillis();
			if (CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = "Time taken by DocIndex: "+DocIndex+" in GetDocInFile_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0,0,"GetDocInFile_MT",TimeMessage,false,null);
			}


            if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("GetDocInFile_MT = Before returning from GetDocInFile_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex>");       
			if (JtsCloseConFlag) JtsIsrvr.NGOCloseConnection();
		}
		
        catch(java.lang.Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocInFile_MT/Exception",e.getMessage(),false,null,e); 
			message = "GetDocInFile_MT/Exception : "+e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}		
        catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetDocInFile_MT/Error",er.getMessage(),false,null,er); 
			message = "GetDocInFile_MT/Error : "+er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
        finally
		{
		     //Close the decrypted file if reading it failed.
		        if (fin != null)
		        {
		        	try
		        	{
		        		fin.close();
		        	}
		        	catch(IOException ioe)
		        	{
		        	}
		        }
		     //Delete Temporary File if exists
    		    if (EFileName!=null) 
	    	    {
        			File hFile = new File(EFileName);
	        		if (hFile.exists()) hFile.delete();	
		        }
		        if (DFileName!=null) 
		        {
        			File hFile = new File(DFileName);
	    	    	if (hFile.exists()) hFile.delete();	
	        	}
		}		
	}




  //****************************************************************************
  //  Connects to the image server, locates the document and writes the
  //  requested page into Buf, decrypting the document first where needed.
  //****************************************************************************
  public static void GetPage_MT(JtsConnection JtsCon, String JtsAddress, 
                                short PortId, String cabinetName,
                                short SiteId, short VolumeId, int DocIndex, 
                                String UserIndex, int PageNumber, 
                                ByteArrayOutputStream Buf) throws JPISException 
  {
      time1=System.currentTimeMillis();

  if(CImageServer.DebugLog.isDebugEnabled())
    CImageServer.DebugLog.debug("GetPage_MT = After entering GetPage_MT:\r\n\t<VolumeId>" + VolumeId +
      "</VolumeId> <SiteId>" + SiteId +
      "</SiteId> <DocIndex>" + DocIndex +
      "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>");

    JtsImgSrvr JtsIsrvr=null;
    JPISIsIndex IsIndex = new JPISIsIndex();
    boolean JtsCloseConFlag=false;
    String message = null;

    String ISEncoding = CImageServer.ISEncoding;
    String PasswordAlgorithm=null;
    String EncrKey=null;
    String EFileName=null;
    String DFileName=null;
    String EncrServiceClass=null;

    try
    {
      //**************************************************************************
      //--01. Validation check of incoming Input parameter.
      if(  JtsCon==null && JtsAddress == null ) {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
                              false,null);
        message =
     "GetPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
        throw new JPISException (-6001,message);
      }
      if(PortId < 0 || PortId > 65535)
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid PortId specified.", 
                              false,null);
        message = "GetPage_MT : Invalid PortId : "+PortId+" specified.";
        throw new JPISException (-6001,message);
      }
      if ( cabinetName==null )
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid cabinet name specified.", 
                              false,null);
        message="GetPage_MT : Invalid cabinetName : "+cabinetName+" specified ";
        throw new JPISException (-6001,message);
      }
      if( VolumeId <= 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid VolumeId specified.", 
                              false,null);
        message="GetPage_MT : Invalid VolumeId : "+VolumeId+" specified ";
        throw new JPISException (-6001,message);
      }
      if( SiteId <= 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid SiteId specified.", 
                              false,null);
        message="GetPage_MT : Invalid SiteId : "+SiteId+" specified ";
        throw new JPISException (-6001,message);
      }
      if( UserIndex==null )
      {
        UserIndex=new String("");
      }
      if( DocIndex < 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid DocIndex specified.", 
                              false,null);
        message = "GetPage_MT : Invalid DocIndex : "+DocIndex+" specified ";
        throw new JPISException (-6001,message);
      }
      if( PageNumber <= 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Page number requested is not valid. It should be greater than 0", 
                              false,null);
        message = "GetPage_MT : Page number requested is not valid. It should be greater than 0";
        throw new JPISException (-6001,message);
      }
      if( Buf == null )
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid Output Parameter For Buf:NULL specified.", 
                              false,null);
        message = "GetPage_MT : Invalid Output Parameter For Buf: "+Buf+" specified ";
        throw new JPISException (-6001,message);
      }

      time2=System.currentTimeMillis();

      if(CImageServer.DebugLog.isDebugEnabled())
        CImageServer.DebugLog.debug("GetPage_MT = Before making JTS Conection:\r\n\t<VolumeId>" + VolumeId +
          "</VolumeId> <SiteId>" + SiteId +
          "</SiteId> <DocIndex>" + DocIndex +
          "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
        );

      //--02. Initialisation of JTS objects.
      if (CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName) != null)
      {
            try{
              Properties env = new Properties();
              env = (Properties)CImageServer.CabAppServer.get(cabinetName);
              String pURL = env.getProperty("PROVIDER_URL");
              String inContext = env.getProperty("INITIAL_CONTEXT_FACTORY");
              String lookupBean = env.getProperty("LOOKUP_BEAN");
              String urlPackage = env.getProperty("URLPACKAGE_PREFIX");
              String partition = env.getProperty("PARTITION_NAME");
               if(CImageServer.DebugLog.isDebugEnabled()) 
                CImageServer.DebugLog.debug("GetPage_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>" + pURL +
               "</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>" + inContext +
               "</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>" + lookupBean +
               "</LOOKUP_BEAN> ");
               JtsIsrvr=new JtsImgSrvr(ISEncoding);
               JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
                                                JtsCloseConFlag=true;
            }catch(JtsException JtsExcep)
            {
              JtsIsrvr = null;
              int JtsCode = JtsExcep.getErrorCode();
              if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug(
                "GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber +
                "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

              CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT", JtsExcep.errorMsg,false,null,JtsExcep ); 

              message="GetPage_MT : "+JtsExcep.errorMsg;
              throw new JPISException ( JtsCode, message );
            }
      }
      else if(CImageServer.IsJNDI)
      {
        try
        {
                                        JtsIsrvr=new JtsImgSrvr(ISEncoding);
                                        JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
                                        JtsCloseConFlag = true;
        }catch(JtsException JtsExcep)
        {
          JtsIsrvr = null;
          int JtsCode = JtsExcep.getErrorCode();
          if(CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug(
            "GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t<VolumeId>" + VolumeId +
            "</VolumeId> <SiteId>" + SiteId +
            "</SiteId> <DocIndex>" + DocIndex +
            "</DocIndex> <PageNumber>" + PageNumber +
            "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

          CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT", JtsExcep.errorMsg,false,null,JtsExcep ); 

          message="GetPage_MT : "+JtsExcep.errorMsg;
          throw new JPISException ( JtsCode, message );
        }
      }
      else
      {
        if( JtsCon == null )
        {
           try
           {
               JtsIsrvr=new JtsImgSrvr(ISEncoding);
               JtsIsrvr.NGOConnectToServer( JtsAddress, PortId,0);
               JtsCloseConFlag=true;
           }catch(JtsException JtsExcep)
           {
             JtsIsrvr = null;
             int JtsCode = JtsExcep.getErrorCode();
             if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug(
                "GetPage_MT = JTS Conection failed:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber +
                "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

             CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT", JtsExcep.errorMsg,false,null,JtsExcep ); 
             message="GetPage_MT : "+JtsExcep.errorMsg;
             throw new JPISException ( JtsCode, message );
           }
        }
        else
        {
            JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding );
        }
      }
      time3=System.currentTimeMillis();

      if(CImageServer.DebugLog.isDebugEnabled())
        CImageServer.DebugLog.debug("GetPage_MT = After making JTS Conection and before NGOISGetDocument:\r\n\t<VolumeId>" + VolumeId +
          "</VolumeId> <SiteId>" + SiteId +
          "</SiteId> <DocIndex>" + DocIndex +
          "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
        );

      //**************************************************************************
      //--05. Initialisation of neccesary Output varibales.
      JPDBInteger oDocOnRemoteSite  = new JPDBInteger();
      JPDBInteger oVolBlockId       = new JPDBInteger();
      JPDBString oVolBlockPath      = new JPDBString();
      JPDBInteger oDocOffset        = new JPDBInteger();
      JPDBInteger oDocSize          = new JPDBInteger();
      JPDBInteger oSQLStat          = new JPDBInteger();
      JPDBShort oRemoteSiteId       = new JPDBShort();
      JPDBShort oRemotePortId       = new JPDBShort();
      JPDBString oRemoteSiteAdd     = new JPDBString();
      JPDBString oSiteName          = new JPDBString();


      IsIndex.m_sVolumeId = VolumeId;
      IsIndex.m_nDocIndex = DocIndex;

      JPDBString Version = new JPDBString();
      JPDBShort DocHeader = new JPDBShort();
      JPDBShort VolBlockHeader = new JPDBShort();
      JPDBShort DiskId = new JPDBShort();
      JPDBShort OldVolumeId = new JPDBShort();
      JPDBString     oAppName       = new JPDBString();
      JPDBShort      oSMSType       = new JPDBShort();
      JPDBChar       oIsEncrypt     = new JPDBChar();
      JPDBInteger    oActualDocSize = new JPDBInteger();
      JPDBString     oFileExt       = new JPDBString();
      JPDBString     oFileType      = new JPDBString();

       //--06. Post request to Transaction Server for NGOISGetDocument
      try
      {
          JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oAppName,oSQLStat,oSMSType,oIsEncrypt,oActualDocSize,oFileExt,oFileType);

          if ( oSQLStat.value!=0 ) 
          {
            CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT",oSQLStat.errorMsg,
                                 false, null);
            if(CImageServer.DebugLog.isDebugEnabled())
              CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t<VolumeId>" + VolumeId +
              "</VolumeId> <SiteId>" + SiteId +
              "</SiteId> <DocIndex>" + DocIndex +
              "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <SQLStat>" + oSQLStat.value + "</SQLStat>");
             message="GetPage_MT : "+oSQLStat.errorMsg;
            if(JtsCloseConFlag)
              JtsIsrvr.NGOCloseConnection();

            throw new JPISException( oSQLStat.value, message ); 
          }
      }
      catch(JtsException Excep)
      {
          int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT",Excep.errorMsg,false,null,Excep );
          if(CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t<VolumeId>" + VolumeId +
               "</VolumeId> <SiteId>" + SiteId +
               "</SiteId> <DocIndex>" + DocIndex +
               "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

           message="GetPage_MT : "+Excep.errorMsg;
            if(JtsCloseConFlag)
              JtsIsrvr.NGOCloseConnection();
           throw new JPISException( JtsCode,message );
      }

    //--07. Fetch the volume attributes.
    JPDBString siteName       = new JPDBString();
    JPDBShort homeSite        = new JPDBShort();
    JPDBString volumeName     = new JPDBString();
    JPDBShort volBlockSize    = new JPDBShort();
    JPDBChar repType          = new JPDBChar();
    JPDBString volBlockPath   = new JPDBString();
    JPDBChar volEncrFlag      = new JPDBChar();
    JPDBString encrKey        = new JPDBString();
    JPDBString passwordAlgorithm = new JPDBString();
    JPDBString oEncrServiceClass  = new JPDBString();
    JPDBString oneDocumentPerPNFileFlag  = new JPDBString();

    JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, 
                                            homeSite, siteName, volumeName, 
                                            volBlockSize, repType, volBlockPath, 
                                            oSQLStat, volEncrFlag, 
                                            passwordAlgorithm, encrKey, oEncrServiceClass, oneDocumentPerPNFileFlag);
    if( oSQLStat.value!=0 ) 
    {
                CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"GetDocInFile_MT",oSQLStat.errorMsg,false,null );
      message=" GetDocInFile_MT : "+oSQLStat.errorMsg ;
        if ( JtsCloseConFlag )
          JtsIsrvr.NGOCloseConnection();
            throw new JPISException( oSQLStat.value, message );
    }
    // Documents stored one per file carry no document header to skip
    if ( oSMSType.value == 1 && ("V".equals(oFileType.value) || "U".equals(oFileType.value) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) )
    {
    }
    else
    {
      oDocOffset.value += DocHeader.value;
    }

    int ReadSize = oDocSize.value;
    char IsEncrypt = oIsEncrypt.value;
    int ActualDocSize = oActualDocSize.value;

    if( CImageServer.DebugLog.isDebugEnabled() )
    CImageServer.DebugLog.debug("GetPage_MT = After NGOISGetDocument:\r\n\t<VolumeId>" + VolumeId +
      "</VolumeId> <SiteId>" + SiteId +
      "</SiteId> <DocIndex>" + DocIndex +
      "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
      );

    if(IsEncrypt != 'Y' && IsEncrypt != 'y')
    {
      //--07. Retrieval of Page from the Stream
        try{
              boolean BError=false;
              short port=0;
              String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
              String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);

              try
              {
                 port=Short.parseShort(tempstr2);
              }catch(NumberFormatException e)
              {
                 BError=true;
              }
              time4=System.currentTimeMillis();

              if( CImageServer.DebugLog.isDebugEnabled() )
                 CImageServer.DebugLog.debug("GetPage_MT = Before ISGetPage_MT:\r\n\t<VolumeId>" + VolumeId +
                  "</VolumeId> <SiteId>" + SiteId +
                  "</SiteId> <DocIndex>" + DocIndex +
                  "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
                  );

              if( (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("")) && (!BError) )
            {

                  CPISGeneral.ErrorLog( 6, 0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");

                  if(oAppName.value.equalsIgnoreCase("tif") || oAppName.value.equalsIgnoreCase("tiff"))
                  CPISIOInterface.ISGetPage_MT (IsIndex,oRemoteSiteId.value, tempstr1, port ,oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value , DiskId.value,Version.value,oneDocumentPerPNFileFlag);
              else if(oAppName.value.equalsIgnoreCase("pdf"))
                  CPISIOInterface.ISGetPdfPage_MT (IsIndex,oRemoteSiteId.value, tempstr1, port ,oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value , DiskId.value,Version.value,oneDocumentPerPNFileFlag);

            }
            else
            {
                  if(oAppName.value.equalsIgnoreCase("tif") || oAppName.value.equalsIgnoreCase("tiff"))
                  CPISIOInterface.ISGetPage_MT (IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr,oneDocumentPerPNFileFlag); 
              else if(oAppName.value.equalsIgnoreCase("pdf"))
                  CPISIOInterface.ISGetPdfPage_MT (IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr,oneDocumentPerPNFileFlag);

            }
            time5=System.currentTimeMillis();

            if( CImageServer.DebugLog.isDebugEnabled() )
                CImageServer.DebugLog.debug("GetPage_MT = After ISGetPage_MT:\r\n\t<VolumeId>" + VolumeId +
                  "</VolumeId> <SiteId>" + SiteId +
                  "</SiteId> <DocIndex>" + DocIndex +
                  "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <AppName>" + oAppName.value + "</AppName>"
                  );

        }catch(JPISException ISExcep)
        {
           if( CImageServer.DebugLog.isDebugEnabled() )
           CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>"
                );
           if(JtsCloseConFlag)
            JtsIsrvr.NGOCloseConnection();
           throw ISExcep;
        }


    }
    else
    {
            EFileName = CImageServer.CacheDir.getPath()+System.getProperty("file.separator")+"Etemp_"+DocIndex;
            DFileName = CImageServer.CacheDir.getPath()+System.getProperty("file.separator")+"Dtemp_"+DocIndex;

      try{
              boolean BError=false;
              short port=0;
              String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
              String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
              try{
                   port=Short.parseShort(tempstr2);}
              catch(NumberFormatException e) { BError=true; }
               if( (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("")) && (BError==false) ){
                     CPISGeneral.ErrorLog( 6, 0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
                     CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value,tempstr1,port, oVolBlockId.value, oVolBlockPath.value, ReadSize,oDocOffset.value, EFileName, OldVolumeId.value, DiskId.value,Version.value); 
                  }
               else {
                     CPISIOInterface.ISGetRemoteDocInFile_MT (IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, EFileName, OldVolumeId.value, DiskId.value, Version.value, cabinetName, oSMSType.value, JtsIsrvr,DocIndex,oFileExt.value,oFileType.value,oneDocumentPerPNFileFlag); 
                     }
      }catch(JPISException ISExcep)
      {
         if( CImageServer.DebugLog.isDebugEnabled() )
         CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t<VolumeId>" + VolumeId +
              "</VolumeId> <SiteId>" + SiteId +
              "</SiteId> <DocIndex>" + DocIndex +
              "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>"
              );
         if(JtsCloseConFlag)
          JtsIsrvr.NGOCloseConnection();
         throw ISExcep;
      }
    oSiteName       = new JPDBString();
    JPDBShort oHomeSite        = new JPDBShort();
    JPDBString oVolumeName     = new JPDBString();
    JPDBShort oVolBlockSize    = new JPDBShort();
    JPDBChar  oRepType         = new JPDBChar();
    oVolBlockPath    = new JPDBString();
    JPDBChar oVolEncrFlag      = new JPDBChar();
    JPDBString oEncrKey        = new JPDBString();
    JPDBString oPasswordAlgorithm = new JPDBString();

    try{
          JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, 
                                            oHomeSite, 
                                            oSiteName, 
                                            oVolumeName, 
                                            oVolBlockSize,
                                            oRepType,
                                            oVolBlockPath,
                                            oSQLStat, 
                                            oVolEncrFlag,
                                            oPasswordAlgorithm,
                                            oEncrKey, 
                                            oEncrServiceClass, 
                                            oneDocumentPerPNFileFlag);
        if( oSQLStat.value!=0 ) 
        {
                  CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"GetPage_MT",oSQLStat.errorMsg,false,null );
                  message=" GetPage_MT : "+oSQLStat.errorMsg ;
          if(JtsCloseConFlag)
            JtsIsrvr.NGOCloseConnection();
                  throw new JPISException( oSQLStat.value, message );
        }
        EncrKey=oEncrKey.value;
            PasswordAlgorithm=oPasswordAlgorithm.value;
            EncrServiceClass=oEncrServiceClass.value;

    }
    catch(JtsException Excep)
    {
      int JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT",Excep.errorMsg,false,null,Excep );
      message=" GetPage_MT : "+Excep.errorMsg ;
      if(JtsCloseConFlag)
        JtsIsrvr.NGOCloseConnection();
      throw new JPISException ( JtsCode, message );
    }

        if( CImageServer.DebugLog.isDebugEnabled() )
            CImageServer.DebugLog.debug("GetPage_MT = Before DecryptDoc_MT:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
                );

    //--08. Decrypt the document to local file..
        try
        {
                if ( EncrServiceClass != null && !"".equals(EncrServiceClass) )
                {
                        try
                        {
                                Class customEncryClass = Class.forName ( EncrServiceClass );
                                ISEncryptionService obj = (ISEncryptionService) customEncryClass.newInstance();
                                obj.decryptDoc ( EFileName, DFileName );
                        }
                        catch ( ClassNotFoundException cnfe )
                        {
                                CPISGeneral.ErrorLog_MT ( 3, -6001,
                                                                                "GetPage_MT", "Custom Encrypted Class not found.", false, null, cnfe );
                      message = "GetPage_MT : Custom Encrypted Class not found.";
                                throw new JPISException ( -6001, message);
                        }
                    catch(IllegalAccessException iae)
                        {
                        CPISGeneral.ErrorLog_MT ( 3, -6001,
                                                                                "GetPage_MT", "Not able to access Custom Encryption.", false, null, iae );
                      message = "GetPage_MT : Not able to access Custom Encryption.";
                        throw new JPISException ( -6001, message);
                        }
                        catch(IllegalArgumentException iaex)
                        {
                                CPISGeneral.ErrorLog_MT ( 3, -6001,
                                                                                "GetPage_MT", "Illegal argument in custom encryption method.", false, null, iaex );
                      message = "GetPage_MT : Illegal argument in custom encryption method.";
                                throw new JPISException ( -6001, message);
                        }
                        catch(Exception e)
                        {
              String Message = e.getMessage();
                                CPISGeneral.ErrorLog_MT ( 4, -7000,
                                                                                "GetPage_MT", Message, false, null, e );
              message = "GetPage_MT : " + Message;
                                throw new JPISException ( -7000, message);
                        }
                }
                else
                CPISSecureTxn.DecryptDoc_MT(EFileName,PasswordAlgorithm,EncrKey,DFileName);

        }catch(JPISException ISExcep)
        {
                if(JtsCloseConFlag)
                  JtsIsrvr.NGOCloseConnection();
                throw ISExcep;
        }
        //--09. Extract the page from decrypted file and write to buffer.

        try
        {
          if(oAppName.value.equalsIgnoreCase("tif") || oAppName.value.equalsIgnoreCase("tiff"))
            Tif6.retrieveTif6Page(DFileName, PageNumber, Buf);

          else if(oAppName.value.equalsIgnoreCase("pdf"))
          {
                    byte[] data = new byte[ActualDocSize];
                                DataInputStream inputStream = new DataInputStream(new FileInputStream(DFileName));
                                inputStream.skipBytes(0);
                                inputStream.readFully(data);
                                inputStream.close();

                                PDF pdfReader = PDF.getPDFInReadMode(data,null);
                                pdfReader.extractPage(PageNumber,Buf);
          }
        }
        catch ( NGIMException e )
        {
                if ( (e.getErrorCode() == -7372) )
                {
                        // Fall back to extracting the page through the PDF utilities
                        PdfUtils.RetrieveISPagePDF(DFileName, 0, ActualDocSize, PageNumber, Buf, 1);
                }
                else
                {
                        CPISGeneral.ErrorLog_MT ( -6012, -6012,
                                                                                "GetPage_MT", " NGIMException occurred while fetching page : " + e.getMessage(), false, null, e );
                        message = "GetPage_MT : NGIMException occurred while fetching page : " + e.getMessage();
                        throw new JPISException ( -6012, message);
                }
        }

    }
    endtime=System.currentTimeMillis();
    if(CImageServer.ISPACKTIMELOG == true)
    {
      String TimeMessage ="Time taken by DocIndex: "+DocIndex+" in GetPage_MT"+ "\t\t"+ (time2-time1)+"\t"+((time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1));
      CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
    }
        if( CImageServer.DebugLog.isDebugEnabled() )
            CImageServer.DebugLog.debug("GetPage_MT = Before returning from GetPage_MT:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
                );

   // Close connection
      if(JtsCloseConFlag)
        JtsIsrvr.NGOCloseConnection();
  
     }//Try

        catch(Exception e)
        {
                int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception",
                        e.getMessage(),false,null,e);
                message = "GetPage_MT/Exception : "+e.getMessage();
                if(JtsCloseConFlag)
                  JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
        }
        catch(Error er)
        {
        int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error",
                        er.getMessage(),false,null,er);
                message = "GetPage_MT/Error : "+er.getMessage();
                if(JtsCloseConFlag)
                  JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
        }

        // Delete the temporary encrypted and decrypted files
        finally
        {
                if(EFileName != null)
                {
                        File hFile = new File(EFileName);
                        if(hFile.exists())
                                hFile.delete();
                }
                if(DFileName != null)
                {
                        File hFile = new File(DFileName);
                        if(hFile.exists())
                                hFile.delete();
                }
        }


  }//GetPage_MT end

//Class for Document Related Transactions of the IS Web Class.



		//Gets any page of the  document ,i.e. of any type (Tif ,Multipage tif or Pdf).
	public static void GetPage_MT(JtsConnection JtsCon,String JtsAddress,short PortId, String cabinetName,
								short SiteId,short VolumeId,int DocIndex ,String UserIndex,int PageNumber,
								String AppName,
								ByteArrayOutputStream Buf) throws JPISException
	{
	    time1=System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT = After entering GetPage_MT:\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId> " +
										 	"<SiteId>" + SiteId + "</SiteId>" +
										 	" <DocIndex>" + DocIndex +"</DocIndex> " +
										 	"<PageNumber>" + PageNumber +"</PageNumber>" );

		JtsImgSrvr JtsIsrvr;
		JPISIsIndex IsIndex;
		IsIndex = new JPISIsIndex();
		boolean JtsCloseConFlag = false;
		
		String message;
		String ISEncoding;

		ISEncoding = CImageServer.ISEncoding;
		String PasswordAlgorithm = null;
		String EncrKey = null;	
		String EFileName=null;
		String DFileName=null;
		String EncrServiceClass=null;
		JtsIsrvr=null;


		try
		{

		if(JtsCon == null && JtsAddress == null) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false,null);
			message= "GetPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw new JPISException(-6001,message);
		}
		if(PortId < 0 || PortId > 65535) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid PortId specified.", false,null);
			message= "GetPage_MT : Invalid PortId : " + PortId + " specified." ;
			throw new JPISException(-6001,message);
		}
		if(cabinetName == null) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid cabinet name specified.", false,null);
			message= "GetPage_MT : Invalid cabinetName : " + cabinetName + " specified ";
			throw new JPISException(-6001,message);
		}
		if (VolumeId <= 0) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid VolumeId specified.", false,null);
			message= "GetPage_MT : Invalid VolumeId : " + VolumeId + " specified " ;
			throw new JPISException(-6001,message);
		}
		if (SiteId <= 0) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid SiteId specified.", false,null);
			message= "GetPage_MT : Invalid SiteId : " + SiteId + " specified ";
			throw new JPISException(-6001,message);
		}
		if (UserIndex == null) UserIndex=new String("");
		if (DocIndex < 0) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid DocIndex specified.", false,null);
			message= "GetPage_MT : Invalid DocIndex : " + DocIndex + " specified ";
			throw new JPISException(-6001,message);
		}
		if (PageNumber <= 0) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Page number requested is not valid. It should be greater than 0" , false,null);
			message = "GetPage_MT : Page number requested is not valid. It should be greater than 0";

			throw new JPISException(-6001,message);
		}
		if (Buf == null) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid Output Parameter For Buf:NULL specified." ,
				false,null);
			message= "GetPage_MT : Invalid Output Parameter For Buf: " + Buf + " specified ";
			throw new JPISException(-6001,message);
		}
		
		if (AppName == null) {
			CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Invalid App name specified." , false,null);
			message= "GetPage_MT : Invalid AppName : " + AppName + " specified ";
			throw new JPISException(-6001,message);
			}


		time2=System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT = Before making JTS Conection:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber>");
                         if(CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName) != null)
                         {

                          Properties env = new Properties();
                           String pURL = null,inContext= null,lookupBean= null,urlPackage= null,partition= null;
						   	try
							{
                                 env = (Properties) CImageServer.CabAppServer.get(cabinetName);

                                 pURL=env.getProperty("PROVIDER_URL");
                                 inContext=env.getProperty("INITIAL_CONTEXT_FACTORY");
                                 lookupBean=env.getProperty("LOOKUP_BEAN");
                                 urlPackage=env.getProperty("URLPACKAGE_PREFIX");
                                 partition=env.getProperty("PARTITION_NAME");
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("GetPage_MT = Registered JTS Conection :\r\n\t" +
																			 "<PROVIDER_URL>" + pURL
																			+ "</PROVIDER_URL> " +
																			"<INITIAL_CONTEXT_FACTORY>" + inContext + "</INITIAL_CONTEXT_FACTORY> " +
																			"<LOOKUP_BEAN>" + lookupBean + "</LOOKUP_BEAN> ");
                                   JtsIsrvr=new JtsImgSrvr(ISEncoding);
                                   JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);

			   		JtsCloseConFlag=true; //=> If JTS Connection created then close it using NGOCloseConnection
		 	  }
			catch(JtsException JtsExcep)
			{
				int JtsCode=JtsExcep.getErrorCode();
				JtsIsrvr = null;
				if (CImageServer.DebugLog.isDebugEnabled())
  					CImageServer.DebugLog.debug("GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber> " +
										"<JtsCode>" +JtsCode + "</JtsCode>");

				CPISGeneral.ErrorLog_MT(5,JtsCode , "GetPage_MT", JtsExcep.errorMsg, false,null,JtsExcep);
				message="GetPage_MT : " + JtsExcep.errorMsg;
				throw new JPISException(JtsCode,message);
			}
                       }
					   else if(CImageServer.IsJNDI) //For Connection through JNDI
					 	{
			 				try
			 				{
								 JtsIsrvr=new JtsImgSrvr(ISEncoding);
                                 JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
						CImageServer.ISJndiContextFactory,
						CImageServer.ISLookupBean,
						CImageServer.ISUrlPackagePrefix,
						CImageServer.ISPartitionName);

			   					JtsCloseConFlag=true; //=> If JTS Connection created then close it using NGOCloseConnection
		 		   }
						catch(JtsException JtsExcep)
						{
							int JtsCode=JtsExcep.getErrorCode();
							JtsIsrvr = null;
							if (CImageServer.DebugLog.isDebugEnabled())
  							CImageServer.DebugLog.debug("GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber> " +
										"<JtsCode>" +JtsCode + "</JtsCode>");

							CPISGeneral.ErrorLog_MT(5,JtsCode , "GetPage_MT", JtsExcep.errorMsg, false,null,JtsExcep);
							message="GetPage_MT : " + JtsExcep.errorMsg;
							throw new JPISException(JtsCode,message);
						}
		 		 }
							
		else if(JtsCon == null) //Connection through JTS Port
		{
		 	try //To Create A JTS Connection
		 	{
                          JtsIsrvr=new JtsImgSrvr(ISEncoding);
                            JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
                            JtsCloseConFlag=true; //=> If JTS Connection created then close it using NGOCloseConnection
                          }
                            catch(JtsException JtsExcep)
                            {
				int JtsCode=JtsExcep.getErrorCode();
				JtsIsrvr = null;
				if (CImageServer.DebugLog.isDebugEnabled())
  					CImageServer.DebugLog.debug("GetPage_MT = JTS Conection failed:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber> " +
										"<JtsCode>" +JtsCode + "</JtsCode>");

				CPISGeneral.ErrorLog_MT(5,JtsCode , "GetPage_MT", JtsExcep.errorMsg, false,null,JtsExcep);
				message="GetPage_MT : " + JtsExcep.errorMsg;
				throw new JPISException(JtsCode,message);
			}
	    }
		else //If Jts Connection Already Created then just create a JTS Object
			JtsIsrvr=new JtsImgSrvr(JtsCon, ISEncoding);

		/*********************************************************************
		* Call the JTS NGOISGetDocument to get information about any 		 *
		* document ie it will return various parameters about the given 	 *
		* document from the Database.										 *
		**********************************************************************/
		
		time3=System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT = After making JTS Conection and before NGOISGetDocument:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber>");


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
		

		IsIndex.m_sVolumeId=VolumeId;
		IsIndex.m_nDocIndex=DocIndex;

		//SMS synchronization attributes
		JPDBString Version = new JPDBString();
		JPDBShort DocHeader = new JPDBShort();
		JPDBShort VolBlockHeader = new JPDBShort();
		JPDBShort DiskId = new JPDBShort();
		JPDBShort OldVolumeId = new JPDBShort();
		JPDBShort oSMSType = new JPDBShort();

		//Encryption attributes
		JPDBChar oIsEncrypt = new JPDBChar();
		JPDBInteger oActualDocSize=new JPDBInteger();
		JPDBString oneDocumentPerPNFileFlag = new JPDBString();

		//[Variables to be used in case of DocumentPerFile.]
		JPDBString oFileExt=new JPDBString();
		JPDBString oFileType=new JPDBString();

                try
		{
		JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,
			oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,oSMSType,
                        oIsEncrypt,oActualDocSize,oFileExt,oFileType);


		if(oSQLStat.value != 0)
		{
			CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT", oSQLStat.errorMsg, false,null);
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t" +
											"<VolumeId>" + VolumeId + "</VolumeId> " +
											"<SiteId>" + SiteId + "</SiteId> " +
											"<DocIndex>" + DocIndex +"</DocIndex> " +
											"<PageNumber>" + PageNumber +"</PageNumber> " +
											"<SQLStat>" + oSQLStat.value + "</SQLStat>");

			message="GetPage_MT : " + oSQLStat.errorMsg;
	 		
                        if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(oSQLStat.value,message);
		}
	}
		catch(JtsException Excep)
			{
			int JtsCode=Excep.getErrorCode();
			CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", Excep.errorMsg, false,null,Excep);
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t" +
									"<VolumeId>" + VolumeId + "</VolumeId> " +
									"<SiteId>" + SiteId + "</SiteId> " +
									"<DocIndex>" + DocIndex + "</DocIndex> " +
									"<PageNumber>" + PageNumber +"</PageNumber> " +
									"<JtsCode>" + JtsCode + "</JtsCode>");
			
			message="GetPage_MT : " + Excep.errorMsg;
			if(JtsCloseConFlag) 
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
	 		
                  }


                JPDBString siteName = new JPDBString();
                JPDBShort homeSite = new JPDBShort();
                JPDBString volumeName = new JPDBString();
                JPDBShort volBlockSize = new JPDBShort();
                JPDBChar repType = new JPDBChar();
                JPDBString volBlockPath = new JPDBString();
                JPDBChar volEncrFlag = new JPDBChar();
                JPDBString encrKey = new JPDBString();
                JPDBString passwordAlgorithm = new JPDBString();
				JPDBString oEncrServiceClass=new JPDBString();
            
		JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,homeSite,
			siteName,volumeName,volBlockSize,repType,volBlockPath,oSQLStat,volEncrFlag,passwordAlgorithm,encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
                    if(oSQLStat.value != 0)
		{
			CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetDocInFile_MT", oSQLStat.errorMsg, false,null);
			message=" GetDocInFile_MT : " + oSQLStat.errorMsg;

			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(oSQLStat.value,message);
		}

		//	Skip the document header except for SMS type 1 storage with file type V or U
		//	or with one document per PN file.
		if(oSMSType.value!=1 ||  (!"V".equals(oFileType.value) && !"U".equals(oFileType.value) && !oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y") ) )
			oDocOffset.value += DocHeader.value;
		
		
		int ReadSize = oDocSize.value;
		char IsEncrypt = oIsEncrypt.value;
		int ActualDocSize=0;
		ActualDocSize=oActualDocSize.value;			
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT = After NGOISGetDocument:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber>");

		/*
		*	An encrypted document is first fetched into a temporary file
		*	and decrypted before the page is extracted.
		*/
		
			if ( IsEncrypt == 'Y' || IsEncrypt=='y' )
			{
				EFileName =
				new StringBuilder(CImageServer.CacheDir.getPath())
				.append(System.getProperty("file.separator"))
				.append("Etemp_").append(DocIndex).toString();

				DFileName =
				new StringBuilder(CImageServer.CacheDir.getPath())
				.append(System.getProperty("file.separator"))
				.append("Dtemp_").append(DocIndex).toString();
				
				try
				{

					boolean BError=false;
					short port= 0;
					String tempstr1 = CImageServer.readIniForSMS("SMSIp", oRemoteSiteId.value,cabinetName);
					String tempstr2 = CImageServer.readIniForSMS("SMSPort", oRemoteSiteId.value,cabinetName);
					try {
						port= java.lang.Short.parseShort(tempstr2);
					}
					catch (NumberFormatException e) {
						BError=true;	}									


				// Calling Method for Remote Encrypted Storage
					if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
					{
					CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value,
						oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,EFileName,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr ,DocIndex ,oFileExt.value,oFileType.value,oneDocumentPerPNFileFlag);
			 		
					}
					else
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");	
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value,tempstr1,port,
							oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,EFileName,OldVolumeId.value,DiskId.value,Version.value);
					} 
				}
				catch(JPISException ISExcep)
				{
					// Writing the Debug Log.
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber> " +
										"<ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}						
		
			//Volume attributes holding the decryption settings
			
				oSiteName = new JPDBString();
				JPDBShort oHomeSite = new JPDBShort();
				JPDBString oVolumeName = new JPDBString();
				JPDBShort oVolBlockSize = new JPDBShort();
				JPDBChar oRepType = new JPDBChar();
				oVolBlockPath = new JPDBString();
				JPDBChar oVolEncrFlag = new JPDBChar();
				JPDBString oEncrKey = new JPDBString();
				JPDBString oPasswordAlgorithm = new JPDBString();
					
				try {

					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,oHomeSite,oSiteName,
					oVolumeName,oVolBlockSize,oRepType,oVolBlockPath,oSQLStat,
					oVolEncrFlag,oPasswordAlgorithm,oEncrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
						
					if(oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT", oSQLStat.errorMsg, false,null);
						message=" GetPage_MT : " + oSQLStat.errorMsg;
					
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value,message);
					}
					EncrKey=oEncrKey.value;
					PasswordAlgorithm = oPasswordAlgorithm.value;
					EncrServiceClass=oEncrServiceClass.value;
				}
            		catch(JtsException Excep)
			 	{
				int JtsCode=Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "GetPage_MT", Excep.errorMsg, false,null,Excep);
				message=" GetPage_MT : " + Excep.errorMsg;
						
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("GetPage_MT = Before DecryptDoc_MT:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber>");
									
				// Calling Method for Decryption.
				try{
					//	Call Custom Encryption Class and Decrypt the Document.
					if(EncrServiceClass!=null && !"".equals(EncrServiceClass))
					{
						
						try{
							Class customEncryClass=Class.forName(EncrServiceClass);
							ISEncryptionService obj=(ISEncryptionService)customEncryClass.newInstance();
							obj.decryptDoc(EFileName,DFileName);
						}
						catch(ClassNotFoundException cnfe){
							
							CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Custom Encrypted Class not found.", false,null,cnfe);
							message= "GetPage_MT : Custom Encrypted Class not found.";

							throw new JPISException(-6001,message);
						}
						catch(IllegalAccessException iae){
						
							CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Not able to access Custom Encryption.", false,null,iae);
							message= "GetPage_MT : Not able to access Custom Encryption.";

							throw new JPISException(-6001,message);
						}
						catch(IllegalArgumentException iaex){
						
							CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT", "Illegal argument in custom encryption method.", false,null,iaex);
							message= "GetPage_MT : Illegal argument in custom encryption method.";

							throw new JPISException(-6001,message);
						}
						catch (Exception e) {
							
							
							String Message=e.getMessage();
							CPISGeneral.ErrorLog_MT(4, -7000, "GetPage_MT", Message, false,null,e);
							message= "GetPage_MT : " + Message;
							throw new JPISException(-7000,message);
						}	
					}
					//	else perform Default Encryption Service the Document 'Standard Decrypting Method'
					else{
						CPISSecureTxn.DecryptDoc_MT(EFileName,PasswordAlgorithm,EncrKey ,DFileName);
					}
				}
			catch(JPISException ISExcep)
			{
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw ISExcep;
			 }

                        try{
			if(AppName.equalsIgnoreCase("tif") || AppName.equalsIgnoreCase("tiff"))
			{	
					Tif6.retrieveTif6Page(DFileName ,PageNumber , Buf);		
			}

			else if(AppName.equalsIgnoreCase("pdf")) 
			{
					byte[] data = new byte[ActualDocSize];
			        DataInputStream inputStream = new DataInputStream(
					new FileInputStream(DFileName));
			        inputStream.skipBytes(0);
			        inputStream.readFully(data);
			        inputStream.close();
			        PDF pdfReader = PDF.getPDFInReadMode(data, null);
					pdfReader.extractPage(PageNumber,Buf);
			}
            }
			catch(NGIMException e)
			{
				CPISGeneral.ErrorLog_MT(-6012, -6012, "GetPage_MT", " NGIMException occurred while fetching page : " + e.getMessage(), false, null ,e);
				message= "GetPage_MT : NGIMException occurred while fetching page : " + e.getMessage() ;
				throw new JPISException(-6012,message);
			}
	}	
	else
                 
		{
		
		
		try
		{
			boolean BError=false;
			short port= 0;
			String tempstr1 = CImageServer.readIniForSMS("SMSIp", oRemoteSiteId.value,cabinetName);
			String tempstr2 = CImageServer.readIniForSMS("SMSPort", oRemoteSiteId.value,cabinetName);
			try {
				port= java.lang.Short.parseShort(tempstr2);
			}
			catch (NumberFormatException e) {
				BError=true;	}
			
			time4=System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
                              CImageServer.DebugLog.debug("GetPage_MT = Before ISGetPage_MT:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber>");


			// Calling Method for Remote Non Encrypted Storage
			if(tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
			{
					if(AppName.equalsIgnoreCase("tif") || AppName.equalsIgnoreCase("tiff"))
								CPISIOInterface.ISGetPage_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value, 
							oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,
							PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr,oneDocumentPerPNFileFlag);		 
					else if(AppName.equalsIgnoreCase("pdf"))
							CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value, 
							oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,
							PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr ,oneDocumentPerPNFileFlag);
				
			}
			else
			{
				CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
				if(AppName.equalsIgnoreCase("tif") || AppName.equalsIgnoreCase("tiff"))
							CPISIOInterface.ISGetPage_MT(IsIndex,oRemoteSiteId.value,tempstr1,port, 
							oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,
							PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,oneDocumentPerPNFileFlag);
				 else
						  if(AppName.equalsIgnoreCase("pdf"))
							CPISIOInterface.ISGetPdfPage_MT(IsIndex,oRemoteSiteId.value,tempstr1,port, 
							oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,
							PageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,oneDocumentPerPNFileFlag);
			} 

			time5=System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("GetPage_MT = After ISGetPage_MT:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber> " +
										"<AppName>" + AppName +"</AppName>");
		}
		catch(JPISException ISExcep)
		{
			// Writing the Debug Log.
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t" +
										"<VolumeId>" + VolumeId + "</VolumeId> " +
										"<SiteId>" + SiteId + "</SiteId> " +
										"<DocIndex>" + DocIndex +"</DocIndex> " +
										"<PageNumber>" + PageNumber +"</PageNumber> " +
										"<ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
			
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw ISExcep;
		}	
                        
		}
		endtime=System.currentTimeMillis();
		if(CImageServer.ISPACKTIMELOG)
		{
		    
				String TimeMessage="Time taken by DocIndex: "+DocIndex+" in GetPage_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0, "GetPage_MT", TimeMessage,false,null);
		}
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("GetPage_MT = Before returning from GetPage_MT:\r\n\t<VolumeId>" + VolumeId + "" +
										"</VolumeId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" + DocIndex +"" +
										"</DocIndex> <PageNumber>" + PageNumber +"</PageNumber>");

		if(JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();

	}
	catch(Exception e)
	{
			int JtsCode = -1000;
 			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception", e.getMessage(), false,null,e);
			message="GetPage_MT/Exception : " + e.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);		
 	}
	catch(Error er)
	{
			int JtsCode = -1000;
 			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error", er.getMessage(), false,null,er);
			message="GetPage_MT/Error : " + er.getMessage();
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);		
 	}
	finally
	{   //For Encrypt and Decrypt Files.
		//Delete Encrypted and Decrypted files.
		if(EFileName!=null){
			File hFile=new File(EFileName);
			if(hFile.exists())
				hFile.delete();
		}
		if(DFileName!=null){
			File hFile=new File(DFileName);
			if(hFile.exists())
				hFile.delete();
		}
	}	
 	
    }



	/**
	 * Retrieves the pages StartPageNumber to EndPageNumber of a document into Buf:
	 * it validates the arguments, opens a connection to the image server, fetches the
	 * document and its volume attributes, decrypts the file when needed, and writes
	 * the requested pages to the buffer.
	 */
	public static void GetPage_MT(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short SiteId,short VolumeId,int DocIndex,String UserIndex,int StartPageNumber, int EndPageNumber, ByteArrayOutputStream Buf)
	throws JPISException 
	{
		time1= System.currentTimeMillis();

		if(CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog.debug("GetPage_MT = After entering GetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
		}

		JtsImgSrvr JtsIsrvr=null;
		JPISIsIndex IsIndex = new JPISIsIndex();
		boolean JtsCloseConFlag=false; 
		String message;
		String ISEncoding=CImageServer.ISEncoding;
		String PasswordAlgorithm=null;
		String EncrKey=null;
		String EFileName=null;
		String DFileName=null;
		String EncrServiceClass=null;
		FileOutputStream fout=null;
		FileInputStream fin=null;
		byte abyte0[] = null;
		int ch;
		
		try 
		{
			if((JtsCon==null)&&(JtsAddress==null))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message="GetPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}
			if((PortId < 0) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid PortId specified.",false,null);
				message="GetPage_MT : Invalid PortId : "+PortId+" specified.";
				throw new JPISException(-6001,message);
			}
			if(cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid cabinet name specified.",false,null);
				message="GetPage_MT : Invalid cabinetName : "+cabinetName+" specified ";
				throw new JPISException(-6001,message);
			}
			if(VolumeId<=0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid VolumeId specified.",false,null);
				message="GetPage_MT : Invalid VolumeId : "+VolumeId+" specified ";
				throw new JPISException(-6001,message);
			}
			if(SiteId<=0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid SiteId specified.",false,null);
				message="GetPage_MT : Invalid SiteId : "+SiteId+" specified ";
				throw new JPISException(-6001,message);
			}
			if(UserIndex == null)
			{
				UserIndex = new String("");
			}
			if(DocIndex<0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid DocIndex specified.",false,null);
				message="GetPage_MT : Invalid DocIndex : "+DocIndex+" specified ";
				throw new JPISException(-6001,message);
			}
			if (StartPageNumber <=0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Start Page number requested is not valid. It should be greater than 0",false,null);
				message="GetPage_MT : Start Page number requested is not valid. It should be greater than 0";
				throw new JPISException(-6001,message);
			}

			if (EndPageNumber <=0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","End Page number requested is not valid. It should be greater than 0",false,null);
				message="GetPage_MT : End Page number requested is not valid. It should be greater than 0";
				throw new JPISException(-6001,message);
			}
			if (StartPageNumber > EndPageNumber)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Start Page can not greater than End Page",false,null);
				message="GetPage_MT : Start Page can not greater than End Page";
				throw new JPISException(-6001,message);
			}
			if(Buf==null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Invalid Output Parameter For Buf:NULL specified.",false,null);
				message="GetPage_MT : Invalid Output Parameter For Buf: "+Buf+" specified ";
				throw new JPISException(-6001,message);
			}
			time2= System.currentTimeMillis();

		
		
			if(CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("GetPage_MT = Before making JTS Conection:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
			}

			if(CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName)!=null)
			{
			// make a connection by registered properties
				try 
				{
					Properties env = new Properties();
					env = (Properties)CImageServer.CabAppServer.get(cabinetName);
								
					String pURL = env.getProperty("PROVIDER_URL");
					String inContext= env.getProperty("INITIAL_CONTEXT_FACTORY");
					String lookupBean = env.getProperty("LOOKUP_BEAN");
					String urlPackage = env.getProperty("URLPACKAGE_PREFIX");
					String partition = env.getProperty("PARTITION_NAME");
					
					if(CImageServer.DebugLog.isDebugEnabled())				
					{
						CImageServer.DebugLog.debug("GetPage_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>"+pURL+"</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>"+inContext+"</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>"+lookupBean+"</LOOKUP_BEAN> ");
					}
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
					JtsCloseConFlag = true;
				}
			
				catch (JtsException JtsExcep) 
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT =JTS Conection(IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
					message="GetPage_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}				
			}
		// make a connection by jndi properties
			else if(CImageServer.IsJNDI)
			{ 				
				try 
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
					JtsCloseConFlag = true;
				}
			
				catch (JtsException JtsExcep) 
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT =JTS Conection(IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
					message="GetPage_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
	// make a connection by host name and port id	
			else if(JtsCon==null)
			{
				try 
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
					JtsCloseConFlag = true;
				}
			
				catch (JtsException JtsExcep) 
				{
					JtsIsrvr=null;
					int JtsCode=JtsExcep.getErrorCode();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT =JTS Conection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
					}
					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",JtsExcep.errorMsg,false,null,JtsExcep);
					message="GetPage_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}

			if(CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("GetPage_MT =After JTS Conection and before NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
			}
			JPDBInteger		oDocOnRemoteSite = new JPDBInteger();
			JPDBInteger		oVolBlockId = new JPDBInteger();
			JPDBString		oVolBlockPath = new JPDBString();
			JPDBInteger		oDocOffset = new JPDBInteger();
			JPDBInteger		oDocSize = new JPDBInteger();
			JPDBInteger		oSQLStat = new JPDBInteger();
			JPDBShort		oRemoteSiteId= new JPDBShort();
			JPDBShort		oRemotePortId= new JPDBShort();
			JPDBString		oRemoteSiteAdd= new JPDBString();
			JPDBString		oSiteName= new JPDBString();

			IsIndex.m_sVolumeId = VolumeId;
			IsIndex.m_nDocIndex = DocIndex;
			JPDBString Version = new JPDBString();
			JPDBShort  DocHeader = new JPDBShort();
			JPDBShort  VolBlockHeader = new JPDBShort();
			JPDBShort  DiskId = new JPDBShort();
			JPDBShort  OldVolumeId = new JPDBShort();
			JPDBShort  oSMSType = new JPDBShort();
			JPDBChar   oIsEncrypt = new JPDBChar();				
			JPDBInteger oActualDocSize = new JPDBInteger();
			JPDBString oFileExt=new JPDBString();
			JPDBString oFileType=new JPDBString();
			
			time3= System.currentTimeMillis();

			
			try 
			{
				JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,oSMSType,oIsEncrypt,oActualDocSize,oFileExt,oFileType);
				if (oSQLStat.value!=0)
				{
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPage_MT",oSQLStat.errorMsg,false,null);
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT =NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber> <SQLStat>"+oSQLStat.value+"</SQLStat>");
					}
					message="GetPage_MT : "+oSQLStat.errorMsg;					
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch (JtsException Excep) 
			{
				int JtsCode=Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",Excep.errorMsg,false,null,Excep);

				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("GetPage_MT =NGOISGetDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber> <JtsCode>"+JtsCode+"</JtsCode>");
				}
				message="GetPage_MT : "+Excep.errorMsg;
				if( JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(JtsCode,message);
			}

			time4= System.currentTimeMillis();

			if(CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("GetPage_MT =After NGOISGetDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
			}
			
			JPDBString siteName    = new JPDBString();
			JPDBShort homeSite                        = new JPDBShort();
			JPDBString volumeName  = new JPDBString();
			JPDBShort volBlockSize                     = new JPDBShort();
			JPDBChar  repType                         = new JPDBChar();
			JPDBString volBlockPath= new JPDBString();
			JPDBChar volEncrFlag = new JPDBChar();
			JPDBString encrKey= new JPDBString();
			JPDBString passwordAlgorithm = new JPDBString();
			JPDBString oEncrServiceClass = new JPDBString();
			JPDBString oneDocumentPerPNFileFlag = new JPDBString();

			JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,homeSite,siteName,volumeName,volBlockSize,repType,volBlockPath,oSQLStat,volEncrFlag,passwordAlgorithm,encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocInFile_MT",oSQLStat.errorMsg,false,null);
				message									= " GetDocInFile_MT : " + oSQLStat.errorMsg;
				if(JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw new JPISException(oSQLStat.value,message);
			}
			
			// the document header is skipped unless the file is stored on its own
			if(oSMSType.value != 1 || (!("V".equals(oFileType.value) || "U".equals(oFileType.value)) && !oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")))	
				oDocOffset.value += DocHeader.value;

			int ReadSize;
			ReadSize = oDocSize.value;

			char IsEncrypt = oIsEncrypt.value; 	
			int ActualDocSize = oActualDocSize.value;

			if (IsEncrypt == 'Y' || IsEncrypt == 'y' )
			{
				EFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Etemp_").append(DocIndex).toString();
				DFileName = new StringBuilder(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append("Dtemp_").append(DocIndex).toString();
				try
				{
					boolean BError=false;
					short port=0;

					String tempstr1=CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
					String tempstr2=CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
					try
					{
						port=Short.parseShort(tempstr2);
					}
					catch(NumberFormatException e)
					{
						BError=true;
					}
					if(tempstr1.equalsIgnoreCase("") || (tempstr2.equalsIgnoreCase("")) || (BError==true))
					{
						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,EFileName,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr,DocIndex,oFileExt.value,oFileType.value,oneDocumentPerPNFileFlag);
					}
					else
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");

						CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value,tempstr1,port,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,EFileName,OldVolumeId.value,DiskId.value,Version.value);
					}
				}
				catch (JPISException ISExcep) 
				{
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					}
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw ISExcep;
				}
				oSiteName        = new JPDBString();
				JPDBShort oHomeSite				= new JPDBShort();
				JPDBString oVolumeName						= new JPDBString();
				JPDBShort oVolBlockSize     			  = new JPDBShort();
				JPDBChar  oRepType				= new JPDBChar();
				oVolBlockPath   = new JPDBString();

				JPDBChar oVolEncrFlag=new JPDBChar();
				JPDBString oEncrKey=new JPDBString();
				JPDBString oPasswordAlgorithm=new JPDBString();
				try 
				{
					JtsIsrvr.NGOISGetVolumeAttributes(cabinetName,VolumeId,oHomeSite,oSiteName,oVolumeName,oVolBlockSize,oRepType,oVolBlockPath,oSQLStat,oVolEncrFlag,oPasswordAlgorithm,oEncrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);
					if (oSQLStat.value != 0)
					{
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetPage_MT",oSQLStat.errorMsg,false,null);
						message							= " GetPage_MT : " + oSQLStat.errorMsg;
						if(JtsCloseConFlag)
						{
							JtsIsrvr.NGOCloseConnection();
						}
						throw new JPISException(oSQLStat.value,message);
					}
					EncrKey = oEncrKey.value ;	
					PasswordAlgorithm = oPasswordAlgorithm.value;
					EncrServiceClass = oEncrServiceClass.value;
				}
				catch (JtsException Excep) 
				{
					int JtsCode=Excep.getErrorCode();

					CPISGeneral.ErrorLog_MT(5,JtsCode,"GetPage_MT",Excep.errorMsg,false,null,Excep);

					message=" GetPage_MT : "+Excep.errorMsg; 
			
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw new JPISException(JtsCode,message);
				}

				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("GetPage_MT = Before DecryptDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
				}
				try
				{
					if(EncrServiceClass!=null && !"".equals(EncrServiceClass))
					{
						try
						{
							Class customEncryClass = Class.forName(EncrServiceClass);
							ISEncryptionService obj = (ISEncryptionService)customEncryClass.newInstance();
							obj.decryptDoc(EFileName, DFileName);
						}
						catch (ClassNotFoundException cnfe)
						{
							CPISGeneral.ErrorLog_MT(3, -6001,"GetPage_MT","Custom Encrypted Class not found.",false,null,cnfe);
							message="GetPage_MT : Custom Encrypted Class not found.";
							throw new JPISException(-6001,message);
						}
						catch(IllegalAccessException iae)
						{
							CPISGeneral.ErrorLog_MT(3, -6001,"GetPage_MT","Not able to access Custom Encryption.",false,null,iae);
							message="GetPage_MT : Not able to access Custom Encryption.";
							throw new JPISException(-6001,message);
						}
						catch(IllegalArgumentException iaex)
						{
							CPISGeneral.ErrorLog_MT(3,-6001,"GetPage_MT","Illegal argument in custom encryption method.",false,null,iaex);
							message="GetPage_MT : Illegal argument in custom encryption method.";
							throw new JPISException(-6001,message);
						}
						catch(Exception e)
						{
							String Message= e.getMessage();
							CPISGeneral.ErrorLog_MT(4,-7000,"GetPage_MT",Message,false,null,e);
							message="GetPage_MT : "+Message;
							throw new JPISException(-7000,message);
						}
					}
					else
					
					{
						CPISSecureTxn.DecryptDoc_MT(EFileName,PasswordAlgorithm,EncrKey,DFileName);
					}
				}
				catch (JPISException ISExcep)
				{
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw ISExcep;
				}
				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("GetPage_MT = After DecryptDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
				}
				try
				{
											
					long seed = System.currentTimeMillis();
					File SrcFile = new File(new StringBuilder(DFileName).append("_retrieveSrcPage").append("tif").append(new Random(seed).nextInt()).toString());
					File DestFile = new File(new StringBuilder(DFileName).append("_retrieveDestPage").append("tif").append(new Random(seed).nextInt()).toString());
					ByteArrayOutputStream outData = new ByteArrayOutputStream();
					int PageIndex = 0;

					for ( PageIndex=StartPageNumber;PageIndex<=EndPageNumber;PageIndex++)
					{
						Tif6.retrieveTif6Page(DFileName,PageIndex,outData);
						if (PageIndex==StartPageNumber)
						{
							fout = new FileOutputStream(DestFile);
							abyte0 = outData.toByteArray();
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
						}
						else
						{
							fout = new FileOutputStream(SrcFile);
							abyte0 = outData.toByteArray();
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
							Tif6.appendTif6IntoTif6(SrcFile.getAbsolutePath(),DestFile.getAbsolutePath());	
						}
					}
									
					fin = new FileInputStream(DestFile);
					while((ch=fin.read())!=-1)
						Buf.write(ch);
					
				
					fin.close();
					fin = null;
					if (SrcFile.exists() == true)
					{
						SrcFile.delete();
					}
					if (DestFile.exists() == true)
					{
						DestFile.delete();
					}
				}

				catch (NGIMException e)
				{
					CPISGeneral.ErrorLog_MT(-6012,-6012,"GetPage_MT"," NGIMException occurred while fetching page : "+e.getMessage(),false,null,e);
					message="GetPage_MT : NGIMException occurred while fetching page : "+e.getMessage();
					throw new JPISException(-6012,message);
				}
				finally
				{
					if (fin != null)
					{
						fin.close();
					}
					
					if (fout != null)
					{
						fout.close();
					}
				}

			}
			else
			{	
				try 
				{
					boolean BError=false;
					short port=0;

					String tempstr1=CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
					String tempstr2=CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
					try
					{
						port=Short.parseShort(tempstr2);
					}
					catch(NumberFormatException e)
					{
						BError=true;
					}

					time5= System.currentTimeMillis();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT =Before ISGetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
					}
					
					if(tempstr1.equalsIgnoreCase("") || (tempstr2.equalsIgnoreCase("")) || (BError==true))
					{
						CPISIOInterface.ISGetPage_MT(IsIndex,oRemoteSiteId.value,oRemoteSiteAdd.value,oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,StartPageNumber,EndPageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr,oneDocumentPerPNFileFlag);
					}
					else
					{
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");

						CPISIOInterface.ISGetPage_MT(IsIndex,oRemoteSiteId.value,tempstr1,port,oVolBlockId.value,oVolBlockPath.value,ReadSize,oDocOffset.value,StartPageNumber,EndPageNumber,Buf,OldVolumeId.value,DiskId.value,Version.value,oneDocumentPerPNFileFlag);
					}
					time6= System.currentTimeMillis();

					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT =After ISGetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
					}
				}
				catch (JPISException ISExcep) 
				{
					if(CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog.debug("GetPage_MT =ISGetPage_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber> <ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					}
					if(JtsCloseConFlag)
					{
						JtsIsrvr.NGOCloseConnection();
					}
					throw ISExcep;
				}				
			}

			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
				{
				String TimeMessage=new StringBuilder().append("Time taken by DocIndex: ").append(DocIndex).append(" in GetPage_MT").append("\t\t").append(time2-time1).append("\t").append(time3-time2).append("\t").append(time4-time3).append("\t").append(time5-time4).append("\t").append(time6-time5).append("\t").append((endtime-time6)).append("\tTotal Time : ").append((endtime-time1)).toString();
				CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
				}

			if(CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("GetPage_MT =Before returning from GetPage_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+DocIndex+"</DocIndex> <StartPageNumber>"+StartPageNumber+"</StartPageNumber> <EndPageNumber>"+EndPageNumber+"</EndPageNumber>");
			}

			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
		}

		catch (Exception e) 
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPage_MT/Exception",e.getMessage(),false,null,e);
			message="GetPage_MT/Exception : "+e.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		catch (Error er) 
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"GetPage_MT/Error",er.getMessage(),false,null,er);
			message="GetPage_MT/Error : "+er.getMessage();
			if(JtsCloseConFlag)
			{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException(JtsCode,message);
		}
		finally
		{
			if (EFileName != null)
			{
				File hFile = new File(EFileName);
				if(hFile.exists() == true)
				{
					hFile.delete();
				}
			}
			if (DFileName != null)
			{
				File hFile = new File(DFileName);
				if(hFile.exists() == true)
				{
					hFile.delete();
				}
			}
		}
		return ;
	}




	public static void GetPage_MT(short VolumeId, int DocIndex, int PageNumber, String cabinetName, ByteArrayOutputStream Buf, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort DiskId, JPDBShort OldVolumeId) throws JPISException {
	
	time1 = System.currentTimeMillis();
	
	
	JPISIsIndex IsIndex = new JPISIsIndex();
	String message = null;
	IsIndex.m_sVolumeId = VolumeId;
	IsIndex.m_nDocIndex = DocIndex;
	oDocOffset.value += DocHeader.value;
	int ReadSize = oDocSize.value;
	JtsImgSrvr	JtsIsrvr=CImageServer.JtsIsrvr;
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

		JtsImgSrvr	JtsIsrvr=CImageServer.JtsIsrvr;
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
		oneDocumentPerPNFileFlag.value = "N";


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

// Static document transaction methods that fetch a PDF page and delete a document through the
// image server, along with the timing fields used to log how long each step takes.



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



	////////////////////////////////////////////////////////////////////////////////////*
	////										////
	//// Function Name : DeleteDocFromRemoteSite_MT					////
	////		 In												////
	//// 			JtsConnection *JtsCon,								////
	//// 			String JtsAddress,										////
	//// 			short JtsPortId,										////
	//// 			String cabinetName,									////
	//// 			JPISIsIndex IsIndex,							////
	//// 			short SiteId,										////
	////******************************************************************////

	public static void DeleteDocFromRemoteSite_MT ( JtsConnection JtsCon,String JtsAddress,
                                            short   JtsPortId,String cabinetName,JPISIsIndex IsIndex,
													short SiteId)throws JPISException
		{

		JtsImgSrvr  JtsIsrvr=null;
		boolean JtsCloseConFlag=false;
		String 	message =null;
		String 	ISEncoding=CImageServer.ISEncoding;


		try
		{
		if( (JtsCon == null) && (JtsAddress == null))
			{
			ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocFromRemoteSite_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
			message="DeleteDocFromRemoteSite_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
			throw new JPISException( -6001,message);
			}
		if( (JtsPortId < 0) || (JtsPortId > 65535))
			{
			ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocFromRemoteSite_MT","Invalid PortId specified.",false,null);
			message="DeleteDocFromRemoteSite_MT : Invalid PortId  : "+ JtsPortId +" specified.";
			throw new JPISException( -6001,message);
			}
		if( null==cabinetName)
			{
			ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocFromRemoteSite_MT","Invalid cabinetName specified",false,null);
			message="DeleteDocFromRemoteSite_MT : Invalid cabinetName  : "+ cabinetName +" specified.";
			throw new JPISException( -6001,message);
			}
		if(null == IsIndex )
			{
			ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocFromRemoteSite_MT","Invalid IsIndex specified",false,null);
			message="DeleteDocFromRemoteSite_MT : Invalid IsIndex  : "+ IsIndex +" specified.";
			throw new JPISException( -6001,message);
			}
		if( SiteId <= 0 )
			{
			ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"DeleteDocFromRemoteSite_MT","Invalid SiteId specified.",false,null);
			message="DeleteDocFromRemoteSite_MT : Invalid SiteId : "+SiteId+" specified.";
			throw new JPISException( -6001,message);
			}

		if( CImageServer.IsJNDI)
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
				ISPack.CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocFromRemoteSite_MT",JtsExcep.errorMsg, false,null, JtsExcep);
				message="DeleteDocFromRemoteSite_MT : "+JtsExcep.errorMsg;
				throw new JPISException(JtsCode,message);
			}

		}
		else
		{
			if(JtsCon == null)
			{
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					ISPack.CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocFromRemoteSite_MT",JtsExcep.errorMsg, false,null, JtsExcep);
					message="DeleteDocFromRemoteSite_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			{			
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
			}


		}
		JPDBInteger oSQLStat=new JPDBInteger();

        try {
                        JtsIsrvr.NGOISDeleteDocFromRemoteSite( cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,SiteId,oSQLStat);

                        if(oSQLStat.value != 0)
                        {
                            ISPack.CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"DeleteDocFromRemoteSite_MT",oSQLStat.errorMsg, false,null);
                            message = "DeleteDocFromRemoteSite_MT : " +oSQLStat.errorMsg;
							if(JtsCloseConFlag)
								JtsIsrvr.NGOCloseConnection();
							throw new JPISException ( oSQLStat.value, message );
                        }
                    }
         catch(JtsException Excep)
                    {
                        int JtsCode = Excep.getErrorCode();
                        ISPack.CPISGeneral.ErrorLog_MT(5,JtsCode,"DeleteDocFromRemoteSite_MT",Excep.errorMsg, false,null, Excep);
                        message = "DeleteDocFromRemoteSite_MT : " + Excep.errorMsg;
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
                        throw new JPISException (JtsCode, message );
                    }
				if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
			}
		catch (Exception e )
			{
			int JtsCode = -1000;
			ISPack.CPISGeneral.ErrorLog_MT( -1000, JtsCode,"DeleteDocFromRemoteSite_MT/Exception", e.getMessage(), false, null , e);
			message = "DeleteDocFromRemoteSite_MT/Exception : " + e.getMessage() ;
			if(JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
			throw new JPISException (JtsCode , message );
			}

		catch (Error er )
			{
			int JtsCode = -1000;
			ISPack.CPISGeneral.ErrorLog_MT( -1000, JtsCode,"DeleteDocFromRemoteSite_MT/Error", er.getMessage() , false, null ,er);
			message = "DeleteDocFromRemoteSite_MT/Error : " + er.getMessage() ;
			if(JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
			throw new JPISException (JtsCode , message );
			}
	}
//////////////////////////////////////////////////////////////////////////////////////*
////										////
//// Function Name : SalvageDoc_MT							////
////		 In												////
//// 			JtsConnection *JtsCon,								////
//// 			String JtsAddress,										////
//// 			short JtsPortId,										////
//// 			String cabinetName,									////
//// 			JPISIsIndex IsIndex								////
////******************************************************************////

	public static void SalvageDoc_MT ( JtsConnection JtsCon,String JtsAddress,
                                    short   JtsPortId,String cabinetName,JPISIsIndex IsIndex)	throws JPISException
		{
		JtsImgSrvr  JtsIsrvr=null;
		boolean JtsCloseConFlag=false;
		String 	message=null;
		String 	ISEncoding=CImageServer.ISEncoding;

		try
			{
			if( (JtsCon == null) && (JtsAddress == null))
				{
				ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"SalvageDoc_MT","Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);
				message="SalvageDoc_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException( -6001,message);
				}
			if( (JtsPortId < 0) || (JtsPortId > 65535))
				{
				ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"SalvageDoc_MT","Invalid PortId specified.",false,null);
				message="SalvageDoc_MT : Invalid JtsPortId  : "+ JtsPortId +" specified.";
				throw new JPISException( -6001,message);
				}
			if( null==cabinetName)
				{
				ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"SalvageDoc_MT","Invalid cabinetName specified",false,null);
				message="SalvageDoc_MT : Invalid cabinetName  : "+ cabinetName +" specified.";
				throw new JPISException( -6001,message);
				}
			if(null == IsIndex )
				{
				ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"SalvageDoc_MT","Invalid IsIndex specified",false,null);
				message="SalvageDoc_MT : Invalid IsIndex  : "+ IsIndex +" specified.";
				throw new JPISException( -6001,message);
				}
		
			
	if( CImageServer.IsJNDI)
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
			ISPack.CPISGeneral.ErrorLog_MT(5,JtsCode,"SalvageDoc_MT",JtsExcep.errorMsg, false,null, JtsExcep);
			message="SalvageDoc_MT : "+JtsExcep.errorMsg;
			throw new JPISException(JtsCode,message);
		}
	}
	else
	{
		if(JtsCon == null)
	    {
				try
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress,JtsPortId,0);
					JtsCloseConFlag = true;
				}
				catch(JtsException JtsExcep)
				{
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					ISPack.CPISGeneral.ErrorLog_MT(5,JtsCode,"SalvageDoc_MT",JtsExcep.errorMsg, false,null, JtsExcep);
					message="SalvageDoc_MT : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
				
	    }
	    else
	    {
			JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);	
		}

		}
		JPDBInteger oSQLStat=new JPDBInteger();

        try {
                JtsIsrvr.NGOISSalvageDoc(cabinetName,IsIndex.m_sVolumeId,IsIndex.m_nDocIndex,oSQLStat);

                if(oSQLStat.value != 0)
                    {
                    ISPack.CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"SalvageDoc_MT",oSQLStat.errorMsg, false,null);
                    message = "SalvageDoc_MT : " +oSQLStat.errorMsg;
					if(JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
                    throw new JPISException (oSQLStat.value, message );
                    }
	       }
            catch(JtsException Excep){
                int JtsCode = Excep.getErrorCode();
                ISPack.CPISGeneral.ErrorLog_MT(5,JtsCode,"SalvageDoc_MT",Excep.errorMsg, false,null, Excep);
                message = "SalvageDoc_MT : " + Excep.errorMsg;
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
                throw new JPISException (JtsCode, message );
                }
		if(JtsCloseConFlag)
			JtsIsrvr.NGOCloseConnection();
		}
        catch (Exception e )
			{
			int JtsCode = -1000;
			ISPack.CPISGeneral.ErrorLog_MT( -1000, JtsCode,"SalvageDoc_MT/Exception", e.getMessage(), false, null , e);
			message = "SalvageDoc_MT/Exception : " + e.getMessage() ;
			if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
			throw new JPISException (JtsCode , message );
			}

		catch (Error er )
			{
			int JtsCode = -1000;
			ISPack.CPISGeneral.ErrorLog_MT( -1000, JtsCode,"SalvageDoc_MT/Error", er.getMessage() , false, null ,er);
			message = "SalvageDoc_MT/Error : " + er.getMessage() ;
			if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
			throw new JPISException (JtsCode , message );
			}
		}


////////////////////////////////////////////////////////////////////////////////////*
////										////
////		Function Name			: 	GetDocPartial_MT					////
////												////
////******************************************************************////


	public static void GetDocPartial_MT( String 	cabinetName,	JPISIsIndex IsIndex,
										 String 	UserIndex,	int  ReadOffset,		int ReadSize,
										 String 	DocFileName,	JtsImgSrvr   JtsIsrvr,
										 CSMSRqstr  hRemoteSMSSrc,			short ClientSite,
										 boolean 	RepLogFlag,
										 RandomAccessFile 	repLogFile,
										 JPDBString 	oSiteName
									   )	throws JPISException
		{
		String message =null;
	    try {
			if(null == cabinetName)
				{
				ISPack.CPISGeneral.ErrorLog_MT( 3, -6001,"GetDocPartial_MT", "Invalid cabinet name specified.", RepLogFlag, repLogFile);
				message = "Invalid Cabinet Name : " + cabinetName + " specified." ;
				throw new JPISException (-6001 , message );
				}
        	if( IsIndex == null)
                {
                ISPack.CPISGeneral.ErrorLog_MT(3, -6001,"GetDocPartial_MT", "Invalid IsIndex specified.", RepLogFlag, repLogFile);
                message = "Invalid IsIndex : " + "NULL "  + " specified." ;
                throw new JPISException             (-6001, message );
                }
			if(null == UserIndex )
			   	UserIndex = new String("");
			if((IsIndex.m_nDocIndex < 0) && UserIndex.equals(""))
    		{
    		    ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial","No valid index passed", RepLogFlag, repLogFile);
    		    throw new JPISException (-6001,"No valid index passed");
    		}
			if(oSiteName == null)
               {
				ISPack.CPISGeneral.ErrorLog_MT( 3, -6001,"GetDocPartial_MT", "Invalid Output Parameter For SiteName:NULL specified.", RepLogFlag, repLogFile );
				message = "Invalid Output Parameter For SiteName: " + oSiteName + " specified." ;
				throw new JPISException ( -6001, message );
			   }
         // Validate the file name by creating the target file
		   try
		   {
			   		File hFile = new File( DocFileName);
			   				RandomAccessFile WFile = new RandomAccessFile(hFile,"rw");
							WFile.close();

		   }
			catch( NullPointerException Excep)
			{
				ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","FileName cannot be NULL.", RepLogFlag, repLogFile, Excep);
		   		message = "FileName cannot be NULL." ;
		   		throw new JPISException(-6001,message);
			}
	            catch(IOException Excep)
           		{
              	ISPack.CPISGeneral.ErrorLog_MT( 3, -6001,"GetDocPartial_MT", "Exception while creating the file." + Excep.getMessage() , RepLogFlag, repLogFile, Excep);
	        	message = "Exception while creating the file." + Excep.getMessage();
	        	throw new JPISException(-6001,message);
		   		}
			JPDBInteger   oDocOnRemoteSite=new JPDBInteger();
			JPDBInteger   oVolBlockId=new JPDBInteger();
			JPDBString   oVolBlockPath=new JPDBString();
			JPDBInteger   oDocOffset=new JPDBInteger();
			JPDBInteger   oDocSize=new JPDBInteger();
			JPDBInteger   oSQLStat=new JPDBInteger();
			JPDBShort  oRemoteSiteId=new JPDBShort();
			JPDBShort  oRemotePortId=new JPDBShort();
			JPDBString   oRemoteSiteAdd=new JPDBString();
	        JPDBString Version=new JPDBString(); 
			JPDBShort  DocHeader=new JPDBShort();
			JPDBShort  VolBlockHeader=new JPDBShort();
			JPDBShort  DiskId=new JPDBShort();
			JPDBShort  OldVolumeId=new JPDBShort();
			JPDBShort  oSMSType=new JPDBShort();
			JPDBChar oIsEncrypt=new JPDBChar();
			JPDBInteger	oActualDocSize=new JPDBInteger();
			JPDBString oFileExt=new JPDBString();
			JPDBString oFileType=new JPDBString();
            try {
            JtsIsrvr.NGOISGetDocument( cabinetName, IsIndex.m_sVolumeId, ClientSite,
                IsIndex.m_nDocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,
                oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,
                Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oSQLStat,
				 oSMSType,oIsEncrypt, oActualDocSize, oFileExt, oFileType);
                if(oSQLStat.value != 0)
                {
                    ISPack.CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"GetDocPartial_MT/NGOISGetDocument", oSQLStat.errorMsg, RepLogFlag, repLogFile);
                    message = oSQLStat.errorMsg;
                    throw new JPISException ( oSQLStat.value, message );
					}
            }
            catch(JtsException Excep)
                {
                int JtsCode = Excep.getErrorCode();
                message = Excep.errorMsg;
                ISPack.CPISGeneral.ErrorLog_MT( 5, JtsCode,"GetDocPartial_MT",message, RepLogFlag, repLogFile, Excep);
                throw new JPISException ( JtsCode, message);
                }

		   // Read from the remote site when the document is held there
		   if(oDocOnRemoteSite.value == 1)
			   ClientSite = oRemoteSiteId.value;
		   if( (ReadOffset + ReadSize) > oDocSize.value)
			{
			ISPack.CPISGeneral.ErrorLog_MT(3,-6001,"GetDocPartial_MT","Size to be read exceeds the DocSize.", RepLogFlag, repLogFile );
			message="Size to be read exceeds the DocSize.";
			throw new JPISException ( -6001 ,message);
			}

			// Volume attributes supply the one-document-per-file flag
			JPDBString siteName=new JPDBString();
			JPDBShort homeSite=new JPDBShort();
			JPDBString volumeName=new JPDBString();
			JPDBShort volBlockSize=new JPDBShort();
			JPDBChar repType=new JPDBChar();
			JPDBString volBlockPath=new JPDBString();
			JPDBChar volEncrFlag=new JPDBChar();
			JPDBString encrKey=new JPDBString();
			JPDBString passwordAlgorithm=new JPDBString();
			JPDBString oEncrServiceClass=new JPDBString();
			JPDBString	oneDocumentPerPNFileFlag=new JPDBString();

            JtsIsrvr.NGOISGetVolumeAttributes( cabinetName,IsIndex.m_sVolumeId,homeSite,siteName,
			volumeName, volBlockSize,repType,volBlockPath,oSQLStat,
			volEncrFlag, passwordAlgorithm, encrKey, oEncrServiceClass, oneDocumentPerPNFileFlag);
            if( 0 != oSQLStat.value)
                {
                ISPack.CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"GetDocInFile_MT", oSQLStat.errorMsg, false, null);
                message = " GetDocInFile_MT : " +oSQLStat.errorMsg;
                }
			
			if(oSMSType.value == 1)
			{
				if("V".equals(oFileType.value) || "U".equals(oFileType.value) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
					oDocOffset.value += ReadOffset;
				else
					oDocOffset.value += DocHeader.value + ReadOffset; // skip the document header
			}
			else
				oDocOffset.value += DocHeader.value + ReadOffset; // skip the document header

            try {
                ISPack.CPISIOInterface.ISGetDocInFile_MT( IsIndex,ClientSite, oVolBlockId.value,
                        oVolBlockPath.value,ReadSize,oDocOffset.value,
                        DocFileName,OldVolumeId.value,DiskId.value,
                        Version.value,hRemoteSMSSrc,RepLogFlag, repLogFile, 
						cabinetName, oSMSType.value , JtsIsrvr, oFileExt.value, oFileType.value, oneDocumentPerPNFileFlag);
                }
            catch(JPISException ISExcep)
                {
				throw ISExcep;
                }
		   }
		   
            catch (Exception e )
			{
			int JtsCode = -1000;
			ISPack.CPISGeneral.ErrorLog_MT( -1000, JtsCode,"GetDocPartial_MT/Exception", e.getMessage() ,false, null, e);
			message = "GetDocPartial_MT/Exception : " + e.getMessage() ;
			throw new JPISException (JtsCode , message );
			}

		catch (Error er )
			{
			int JtsCode = -1000;
			ISPack.CPISGeneral.ErrorLog_MT( -1000, JtsCode,"GetDocPartial_MT/Error", er.getMessage() , false, null,er);
			message = "GetDocPartial_MT/Error : " + er.getMessage() ;
			throw new JPISException (JtsCode , message );
			}
		}//End of GetDocPartial_MT



  /**
		* This function replicates a document from the source SMSS to the
		* destination SMSS of the replica site.  
		*
		<PRE><BR>
		* 1.	Get the volume block id and path for the document on the replica site.
		* 2.	If the status asks for a new volume block, create a volume block
		*       for replication in the destination smss and fetch the volume block
		*       id and path again, until no new block is needed.
		* 3. 	Read the document from the source smss.
		* 4.	Copy the data into the destination smss.
		* 5.	Finalise the document to the remote DMS.
		*	</PRE>
		*
		* @param hRemoteSMSSrc C++ SMSS proxy object used to communicate to the
		*		 source SMSS.
		* @param hRemoteSMSDest C++ SMSS proxy object to communicate to
		*		 the destination SMSS.
		* @param SMSAddressSrc Source SMS Address.
		* @param SMSPortIdSrc Source SMS Port Id.
		* @param SMSAddressDest Destination SMS Address.
		* @param SMSPortIdDest Destination SMS Port Id.
		* @param JtsAddress Address of Transaction Server.
		* @param PortId Port id of Transaction server.
		* @param JtsIsrvr Object of ImagServer class through which
		*		  the Transaction Server communicates.
		* @param cabinetName name of the cabinet.
		* @param IsIndex index of the document.
		* @param ReplicaSite Destination site.
		* @param UserId User ID of the person replicating.
		* @param RepLogFlag Flag indicating if images server needs to generate logfile.
		* @param repLogFile RandomAccessFile variable
		* @param SiteName Output parameter for the site name
		* @param LockBy Output parameter if the document was locked by some other user
		* @param ProcId Output parameter if the document was locked by some other ProcessId
		* @exception JPISException Represents error conditions generated by 
		*             the CPISDocument class.
		*/
	
public static void ReplicateDocument_MT( 
												CSMSRqstr hRemoteSMSSrc, 
												String SMSAddressSrc, 
												short SMSPortIdSrc, 
												String JtsAddress,
                        						short PortId, 
                        						JtsImgSrvr JtsIsrvr,
                        						CSMSRqstr hRemoteSMSDest,
                        						String SMSAddressDest,
                        						short SMSPortIdDest,
                        						String cabinetName,
                        						JPISIsIndex IsIndex,
                        						short ReplicaSite,
                        						int UserId,
												boolean RepLogFlag, RandomAccessFile repLogFile,
												JPDBString SiteName,
												JPDBInteger LockBy,
												JPDBShort ProcId)
                                 throws JPISException                     
  {
		CSMSRqstr lhRemoteSMSSrc =null;
		CSMSRqstr lhRemoteSMSDest = null;
		boolean JtsCloseConFlag = false;
		boolean SMSCloseConFlagSrc = false;
		boolean SMSCloseConFlagDest = false;
		String ISEncoding = CImageServer.ISEncoding;
		String message = null;
		int SMSCode;
		int JtsCode;
		int ReadOffset, ReadSize;
		
		int lVolBlockId = -1;
		JPDBInteger oSQLStat,oVolBlockId,oDocOffset,oDocSize;
		JPDBShort oHomeSite, oRepPortId, oVolBlockSize, oSMSType;
		JPDBString oVolBlockPath, oRepSiteAdd, oVolumeName,oUserIndex,oFileExt,oFileType;
		JPDBChar oReplicateType,oDocFlag;
      try
      {
		if (JtsIsrvr == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateDocument_MT",
										"Invalid Socket Handle or Connection parameters to connect to Transaction Server.",
										RepLogFlag,repLogFile); 

				message = "Invalid Socket Handle or Connection parameters to connect to Transaction Server.";

				throw (new JPISException(-6001,message)); 

			}
        if (PortId < 0 || PortId > 65535)
        {
            CPISGeneral.ErrorLog_MT(3,-6001,
                                    "ReplicateDocument_MT", 
                                    "Invalid PortId specified for Transaction Server.",
									RepLogFlag,repLogFile);  
 
            message = "Invalid PortId : " + PortId + " specified for Transaction Server.";
            throw (new JPISException(-6001,message)); 
        }
		
		if (hRemoteSMSSrc == null && SMSAddressSrc == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateDocument_MT",
										"Invalid Socket Handle or Connection parameters to connect to Source SMS.",
										RepLogFlag,repLogFile);

				message = "Invalid Socket Handle or Connection parameters to connect to Source SMS."; 

				throw (new JPISException(-6001,message)); 
			}

		if (SMSPortIdSrc < 0 || SMSPortIdSrc > 65535)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateDocument_MT",
										"Invalid PortId specified for Source SMS.", RepLogFlag,repLogFile); 

				message = "Invalid PortId : " + SMSPortIdSrc + " specified for Source SMS."; 

				throw (new JPISException(-6001,message)); 
			}

		if (hRemoteSMSDest == null && SMSAddressDest == null)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateDocument_MT", 
										"Invalid Socket Handle or Connection parameters to connect to Destination SMS.", RepLogFlag,repLogFile); 

				message = "Invalid Socket Handle or Connection parameters to connect to Destination SMS."; 

				throw (new JPISException(-6001,message)); 
			}	

		if (SMSPortIdDest < 0 || SMSPortIdDest > 65535)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ReplicateDocument_MT", 
										"Invalid PortId specified for Destination SMS.", RepLogFlag,repLogFile); 

				message = "Invalid PortId : " + SMSPortIdDest + " specified for Destination SMS."; 

				throw (new JPISException(-6001,message)); 
			}		
		
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog_MT(3,-6001,
                                    "ReplicateDocument_MT", 
                                    "Invalid cabinet name specified.", RepLogFlag,repLogFile); 
			message = "Invalid Cabinet Name : " + cabinetName + " specified."; 
			throw (new JPISException(-6001,message)); 
		}

		if (IsIndex == null)
		{
			CPISGeneral.ErrorLog_MT(3,-6001,
                                    "ReplicateDocument_MT", 
                                    "Invalid IsIndex specified.", RepLogFlag,repLogFile); 
			message = "Invalid IsIndex : NULL  specified."; 
			throw (new JPISException(-6001,message)); 
		}

		if (ReplicaSite <= 0)
		{
			CPISGeneral.ErrorLog_MT(3,-6001,
                                    "ReplicateDocument_MT", 
                                    "Invalid ReplicaSite specified.", RepLogFlag,repLogFile);  
			message = "Invalid ReplicaSite : " + ReplicaSite + " specified."; 
			throw (new JPISException(-6001,message)); 
		}
		if (SiteName == null)
		{
			CPISGeneral.ErrorLog_MT(3,-6001,
                                    "ReplicateDocument_MT", 
                                    "Invalid Output Parameter For SiteName:NULL specified.", RepLogFlag,repLogFile);  
			message = "Invalid Output Parameter For SiteName:NULL specified."; 
			throw (new JPISException(-6001,message)); 
		}
		if (LockBy == null)
		{
			CPISGeneral.ErrorLog_MT(3,-6001,
                                    "ReplicateDocument_MT", 
                                    "Invalid Output Parameter For LockBy:NULL specified.", RepLogFlag,repLogFile);  
			message = "Invalid Output Parameter For LockBy: " + LockBy + " specified."; 
			throw (new JPISException(-6001,message)); 
		}
		if (ProcId == null)
		{
			CPISGeneral.ErrorLog_MT(3,-6001,
                                    "ReplicateDocument_MT", 
                                    "Invalid Output Parameter For ProcId:NULL specified.", RepLogFlag,repLogFile);  
			message = "Invalid Output Parameter For ProcId : " + ProcId + " specified."; 
			throw (new JPISException(-6001,message)); 
		}

 		if (CImageServer.IsJNDI)
	    {

			try 
			{
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
											CImageServer.ISJndiContextFactory,
											CImageServer.ISLookupBean,
											CImageServer.ISUrlPackagePrefix,
											CImageServer.ISPartitionName);
			JtsCloseConFlag = true;
			}
			catch(JtsException JtsExcep)
			{
						JtsIsrvr = null;
						JtsCode = JtsExcep.getErrorCode();
	
						CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateDocument_MT",
												JtsExcep.errorMsg, false,null,JtsExcep); 
		
						message =  "ReplicateDocument_MT : " + JtsExcep.errorMsg;
	
						throw (new JPISException(JtsCode,message));       
			}
	    }//end of isjndi
	  	else if (JtsIsrvr == null)
		{
			try 
			{	
				JtsIsrvr = new JtsImgSrvr(ISEncoding);
				JtsIsrvr.NGOConnectToServer(JtsAddress,PortId, 0); 
				JtsCloseConFlag = true;
        	}catch(JtsException JtsExcep)
			{
				CImageServer.JerrLog.error("", JtsExcep);
				JtsIsrvr = null;
				JtsCode = JtsExcep.getErrorCode();

				CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateDocument_MT",
										JtsExcep.errorMsg, RepLogFlag,repLogFile,JtsExcep); 

				message =  JtsExcep.errorMsg;

				throw (new JPISException(JtsCode,message));       
			}
		}

        if (hRemoteSMSSrc == null)
        {
            try
            {	
                /***  Connecting to remote smss ***/

                lhRemoteSMSSrc = new CSMSRqstr();
                CPISIOInterface.ISConnectToRemoteSMS_MT(lhRemoteSMSSrc,
									SMSAddressSrc,
									SMSPortIdSrc, RepLogFlag,repLogFile); 

                SMSCloseConFlagSrc = true;
            }
            catch(JPISException SMSExcep)
            {
				CImageServer.JerrLog.error("", SMSExcep);
				lhRemoteSMSSrc = null;
                SMSCode = SMSExcep.m_nError;

                CPISGeneral.ErrorLog_MT(1,SMSCode,"ReplicateDocument_MT",
										SMSExcep.m_strMsg, RepLogFlag,repLogFile,SMSExcep); 

                message = SMSExcep.m_strMsg;

		        if (JtsCloseConFlag)
				    JtsIsrvr.NGOCloseConnection();

                throw (new JPISException(SMSCode,message));   
            }
        }
        else
            lhRemoteSMSSrc = hRemoteSMSSrc;		//smss connection with source site.


		if (hRemoteSMSDest == null)
		{
			try
			{	
				/***  Connecting to remote smss ***/
				lhRemoteSMSDest = new CSMSRqstr();
				CPISIOInterface.ISConnectToRemoteSMS_MT(lhRemoteSMSDest,
															SMSAddressDest,
															SMSPortIdDest, RepLogFlag,repLogFile); 

				SMSCloseConFlagDest = true;
			}
			catch(JPISException SMSExcep)
			{
				CImageServer.JerrLog.error("", SMSExcep);
				lhRemoteSMSDest = null;
				SMSCode = SMSExcep.m_nError;

				CPISGeneral.ErrorLog_MT(1,SMSCode,"ReplicateDocument_MT", 
										SMSExcep.m_strMsg, RepLogFlag,repLogFile,SMSExcep); 

				message = SMSExcep.m_strMsg;

				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				if (SMSCloseConFlagSrc)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile); 

				throw (new JPISException(SMSCode,message));   
			}
		}
		else
			lhRemoteSMSDest = hRemoteSMSDest;		//connection to site at which the document is to be replicated.

		oSQLStat = new JPDBInteger();
  		oVolBlockId      = new JPDBInteger();
		oVolBlockPath    = new JPDBString();
		oDocOffset       = new JPDBInteger();
		oDocSize         = new JPDBInteger();
		oRepSiteAdd      = new JPDBString();
		oRepPortId       = new JPDBShort();
		oVolumeName      = new JPDBString();
		oVolBlockSize    = new JPDBShort();
		oReplicateType   = new JPDBChar();
		oDocFlag         = new JPDBChar();
		oUserIndex       = new JPDBString();
		oHomeSite        = new JPDBShort();
		oSMSType		 = new JPDBShort();
		oFileExt		 = new JPDBString();
		oFileType		 = new JPDBString();
	
		try
		{
			JtsIsrvr.NGOISReplicateDocument(	cabinetName,
								IsIndex.m_sVolumeId,
								IsIndex.m_nDocIndex,
								ReplicaSite,
								(short)1,
								UserId,							
								(short)1,
								oVolBlockId,
								oVolBlockPath,
								oDocOffset,
								oDocSize,
								oDocFlag,
								oRepSiteAdd,
								oRepPortId,
								oVolumeName,
								oVolBlockSize,
								oReplicateType,				
								oUserIndex,
								oHomeSite,
								oSQLStat,
								LockBy,
								ProcId,
								oSMSType,
								oFileExt,
								oFileType);

			if ((oSQLStat.value != 0) && (oSQLStat.value != 60040))
			{
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,
										"ReplicateDocument_MT/NGOISReplicateDocument",
										oSQLStat.errorMsg, RepLogFlag,repLogFile); 
	
				message = oSQLStat.errorMsg;
		        if (JtsCloseConFlag)
				    JtsIsrvr.NGOCloseConnection();
	
				if (SMSCloseConFlagSrc)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile); 
			
				if (SMSCloseConFlagDest)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile); 
			
				throw (new JPISException(oSQLStat.value,message));   
			}
		}
	catch (JtsException Excep)
	{
		JtsCode = Excep.getErrorCode();

		message = Excep.errorMsg;
	
		CPISGeneral.ErrorLog_MT(5,JtsCode, "ReplicateDocument_MT/NGOISReplicateDocument",message, RepLogFlag,repLogFile,Excep); 

        if (JtsCloseConFlag)
		    JtsIsrvr.NGOCloseConnection();

		if (SMSCloseConFlagSrc)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile); 
			
		if (SMSCloseConFlagDest)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile); 
			
		throw (new JPISException(JtsCode,message));   
	
	}

	JPISRecoverVolBlock  oRepBlkRecInfo = new JPISRecoverVolBlock();

	lVolBlockId = oVolBlockId.value;

	String Version= "4.0";
		
	// 60040: a new volume block has to be created on the replica site
	if (oSQLStat.value == 60040)
	{

		do
		{
			oRepBlkRecInfo.m_sHomeSite = oHomeSite.value;
			oRepBlkRecInfo.m_strDefVolumePath = oVolBlockPath.value; 
			oRepBlkRecInfo.m_strVolumeName = oVolumeName.value; 
			oRepBlkRecInfo.m_sVolBlockSize = oVolBlockSize.value;
			oRepBlkRecInfo.m_cReplicateType = oReplicateType.value; 
			oRepBlkRecInfo.m_strVolBlockPath = oVolBlockPath.value; 

			try
			{
				new CPISIOInterface();
				CPISIOInterface.ISCreateIntermediateVolBlock1_MT(IsIndex.m_sVolumeId,ReplicaSite,oRepBlkRecInfo,lhRemoteSMSDest, null, (short)0,
						oVolBlockId.value, Version, RepLogFlag,repLogFile); 
			}
			catch (JPISException ISExcep)
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
	

				if (SMSCloseConFlagSrc)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile);
			
				if (SMSCloseConFlagDest)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile);
			

					throw ISExcep;
			}

			lVolBlockId = oVolBlockId.value; 
			oVolBlockId      = new JPDBInteger();

			try
			{

				 JtsIsrvr.NGOISReplicateDocWithVolBlockCreation(	cabinetName,
																IsIndex.m_sVolumeId,
																IsIndex.m_nDocIndex,
																ReplicaSite,
																lVolBlockId,
																(short)1,
																UserId,
																(short)1,
																oVolBlockId,
																oVolBlockPath,
																oDocOffset,
																oDocSize,
																oDocFlag,
																oRepSiteAdd,
																oRepPortId,
																oVolumeName,
																oVolBlockSize,
																oReplicateType,
																oUserIndex,
																oSQLStat,
																LockBy,
																ProcId,
																oFileExt,
																oFileType);
							 
			}
			catch (JtsException Excep)
			{
				JtsCode = Excep.getErrorCode();
	
				CPISGeneral.ErrorLog_MT(5,JtsCode, "ReplicateDocument_MT/NGOISReplicateDocWithVolBlockCreation",Excep.errorMsg, RepLogFlag,repLogFile,Excep); 
				message = Excep.errorMsg;

				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				if (SMSCloseConFlagSrc)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile); 

				if (SMSCloseConFlagDest)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile); 


				throw (new JPISException(JtsCode,message));   
			}
	
			if ((oSQLStat.value != 0) && (oSQLStat.value != 60040))
			{
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,
										"ReplicateDocument_MT/NGOISReplicateDocWithVolBlockCreation", 
										oSQLStat.errorMsg, RepLogFlag,repLogFile); 
	
				message = oSQLStat.errorMsg;
	
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();

				if (SMSCloseConFlagSrc)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile); 

				if (SMSCloseConFlagDest)
					CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile); 

				throw (new JPISException(oSQLStat.value,message));
			}

		}
		while (oSQLStat.value == 60040);
	}

	ReadOffset = 965;

	ReadSize = oDocSize.value + ReadOffset;

	String WorkFile = new String(
								"WorkFile_"+
								cabinetName+
								"_"+
								IsIndex.m_sVolumeId+
								"_"+
								IsIndex.m_nDocIndex+
								"_"+
								ReplicaSite
		
								);

	try
	{
		GetDocPartial_MT( 
					cabinetName,
                   	IsIndex, 
                   	oUserIndex.value,
					0, 
					oDocSize.value,
					WorkFile,
					JtsIsrvr, 
					lhRemoteSMSSrc, 
					oHomeSite.value,
					RepLogFlag,repLogFile,SiteName);
	}
	catch(JPISException ISExcep)
	{
		CPISGeneral.deleteFile(WorkFile);

		if (JtsCloseConFlag)
		   JtsIsrvr.NGOCloseConnection();

		if (SMSCloseConFlagSrc)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile); 

		if (SMSCloseConFlagDest)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile); 

		throw ISExcep;
	}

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

	
	JtsIsrvr.NGOISGetVolumeAttributes(
					cabinetName, 
					IsIndex.m_sVolumeId, 
					homeSite,
					siteName,
					volumeName, 
					volBlockSize, 
					repType, 
					volBlockPath, 
					oSQLStat,
					volEncrFlag,
					passwordAlgorithm,
					encrKey,
					oEncrServiceClass,
					oneDocumentPerPNFileFlag
					);

		if(oSQLStat.value != 0)
		{ 
			CPISGeneral.ErrorLog_MT(2,(oSQLStat.value),"GetDocInFile_MT",
										oSQLStat.errorMsg, false, null);
	
			message = " GetDocInFile_MT : " + oSQLStat.errorMsg;
	
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			throw (new JPISException(oSQLStat.value,message)); 
	
		}
	JPDBRecoverDocData oDocDBData = new JPDBRecoverDocData();	//  to contain document related information.
	oDocDBData.m_sVolumeId = IsIndex.m_sVolumeId;
	oDocDBData.m_nDocIndex = IsIndex.m_nDocIndex;

	JPISRecoverDoc	oRecoverDoc = new JPISRecoverDoc();  		//	to contain document related information.
	oRecoverDoc.m_nDocIndex = IsIndex.m_nDocIndex;
	oRecoverDoc.m_nDocSize = oDocSize.value;

	try
	{
		CPISIOInterface.ISReplicateDoc_MT(
									IsIndex, 
									ReplicaSite, 
									oVolBlockId.value,
									oVolBlockPath.value,
									oDocOffset.value,
									oDocSize.value, 
									lhRemoteSMSDest,
									oRecoverDoc, 
									oDocDBData, 
									Version, 
									cabinetName, 
									RepLogFlag,repLogFile, 
									cabinetName, 
									oSMSType.value,
									JtsIsrvr,
									IsIndex.m_nDocIndex,oFileExt.value,oFileType.value,oneDocumentPerPNFileFlag);
	}
	catch(JPISException ISExcep)
	{
		CPISGeneral.deleteFile(WorkFile);

		if (JtsCloseConFlag)
		   JtsIsrvr.NGOCloseConnection();

		if (SMSCloseConFlagSrc)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile); 

		if (SMSCloseConFlagDest)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile); 

		throw ISExcep;
	}


	/***  Finalizing the document to the remote dms ***/

	try
	{
		JtsIsrvr.NGOISFinaliseDoc(cabinetName,
								IsIndex.m_sVolumeId,
								ReplicaSite,
								IsIndex.m_nDocIndex,
								oDocFlag.value,
								(short)1,
								UserId,
								(short)1,
								LockBy,
								ProcId,
								oSQLStat
								);

		if (oSQLStat.value != 0)
		{
			CPISGeneral.ErrorLog_MT(2,oSQLStat.value,
		   							"ReplicateDocument_MT/NGOISFinaliseDoc",oSQLStat.errorMsg, RepLogFlag,repLogFile); 

			CPISGeneral.deleteFile(WorkFile);

			if (JtsCloseConFlag)
			   JtsIsrvr.NGOCloseConnection();

			if (SMSCloseConFlagSrc)
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile);

			if (SMSCloseConFlagDest)
				CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile);

			throw (new JPISException(oSQLStat.value,oSQLStat.errorMsg));
		
		}    	
	}                           
	catch (JtsException Excep)
	{
		JtsCode = Excep.getErrorCode();

		CPISGeneral.ErrorLog_MT(5,JtsCode,"ReplicateDocument_MT/NGOISFinaliseDoc",Excep.errorMsg, RepLogFlag,repLogFile,Excep); 
		
		CPISGeneral.deleteFile(WorkFile);

        if (JtsCloseConFlag)
		    JtsIsrvr.NGOCloseConnection();

		if (SMSCloseConFlagSrc)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile);

		if (SMSCloseConFlagDest)
			CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile);

		throw (new JPISException(JtsCode,Excep.errorMsg));
	}

	CPISGeneral.deleteFile(WorkFile);

    if (JtsCloseConFlag)
	    JtsIsrvr.NGOCloseConnection();

	if (SMSCloseConFlagSrc)
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSSrc, RepLogFlag,repLogFile);

	if (SMSCloseConFlagDest)
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT(lhRemoteSMSDest, RepLogFlag,repLogFile);
  }
  catch(java.lang.Exception e)
  {
	JtsCode = -1000;

	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ReplicateDocument_MT/Exception",
										e.getMessage(), false, null, e);

	message =  "ReplicateDocument_MT/Exception : " + e.getMessage();

	if (JtsCloseConFlag)
	   JtsIsrvr.NGOCloseConnection();

	throw (new JPISException(JtsCode, message));   
  }
  catch (java.lang.Error er)
  {
  	JtsCode = -1000;	
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ReplicateDocument_MT/Error",
										er.getMessage(), false, null, er);

	message =  "ReplicateDocument_MT/Error : " + er.getMessage();

	if (JtsCloseConFlag)
	   JtsIsrvr.NGOCloseConnection();

	throw (new JPISException(JtsCode, message));   
  }
return;

}	//ReplicateDocument_MT

   
	
	// --------------- ReplicateDocument_MT() ---------------
	// Routine to Replicate a Document on a RandomReplicaSite
	/**
	 * @param hRemoteSMSSrc
	 *            - Smsrqstr.Object Handle for Source Sms Server connection.
	 * @param SMSAddressSrc
	 *            - Address of Source Sms Server to connect.
	 * @param SMSPortIdSrc
	 *            - Source Sms Server Port Id.
	 * @param hRemoteSMSDest
	 *            - Smsrqstr.Object Handle for Destination Sms Server connection.
	 * @param SMSAddressDest
	 *            - Address of Destination Sms Server to connect.
	 * @param SMSPortIdDest
	 *            - Destination Sms Server Port Id.
	 * @param JtsCon
	 *            - Jts connection object.
	 * @param JtsAddress
	 *            - Address of Transaction Server to connect.
	 * @param PortId
	 *            - TS PortId.
	 * @param cabinetName
	 *            - Cabinet Name of the Document.
	 * @param IsIndex
	 *            - JPISIsIndex for the Document.
	 * @param ReplicaSite
	 *            - RandomReplicaSite.
	 * @param UserId
	 *            - UserId.
	 * @param RepLogFlag
	 *            - Indicates that this should be logged in ReplicationLog (RepLog)
	 *            if true else regular Logging done.
	 * @param repLogFile
	 *            - File Handle for ReplicationLog.
	 * @param SiteName
	 *            - The JPDBString for Source Site.
	 * @param LockBy
	 *            - LockBy UserId
	 * @param ProcId
	 *            - Actual Process Id.
	 * @exception JPISException
	 *                General Error Occurred with ErrorCode:ErrorMessage.
	 */

	public static void ReplicateDocument_MT(	JtsConnection	JtsCon,
								    			String			JtsAddress,
								    			short			PortId,
								    			CSMSRqstr		hRemoteSMSSrc,
								    			String	        SMSAddressSrc,
								    			short			SMSPortIdSrc,
								    			CSMSRqstr		hRemoteSMSDest,
								    			String	        SMSAddressDest,
								    			short			SMSPortIdDest,
								    			String	        cabinetName,
                                                JPISIsIndex     IsIndex,
	                                            short			ReplicaSite,
                                                int             UserId,
								    			boolean			RepLogFlag,
								    			RandomAccessFile repLogFile,
								    			JPDBString		SiteName,
								    			JPDBInteger		LockBy,
								    			JPDBShort		ProcId
											) throws JPISException
	{

		JtsImgSrvr			JtsIsrvr					= null;
		CSMSRqstr			lhRemoteSMSSrc				= null;
		CSMSRqstr			lhRemoteSMSDest				= null;
		boolean				JtsCloseConFlag				= false;      
		boolean				SMSCloseConFlagSrc			= false;      
		boolean				SMSCloseConFlagDest			= false;      
		String 				ISEncoding					= CImageServer.ISEncoding;
		String				message						= null;
		
		int     lVolBlockId = -1;

		// Input Parameter Checking
		try
		{
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Socket Handle or Connection parameters to connect to " +
									"Transaction Server.",
									RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to " +
				 		  "Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (PortId < 0 || PortId > 65535) // set valid portId range
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"ReplicateDocument_MT",
										"Invalid PortId specified for Transaction Server.",
										RepLogFlag, repLogFile);
				message = "Invalid PortId : " + PortId
						  + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if (hRemoteSMSSrc == null && SMSAddressSrc == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						    			"ReplicateDocument_MT",
						    			"Invalid Socket Handle or Connection parameters to connect to " +
						    			"Source SMS.",
						    			RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to " +
				 		  "Source SMS.";
				throw new JPISException(-6001, message);
			}
			if (SMSPortIdSrc < 0 || SMSPortIdSrc > 65535) // set valid portId range
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid PortId specified for Source SMS.",
									RepLogFlag, repLogFile);
				message = "Invalid PortId : " + SMSPortIdSrc
							+ " specified for Source SMS.";
				throw new JPISException(-6001, message);
			}


			// Destination SMS
			if (hRemoteSMSDest == null && SMSAddressDest == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						    			"ReplicateDocument_MT",
						    			"Invalid Socket Handle or Connection parameters to connect to " +
						    			"Destination SMS.",
						    			RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to " +
				 		  "Destination SMS.";
				throw new JPISException(-6001, message);
			}
			if (SMSPortIdDest < 0 || SMSPortIdDest > 65535) // set valid portId range
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid PortId specified for Destination SMS.",
									RepLogFlag, repLogFile);
				message = "Invalid PortId : " + SMSPortIdDest
							+ " specified for Destination SMS.";
				throw new JPISException(-6001, message);
			}

			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid cabinet name specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if (IsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid IsIndex specified.",
									RepLogFlag, repLogFile);
				message = "Invalid IsIndex : NULL " + " specified.";
				throw new JPISException(-6001, message);
			}
			if (ReplicaSite <= 0) //Site 0 means no site
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid ReplicaSite specified.",
									RepLogFlag, repLogFile);
				message = "Invalid ReplicaSite : " + ReplicaSite + " specified.";
				throw new JPISException(-6001, message);
			}
			if(SiteName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Output Parameter For SiteName:NULL specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For SiteName:NULL specified.";
				throw new JPISException(-6001, message);
			}
		
			if(LockBy == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Output Parameter For LockBy:NULL specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For LockBy: " + LockBy + " specified.";
				throw new JPISException(-6001, message);
			}
		
			if(ProcId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Output Parameter For ProcId:NULL specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For ProcId : " + ProcId + " specified.";
				throw new JPISException(-6001, message);
			}		

			// ------------------//
			// Connect to Server //
			// ------------------//
			// If a connection object is passed, use it, don't create
			// new one. If it is passed null, then create new connection using
			// parameters      
			
			if( CImageServer.IsJNDI )
			{
				try
				{
				    JtsIsrvr = new JtsImgSrvr (ISEncoding);
				    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
				    							CImageServer.ISJndiContextFactory,
				    							CImageServer.ISLookupBean,
				    							CImageServer.ISUrlPackagePrefix,
				    							CImageServer.ISPartitionName
				    							);
				    JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
	 			{
			    	JtsIsrvr = null;
			    	int JtsCode = JtsExcep.getErrorCode();
			    	CPISGeneral.ErrorLog_MT(5, JtsCode,
			    							"ReplicateDocument_MT",
			    							JtsExcep.errorMsg,
			    							false, null, JtsExcep);
			    	message = "ReplicateDocument_MT : " + JtsExcep.errorMsg;
			    	throw new JPISException(JtsCode, message);
	 			}  
			}
			else if (JtsCon == null )   // Attempt self-connection
	  		{
			   try
			   {
				    JtsIsrvr = new JtsImgSrvr (ISEncoding);
				    JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
				    JtsCloseConFlag = true;
			   }
			   catch (JtsException JtsExcep)
				 {
			    	JtsIsrvr = null;
			    	int JtsCode = JtsExcep.getErrorCode();
			    	CPISGeneral.ErrorLog_MT(5, JtsCode,
			    							"ReplicateDocument_MT",
			    							JtsExcep.errorMsg,
			    							RepLogFlag, repLogFile, JtsExcep);
			    	message = JtsExcep.errorMsg;
			    	throw new JPISException(JtsCode, message);
	 			}
	  		}
			else					// else use the passed connection
			{
			    JtsIsrvr = new JtsImgSrvr (JtsCon, ISEncoding);
			}

			// -------------------- //
			// Distribute the logic //
			// -------------------- //
			try
			{
				ReplicateDocument_MT( hRemoteSMSSrc,
						    		SMSAddressSrc,
						    		SMSPortIdSrc,
						    		null,
						    		(short) 0,
						    		JtsIsrvr,
						    		hRemoteSMSDest,
						    		SMSAddressDest,
						    		SMSPortIdDest, 
						    		cabinetName, 
						    		IsIndex,
	                                ReplicaSite,
			    					UserId,
			    					RepLogFlag,
						    		repLogFile, 
						    		SiteName, 
						    		LockBy, 
						    		ProcId
							);
			}
			catch (JPISException e)
			{
				// ---------------------------------------------- //
				// Close connection if The JTS Transaction Failed //
				// ---------------------------------------------- //
				if (JtsCloseConFlag)		// If we created the Connection
				   JtsIsrvr.NGOCloseConnection();
			    throw e;
			}
			// -------------------------------------------------- //
			// Close connection after successful transaction done //
			// -------------------------------------------------- //
			if (JtsCloseConFlag)		// If we created the Connection
			   JtsIsrvr.NGOCloseConnection();
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ReplicateDocument_MT/Exception", 
										e.getMessage(), false, null, e);
			message = "ReplicateDocument_MT/Exception : " + e.getMessage(); 
            if (JtsCloseConFlag) // If we created the Connection
         	{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException (JtsCode,  message);		   
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ReplicateDocument_MT/Error", er.getMessage(), 
					false, null, er);
			message = "ReplicateDocument_MT/Error : " + er.getMessage(); 
			if (JtsCloseConFlag) // If we created the Connection
         	{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException (JtsCode, message);		   
		}

		return;	
	}
// Class CPISDocumentTxn


		// static variables used for timing related information for debugging purpose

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



	// Timing markers for the stages of AddDocumentFromBuffer1

	/**
	 * The function AddDocumentFromBuffer1() adds a document to the mentioned
	 * volume of a cabinet from data present in a buffer. Automatic replication
	 * is done in this function.
	 * <p>
	 * <strong>Return Type</strong> : void
	 * </p>
	 * 
	 * @param JtsCon
	 *            existing connection to the Transaction Server, or null
	 * @param JtsAddress
	 *            Transaction Server address, used when JtsCon is null
	 * @param PortId
	 *            TCP Port Id
	 * @param cabinetName
	 *            Name of the cabinet
	 * @param VolumeId
	 *            Id of the volume
	 * @param buffer
	 *            document data
	 * @param oDocDBData
	 *            JPDBRecoverDocData
	 * @param UserIndex
	 *            user index stored with the document; null is treated as empty
	 * @param NewIsIndex
	 *            JPISIsIndex (OUT) DocIndex & Volume Id
	 * @exception JPISException
	 *                Raised for the following Reasons :
	 *                <ol>
	 *                <li>JtsConnection is null and JtsAddress is null
	 *                <li>PortId specified value is invalid
	 *                <li>Cabinet name is null
	 *                <li>Volume ID supplied is invalid or zero
	 *                <li>buffer is NULL or empty
	 *                <li>NewIsIndex is NULL
	 *                <li>Unable to insert document entry in the database
	 *                <li>Unable to create a new volume block
	 *                <li>Unable to get the volume attributes
	 *                <li>Error encountered while writing the document data
	 *                <li>Error during replication of the document
	 *                </ol>
     */
	public static void AddDocumentFromBuffer1(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,
									byte[] buffer,JPDBRecoverDocData oDocDBData,String UserIndex,JPISIsIndex NewIsIndex) throws JPISException {
		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("AddDocumentFromBuffer = After entering AddDocumentFromBuffer:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> buffer length: "+(buffer != null ? buffer.length : 0));
		int DocSize = 0;
		int vSize = 0;
		int lVolBlockId = -1;

		Vector vSiteList = new Vector();
		Vector vVolReplicas = new Vector();
		JtsImgSrvr JtsIsrvr = null;
		boolean	JtsCloseConFlag = false;
		String message=null;
		Hashtable VolumeSitesLocal = new Hashtable();

		String ISEncoding = CImageServer.ISEncoding;
		try {
			// To perform all the validations before connecting to the server.
			if((JtsCon == null) && (JtsAddress == null) ) { // None is specified for the connection
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										"Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message="AddDocumentFromBuffer : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}

			if (( PortId < 0) || (PortId > 65535)) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										"Invalid PortId specified.", false, null);
				message="AddDocumentFromBuffer : Invalid PortId : "+PortId+" specified.";
				throw new JPISException(-6001,message);
			}
			if(cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										 "Invalid cabinet name specified.", false, null);
				message="AddDocumentFromBuffer : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);
			}
			if(VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
											"Invalid VolumeId specified.", false, null);
				message="AddDocumentFromBuffer : Invalid Volume ID : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (UserIndex==null) {

				UserIndex = new String("");
			}
			if (buffer == null ) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
											"Buffer Empty.", false, null);				
				message="AddDocumentFromBuffer : Buffer Empty.";
				throw new JPISException(-6001,message);
			}
			if (NewIsIndex == null) {

				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										"Invalid Output Parameter For NewIsIndex:NULL specified.", false, null);
				message="AddDocumentFromBuffer : Invalid Output Parameter For NewIsIndex : "+NewIsIndex+" specified.";
				throw new JPISException(-6001,message);
				}
			try {
				if (buffer==null||buffer.length <=0)
				{
					CPISGeneral.ErrorLog_MT(4,-7000, "AddDocumentFromBuffer",
											"Data not found.", false, null);
					message="AddDocumentFromBuffer : Data not found";
					throw new JPISException(-7000,message);

				}
				DocSize = buffer.length;
			}
			catch(NullPointerException Excep) {
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocumentFromBuffer", "FileName cannot be NULL.", false, null,Excep);
				message="AddDocumentFromBuffer : FileName cannot be NULL.";
				throw new JPISException(-6001,message);
			}
			catch(SecurityException Excep) {
				String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4,-7000, "AddDocumentFromBuffer",
										Message, false, null, Excep);
				message="AddDocumentFromBuffer : "+Message;
				throw new JPISException(-7000,message);
			}
			time2 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before connecting JTS:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			// Connect through JNDI when it is configured
			if(CImageServer.IsJNDI)
			{
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName); 
					JtsCloseConFlag = true;	
				}
				
									
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = JTS Connection(IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<JtsCode>"+JtsCode+"</JtsCode>");
					CPISGeneral.ErrorLog_MT(5,JtsCode, "AddDocumentFromBuffer",
												JtsExcep.errorMsg, false, null,JtsExcep);
					message="AddDocumentFromBuffer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			if (JtsCon == null) 
			{
				try 
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0); 
					JtsCloseConFlag = true;	
				}
									
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = JTS Connection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<JtsCode>"+JtsCode+"</JtsCode>");
					CPISGeneral.ErrorLog_MT(5,JtsCode, "AddDocumentFromBuffer",
												JtsExcep.errorMsg, false, null,JtsExcep);
					message="AddDocumentFromBuffer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			} 
			else
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			JPISRecoverVolBlock	oBlockRecInfo = new JPISRecoverVolBlock();
			JPISRecoverDoc	oDocRecInfo = new JPISRecoverDoc();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBInteger oDocIndex = new JPDBInteger();
			JPDBInteger oVolBlockId = new JPDBInteger();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			JPDBString oVolumeName = new JPDBString();
			JPDBShort oVolBlockSize = new JPDBShort();
			JPDBChar oReplicateType = new JPDBChar();
			JPDBShort oHomeSite = new JPDBShort();
			JPDBString oHomeAdd = new JPDBString();
			JPDBShort oHomePort = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();
			time3 = System.currentTimeMillis();

			try {  // try-catch for NGOISAddDocument
				JtsIsrvr.NGOISAddDocument(cabinetName,VolumeId,DocSize,UserIndex,oDocIndex,oVolBlockId,
													oVolBlockPath,oDocOffset,oVolumeName,oVolBlockSize,
													oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat,oSMSType);
				if ((oSQLStat.value != 0)&&(oSQLStat.value != 60040)) {
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<SQLStat>"+oSQLStat.value+"</SQLStat>");
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISAddDocument",
											oSQLStat.errorMsg,false,null);
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message="AddDocumentFromBuffer/NGOISAddDocument : "+oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<JtsCode>"+JtsCode+"</JtsCode>");

				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISAddDocument",

										Excep.errorMsg,false,null,Excep);
				message="AddDocumentFromBuffer/NGOISAddDocument : "+Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}
			time4 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After NGOISAddDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
										  +"<DocOffset>"+oDocOffset.value+"</DocOffset> <DocIndex>"+oDocIndex.value+"</DocIndex>"
										  +" <VolBlockId>"+oVolBlockId.value+"</VolBlockId>");
			lVolBlockId = oVolBlockId.value;

			String Version = "4.0";
			if(oSQLStat.value == 60040)   /*60040: volume block full, a new block is created*/
			{
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = In CreateVolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
				
				do {
				oBlockRecInfo.m_sHomeSite= oHomeSite.value;
				oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
				oBlockRecInfo.m_strVolumeName = oVolumeName.value;
				oBlockRecInfo.m_sVolBlockSize= oVolBlockSize.value;
				oBlockRecInfo.m_cReplicateType = oReplicateType.value;
				oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;
				boolean BError = false;
				short port = 0;
				String tempstr1 = "";
				String tempstr2 = "";
				try {

					tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
					tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
					try
					{
						port = (short)(Short.parseShort(tempstr2));	
					}
					catch(NumberFormatException e)
					{
						BError = true;
					}

					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
					if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
					{
						CPISIOInterface.ISCreateIntermediateVolBlock_MT(
							VolumeId,oHomeSite.value,oBlockRecInfo,oHomeAdd.value,oHomePort.value,oVolBlockId.value,Version,cabinetName,oSMSType.value,JtsIsrvr);
					}
					else
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,oHomeSite.value,oBlockRecInfo,tempstr1,port,oVolBlockId.value,Version);
					}
				if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<VolBlockId>"+oVolBlockId.value+"</VolBlockId>");
				}
				catch (JPISException ISExcep) {
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
				lVolBlockId	=		oVolBlockId.value;
				oVolBlockId = new JPDBInteger();
				try {

					JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,VolumeId,DocSize,UserIndex,lVolBlockId,
																oDocIndex,oVolBlockId,oVolBlockPath,oDocOffset,oVolumeName,
																oVolBlockSize,oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat);
					if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation",
												oSQLStat.errorMsg,false,null);
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
													  +"<SQLStat>"+oSQLStat.value+"</SQLStat>");
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						message="AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation : "+oSQLStat.errorMsg;
						throw new JPISException(oSQLStat.value,message);
					}
					
				}
				catch (JtsException Excep) {
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation",
												Excep.errorMsg,false,null,Excep);
					// Remove the volume block created above
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<JtsCode>"+JtsCode+"</JtsCode>");
					try {
						if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
						{
							CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,oHomeSite.value, lVolBlockId, oVolBlockPath.value,oHomeAdd.value,oHomePort.value,(short)-1,(short)-1,Version);
						}
						else
						{
							CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId,oVolBlockPath.value,tempstr1,port,(short)-1,(short)-1,Version);
						}
					}
					catch(JPISException ISExcep) { 	

						CPISGeneral.ErrorLog_MT(1,ISExcep.m_nError,"AddDocumentFromBuffer/DeleteVolume_MT",
												"ISDeleteVolBlock failed for VolBlockId = "+lVolBlockId+" "+ISExcep.m_strMsg,false,null,ISExcep);
					}

					message = "AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode,message);
				}
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			} while (oSQLStat.value == 60040);
            }
            JPDBString siteName = new JPDBString();
			JPDBShort homeSite = new JPDBShort();
			JPDBString volumeName = new JPDBString();
			JPDBShort volBlockSize = new JPDBShort();
			JPDBChar repType = new JPDBChar();
			JPDBString volBlockPath = new JPDBString();
			JPDBChar volEncrFlag = new JPDBChar();
			JPDBString encrKey  = new JPDBString();
			JPDBString passwordAlgorithm = new JPDBString();
			JPDBString oEncrServiceClass = new JPDBString();
			JPDBString oneDocumentPerPNFileFlag = new JPDBString();
			
			JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,homeSite,siteName, volumeName,
									   volBlockSize, repType, volBlockPath, oSQLStat,
										volEncrFlag, passwordAlgorithm, encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);

			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocInFile_MT",
											oSQLStat.errorMsg,false,null);	
				message = " GetDocInFile_MT : " + oSQLStat.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(oSQLStat.value,message);
			}
			oDocRecInfo.m_nDocIndex = oDocIndex.value;

            oDocRecInfo.m_nDocSize = DocSize;
            try {

				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
				try
				{
					port = (short)(Short.parseShort(tempstr2));	
				}
				catch(NumberFormatException e)
				{
					BError = true;
				}

				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
				time5 = System.currentTimeMillis();
				if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
				{
					CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP: "+oHomeAdd.value+": Port: "+oHomePort.value);
					CPISIOInterface.ISAddDocFromBuffer1_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value, 
							oDocRecInfo,oDocDBData,buffer,oDocOffset.value,oHomeAdd.value,oHomePort.value,Version,cabinetName,oSMSType.value, 
							JtsIsrvr,oneDocumentPerPNFileFlag);

				}
				else
				{
					CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");

					
					CPISIOInterface.ISAddDocFromBuffer1_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value, 
							oDocRecInfo,oDocDBData,buffer,oDocOffset.value,tempstr1,port,Version,cabinetName,oSMSType.value, 
							JtsIsrvr,oneDocumentPerPNFileFlag);
				}
				time6 = System.currentTimeMillis();
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = After ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			} 
            catch (JPISException ISExcep) {
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/JPISException",
										oSQLStat.errorMsg,false,null,ISExcep);
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
				try {
					JtsIsrvr.NGOISDeleteDoc(cabinetName,VolumeId,oDocIndex.value,oSQLStat);
					if (oSQLStat.value != 0) {
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISDeleteDoc",
								oSQLStat.errorMsg,false,null);
					}
				}
				catch (JtsException Excep) {
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISDeleteDoc",
										Excep.errorMsg,false,null,Excep);
				}
				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;
			}
			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value ;
			if (oReplicateType.value == 'L')
			{
				 endtime = System.currentTimeMillis();
			if (CImageServer.ISPACKTIMELOG)
			{
					String TimeMessage = "Time taken by file in AddDocumentFromBuffer"
					+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)
					+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
					CPISGeneral.ErrorLog_MT(0,0, "AddDocumentFromBuffer",
											TimeMessage, false, null);
			}
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before returning from AddDocumentFromBuffer for replication type 'L':\r\n\t<VolumeId>"
										  +VolumeId+"</VolumeId> <DocIndex>"+oDocIndex.value+"</DocIndex>");
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				return;
			}
			//Replication
			try
			{
				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas,oSQLStat);
				if(oSQLStat.value !=0)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<ErrorCode>"+oSQLStat.value+"</ErrorCode>");
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISGetSitesForAllVolumes",
												oSQLStat.errorMsg,false,null);
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,oSQLStat.errorMsg);
				}
			}
			catch(JtsException Excep) 
			{
				int JtsCode = Excep.getErrorCode();
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<JtsCode>"+JtsCode+"</JtsCode>");
				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISGetSitesForAllVolumes",
											Excep.errorMsg,false,null,Excep);
				message="AddDocumentFromBuffer/NGOISGetSitesForAllVolumes : "+Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");

			CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
			vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));
			if(vSiteList == null || (vSize = vSiteList.size()) == 0) 
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				return;
			}
			JPDBISSite[] oSiteList = new JPDBISSite[vSize];
			if (vSiteList != null) {
				vSize = vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}
			JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
			int i;
			for(i = 0; i < vSize;i++)
			{
				oRepStatList[i] = new JPISDocRepStat();
				oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus = false; 
			}
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			// Constructed for its side effects only; the instance is not kept
			new CPISReplication(JtsIsrvr,cabinetName,VolumeId,oDocIndex.value,DocSize,oHomeSite.value,UserIndex,oDocRecInfo,oDocDBData,null,buffer,2);

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			JPISBoolean Error1 = new JPISBoolean(false);
			for(i = 0;i < vSize; i++)
			{
				CPISReplication replicas = new CPISReplication(JtsIsrvr,oRepStatList[i].m_sSiteId,oSiteList[i].m_strPath,
								oSiteList[i].m_nPortId,Error1);
				replicas.start();
			}
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After CPISReplication loop:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			// Wait until all replication threads have finished
			while(CPISReplication.replicationGroup.activeCount() != 0)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					CImageServer.JerrLog.error("",e);
				}
			}


			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			if(Error1.getValue() == true)
			{
				JPISException excp = new JPISException(-6025,"Error in document addition");
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocumentFromBuffer =Error in document addition:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
										+"<Error>"+Error1.getValue()+"</Error>");
				}
				CPISGeneral.ErrorLog_MT(3,-6025,"AddDocumentFromBuffer",
										"Error in document addition",false,null);
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw excp;
			}
			
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before returning from AddDocumentFromBuffer for replication type 'A':\r\n\t<VolumeId>"
										  +VolumeId+"</VolumeId>");
			
			return;
		}// outer try close	
		catch(Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddDocumentFromBuffer/Exception",

												e.getMessage(),false,null,e);
			message="AddDocumentFromBuffer/Exception : "+e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch(Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddDocumentFromBuffer/Error",

												er.getMessage(),false,null,er);
			message="AddDocumentFromBuffer/Error : "+er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
	} // AddDocumentFromBuffer1



	 public static void AddDocumentMigration_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, 
	 String UserIndex, String srvrType, JPISIsIndex NewIsIndex) throws JPISException
	 {
	 	try
	 	{
	 		
	 		if (CImageServer.VolumeIdInfo.isEmpty()){
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentMigration_MT : VolumeIDMapping.xlsx is not initialised" + VolumeId + "</VolumeId> <FileName>"+ FileName +"</FileName> <JtsCode>"+ JtsCon +"</JtsCode>");
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT", "VolumeIDMapping.xlsx is not initialised" , false, null);
            	String message = "AddDocumentMigration_MT : VolumeIDMapping.xlsx is not initialised " + FileName;
				throw new JPISException(-6001, message);
			}
			int position = FileName.lastIndexOf("/");
			String filepathh = FileName.substring(0, position);
			if (CImageServer.VolumeIdInfo.get(filepathh)==null){
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentMigration_MT : No Volume ID specified in VolumeIDMapping.xlsx for file:" + VolumeId + "</VolumeId> <FileName>"+ FileName +"</FileName> <JtsCode>"+ JtsCon +"</JtsCode>");
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT", "VolumeId is not specified in VolumeIDMapping.xlsx for file: " + FileName , false, null);
            	String message = "AddDocumentMigration_MT : No Volume ID specified in VolumeIDMapping.xlsx for file: " + FileName;
				throw new JPISException(-6001, message);
			}
			
			try{
				VolumeId = Short.parseShort(CImageServer.VolumeIdInfo.get(filepathh));
			}
			catch(NumberFormatException e){
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("Invalid VolumeId is specified in VolumeIDMapping.xlsx for file:" + VolumeId + "</VolumeId> <FileName>"+ FileName +"</FileName> <JtsCode>"+ JtsCon +"</JtsCode>");
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT", "Invalid VolumeId is specified in VolumeIDMapping.xlsx for file: " + FileName , false, null);
            	String message = "AddDocumentMigration_MT : Invalid Volume ID specified in VolumeIDMapping.xlsx for file: " + FileName;
				throw new JPISException(-6001, message);
			}
			
			CPISDocumentTxn.AddDocumentMigration1_MT(JtsCon, JtsAddress, PortId, cabinetName, VolumeId, FileName, oDocDBData, UserIndex, srvrType, NewIsIndex);

				return;
		} catch (JPISException Excep) {
			CPISGeneral.ErrorLog_MT(3, Excep.m_nError, "AddDocumentMigration_MT", Excep.m_strMsg, false, null, Excep);
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + Excep.m_nError + "</ErrorCode>");
			throw Excep;
	    } 
	 }

// CPISDocumentTxn.class: Transaction object implementing document level transactions

	

        // AddDocumentMigration1_MT: adds a document file to a volume
        //
        // JtsConnection   JtsCon             : Socket Handle
        // String         JtsAddress         : JTS Address
        // short          PortId             : JTS Port Id
        // String         cabinetName        : Cabinet Name
        // short          VolumeId           : VolumeId
        // String         FileName           : FileName of the file to be added
        // JPDBRecoverDocData oDocDBData     : ISUtil.JPDBRecoverDocData object having all the attributes to be added
        // String         UserIndex          : User index of the document
        // String         srvrType           : Server type ("JTS" or application server)
        // JPISIsIndex    NewIsIndex         : Output parameter as ISUtil.JPISIsIndex for having the successful
        //                                     document added
        // <output>
        // JPISIsIndex    NewIsIndex         : Output parameter as ISUtil.JPISIsIndex for having the successful
        //                                     document added
        // throws JPISException
	
	public static void AddDocumentMigration1_MT(JtsConnection JtsCon, String JtsAddress, short PortId,
                                                String cabinetName,short VolumeId, String FileName, JPDBRecoverDocData oDocDBData,String UserIndex,String srvrType,
                                                JPISIsIndex NewIsIndex) throws JPISException
        {
           	
                time1 = System.currentTimeMillis();
                if (CImageServer.DebugLog.isDebugEnabled())
		        CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t<VolumeId>"
			         + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");

                int vSize = 0 , PageCount = 1, lVolBlockId = -1; 

                Vector vSiteList = new Vector<>();
                Vector vVolReplicas = new Vector<>();

                JtsImgSrvr JtsIsrvr = null;
                boolean JtsCloseConFlag = false;

                String message = null;

                Hashtable VolumeSitesLocal = new Hashtable<>();

                String ISEncoding  = CImageServer.ISEncoding;

                String PasswordAlgorithm = null,EncrKey = null;
 
                String EFileName = null,EncrServiceClass = null;

                String FileExt = "";

 		File hFile;

                int OrgDocSize;

                try
                {
                        if((JtsCon == null) && (JtsAddress == null))
                        {
                                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT",
                                                "Invalid Socket Handle or Connection parameters to connect to Transaction Server.",false,null);

                                message = "AddDocumentMigration_MT : Invalid Socket Handle or Connection parameters "
                                                + "to connect to Transaction Server.";
                                throw new JPISException(-6001, message);
                        }
                        if((PortId < 0) || (PortId > 65535))
                        {
                                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT",
                                                "Invalid PortId specified.",false,null);
                                message = "AddDocumentMigration_MT : Invalid PortId : " 
                                                + PortId + " specified.";

                                throw new JPISException(-6001, message);
                        }

                        if(cabinetName == null)
                        {
                                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT",
                                                "Invalid cabinet name specified.",false,null);
                                message = "AddDocumentMigration_MT : Invalid Cabinet Name : " 
                                                +  cabinetName + " specified.";
                                throw new JPISException(-6001, message);
                        }
                        if(VolumeId <= 0)
                        {
                                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT",
                                                "Invalid VolumeId specified.",false,null);
                                message = "AddDocumentMigration_MT : Invalid Volume ID : " 
                                                + VolumeId + " specified.";
                                throw new JPISException(-6001, message);
                        }
                        if(UserIndex == null) 
			{
                                UserIndex = new String("");
			}
                        if(FileName == null)
                        {
                                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT",
                                                "Invalid Filename specified.",false,null);

                                message = "AddDocumentMigration_MT : Invalid File Name : " 
                                                + FileName + " specified.";
                                throw new JPISException(-6001, message);
                        }
                        if(NewIsIndex == null)
                        {
                                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT",
                                                "Invalid Output Parameter For NewIsIndex:NULL specified.",false,null);

                                message = "AddDocumentMigration_MT : Invalid Output Parameter For "
                                                + "NewIsIndex : " + NewIsIndex + " specified.";
                                throw new JPISException(-6001, message);
                        }
                     	if (CImageServer.DebugLog.isDebugEnabled())
		        	CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>"
					 + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			
                        try
                        {
			    	hFile = new File(FileName);

				boolean fileFlag = hFile.isFile();				
			        if(!fileFlag)
				{
					CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT",
					   	  "Specified file " + FileName + " not found.",false,null);

					message = "AddDocument_MT : Specified File : " + FileName + " not found.";
					throw new JPISException(-6004, message);
				}  
				OrgDocSize = (int) hFile.length();

                                int fileExtPos = FileName.lastIndexOf(".") ;
					  
                                if (fileExtPos > -1) {
                                	FileExt = FileName.substring(fileExtPos+1).trim();
                                }

                                PdfUtils pdfUtils = new PdfUtils();
                                if("pdf".equalsIgnoreCase(FileExt) || "PDF".equalsIgnoreCase(FileExt)) {
                                        PageCount = 0;
                                        try
                                        {
                                                PageCount = pdfUtils.GetPageCountPDF(FileName,0);
                                                System.out.println("nNoOfPages pdf" + PageCount);
                                        } catch (Exception ex)
                                        {
                                        }
                        	}	

                                if("tif".equalsIgnoreCase(FileExt) || "tiff".equalsIgnoreCase(FileExt)) {
                                        try
                                        {
                                                PageCount = Tif6.getPageCount(FileName);
                                                System.out.println("nNoOfPages Tiff" + PageCount);
                                        } catch(Exception ipex)
                                        {
                                        }
			        }

				if(OrgDocSize == 0) // cannot determine the file size
				{ 
					CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
					   	  "Unable to find the size of source file." + FileName,false,null);
					message = "AddDocument_MT : Unable to find the size of source file : " 
							  + FileName;
					throw new JPISException(-7000, message);
				} 
			}
			catch(NullPointerException Excep)
			{
                               
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
                                                    		    "FileName cannot be NULL.",false,null,Excep);
			    	message = "AddDocument_MT : FileName cannot be NULL.";
			    	throw new JPISException(-6001, message);
			} 
			catch(SecurityException Excep)
			{
				// handle security exception for the file
				String Message = Excep.getMessage();
                                
				CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
                                                    		    Message,false,null,Excep);

			    	message = "AddDocument_MT : " + Message;
			    	throw new JPISException(-7000, message);
			}
                        time2 = System.currentTimeMillis();
                  	if (CImageServer.DebugLog.isDebugEnabled())
		        	CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>"
					 + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                       
                        if(!srvrType.equalsIgnoreCase("JTS") && !srvrType.equalsIgnoreCase("") && srvrType!=null) // application server
                        {
                                if(CImageServer.AppServers.isEmpty())
                                {
                                        if(CImageServer.IsJNDI)
                                        {
                                                try
                                                {
                                                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                                                        JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
                                                                        CImageServer.ISJndiContextFactory,
                                                                        CImageServer.ISLookupBean,
                                                                        CImageServer.ISUrlPackagePrefix,
                                                                        CImageServer.ISPartitionName);
                                                        JtsCloseConFlag = true;
                                                }
                                                catch(JtsException JtsExcep)
                                                {
                                                        JtsIsrvr = null;
                                                        int JtsCode = JtsExcep.getErrorCode();
                                                        if (CImageServer.DebugLog.isDebugEnabled())
                                                                CImageServer.DebugLog.debug("AddDocumentMigration_MT = JTS "
                                                                                + "Connection(IsJNDI) failed:\r\n\t<VolumeId>"
                                                                                + VolumeId + "</VolumeId> <FileName>" + FileName 
                                                                                + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                                                        CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false,null, JtsExcep);

                                                        message = "AddDocumentMigration_MT : " + JtsExcep.errorMsg;
                                                        throw new JPISException(JtsCode, message);
                                                }
                                        }
                                }
                                else 
                                {
                                        try
                                        {
                                                JtsIsrvr = new JtsImgSrvr(ISEncoding);
                                                JtsIsrvr.NGOConnectToServer(JtsAddress);
                                                JtsCloseConFlag = true;
                                        }
                                        catch(JtsException JtsExcep)
                                        {
                                                JtsIsrvr = null;
                                                int JtsCode = JtsExcep.getErrorCode();
                                                if (CImageServer.DebugLog.isDebugEnabled())
                                                        CImageServer.DebugLog.debug("AddDocumentMigration_MT = "
                                                                        + "JTS Connection failed:\r\n\t<VolumeId>"
                                                                        + VolumeId + "</VolumeId> <FileName>" + FileName 
                                                                        + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                                                CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocumentMigration_MT", 
                                                                JtsExcep.errorMsg, false,null, JtsExcep);

                                                message = "AddDocumentMigration_MT : " + JtsExcep.errorMsg;
                                                throw new JPISException(JtsCode, message);
                                        }
                                }
                        }
                        else if (JtsCon == null) // JTS case
                        {
                                try
                                {
                                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                                        JtsCloseConFlag = true;
                                }
                                catch(JtsException JtsExcep)
                                {
                                        JtsIsrvr = null;
                                        int JtsCode = JtsExcep.getErrorCode();
                                        if (CImageServer.DebugLog.isDebugEnabled())
                                                CImageServer.DebugLog.debug("AddDocument_MT = "
                                                                + "JTS Connection(JTS) failed:\r\n\t<VolumeId>"
                                                                + VolumeId + "</VolumeId> <FileName>" + FileName 
                                                                + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                                        CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", 
                                                        JtsExcep.errorMsg, false,null, JtsExcep);

                                        message = "AddDocument_MT : " + JtsExcep.errorMsg;
                                        throw new JPISException(JtsCode, message);
                                }
                        }
                        else // JTS connection object passed
                        {
                                JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);
                        }
                        if (CImageServer.DebugLog.isDebugEnabled())
                                CImageServer.DebugLog.debug("AddDocumentMigration_MT = After connecting JTS "
                                                + "and before NGOISAddDocument call:\r\n\t<VolumeId>"
                                                + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                        JPDBShort oHomeSite = new JPDBShort();
                        JPDBString oHomeAdd = new JPDBString();
                        JPDBShort oHomePort = new JPDBShort();
                        JPDBString oVolumeName = new JPDBString();
                        JPDBShort oVolBlockSize = new JPDBShort();
                        JPDBInteger oDocIndex = new JPDBInteger();
                        JPDBInteger oVolBlockId = new JPDBInteger();
                        JPDBString oVolBlockPath = new JPDBString();
                        JPDBInteger oDocOffset = new JPDBInteger();
                        JPDBInteger oSQLStat = new JPDBInteger();
                        JPDBChar oReplicateType = new JPDBChar();
                        JPDBChar oVolEncrFlag = new JPDBChar();
                        JPDBString oEncrKey = new JPDBString();
                        JPDBString oPasswordAlgorithm = new JPDBString();
                        JPDBString oEncrServiceClass = new JPDBString();
                        JPDBShort oSMSType = new JPDBShort();
                        char VolEncrFlag;
			JPDBString oFileType = new JPDBString();

                        JPDBString oSiteName = new JPDBString();
                        JPDBChar oRepType = new JPDBChar();
			JPDBString oneDocumentPerPNFileFlag = new JPDBString();

	 		// retrieve volume encryption & password key
			try
			{
			    	JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite,oSiteName,
							   oVolumeName, oVolBlockSize,oRepType,
							   oVolBlockPath,oSQLStat,oVolEncrFlag, 
							   oPasswordAlgorithm, oEncrKey,
                                                           oEncrServiceClass, oneDocumentPerPNFileFlag);    
                                if(oSQLStat.value != 0)
                                {
                                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocumentMigration_MT", 
                                                                oSQLStat.errorMsg, false, null);
                                        message = " AddDocument_MT : " + oSQLStat.errorMsg;
					if(JtsCloseConFlag)
                                        	JtsIsrvr.NGOCloseConnection();
                                        throw new JPISException(oSQLStat.value, message);
                                }

                                VolEncrFlag = oVolEncrFlag.value;
                                EncrKey = oEncrKey.value;
                                PasswordAlgorithm = oPasswordAlgorithm.value;
                                EncrServiceClass = oEncrServiceClass.value;
			}
			catch(JtsException Excep)
			{
			    	int JtsCode = Excep.getErrorCode();
				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocumentMigration_MT", 
                                                        Excep.errorMsg, false, null, Excep);

                                message = " AddDocument_MT : " + Excep.errorMsg;
                                if(JtsCloseConFlag)
                                        JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode, message);
			}

  		    	int DocSize;
			
			if(VolEncrFlag == 'Y')	
			{
				// build the encrypted file name in the cache directory
				String tmpFile = FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator")) + 1);

				EFileName = (new StringBuilder(CImageServer.CacheDir.getPath())).append(System.getProperty("file.separator")).append(tmpFile).toString();

			    	// encrypt the file
                                try
                                {
                        
                                	if(EncrServiceClass != null && !"".equals(EncrServiceClass))
                                	{
		        	 	    	try
					    	{
							Class customEncryClass = Class.forName(EncrServiceClass);
							ISEncryptionService obj = (ISEncryptionService) customEncryClass.newInstance();
							obj.encryptDoc(FileName, EFileName);
		 		    	   	}	
				    		catch(ClassNotFoundException cnfe)
				    		{
		         	            CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
					      	   "Custom Encrypted Class not found.",false,null,cnfe);
			           			   
					    	    message = "AddDocumentMigration_MT : Custom Encrypted Class not found.";
					    	    throw new JPISException(-6001, message);
				    		}
				    		catch(IllegalAccessException iae)
				    	    	{
						     CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
					      	   		"Not able to access Custom Encryption.",false,null,iae);
					     
						    message = "AddDocumentMigration_MT : Not able to access Custom Encryption.";
						    throw new JPISException(-6001, message);
				    	   	}
				    		catch(IllegalArgumentException iaex)
				    		{
						    CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
				      	   		 "Illegal argument in custom encryption method.",false,null,iaex);
	
						    message = "AddDocumentMigration_MT : Illegal argument in custom encryption method.";
					     	    throw new JPISException(-6001, message);
                			    	}
				    		catch(Exception e)
				    		{
					    	    String Message = e.getMessage();
				   	    	    CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", 
                                                   		   Message, false,null, e);

			   	            message = "AddDocument_MT : " + Message;
				   	    throw new JPISException(-7000, message);
				    		}
                                	}
                                	else
						CPISSecureTxn.EncryptDoc_MT(FileName,
				                     PasswordAlgorithm, EncrKey, EFileName);

                                }
                                catch(JPISException ISExcep)
                                {
					if(JtsCloseConFlag)
                                        	JtsIsrvr.NGOCloseConnection();
                                        throw ISExcep;
                                }

				// get file size of the encrypted file
				try
				{

				    hFile = new File(EFileName);

				    boolean fileFlag = hFile.isFile();				
			            if(!fileFlag)
				    {
					    CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT",
							  "Specified Encrypted file " + EFileName + " not found.",false,null);

					    message = "AddDocument_MT : Specified Encrypted File : " 
							  + EFileName + " not found.";
					    throw new JPISException(-6004, message);
				    }  

				     DocSize = (int) hFile.length();

				     if(DocSize == 0) // cannot determine the file size
				     { 
					     CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
							  "Unable to find the size of Encrypted file." + EFileName, false, null);

					     message = "AddDocument_MT : Unable to find the size of Encrypted file : " 
							  + EFileName;
					     throw new JPISException(-7000, message);
				     }
				}
				catch(NullPointerException Excep)
				{
				    CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT",
						    	    "Encrypted FileName cannot be NULL.",false,null,Excep);
				    message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
				    throw new JPISException(-6001, message);
				} 
				catch(SecurityException Excep)
				{
				    // handle security exception for the file
				    String Message = Excep.getMessage();
				    CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT",
						    	    Message,false,null,Excep);

			    	    message = "AddDocument_MT : " + Message;
			    	    throw new JPISException(-7000, message);
				}
			}
			else
			{
				DocSize = OrgDocSize;
			}	
		    
		        JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock(); 
		        JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();
	
			oSQLStat = new JPDBInteger();
		
			try
			{
			    	oVolBlockId = new JPDBInteger();
				oDocIndex = new JPDBInteger();
				oDocOffset = new JPDBInteger();
			    	oVolumeName = new JPDBString();
			    	oVolBlockSize = new JPDBShort();
			    	oReplicateType = new JPDBChar();
			    	oHomeSite = new JPDBShort();
				oVolBlockPath = new JPDBString();


				// extract the file extn.
				int fileExtPos = FileName.lastIndexOf(".") ;
					  
				if (fileExtPos > -1) {
					FileExt = FileName.substring(fileExtPos+1).trim();
				}

				time3 = System.currentTimeMillis();
				JtsIsrvr.NGOISAddDocument(cabinetName,VolumeId,DocSize,
							  UserIndex,oDocIndex,oVolBlockId,
							  oVolBlockPath,oDocOffset,oVolumeName,
							  oVolBlockSize,oReplicateType,
							  oHomeSite,oHomeAdd,oHomePort,oSQLStat,oSMSType,OrgDocSize, VolEncrFlag,FileExt,oFileType);

				if(oSQLStat.value == 0 || oSQLStat.value == 60040)
				{
					// proceed to add document
					;
				}
				else
				{
				    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocument", 
						    oSQLStat.errorMsg, false, null);
				    if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"
				      	  + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>"
					  + oSQLStat.value + "</SQLStat>");
					if(JtsCloseConFlag)
                                        	JtsIsrvr.NGOCloseConnection();
				    message = "AddDocument_MT/NGOISAddDocument : " + oSQLStat.errorMsg;
				    throw new JPISException(oSQLStat.value, message);
				}
			}
			catch(JtsException Excep)
			{

			    	int JtsCode = Excep.getErrorCode();
				if (CImageServer.DebugLog.isDebugEnabled())
				    	CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"
				      		+ VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>"
						+ oSQLStat.value + "</JtsCode>");

				CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocument", 
						Excep.errorMsg, false, null, Excep);
			    	message = "AddDocument_MT/NGOISAddDocument : " + Excep.errorMsg;
				if(JtsCloseConFlag)
                                	JtsIsrvr.NGOCloseConnection();
			    	throw new JPISException(JtsCode, message);
			}
			

	                time4 = System.currentTimeMillis();

			if (CImageServer.DebugLog.isDebugEnabled())
				    CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>"
				      + VolumeId + "</VolumeId> <FileName>" + FileName +  "</FileName> <DocOffset>"
				      + oDocOffset.value + "</DocOffset> <DocIndex>"
				      + oDocIndex.value + "</DocIndex> <VolBlockId>"
				      + oVolBlockId.value + "</VolBlockId>");

			
			lVolBlockId = oVolBlockId.value;
                        String Version = "4.0";
			// no VolBlock Id found, create one
			if(oSQLStat.value == 60040)
			{
			   	  
					  if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>"
					  	+ VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");

					do
					{
						// create a volume block
						oBlockRecInfo.m_sHomeSite = oHomeSite.value;
						oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
                                                oBlockRecInfo.m_strVolumeName = oVolumeName.value;
						oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
						oBlockRecInfo.m_cReplicateType = oReplicateType.value;
						oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;

				boolean BError = false;
                                short port = (short)0;
                                String tempstr1 = "";
				String tempstr2 = "";
				try{
					// SMS address configured for the home site, if any
					tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
					tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
					try{
						port = Short.parseShort(tempstr2);
					}
					catch(NumberFormatException e) { BError = true; }

					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug(
								"AddDocumentMigration_MT = Before "
								+ "ISCreateIntermediateVolBlock_MT:\r\n"
								+ "\t<VolumeId>" + VolumeId
								+ "</VolumeId> <FileName>" + FileName
								+ "</FileName>");

					if(! (tempstr1.equalsIgnoreCase("") ||
							tempstr2.equalsIgnoreCase("") || BError) ){
						CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+port + ":");
						CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,oHomeSite.value,
								oBlockRecInfo,tempstr1,port, oVolBlockId.value,Version);
					}
					else{
						CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,oHomeSite.value,
								oBlockRecInfo,oHomeAdd.value,oHomePort.value,oVolBlockId.value,Version, cabinetName,oSMSType.value,JtsIsrvr);
					}
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug(
								"AddDocumentMigration_MT = After "
								+ "ISCreateIntermediateVolBlock_MT:\r\n"
								+ "\t<VolumeId>" + VolumeId
								+ "</VolumeId> <FileName>" + FileName
								+ "</FileName> <VolBlockId>" + oVolBlockId.value
								+ "</VolBlockId>");

				} catch( JPISException ISExcep ) {
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug(
								"AddDocumentMigration_MT = "
								+ "ISCreateIntermediateVolBlock_MT failed:\r\n"
								+ "\t<VolumeId>" + VolumeId
								+ "</VolumeId> <FileName>"
								+ FileName + "</FileName>"
								+ " <ErrorCode>" + ISExcep.m_nError
								+ "</ErrorCode>");
                                        if(JtsCloseConFlag)
                                                JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}

						lVolBlockId = oVolBlockId.value;
						oVolBlockId =  new JPDBInteger();

						// repeat the add document transaction with the new volume block
						try 
						{
							JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,
										 VolumeId, DocSize, UserIndex, lVolBlockId,
										 oDocIndex, oVolBlockId, oVolBlockPath, 
										 oDocOffset, oVolumeName,
										 oVolBlockSize, oReplicateType, oHomeSite,
										 oHomeAdd, oHomePort, oSQLStat, OrgDocSize,VolEncrFlag,FileExt,oFileType);

							if (!(oSQLStat.value == 0 || oSQLStat.value == 60040)) {
								CPISGeneral.ErrorLog_MT(2, oSQLStat.value,
										"AddDocument_MT/NGOISAddDocWithVolBlockCreation",
										oSQLStat.errorMsg, false, null);
								if (CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog
											.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>"
													+ VolumeId + "</VolumeId> <FileName>"
													+ FileName + "</FileName> <SQLStat>"
													+ oSQLStat.value
													+ "</SQLStat>");
        	                                                if(JtsCloseConFlag)
                	                                                JtsIsrvr.NGOCloseConnection();
								message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : "
											+ oSQLStat.errorMsg;
								throw new JPISException(oSQLStat.value,
										message);
							}
						}
						 catch(JtsException Excep) 
						 {
							int JtsCode = Excep.getErrorCode();
							CPISGeneral.ErrorLog_MT(5, JtsCode,
									"AddDocument_MT/NGOISAddDocWithVolBlockCreation",
									Excep.errorMsg, false, null, Excep);

							if (CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog
										.debug(
												"AddDocument_MT = NGOISAddDocWithVolBlockCreation failed "
														+ "Deleting VolBlock:\r\n"
														+ "\t<VolumeId>" + VolumeId
														+ "</VolumeId> <FileName>"
														+ FileName
														+ "</FileName> <JtsCode>"
														+ JtsCode
														+ "</JtsCode>");

							try 
							{
								if(! (tempstr1.equalsIgnoreCase("") || 	tempstr2.equalsIgnoreCase("") || BError) )
								{
									CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+port + ":");
									CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,oHomeSite.value,
                                                                                                            lVolBlockId,oVolBlockPath.value,
											    tempstr1,port,(short)-1,(short)-1,Version);
								}
								else
									CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,oHomeSite.value,
									                    lVolBlockId,oVolBlockPath.value,
											    oHomeAdd.value,oHomePort.value,(short)-1,(short)-1,Version);
							}
							catch(JPISException ISExcep)
							{

								CPISGeneral.ErrorLog_MT(1,
									ISExcep.m_nError,
									"AddDocument_MT/DeleteVolume_MT",
										  "ISDeleteVolBlock failed "
										  + "for VolBlockId = "
										  + oVolBlockId.value + " "
										  + ISExcep.m_strMsg,
										  false, null, ISExcep);
							}
							message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : "
										  + Excep.errorMsg;
        	                                        if(JtsCloseConFlag)
                	                                        JtsIsrvr.NGOCloseConnection();
							throw new JPISException(JtsCode, message);

						} // end of exception catch 
					   
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog
									.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>"
											+ VolumeId
											+ "</VolumeId> <FileName>"
											+ FileName + "</FileName>");
						
				} while (oSQLStat.value == 60040);
				
				

			} // if for 60040
			

			oDocRecInfo.m_nDocIndex = oDocIndex.value;
			oDocRecInfo.m_nDocSize = DocSize;

			// add page to the block
			try
			{

				boolean BError = false;
                                short num =0;

				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);

				try{
					num = Short.parseShort(tempstr2);
		}catch(NumberFormatException e) { BError = true; }

			    if (CImageServer.DebugLog.isDebugEnabled())
				    CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>"
					       + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                            time5 = System.currentTimeMillis();	
			    if(VolEncrFlag == 'Y')
			    {
				   if(! (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) ){
					CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+num + ":");
						CPISIOInterface.ISAddDocMigration_MT(VolumeId, oHomeSite.value, lVolBlockId,
							   oVolBlockPath.value,
							   oDocRecInfo, oDocDBData,
							   EFileName, oDocOffset.value,
							   oHomeAdd.value, oHomePort.value, Version, 
							   cabinetName,oSMSType.value, JtsIsrvr,oDocIndex.value,FileExt, oFileType.value, oneDocumentPerPNFileFlag);
		   }
		   else{
						CPISIOInterface.ISAddDocMigration_MT(VolumeId, oHomeSite.value, lVolBlockId,
	                                                        oVolBlockPath.value,
        	                                                oDocRecInfo, oDocDBData,
                	                                        EFileName, oDocOffset.value,
                        	                                oHomeAdd.value, oHomePort.value, Version,
									cabinetName,oSMSType.value, JtsIsrvr,oDocIndex.value,FileExt,oFileType.value, oneDocumentPerPNFileFlag);
		   }
			    }
			    // add page to the block
			    else
			    {
				   if(! (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) ){
					CPISGeneral.ErrorLog(6,0,"RegisterConnection","Connecting to SMS using IP:" + tempstr1 + ": Port :"+num + ":");
					CPISIOInterface.ISAddDocMigration_MT(VolumeId, oHomeSite.value, lVolBlockId,
								   oVolBlockPath.value,
								   oDocRecInfo,
								   oDocDBData,
								   FileName, oDocOffset.value,
								   oHomeAdd.value, oHomePort.value, Version,
									cabinetName,oSMSType.value, JtsIsrvr,oDocIndex.value,FileExt, oFileType.value, oneDocumentPerPNFileFlag);	
			 			}
			else{		
						CPISIOInterface.ISAddDocMigration_MT(VolumeId, oHomeSite.value, lVolBlockId,
	                                                        oVolBlockPath.value,
        	                                                oDocRecInfo, oDocDBData,
                	                                        FileName, oDocOffset.value,
                        	                                oHomeAdd.value, oHomePort.value,
									Version, cabinetName,oSMSType.value, JtsIsrvr,oDocIndex.value,FileExt,oFileType.value, oneDocumentPerPNFileFlag); 
			}
		   }
			    time6 = System.currentTimeMillis();
			    if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>"
					 + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			}
			catch(JPISException ISExcep)
			{
			    	if (CImageServer.DebugLog.isDebugEnabled())
				    	CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc"
						+ " from DB:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" 
						+ FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");

			            // delete the document from data base
			            try
			            {
					     JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId,
								    oDocIndex.value, oSQLStat);

					    if(oSQLStat.value != 0)
					    {
						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISDeleteDoc",
								oSQLStat.errorMsg, false, null);
					    }

			            }
			            catch(JtsException Excep)
			            {
				            int JtsCode = Excep.getErrorCode();
				            CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISDeleteDoc", 
							    Excep.errorMsg, false, null, Excep);
			            }
				    if(JtsCloseConFlag)
                                        JtsIsrvr.NGOCloseConnection();
				// throw the document exception if any
			    	throw ISExcep;
			}

			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value;
			NewIsIndex.m_nPageNumber = PageCount;
			NewIsIndex.m_nDocSize  = DocSize;
			

                        // replication with respect to the volume block
                        // is to be done here, if 'L' return now
                        // else continue with the following procedures

                        if(oReplicateType.value == 'L')
                        {
                                endtime = System.currentTimeMillis();
                                if(CImageServer.ISPACKTIMELOG)
                                {
                                        String TimeMessage = new StringBuilder().append("Time taken by file: ").append(FileName)
                                                        .append(" in AddDocument_MT").append("\t\t").append(time2 - time1).append("\t")
                                                        .append(time3 - time2).append("\t").append(time4 - time3).append("\t").append(time5 - time4)
                                                        .append("\t").append(time6 - time5).append("\t").append(endtime - time6)
                                                        .append("\tTotal Time : ").append(endtime - time1).toString();
                                        CPISGeneral.ErrorLog_MT(0, 0, "AddDocumentMigration_MT", TimeMessage, false, null);
                                }
                                if (CImageServer.DebugLog.isDebugEnabled())
                                        CImageServer.DebugLog.debug("AddDocumentMigration_MT = Before returning from AddDocumentMigration_MT for replication type 'L':\r\n\t<VolumeId>"
                                        + VolumeId + "</VolumeId> <DocIndex>" + oDocIndex.value + "</DocIndex> <FileName>"
                                        + FileName + "</FileName>");
                                if(JtsCloseConFlag)
                                        JtsIsrvr.NGOCloseConnection();
                                return;
                        }

			try
			{
				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas,
				                                oSQLStat);
				if (oSQLStat.value != 0)
				{
						if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocument_MT = "
							+  "NGOISGetSitesForAllVolumes failed:\r\n\t"
							+ "<VolumeId>" + VolumeId + "</VolumeId> "
							+ "<FileName>" + FileName + "</FileName> <ErrorCode>"
							+ oSQLStat.value + "</ErrorCode>");

						CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISGetSitesForAllVolumes",
							 oSQLStat.errorMsg, false, null);
						if(JtsCloseConFlag)
                                       			JtsIsrvr.NGOCloseConnection();
						throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
				}
			}
			catch(JtsException Excep)
			{
		    	int JtsCode = Excep.getErrorCode();
			if (CImageServer.DebugLog.isDebugEnabled())
			     CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"
			     + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>"
			     + JtsCode + "</JtsCode>");
			CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes", 
					    Excep.errorMsg, false, null, Excep);
		    	message = "AddDocument_MT/NGOISGetSitesForAllVolumes : " + Excep.errorMsg;
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
		    	throw new JPISException(JtsCode, message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>"
				+ VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");

			CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);

			vSiteList = (Vector) VolumeSitesLocal.get( new Short(VolumeId));

			if(vSiteList == null || (vSize = vSiteList.size()) == 0)
			{
                                if(JtsCloseConFlag)
                                        JtsIsrvr.NGOCloseConnection();
				// no replication required
				return;
			}

                        JPDBISSite [] oSiteList = new JPDBISSite[vSize];  
			if(vSiteList != null)
			{
				vSize = vSiteList.size() ;   
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}

			JPISDocRepStat [] oRepStatList = new JPISDocRepStat[vSize];
			int i;
			
			for(i=0; i<vSize; i++)
			{
				oRepStatList[i] = new JPISDocRepStat();

				oRepStatList[i].m_sSiteId = oSiteList[i].m_nId; 
				oRepStatList[i].m_bDocStatus = false;
			}
			if (CImageServer.DebugLog.isDebugEnabled())
                                CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>"
                                + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");

			new CPISReplication(JtsIsrvr,cabinetName,
								VolumeId,
								oDocIndex.value,
								DocSize,
								oHomeSite.value,
								UserIndex, 
								oDocRecInfo, oDocDBData,
								FileName ,null,1);
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>"
				 + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			
			JPISBoolean Error =new JPISBoolean(false);

			for(i=0; i<vSize; i++)
			{
                            CPISReplication replicas = new CPISReplication(JtsIsrvr, oRepStatList[i].m_sSiteId, oSiteList[i].m_strPath, oSiteList[i].m_nPortId, Error);
			    replicas.start();
			}

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>"
				 + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");	

			// wait till the replication threads are over
                        while( CPISReplication.replicationGroup.activeCount() != 0 )
                        {
                                try
                                {
                                        Thread.sleep( 1000 );
                                }
                                catch( Exception e )
                                {
                                        CImageServer.JerrLog.error( "", e );
                                }
                        }
			// close the connection opened earlier
			if(JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			
			if(Error.getValue() == true)
			{

			   JPISException excp = new JPISException(-6025, 
										"Error in document addition");						   
			
			   CPISGeneral.ErrorLog_MT(3, -6025, 
				"AddDocument_MT", "Error in document addition",false,null);

			   if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT =" 
						   + "Error in document addition:\r\n\t<VolumeId>" 
						   + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>"
						   + " <Error>" + Error.getValue() + "</Error>");
				if(JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
 	 		 throw excp;
			} 

                        if(JtsCloseConFlag)
                                JtsIsrvr.NGOCloseConnection();
			if (CImageServer.DebugLog.isDebugEnabled())
				 CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocumentMigration_MT for replication type 'A':\r\n\t<VolumeId>"
				 + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
			return;
		}
                catch(Exception e)
                {
                        int JtsCode = -1000;
                        CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocumentMigration_MT/Exception", e.getMessage(), false, null,e);
                        message = "AddDocument_MT/Exception : " + e.getMessage();
                        if(JtsCloseConFlag)
                                JtsIsrvr.NGOCloseConnection();
                        throw new JPISException(JtsCode, message);
                }
                catch(Error er)
                {
                        int JtsCode = -1000;
                        CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocumentMigration_MT/Error", er.getMessage(), false, null,er);
                        message = "AddDocument_MT/Error : " + er.getMessage();
                        if(JtsCloseConFlag)
                                JtsIsrvr.NGOCloseConnection();
                        throw new JPISException(JtsCode, message);
                }
		finally
		{

			// delete the temporary encrypted file
			if(EFileName != null)
			{	
		    	    hFile = new File(EFileName);
		    	    if(hFile.exists())
			        hFile.delete();
			}
		}
                
        }
}
