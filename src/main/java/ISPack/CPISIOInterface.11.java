package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

import org.apache.commons.io.FileUtils;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode{

    private static int NO_OF_RETRYS=5;

    /*
     * Adds a document and its recovery header to a remote SMS, Amazon S3, HCP or Azure store.
     */
    public static void ISAddDoc_MT(
             short VolumeId
            , short HomeSite
            , int VolBlockId
            , String VolBlockPath
            , JPISRecoverDoc DocInfo
            , JPDBRecoverDocData DocDBInfo
            , String FileName
            , int DocOffset
            , String HomeAdd
            , short HomePort
            , String Version
            , String cabinetName
    		, short SMSType
    		, JtsImgSrvr JtsIsrvr
    		, int DocIndex
    		, String FileExt
    		, String FileType
            , JPDBString oneDocumentPerPNFileFlag
          )
        throws JPISException
    {
        long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
        time1=System.currentTimeMillis();
        if(CImageServer.DebugLog.isDebugEnabled()){
        	CImageServer.DebugLog.debug("ISAddDoc_MT = After entering ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
        }
        int Stat;
        byte [] inData = new byte[634880];
        CSMSRqstr hRemoteSMS=null;
        String message = null;

        JPDBString ImgFileName=new JPDBString();
        try
        {
            if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version, ImgFileName))
            {
                CPISGeneral.ErrorLog_MT(
                        3
                	    , -6001
                	    , "ISAddDoc_MT/BuildImageFileName"
                	    , "Conversion failed while building Image File Name"
                	    , false
                	    , null  );
                message="ISAddDoc_MT/BuildImageFileName : Conversion failed while building Image File Name ";
                throw new JPISException(-6001,message);
            }

            JPDBString   SMSLabel=new JPDBString();
            JPDBString  SMSFilePath=new JPDBString();
            Stat=CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
            time2=System.currentTimeMillis();
            if(CImageServer.DebugLog.isDebugEnabled()){
            	CImageServer.DebugLog.debug("ISAddDoc_MT = After ProcessSMSPath:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
            }

            if ( Stat != 0){
                CPISGeneral.ErrorLog_MT(
                        3
                	    , -6001
                	    , "ISAddDoc_MT/ProcessSMSPath"
                	    , "Invalid SMS label length"
                	    , false
                	    , null );
                message="ISAddDoc_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException(-6001,message);
            }
            SMSFilePath.value=SMSFilePath.value.concat(ImgFileName.value);

            int  lWriteOffset=DocOffset;
            int  lDocSize=DocInfo.m_nDocSize;
            int  lRecoverSize=965;
            int  lReadSize=lDocSize + lRecoverSize;
            int  lExpandSize=lWriteOffset+lDocSize+lRecoverSize;

            byte[] recData;
            try{
            	recData=CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
            	if(Array.getLength(recData) != lRecoverSize)
            	{
            		CPISGeneral.ErrorLog_MT(
                            3
                    	    , -6001
                    	    , "ISAddDoc_MT/ConvertRecoveryInfoToByteArray"
                    	    , "Recovery info data not build properly"
                    	    , false
                    	    , null );
            		message="ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
            		throw new JPISException(-6001,message);
            	}
            } catch(IOException ISExcep) {
            	CPISGeneral.ErrorLog_MT(
                        3
                        , -6012
                        , "ISAddDoc_MT/ConvertRecoveryInfoToByteArray"
                        , "Exception occured while building recovery info "+ ISExcep.getMessage()
                        , false
                        , null
                        , ISExcep );


            	message="ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Exception occured while building recovery info "+ISExcep.getMessage();
            	throw new JPISException(-6012,message);
            }
            catch(java.lang.NullPointerException e){
            	CPISGeneral.ErrorLog_MT(
                        3
                        , -6020
                        , "ISAddDoc_MT/ConvertRecoveryInfoToByteArray"
                        , "Null values while parsing recovery info"
                        , false
                        , null
                        , e   );


            	message="ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Null values while parsing recovery info";
            	throw new JPISException(-6020,message);
            }

            time3=System.currentTimeMillis();
            if(CImageServer.DebugLog.isDebugEnabled()){
            	CImageServer.DebugLog.debug("ISAddDoc_MT = After ConvertRecoveryInfoToByteArray:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
            }

            // SMS types 2, 3 and 4 are Amazon S3, HCP and Azure
            if(SMSType!=2  && SMSType!=3 && SMSType!=4)
            {
	            hRemoteSMS= new CSMSRqstr();
	            ISConnectToRemoteSMS_MT(hRemoteSMS
	                                   ,HomeAdd
	                                   ,HomePort
	                                   ,false
	                                   ,null);
	            time4=System.currentTimeMillis();
	            if(CImageServer.DebugLog.isDebugEnabled()){
	            	CImageServer.DebugLog.debug("ISAddDoc_MT = After ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
	            }


	            File hFile=new File(FileName);
	            FileInputStream freadStream;
	            try{
	            	freadStream=new FileInputStream(hFile);
	            } catch(FileNotFoundException ISExcep) {
	            	ISDisconnectFromRemoteSMS_MT(hRemoteSMS
	                                            ,false
	                                            ,null);
	            	CPISGeneral.ErrorLog_MT(
					         4
					         , -7000
					         , "ISAddDoc_MT"
					         , "File not found"+FileName+" "+ISExcep.getMessage()
					         , false
					         , null
					         , ISExcep
					         );

	            	message="ISAddDoc_MT : File "+FileName+" not found";
	            	throw new JPISException(-7000,message);
	            }

	            if(lDocSize != hFile.length()){

					CPISGeneral.ErrorLog_MT(
					         4
					         , -7000
					         , "ISAddDoc_MT"
					         , "Size of File to be added has been changed during operation"+FileName
					         , false
					         , null  );

					try{
						if(freadStream != null){
							freadStream.close();
						}
					} catch(IOException e) {}
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS
			                ,false
			                ,null);
					message="ISAddDoc_MT : Size of File to be added has been changed during operation "+FileName;
					throw new JPISException(-7000,message);
				}

	            boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y");
	            CSMSFileStruct SMSFile;
	            // For file types V and U, or one document per PN file, each document gets its own file written from offset 0
	            if(!"V".equals(FileType) && !"U".equals(FileType) && !oneDocPerPNFile){
	            	SMSFile=new CSMSFileStruct();
					SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
					lWriteOffset+=lRecoverSize;
	            }else{
	            	String strFileName="";
	            	if("V".equals(FileType) || "U".equals(FileType))
	            		strFileName=new StringBuilder(SMSFilePath.value).append("_").append(DocIndex).append(".").append(FileExt).toString();
	            	else
	            		strFileName=new StringBuffer(SMSFilePath.value).append("_").append(DocIndex).append("_d").toString();
					SMSFile=new CSMSFileStruct();
					SMSFile.SetFileAttributes(strFileName,SMSLabel.value,65536);
					lWriteOffset = 0;
	            }

	            time5=System.currentTimeMillis();
	            if(CImageServer.DebugLog.isDebugEnabled()){
	            	CImageServer.DebugLog.debug("ISAddDoc_MT = After setting SMSFileAttributes:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
	            }
	            int lStat;
	            //append data to the SMS file
	            while( lDocSize >= 634880)
	            {
					try
					{
						lStat=readDataFromFile(freadStream,inData);
						if(lStat != 634880)
						{
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS
							                            ,false
							                            ,null);
							CPISGeneral.ErrorLog_MT(
								         4
								         , -7000
								         , "ISAddDoc_MT"
								         , "Unable to read data from the File"+FileName
								         , false
								         , null  );
							freadStream.close();
							message="ISAddDoc_MT : Unable to read data from the File"+FileName;
							throw new JPISException(-7000,message);
						}

						SMSFile.m_nOffset=lWriteOffset;
						SMSFile.m_nSize=634880;

						if(CImageServer.DebugLog.isDebugEnabled()){
			            	CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
			            }
						for(int count=0; count<NO_OF_RETRYS; count++){
							int SMSStat = hRemoteSMS.WriteFile(SMSFile
	                                					  ,inData
	                                					  );
							if(SMSStat == 0){
								break;
							}else{
								if(count < (NO_OF_RETRYS-1)){
									ISDisconnectFromRemoteSMS_MT(hRemoteSMS
					                                            ,false
					                                            ,null);
									hRemoteSMS= new CSMSRqstr();
									ISConnectToRemoteSMS_MT(hRemoteSMS
						                                   ,HomeAdd
						                                   ,HomePort
						                                   ,false
						                                   ,null);
									if(CImageServer.DebugLog.isDebugEnabled()){
						            	CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed, re-trying:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName> <SMSStat>" +SMSStat+"</SMSStat>");
						            }
								} else {

									if(CImageServer.DebugLog.isDebugEnabled()){
						            	CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName> <SMSStat>" +SMSStat+"</SMSStat>");
						            }
									String mess=new String(hRemoteSMS.m_errStr);
									mess = mess+" " +SMSFile.m_sFileName;
									ISDisconnectFromRemoteSMS_MT(hRemoteSMS
				                                                ,false
				                                                ,null);
									CPISGeneral.ErrorLog_MT(
											         1
											         , SMSStat
											         , "ISAddDoc_MT/WriteFile"
											         , mess
											         , false
											         , null  );
									freadStream.close();
									message="ISAddDoc_MT/WriteFile : "+mess;
									throw new JPISException(SMSStat,message);
								}
							}
						}

						if(CImageServer.DebugLog.isDebugEnabled()){
			            	CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
			            }
						lWriteOffset+=634880;
						lDocSize-=634880;
				 }
				 catch(IOException ISExcep)
				 {
					 if(CImageServer.DebugLog.isDebugEnabled()){
			            	CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
			            }

					 ISDisconnectFromRemoteSMS_MT(hRemoteSMS
					                             ,false
					                             ,null);
					 CPISGeneral.ErrorLog_MT(
							         4
							         , -6012
							         , "ISAddDoc_MT"
							         , "Exception occured while reading from the file"+FileName+" "+ISExcep.getMessage()
							         , false
							         , null
							         , ISExcep  );
					 try{
						 if(freadStream != null)
							 freadStream.close();
					 }
					 catch(IOException e){}
					 message="ISAddDoc_MT : Exception occured while reading from the file"+FileName+" "+ISExcep.getMessage();
					 throw new JPISException(-6012,message);
				 }
	       }
		time6=System.currentTimeMillis();

	     if((lDocSize > 0) && (lDocSize < 634880))
	     {
	        inData=new byte[lDocSize];
	        try
	        {
	      	  lStat=readDataFromFile(freadStream,inData);

			  if(lStat != lDocSize)
		      {
		        ISDisconnectFromRemoteSMS_MT(hRemoteSMS
		                                     ,false
		                                     ,null);
		        CPISGeneral.ErrorLog_MT(
			            4
			            , -7000
			            , "ISAddDoc_MT"
			            , "Unable to read data from the File"+FileName
			            , false
			            , null  );
			    freadStream.close();
			    message="ISAddDoc_MT : Unable to read data from the File "+FileName;
				throw new JPISException(-7000,message);
		     }
		     SMSFile.m_nOffset=lWriteOffset;
		     SMSFile.m_nSize=lDocSize;
		     int SMSStat;
		     if(CImageServer.DebugLog.isDebugEnabled()){
		     	CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile last chunck:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
		     }
		     for(int count=0; count<NO_OF_RETRYS; count++){
		    	 SMSStat = hRemoteSMS.WriteFile(SMSFile
		                                     ,inData
		                                     );
		    	 if(SMSStat == 0){
		    		 break;
		    	 }else{
		    		 if(count < (NO_OF_RETRYS-1)){
		    			 ISDisconnectFromRemoteSMS_MT(hRemoteSMS
		    	                                     ,false
		    	                                     ,null);
		    			 hRemoteSMS= new CSMSRqstr();
		    			 ISConnectToRemoteSMS_MT(hRemoteSMS
		    		                            ,HomeAdd
		    		                            ,HomePort
		    		                            ,false
		    		                            ,null);
		    			 if(CImageServer.DebugLog.isDebugEnabled()){
		    	            	CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed, re-trying:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName> <SMSStat>" +SMSStat+"</SMSStat>");
		    	            }
		    		 } else {

		    			 if(CImageServer.DebugLog.isDebugEnabled()){
		    	            	CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName> <SMSStat>" +SMSStat+"</SMSStat>");
		    	            }
		    			 String mess=new String(hRemoteSMS.m_errStr);
		    	         mess = mess+" " +SMSFile.m_sFileName;
		    	         ISDisconnectFromRemoteSMS_MT(hRemoteSMS
		                                             ,false
		                                             ,null);
		    	         CPISGeneral.ErrorLog_MT(
		    				        1
		    				        , SMSStat
		    				        , "ISAddDoc_MT/WriteFile"
		    				        , mess
		    				        , false
		    				        , null  );
		    			 freadStream.close();
		    			 message="ISAddDoc_MT/WriteFile : "+mess;
		    			 throw new JPISException(SMSStat,message);
		    		 }
		    	 }
		     }

		     if(CImageServer.DebugLog.isDebugEnabled()){
		     	CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile last chunck:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
		     }


	     }	catch(IOException ISExcep) {

	    	 if(CImageServer.DebugLog.isDebugEnabled()){
		     	CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile last chunck:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
		     }
			 ISDisconnectFromRemoteSMS_MT(hRemoteSMS
					                     ,false
					                     ,null);

			 CPISGeneral.ErrorLog_MT(
					         4
					         , -6012
					         , "ISAddDoc_MT"
					         , "Exception occured while reading from the file"+FileName+" "+ISExcep.getMessage()
					         , false
					         , null
					         , ISExcep  );
			 try{
				 if(freadStream != null)
					 freadStream.close();
			 } catch(IOException e){}
			 message="ISAddDoc_MT : Exception occured while reading from the file "+FileName+" "+ISExcep.getMessage();
			 throw new JPISException(-6012,message);
	     }
	   }

       time7=System.currentTimeMillis();

       // For file types V and U, or one document per PN file, the header goes to its own file at offset 0
       if(!"V".equals(FileType) && !"U".equals(FileType) && !oneDocPerPNFile){
    	   SMSFile.m_nOffset=DocOffset;
    	   SMSFile.m_nSize=lRecoverSize;
       }else{
    	   String strFileName=new StringBuilder(SMSFilePath.value).append("_").append(DocIndex).toString();
    	   SMSFile.m_nOffset=0;
    	   SMSFile.m_nSize=lRecoverSize;
    	   SMSFile.m_sFileName = strFileName;
       }

       int SMSStat = hRemoteSMS.WriteFile(SMSFile
                                          ,recData
                                          );
       time8=System.currentTimeMillis();

       if (SMSStat != 0)
       {
       	 if(CImageServer.DebugLog.isDebugEnabled()){
		     	CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile header failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName> <SMSStat>" +SMSStat+"</SMSStat>");
		 }
		 String mess=new String(hRemoteSMS.m_errStr);
		 mess = mess+" " +SMSFile.m_sFileName;
		 ISDisconnectFromRemoteSMS_MT(hRemoteSMS
				                     ,false
				                     ,null);
		 CPISGeneral.ErrorLog_MT(
				         1
				         , SMSStat
				         , "ISAddDoc_MT/WriteFile"
				         , mess
				         , false
				         , null  );
		 try{
			 if(freadStream != null)
				 freadStream.close();
		 } catch(IOException e){}
		 message="ISAddDoc_MT/WriteFile : "+mess;
		 throw new JPISException(SMSStat,message);
       }


       if(CImageServer.DebugLog.isDebugEnabled()){
       	CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile header:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
       }

       ISDisconnectFromRemoteSMS_MT(hRemoteSMS
                                    ,false
                                    ,null);

       if(CImageServer.DebugLog.isDebugEnabled()){
       	CImageServer.DebugLog.debug("ISAddDoc_MT = After ISDisconnectFromRemoteSMS_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
       }

       try{
		freadStream.close();
       } catch(IOException ISExcep) {
	   		CPISGeneral.ErrorLog_MT(
				        4
				        , -6012
				        , "ISAddDoc_MT"
				        , "Exception while closing the file "+FileName+" "+ISExcep.getMessage()
				        , false
				        , null
				        , ISExcep  );
	   		message="ISAddDoc_MT : Exception while closing the file "+FileName+" "+ISExcep.getMessage();
	   		throw new JPISException(-6012,message);
	   	}
       endtime=System.currentTimeMillis();
       if(CImageServer.ISPACKTIMELOG){
			String TimeMessage = new StringBuilder()
					   .append("Time taken by file: ")
					   .append(FileName)
					   .append(" in ISAddDoc_MT")
					   .append("\t\t")
					   .append(time2-time1)
					   .append("\t")
					   .append(time3-time2)
					   .append("\t")
					   .append(time4-time3)
					   .append("\t")
					   .append(time5-time4)
					   .append("\t")
					   .append(time6-time5)
					   .append("\t")
					   .append(time7-time6)
					   .append("\t")
					   .append(time8-time7)
					   .append("\t")
					   .append(endtime-time8)
					   .append("\tTotal Time :: ")
					   .append(endtime-time1).toString();
			CPISGeneral.ErrorLog_MT(0,0,"AddDocument_MT",TimeMessage,false,null);
	   }
       if(CImageServer.DebugLog.isDebugEnabled()){
       	CImageServer.DebugLog.debug("ISAddDoc_MT =Before returning from ISAddDoc_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
       }
     }
     else    //target AmazonS3,hcp or azure case
     {
    	 String smsName=null;
    	 String folderName=null;

    	 // The label holds the container name, optionally followed by ':' and a folder name
    	 int pos = SMSLabel.value.indexOf(":", 0);
    	 if(pos == -1){
    		 smsName=SMSLabel.value;
    		 folderName="";
    	 }
    	 else{
    		 smsName=SMSLabel.value.substring(0,pos);
    		 folderName=SMSLabel.value.substring(pos+1);
    	 }
    	 //Step1: write header info to a cache file and upload it
    	 String strFileName=new StringBuilder(cabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
    	 File headerFile=new File(CImageServer.CacheDir,strFileName);
    	 FileOutputStream fos=null;
    	 try{
    		 fos=new FileOutputStream(headerFile);
    	     fos.write(recData);
    	     fos.flush();
    	     time4=System.currentTimeMillis();
    	     if(CImageServer.DebugLog.isDebugEnabled()){
    	     	CImageServer.DebugLog.debug("ISAddDoc_MT = After writing header to file:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
    	     }

    	     AmazonS3 objS3=null;
    	     HCPClient  hcpClient=null;

    	     if(SMSType==2){    //target AmazonS3 case
    	    	 objS3 = CImageServer.JPISGetAS3Object(cabinetName,HomeSite, JtsIsrvr);
	    	 	time5=System.currentTimeMillis();
	    	 	if(CImageServer.DebugLog.isDebugEnabled()){
	    	    	 CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
	    	     }

		    	PutObjectRequest putRequest=new PutObjectRequest(smsName,folderName+"/"+strFileName,headerFile);
		    	ObjectMetadata objectMetadata=new ObjectMetadata();
		    	objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
		    	putRequest.setMetadata(objectMetadata);
		    	objS3.putObject(putRequest);
    	     }
    	     else if(SMSType==3){ //target hcp case
    	    	 hcpClient =CImageServer.JPISGetHCPClient(cabinetName,HomeSite, JtsIsrvr);
	    		 time5=System.currentTimeMillis();
	    		 if(CImageServer.DebugLog.isDebugEnabled()){
	    	    	 CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
	    	     }

		    	hcpClient.putObject(smsName,strFileName,headerFile);
    	     }
    	     else if(SMSType==4){ //target Azure case

	    	 CloudBlobClient serviceClient=CImageServer.JPISGetAzureServiceClient(cabinetName,HomeSite,JtsIsrvr);
		         CloudBlobContainer  containerName = serviceClient.getContainerReference(smsName);

		         CloudBlockBlob blob=containerName.getBlockBlobReference(strFileName);

		         try(FileInputStream headerStream=new FileInputStream(headerFile)){
		        	 blob.upload(headerStream, headerFile.length());
		         }

	     }

	     time6=System.currentTimeMillis();
	     if(CImageServer.DebugLog.isDebugEnabled()){
	    	 CImageServer.DebugLog.debug("ISAddDoc_MT = After adding header to Amazon S3 or HCP or Azure:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
	     }

    	 	lWriteOffset+=lRecoverSize;
    	    strFileName=new StringBuilder(cabinetName).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
    	    File hFile=new File(FileName);
    	    //Step2: upload the document file to s3, hcp or azure
    	    if(SMSType==2){
  		    	PutObjectRequest putRequest=new PutObjectRequest(smsName,folderName+"/"+strFileName,hFile);
    	    	ObjectMetadata objectMetadata=new ObjectMetadata();
    			objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
    			putRequest.setMetadata(objectMetadata);
    	    	objS3.putObject(putRequest);
    	    }
    	    else if(SMSType==3){
    	    	hcpClient.putObject(smsName,strFileName,hFile);
    	    }
    	    else if(SMSType==4){
    	    	CloudBlobClient serviceClient=CImageServer.JPISGetAzureServiceClient(cabinetName,HomeSite,JtsIsrvr);
    	    	CloudBlobContainer  containerName= serviceClient.getContainerReference(smsName);

    	    	CloudBlockBlob blob=containerName.getBlockBlobReference(strFileName);

    	    	try(FileInputStream docStream=new FileInputStream(hFile)){
    	    		blob.upload(docStream, hFile.length());
    	    	}
    	    }
    	    time7=System.currentTimeMillis();
    	    if(CImageServer.DebugLog.isDebugEnabled()){
    	    	 CImageServer.DebugLog.debug("ISAddDoc_MT = After adding document file to Amazon S3 or HCP or Azure:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
    	    }
    	    if(CImageServer.cacheAddDocs){
    	    	// put document file to cache dir
    	    	File destFile=new File(CImageServer.CacheDir,strFileName);
    	    	FileUtils.copyFile(hFile, destFile);
    	    	if(CImageServer.DebugLog.isDebugEnabled()){
    	        	 CImageServer.DebugLog.debug("ISAddDoc_MT = After copying to cache dir:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
        	     }
    	    }
    	    time8=System.currentTimeMillis();
    	 } catch(FileNotFoundException e) {
    		CPISGeneral.ErrorLog_MT(
    		         getSMSTypeErrorCode(SMSType)
    				, -6004
    		        , "ISAddDoc_MT/Amazon S3 or HCP or HCP or Azure"
     			    , "Exception occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage()
     			    , false
     			    , null
     			    , e
    		       );
	    	message = "ISAddDoc_MT/Amazon S3 or HCP or HCP or Azure : Exception occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage();
	    	if(CImageServer.DebugLog.isDebugEnabled()){
	    		CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
	    	}
	    	throw new JPISException(getSMSTypeErrorCode(SMSType), message);
    	 }
    	 catch(IOException e)
    	 {
    		CPISGeneral.ErrorLog_MT(
    				  getSMSTypeErrorCode(SMSType)
    				, -6012
    		        , "ISAddDoc_MT/Amazon S3 or HCP or HCP or Azure"
     			    , " IOException occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage()
     			    , false
     			    , null
     			    , e
    		       );
	    	message = "ISAddDoc_MT/Amazon S3 or HCP or Azure: IOException occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage();
	    	if(CImageServer.DebugLog.isDebugEnabled()){
	    		CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
	    	}
	    	throw new JPISException(-6012, message);
    	 }
    	 catch(AmazonServiceException e){
    		 CPISGeneral.ErrorLog_MT(
 					  getSMSTypeErrorCode(SMSType)
 				   , getSMSTypeErrorCode(SMSType)
 		          , "ISAddDoc_MT/Amazon S3 or HCP"
 			      , " AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage()
 			      , false
 			      , null
 			      , e
 		       );
    		 message="ISAddDoc_MT/Amazon S3 or HCP : AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage();
    		 if(CImageServer.DebugLog.isDebugEnabled()){
    			 CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
    		 }
    		 throw new JPISException(getSMSTypeErrorCode(SMSType),message);
    	 }
    	 catch(AmazonClientException e){
    		 CPISGeneral.ErrorLog_MT(
 					  getSMSTypeErrorCode(SMSType)
 				   , getSMSTypeErrorCode(SMSType)
 		          , "ISAddDoc_MT/Amazon S3 or HCP"
 			      , " AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage()
 			      , false
 			      , null
 			      , e
 		       );
    		 message="ISAddDoc_MT/Amazon S3 or HCP : AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage();
    		 if(CImageServer.DebugLog.isDebugEnabled()){
    			 CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
    		 }
    		 throw new JPISException(getSMSTypeErrorCode(SMSType),message);
    	 }
    	 catch(StorageException e){
    		 CPISGeneral.ErrorLog_MT(
    				  getSMSTypeErrorCode(SMSType)
 				   , getSMSTypeErrorCode(SMSType)
 		          , "ISAddDoc_MT/Azure"
 			      , " Azure StorageException occured while adding to Azure : "+e.getMessage()
 			      , false
 			      , null
 			      , e
 		       );
    		 message="ISAddDoc_MT/Azure : Azure StorageException occured while adding to Azure : "+e.getMessage();
    		 if(CImageServer.DebugLog.isDebugEnabled()){
    			 CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
    		 }
    		 throw new JPISException(getSMSTypeErrorCode(SMSType),message);
    	 }
    	 catch(HCPException e){
    		 CPISGeneral.ErrorLog_MT(
 					  getSMSTypeErrorCode(SMSType)
 				   , getSMSTypeErrorCode(SMSType)
 		          , "ISAddDoc_MT/Amazon S3 or HCP"
 			      , " HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage()
 			      , false
 			      , null
 			      , e
 		       );
    		 message="ISAddDoc_MT/Amazon S3 or HCP : HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage();
    		 if(CImageServer.DebugLog.isDebugEnabled()){
    			 CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
    		 }
    		 throw new JPISException(getSMSTypeErrorCode(SMSType),message);
    	 }
    	 finally{
			if(fos!=null)
				fos.close();
    		 if(headerFile.exists()){
    			 headerFile.delete();
    		 }
    		 if(CImageServer.DebugLog.isDebugEnabled()){
    			 CImageServer.DebugLog.debug("ISAddDoc_MT = before leaving the finally block:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +VolBlockId+"</VolBlockId> <HomeSite>" +HomeSite+"</HomeSite> <FileName>" +FileName+"</FileName>");
    		 }
    		 endtime = System.currentTimeMillis();
    		 if(CImageServer.ISPACKTIMELOG){
    				String TimeMessage = new StringBuilder()
    						   .append("Time taken by file: ")
    						   .append(FileName)
    						   .append(" in ISAddDoc_MT")
    						   .append("\t\t")
    						   .append(time2-time1)
    						   .append("\t")
    						   .append(time3-time2)
    						   .append("\t")
    						   .append(time4-time3)
    						   .append("\t")
    						   .append(time5-time4)
    						   .append("\t")
    						   .append(time6-time5)
    						   .append("\t")
    						   .append(time7-time6)
    						   .append("\t")
    						   .append(time8-time7)
    						   .append("\t")
    						   .append(endtime-time8)
    						   .append("\tTotal Time :: ")
    						   .append(endtime-time1).toString();
    				CPISGeneral.ErrorLog_MT(0,0,"AddDocument_MT",TimeMessage,false,null);
    		 }
    	 }
    }
  }catch(java.lang.Exception e){
      int JtsCode=-1000;
      CPISGeneral.ErrorLog_MT(
              -1000
              ,JtsCode
              ,"ISAddDoc_MT/Exception"
              ,e.getMessage()
              ,false
              ,null
              ,e
              );
      message="ISAddDoc_MT/Exception : "+e.getMessage();
      if(hRemoteSMS != null){
          ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
      }
      throw new JPISException(JtsCode,message);
  }catch(java.lang.Error er){
      int JtsCode=-1000;
      CPISGeneral.ErrorLog_MT(
              -1000
              ,JtsCode
              ,"ISAddDoc_MT/Error"
              ,er.getMessage()
              ,false
              ,null
              ,er
              );
      message="ISAddDoc_MT/Error : "+er.getMessage();
      if(hRemoteSMS != null){
          ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
      }
      throw new JPISException(JtsCode,message);
  }
}

}
