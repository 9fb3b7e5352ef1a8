package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

	protected synchronized static void ISAddDoc(short VolumeId, short HomeSite, 
												int VolBlockId, String VolBlockPath, 
												JPISRecoverDoc DocInfo, JPDBRecoverDocData DocDBInfo, 
												String FileName, int DocOffset, 
												String HomeAdd, short HomePort, String Version) throws JPISException
	{
		byte[] recData;
		CSMSRqstr hRemoteSMS =null;
		
		JPDBString ImgFileName = new JPDBString();
		if( !CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version,  ImgFileName) ){
			CPISGeneral.ErrorLog(3, -6001, "ISAddDoc/BuildImageFileName", "Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0){  
			CPISGeneral.ErrorLog(3, -6001, "ISAddDoc/ProcessSMSPath", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
		short ClientSite = CImageServer.oClientSite.getClientSite();

		if(ClientSite < 0)
		{
			CPISGeneral.ErrorLog(3, -6013, "ISAddDoc", "Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		int lRecoverSize = 965;
		int lReadSize = lDocSize + lRecoverSize;
		int lExpandSize = lWriteOffset + ((lDocSize + lRecoverSize));
		int lStat;
		int SMSStat;
		byte[] inData;

		// building recovery structure
		try
		{
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
			if ( Array.getLength(recData) != lRecoverSize )
			{
				CPISGeneral.ErrorLog(3, -6001, "ISAddDoc/ConvertRecoveryInfoToByteArray", "Recovery info data not build properly");
				throw CImageServer.oExcep;
			}
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(3, -6012, "ISAddDoc/ConvertRecoveryInfoToByteArray", "Exception occured while building recovery info " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}	
		catch(NullPointerException e)
		{
			CPISGeneral.ErrorLog(3, -6020, "ISAddDoc/ConvertRecoveryInfoToByteArray", "Null values while parsing recovery info");
			throw CImageServer.oExcep;		
		}

		//opening and accessing the File to be added
		File hFile = new File( FileName );

		
		FileInputStream freadStream;
		try
		{
			freadStream = new java.io.FileInputStream (hFile); 
		}
		catch( FileNotFoundException ISExcep )
		{
			CPISGeneral.ErrorLog(4, -7000, "ISAddDoc", "File not found " + ISExcep.getMessage() );
			throw CImageServer.oExcep;
		}
						

		if(lDocSize != hFile.length( ) )
		{
			CPISGeneral.ErrorLog(4, -7000, "ISAddDoc", "Size of File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
		
		// set smsfile attributes for use in write
		CSMSFileStruct SMSFile = new CSMSFileStruct( );
		SMSFile.SetFileAttributes ( SMSFilePath.value, SMSLabel.value, 196610);

		//Local or remote write
		if(ClientSite == HomeSite)
		{
            //connected to home site
                
    		//WriteFile in blocks of 634880 bytes
    		lWriteOffset += lRecoverSize;
    		while(lDocSize >= 634880)
            {
    	      try 
              {
        		inData = new byte[634880];

                lStat = readDataFromFile (freadStream, inData);
    			if (lStat != 634880)
                {
    
    			    CPISGeneral.ErrorLog(4, -7000 , "ISAddDoc", "Unable to read data from the File");
    				freadStream.close();
    				throw CImageServer.oExcep; 
    			}
    			
      			SMSFile.m_nOffset = lWriteOffset;
    			SMSFile.m_nSize = 634880;
    			SMSStat = CImageServer.hSMS.WriteFile(SMSFile, inData);
    		
    			if (SMSStat != 0)
    			{
    				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
       				freadStream.close();
    				throw CImageServer.oExcep; 
    			}

    			lWriteOffset += 634880;
    			lDocSize -= 634880;  // remaining to write 
    		  }
    	   	  catch(IOException ISExcep)
          	  {
    			CPISGeneral.ErrorLog(4, -6012, "ISAddDoc", "Exception occured while reading from the file " + ISExcep.getMessage() );
    			throw CImageServer.oExcep;
    	      }
    		}//end of while loop

    		if(lDocSize >0 && lDocSize <634880)
    		{
    		  try 
    		  {
    		    inData = new byte[ lDocSize];

        		lStat = readDataFromFile (freadStream, inData);
        		if (lStat != lDocSize) 
        		{
     				CPISGeneral.ErrorLog(4, -7000 , "ISAddDoc", "Unable to read data from the File");
    				freadStream.close();
    				throw CImageServer.oExcep; 
    			}

    			SMSFile.m_nOffset = lWriteOffset;
    			SMSFile.m_nSize = lDocSize;

                					
    			SMSStat = CImageServer.hSMS.WriteFile(SMSFile, inData);
    			if (SMSStat != 0)
    			{
    				CPISGeneral.ErrorLog(1, SMSStat, "ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
    				freadStream.close();
    				throw CImageServer.oExcep; 
    			}
              }
        	  catch(IOException ISExcep)
              {
    			CPISGeneral.ErrorLog(4, -6012, "ISAddDoc", "Exception occured while reading from the file " + ISExcep.getMessage() );
    			throw CImageServer.oExcep;
              }
    		}

    		//WriteFile recovery info    		
    		SMSFile.m_nOffset = DocOffset;
    		SMSFile.m_nSize = lRecoverSize;
    		SMSStat = CImageServer.hSMS.WriteFile(SMSFile, recData);
    		if (SMSStat != 0)
    		{
    			CPISGeneral.ErrorLog(1, SMSStat, "ISAddDoc/WriteFile", CImageServer.hSMS.m_errStr);
    			throw CImageServer.oExcep;
    		}
            
		} // end of connected to home machine	
		else 
		{
			//connected to remote machine
    		hRemoteSMS = new CSMSRqstr(); 
	        ISConnectToRemoteSMS(hRemoteSMS, HomeAdd, HomePort);

	        //WriteFile in blocks of 634880 bytes 
    		lWriteOffset += (lRecoverSize);

    		while(lDocSize >= 634880)
    		{
    			try
    			{

    				inData = new byte[634880];
    				
    				lStat = readDataFromFile (freadStream, inData);
    				if (lStat != 634880)
    				{
      					ISDisconnectFromRemoteSMS(hRemoteSMS);
     					CPISGeneral.ErrorLog(4, -7000 , "ISAddDoc", "Unable to read data from the File");
    					freadStream.close();
    					throw CImageServer.oExcep;          						
    				}
      				
    				
      			    SMSFile.m_nOffset = lWriteOffset;
    				SMSFile.m_nSize = 634880;

    				
    				SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
    				if (SMSStat != 0)
    				{
    					String mess = new String(hRemoteSMS.m_errStr);
    					mess  = mess + " " + SMSFile.m_sFileName;
    					
    					ISDisconnectFromRemoteSMS(hRemoteSMS);
    					CPISGeneral.ErrorLog(1, SMSStat, "ISAddDoc/WriteFile", mess);
    					freadStream.close();
    					throw CImageServer.oExcep;
    				}
       				                					
    				lWriteOffset += 634880;
    				lDocSize -= 634880;  // remaining to write 
    	        }
    			catch(IOException ISExcep)
          	    {
 	    	  	    ISDisconnectFromRemoteSMS(hRemoteSMS);
    				CPISGeneral.ErrorLog(4, -6012, "ISAddDoc", "Exception occured while reading from the file " + ISExcep.getMessage() );
   					throw CImageServer.oExcep;
    			}
    		}

    		if(lDocSize >0 && lDocSize <634880)
    		{
				try 
				{
				    inData = new byte[ lDocSize];
				    
    				lStat = readDataFromFile (freadStream, inData);
    				if (lStat != lDocSize)
    				{
      					ISDisconnectFromRemoteSMS(hRemoteSMS);
    					CPISGeneral.ErrorLog(4, -7000 , "ISAddDoc", "Unable to read data from the File");
    					freadStream.close();
    					throw CImageServer.oExcep;          						
    				}
      				
      				
      				SMSFile.m_nOffset = lWriteOffset;
        			SMSFile.m_nSize = lDocSize;

      				
      				SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
       				if (SMSStat != 0)
       				{
    					String mess = new String(hRemoteSMS.m_errStr);
    					mess  = mess + " " + SMSFile.m_sFileName;
    					
    					ISDisconnectFromRemoteSMS(hRemoteSMS);
                        
     		   			CPISGeneral.ErrorLog(1, SMSStat, "ISAddDoc/WriteFile", mess);
      					freadStream.close();
    					throw CImageServer.oExcep; 
    				}
                    			
		        }
	           	catch(IOException ISExcep)
	            {
		   	  	   ISDisconnectFromRemoteSMS(hRemoteSMS);
	   	    		
   	    		   CPISGeneral.ErrorLog(4, -6012, "ISAddDoc", "Exception occured while reading from the file " + ISExcep.getMessage() );
    			   throw CImageServer.oExcep;
	            }
    		}

    		//WriteFile recovery info
    		SMSFile.m_nOffset = DocOffset ;
    		SMSFile.m_nSize = lRecoverSize ;
    		SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
    		if (SMSStat != 0)
    		{
    			String mess = new String(hRemoteSMS.m_errStr);
    			mess  = mess + " " + SMSFile.m_sFileName;
    	 		ISDisconnectFromRemoteSMS(hRemoteSMS);
     		   	CPISGeneral.ErrorLog(1, SMSStat, "ISAddDoc/WriteFile", mess);
     			throw CImageServer.oExcep;
    		}
    		

    		ISDisconnectFromRemoteSMS(hRemoteSMS);

	    } //end of remote file write 

		//closing inputstream
		try
        {
           freadStream.close();  //to close the opened file for read
        }
        catch(IOException ISExcep)
        {
           CPISGeneral.ErrorLog(4, -6012, "ISAddDoc", "Exception while closing the file " + ISExcep.getMessage());
           throw CImageServer.oExcep;
        }
	} //end of ISAddDoc()

	
	protected static void ISReplicateDoc(JPISIsIndex IsIndex, short ReplicaSite, 
										int VolBlockId, String VolBlkPath, 
										int DocOffset, int DocSize, 
										String SiteAdd, short PortId, JPISRecoverDoc oRecoverDoc, 
										JPDBRecoverDocData oDocDBData, String Version, String cabinetName) throws JPISException
	{
		byte[] recData = null;
		CSMSRqstr hRemoteSMS =null;

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if(ClientSite <= 0)
		{
			CPISGeneral.ErrorLog(3, -6013, "ISReplicateDoc", "Client not connected to SMS");
			throw CImageServer.oExcep;
		}
		
		//for replica storage path
		JPDBString ImgFileName = new JPDBString();
		if( !CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, ReplicaSite, (short)0, (short)0, Version, ImgFileName) ){
			CPISGeneral.ErrorLog(3, -6001, "ISReplicateDoc/BuildImageFileName", "Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		
		int Stat = CPISGeneral.ProcessSMSPath(VolBlkPath, SMSLabel, SMSFilePath);
		if(Stat != 0){  
			CPISGeneral.ErrorLog(3, -6001, "ISReplicateDoc/ProcessSMSPath", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
		//file path
		File hf = new File( "C:\\WorkFile_" + cabinetName + "_" + IsIndex.m_sVolumeId + "_" + IsIndex.m_nDocIndex + "_" + ReplicaSite);

		FileInputStream freadStream;
		try
		{
		    freadStream = new java.io.FileInputStream (hf);
		}
		catch( FileNotFoundException ISExcep )
		{
			CPISGeneral.ErrorLog(4, -7000, "ISReplicateDoc", "File not found " + ISExcep.getMessage() );
			throw CImageServer.oExcep;
		}


		
		int lReadSize = DocSize;
		int lRecoverSize = 965;


		//check file size
		if(lReadSize != hf.length( ) )
		{
			CPISGeneral.ErrorLog(4, -7000, "ISReplicateDoc", "Size of File to be added has been changed during operation");
			try{freadStream.close();}
			catch(IOException ISExcep){/*fail silently*/}
			throw CImageServer.oExcep;
		}
		
		// set smsfile attributes 
		CSMSFileStruct SMSFile = new CSMSFileStruct( );
		
		SMSFile.SetFileAttributes (SMSFilePath.value, SMSLabel.value, 196610);

		//remote smsfile write
		
		if(ClientSite != ReplicaSite)
		{ 
		    //for writing recover info 
    		int SMSStat ;
    
     		hRemoteSMS = new CSMSRqstr();
    	    ISConnectToRemoteSMS(hRemoteSMS, SiteAdd, PortId); 

    	    // building recovery structure
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc, oDocDBData);
				if ( Array.getLength(recData) != lRecoverSize )
				{
					CPISGeneral.ErrorLog(3, -6001, "ISReplicateDoc/ConvertRecoveryInfoToByteArray", "Recovery info data not build properly");
					try{freadStream.close();}
					catch(IOException ISExcep){/*fail silently*/}
					throw CImageServer.oExcep;
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6012, "ISReplicateDoc/ConvertRecoveryInfoToByteArray", "Exception occured while building recovery info " + ISExcep.getMessage());
				try{freadStream.close();}
				catch(IOException IOExcep){/*fail silently*/}
				throw CImageServer.oExcep;
			}	
			catch(NullPointerException e)
			{
				CPISGeneral.ErrorLog(3, -6020, "ISReplicateDoc/ConvertRecoveryInfoToByteArray", "Null values while parsing recovery info");
				try{freadStream.close();}
				catch(IOException ISExcep){/*fail silently*/}
				throw CImageServer.oExcep;		
			}      	    

    	    
      		//write recovery info
            SMSFile.m_nOffset = DocOffset ;
    		SMSFile.m_nSize = lRecoverSize ;
    		SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
    		if (SMSStat != 0)
    		{
    			String mess = new String(hRemoteSMS.m_errStr);
    			mess  = mess + " " + SMSFile.m_sFileName;
    			ISDisconnectFromRemoteSMS(hRemoteSMS);
     		   	CPISGeneral.ErrorLog(1, SMSStat, "ISReplicateDoc/WriteFile", mess);
    			try{freadStream.close();}
    			catch(IOException ISExcep){/*fail silently*/}
    			throw CImageServer.oExcep;
    		}
            DocOffset += lRecoverSize;

            
            // read and write in blocks of 634880 bytes 
    		byte[] inData;
	   		while(lReadSize >= 634880)
   			{
    			try
    			{

    				inData = new byte[634880];
    				
    				Stat = readDataFromFile (freadStream, inData);
    				if (Stat != 634880)
    				{
        				ISDisconnectFromRemoteSMS(hRemoteSMS);
     					CPISGeneral.ErrorLog(4, -7000 , "ISReplicateDoc", "Unable to read data from the File");
    					freadStream.close();
    					throw CImageServer.oExcep;          						
    				}
      				
    				
      			    SMSFile.m_nOffset = DocOffset;
    				SMSFile.m_nSize = 634880;

    				
    				SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
    				if (SMSStat != 0)
    				{
    					String mess = new String(hRemoteSMS.m_errStr);
    					mess  = mess + " " + SMSFile.m_sFileName;
    					ISDisconnectFromRemoteSMS(hRemoteSMS);
    					CPISGeneral.ErrorLog(1, SMSStat, "ISReplicateDoc/WriteFile", mess);
    					freadStream.close();
    					throw CImageServer.oExcep;
    				}
       				                					
    				DocOffset += 634880 ;
    				lReadSize -= 634880;  // remaining to read 
    	        }
    			catch(IOException ISExcep)
          	    {
 	    	  	    ISDisconnectFromRemoteSMS(hRemoteSMS);
    				CPISGeneral.ErrorLog(4, -6012, "ISReplicateDoc", "Exception while reading from the file " + ISExcep.getMessage() );
   					throw CImageServer.oExcep;
    			}
    		}
	   		
    		if(lReadSize >0 && lReadSize <634880)
    		{
				try 
				{
				    inData = new byte[ lReadSize];
				    
    				Stat = readDataFromFile (freadStream, inData);
    				if (Stat != lReadSize)
    				{
      					ISDisconnectFromRemoteSMS(hRemoteSMS);
    					CPISGeneral.ErrorLog(4, -7000 , "ISReplicateDoc", "Unable to read data from the File");
    					freadStream.close();
    					throw CImageServer.oExcep;          						
    				}
      				
      				
      				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610 , DocOffset , lReadSize );
      				
      				SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
       				if (SMSStat != 0)
       				{
    					String mess = new String(hRemoteSMS.m_errStr);
    					mess  = mess + " " + SMSFile.m_sFileName;
    					ISDisconnectFromRemoteSMS(hRemoteSMS);
     		   			CPISGeneral.ErrorLog(1, SMSStat, "ISReplicateDoc/WriteFile", mess);
      					freadStream.close();
    					throw CImageServer.oExcep; 
    				}
                    			
		        }
	           	catch(IOException ISExcep)
	            {
		   	  	   ISDisconnectFromRemoteSMS(hRemoteSMS);
	   	    		
   	    		   CPISGeneral.ErrorLog(4, -6012, "ISReplicateDoc", "Exception while reading from the file " + ISExcep.getMessage() );
    			   throw CImageServer.oExcep;
	            }
    		}

    		ISDisconnectFromRemoteSMS(hRemoteSMS);
		}//end of remote replication
		else
		{
			//local replication
    	    // building recovery structure
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc, oDocDBData);
				if ( Array.getLength(recData) != lRecoverSize )
				{
					CPISGeneral.ErrorLog(3, -6001, "ISReplicateDoc/ConvertRecoveryInfoToByteArray", "Recovery info data not build properly");
					try{freadStream.close();}
					catch(IOException ISExcep){/*fail silently*/}
					throw CImageServer.oExcep;
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(3, -6012, "ISReplicateDoc/ConvertRecoveryInfoToByteArray", "Exception occured while building recovery info " + ISExcep.getMessage());
				try{freadStream.close();}
				catch(IOException IOExcep){/*fail silently*/}
				throw CImageServer.oExcep;
			}	
			catch(NullPointerException e)
			{
				CPISGeneral.ErrorLog(3, -6020, "ISReplicateDoc/ConvertRecoveryInfoToByteArray", "Null values while parsing recovery info");
				try{freadStream.close();}
				catch(IOException ISExcep){/*fail silently*/}
				throw CImageServer.oExcep;		
			}      	    

    		//write recovery info
            SMSFile.m_nOffset = DocOffset ;
    		SMSFile.m_nSize = lRecoverSize ;
    		int SMSStat = CImageServer.hSMS.WriteFile(SMSFile, recData);
    		if (SMSStat != 0)
    		{
    			String mess = new String(CImageServer.hSMS.m_errStr);
    			mess  = mess + " " + SMSFile.m_sFileName;
     		   	CPISGeneral.ErrorLog(1, SMSStat, "ISReplicateDoc/WriteFile", mess);
    			try{freadStream.close();}
    			catch(IOException ISExcep){/*fail silently*/}
    			throw CImageServer.oExcep;
    		}
            DocOffset += lRecoverSize;

            
            // read and write in blocks of 634880 bytes 
    		byte[] inData;
	   		while(lReadSize >= 634880)
   			{
    			try
    			{

    				inData = new byte[634880];
    				
    				Stat = readDataFromFile (freadStream, inData);
    				if (Stat != 634880)
    				{
     					CPISGeneral.ErrorLog(4, -7000 , "ISReplicateDoc", "Unable to read data from the File");
    					freadStream.close();
    					throw CImageServer.oExcep;          						
    				}
      				
    				
      			    SMSFile.m_nOffset = DocOffset;
    				SMSFile.m_nSize = 634880;

    				
    				SMSStat = CImageServer.hSMS.WriteFile(SMSFile, inData);
    				if (SMSStat != 0)
    				{
    					CPISGeneral.ErrorLog(1, SMSStat, "ISReplicateDoc/WriteFile", CImageServer.hSMS.m_errStr);
    					freadStream.close();
    					throw CImageServer.oExcep;
    				}
       				                					
    				DocOffset += 634880 ;
    				lReadSize -= 634880;  // remaining to read 
    	        }
    			catch(IOException ISExcep)
          	    {
    				CPISGeneral.ErrorLog(4, -6012, "ISReplicateDoc", "Exception while reading from the file " + ISExcep.getMessage() );
   					throw CImageServer.oExcep;
    			}
    		}
	   		
    		if(lReadSize >0 && lReadSize <634880)
    		{
				try 
				{
				    inData = new byte[ lReadSize];
				    
    				Stat = readDataFromFile (freadStream, inData);
    				if (Stat != lReadSize)
    				{
     					CPISGeneral.ErrorLog(4, -7000 , "ISReplicateDoc", "Unable to read data from the File");
    					freadStream.close();
    					throw CImageServer.oExcep;          						
    				}
      				
      				
      				SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610 , DocOffset , lReadSize );
      				
      				SMSStat = CImageServer.hSMS.WriteFile(SMSFile, inData);
       				if (SMSStat != 0)
       				{
    					CPISGeneral.ErrorLog(1, SMSStat, "ISReplicateDoc/WriteFile", CImageServer.hSMS.m_errStr);
      					freadStream.close();
    					throw CImageServer.oExcep; 
    				}
                    			
		        }
	           	catch(IOException ISExcep)
	            {
	   	    		
   	    		   CPISGeneral.ErrorLog(4, -6012, "ISReplicateDoc", "Exception while reading from the file " + ISExcep.getMessage() );
    			   throw CImageServer.oExcep;
	            }
    		}

		}

		try
        {
           freadStream.close();
        }
        catch(IOException ISExcep)
        {
           CPISGeneral.ErrorLog(4, -6012, "ISReplicateDoc", "Exception while closing the file " + ISExcep.getMessage() );
           throw CImageServer.oExcep;
        }
	}
	
	
}
