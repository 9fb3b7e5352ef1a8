package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{
    	/*
	This function writes failure recovery information about a volume block, for the passed
	site id and version, to a file on the remote SMS site.
	*/
	public static void ISCreateIntermediateVolBlock_MT(short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
		short PortId, int VolBlockId, String Version) throws JPISException
    	{    		
    		if(CImageServer.DebugLog.isDebugEnabled()){ 
	    		CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After entering ISCreateIntermediateVolBlock_MT:\r\n\t" +
		    			"<VolumeId>" + VolumeId + "</VolumeId> " +
		    			"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
		    			"<SiteId>" + RepSite + "</SiteId>");
    		}
	        JPDBString ImgFileName = new JPDBString();
		CSMSRqstr hRemoteSMS = null;
		String message = null;
		try
		{
			/*First get the filename of the intermediate file, used to build the SMS file path*/
			if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short)0, (short)0, Version, ImgFileName))
	        	{
	        		CPISGeneral.ErrorLog_MT(3, -6001, 
										"ISCreateIntermediateVolBlock_MT", 
										"Conversion failed while building Image File name",
										false, null);
		        	message = "ISCreateIntermediateVolBlock_MT : "+ "Conversion failed while building Image File name";
		        	throw new JPISException(-6001, message);
		        }


			/*
				Get SMS Label,Path in java string
			*/
		        JPDBString SMSLabel = new JPDBString();
		        JPDBString SMSFilePath = new JPDBString();
		        int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath,SMSLabel, SMSFilePath);
		        if (Stat != 0)
		        {
	        		CPISGeneral.ErrorLog_MT(3, -6001, 
									"ISCreateIntermediateVolBlock_MT", 
									"Invalid SMS label length",
									false, null);
		        	message = "ISCreateIntermediateVolBlock_MT : "+ "Invalid SMS label length";
		        	throw new JPISException(-6001, message);
			}
        		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			byte [] inData;
			try
			{
				inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo, Version);
				if(Array.getLength(inData) != 433)
				{
		        		CPISGeneral.ErrorLog_MT(3, -6001, 
										"ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray", 
										"Recovery info data not build properly",
										false, null);
			        		message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : "+ "Recovery info data not build properly";
			        		throw new JPISException(-6001, message);
				}
			}
			catch(IOException ISExcep)
			{
		        	CPISGeneral.ErrorLog_MT(3, -6012, 
									"ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray", 
									"Exception occured while building recovery info data " + ISExcep.getMessage(),
									false, null, ISExcep);
				message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : "+ 
						"Exception occured while building recovery info data " + ISExcep.getMessage();
				throw new JPISException(-6012, message);
			}
	    		if(CImageServer.DebugLog.isDebugEnabled()){ 
		    		CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After ConvertVolBlockInfoToByteArray:\r\n\t" +
			    			"<VolumeId>" + VolumeId + "</VolumeId> " +
			    			"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
			    			"<SiteId>" + RepSite + "</SiteId>");
	    		}

			CSMSFileStruct SMSImgFile = new CSMSFileStruct();
			SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, 433);
			/*Now connect to the remote SMS */
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS_MT(hRemoteSMS,RemoteSiteAdd,PortId,false, null);
    		if(CImageServer.DebugLog.isDebugEnabled()){ 
	    		CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After connecting SMS and before writefile:\r\n\t" +
		    			"<VolumeId>" + VolumeId + "</VolumeId> " +
		    			"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
		    			"<SiteId>" + RepSite + "</SiteId>");
    		}
			/*Now write the recovery info to the file*/
			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
			if(SMSStat != 0)
			{
	    			if(CImageServer.DebugLog.isDebugEnabled()){ 
		    			CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = WriteFile failed:\r\n\t" +
			    			"<VolumeId>" + VolumeId + "</VolumeId> " +
			    			"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
			    			"<SiteId>" + RepSite + "</SiteId> <SMSStat>" + SMSStat + "</SMSStat>");
	    			}
				switch(SMSStat)
				{
					/*File not found: retry the write in create mode*/
					case 80:
						SMSImgFile.m_nOpenMode = 196609;
						SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
						if(SMSStat != 0)
						{
							String mess = new String(hRemoteSMS.m_errStr);
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false, null);
				        		CPISGeneral.ErrorLog_MT(1, SMSStat, 
									"ISCreateIntermediateVolBlock_MT/WriteFile", 
									mess,
									false, null);
			        			message = "ISCreateIntermediateVolBlock_MT/WriteFile : "+ mess;
							throw new JPISException(SMSStat,message);
						}
						break;
					/*Any other error is reported*/
					default:
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false, null);
				        	CPISGeneral.ErrorLog_MT(1, SMSStat, 
									"ISCreateIntermediateVolBlock_MT/WriteFile", 
									mess,
									false, null);
				        	message = "ISCreateIntermediateVolBlock_MT/WriteFile : "+ mess;
						throw new JPISException(SMSStat,message);
				}
			}
    			if(CImageServer.DebugLog.isDebugEnabled()){ 
	    			CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After writefile:\r\n\t" +
		    			"<VolumeId>" + VolumeId + "</VolumeId> " +
		    			"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
		    			"<SiteId>" + RepSite + "</SiteId>");
    			}
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false, null);
    			if(CImageServer.DebugLog.isDebugEnabled()){ 
	    			CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = Before returning from ISCreateIntermediateVolBlock_MT:\r\n\t" +
		    			"<VolumeId>" + VolumeId + "</VolumeId> " +
		    			"<VolBlockId>" + VolBlockId + "</VolBlockId> " +
		    			"<SiteId>" + RepSite + "</SiteId>");
    			}
			return;
		}
		catch (Exception e) 
		{
			/*Log the received message*/
			int JtsCode = -1000 ;
        		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Exception", e.getMessage(), false, null, e);
        		message = "ISCreateIntermediateVolBlock_MT/Exception : "+ e.getMessage();
			if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
        		throw new JPISException(JtsCode, message);
		}
		catch (Error er) 
		{
			/*Log the received message*/
			int JtsCode = -1000 ;
        		CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Error", 
	        		er.getMessage(), false, null, er);
        		message = "ISCreateIntermediateVolBlock_MT/Error : "+ er.getMessage();
			if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
        		throw new JPISException(JtsCode, message);
		}
    }
}
