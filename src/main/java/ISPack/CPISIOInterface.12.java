package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode{

/*
 * Retrieve a doc from remote SMS site and create local file.
 */
protected static void ISGetRemoteDocInFile_MT (JPISIsIndex		IsIndex,				
											   short			RemoteSiteId,		
											   String			RemoteSiteAdd,		
											   short			RemotePortId,		
											   int				RemoteVolBlockId,	
											   String			RemoteVolBlockPath,	
											   int				ReadSize,			
											   int				DocOffset,			
											   String			FileName,			
											   short			OldVolumeId,		
											   short			DiskId,
											   String Version) throws JPISException {

	int Stat,SMSStat;
	long time1 = 0, time2 = 0, time3 = 0, time4= 0, time5 = 0, time6 = 0, time7 = 0, time8 = 0 ,endtime = 0;
	time1=System.currentTimeMillis(); 
	if ( CImageServer.DebugLog.isDebugEnabled() )
	{
	CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
	}
	CSMSRqstr hRemoteSMS= new CSMSRqstr();
	FileOutputStream fwriteStream = null;
	String message=null;
	JPDBString	ImgFileName		= new JPDBString		();
	try{
		
		//Build image file name
		if( !CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,RemoteVolBlockId,RemoteSiteId,OldVolumeId,DiskId,Version,ImgFileName ))
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT", "Conversion failed while building Image File name", false,null);
			message="ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
			throw new JPISException (-6001, message);
		}

		JPDBString SMSLabel				= new JPDBString		();
		JPDBString	SMSFilePath		= new JPDBString		();

		Stat=CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel , SMSFilePath); 
		
		if( Stat != 0 )
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT", "Invalid SMS label length", false,null);
			message="ISGetRemoteDocInFile_MT : Invalid SMS label length";
			throw new JPISException (-6001, message );
		}
		time2=System.currentTimeMillis(); 

		SMSFilePath.value=SMSFilePath.value.concat(ImgFileName.value);
		CSMSFileStruct SMSFile	=	 new CSMSFileStruct ();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);

		time3=System.currentTimeMillis(); 
		if ( CImageServer.DebugLog.isDebugEnabled() )
		{
		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
		}
		ISConnectToRemoteSMS_MT( hRemoteSMS,RemoteSiteAdd,RemotePortId,false,null);
		
		try {
		  fwriteStream = new FileOutputStream(FileName);
		} catch (IOException e) {
			CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", "Exception occured while creating the file : "+FileName.trim()+" "+e.getMessage(), false,null,e);
			message=	"ISGetRemoteDocInFile_MT : Exception occured while creating the file : "+FileName.trim()+" "+e.getMessage();
			throw new JPISException (-6012,message );
		  }
		time4=System.currentTimeMillis(); 
		if ( CImageServer.DebugLog.isDebugEnabled() )
		{
		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
		}
		// Read the document in full chunks of 634880 bytes
		while( ReadSize >= 634880 )
		{
			
			byte[] outData = new byte[634880];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize   = 634880;
			
			try
			{
			if ( CImageServer.DebugLog.isDebugEnabled() )
			{
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
			}
			  SMSStat = hRemoteSMS.ReadFile( SMSFile,outData);
				
			  if ( SMSStat != 0) 
			  {
			 	if ( CImageServer.DebugLog.isDebugEnabled() )
			 	{
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
			 	}
				String	mess = new String(hRemoteSMS.m_errStr);
				mess = mess +" "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile",mess,false,null);
				try {
					fwriteStream.close();
				} catch (IOException e)
				{
				// do nothing
				}
				message="ISGetRemoteDocInFile_MT : "+mess;
				throw new JPISException ( SMSStat,message);
			  
			  }
			  if ( CImageServer.DebugLog.isDebugEnabled() )
			  {
			  CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
			  }
			  
			}
			catch(OutOfMemoryError ISExcep)
			{
				if ( CImageServer.DebugLog.isDebugEnabled() )
				{
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
				}
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while reading doc from RemoteSite", false,null,ISExcep);
			    try {
					if(fwriteStream != null)
						fwriteStream.close();
				} catch (IOException e) {
					//do nothing
				}
				message="ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
				throw new JPISException (-6018,message);
				
			}
			try
			{
			  fwriteStream.write(outData,0, Array.getLength(outData));
			  fwriteStream.flush();
			  DocOffset +=	634880;	  
			  ReadSize	-= 634880;
			}
				
		     catch(IOException ISExcep)
		 		  {
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", "Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(), false,null,ISExcep);
		  			try {
		  				fwriteStream.close();
					} catch (IOException e)
					{
					// do nothing
					}
		  			message="ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
		  			throw new JPISException (-6012,message );
					 
		 		  }
			 catch(OutOfMemoryError ISExcep)
		 		{
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while preparing doc on local disk", false,null,ISExcep);
					try {
						fwriteStream.close();
					} catch (IOException e)
					{
					// do nothing
					}
					message="ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
					throw new JPISException (-6018,message );
		 		}
		}
		
		time5=System.currentTimeMillis(); 
		

		
		if ( CImageServer.DebugLog.isDebugEnabled() )
		{
		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
		}
		// Read from SMS and write to file remaining data if exists.
		if((ReadSize > 0) && (ReadSize < 634880))
		{
			byte[] outData = new byte[ReadSize];
			SMSFile.m_nOffset = DocOffset;
		
			SMSFile.m_nSize	= ReadSize;
			try
			{
			  SMSStat	= hRemoteSMS.ReadFile( SMSFile,outData);
			    
			  if ( SMSStat != 0) 
			  {
			  
			  if ( CImageServer.DebugLog.isDebugEnabled() )
			  {
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
			  }
				String	mess = new String(hRemoteSMS.m_errStr);
				mess = mess +" "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile",mess,false,null);
				  fwriteStream.close();
	  			message="ISGetRemoteDocInFile_MT :"+mess;
	  			throw new JPISException (SMSStat,message);
			  
			  }
			  if ( CImageServer.DebugLog.isDebugEnabled() )
			  {
			  CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
			  }
			 
		  }
			catch(OutOfMemoryError ISExcep)
			{
				if ( CImageServer.DebugLog.isDebugEnabled() )
				{
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
				}
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while reading last chunk from SMS", false,null,ISExcep);
				try {
				    fwriteStream.close();
				} catch (IOException exp)
				{ 
				//Do nothing
				}
				message="ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
				throw new JPISException (-6018,message );
				
			}
			catch(IOException e)
			{
				if ( CImageServer.DebugLog.isDebugEnabled() )
				{
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = IOException in ReadFile lastchunck:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
				}
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while closing the file "+FileName+" "+e.getMessage() , false,null,e);
							try {
								fwriteStream.close();
							} catch (IOException expt)
							{
							// Do nothing
							}
							
							 message="ISGetRemoteDocInFile_MT : Exception occured while closing the file "+FileName+" "+e.getMessage();
							 throw new JPISException (-6012,message );

			}
		try
		{
		  fwriteStream.write(outData,0, Array.getLength(outData));
		  fwriteStream.flush();
		  
		   
		}
			
	     catch(IOException ISExcep)
	 		  {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", "Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(), false,null,ISExcep);
	  			try {
	  				fwriteStream.close();
				} catch (IOException exptn)
				{
				// do nothing
				}
				 message ="ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
				 throw new JPISException (-6012,message );
				 
	 		  }
		 catch(OutOfMemoryError ISExcep)
	 		{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while preparing doc on local disk", false,null,ISExcep);
				try {
					fwriteStream.close();
				} catch (IOException e)
				{
				// do nothing
				}
				message ="ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
				throw new JPISException (-6018,message );
				
	 		}
		}
		time6=System.currentTimeMillis(); 
		if ( CImageServer.DebugLog.isDebugEnabled() )
		{
		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
		}
		try {
			fwriteStream.close();
		} catch (IOException e)
		{
		// Do nothing.
		}

		
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		endtime=System.currentTimeMillis();
		if(CImageServer.ISPACKTIMELOG==true){
				String	TimeMessage =	"Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time :: "+(endtime-time1);
				CPISGeneral.ErrorLog_MT (0,0,"ISGetRemoteDocInFile_MT",TimeMessage,false,null);
			}
		if ( CImageServer.DebugLog.isDebugEnabled() )
		{
		CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+"</VolBlockId> <SiteId>"+ RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
		}
		return;
	} 
	catch(Exception e)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Exception",e.getMessage(),false,null,e);
		message="ISGetRemoteDocInFile_MT/Exception : "+e.getMessage();
		if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		throw new JPISException (JtsCode,message );	
	}
	catch(Error er)
	{
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Error",er.getMessage(),false,null,er);
		message="ISGetRemoteDocInFile_MT/Error : "+er.getMessage();
		if(hRemoteSMS != null)
			  ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		throw new JPISException (JtsCode,message );
	}
}
}
