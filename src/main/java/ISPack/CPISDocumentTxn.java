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

}
