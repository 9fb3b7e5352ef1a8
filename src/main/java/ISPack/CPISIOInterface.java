package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;

public class CPISIOInterface implements 
										JPISErrors,
										JPISConstants,
									 	SMSfOpenMode
									 										
{

	
	private static int NO_OF_RETRYS = 5;



	/**
	 * Registers the site recovery information with the SMS of the given site,
	 * using the shared SMS connection when none is open yet, otherwise a separate one.
	 *
	 * @param SiteInfo	site recovery information
	 * @exception		JPISException Throws Image Server exception
	 */
	protected static void ISRegisterSite(JPISRecoverSite SiteInfo)
							                throws JPISException
	{

		byte[] inData = null;
		CSMSRqstr hRemoteSMS = null;


		try
		{
			inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo, "4.0");

			if ( Array.getLength(inData) != 194 )
			{}

			if ( Array.getLength(inData) != 89 )
			{
			}

		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog( 3, -6012,
								"ISRegisterSite/ConvertSiteInfoToByteArray",
								"Exception occured while building recovery info "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
								

		JPDBString  SiteString = new JPDBString();

		try
		{
			CPISGeneral.ConvertTo36(SiteInfo.m_sSiteId,SiteString);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			CPISGeneral.ErrorLog( 3, 
                              -6001,"ISRegisterSite/ConvertTo36","Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
		}


		String RecFileName = new String("Site"+SiteString.value+".Reg");

		
		if ( CImageServer.hSMS == null )
		{

			ISConnectToSMS(SiteInfo.m_strSiteAddress,SiteInfo.m_sPortId);

			int SMSStat = CImageServer.hSMS.SetSiterecoveryInfo(RecFileName,inData);
			if ( SMSStat != 0 )
			{
				String mess = new String(CImageServer.hSMS.m_errStr);

				ISDisconnectFromSMS();

				
				CPISGeneral.ErrorLog( 1, SMSStat, 
									"ISRegisterSite/SetSiterecoveryInfo",mess);

				CImageServer.hSMS = null;
				throw CImageServer.oExcep;
			}

			ISDisconnectFromSMS();
			CImageServer.hSMS = null;

		}
		else
		{
			hRemoteSMS = new CSMSRqstr();

			ISConnectToRemoteSMS(hRemoteSMS,SiteInfo.m_strSiteAddress,SiteInfo.m_sPortId);
			
			int SMSStat = hRemoteSMS.SetSiterecoveryInfo(RecFileName,inData);
			if ( SMSStat != 0 )
			{
				String mess = new String(hRemoteSMS.m_errStr);

				ISDisconnectFromRemoteSMS(hRemoteSMS);

				
				CPISGeneral.ErrorLog( 1, SMSStat, 
									"ISRegisterSite/SetSiterecoveryInfo",mess);

				hRemoteSMS = null;
				throw CImageServer.oExcep;
			}

			ISDisconnectFromRemoteSMS(hRemoteSMS);

			hRemoteSMS = null;
			

		}

	}




	/** 
	   *	 This method is used to connect to the Storage Management Subsystem with the given
	   *  Address and Port. It creates an Instance of CSMSRqstr class, keeps it as the shared
	   *	SMS handle and opens the connection with SMS. If a connection is already open,
	   *	an exception is thrown; it must be closed before connecting to another SMS.
	   *
	   *
	   * @param		SiteAddress	SMS host name
	   * @param		PortId			SMS port id
	   * @exception 	JPISException Throws Image Server exception
	   *
	   * @see		#ISConnectToRemoteSMS
	  */
	public static void ISConnectToSMS(String SiteAddress, short PortId)
						throws JPISException
	{

		String tempStr = "SMSAddress  "+SiteAddress.trim()+" Port  "+PortId;

		if ( CImageServer.hSMS != null )
		{
				CPISGeneral.ErrorLog(3,
									-6016,
                                  "ISConnectToSMS",
                                  "Client already connected to SMS "+tempStr
                                  );
			throw CImageServer.oExcep;
		}

		CImageServer.hSMS = new CSMSRqstr();

		int SMSStat	 =	CImageServer.hSMS.Connect(SiteAddress,	PortId,
										CImageServer.ISEncoding,
										CImageServer.SMSTimeOut,
										CImageServer.SMS_READ_SLEEP_TIME,
										CImageServer.SMS_NO_OF_RETRYS,
										CImageServer.SMS_GENERATE_LOG);

	  	if ( SMSStat != 0 )
		{
			CPISGeneral.ErrorLog( 1, SMSStat, 
                              "ISConnectToSMS/Connect",CImageServer.hSMS.m_errStr+tempStr);
			throw CImageServer.oExcep;
		}

		java.util.Date dd = new Date();

		CPISGeneral.ErrorLog( 6,0,"Panorama Image Server","Connected with SMS ["+tempStr+"] on "+dd);

	}


	/**
	 * 
	 * This method disconnects the shared SMS connection.
	 * 
	 * @throws JPISException
	 */

	public static void ISDisconnectFromSMS()
						throws JPISException
	{

		if ( CImageServer.hSMS == null )
		{

			CPISGeneral.ErrorLog(3,
								-6017,
								"ISDisconnectFromSMS","Already disconnected from SMS");

			throw CImageServer.oExcep;
		}

		int SMSStat	= CImageServer.hSMS.Disconnect();

		if ( SMSStat != 0 )
		{
			CPISGeneral.ErrorLog( 1, SMSStat,
                              "ISDisconnectFromSMS/Disconnect",CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}

		CImageServer.hSMS = null;

		java.util.Date dd = new Date();
		CPISGeneral.ErrorLog( 6,0,"Panorama Image Server","Disconnected From SMS on "+dd);


	}


	/**
	 * This method is used to connect the given requester to an SMS
	 *
	 * @param		hRemote	  	Reference to the <code>CSMSRqstr</code> object
	 * @param		SiteAddress	Remote SMS host name
	 * @param		PortId			Remote SMS port Id
	 *
	 * @exception 	JPISException Throws Image Server Exception
	 */
	public static synchronized void ISConnectToRemoteSMS(CSMSRqstr hRemote, String SiteAddress, short PortId)
						throws JPISException
	{

			String tempStr = "SMSAddress  "+SiteAddress.trim()+" Port  "+PortId;

			int SMSStat	=	hRemote.Connect(SiteAddress,	PortId,
										CImageServer.ISEncoding,
										CImageServer.SMSTimeOut,
										CImageServer.SMS_READ_SLEEP_TIME,
										CImageServer.SMS_NO_OF_RETRYS,
										CImageServer.SMS_GENERATE_LOG);
			if ( SMSStat != 0 )
			{
				CPISGeneral.ErrorLog( 1, SMSStat,
                              "ISConnectToRemoteSMS/Connect",hRemote.m_errStr+" "+tempStr);
				throw CImageServer.oExcep;
			}

			CPISGeneral.ErrorLog( 6,0,"","Connected with SMS ["+tempStr+"] ");

	}


	
	/**
	 * this method is used to disconnect the given requester from its SMS
	 * 
	 * @param hRemote	  	 Reference to the connected <code>CSMSRqstr</code> object
	 * 
	 * @exception 			 JPISException Throws image Server Exception
	 * 
	 */
	public static synchronized void ISDisconnectFromRemoteSMS(CSMSRqstr hRemote)
							throws JPISException
	{

		if ( hRemote == null )
		{
			CPISGeneral.ErrorLog(3,
								-6017,
								"ISDisconnectFromRemoteSMS",
								"Already disconnected from Remote SMS");
			throw CImageServer.oExcep;
		}

		int SMSStat	=	hRemote.Disconnect();

		if ( SMSStat != 0 )
		{
			CPISGeneral.ErrorLog( 1, SMSStat,
                              "ISDisconnectFromRemoteSMS/Disconnect",hRemote.m_errStr);
			throw CImageServer.oExcep;
		}

		hRemote = null;

	}

										
										




	  /**
	    *  Creates a volume block in the home site of the volume block,
	    *  through the shared SMS connection when the home site is the client site.
	    *
	    *   @param VolBlockInfo   Volume block information
	    *   @param NewVolumeId    New Volume ID to write this VolBlock
	    *   @param HomeAdd        Home Site Address
	    *   @param HomePort       Home Site Port ID
	    *   @param  Version       Version
	    *
	    *   @exception            JPISException  Throws Image Server Exceptions if any
	    * @see      JPISRecoverVolBlock
	    *
	 */

	protected static void ISCreateVolume(JPISRecoverVolBlock VolBlockInfo,
                                   	short NewVolumeId,
								   	String HomeAdd,
								   	short HomePort,
								   	String Version)
				   		   	throws JPISException
	{
		CSMSRqstr hRemote = null;

		short ClientSite = CImageServer.oClientSite.getClientSite();
		if ( ClientSite <= 0 )
		{
			CPISGeneral.ErrorLog(3,
								-6013,
								"ISCreateVolume",
								"Client not connected to SMS");

			throw CImageServer.oExcep;
		}


		JPDBString imgFileName	=  new JPDBString();


		//create image file name
		if( CPISGeneral.BuildImageFileName(	NewVolumeId,
											0,
											VolBlockInfo.m_sHomeSite,
											(short)0,
											(short)0,
											Version,
											imgFileName) == false )
		{
			CPISGeneral.ErrorLog(3,-6001,"ISCreateVolume/BuildImageFileName","Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel		=  new JPDBString();

		JPDBString SMSFilePath	=	new JPDBString();

		int  Stat	=  CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath,
						  SMSLabel,
                          SMSFilePath);

		   if ( Stat != 0 )
		   {

				CPISGeneral.ErrorLog(3, -6001,"ISCreateVolume/ProcessSMSPath","Invalid SMS label length");
				throw CImageServer.oExcep;
		   }

		SMSFilePath.value	=  SMSFilePath.value.concat(imgFileName.value);

		short VolBlockHeader;


    	//Volume block file header length is calcualted based on the version

		if ( Version.trim().equals("3.0") )
		{
			VolBlockHeader  =	112;
		}
		else if ( Version.trim().equals("3.5") )
		{
			VolBlockHeader  =	433;
		}
		else
		{
			VolBlockHeader  = 0;
		}
  

		if ( !Version.trim().equals("2.0") )
		{
		    byte inData[];

		    try
		    {
				inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo,Version);

				if ( Array.getLength(inData) != VolBlockHeader  )
				{
					CPISGeneral.ErrorLog(3,-6001,"ISCreateVolume/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
					throw CImageServer.oExcep;
				}
		    }
		    catch(IOException ISExcep)
		    {
			    CPISGeneral.ErrorLog( 3, -6012,"ISCreateVolume/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info "+ISExcep.getMessage());

			    throw CImageServer.oExcep;
		    }
		
          
		    CSMSFileStruct SMSImgFile	=	new CSMSFileStruct();
		    
		    SMSImgFile.SetAllAttributes(SMSFilePath.value,
									 	SMSLabel.value,
									 	65536,
									 	0,
									 	VolBlockHeader);

		    if ( VolBlockInfo.m_sHomeSite == ClientSite)
		    {

				int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

			if(SMSStat != 0)
			{
				CPISGeneral.ErrorLog(	1,	SMSStat,
									"ISCreateVolume/WriteFile",
									CImageServer.hSMS.m_errStr);

				throw CImageServer.oExcep;
			}

		    }
		    else
		    {
				hRemote = new CSMSRqstr();

				ISConnectToRemoteSMS(hRemote,HomeAdd,HomePort);

				int SMSStat =  hRemote.WriteFile(SMSImgFile,inData);

				if(SMSStat != 0)
				{
					CPISGeneral.ErrorLog(	1,	SMSStat,
											"ISCreateVolume/WriteFile",
											hRemote.m_errStr);

					throw CImageServer.oExcep;
				}

				ISDisconnectFromRemoteSMS(hRemote);

		    }

		}

	}


	/**
	  * Creates a volume block in the replica SMS Site and writes the volume block
	  * recovery information into it.
	  *
	  * @param VolumeId  	 VolumeId to which this VolBlock belongs
	  * @param RepSite 	 ReplicaSite in which this replica is existing
	  * @param RemoteVolBlockInfo  volume block info
	  * @param RemoteSiteAdd	 Replica sites address
	  * @param PortId	 Replica sites Port ID
	  * @param VolBlockId	 volume block id
	  * @param Version		 Version
	  *
	  *
	  * @exception		   JPISException Throws image Server Exceptions if any
	  *
   	*/


public static void ISCreateRemoteVolBlock(short VolumeId,
                                   short RepSite,
								   JPISRecoverVolBlock RemoteVolBlockInfo,
								   String RemoteSiteAdd,
								   short PortId,
								   int VolBlockId,
								   String Version)
				   		   		throws JPISException
	{
		CSMSRqstr hRemoteSMS = null;

		// creating image file name

		JPDBString imgFileName	=  new JPDBString();

		if( CPISGeneral.BuildImageFileName(VolumeId,
										VolBlockId,
										RepSite,
										(short)0,
										(short)0,
										Version,
										imgFileName) == false )
		{
			CPISGeneral.ErrorLog(3,-6001,
                           "ISCreateRemoteVolBlock/BuildImageFileName","Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		JPDBString SMSLabel		=  new JPDBString();

		JPDBString SMSFilePath	=	new JPDBString();

		int  Stat	=  CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath,
						  SMSLabel,
                          SMSFilePath);


			   if ( Stat != 0 )
			   {
					CPISGeneral.ErrorLog(3,-6001,
                               "ISCreateRemoteVolBlock/ProcessSMSPath","Invalid SMS label length"
								);

				throw CImageServer.oExcep;
			   }


		  SMSFilePath.value	=  SMSFilePath.value.concat(imgFileName.value);

		  short VolBlockHeader;

		 if ( Version.trim().equals("3.0") )
		 {
			 VolBlockHeader  =	112;
		 }
		 else if ( Version.trim().equals("3.5") )
		 {
			 VolBlockHeader  =	433;
		 }
		 else
		 {
			 VolBlockHeader  = 0;
		 }

		 if ( !Version.trim().equals("2.0") )
		 {
		      byte inData[];

		      try
		      {
				inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);

				  if (Array.getLength(inData) != VolBlockHeader  )
				  {
					  CPISGeneral.ErrorLog(3,-6001,"ISCreateRemoteVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
					  throw CImageServer.oExcep;				 }
		      }
		      catch(IOException ISExcep)
		      {
					CPISGeneral.ErrorLog( 3, -6012,
								"ISCreateRemoteVolBlock/ConvertVolBlockInfoToByteArray",
								"Exception occured while building recovery info "+ISExcep.getMessage());
	
					throw CImageServer.oExcep;
		      }
		
		      CSMSFileStruct SMSImgFile	=	new CSMSFileStruct();
				    
		      SMSImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);

		      short ClientSite = CImageServer.oClientSite.getClientSite();

		      if ( ClientSite  < 0 )
		      {
					CPISGeneral.ErrorLog( 3,-6013,
                                    "ISCreateRemoteVolBlock",
                                    "Client not connected to SMS");

					throw CImageServer.oExcep;
		      }

		      if ( ClientSite != RepSite )
		      {

				hRemoteSMS = new CSMSRqstr();

				ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);

				int SMSStat =  hRemoteSMS.WriteFile(SMSImgFile,inData);

				if ( SMSStat != 0 )
				{
					String mess = new String(hRemoteSMS.m_errStr);

					ISDisconnectFromRemoteSMS(hRemoteSMS);

					CPISGeneral.ErrorLog(1,SMSStat,
                               "ISCreateRemoteVolBlock/WriteFile",mess);

					throw CImageServer.oExcep;
				}

				ISDisconnectFromRemoteSMS(hRemoteSMS);
		      }
		      else
		      {
					int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

					if(SMSStat != 0)
					{
							CPISGeneral.ErrorLog(	1,	SMSStat,
									"ISCreateRemoteVolBlock/WriteFile",
									CImageServer.hSMS.m_errStr);
		
							throw CImageServer.oExcep;
					}
		      }
		 }


	}



	/**
	  *  Delete a VolBlock from the replica SMS Site.
	  *
	  *    @param VolumeId   VolumeId to which this VolBlock belongs
	  *    @param ReplicaSite Replica site in which this replica is existing
	  *    @param ReplicaSiteAdd replica site address
	  *    @param ReplicaPortId  replica site port id
	  *    @param VolBlockPath  volume block path name
	  *    @param VolBlockId    volume block id
	  *    @param OldVolumeId   Volume Block previous volume id
	  *    @param DiskId 		disk id
	  *    @param Version 		version
	  *
	  *    @exception JPISException Throws Image Server Exceptions if any
	  *
	 */


	protected static void ISDeleteRemoteVolBlock(short VolumeId,
								   short ReplicaSite,
								   String ReplicaSiteAdd,
								   short ReplicaPortId,
								   String VolBlockPath,
								   int VolBlockId,
								   short OldVolumeId,
								   short DiskId,
								   String Version)
								   throws JPISException
	{


		CSMSRqstr hRemoteSMS = new CSMSRqstr();

		// creating image file name

		JPDBString imgFileName	=  new JPDBString();

		if( CPISGeneral.BuildImageFileName(VolumeId,
										   VolBlockId,
										   ReplicaSite,
										   OldVolumeId,
										   DiskId,
										   Version,
										   imgFileName) == false )
		{
			CPISGeneral.ErrorLog(3,-6001,"ISDeleteRemoteVolBlock/BuildImageFileName","Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}
	  
		JPDBString SMSLabel		=  new JPDBString();

		JPDBString SMSFilePath	=	new JPDBString();

		int  Stat	=  CPISGeneral.ProcessSMSPath(VolBlockPath,
						  SMSLabel,
                          SMSFilePath);

			   if ( Stat != 0 )
			   {
					CPISGeneral.ErrorLog(3,-6001,
                               "ISDeleteRemoteVolBlock/ProcessSMSPath","Invalid SMS label length"
								);

				throw CImageServer.oExcep;
			   }


		SMSFilePath.value	=  SMSFilePath.value.concat(imgFileName.value);
	  
		CSMSFileStruct SMSImgFile = new CSMSFileStruct();

		SMSImgFile.m_sFileName  =  new String(SMSFilePath.value);
		SMSImgFile.m_sVolName	=	new String(SMSLabel.value);

		short ClientSite = CImageServer.oClientSite.getClientSite();

		if( ClientSite < 0 )
		{
			CPISGeneral.ErrorLog(3,
								-6013,
								"ISDeleteRemoteVolBlock",
								"Client not connected to SMS");
			throw CImageServer.oExcep;
		}

		if( ClientSite != ReplicaSite )
		{

			ISConnectToRemoteSMS(hRemoteSMS,ReplicaSiteAdd,ReplicaPortId);

			int	 SMSStat	=	hRemoteSMS.DeleteFile(SMSImgFile);

			if ( SMSStat != 0 )
			{
				String mess = new String(hRemoteSMS.m_errStr);

				ISDisconnectFromRemoteSMS(hRemoteSMS);

				CPISGeneral.ErrorLog(1,SMSStat,
                               "ISDeleteteRemoteVolBlock/DeleteFile",mess);

				throw CImageServer.oExcep;
			}

			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else
		{

			int SMSStat = CImageServer.hSMS.DeleteFile(SMSImgFile);

			if ( SMSStat != 0 )
			{
				CPISGeneral.ErrorLog(1,SMSStat,
								   "ISDeleteteRemoteVolBlock/DeleteFile",CImageServer.hSMS.m_errStr
									);

				throw CImageServer.oExcep;
			}

		}

	}




	/**
	  *  Delete a VolBlock from its home site.
	  *
	  *
	  *    @param VolumeId 	VolumeId to which this VolBlock belongs
	  *    @param HomeSite	homesite in which this volumeblock is existing
	  *    @param VolBlockId volumeblock id
	  *    @param VolBlockPath path name of the volume block
	  *    @param SiteAdd		 SiteAddress
	  *    @param PortId		port id
	  *    @param OldVolumeId 	oldVolumeId of the volumeblock
	  *    @param DiskId 		disk in which the volume block is existing
	  *    @param Version		version
	  *
	  *    @exception			 JPISException Throws Image Server exceptions if any
	  *
	  *
	 */


protected static void ISDeleteVolBlock(short VolumeId,
							 short HomeSite,
							 int VolBlockId,
							 String VolBlockPath,
							 String SiteAdd,
							 short PortId,
							 short OldVolumeId,
							 short DiskId,
							 String Version)
				throws JPISException
 {

	CSMSRqstr hRemoteSMS = null;

	// creating image file name

	JPDBString imgFileName	=  new JPDBString();

	if( CPISGeneral.BuildImageFileName(	VolumeId,
									VolBlockId,
									HomeSite,
									OldVolumeId,
									DiskId,
									Version,
									imgFileName) == false)
	{
		CPISGeneral.ErrorLog(3,-6001,"ISDeleteVolBlock/BuildImageFileName",
                       "Conversion failed while building Image File Name");

		throw CImageServer.oExcep;
	}

	JPDBString SMSLabel		=  new JPDBString();

	JPDBString SMSFilePath	=	new JPDBString();

	int  Stat	=  CPISGeneral.ProcessSMSPath(VolBlockPath,
					  SMSLabel,
                      SMSFilePath);
	if ( Stat != 0 )
	{
		CPISGeneral.ErrorLog(3,-6001,
                        "ISDeleteVolBlock/ProcessSMSPath","Invalid SMS label length"
						);
		throw CImageServer.oExcep;
	}


	SMSFilePath.value	=  SMSFilePath.value.concat(imgFileName.value);
	  
	CSMSFileStruct SMSImgFile = new CSMSFileStruct();

	SMSImgFile.m_sFileName  =  new String(SMSFilePath.value);
	SMSImgFile.m_sVolName	=	new String(SMSLabel.value);

	short ClientSite = CImageServer.oClientSite.getClientSite();

	if( ClientSite < 0) 
	{
		CPISGeneral.ErrorLog(3,-6013,
							"ISDeleteVolBlock",
							"Client not connected to SMS");

		throw CImageServer.oExcep;
	}

	if ( HomeSite == ClientSite)
	{

		int  SMSStat = CImageServer.hSMS.DeleteFile(SMSImgFile);

		if ( SMSStat != 0 )
		{
			CPISGeneral.ErrorLog(1,SMSStat,
                         "ISDeleteteVolBlock/DeleteFile",CImageServer.hSMS.m_errStr);

			throw CImageServer.oExcep;
		}
   }
	else
	{
		hRemoteSMS = new CSMSRqstr();

		ISConnectToRemoteSMS(hRemoteSMS,SiteAdd,PortId);

		int  SMSStat = hRemoteSMS.DeleteFile(SMSImgFile);

		if (SMSStat != 0)
		{
		   String mess = new String(hRemoteSMS.m_errStr);

		   mess = mess + " "+ SMSImgFile.m_sFileName;

		   ISDisconnectFromRemoteSMS(hRemoteSMS);

		   CPISGeneral.ErrorLog(1,SMSStat,
						"ISDeleteteVolBlock/DeleteFile",
						mess);

		   throw CImageServer.oExcep;
	   }

	   ISDisconnectFromRemoteSMS(hRemoteSMS);

	} 
}


}
