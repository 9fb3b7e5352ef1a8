package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.ByteArrayOutputStream;

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode
{    
    // ###########################################################
    // This function will read the pages from the SMS and write
    // them to output stream
    // ###########################################################
    protected static void ISGetPage_MT ( JPISIsIndex IsIndex,
														short          SiteId,
														String         SiteAddress,
														short          PortId,
														int            VolBlockId,
														String         VolBlockPath,
														int            DocSize,
														int            DocOffset,
														int            StartPageNo,
														int            EndPageNo,
														ByteArrayOutputStream        Buf,
														short          OldVolumeId,
														short          DiskId,
                                                        String         Version,
                                                        JPDBString oneDocumentPerPNFileFlag)throws JPISException
    {
    
	 long 		time1 = 0,time2 = 0,time3 = 0, time4 =0,time5 = 0,time6 = 0,time7 = 0,time8 = 0,endtime = 0;
	
	 time1 = System.currentTimeMillis();
 	 
        if(CImageServer.DebugLog.isDebugEnabled())
        {
            CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n" + 
                "\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                "<SiteId>" + SiteId + "</SiteId> " +
                "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                "<StartPageNo>" + StartPageNo + "</StartPageNo> " +
                "<EndPageNo>" + EndPageNo + "</EndPageNo>"
            );
        }
        
        String message = null;
       

        JPDBString          ImgFileName = new JPDBString(); 
        int          Stat = 0;
        int          SMSStat = 0;
        CSMSRqstr handleToSMS=null;
        try 
        {
            //Construct the image file name
            if ( !(CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
                                                     VolBlockId,
                                                     SiteId,
                                                     OldVolumeId,
                                                     DiskId,
                                                     Version,
                                                     ImgFileName) ) )
            {
                CPISGeneral.ErrorLog_MT(3 ,
                                           -6001,
                                           "ISGetPage_MT/BuildImageFileName",
                                           "Conversion failed while building Image File Name",
                                           false,null);
				message = "ISGetPage_MT/BuildImageFileName : " + "Conversion failed while building Image File Name";
                throw new JPISException(-6001 ,	message );
            }

            //Process SMS Path
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath  = new JPDBString();
                
            if ( (Stat = CPISGeneral.ProcessSMSPath( VolBlockPath,
                                                            SMSLabel,
                                                            SMSFilePath) ) != 0 )
            {
                CPISGeneral.ErrorLog_MT(3 ,
                                           -6001,
                                           "ISGetPage_MT/ProcessSMSPath",
                                           "Invalid SMS label length",
                                           false,null);
				message = "ISGetPage_MT/ProcessSMSPath : " + "Invalid SMS label length";
                throw new JPISException(-6001 ,
									message);
            }
            time2 = System.currentTimeMillis();
            //Add image file name to the SMS file path
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		 
            CSMSFileStruct SMSFile = new CSMSFileStruct();
			String strFileName = SMSFilePath.value;
			if(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
			{
				strFileName =new StringBuilder(strFileName).append("_").
									append(IsIndex.m_nDocIndex).append("_d").toString(); 	
			}
			
			SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
			SMSFile.m_nOffset	= DocOffset;
			SMSFile.m_nSize		=  DocSize;
			
			handleToSMS = new CSMSRqstr();
		 	time3 = System.currentTimeMillis();
		 	if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n" + 
                    "\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<SiteId>" + SiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                    "<StartPageNo>" + StartPageNo + "</StartPageNo> " +
                    "<EndPageNo>" + EndPageNo + "</EndPageNo>"
                );
            }
			ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null );
			if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPageRange:\r\n" + 
                    "\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<SiteId>" + SiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                    "<StartPageNo>" + StartPageNo + "</StartPageNo> " +
                    "<EndPageNo>" + EndPageNo + "</EndPageNo>"
                );
            }
			time4 = System.currentTimeMillis();			
			try {
				SMSStat = handleToSMS.FetchPageRange(SMSFile, (short)StartPageNo,
														   (short)EndPageNo,
														   Buf );
		 
				/*
				Reads the data from the archive SMS if available (active):
				checks if read failed and archive-configuration is currently 
				active then connects to the archive SMS and calls FetchPageRange
				method of SMS API to fetch page range.
				*/
					 if ( SMSStat != 0 )
					 { 
						 // if DebugMode 
						 if(CImageServer.DebugLog.isDebugEnabled())
							{
								CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:\r\n" + 
								"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
								"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
								"<SiteId>" + SiteId + "</SiteId> " +
								"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
								"<StartPageNo>" + StartPageNo + "</StartPageNo> " +
								"<EndPageNo>" + EndPageNo + "</EndPageNo> " +
								"<SMSStat>" + SMSStat + "</SMSStat>"
								);
							}
						CPISGeneral.ErrorLog_MT (1 ,
													SMSStat,
													"ISGetPage_MT/FetchPageRange",
													handleToSMS.m_errStr,
													false, null );
						message = "ISGetPage_MT/FetchPageRange : " + handleToSMS.m_errStr;
		 
						ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null );
						
						if ( SMSStat == 2)
						{
                            String archiveFlag = "";
                            String archiveIP = "";
                            String archivePort = "";
                            archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");  
							if(archiveFlag != null && "true".equalsIgnoreCase(archiveFlag))
							{
								// reads archive SMS IP and Port from the SMS settings
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");  
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");  
								ISConnectToRemoteSMS_MT(handleToSMS, archiveIP, Short.valueOf(archivePort), false, null );
								SMSStat = handleToSMS.FetchPageRange( SMSFile, (short)StartPageNo,
								(short)EndPageNo,
								Buf );
								 if ( SMSStat != 0 )
									{
									 if(CImageServer.DebugLog.isDebugEnabled())
										{
											CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:\r\n" + 
											"\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
											"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
											"<SiteId>" + SiteId + "</SiteId> " +
											"<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
											"<StartPageNo>" + StartPageNo + "</StartPageNo> " +
											"<EndPageNo>" + EndPageNo + "</EndPageNo> " +
											"<SMSStat>" + SMSStat + "</SMSStat>"
											);
										}
										CPISGeneral.ErrorLog_MT (1 ,
																	SMSStat,
																	"ISGetPage_MT/FetchPage",
																	handleToSMS.m_errStr,
																	false, null );
										message = "ISGetPage_MT/FetchPageRange : " + handleToSMS.m_errStr;

										ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null );
									    throw new JPISException(SMSStat, message);
									}
							}
						}
					 }
				
				 /*
				  Read from archive SMS - end
				 */
				
			}			
			catch ( OutOfMemoryError ISExcep)
			{
				if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPageRange:\r\n" + 
                        "\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                        "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                        "<SiteId>" + SiteId + "</SiteId> " +
                        "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                        "<StartPageNo>" + StartPageNo + "</StartPageNo> " +
                        "<EndPageNo>" + EndPageNo + "</EndPageNo>"
                        );
                    }
					CPISGeneral.ErrorLog_MT (3 ,  
                                                -6018, 
                                                "ISGetPage_MT",  
                                                "Not enough memory available while fetching pages from SMS", 
                                                false, 
                                                null, ISExcep );
				ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
				message = "ISGetPage_MT : Not enough memory available while fetching pages from SMS";
					throw new JPISException(	-6018,
												message);
			}  
			time5 = System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPageRange:\r\n" + 
                    "\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<SiteId>" + SiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                    "<StartPageNo>" + StartPageNo + "</StartPageNo> " +
                    "<EndPageNo>" + EndPageNo + "</EndPageNo>"
                    );
            }
		  
			ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
			endtime = System.currentTimeMillis();
	
			 // Writes the time difference in logger
			if(CImageServer.ISPACKTIMELOG){
				final String  TimeMessage = new StringBuilder().append("Time taken for DocOffset: ").
				append(DocOffset).append(" and VolBlockId: ").append(VolBlockId).
				append(" in ISGetPage_MT").append("\t\t").append(time2- time1).append("\t").
				append(time3-time2).append("\t").append(time4-time3).append("\t").append(time5-time4).
				append("\t").append(endtime-time5).append("\tTotal Time :: ").
				append(endtime-time1).toString();

				CPISGeneral.ErrorLog_MT(0,  
				0, "ISGetPage_MT",  TimeMessage , false, null);
			}

			if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n" + 
                    "\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<SiteId>" + SiteId + "</SiteId> " +
                    "<DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> " +
                    "<StartPageNo>" + StartPageNo + "</StartPageNo> " +
                    "<EndPageNo>" + EndPageNo + "</EndPageNo>"
                    );
            }     
        }
        catch ( Exception e )
        {
            int JtsCode = -1000;   
            
            CPISGeneral.ErrorLog_MT( -1000 ,
                                        JtsCode, 
                                        "ISGetPage_MT/Exception",
                                        e.getMessage(), 
                                        false, null, e );
			message = "ISGetPage_MT/Exception : " + e.getMessage();

			if(handleToSMS != null)
            {
				ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
            }
            throw new JPISException(JtsCode, message); 
        }
		//Catches Error exception 
		catch(Error er)
        {
	         int JtsCode = -1000; 
			CPISGeneral.ErrorLog_MT(-1000 ,
                                        JtsCode, 
                                        "ISGetPage_MT/Error",
                                        er.getMessage(), 
                                        false, null, er );
			message = "ISGetPage_MT/Error : " + er.getMessage();

			if(handleToSMS != null)
            {
				ISDisconnectFromRemoteSMS_MT( handleToSMS, false, null );
            }
            throw new JPISException(JtsCode, message); 
	    }
		 
    }
   
	
	
}
