package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverSite;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors, JPISConstants,SMSfOpenMode
{
	/***********************************************************************
	 *  Moves a volume block and the document files belonging to it
	 *  from the old volume block path to the new one on the remote SMS.
	 **********************************************************************/
    public static void ISMoveVolBlock_MT( short   VolumeId        ,
		           	short SiteId      	  ,
		           	int VolBlockId      ,
		           	String OldVolBlkPath  ,
		           	String NewVolBlkPath  ,
		           	String SiteAddress    ,
				    short    PortId    ,
				    short VolBlockHeader,
					short DiskId          ,
					short OldVolumeId         ,
					String Version         ,
					JPDBISDoc[]  arrISDoc,
					JPDBString oneDocumentPerPNFileFlag)throws JPISException {
		
		CSMSRqstr hRemoteSMS = null;
		String message = null;
		
		try {
			
			/*	get the SMS file name in the old volblk path to move from */
			JPDBString ImgFileName = new JPDBString();

			if (CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName) == false)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT /BuildImageFileName","Conversion failed while building Image File Name",false,null);
				message =  "ISMoveVolBlock_MT /BuildImageFileName : Conversion failed while building Image File Name";		
				throw new JPISException(-6001, message);
			}
						
			JPDBString SMSLabel= new JPDBString();
			JPDBString SMSFilePath= new JPDBString();
			
			int Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath, SMSLabel, SMSFilePath); 

			if (Stat != 0 ) {
				CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT /ProcessSMSPath","Invalid SMS label length",false,null);
				message =  "ISMoveVolBlock_MT /ProcessSMSPath : Invalid SMS label length";		
				throw new JPISException(-6001,message);
			}
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			CSMSFileStruct SrcFile = new CSMSFileStruct();
			SrcFile.m_sFileName = new String(SMSFilePath.value);
			SrcFile.m_sVolName =   new String(SMSLabel.value);
			SrcFile.m_nOpenMode =8;
			
			/*	get the destination SMS file name in the new volblk path to move to */
			SMSLabel= new JPDBString();
			SMSFilePath= new JPDBString();
			
			Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel, SMSFilePath); 

			if (Stat != 0 ) {
				CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT/ProcessSMSPath","Invalid SMS label length",false,null);
				message =  "ISMoveVolBlock_MT/ProcessSMSPath : Invalid SMS label length";		
				throw new JPISException(-6001,message);
			}

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			CSMSFileStruct DestFile = new CSMSFileStruct();
			DestFile.m_sFileName = new String(SMSFilePath.value);
			DestFile.m_sVolName = new String(SMSLabel.value);
			 hRemoteSMS = new CSMSRqstr();
		     ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);		
			int SMSStat = hRemoteSMS.MoveFile(SrcFile,DestFile);
            if(SMSStat != 0) {
				message = "ISMoveVolBlock_MT/MoveFile: "+ hRemoteSMS.m_errStr;
				CPISGeneral.ErrorLog_MT( 1,SMSStat,"ISMoveVolBlock_MT/MoveFile",hRemoteSMS.m_errStr,false,null);
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
      			throw new JPISException( SMSStat, message);
			 }
	       
		    boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")? true : false;
		    for(int j=0;j<arrISDoc.length;j++) {

				if (CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName) == false) {
					message =  "ISMoveVolBlock_MT /BuildImageFileName : Conversion failed while building Image File Name";		
					CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT /BuildImageFileName","Conversion failed while building Image File Name",false,null);
					throw new JPISException(-6001, message);
				}
							
				SMSLabel= new JPDBString();
				SMSFilePath= new JPDBString();
				
				Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath, SMSLabel, SMSFilePath); 

				if (Stat != 0 ) {
					message =  "ISMoveVolBlock_MT /ProcessSMSPath : Invalid SMS label length";		
					CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT /ProcessSMSPath","Invalid SMS label length",false,null);
					throw new JPISException(-6001, message);
				}
				SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
				if (('V' == arrISDoc[j].m_cFileType) || ('U' == arrISDoc[j].m_cFileType) || oneDocPerPNFile)
				{
					SMSFilePath.value = new StringBuilder(SMSFilePath.value).append("_").append(arrISDoc[j].m_nDocIndex).toString();
				}
				SrcFile = new CSMSFileStruct();
				SrcFile.m_sFileName = new String(SMSFilePath.value);
				SrcFile.m_sVolName =   new String(SMSLabel.value);
				SrcFile.m_nOpenMode =  8;    
				SMSLabel= new JPDBString();
				SMSFilePath= new JPDBString();
				Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel, SMSFilePath); 

				if (Stat != 0 ) {
					message =  "ISMoveVolBlock_MT/ProcessSMSPath : Invalid SMS label length";		
					CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT/ProcessSMSPath","Invalid SMS label length",false,null);
					throw new JPISException(-6001,message);
				}

				SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
				if (('V' == arrISDoc[j].m_cFileType) || ('U' == arrISDoc[j].m_cFileType) || oneDocPerPNFile)
				{
					SMSFilePath.value = new StringBuilder(SMSFilePath.value).append("_").append(arrISDoc[j].m_nDocIndex).toString();
				}
				DestFile = new CSMSFileStruct();
				DestFile.m_sFileName = new String(SMSFilePath.value);
				DestFile.m_sVolName = new String(SMSLabel.value);
				SMSStat = hRemoteSMS.MoveFile(SrcFile,DestFile);
				if(SMSStat != 0) {
					message = "ISMoveVolBlock_MT/MoveFile: "+ hRemoteSMS.m_errStr;
					CPISGeneral.ErrorLog_MT( 1,SMSStat,"ISMoveVolBlock_MT/MoveFile",hRemoteSMS.m_errStr,false,null);
		            ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					throw new JPISException(SMSStat, message);
				
				}	

				/*	get the SMS file name of the document file in the old volblk path */

				if (CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName) == false)
				{
					message =  "ISMoveVolBlock_MT /BuildImageFileName : Conversion failed while building Image File Name";		
					CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT /BuildImageFileName","Conversion failed while building Image File Name",false,null);
					throw new JPISException(-6001, message);
				}

				SMSLabel= new JPDBString();
				SMSFilePath= new JPDBString();

				Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath, SMSLabel, SMSFilePath); 

				if (Stat != 0 ) {
					message =  "ISMoveVolBlock_MT /ProcessSMSPath : Invalid SMS label length";		
					CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT /ProcessSMSPath","Invalid SMS label length",false,null);
					throw new JPISException(-6001, message);
				}

				SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
				if (('V' == arrISDoc[j].m_cFileType) || ('U' == arrISDoc[j].m_cFileType) || oneDocPerPNFile)
				{
					if (('V' == arrISDoc[j].m_cFileType) ||  ('U' == arrISDoc[j].m_cFileType))
					{
						SMSFilePath.value = new StringBuilder(SMSFilePath.value).append("_").append(arrISDoc[j].m_nDocIndex).append(".").append(arrISDoc[j].m_strFileExt).toString();
					}
					else
					{
						SMSFilePath.value = new StringBuilder(SMSFilePath.value).append("_").append(arrISDoc[j].m_nDocIndex).append("_d").toString();
					}
				}
				SrcFile = new CSMSFileStruct();
				SrcFile.m_sFileName = new String(SMSFilePath.value);
				SrcFile.m_sVolName =   new String(SMSLabel.value);
				SrcFile.m_nOpenMode =8;    
				
				/*	get the destination SMS file name in the new volblk path to move to */
				SMSLabel= new JPDBString();
				SMSFilePath= new JPDBString();
				
				Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel, SMSFilePath); 

				if (Stat != 0 ) {
					message =  "ISMoveVolBlock_MT/ProcessSMSPath : Invalid SMS label length";		
					CPISGeneral.ErrorLog_MT(3,-6001,"ISMoveVolBlock_MT/ProcessSMSPath","Invalid SMS label length",false,null);
					throw new JPISException(-6001, message);
				}

				SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
				if (('V' == arrISDoc[j].m_cFileType) || ('U' == arrISDoc[j].m_cFileType) || oneDocPerPNFile)
				{
					if (('V' == arrISDoc[j].m_cFileType) ||  ('U' == arrISDoc[j].m_cFileType))
					{
						SMSFilePath.value = new StringBuilder(SMSFilePath.value).append("_").append(arrISDoc[j].m_nDocIndex).append(".").append(arrISDoc[j].m_strFileExt).toString();
					}
					else
					{
						SMSFilePath.value = new StringBuilder(SMSFilePath.value).append("_").append(arrISDoc[j].m_nDocIndex).append("_d").toString();
					}
				}
				DestFile = new CSMSFileStruct();
				DestFile.m_sFileName = new String(SMSFilePath.value);
				DestFile.m_sVolName = new String(SMSLabel.value);
				
				SMSStat = hRemoteSMS.MoveFile(SrcFile,DestFile);
				if(SMSStat != 0) {

					message ="ISMoveVolBlock_MT/MoveFile: "+ hRemoteSMS.m_errStr;
					CPISGeneral.ErrorLog_MT( 1,SMSStat,"ISMoveVolBlock_MT/MoveFile",hRemoteSMS.m_errStr,false,null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					throw new JPISException(SMSStat, message);			
						
				}			
			
			}	

		   ISDisconnectFromRemoteSMS(hRemoteSMS);
 			
		}
		catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISMoveVolBlock_MT/Exception",e.getMessage(),false,null,e);
			message = "ISMoveVolBlock_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			throw new JPISException(JtsCode, message);	
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISMoveVolBlock_MT/Error",er.getMessage(),false,null,er);
			message = "ISMoveVolBlock_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			throw new JPISException(JtsCode, message);	
		}

	}

	/*************************************************************************
	 * Registers the site's recovery information with the SMS
	 *************************************************************************/

	protected static void ISRegisterSite_MT(  JPISRecoverSite SiteInfo,  
			                        CSMSRqstr HandleToSMS)  throws JPISException {

		byte[]  inData = null;        // data argument
		String message=null;
		
		try	{	
			
		/*====================================
		 * Build the information data structure 
		 * for the SMS
		 *====================================*/
		try	{
			inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo,"4.0"); 
			int nSize = Array.getLength(inData);
                    if( nSize != 194 )
                    {   message = "ISRegisterSite_MT/ConvertSiteInfoToByteArray: Recovery info data not build properly";
                        CPISGeneral.ErrorLog_MT(3,-6001,"ISRegisterSite_MT/ConvertSiteInfoToByteArray",message,false,null);
						throw new JPISException( -6001, message);
                    }
                    if( nSize != 89 )
                    {
                    }


		}
		catch(IOException ISExcep)	{
			message = "ISRegisterSite_MT/ConvertSiteInfoToByteArray: Exception occured while building recovery info "+ISExcep.getMessage();
			CPISGeneral.ErrorLog_MT(3,-6012,"ISRegisterSite_MT/ConvertSiteInfoToByteArray",message,false,null,ISExcep);
			throw new JPISException( -6012, message);	
		}


		/*=========================================================
		 *  Build the name of the recovery file of the format 
		 *	SiteXXX.Reg where XXX is the Site Id in base 36
		 *=========================================================*/
		JPDBString SiteString = new JPDBString();
		
		try {
			CPISGeneral.ConvertTo36(SiteInfo.m_sSiteId,SiteString);
		}
		catch( ArrayIndexOutOfBoundsException  e) {
			message = "ISRegisterSite_MT/ConvertTo36: Index out of range during parameter conversion for Image File";
			CPISGeneral.ErrorLog_MT(3,-6012,"ISRegisterSite_MT/ConvertTo36",message,false,null,e);
			throw new JPISException( -6012, message);			
		}

		String  RecFileName = new String("Site"+SiteString.value+".Reg");


		/*====================================
		 * Write all the above information to 
		 * SMS
		 *====================================*/
		int SMSStat = HandleToSMS.SetSiterecoveryInfo( RecFileName, inData);
		
		if (SMSStat != 0) {
			message ="ISRegisterSite_MT/SetSiterecoveryInfo: "+ HandleToSMS.m_errStr;
			CPISGeneral.ErrorLog_MT(1,SMSStat,"ISRegisterSite_MT/SetSiterecoveryInfo",message,false,null);
			throw new JPISException(SMSStat, message);
		}
				
	}
	catch (Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISRegisterSite_MT/Exception",e.getMessage(),false,null,e);
		message = "ISRegisterSite_MT/Exception : "+e.getMessage();
		throw new JPISException(JtsCode, message);
	}
	catch(Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISRegisterSite_MT/Error",er.getMessage(),false,null,er);
		message = "ISRegisterSite_MT/Error : "+er.getMessage();
		throw new JPISException(JtsCode, message);
	}
				
		 
	}




	public static void ISRecoverSite_MT( short SiteId,
			String SiteAddress,short PortId, JPISRecoverSite SiteInfo ) throws JPISException	{
		
		CSMSRqstr hRemoteSMS = null;
		String message=null;
		
		try{
		
			/*=========================================================
			 *  Build the name of the recovery file of the format 
			 *	SiteXXX.Reg where XXX is the Site Id in base 36
			 *=========================================================*/
			JPDBString FileName = new JPDBString();	
			try	{
				CPISGeneral.ConvertTo36(SiteId,FileName);
			}
			catch(ArrayIndexOutOfBoundsException e)	{
				
				message = "ISRecoverSite_MT/ConvertTo36: Index out of range during parameter conversion for Image File";
				CPISGeneral.ErrorLog_MT(3,-6001,"ISRecoverSite_MT/ConvertTo36",message,false,null,e);
				throw new JPISException( -6001, message);
			}   
			
			String  recFileName = new String("Site"+FileName.value+".Reg");
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId,false,null);
			JPDBInteger   RetVal = new JPDBInteger();	
			byte[]  outData = hRemoteSMS.GetSiterecoveryInfo(recFileName,RetVal);
		
			if(RetVal.value != 0)	{
				message = hRemoteSMS.m_errStr;
				if(RetVal.value == 2)
				{
					message = new String("Unable to locate the specified Site on SMS Server.");
				}
				CPISGeneral.ErrorLog_MT(1,RetVal.value,"ISRecoverSite_MT/GetSiterecoveryInfo",message,false,null);
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS ,false, null);
				throw new JPISException(RetVal.value, message);
			}
		
			/*==========================================
			 * Set all the information to SiteInfo DS
			 *=========================================*/
			try {
				
				CPISGeneral.ConvertByteArrayToSiteInfo(outData,SiteInfo);
			}
			catch(IOException e)
			{
				message = "Exception occured in preparing Site info "+e.getMessage();
				CPISGeneral.ErrorLog_MT(3,-6012,"ISRecoverSite_MT/ConvertByteArrayToSiteInfo",message,false,null,e);
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				throw new JPISException(-6012, message);
			}
			
			
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISRecoverSite_MT/Exception",e.getMessage(),false,null,e);
			message = "ISRecoverSite_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISRecoverSite_MT/Error",er.getMessage(),false,null,er);
			message = "ISRecoverSite_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
		
		
		
	}


}
