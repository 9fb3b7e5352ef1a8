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
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBInteger;
import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import ISPack.ISUtil.JPISFileParams;
import Jdts.DataObject.JPDBShort;
import java.io.FileOutputStream;
import java.util.Vector;
import ISPack.ISUtil.JPISGetDocString;
import java.io.UnsupportedEncodingException;
import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPException;
import Jdts.Client.JtsImgSrvr;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import org.apache.commons.io.FileUtils;
import ISPack.hcp.HCPObject;
import com.amazonaws.services.s3.model.S3Object;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;
import java.util.concurrent.CountDownLatch;
import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.codec.pdf.PDF;
import java.io.DataInputStream;
import java.util.Random;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import java.util.Iterator;
import java.util.List;
import NSMS.SMSVolumeInfo;
import com.amazonaws.services.s3.model.Bucket;
import java.util.HashMap;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.google.common.io.Files;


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



    protected static void ISCompactVolumeBlock (short VolumeId,short SiteId,int VolBlockId,String VolBlockPath,
                                                JPDBISDoc[] DocList,CSMSRqstr handleToSMS, JPDBString ImgFileName,
                                                JPDBString SMSLabel,JPDBString SMSPath,short DocHeader,
                                                short VolBlockHeader,short OldVolumeId,short DiskId, String Version) throws JPISException
    {
        int i;
        boolean lastDoc=false;

        // Used for calling CPISGeneral
        int Stat;

        /* Used to take file from SMS */
        /* Used to store FileData     */
        byte outData[];
        int  SMSStat;
        JPDBInteger ImgFileSize;
        /* Build Image File Name */
        if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCompactVolumeBlock/BuildImageFileName","Conversion failed while building Image File Name");
            throw CImageServer.oExcep;
        }
        /* Split the volume block path into SMS label and file path */
        JPDBString SMSFilePath = new JPDBString();

        Stat=CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);

        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCompactVolumeBlock/ProcessSMSPath", "Invalid SMS label length");
            throw CImageServer.oExcep;
        }

        SMSPath.value = new String(SMSFilePath.value);
        /* Prepare the temporary Image File Name */
        JPDBString TempImgFilePath= new JPDBString();
        TempImgFilePath.value = new String(SMSFilePath.value);

         SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

         String TempFileName= new String(ImgFileName.value);
         char [] arrImgFile= TempFileName.toCharArray();
         arrImgFile[0]='T';
         arrImgFile[1]='T';
         TempFileName= new String(arrImgFile);

        TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);
        /* Prepare SMS File Struture for Source file which is the Image File to be compacted */
        /* and for Destination File which is the temporary Image File                       */

        CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct();
        CSMSFileStruct SMSDestImgFile = new CSMSFileStruct();

        int OffsetInDest=0;
        SMSSrcImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
        SMSDestImgFile.SetAllAttributes(TempImgFilePath.value,SMSLabel.value,131074,OffsetInDest,VolBlockHeader);
        /* First make a copy of Volume Block Header Info in new Temporary Image File Name */

        ImgFileSize = new JPDBInteger();

        /* Get file size from SMS */
        SMSStat=handleToSMS.GetFileSize(SMSSrcImgFile,ImgFileSize);
        if(SMSStat!=0)
        {
            CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/GetFileSize",handleToSMS.m_errStr);
            throw CImageServer.oExcep;
        }

        outData = new byte[VolBlockHeader];

        SMSStat=handleToSMS.ReadFile(SMSSrcImgFile,outData); // Read Data
        if(SMSStat!=0)
        {
            CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/ReadFile",handleToSMS.m_errStr);
            throw CImageServer.oExcep;
        }
        SMSStat=handleToSMS.WriteFile(SMSDestImgFile,outData); // write Data
        if(SMSStat!=0)
        {
            CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/WriteFile",handleToSMS.m_errStr);
            throw CImageServer.oExcep;
        }

        OffsetInDest+=VolBlockHeader;
        /* Set Attributes for file */

        SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196609);

        SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value,196610);

        /* Now start copying the documents from Old Image File to Temporary Image File */
        int NoOfDocsInBlock = Array.getLength(DocList);

        int baseDocIndex=0;
        int WriteSize=0;
        for(i=0;i<NoOfDocsInBlock;i++)
        {
            /* check if DocHeaderInfo + Document is contained in OrgImgFile */
            if(DocList[i].m_nVolBlockOffset + DocList[i].m_nDocSize + DocHeader > ImgFileSize.value)
            {
                if(lastDoc==false)
                {
                    /* copy the already accumulated contigious data to new image file */
                    SMSSrcImgFile.m_nOffset=DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nOffset=OffsetInDest;
                            /* Perform copy operation on consecutive data */
                    SMSStat=handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                    if(SMSStat!=0)
                    {
                        CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                        throw CImageServer.oExcep;
                    }
                }
                break;
            }
            else
            {
                /* check if current & previous docs from contigious regions   */

                if(DocList[i].m_nVolBlockOffset == (WriteSize+DocList[baseDocIndex].m_nVolBlockOffset))
                {
                    WriteSize += (DocList[i].m_nDocSize+ DocHeader);
                    if(i<(NoOfDocsInBlock-1)) continue;
                    else lastDoc=true;
                }

                    /* Copy Old Image File to Temp Image file */
                SMSSrcImgFile.m_nOffset=DocList[baseDocIndex].m_nVolBlockOffset;
                SMSSrcImgFile.m_nSize=WriteSize;
                SMSDestImgFile.m_nSize=WriteSize;
                SMSDestImgFile.m_nOffset=OffsetInDest;
                            /* Perform copy operation on consecutive data */
                SMSStat=handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                    throw CImageServer.oExcep;
                }


                OffsetInDest+= WriteSize;
                WriteSize=(DocList[i].m_nDocSize+DocHeader);
                baseDocIndex=i; // store last consecutive docs location

                /* copy last consecutive data in temporary image file */
                if(i==(NoOfDocsInBlock-1) && lastDoc==false)
                {
                    /* copy the already accumulated contigious data to temporary image file */
                    SMSSrcImgFile.m_nOffset=DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nSize=WriteSize;
                    SMSDestImgFile.m_nOffset=OffsetInDest;
                            /* Perform copy operation on consecutive data */
                    SMSStat=handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
                    if(SMSStat!=0)
                    {
                        CPISGeneral.ErrorLog(1,SMSStat,"ISCompactVolumeBlock/CopyFileChunk",handleToSMS.m_errStr);
                        throw CImageServer.oExcep;
                    }
                    lastDoc=true;
                }

            } // end of else
        } // end of for

        return;
    } // end of ISCompactVolumeBlock


    protected static void ISDeleteImgFile(String SMSLabel,String SMSPath,String FileName, char fileFlag, CSMSRqstr handleToSMS) throws JPISException
    {
        int SMSStat;
        /* prepare attributes for Temporary  file name */

        String TempFileName= new String(FileName);
        char [] arrTemp= TempFileName.toCharArray();
        arrTemp[0]='T';
        arrTemp[1]='T';
        TempFileName= new String(arrTemp);

        /* Prepare Structure for Original Image File */
        CSMSFileStruct OrgFile = new CSMSFileStruct();
        OrgFile.m_sFileName = new String(SMSPath);
        OrgFile.m_sVolName  = new String(SMSLabel);
        OrgFile.m_sFileName = OrgFile.m_sFileName.concat(FileName);
        /* Prepare Structure for temporary  Image File */
        CSMSFileStruct TmpFile = new CSMSFileStruct();

        TmpFile.m_sFileName = new String(SMSPath);
        TmpFile.m_sVolName  = new String(SMSLabel);
        TmpFile.m_sFileName = TmpFile.m_sFileName.concat(TempFileName);
        JPDBInteger lVolBlockId=new JPDBInteger();
        try
        {
            CPISGeneral.ConvertTo10(FileName.substring(5,8),lVolBlockId);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            CPISGeneral.ErrorLog(3, -6001, "ISDeleteImgFile/ConvertTo10", "Conversion failed while getting index from Image File");
            throw CImageServer.oExcep;
        }
        if(fileFlag =='O')
        {
            /* Delete Original Image File */
            SMSStat=handleToSMS.DeleteFile(OrgFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/DeleteFile\nFatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = " + lVolBlockId.value ,handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
            /* Rename Temporary File  */
            SMSStat=handleToSMS.MoveFile(TmpFile,OrgFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/MoveFile\nFatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = " + lVolBlockId.value,handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }
        if( fileFlag== 'T')
        {
            /* Delete Temporary Image File */
            SMSStat=handleToSMS.DeleteFile(TmpFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISDeleteImgFile/DeleteFile\nError : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = " + lVolBlockId.value,handleToSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }

    }


    /* ISCreateVolBlock : Write header info of a new Volume Block to newly created Image File */
    protected static void ISCreateVolBlock(short VolumeId,JPISRecoverVolBlock VolBlockInfo,int VolBlockId,String Version) throws JPISException
    {
        /* Prepare SMS File Structure for new Image file to be created */
        JPDBString ImgFileName = new JPDBString ();

        if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,VolBlockInfo.m_sHomeSite,(short) 0,(short) 0,Version,ImgFileName))
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/BuildImageFileName","Conversion failed while building Image File Name");
            throw CImageServer.oExcep;
        }

        JPDBString SMSLabel   = new JPDBString ();
        JPDBString SMSFilePath= new JPDBString ();

        int Stat=CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath,SMSLabel,SMSFilePath);

        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/ProcessSMSPath", "Invalid SMS label length");
            throw CImageServer.oExcep;
        }

        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

        short VolBlockHeader;
        if (Version.trim().equals("3.0"))
        {
            VolBlockHeader = 112;
        }
        else if (Version.trim().equals ("3.5"))
        {
            VolBlockHeader = 433;
        }
        else
        {
            VolBlockHeader = 0;
        }
        /* version 2.0 image files carry no volume block header */
        if (!Version.trim().equals ("2.0"))
        {
            byte[] inData;

            /* persist all info of volume block header so that in case
                of failure it can be recoverable */
            try
            {
                inData    = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo,Version);
                if(Array.getLength(inData)!=VolBlockHeader) // check for inconsistancies
                {
                    CPISGeneral.ErrorLog(3,-6001,"ISCreateVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
                    throw CImageServer.oExcep;
                }
            }
            catch(IOException ISExcep)
            {
                CPISGeneral.ErrorLog(3,-6012,"ISCreateVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info " + ISExcep.getMessage());
                throw CImageServer.oExcep;
            }

            CSMSFileStruct SMSFile = new CSMSFileStruct();
            SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);
            int SMSStat=CImageServer.hSMS.WriteFile(SMSFile,inData);
            if(SMSStat!= 0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISCreateVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
                throw CImageServer.oExcep;
            }
        }
    }

    protected static void ISMoveVolBlock(short VolumeId,short  SiteId,int VolBlockId,String OldVolBlkPath,String NewVolBlkPath, String SiteAddress,short PortId,short VolBlockHeader,short DiskId,short OldVolumeId,String Version) throws JPISException
    {
        /* This Function is responsible for moving a volume block to new destination, also on a
           remote site using SMS, and for updating the path kept in its volume block header      */
        /*
                (1)   Check for Site ID
                (2) a Move directly if Local Site
                (2) b Remote SMS should be explicitly connected

                (3)   Move Operation
         */
        CSMSRqstr hRemoteSMS= null;
        int Stat;// used for CPISGeneral Calls
        /* Build Image File Name */
        JPDBString ImgFileName = new JPDBString ();
        if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
        {
            CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/BuildImageFileName","Conversion failed while building Image File Name");
            throw CImageServer.oExcep;
        }

        JPDBString SMSLabel = new JPDBString ();
        JPDBString SMSFilePath= new JPDBString ();
        Stat= CPISGeneral.ProcessSMSPath(OldVolBlkPath,SMSLabel,SMSFilePath);
        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ProcessSMSPath", "Invalid SMS label length");
            throw CImageServer.oExcep;
        }

        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        /* prepare souce and destination Structures for SMSInterface purpose */
        CSMSFileStruct  SrcFile = new CSMSFileStruct();
        SrcFile.m_sFileName= new String(SMSFilePath.value);
        SrcFile.m_sVolName = new String(SMSLabel.value);
        SrcFile.m_nOpenMode=8;

        SMSLabel = new JPDBString ();
        SMSFilePath= new JPDBString ();
        Stat= CPISGeneral.ProcessSMSPath(NewVolBlkPath,SMSLabel,SMSFilePath);
        if(Stat!=0)
        {
            CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock","ProcessSMSPath failed");
            throw CImageServer.oExcep;
        }

        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
        CSMSFileStruct DestFile = new CSMSFileStruct();
        DestFile.m_sFileName= new String(SMSFilePath.value);
        DestFile.m_sVolName = new String(SMSLabel.value);

        int SMSStat;
        if(CImageServer.oClientSite.getClientSite()==SiteId)
        {
            /* image file is on the local site: move it through the local SMS */
            SMSStat=CImageServer.hSMS.MoveFile(SrcFile,DestFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/MoveFile",CImageServer.hSMS.m_errStr + " " + SrcFile.m_sVolName + " " + DestFile.m_sVolName);
                throw CImageServer.oExcep;
            }

            /* version 2.0 image files carry no volume block header */
            if (!Version.trim().equals ("2.0"))
            {
                byte[] outData=new byte[VolBlockHeader];
                byte[] inData;

                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
                SMSStat=CImageServer.hSMS.ReadFile(DestFile,outData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/ReadFile",CImageServer.hSMS.m_errStr);
                    throw CImageServer.oExcep;
                }

                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try
                {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                }
                catch(IOException e)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertByteArrayToVolBlockInfo","Exception occured in preparing VolBlock info "+e.getMessage());
                    throw CImageServer.oExcep;
                }
                /* persist new volume block path in file */
                VolBlkInfo.m_strVolBlockPath=NewVolBlkPath;
                /* write recovery volume block data in image file */
                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

                try
                {
                    inData=CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if(Array.getLength(inData)!=VolBlockHeader)
                    {
                        CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
                        throw CImageServer.oExcep;
                    }
                }
                catch(IOException ISExcep)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info "+ISExcep.getMessage());
                    throw CImageServer.oExcep;
                }

                SMSStat=CImageServer.hSMS.WriteFile(DestFile,inData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/WriteFile",CImageServer.hSMS.m_errStr);
                    throw CImageServer.oExcep;
                }
            }
        }
        else
        {
            /* If image file with particular file name is remotely located then connect to that SMS  */
            hRemoteSMS=new CSMSRqstr();

            ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId);
            SMSStat=hRemoteSMS.MoveFile(SrcFile,DestFile);
            if(SMSStat!=0)
            {
                CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/MoveFile",hRemoteSMS.m_errStr);
                ISDisconnectFromRemoteSMS(hRemoteSMS);
                throw CImageServer.oExcep;
            }
            /* version 2.0 image files carry no volume block header */
            if (!Version.trim().equals ("2.0"))
            {
                byte[] outData=new byte[VolBlockHeader];
                byte[] inData;

                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
                SMSStat=hRemoteSMS.ReadFile(DestFile,outData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/ReadFile",hRemoteSMS.m_errStr);
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }

                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try
                {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                }
                catch(IOException e)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertByteArrayToVolBlockInfo","Exception occured in preparing VolBlock info "+e.getMessage());
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }
                /* persist new volume block path in file */
                VolBlkInfo.m_strVolBlockPath=NewVolBlkPath;
                /* write recovery volume block data in image file */
                DestFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

                try
                {
                    inData=CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if(Array.getLength(inData)!=VolBlockHeader)
                    {
                        CPISGeneral.ErrorLog(3,-6001,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
                        ISDisconnectFromRemoteSMS(hRemoteSMS);
                        throw CImageServer.oExcep;
                    }
                }
                catch(IOException ISExcep)
                {
                    CPISGeneral.ErrorLog(3,-6012,"ISMoveVolBlock/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info "+ISExcep.getMessage());
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }

                SMSStat=hRemoteSMS.WriteFile(DestFile,inData);
                if(SMSStat!=0)
                {
                    CPISGeneral.ErrorLog(1,SMSStat,"ISMoveVolBlock/WriteFile",hRemoteSMS.m_errStr);
                    ISDisconnectFromRemoteSMS(hRemoteSMS);
                    throw CImageServer.oExcep;
                }
            }
        }

        return;
    }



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



	protected static void ISGetDocInFile(JPISIsIndex IsIndex,short ClientSite,int VolBlockId, String VolBlockPath, int ReadSize, int DocOffset,
									String FileName,short OldVolumeId,short DiskId,String Version) throws JPISException
	{
		FileOutputStream fwriteStream;
		JPDBString ImgFileName	= new JPDBString();
		if(CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,ClientSite ,OldVolumeId,DiskId , Version, ImgFileName) == false)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetDocInFile/BuildImageFileName","Conversion failed while building Image File Name");
			throw CImageServer.oExcep;
		}

		// Here , Image Name and Path is prepared. Next is to get the file from SMS.
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISGetDocInFile","Invalid SMS label length");
			throw CImageServer.oExcep;	
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);

		try
		{
			fwriteStream = new FileOutputStream(new File(FileName));
		}
		catch(IOException e)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception while creating a new file " + e.getMessage());
			throw CImageServer.oExcep;
		}
		while(ReadSize >= 634880)
		{
			byte [] outData = new byte[634880];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = 634880;

			try
			{	
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{	
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetDocInFile/ReadFile",CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;	
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while reading doc from SMS");
				throw CImageServer.oExcep;
			}
			catch(IOException e) // this will be handled in case of close() method done on the Stream while Reading. 
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				DocOffset += 634880;
				ReadSize -= 634880;
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while getting doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		if(ReadSize > 0 && ReadSize < 634880)
		{
			byte [] outData = new byte[ReadSize];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;
			try
			{	
				int SMSStat = CImageServer.hSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{	
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetDocInFile/ReadFile",CImageServer.hSMS.m_errStr);
					fwriteStream.close();
					throw CImageServer.oExcep;	
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				fwriteStream.close();
			}
			catch(IOException ISExcep)
			{
			
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				CPISGeneral.ErrorLog(3,-6018,"ISGetDocInFile","Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		else
		{
			// no last partial chunk: the file still has to be closed
			try
			{
				fwriteStream.close();
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
		}
	}		

	// Gets a document from a remote SMS server and writes it to a local file.
	protected static void ISGetRemoteDocInFile(JPISIsIndex IsIndex,short RemoteSiteId,String RemoteSiteAdd,short RemotePortId,int RemoteVolBlockId,
		 				String RemoteVolBlockPath, int ReadSize, int DocOffset,String FileName,short OldVolumeId,short DiskId,String Version) throws JPISException
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,RemotePortId); // throws excep. internally
		
		JPDBString ImgFileName = new JPDBString();
		if(CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,RemoteSiteId,OldVolumeId,DiskId,Version,ImgFileName) == false)
		{
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3,-6001,"ISGetRemoteDocInFile","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3,-6001,"ISGetRemoteDocInFile","Invalid SMS label length");
			throw CImageServer.oExcep;	
		}
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);
		FileOutputStream fwriteStream;
		try
		{
			fwriteStream = new FileOutputStream(new File(FileName));
		}
		catch(IOException e)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while creating the file " + e.getMessage());
			throw CImageServer.oExcep;
		}
		while(ReadSize >= 634880)
		{
			byte [] outData = new byte[634880];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = 634880;
			try
			{
				int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{
					String mess = new String(hRemoteSMS.m_errStr);
					mess += " " + SMSFile.m_sFileName;
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetRemoteDocInFile/ReadFile",mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while reading doc from RemoteSite");
				throw CImageServer.oExcep;
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while writing to the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				DocOffset += 634880;
				ReadSize -= 634880;
			}
			catch(IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{	
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		if(ReadSize > 0 && ReadSize < 634880)
		{
			byte [] outData = new byte[ReadSize];
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = ReadSize;
			try
			{
				int SMSStat = hRemoteSMS.ReadFile(SMSFile,outData);
				if(SMSStat != 0)
				{
					String mess = new String(hRemoteSMS.m_errStr);
					mess += " " + SMSFile.m_sFileName;
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog(1,SMSStat,"ISGetRemoteDocInFile/ReadFile",mess);
					fwriteStream.close();
					throw CImageServer.oExcep;
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while reading last chunk from SMS");
				throw CImageServer.oExcep;
			}
			catch(IOException e)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				fwriteStream.write(outData,0,Array.getLength(outData));
				fwriteStream.flush();
				fwriteStream.close();
			}
			catch(IOException ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while writing to the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			catch(OutOfMemoryError ISExcep)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(3,-6018,"ISGetRemoteDocInFile","Not enough memory available while preparing doc on local disk");
				throw CImageServer.oExcep;
			}
		}
		else
		{
			// no last partial chunk: the file still has to be closed
			try
			{
				fwriteStream.close();
			}
			catch(IOException e)
			{
				ISDisconnectFromRemoteSMS(hRemoteSMS);
				CPISGeneral.ErrorLog(4,-6012,"ISGetRemoteDocInFile","Exception occured while closing the file " + e.getMessage());
				throw CImageServer.oExcep;
			}
		}
		ISDisconnectFromRemoteSMS(hRemoteSMS);
	}
	protected static void ISGetSMSLabels(short SiteId,String SiteAddress,short PortId,JPDBShort NoOfVol,Vector VolList) throws JPISException
	{
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		int SMSStat;
			
		if(CImageServer.oClientSite.getClientSite() == SiteId) // ---> Local SMS server
		{
			SMSStat = CImageServer.hSMS.GetVolumeList(NoOfVol,VolList);
			if( SMSStat != 0)
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISGetSMSLabels/GetVolumeList",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
			return;
		}
		ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId); // thows exept internally
		SMSStat = hRemoteSMS.GetVolumeList(NoOfVol,VolList);
		if(SMSStat != 0)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1,SMSStat,"ISGetSMSLabels/GetVolumeList",mess);
			throw CImageServer.oExcep;
		}
		ISDisconnectFromRemoteSMS(hRemoteSMS); 
	}
	protected static void ISRecoverSite(short SiteId,String SiteAddress,short PortId,JPISRecoverSite SiteInfo) throws JPISException
	{
		JPDBString FileName = new JPDBString();
		try
		{
			CPISGeneral.ConvertTo36(SiteId,FileName);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverSite/ConvertTo36","Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
		}
		String recFileName = new String("Site" + FileName.value + ".Reg"); 
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		ISConnectToRemoteSMS(hRemoteSMS,SiteAddress,PortId); // thows exception internally
		JPDBInteger RetVal = new JPDBInteger();
		byte[] outData = hRemoteSMS.GetSiterecoveryInfo(recFileName,RetVal);
		if(RetVal.value != 0)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			if(RetVal.value == 2) 
			{
				mess = new String("Unable to locate the specified Site on SMS Server.");
			}
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1,RetVal.value,"ISRecoverSite/GetSiterecoveryInfo",mess);
			throw CImageServer.oExcep;
		}

		try
		{
			CPISGeneral.ConvertByteArrayToSiteInfo(outData,SiteInfo);
		}
		catch(IOException e)
		{
			String mess = new String(hRemoteSMS.m_errStr);
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(3,-6012,"ISRecoverSite/ConvertByteArrayToSiteInfo","Exception occured in preparing Site info " + e.getMessage());
			throw CImageServer.oExcep;
		}
		ISDisconnectFromRemoteSMS(hRemoteSMS);// throws Exception
	}
	protected static void ISRecoverVolBlock(String VolBlkFileName,JPISRecoverVolBlock VolBlkInfo,
						JPISFileParams Param,JPDBString Label,JPDBString Path) throws JPISException
	{
		int StartVersionFrom20=433;
		int VolblkLength=433;
	 	char[] volId = new char[3];
		char[] blkId = new char[3];
		char[] siteId = new char[3];
		String Version = "";
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName,SMSLabel,SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		if(SMSLabel.value.length() <= 0)
		{
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock","Invalid Volume Block File Path. \r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock \r\n\tSSS -> Site");
			throw CImageServer.oExcep;
		}

		JPDBString SMSPath = new JPDBString();
		try
		{
			if(SMSFilePath.value.charAt(SMSFilePath.value.length()-1) == '\\')
			{
				char[] chArr = SMSFilePath.value.toCharArray();
				SMSPath.value = new String(chArr,0,SMSFilePath.value.length() - 1);
			}
		} catch(StringIndexOutOfBoundsException e)
		{
			CImageServer.JerrLog.error("",e);
			CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock","Invalid Volume Block File Path. \r\nFilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\nWhere, \r\n\t00V -> Volume \r\n\t0VB -> VolumeBlock \r\n\tSSS -> Site");
			throw CImageServer.oExcep;
		}
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetAllAttributes(SMSPath.value,SMSLabel.value,196609,0,438);
		JPDBInteger lFileSize = new JPDBInteger(); // Needs to be Initialized for Jdts to modify its value.
		byte[] tempOutData = new byte[438]; // this is used to check version
		if( ( Stat = CImageServer.hSMS.GetFileSize(SMSFile,lFileSize)) != 0)// the file size decides which version the vol block has
		{
			CPISGeneral.ErrorLog(1,Stat,"ISRecoverVolBlock/GetFileSize",CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}
		if( ( Stat = CImageServer.hSMS.ReadFile(SMSFile,tempOutData)) != 0)
		{
			CPISGeneral.ErrorLog(1,Stat,"ISRecoverVolBlock/ReadFile",CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;
		}
		String temp = new String(tempOutData,0,2);
		if(temp.equalsIgnoreCase("OM"))
		{
			CPISGeneral.ErrorLog(1,Stat,"ISRecoverVolBlock/ReadFile","Omnidocs Version 2.0 found on the server.");
			throw CImageServer.oExcep;
		}
		if(lFileSize.value < (StartVersionFrom20))
		{
			Version = "3.0";
		}
		else if(lFileSize.value == VolblkLength) 
		{
			Version = "3.5";
		}
		else
		{
			String str = new String(tempOutData,0,438);
			if((str.substring(StartVersionFrom20,438)).equalsIgnoreCase("ISDOC"))
				Version = "3.5";
			else Version = "3.0";
		}

		if(!(Version.trim()).equals("2.0"))
		{
			try
			{
				CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData,VolBlkInfo,Version);
			}
			catch(IOException e)
			{
				CPISGeneral.ErrorLog(3,-6012,"ISRecoverVolBlock/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info " + e.getMessage());
				throw CImageServer.oExcep;
			}
			try
			{
				// the last 12 characters are the image file name holding volume, block and site ids
				int len = VolBlkFileName.length() - 12;
				String ImgFile = VolBlkFileName.substring(len);
				volId[0] = ImgFile.charAt(2);
				volId[1] = ImgFile.charAt(3);
				volId[2] = ImgFile.charAt(4);
				blkId[0] = ImgFile.charAt(5);
				blkId[1] = ImgFile.charAt(6);
				blkId[2] = ImgFile.charAt(7);
				siteId[0] = ImgFile.charAt(9);
				siteId[1] = ImgFile.charAt(10);
				siteId[2] = ImgFile.charAt(11);
			}
			catch(StringIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock",e.getMessage());
				throw CImageServer.oExcep;
			}

			JPDBShort lVolumeId = new JPDBShort();
			JPDBInteger lVolBlockId = new JPDBInteger();
			JPDBShort lSiteId = new JPDBShort();
			try
			{
				CPISGeneral.ConvertTo10(new String(volId),lVolumeId);
				CPISGeneral.ConvertTo10(new String(blkId),lVolBlockId);
				CPISGeneral.ConvertTo10(new String(siteId),lSiteId);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog(3,-6001,"ISRecoverVolBlock/ConvertTo10","Conversion failed while getting index from Image File");
				throw CImageServer.oExcep;
			}
			Param.m_sVolumeId = lVolumeId.value;
			Param.m_sVolBlockId = lVolBlockId.value;
			Param.m_sSiteId = lSiteId.value;

			Param.m_nFileSize = lFileSize.value;
			if(Version.equals("3.0"))
				Param.m_nDocStart = 112;
			else Param.m_nDocStart = StartVersionFrom20;

			Label.value = new String(SMSLabel.value);
			Path.value = new String(SMSPath.value);
		}
	}

/**
 * Static helpers that read document and volume-block data from the SMS store,
 * update volume names, block sizes and replicate types, and write the results back.
 */

    protected static void ISGetDocString(String SMSLabel,
                                         String SMSFilePath,
                                         int DocStart,
                                         int FileSize,
                                         JPISGetDocString DocString,
                                         JPDBShort NoOfDocs
                                        )
        throws JPISException
    {
        int count = 0,ReadSize,TagSize = 5,Stat,beginIndex = 0,fromIndex = 0;
        byte[] PartStr = null,ReadStr = null,TmpPartStr = null;
        byte[] OutData;
        CSMSFileStruct SMSFile = new CSMSFileStruct(); 
        String str = new String();
        String tagString = new String("ISDOC");

        SMSFile.SetFileAttributes(SMSFilePath,SMSLabel,196609);

        ReadSize = 960;

        while((DocStart < FileSize) && ((FileSize-DocStart) >= 634880))    // 634880 = 512 * 1240
        {
            OutData = new byte[634880];
            SMSFile.m_nSize = 634880;            
            SMSFile.m_nOffset = DocStart;
            
            Stat = CImageServer.hSMS.ReadFile(SMSFile,OutData);
            if(Stat != 0)      
            {
      		    CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile", CImageServer.hSMS.m_errStr);		
                throw CImageServer.oExcep;
				
			}	
            else
       		{
				if(PartStr == null)
					PartStr = OutData;
				else
				{
					TmpPartStr = new byte[PartStr.length + OutData.length];
					System.arraycopy(PartStr,0,TmpPartStr,0,PartStr.length);
					System.arraycopy(OutData,0,TmpPartStr,PartStr.length,OutData.length);					
					PartStr = TmpPartStr;
				}

                int len      = PartStr.length;                
                while(true)
                {                    
                    try
                    {
                        beginIndex =  CPISGeneral.getBinaryStartIndex(PartStr,tagString.getBytes(CImageServer.ISEncoding),fromIndex);
                    } 
                    catch (UnsupportedEncodingException e) 
					{
                        CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile","Encoding not supported :" + e.getMessage());		
                        throw CImageServer.oExcep;
                    }
                    
                    if(beginIndex == -1)
                    {
                        DocStart += (len-TagSize+1);
                        PartStr = null;
                        beginIndex = fromIndex = 0;
                        break;                        
                    }
                    fromIndex  = beginIndex+TagSize;
                    DocStart += beginIndex;
                    
                    if((fromIndex + ReadSize) > len)
                    {
                        beginIndex = fromIndex = 0;
                        PartStr = null;
                        break;
                    }
                    JPISRecoverDoc  recDoc = new JPISRecoverDoc();
                    
                    try
                    {
                        ReadStr = new byte[ReadSize];
                        System.arraycopy(PartStr,fromIndex,ReadStr,0,ReadSize);
                        CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr,recDoc,new JPDBRecoverDocData());
                    }
                    catch(IOException e)
                    {
      			        CPISGeneral.ErrorLog(3,-6012,"ISGetDocString/ConvertByteArrayToRecoveryInfo","Exception occured while preparing Recovery info "+ e.getMessage());		
                        throw CImageServer.oExcep;	
                    }
                   	str=str.concat(recDoc.m_nDocIndex + "#" + recDoc.m_nDocSize + "#" + DocStart + ",");
				    count++;
                    DocStart = DocStart + TagSize + ReadSize;
                    fromIndex  += ReadSize;
                    if((fromIndex + recDoc.m_nDocSize) >= len)
                    {
                        DocStart += recDoc.m_nDocSize;
                        beginIndex = fromIndex = 0;
                        PartStr = null;
                        break;
                    }
                    else
                    {
                        DocStart +=  recDoc.m_nDocSize;
                        beginIndex += TagSize + ReadSize + recDoc.m_nDocSize;
                        len -= beginIndex;
                        TmpPartStr = new byte[PartStr.length - beginIndex];
                        System.arraycopy(PartStr,beginIndex,TmpPartStr,0,TmpPartStr.length);
                        PartStr = TmpPartStr;
                        len = PartStr.length;
                        beginIndex = fromIndex = 0;
                    }
                }
            }
        } // end of while reading .Doc
        if((DocStart < FileSize) && ((FileSize-DocStart) < 634880))
        {
            OutData = new byte[FileSize-DocStart];
            SMSFile.m_nOffset = DocStart;
            SMSFile.m_nSize = FileSize-DocStart;

            Stat = CImageServer.hSMS.ReadFile(SMSFile,OutData);
            if(Stat != 0)      
                {
      				CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile", CImageServer.hSMS.m_errStr);
                    throw CImageServer.oExcep;
				}
                else
                {
    				if(PartStr == null)
						PartStr = OutData;
					else
					{
						TmpPartStr = new byte[PartStr.length + OutData.length];
						System.arraycopy(PartStr,0,TmpPartStr,0,PartStr.length);
						System.arraycopy(OutData,0,TmpPartStr,PartStr.length,OutData.length);
						PartStr = TmpPartStr;
					}

                    int len = PartStr.length;
                    while(true)
                    {

                        try
                        {
                            beginIndex =  CPISGeneral.getBinaryStartIndex(PartStr,tagString.getBytes(CImageServer.ISEncoding),fromIndex);
                        } 
                        catch (UnsupportedEncodingException e) 
					    {
                            CPISGeneral.ErrorLog(1,Stat,"ISGetDocString/ReadFile", "Encoding not supported :" + e.getMessage());		
                            throw CImageServer.oExcep;
                        }
                    
                        if(beginIndex == -1)
                        {
                            DocStart += len;
                            beginIndex = fromIndex = 0;
                            break;                        
                        }

                        DocStart += beginIndex;
                        fromIndex = beginIndex + TagSize;
                        JPISRecoverDoc  recDoc = new JPISRecoverDoc();

                        try
                        {
                            ReadStr = new byte[ReadSize];
                            System.arraycopy(PartStr,fromIndex,ReadStr,0,ReadSize);
                            CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr,recDoc,new JPDBRecoverDocData());
                        }
                        catch(IOException e)
                        {
      			            CPISGeneral.ErrorLog(3,-6012,"ISGetDocString/ConvertByteArrayToRecoveryInfo","Exception occured while preparing Recovery info "+ e.getMessage());		
                            throw CImageServer.oExcep;	
                        }
       					str=str.concat(recDoc.m_nDocIndex + "#" + recDoc.m_nDocSize + "#" + DocStart + ",");
                        count++;
						DocStart = DocStart + ReadSize + recDoc.m_nDocSize + TagSize;
                        beginIndex += TagSize + ReadSize + recDoc.m_nDocSize;
                        if(beginIndex >= len)
                            break;
                        else
                        {
                            len -= beginIndex;
                            TmpPartStr = new byte[PartStr.length - beginIndex];
                            System.arraycopy(PartStr,beginIndex,TmpPartStr,0,TmpPartStr.length);
                            PartStr = TmpPartStr;
                            len = PartStr.length;
                            beginIndex = fromIndex = 0;
                        }
                    }
  		        }
            }
            DocString.m_strDocString = new String(str);		
            DocString.m_nNextDocStart = DocStart;
            NoOfDocs.value = (short)count;
        }

    protected static void ISRenameVolume( short VolumeId,
									  int VolBlockId, 
									  short SiteId,
									  String VolBlockPath,
									  String SiteAddress,
									  short PortId,
									  String NewVolumeName,
									  CSMSRqstr handleToSMS,
									  String Version
									)
  			throws JPISException
	{
	int Stat;
	JPDBString ImgFileName = new JPDBString();

	if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName)) 		// 0 - Pass dummyusage and dummy CopyInd!
	  	{
		CPISGeneral.ErrorLog(3,-6001,"ISRenameVolume","Conversion failed while building Image File name");		
		throw CImageServer.oExcep;
		}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(3,-6001,"ISRenameVolume","Invalid SMS label length");		
		throw CImageServer.oExcep;
		}

	short VolBlockHeader;
	if(Version.trim().equals("3.0"))
		VolBlockHeader = 112;
	else
		if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;

	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	//  Open volume block file for read and write
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);

	short ClientSite = CImageServer.oClientSite.getClientSite();
	if(ClientSite < 0)
		{
 		CPISGeneral.ErrorLog(3,-6013,"ISRenameVolume","Client not connected to SMS");
 		throw CImageServer.oExcep;
		}

	if(Version.trim().equals("2.0"))
		return;

	byte[] outData = new byte[VolBlockHeader];
	Stat = handleToSMS.ReadFile(SMSFile,outData);
	if(Stat != 0)      
		{
		CPISGeneral.ErrorLog(1,Stat,"ISRenameVolume/ReadFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
			
	JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
	byte[] inData = null;
	try
		{
		CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
		}
	catch(IOException e)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISRenameVolume/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ e.getMessage());		
		throw CImageServer.oExcep;	
		}

	VolBlkInfo.m_strVolumeName = new String(NewVolumeName);

	// Write back to SMS the updated VolBlk recovery info

	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

	try
		{
		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
        if(Array.getLength(inData) != VolBlockHeader)
            {
            CPISGeneral.ErrorLog(3,-6001,"ISRenameVolume/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");		
            throw CImageServer.oExcep;
            }
		}
	catch(IOException ISExcep)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISRenameVolume/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ ISExcep.getMessage());		
		throw CImageServer.oExcep;	
		}

	Stat = handleToSMS.WriteFile(SMSFile,inData);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(1,Stat,"ISRenameVolume/WriteFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
	}

    protected static void ISChangeVolBlockSize( short VolumeId,
									  int VolBlockId, 
									  short SiteId,
									  String VolBlockPath,
									  String SiteAddress,
									  short PortId,
									  short NewVolBlockSize,
									  CSMSRqstr handleToSMS,
									  String Version
									)
  			throws JPISException
	{
	int Stat;
	JPDBString ImgFileName = new JPDBString();

	if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName)) 		// 0 - Pass dummyusage and dummy CopyInd!
	  	{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeVolBlockSize","Conversion failed while building Image File name");		
		throw CImageServer.oExcep;
		}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeVolBlockSize","Invalid SMS label length");		
		throw CImageServer.oExcep;
		}

	short VolBlockHeader;
	if(Version.trim().equals("3.0"))
		VolBlockHeader = 112;
	else
		if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;

	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	//  Open volume block file for read and write
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);

	short ClientSite = CImageServer.oClientSite.getClientSite();
	if(ClientSite <= 0)
		{
 		CPISGeneral.ErrorLog(3,-6013,"ISChangeVolBlockSize","Client not connected to SMS");
 		throw CImageServer.oExcep;
		}

	if(Version.trim().equals("2.0"))
		return;

	byte[] outData = new byte[VolBlockHeader];
	Stat = handleToSMS.ReadFile(SMSFile,outData);
	if(Stat != 0)      
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeVolBlockSize/ReadFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
			
	JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
	byte[] inData = null;
	try
		{
		CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
		}
	catch(IOException e)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeVolBlockSize/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ e.getMessage());		
		throw CImageServer.oExcep;	
		}
    VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
	// Write back to SMS the updated VolBlk recovery info

	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

	try
		{
		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
        if(Array.getLength(inData) != VolBlockHeader)
            {
            CPISGeneral.ErrorLog(3,-6001,"ISChangeVolBlockSize/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");		
            throw CImageServer.oExcep;
            }
		}
	catch(IOException ISExcep)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeVolBlockSize","Exception occured while preparing Recovery info data "+ ISExcep.getMessage());		
		throw CImageServer.oExcep;	
		}

	Stat = handleToSMS.WriteFile(SMSFile,inData);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeVolBlockSize/WriteFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
    }

    protected static void ISChangeReplicateType( short VolumeId,
									  int VolBlockId, 
									  short SiteId,
									  String VolBlockPath,
									  String SiteAddress,
									  short PortId,
									  char NewReplicateType,
									  CSMSRqstr handleToSMS,
									  String Version
									)
  			throws JPISException
	{
	int Stat;
	JPDBString ImgFileName = new JPDBString();

	if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,(short)0,(short)0,Version,ImgFileName)) 		// 0 - Pass dummyusage and dummy CopyInd!
	  	{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeReplicateType","Conversion failed while building Image File name");		
		throw CImageServer.oExcep;
		}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(3,-6001,"ISChangeReplicateType","Invalid SMS label length");		
		throw CImageServer.oExcep;
		}

	short VolBlockHeader;
	if(Version.trim().equals("3.0"))
		VolBlockHeader = 112;
	else
		if(Version.trim().equals("3.5"))
			VolBlockHeader = 433;
		else
			VolBlockHeader = 0;

	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	//  Open volume block file for read and write
	CSMSFileStruct SMSFile = new CSMSFileStruct();
	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);

	short ClientSite = CImageServer.oClientSite.getClientSite();
	if(ClientSite < 0)
		{
 		CPISGeneral.ErrorLog(3,-6013,"ISChangeReplicateType","Client not connected to SMS");
 		throw CImageServer.oExcep;
		}

	if(Version.trim().equals("2.0"))
		return;

	byte[] outData = new byte[VolBlockHeader];
	Stat = handleToSMS.ReadFile(SMSFile,outData);
	if(Stat != 0)      
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeReplicateType/ReadFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
			
	JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
	byte[] inData = null;
	try
		{
		CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
		}
	catch(IOException e)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeReplicateType/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ e.getMessage());		
		throw CImageServer.oExcep;	
		}

	VolBlkInfo.m_cReplicateType = NewReplicateType;
	// Write back to SMS the updated VolBlk recovery info

	SMSFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196610,0,VolBlockHeader);

	try
		{
		inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
        if(Array.getLength(inData) != VolBlockHeader)
            {
            CPISGeneral.ErrorLog(3,-6001,"ISChangeReplicateType/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");		
            throw CImageServer.oExcep;
            }
		}
	catch(IOException ISExcep)
		{
		CPISGeneral.ErrorLog(3,-6012,"ISChangeReplicateType/ConvertVolBlockInfoToByteArray","Exception occured while preparing recovery info data "+ ISExcep.getMessage());		
		throw CImageServer.oExcep;	
		}

	Stat = handleToSMS.WriteFile(SMSFile,inData);
	if(Stat != 0)
		{
		CPISGeneral.ErrorLog(1,Stat,"ISChangeReplicateType/WriteFile",handleToSMS.m_errStr);
		throw CImageServer.oExcep;
		}
    }
// class ends

/**
Class definition of Cabinists IO Interface Module
*/


	/************************************************************************************
	Function        : ISReplicateDocWithConnection   
	Function Type   : Protected
	Description     : This function should be tread as private inside this module,
	                  this function will be used by ISReplicateDoc if it finds an already
					  existing connection with corrosponding Image Server
	*/
	protected static void ISReplicateDocWithConnection(JPISIsIndex IsIndex, short ReplicaSite, int VolBlockId, String VolBlkPath, int DocOffset, int DocSize, CSMSRqstr hRemoteSMS, JPISRecoverDoc oRecoverDoc, JPDBRecoverDocData oDocDBData, String Version,String cabinetName) throws JPISException{


		int Stat, lReadSize, lRecoverSize;
		short ClientSite;
		JPDBString ImgFileName;
		JPDBString SMSLabel, SMSFilePath;
		FileInputStream freadStream ;
		int        SMSStat;
		byte[]	recData=null;

		//File Handle
		File hf;
		
		//	Check for Connection to SMS Server
		ClientSite = CImageServer.oClientSite.getClientSite();
		if( ClientSite <= 0) {
			CPISGeneral.ErrorLog(3,-6013,"ISReplicateDocWithConnection","Client not connected to SMS");
			throw CImageServer.oExcep;
		}

		//	Build Image File Name
		ImgFileName = new JPDBString();
		if (!CPISGeneral.BuildImageFileName( IsIndex.m_sVolumeId,VolBlockId,ReplicaSite, (short)0, (short)0,
			Version, ImgFileName)) {
				CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection","Conversion failed while building Image File name");
				throw CImageServer.oExcep;
		}
		//	Obtain SMS Label and File Path From Volume Block Path
		SMSLabel	= new JPDBString();
		SMSFilePath = new JPDBString();
		Stat = CPISGeneral.ProcessSMSPath( VolBlkPath,SMSLabel,SMSFilePath);
		if(Stat != 0) {
			CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection","Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		//	Build SMS File Name
		SMSFilePath.value   = SMSFilePath.value.concat( ImgFileName.value);
		
		//	Open Work File
		hf = new File("C:\\WorkFile_"+cabinetName+"_"+ IsIndex.m_sVolumeId+"_"+IsIndex.m_nDocIndex+"_"+ReplicaSite);
		try{
			freadStream = new FileInputStream(hf);
		} 
			catch(FileNotFoundException ISExcep ) {
				CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Work File not found " + ISExcep.getMessage());
				throw CImageServer.oExcep;
		}
		lReadSize = DocSize;
		lRecoverSize = 965;
		if(lReadSize != hf.length()) {
			CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Size of Work File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
		
		//	Set SMS File Attributes
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,
					196610);						
		
		if(ClientSite != ReplicaSite){
		//	Build Recover Doc Info
			try {
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
				if(Array.getLength(recData) != lRecoverSize) {
					CPISGeneral.ErrorLog(3,-6001,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Recovery info data not build properly");
					try{
						freadStream.close();
					}catch ( IOException ISExcep) { }
					throw CImageServer.oExcep;
				} 
 
		}
		catch (IOException ISExcep) {
				CPISGeneral.ErrorLog(3,-6012,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Exception occured while building recovery info " + ISExcep.getMessage());
				try{	
					freadStream.close();
				}
				catch(IOException IOExcep) {}
				throw CImageServer.oExcep;
		}
		catch( NullPointerException e ) {
			CPISGeneral.ErrorLog(3,-6020,"ISReplicateDocWithConnection/ConvertRecoveryInfoToByteArray","Null values while parsing recovery info");
			try{	
				freadStream.close();
			}
			catch(IOException ISExcep) {}
			throw CImageServer.oExcep;
		}
		//	Write Recovery Information
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize = lRecoverSize;
		
		SMSStat = hRemoteSMS.WriteFile( SMSFile, recData);
		if( SMSStat != 0) {
			String mess = new String( hRemoteSMS.m_errStr);
			mess = mess + " " + SMSFile.m_sFileName;
			CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
			try{	
				freadStream.close();
			}
			catch (IOException ISExcep) {}
			throw CImageServer.oExcep;
		}

		// Move Offset to New Location
		DocOffset = DocOffset + lRecoverSize;

		//	Loop to Copy 620 KB At Each
		byte[] inData;
		while ( lReadSize >= 634880) {
			try {
				inData = new byte[ 634880];
				Stat = readDataFromFile(freadStream,  inData );
				if (Stat != 634880) {
					CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Unable to read data from the File");
					freadStream.close();
					throw CImageServer.oExcep;
				}

				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = 634880;
				SMSStat = hRemoteSMS.WriteFile( SMSFile, inData);
				if( SMSStat != 0) {
					String mess = new String( hRemoteSMS.m_errStr);
					mess = mess + " " + SMSFile.m_sFileName;
					CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
					freadStream.close();
					throw CImageServer.oExcep;
				}
				DocOffset = DocOffset + 634880;
				lReadSize	-= 634880;
			}
			catch (IOException ISExcep) {
				CPISGeneral.ErrorLog(4,-6012,"ISReplicateDocWithConnection","Exception while reading from the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}	                   
		}

		//	Copy Last Bit if Any
		if ( lReadSize > 0 && lReadSize < 634880 ) {
			inData = new byte[ lReadSize];
			try {
				Stat = readDataFromFile(freadStream,  inData );
				if (Stat != lReadSize) {
					CPISGeneral.ErrorLog(4,-7000,"ISReplicateDocWithConnection","Unable to read data from the File");
					freadStream.close();
					throw CImageServer.oExcep;
				}
				SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value,
					196610 ,DocOffset, lReadSize);
				SMSStat = hRemoteSMS.WriteFile( SMSFile, inData);
				if( SMSStat != 0) {
					String mess = new String( hRemoteSMS.m_errStr);
					mess = mess + " " + SMSFile.m_sFileName;
					CPISGeneral.ErrorLog(1,SMSStat,"ISReplicateDocWithConnection/WriteFile",mess);
					freadStream.close();
					throw CImageServer.oExcep;
				}
			}
			catch (IOException ISExcep ) {
				CPISGeneral.ErrorLog(4,-6012,"ISReplicateDocWithConnection","Exception while reading from the file " + ISExcep.getMessage());
				throw CImageServer.oExcep;
			}
			
		}	
		}
		//	Close File Handle
		try {
			freadStream.close();
		}
		catch (IOException ISExcep) {
			CPISGeneral.ErrorLog(4,-6012,"ISReplicateDoc","Exception while closing the file " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}

	}
	
	/**************************************************************************************
	Function		: ISAddDocFromBuffer
	Function Type	: Protected
	Input			: VolumeID, VolblockID, Document Info, Buffer to add, Offset to add
	Description		: This routine adds a document from the byte array to SMS.
	*/
	protected static void ISAddDocFromBuffer( short VolumeId, short HomeSite, int	VolBlockId,
		String VolBlockPath, JPISRecoverDoc DocInfo, JPDBRecoverDocData DocDBInfo, byte[] Buf,
		int	DocOffset,String HomeAdd,short HomePort,String Version) throws JPISException {

		int	Stat, lWriteOffset, lDocSize, lRecoverSize, lReadSize, lExpandSize;
		int	SMSStat;
		JPDBString ImgFileName;
		JPDBString SMSLabel, SMSFilePath;
		byte []  recData;
		CSMSRqstr  hRemoteSMS = null;
		short ClientSite;

		//	Build File Name
		ImgFileName = new JPDBString();
		if (!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,(short)0,(short)0,Version,ImgFileName)) {
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer","Conversion failed while building Image File name");
			throw CImageServer.oExcep;
		}
		SMSLabel	= new JPDBString();
		SMSFilePath	= new JPDBString();

		Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel,SMSFilePath);
		if(Stat != 0) {
			CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		SMSFilePath.value = SMSFilePath.value.concat( ImgFileName.value);

		//	Check for Connection to SMS Server
		ClientSite = CImageServer.oClientSite.getClientSite();
		if( ClientSite <= 0) {
			CPISGeneral.ErrorLog(3,-6013,"ISAddDocFromBuffer","Client not connected to SMS");
			throw CImageServer.oExcep;
		}

		//	Read Whole Data From File and Append to Image File in SMS
		lWriteOffset = DocOffset;
		lDocSize	= DocInfo.m_nDocSize;
		lRecoverSize = 965;
		lReadSize	 = lDocSize + lRecoverSize;
		lExpandSize	 = lWriteOffset + lDocSize + lRecoverSize;
		
		//	Build Recover Doc Info
		try {
			recData = CPISGeneral.ConvertRecoveryInfoToByteArray( DocInfo, DocDBInfo);
			if( Array.getLength(recData) != lRecoverSize) {
				CPISGeneral.ErrorLog(3,-6001,"ISAddDocFromBuffer/ConvertRecoveryInfoToByteArray","Recovery info data not build properly");
				throw CImageServer.oExcep;
			} 
		}
		catch (IOException ISExcep) {
			CPISGeneral.ErrorLog(3,-6012,"ISAddDocFromBuffer/ConvertRecoveryInfoToByteArray","Exception while building recovery info data " + ISExcep.getMessage());
			throw CImageServer.oExcep;
		}
		catch( NullPointerException e) {
				CPISGeneral.ErrorLog(3,-6020,"ISAddDocFromBuffer","Null values while parsing recovery info");
			throw CImageServer.oExcep;
		}

		//	Check Buffer Size
		if(lDocSize != Array.getLength(Buf) ) {
			CPISGeneral.ErrorLog(4,-7000,"ISAddDocFromBuffer","Size of Buffer to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
		
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes( SMSFilePath.value,SMSLabel.value,
										196610);

		//	If Local
		if( ClientSite == HomeSite ) {
			//	Write Offset
			lWriteOffset += lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize	= lDocSize;
			SMSStat = CImageServer.hSMS.WriteFile( SMSFile, Buf);
			if( SMSStat != 0) {
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}

			//	Write Recoery Information
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize	= lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile( SMSFile, recData);
			if( SMSStat != 0) {
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}

		}
		//	If Remote
		else {
			//	Connect to Remote SMS Server
			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS( hRemoteSMS, HomeAdd, HomePort);

			//	Write Offset
			lWriteOffset += lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize	= lDocSize;
			SMSStat = hRemoteSMS.WriteFile( SMSFile, Buf);
			if( SMSStat != 0) {
				String mess = new String( hRemoteSMS.m_errStr);
				mess = mess + " " + SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS( hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",mess);
				throw CImageServer.oExcep;
			}

			//	Write Recoery Information
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize	= lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile( SMSFile, recData);
			if( SMSStat != 0) {
				String mess = new String( hRemoteSMS.m_errStr);
				mess = mess + " " + SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS( hRemoteSMS);
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDocFromBuffer/WriteFile",mess);
				throw CImageServer.oExcep;
			}

			//	Disconnect From Remote SMS Server
			ISDisconnectFromRemoteSMS( hRemoteSMS);
		}
	}
	
/************************************************************************************
	Function        : ISChangeDefVolumePath   
	Function Type   : Protected
	Input           : VolumeID, Machine ID, DefVolPath , new DefVolPath, version ( 2.0/3.0/3.5)
	Description     : Moves the volume block file to the new default volume path and
	                  updates the path stored in its header
*/
	protected static void ISChangeDefVolumePath( short VolumeId, short SiteId, int VolBlockId, 
		String DefVolumePath, String NewDefVolumePath ,String SiteAddress, short PortId, String Version) throws JPISException {
		
		JPDBString    ImgFileName,SMSLabel,SMSFilePath;
		short		  VolBlkHeader;
		int           Stat;
		int           SMSStat;
		CSMSRqstr hRemoteSMS = null;
		short   ClientSite ;

		//	Obtain File Name
		ImgFileName = new JPDBString();
		if (!CPISGeneral.BuildImageFileName( VolumeId,VolBlockId,SiteId, (short)0, (short)0,
			 Version, ImgFileName)) {
				CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Conversion failed while building Image File name");
				throw CImageServer.oExcep;
		}

		//	Obtain SMS Volume Label and File Path
		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		Stat = CPISGeneral.ProcessSMSPath( DefVolumePath, SMSLabel, SMSFilePath);
		if( Stat != 0) {
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		//	Build Absolute File Name
		SMSFilePath.value = SMSFilePath.value.concat( ImgFileName.value);
		CSMSFileStruct SrcFile = new CSMSFileStruct();
		SrcFile.m_sFileName = new String(SMSFilePath.value);
		SrcFile.m_sVolName = new String(SMSLabel.value);
		SrcFile.m_nOpenMode = 8;

		//	Build SMS Volume Path of New Default Volume Path
		SMSLabel = new JPDBString();
		SMSFilePath = new JPDBString();
		Stat = CPISGeneral.ProcessSMSPath( NewDefVolumePath, SMSLabel, SMSFilePath);
		if( Stat != 0) {
			CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath","Invalid SMS label length");
			throw CImageServer.oExcep;
		}

		
		if( Version.trim().equals("3.0")) {
			VolBlkHeader = 112;	
		}
		else if(Version.trim().equals("3.5")) {
			VolBlkHeader = 433;
		}
		else {
			VolBlkHeader = 0;
		}
		
		//	Build Absolute File Name of Destination
		
		SMSFilePath.value = SMSFilePath.value.concat( ImgFileName.value);
		
		CSMSFileStruct DestFile = new CSMSFileStruct();
		DestFile.m_sFileName = new String(SMSFilePath.value);
		DestFile.m_sVolName = new String(SMSLabel.value);


		ClientSite = CImageServer.oClientSite.getClientSite();

		if(ClientSite == SiteId) {
			//	Move File From Source to Destination Volume 
			SMSStat = CImageServer.hSMS.MoveFile( SrcFile, DestFile);
			if( SMSStat != 0) {
				CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/MoveFile",CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
				
			//	Rewrite Volume Block Information
			if( !Version.trim().equals("2.0")) {
				
				byte[] outData = new byte[ VolBlkHeader];
				//	Read VolBlock Information
				DestFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value,
					196609,0, VolBlkHeader);
				SMSStat = CImageServer.hSMS.ReadFile( DestFile, outData);
				if( SMSStat != 0) {
					CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/ReadFile",CImageServer.hSMS.m_errStr);
					throw CImageServer.oExcep;
				}

				//	Build Structure VolBlock From Recovered Information
				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
				try {
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
				}
				catch( IOException e ) {
					CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info " +e.getMessage());
					throw CImageServer.oExcep;
				}


				//	Set Default Volume Path and Volume Block Path as New one
				VolBlkInfo.m_strDefVolumePath = NewDefVolumePath;
				VolBlkInfo.m_strVolBlockPath = NewDefVolumePath;

				//	Write VolBlock Information
				DestFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value, 
							196610 ,0, VolBlkHeader);
				try {

					outData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
					if( Array.getLength(outData) != VolBlkHeader) {
						CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
						throw CImageServer.oExcep;
					}
				}
				catch (IOException ISExcep) {
					CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Exception occured while building recover info data " + ISExcep.getMessage());
					throw CImageServer.oExcep;
				}

				SMSStat = CImageServer.hSMS.WriteFile( DestFile, outData);
				if( SMSStat != 0) {
					CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/WriteFile",CImageServer.hSMS.m_errStr);
					throw CImageServer.oExcep;
				}

			}
		}
		else {
			//	Connect to Remote SMS Server
			hRemoteSMS = new CSMSRqstr();          
			ISConnectToRemoteSMS( hRemoteSMS, SiteAddress, PortId);

			//	Move File From Source to Destination Volume 
			SMSStat = hRemoteSMS.MoveFile( SrcFile, DestFile);
			if( SMSStat != 0) {
				CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/MoveFile",CImageServer.hSMS.m_errStr);
				ISDisconnectFromRemoteSMS( hRemoteSMS);
				throw CImageServer.oExcep;
			}

			//	Rewrite Volume Block Information
			if( !Version.trim().equals("2.0")) {
				byte[] outData = new byte[ VolBlkHeader];
				//	Read VolBlock Information
				DestFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value, 
											196609,0, VolBlkHeader);
				SMSStat = hRemoteSMS.ReadFile( DestFile, outData);

				if( SMSStat != 0) {
					CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/ReadFile",CImageServer.hSMS.m_errStr);
					ISDisconnectFromRemoteSMS( hRemoteSMS);
					throw CImageServer.oExcep;
				}

				//	Build Structure VolBlock From Recovered Information
				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
				try {
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
				}
				catch( IOException e ) {
					CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info " +e.getMessage());
					ISDisconnectFromRemoteSMS( hRemoteSMS);
					throw CImageServer.oExcep;
				}


				//	Set Default Volume Path and Volume Block Path as New one
				VolBlkInfo.m_strDefVolumePath = NewDefVolumePath;
				VolBlkInfo.m_strVolBlockPath = NewDefVolumePath;

				//	Write VolBlock Information
				DestFile.SetAllAttributes( SMSFilePath.value,SMSLabel.value, 
								196610 ,0, VolBlkHeader);
				
				try {
					outData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
					if( Array.getLength(outData) != VolBlkHeader) {
						CPISGeneral.ErrorLog(3,-6001,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Recovery info data not build properly");
						ISDisconnectFromRemoteSMS( hRemoteSMS);
						throw CImageServer.oExcep;
					}
				}
				catch (IOException ISExcep) {
					CPISGeneral.ErrorLog(3,-6012,"ISChangeDefVolumePath/ConvertVolBlockInfoToByteArray","Exception occured while preparing recovery info data " + ISExcep.getMessage());
					ISDisconnectFromRemoteSMS( hRemoteSMS);
					throw CImageServer.oExcep;
				}

				SMSStat = hRemoteSMS.WriteFile( DestFile, outData);
				if( SMSStat != 0) {
					CPISGeneral.ErrorLog(1,SMSStat,"ISChangeDefVolumePath/WriteFile",CImageServer.hSMS.m_errStr);
					ISDisconnectFromRemoteSMS( hRemoteSMS);
					throw CImageServer.oExcep;
				}

			}
		}
	}

	/************************************************************************************
	Function        : GetSMSHandle   
	Function Type   : Protected
	Input           : Site ID,Site Address, Port Id
	Description     : This function returns SMS handle	  
	*/
	protected CSMSRqstr GetSMSHandle(short SiteId, String SiteAddress, short PortId) throws JPISException{

		if( CImageServer.oClientSite.getClientSite() == SiteId){
			return CImageServer.hSMS;
		}
		else {
			CSMSRqstr handleToSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(handleToSMS,SiteAddress,PortId);
			return handleToSMS;
		}
	}

	/************************************************************************************
	Function        : FreeSMSHandle   
	Function Type   : Protected
	Input           : Remote SMS Handle
	Description     : This function frees Remote SMS handle	  
	*/
	protected void FreeSMSHandle(CSMSRqstr handleToSMS) throws JPISException{

		if( !handleToSMS.equals(CImageServer.hSMS) ){
			ISDisconnectFromRemoteSMS(handleToSMS);
		}
	}

/**
 * The class handles the Image Server IO Interface functions that write
 * volume blocks and documents through the local or a remote SMS.
 */


    /** Create a new intermediate Volume Block to the Recovery System.
     *	@param VolumeId		volume-id
     *  @param RepSite		The site that owns the volume block
     *	@param RemoteVolBlockInfo : The information needed for recoverying the specified Volume block
     *  @param RemoteSiteAdd   Site Address
     *  @param PortId  Port id
     *	@param VolBlockId Volume Block Id of the volume
     *	@param Version Version of Image server
     */
    protected static void ISCreateIntermediateVolBlock(short VolumeId, short RepSite,
			JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
					short PortId, int VolBlockId,String Version )
														 throws JPISException 
	{
		// sms structures
		CSMSRqstr hRemoteSMS = null;

		// get the filename and filepath for Volume block
        JPDBString ImgFileName = new JPDBString();

		// Build the ImageFileName for SMS
        if (!CPISGeneral.BuildImageFileName(
        										VolumeId,
												VolBlockId,
												RepSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName )
        									) 
		{
			CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock",
        									"Conversion failed while building Image File name");

			throw CImageServer.oExcep;
		}


		// Get the SMS Label and the SMS File Path
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

		// the label and the filepath
        int Stat = CPISGeneral.ProcessSMSPath(
        										RemoteVolBlockInfo.m_strDefVolumePath,
                                                SMSLabel,
                                                SMSFilePath
        									  );
        if(Stat != 0)
		{
        	CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock",
                                               "Invalid SMS label length");

            throw CImageServer.oExcep;
        }
	
		// append the FileName
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		// make the Array for the Recovery information
		byte inData[];

		// convert the recovery info into byte array
        try 
		{
        	inData = CPISGeneral.ConvertVolBlockInfoToByteArray( 
                                            RemoteVolBlockInfo,Version );

        	if (Array.getLength(inData) != 433) 
			{
            	CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray",
											"Recovery info data not build properly");

        		throw CImageServer.oExcep;
        	}
		}
		catch (IOException ISExcep) 
		{
            CPISGeneral.ErrorLog(3,-6012,"ISCreateIntermediateVolBlock/ConvertVolBlockInfoToByteArray",
										"Exception occured while building recovery info data "
												+ ISExcep.getMessage());

        	throw CImageServer.oExcep;
		}

		// volume block header is written at the start of the file
        CSMSFileStruct SMSImgFile = new CSMSFileStruct();

		SMSImgFile.SetAllAttributes(SMSFilePath.value,
										SMSLabel.value,
										65536,
										0,
										433
								   );

		// get the client site
		short ClientSite = CImageServer.oClientSite.getClientSite();

		if(ClientSite <= (short)0 )
		{
			CPISGeneral.ErrorLog(3,-6013,"ISCreateIntermediateVolBlock", 
											"Client not connected to SMS");
			throw CImageServer.oExcep;
		}


		if(ClientSite != RepSite)
		{
			// establish a connection to the remote sms
			hRemoteSMS = new CSMSRqstr();

			// connect to the remote SMS
			ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);
	
			// write the recovery information to file
			int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
	
			if(SMSStat != 0) 
			{
				switch(SMSStat)
				{
					case 80:

						// retry with a different open mode
						SMSImgFile.m_nOpenMode = 196609;
	
						// write the recovery information to file
						SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
	
						if(SMSStat != 0)
						{
							String mess = new String(hRemoteSMS.m_errStr);
	
							ISDisconnectFromRemoteSMS(hRemoteSMS);
	
							CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock/WriteFile",mess);
							throw CImageServer.oExcep;
						}
	
						break;
	
	
					default:
	
						String mess = new String(hRemoteSMS.m_errStr);
	
						ISDisconnectFromRemoteSMS(hRemoteSMS);
	
						CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock/WriteFile",mess);
						throw CImageServer.oExcep;
				}
			}
	
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		else // local SMS access
		{
			int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);
	
			if(SMSStat != 0) 
			{
				switch(SMSStat)
				{
					case 80:

						// retry with a different open mode
						SMSImgFile.m_nOpenMode = 196609;

						// write the recovery information to file
						SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

						if(SMSStat != 0)
						{
							CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock/WriteFile",
											CImageServer.hSMS.m_errStr);

							throw CImageServer.oExcep;
						}

						break;


					default:

						CPISGeneral.ErrorLog(1,SMSStat,
											"ISCreateIntermediateVolBlock",
											CImageServer.hSMS.m_errStr);

						throw CImageServer.oExcep;
				}
			}
		}

	}

	
	/** Add a document to the volume Block.
	 * @param VolumeId volume-Id
	 * @param HomeSite The server site that owns the volume block
	 * @param VolBlockId Volume Block Id of the volume
	 * @param VolBlockPath volume block path in the SMS (Temp one)
	 * @param DocInfo Document Information to be stored in the recovery info
	 * @param DocDBInfo Document Information about the doc stored in the DB
	 * @param FileName	File name of the document to be added
	 * @param  DocOffset	offset of the doc
	 * @param HomeAdd   ip address
	 * @param HomePort port
	 * @param Version Image Server Version
	 */
	protected void ISAddDoc1(
							 	short VolumeId,short HomeSite,
		 					 	int VolBlockId,String VolBlockPath,
		 					 	JPISRecoverDoc DocInfo,JPDBRecoverDocData DocDBInfo,
		 					 	String FileName,int DocOffset,
		 					 	String HomeAdd,short HomePort,
		 					 	String Version
							)	throws JPISException
	{			
		// sms structures
		CSMSRqstr hRemoteSMS = null;

		// get the filename and filepath for Volume block
        JPDBString ImgFileName = new JPDBString();

		// Build the ImageFileName for SMS
        if (!CPISGeneral.BuildImageFileName(
        										VolumeId,
												VolBlockId,
												HomeSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName )
        									) 
		{
			CPISGeneral.ErrorLog(3,-6001,"ISAddDoc1",
										"Conversion failed while building Image File name");

			throw CImageServer.oExcep;
		}


		// Get the SMS Label and the SMS File Path
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

		// get the label and the filepath
        int Stat = CPISGeneral.ProcessSMSPath(
        											VolBlockPath,
                                                    SMSLabel,
                                                    SMSFilePath
        									  );
        if(Stat != 0)
		{
        	CPISGeneral.ErrorLog(3,-6001,"ISAddDoc1", "Invalid SMS label length");

            throw CImageServer.oExcep;
        }
	
		// append the FileName
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);


		// get the client site
		short ClientSite = CImageServer.oClientSite.getClientSite();

		if(ClientSite <= (short)0 )
		{
			CPISGeneral.ErrorLog(3,-6013,"ISAddDoc1", 
									"Client not connected to SMS");
			throw CImageServer.oExcep;
		}
	

		// offset to be used for pointing to the data write offset
		int lWriteOffset = DocOffset;


		int lDocSize = DocInfo.m_nDocSize;

		/* THE BYTE ARRAYS FOR RECOVERY INFO AND DATA BLOCK */

		// size of the array that holds the recovery information
		// to be stored in the file
		int lRecoverSize = 965;

		// convert the recovery info into byte array
		byte recData[]; // recovery data

        try 
		{

			recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);

        	if(Array.getLength(recData) != lRecoverSize) 
			{
            	CPISGeneral.ErrorLog(3,-6001,"ISAddDoc1","Recovery info data not build properly");

        		throw CImageServer.oExcep;
        	}
		}
		catch (IOException ISExcep) 
		{
        	CPISGeneral.ErrorLog(3,-6012,"ISAddDoc1","Exception occured while building recovery info data "+ISExcep.getMessage());

        	throw CImageServer.oExcep;
		}
		catch (NullPointerException Nexp) 
		{
        	CPISGeneral.ErrorLog(3,-6020,"ISAddDoc1","Null values while parsing recovery info");

        	throw CImageServer.oExcep;
		}

        // data block size : the size of data to be read at a time from the
		// file and written to sms
		int lDataBlockSize1 = 634880;

		// reference to the file stream buffer for reading
       	File hFile = new File(FileName);
		FileInputStream freadStream;

		try
		{
			freadStream = new FileInputStream(hFile);
		}
		catch(FileNotFoundException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1", "File not found "+ISExcep.getMessage());
			throw CImageServer.oExcep;
		}

		if(lDocSize != hFile.length())
		{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1", 
														"Size of File to be added has been changed during operation");
			throw CImageServer.oExcep;
		}
	
        // set all the file information
		CSMSFileStruct SMSFile = new CSMSFileStruct();

		SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);

		if(ClientSite == HomeSite)
		{
			// initialize the write offset after the recovery
			// data size
			lWriteOffset += lRecoverSize;
	
    		while(lDocSize >= lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDataBlockSize1];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDataBlockSize1)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
														"Unable to read data from the File");
						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDataBlockSize1;

					int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",
														CImageServer.hSMS.m_errStr);


						freadStream.close();

						throw CImageServer.oExcep;
					}

					lWriteOffset += lDataBlockSize1;	
					lDocSize -= lDataBlockSize1;
				}
				catch(IOException ISExcep)
				{
       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the remaining data
			if(lDocSize > 0 && lDocSize < lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDocSize];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDocSize)
					{
						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
													"Unable to read data from the File");

						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;

					int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",
													CImageServer.hSMS.m_errStr);

						freadStream.close();

						throw CImageServer.oExcep;
					}
				}
				catch(IOException ISExcep)
				{
       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the recovery information to file
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;

			int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0) 
			{
				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",
											CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			}
		}	
		else
		{
			// establish a connection to the remote sms
			hRemoteSMS = new CSMSRqstr();

			// connect to the remote SMS
			ISConnectToRemoteSMS(hRemoteSMS,HomeAdd,HomePort);

			// initialize the write offset after the recovery
			// data size
			lWriteOffset += lRecoverSize;
	
   			while(lDocSize >= lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDataBlockSize1];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDataBlockSize1)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
														"Unable to read data from the File");
						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDataBlockSize1;

					int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						String mess = new String(hRemoteSMS.m_errStr);

						mess = mess + " " + SMSFile.m_sFileName;

						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);

						freadStream.close();

						throw CImageServer.oExcep;
					}

					lWriteOffset += lDataBlockSize1;	
					lDocSize -= lDataBlockSize1;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);

       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", "Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the remaining data
			if(lDocSize > 0 && lDocSize < lDataBlockSize1)
			{
				byte inData[];

				try
				{
					// get the data from file
					inData = new byte[lDocSize];
					Stat = readDataFromFile(freadStream,inData);

					if(Stat != lDocSize)
					{
						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(4,-7000,"ISAddDoc1",
													"Unable to read data from the File");
						freadStream.close();

						throw CImageServer.oExcep;
					}

					// write the data to the SMS file
					SMSFile.m_nOffset = lWriteOffset;
					SMSFile.m_nSize = lDocSize;

					int SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);

					if(SMSStat != 0) 
					{
						String mess = new String(hRemoteSMS.m_errStr);

						mess = mess + " " + SMSFile.m_sFileName;

						ISDisconnectFromRemoteSMS(hRemoteSMS);

						CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);

						freadStream.close();

						throw CImageServer.oExcep;
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS(hRemoteSMS);

       				CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while reading from the file "+ISExcep.getMessage());
        		
        			throw CImageServer.oExcep;
				}
			}

			// write the recovery information to file
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;

			int SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);

			if(SMSStat != 0) 
			{
				String mess = new String(hRemoteSMS.m_errStr);

				mess = mess + " " + SMSFile.m_sFileName;

				ISDisconnectFromRemoteSMS(hRemoteSMS);

				CPISGeneral.ErrorLog(1,SMSStat,"ISAddDoc1/WriteFile",mess);
				throw CImageServer.oExcep;
			}

			// disconnect from the remote SMS
			ISDisconnectFromRemoteSMS(hRemoteSMS);
		}
		
		// close the stream
		try
		{
			freadStream.close();
		}
		catch(IOException ISExcep)
		{
			CPISGeneral.ErrorLog(4,-6012,"ISAddDoc1", 
										"Exception occured while closing the file "+ISExcep.getMessage());
        		
        	throw CImageServer.oExcep;
		}
	}


    /**
	 * Create a new intermediate Volume Block to the Recovery System.
	 * @param VolumeId volume-id
 	 * @param RepSite The site that owns the volume block
  	 * @param RemoteVolBlockInfo : The information needed for recoverying the specified Volume block
  	 * @param RemoteSiteAdd   Site Address
 	 * @param PortId Port id
	 * @param VolBlockId Volume Block Id of the volume
	 * @param Version Version of Image server
	 */
	protected void ISCreateIntermediateVolBlock1(
															short VolumeId,short RepSite,
															JPISRecoverVolBlock RemoteVolBlockInfo,
															String RemoteSiteAdd,short PortId,
															int VolBlockId,String Version )
														 throws JPISException 
	{
		// sms structures
		CSMSRqstr hRemoteSMS = null;

		// get the filename and filepath for Volume block
        JPDBString ImgFileName = new JPDBString();

		// Build the ImageFileName for SMS
        if (!CPISGeneral.BuildImageFileName(
        										VolumeId,
												VolBlockId,
												RepSite,
												(short)0,
												(short)0,
												Version,
												ImgFileName )
        									) 
		{
			CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock1",
        									"Conversion failed while building Image File name");

			throw CImageServer.oExcep;
		}


		// Get the SMS Label and the SMS File Path
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

		// the label and the filepath
        int Stat = CPISGeneral.ProcessSMSPath(
        										RemoteVolBlockInfo.m_strDefVolumePath,
                                                SMSLabel,
                                                SMSFilePath
        									  );
        if(Stat != 0)
		{
        	CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock1",
                                               "Invalid SMS label length");

            throw CImageServer.oExcep;
        }
	
		// append the FileName
        SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		short VolBlockHeader;

		if( Version.trim().equals("3.0") )
		{
			// recovery info size : the size of data that holds the
			// recovery information
			VolBlockHeader = 112;
		}
		else if ( Version.trim().equals("3.5") || Version.trim().equals("4.0") )
		{
			// recovery info size : the size of data that holds the
			// recovery information
			VolBlockHeader = 433;
		}
		else VolBlockHeader = 0;

		// Version 2.0 does not have volume block header
		if ( !Version.trim().equals("2.0") )
		{
			// make the Array for the Recovery information
			byte inData[];

			// convert the recovery info into byte array
        	try 
			{
        		inData = CPISGeneral.ConvertVolBlockInfoToByteArray( 
                                            RemoteVolBlockInfo,Version );

        		if (Array.getLength(inData) != VolBlockHeader) 
				{
            		CPISGeneral.ErrorLog(3,-6001,"ISCreateIntermediateVolBlock1",
											"Recovery info data not build properly");

        			throw CImageServer.oExcep;
        		}
			}
			catch (IOException ISExcep) 
			{
            	CPISGeneral.ErrorLog(3,-6012,"ISCreateIntermediateVolBlock1",
										"Exception occured while building recovery info data "
														+ ISExcep.getMessage());

        		throw CImageServer.oExcep;
			}

			// create volumeblock now
			CSMSFileStruct SMSImgFile = new CSMSFileStruct();

			SMSImgFile.SetAllAttributes(SMSFilePath.value,
										SMSLabel.value,
										65536,
										0,
										VolBlockHeader
								   			);

			// get the client site
			short ClientSite = CImageServer.oClientSite.getClientSite();

			if(ClientSite <= (short)0 )
			{
				CPISGeneral.ErrorLog(3,-6013,"ISCreateIntermediateVolBlock1", 
											"Client not connected to SMS");
				throw CImageServer.oExcep;
			}


			if(ClientSite != RepSite)
			{
				// establish a connection to the remote sms
				hRemoteSMS = new CSMSRqstr();

				// connect to the remote SMS
				ISConnectToRemoteSMS(hRemoteSMS,RemoteSiteAdd,PortId);

				// write the recovery information to file
				int SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);

				if(SMSStat != 0) 
				{
					switch(SMSStat)
					{
						case 80:

							// retry with a different open mode
							SMSImgFile.m_nOpenMode = 196609;

							// write the recovery information to file
							SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);

							if(SMSStat != 0)
							{
								String mess = new String(hRemoteSMS.m_errStr);

								CPISGeneral.ErrorLog(1,SMSStat,
												"ISCreateIntermediateVolBlock1/WriteFile",mess);

								ISDisconnectFromRemoteSMS(hRemoteSMS);

								throw CImageServer.oExcep;
							}

							break;


						default:

							String mess = new String(hRemoteSMS.m_errStr);

							CPISGeneral.ErrorLog(1,SMSStat,
												"ISCreateIntermediateVolBlock1/WriteFile",mess);

							ISDisconnectFromRemoteSMS(hRemoteSMS);

							throw CImageServer.oExcep;
					}
				}

				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			else // local SMS access
			{
				int SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

				if(SMSStat != 0) 
				{
					switch(SMSStat)
					{
						case 80:

							// retry with a different open mode
							SMSImgFile.m_nOpenMode = 196609;

							// write the recovery information to file
							SMSStat = CImageServer.hSMS.WriteFile(SMSImgFile,inData);

							if(SMSStat != 0)
							{
								CPISGeneral.ErrorLog(1,SMSStat,"ISCreateIntermediateVolBlock1/WriteFile",
													CImageServer.hSMS.m_errStr);

								throw CImageServer.oExcep;
							}

							break;

						default:

							CPISGeneral.ErrorLog(1,SMSStat,"ISCreateIntermediateVolBlock",
																CImageServer.hSMS.m_errStr);
							throw CImageServer.oExcep;
					}
				}
			}
		}	// if ( !Version.trim().equals("2.0") )
	}	// ISCreateIntermediateVolBlock1
// CPISIOInterface


	
	protected void ISAddDocFromBuffer1(short   VolumeId, 
            short   HomeSite, 
            int     VolBlockId, 
            String  VolBlockPath, 
            JPISRecoverDoc  DocInfo,
            JPDBRecoverDocData  DocDBInfo,
            byte[]  Buf,
            int     DocOffset,		
            String  HomeAdd,
            short   HomePort,
            String  Version) 
    throws JPISException
    {
		CSMSRqstr hRemoteSMS = null;
		
		// Build Image File Name
		JPDBString ImgFileName = new JPDBString();
		if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version, ImgFileName)) 
		{
		CPISGeneral.ErrorLog(3, -6001, "ISAddDocFromBuffer1", "Conversion failed while building Image File name");        
		throw CImageServer.oExcep;
		}
		
		// Process SMS label/path
		JPDBString SMSLabel    = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		
		if (Stat != 0) {
			CPISGeneral.ErrorLog(3, -6001, "ISAddDocFromBuffer1", "Invalid SMS label length");
			throw CImageServer.oExcep;
		}
		
		// Make SMS File Path
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
		// Get the site this client is connected to
		short ClientSite = CImageServer.oClientSite.getClientSite();
		
		if (ClientSite <= 0)
		{
		CPISGeneral.ErrorLog(3, -6013, "ISAddDocFromBuffer1","Client not connected to SMS");
       	throw CImageServer.oExcep;
		}
		
		int lWriteOffset = DocOffset;
		int lDocSize = DocInfo.m_nDocSize;
		int lRecoverSize = 965;
		byte[]recData;
		
		try {
			
		recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
		int numBytes = Array.getLength(recData);
		if (numBytes != lRecoverSize) {
		CPISGeneral.ErrorLog(3, -6001, "ISAddDocFromBuffer1", "Recovery info data not build properly");
		throw CImageServer.oExcep;
		}

		}
		catch (IOException ISExcep) {
			CPISGeneral.ErrorLog(3, -6012, "ISAddDocFromBuffer1",
					"Exception occured while building recovery info data "+ ISExcep.getMessage());
			throw CImageServer.oExcep;
			}
			catch (NullPointerException e) {
			CPISGeneral.ErrorLog(3, -6020, "ISAddDocFromBuffer1",
			"Null values while parsing recovery info");
			throw CImageServer.oExcep;
			}
			
			if (lDocSize != Array.getLength(Buf)) 
			{
			CPISGeneral.ErrorLog(4,-7000,"ISAddDocFromBuffer","Size of Buffer to be added has been changed during operation");
			throw CImageServer.oExcep;
			}
			
			// Prepare for File Write
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
			
			if (ClientSite == HomeSite) 
			{
			lWriteOffset += lRecoverSize;
			// Doc data after the recovery info
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			int SMSStat = CImageServer.hSMS.WriteFile(SMSFile,Buf);
			
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer/WriteFile", CImageServer.hSMS.m_errStr);
			throw CImageServer.oExcep;    
			}	
			
			// Now write Recovery info
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = CImageServer.hSMS.WriteFile(SMSFile,recData);    

			if (SMSStat != 0) 
			{
				CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer1/WriteFile", CImageServer.hSMS.m_errStr);
				throw CImageServer.oExcep;
			} // If (SMSStat != 0)
			}// If (ClientSite == HomeSite)
			else 
			{
			hRemoteSMS = new CSMSRqstr();
			// Connect to Remote Site
			ISConnectToRemoteSMS(hRemoteSMS, HomeAdd, HomePort);

			lWriteOffset += lRecoverSize;
			// Doc data after the recovery info
			SMSFile.m_nOffset = lWriteOffset;
			SMSFile.m_nSize = lDocSize;
			
			int SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);
			if (SMSStat != 0) 
			{
			String mess = new String(hRemoteSMS.m_errStr);
			mess = mess + " "+ SMSFile.m_sFileName;
			// Disconnect from remote site
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer1/WriteFile", mess);
			throw CImageServer.oExcep;
			}
			
			// Now write Recovery info
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
			SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
			if (SMSStat != 0) 
			{
			String mess = new String(hRemoteSMS.m_errStr);
			mess = mess + " "+ SMSFile.m_sFileName;
			// Disconnect from remote site
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			CPISGeneral.ErrorLog(1, SMSStat,"ISAddDocFromBuffer1/WriteFile", mess);
			throw CImageServer.oExcep;
			} // If (SMSStat != 0)			
			// Disconnect from remote site
			ISDisconnectFromRemoteSMS(hRemoteSMS);
			
			} // End Else
			} // end Func 
					
	protected static void ISRegisterSite(JPISRecoverSite SiteInfo, CSMSRqstr HandleToSMS) throws JPISException {
			byte[] inData=null;
			// Convert to byte array
			try {
			inData = CPISGeneral.ConvertSiteInfoToByteArray(SiteInfo, "4.0");
			if (Array.getLength(inData) != 194)
			{
			}
			if (Array.getLength(inData) != 89)
			{
			}
			} // Try
			catch (IOException ISExcep) {
			CPISGeneral.ErrorLog(3, -6012, "ISRegisterSite/ConvertSiteInfoToByteArray", "Exception occured while building recovery info " + ISExcep.getMessage());
			throw CImageServer.oExcep;
			}
			// Register site
			JPDBString  SiteString = new JPDBString();
			try {
			// Define Recovery File Name
			CPISGeneral.ConvertTo36(SiteInfo.m_sSiteId, SiteString);
			}// try
			catch(ArrayIndexOutOfBoundsException e){
			CPISGeneral.ErrorLog(3, -6001, "ISRegisterSite/ConvertTo36","Index out of range during parameter conversion for Image File");
			throw CImageServer.oExcep;
			} // catch
			String RecFileName = new String("Site" + SiteString.value + ".Reg");
			int SMSStat = HandleToSMS.SetSiterecoveryInfo(RecFileName, inData);
			if (SMSStat != 0) 
			{
			String mess = new String(HandleToSMS.m_errStr);
			CPISGeneral.ErrorLog(1, SMSStat, "ISRegisterSite/SetSiterecoveryInfo", mess);
			throw CImageServer.oExcep;
			} // If (SMSStat != 0)		
		} // ISRegisterSite
	
	
	
	/***************************************************************************
	 * *******************************************************************************
	 * Function Name : ISGetPage
	 * 
	 * Description : Get Page data from SMS
	 * 
	 * Return value : None
	 * 
	 * parameters : IsIndex, SiteId, SiteAddress, PortId, VolBlockId, VolBlockPath,
	 *              DocSize, DocOffset, PageNo, Buf, OldVolumeId, DiskId, Version
	 * 
	 * Notes : This function is used to pick up a page from SMS in Buf
	 * 
	 * *******************************************************************************
	 ******************************************************************************/
	protected static void ISGetPage(JPISIsIndex     IsIndex, 
			                        short           SiteId, 
			                        String          SiteAddress, 
			                        short           PortId, 
			                        int             VolBlockId, 
			                        String          VolBlockPath,
			                        int             DocSize, 
			                        int             DocOffset, 
			                        int             PageNo, 
			                        ByteArrayOutputStream      Buf,
			                        short           OldVolumeId, 
			                        short           DiskId, 
			                        String Version)
	        throws JPISException {

		// Build Image File Name
		JPDBString ImgFileName = new JPDBString();
		if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId,
		SiteId, OldVolumeId, DiskId, Version, ImgFileName)) {
		CPISGeneral.ErrorLog(3, -6001, "ISGetPage/BuildImageFileName",
		"Conversion failed while building Image File Name");
		throw CImageServer.oExcep;
		}
		
		// Process SMS label/path
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if (Stat != 0) {
		CPISGeneral.ErrorLog(3, -6001, "ISGetPage/ProcessSMSPath",
		"Invalid SMS label length");
		throw CImageServer.oExcep;
		}
		
		// Make SMS File Path
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		// Prepare for File Read
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize = DocSize;
		// The handle is retrieved and used here but never disconnected
		// GET SMS Handle
		CPISIOInterface tempobject = new CPISIOInterface();
		CSMSRqstr handleToSMS = tempobject.GetSMSHandle(SiteId, SiteAddress,PortId);
		try {
			// Fetch data from SMS
			int SMSStat = handleToSMS.FetchPage(SMSFile, (short)(PageNo), (short) 0, Buf);
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog(1, SMSStat, "ISGetPage/FetchPage",handleToSMS.m_errStr);
			throw CImageServer.oExcep;
			}
			}
			catch (OutOfMemoryError ISExcep) {
			CPISGeneral.ErrorLog(3, -6018, "ISGetPage",
			"Not enough memory available while fetching page from SMS");
			throw CImageServer.oExcep;
			}
	}
	
	/*******************************************************************************
	 * Function Name : ISConnectToRemoteSMS_MT
	 * 
	 * Description : ISConnectToRemoteSMS_MT
	 * 
	 * Return value : None
	 * 
	 * parameters : hRemote, SiteAddress, PortId, RepLogFlag, repLogFile
	 * 
	 * Notes : - ISConnectToRemoteSMS_MT - multi-threaded version
	 * 
	 * *******************************************************************************
	 */
	public static void ISConnectToRemoteSMS_MT(CSMSRqstr hRemote, String SiteAddress, short PortId, boolean RepLogFlag, RandomAccessFile repLogFile ) 
	        throws JPISException 
	{
		String tempStr = "SMSAddress " + SiteAddress.trim() + " Port  " + PortId;
		String message= null;
		if (CImageServer.ISCLUSTER) 
		{
			boolean BError = false;
			short port = 0;
			String tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp1");
			String tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort1");
			try {
				port = java.lang.Short.parseShort(tempstr2);
			} catch (NumberFormatException e) {
				BError = true;
			}
			if (CImageServer.DebugLog.isDebugEnabled()) 
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS1: "+ tempstr1 + " Port: " + port);
			}
			int SMSStat = hRemote.Connect(tempstr1, port,CImageServer.ISEncoding, CImageServer.SMSTimeOut,CImageServer.SMS_READ_SLEEP_TIME ,CImageServer.SMS_NO_OF_RETRYS,CImageServer.SMS_GENERATE_LOG);
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog_MT(1, SMSStat,"ISConnectToRemoteSMS_MT/Connect", "SMSAddress " + tempstr1 + " Port  " + port + " " + hRemote.m_errStr, RepLogFlag, repLogFile);
			if (CImageServer.DebugLog.isDebugEnabled()) 
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS1: " + tempstr1 + " Port: " + port + " Failed");
			}
			tempstr1 = CImageServer.readIniForSMS("ClusterSMSIp2");
			tempstr2 = CImageServer.readIniForSMS("ClusterSMSPort2");
			try {
				port = java.lang.Short.parseShort(tempstr2);
			} catch (NumberFormatException e) {
				BError = true;
			}
			if (CImageServer.DebugLog.isDebugEnabled()) 
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Before Connecting to CluseterSMS2: " + tempstr1 + " Port: " + port);
			}
			SMSStat = hRemote.Connect(tempstr1, port,CImageServer.ISEncoding, CImageServer.SMSTimeOut,CImageServer.SMS_READ_SLEEP_TIME ,CImageServer.SMS_NO_OF_RETRYS,CImageServer.SMS_GENERATE_LOG);
			if (SMSStat != 0) 
			{
			CPISGeneral.ErrorLog_MT(1, SMSStat,"ISConnectToRemoteSMS_MT/Connect", "SMSAddress " + tempstr1 + " Port  " + port + " " + hRemote.m_errStr, RepLogFlag, repLogFile);
			message = hRemote.m_errStr + tempStr;
			if (CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug("ISConnectToRemoteSMS_MT = Connecting to CluseterSMS2: " + tempstr1 + " Port: " + port + " Failed");
			}
			throw new JPISException(SMSStat, message);
			}
			}	
		
		} // if ISclsuter 
		else 
		{
		// Not a Cluster
		// Connect to Remote Site
		int SMSStat = hRemote.Connect(SiteAddress, PortId, CImageServer.ISEncoding, CImageServer.SMSTimeOut,CImageServer.SMS_READ_SLEEP_TIME ,CImageServer.SMS_NO_OF_RETRYS,CImageServer.SMS_GENERATE_LOG);
		if (SMSStat != 0) {
				CPISGeneral.ErrorLog_MT(1, SMSStat,"ISConnectToRemoteSMS_MT/Connect", tempStr + " " + hRemote.m_errStr, RepLogFlag, repLogFile);
		        message = hRemote.m_errStr + tempStr;
				throw new JPISException(SMSStat, message);
		}
		}
	}

	
	/*******************************************************************************
	 * Function Name : ISDisconnectFromRemoteSMS_MT
	 * 
	 * Description : ISDisconnectFromRemoteSMS_MT - multi-threaded version
	 * 
	 * Return value : None
	 * 
	 * parameters : hRemote, RepLogFlag, repLogFile
	 * 
	 * Notes : None
	 * 
	 * *******************************************************************************
	 */
	public static void ISDisconnectFromRemoteSMS_MT(CSMSRqstr hRemote, boolean RepLogFlag, RandomAccessFile repLogFile )
    throws JPISException {
		
	    String message= null;
	    if (hRemote == null ) {
		 	CPISGeneral.ErrorLog_MT(3, -6017, "ISDisconnectFromRemoteSMS_MT",
				        "Already disconnected from Remote SMS", RepLogFlag, repLogFile);
 		    message = "Already disconnected from Remote SMS ";
			throw new JPISException(-6017, message);    
		}
		// Disconnect from site
		int SMSStat = hRemote.Disconnect();
		if (SMSStat != 0) {
			CPISGeneral.ErrorLog_MT(1, SMSStat,"ISDisconnectFromRemoteSMS_MT/Disconnect", hRemote.m_errStr, RepLogFlag, repLogFile);
			message = hRemote.m_errStr ;
			throw new JPISException(SMSStat, message);
		}    
		hRemote = null;	    	    
    } 

	/*******************************************************************************
	 * Function Name : ISCreateVolume_MT
	 * 
	 * Description : Writes the volblock header of a new volume to its image file
	 *               on the home SMS
	 * 
	 * Return value : None
	 * 
	 * parameters : VolBlockInfo, NewVolumeId, HomeAdd, HomePort, Version
	 * 
	 * Notes : Nothing is written for version 2.0
	 * *******************************************************************************
	 */
	protected static void ISCreateVolume_MT(JPISRecoverVolBlock   VolBlockInfo, 
			short   NewVolumeId, 
			String  HomeAdd,
			short   HomePort, 
			String  Version) 
	throws JPISException {

		CSMSRqstr hRemote = null;
		String message= null;
		
		try
		{ 
			// Build Image File Name
			JPDBString ImgFileName = new JPDBString();
			if (!CPISGeneral.BuildImageFileName(NewVolumeId, 0, VolBlockInfo.m_sHomeSite, (short)0, (short)0, Version, ImgFileName)) 
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/BuildImageFileName","Conversion failed while building Image File Name",false, null);
				message = "ISCreateVolume_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);  
			}
			
			// Process SMS label/path
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
			if (Stat != 0) 
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/ProcessSMSPath", "Invalid SMS label length",false, null);
				message = "ISCreateVolume_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message); 
			}
			
			// Make SMS File Path
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			// Define byte Buffer size
			short VolBlockHeader;
			if (Version.trim().equals("3.0")) 
			{
				VolBlockHeader = 112;
			} 
			else if ((Version.trim().equals("3.5")) 
					|| (Version.trim().equals("4.0"))) 
			{
				VolBlockHeader = 433;
			} 
			else 
			{
				VolBlockHeader = 0;
			} // if Version
			
			if (!Version.trim().equals("2.0")) 
			{
				// Create Volblock information to image file. 
				// Convert to byte array
				byte[] inData;
				
				try 
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo, Version);
					int numBytesWrite = Array.getLength(inData);
					if (numBytesWrite != VolBlockHeader) 
					{
						CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly",false, null);
						message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly ";
						throw new JPISException(-6001, message); 
					}
					} // try
					catch(IOException ISExcep) {
					CPISGeneral.ErrorLog_MT(3, -6012, "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while building recovery info "+ ISExcep.getMessage(),false, null, ISExcep);
					message ="ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info "+ ISExcep.getMessage();
					throw new JPISException(-6012, message); 
					} // catch
					
					
					
					// Prepare for writing Image header
					CSMSFileStruct SMSImgFile = new CSMSFileStruct();
					SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value,
							65536, 0, VolBlockHeader);
					// Connect to remote site and write data
					// Connect to remote site
					hRemote = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemote, HomeAdd, HomePort, false, null);
					int SMSStat = hRemote.WriteFile(SMSImgFile, inData);
					if (SMSStat != 0) 
					{
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateVolume_MT/WriteFile", hRemote.m_errStr,false, null);
						message = "ISCreateVolume_MT/WriteFile : " + hRemote.m_errStr;
						// Disconnect from remote site
						ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
						throw new JPISException(SMSStat, message); 
					} // If (SMSStat != 0)
					// Disconnect from remote site
					ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					} // If Version/VolumeInfo
					
					}
					catch(Exception e)
					{
					int JtsCode = -1000;
					
					CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Exception", e.getMessage(),false, null, e);
					message = "ISCreateVolume_MT/Exception : "+ e.getMessage();
					
					if (hRemote != null) 
					{
						ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					}
					throw new JPISException(JtsCode, message); 
					}
					catch(Error er)
					{
					int JtsCode = -1000;
					
					CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateVolume_MT/Error", er.getMessage(),false, null, er);
					message = "ISCreateVolume_MT/Error : "+ er.getMessage();
					if (hRemote != null) 
					{
						ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
					}
					throw new JPISException(JtsCode, message); 
					}
					
					}//ISCreateVolume_MT
// class



    /**
     * Builds the recovery block of a new volume and writes it either to a remote SMS
     * or to an Amazon S3, HCP or Azure store, mapping failures to JPIS errors.
     */
    protected static void ISCreateVolume_MT(JPISRecoverVolBlock VolBlockInfo, // (IN)recovery Info data
            short NewVolumeId, // (IN) Id of volume to create
            String HomeAdd, // (IN) site's address
            short HomePort, // (IN) site's port
            String Version, // (IN) version (2.0,3.0)
            String CabinetName, // (IN) name of the cabinet
            short SMSType, // (IN) type of the sms
            JtsImgSrvr JtsIsrvr) throws JPISException {

        CSMSFileStruct SMSImgFile;
        CSMSRqstr hRemote = null;
        int Stat;
        String message = null;

        JPDBString ImgFileName = new JPDBString();
        JPDBString SMSLabel = new JPDBString();
        JPDBString SMSFilePath = new JPDBString();

        try {
            //To Retreive Image File Name
            if (!CPISGeneral.BuildImageFileName(NewVolumeId, 0,
                    VolBlockInfo.m_sHomeSite, (short) 0, (short) 0, Version,
                    ImgFileName))

            {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "ISCreateVolume_MT/BuildImageFileName",
                        "Conversion failed while building Image File Name",
                        false, null);
                message = "ISCreateVolume_MT/BuildImageFileName : "
                        + "Conversion failed while building Image File Name";
                throw new JPISException(-6001, message);
            }

            //Process SMS Path
            Stat = CPISGeneral.ProcessSMSPath(VolBlockInfo.m_strDefVolumePath,
                    SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,
                        "ISCreateVolume_MT/ProcessSMSPath",
                        "Invalid SMS label length", false, null);
                message = "ISCreateVolume_MT/ProcessSMSPath : "
                        + "Invalid SMS label length";
                throw new JPISException(-6001, message);
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            // Expected size of the recovery block for the given version
            short VolBlockHeader;

            if (Version.trim().equals("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals("3.5") || Version.trim().equals("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }

            if (!Version.trim().equals("2.0")) {

                //Write recovery information on SMS
                byte[] inData;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlockInfo, Version);

                    if (Array.getLength(inData) != VolBlockHeader) {
                        CPISGeneral.ErrorLog_MT(3, -6001,
                                "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
                                "Recovery info data not build properly",
                                false, null);
                        message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : "
                                + "Recovery info data not build properly ";
                        throw new JPISException(-6001, message);
                    }
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3, -6012,
                            "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray",
                            "Exception occured while building recovery info "
                            + ISExcep.getMessage(), false, null, ISExcep);
                    message = "ISCreateVolume_MT/ConvertVolBlockInfoToByteArray : "
                            + "Exception occured while building recovery info "
                            + ISExcep.getMessage();


                    throw new JPISException(-6012, message);
                }


                if (SMSType == 2 ||
                        SMSType == 3 ||
                        SMSType == 4) {

                    String smsName = null;
                    String folderName = null;
                    int pos = SMSLabel.value.indexOf(":", 0);
                    if (pos == -1) {
                        smsName = SMSLabel.value;
                        folderName = "";
                    } else {
                        smsName = SMSLabel.value.substring(0, pos);
                        folderName = SMSLabel.value.substring(pos + 1);
                    }

                    int lWriteOffset = 0;
                    String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + lWriteOffset;
                    File hFile = new File(CImageServer.CacheDir, strFileName);
                    FileOutputStream fio = null;
                    try {
                        fio = new FileOutputStream(hFile);
                        fio.write(inData);
                        fio.flush();
                        if (SMSType == 2) {
                            AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
                            PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile);
                            ObjectMetadata objectMetadata = new ObjectMetadata();
                            objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                            putRequest.setMetadata(objectMetadata);
                            objS3.putObject(putRequest);
                        } else if (SMSType == 3) {
                            HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
                            hcpClient.putObject(smsName, strFileName, hFile);
                        } else if (SMSType == 4) {
                            CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, VolBlockInfo.m_sHomeSite, JtsIsrvr);
                            CloudBlobContainer container = serviceClient.getContainerReference(smsName);
                            // Upload the recovery info file.
                            CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
                            try (FileInputStream blobInput = new FileInputStream(hFile)) {
                                blob.upload(blobInput, hFile.length());
                            }
                        }
                    } catch (FileNotFoundException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure ",
                                "Exception occured while writing recovery info : " + e.getMessage(),
                                false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure : "
                                + "Exception occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (IOException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure", " IOException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure: "
                                + "IOException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(-6012, message);
                    } catch (AmazonServiceException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure", " AmazonServiceException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure: "
                                + "AmazonServiceException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (AmazonClientException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateVolume_MT/Amazon S3 or HCP or Azure", " AmazonClientException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Amazon S3 or HCP or Azure: "
                                + "AmazonClientException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (StorageException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateVolume_MT/Azure", " AzureStorageException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/Azure : "
                                + "AzureStorageException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } catch (HCPException e) {
                        CPISGeneral.ErrorLog_MT(-6027, -6027,
                                "ISCreateVolume_MT/HCP", " HCPException occured while writing recovery info : "
                                + e.getMessage(), false, null, e);
                        message = "ISCreateVolume_MT/HCP : "
                                + "HCPException occured while writing recovery info : "
                                + e.getMessage();
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    } finally {

                        if (fio != null) {
                            fio.close();
                        }
                        if (hFile.exists()) {
                            hFile.delete();
                        }
                    }

                } else {

                    SMSImgFile = new CSMSFileStruct();
                    // Sets various attributes required while writing
                    // Image Data to SMS
                    SMSImgFile.SetAllAttributes(SMSFilePath.value,
                            SMSLabel.value, 65536, 0, VolBlockHeader);

                    //Connect to remote SMS
                    hRemote = new CSMSRqstr();

                    // Before writing imagefile on the remote SMS or drive connect need to be done.

                    ISConnectToRemoteSMS_MT(hRemote,
                            HomeAdd,
                            HomePort,
                            false,
                            null);

                    Stat = hRemote.WriteFile(SMSImgFile, inData);

                    if (Stat != 0) {
                        CPISGeneral.ErrorLog_MT(1, Stat,
                                "ISCreateVolume_MT/WriteFile",
                                hRemote.m_errStr, false, null);
                        message = "ISCreateVolume_MT/WriteFile : " + hRemote.m_errStr;

                        ISDisconnectFromRemoteSMS_MT(hRemote, false, null);

                        throw new JPISException(Stat, message);
                    }
                    ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
                }
            } // end if version 2.0

        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISCreateVolume_MT/Exception", e.getMessage(), false, null, e);
            message = "ISCreateVolume_MT/Exception : " + e.getMessage();
            if (hRemote != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
            }
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISCreateVolume_MT/Error", er.getMessage(), false, null, er);
            message = "ISCreateVolume_MT/Error : " + er.getMessage();
            if (hRemote != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
            }
            throw new JPISException(JtsCode, message);
        }

    }



    /******************************************************************************************************/
    /*																	 */
    /*		Name 		:	ISAddDoc_MT                                              */
    /*		Description	:	Writes a document and its recovery info to a volume block on the SMS */
    /*											     */
    /******************************************************************************************************/
    
    public static void ISAddDoc_MT(short VolumeId, short HomeSite,
                                       int VolBlockId, String VolBlockPath, JPISRecoverDoc
                                       DocInfo, JPDBRecoverDocData DocDBInfo,
                                       String FileName,int DocOffset, String HomeAdd, short HomePort,
                                       String Version, JPDBInteger oDocIndex, 
                                       String FileExt, String FileType, JPDBString oneDocumentPerPNFileFlag) throws
    JPISException
    {
        long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime =0;
        
        time1=System.currentTimeMillis();
        
     
        if(CImageServer.DebugLog.isDebugEnabled())
        {
            CImageServer.DebugLog.debug("ISAddDoc_MT = After entering ISAddDoc_MT:\r\n" + 
            "\t<VolumeId>" + VolumeId + "</VolumeId> " +
            "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
            "<HomeSite>" + HomeSite + "</HomeSite> " +
            "<FileName>" + FileName + "</FileName>");
        }
        
        byte[] inData = new byte[634880];
        CSMSRqstr hRemoteSMS = null;
        
        int Stat, SMSStat, lStat;
        
        String message= null;
        JPDBString SMSFilePath, SMSLabel, ImgFileName;
        int lWriteOffset, lReadSize, lDocSize, lExpandSize, lRecoverSize;
        String strFileName = "";
        
        try
        {
            ImgFileName = new JPDBString();
            
            //Build Image File name
            if (CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version, ImgFileName) == false)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/"
                                            + "BuildImageFileName",
                                            "Conversion failed while building Image File Name", false, null);
                                                
                message = "ISAddDoc_MT/BuildImageFileName : Conversion failed while building Image File Name ";
                throw new JPISException(-6001,message);
                
                
            }
            
            SMSLabel = new JPDBString();
            SMSFilePath = new JPDBString();
            Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            
            time2=System.currentTimeMillis();
            
            
             if(CImageServer.DebugLog.isDebugEnabled())
             {
                 CImageServer.DebugLog.debug("ISAddDoc_MT = After ProcessSMSPath:\r\n" + 
                 "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                 "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                 "<HomeSite>" + HomeSite + "</HomeSite> " +
                 "<FileName>" + FileName + "</FileName>");
                 
             }
             
            if (Stat != 0)
            {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/"
                                            + "ProcessSMSPath",
                                            "Invalid SMS label length", false, null);
                                            
                message = "ISAddDoc_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException(-6001,message);
                
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            /* Initializing file offset */
            lWriteOffset = DocOffset;
            lDocSize = DocInfo.m_nDocSize;
            //Size of the recovery info record
            lRecoverSize = 965;
            lReadSize = lDocSize + lRecoverSize;
            lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
            
            
            
            byte[] recData =null;
            
            try
            {
                recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
                
                if (Array.getLength(recData) != lRecoverSize)
                {
                    CPISGeneral.ErrorLog_MT(3, -6001, "ISAddDoc_MT/"
                                                + "ConvertRecoveryInfoToByteArray",
                                                "Recovery info data not build properly",
                                                false, null);
                                                
                    message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
                    throw new JPISException(-6001,message);
                    
                }
            }
            catch (IOException ISExcep)
            {
                CPISGeneral.ErrorLog_MT(3, -6012, "ISAddDoc_MT/"
                                            + "ConvertRecoveryInfoToByteArray",
                                            "Exception occured while building recovery info "+ISExcep.getMessage(),
                                            false, null,ISExcep);
                                            
                message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Exception occured while building recovery info "+ISExcep.getMessage();
                throw new JPISException(-6012,message);
                
            }
            catch(NullPointerException e)
            {
                CPISGeneral.ErrorLog_MT(3, -6020, "ISAddDoc_MT/"
                                            + "ConvertRecoveryInfoToByteArray",
                                            "Null values while parsing recovery info",
                                            false, null,e);
                                            
                message = "ISAddDoc_MT/ConvertRecoveryInfoToByteArray : Null values while parsing recovery info";
                throw new JPISException(-6020,message);
                
            }
            
            time3=System.currentTimeMillis();
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ConvertRecoveryInfoToByteArray:\r\n" + 
                "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                "<HomeSite>" + HomeSite + "</HomeSite> " +
                "<FileName>" + FileName + "</FileName>");
            }
            
            hRemoteSMS = new CSMSRqstr();
            
            ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
            
            time4=System.currentTimeMillis();
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ISConnectToRemoteSMS_MT:\r\n" + 
                "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                "<HomeSite>" + HomeSite + "</HomeSite> " +
                "<FileName>" + FileName + "</FileName>");
            }
            
            FileInputStream freadStream;
            
            CSMSFileStruct SMSFile;
            
            //Open FileName for read access
            File hFile = new File(FileName);
            try
            {
                freadStream = new FileInputStream(hFile);
            }
            catch(FileNotFoundException ISExcep)
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT",
                                            "File not found" + FileName+" "+ISExcep.getMessage(),
                                            false, null, ISExcep);
                                            
                message = "ISAddDoc_MT : File "+FileName+" not found";
                throw new JPISException(-7000,message);
                
                
            }
            
            if (lDocSize != hFile.length())
            {
                CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT",
                                            "Size of File to be added has been changed during operation" + FileName,
                                            false, null);
                                            
                /* Close file */
                
                try 
                {
                    if (freadStream != null)
                    freadStream.close();
                }
                catch(IOException e)
                {
                }
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                message = "ISAddDoc_MT : Size of File to be added has been changed during operation "+FileName;
                throw new JPISException(-7000,message);
                
            }
            
            
            boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y") ?
                true : false;
            if (!"U".equals(FileType) &&
                    !"V".equals(FileType) && !oneDocPerPNFile)
            {
                SMSFile = new CSMSFileStruct();
                
                //Recovery info is stored at DocOffset, the document data follows it
                SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value,
                                              196610);
                                              
                lWriteOffset += lRecoverSize;
                
            }
            else
            {
                //Document goes to a file of its own, named after the document index
                if ("U".equals(FileType) ||
                        "V".equals(FileType))
                {
                    strFileName = SMSFilePath.value + "_";
                    strFileName = strFileName + oDocIndex + ".";
                    strFileName = strFileName + FileExt;
                }
                else
                {
                    
                    strFileName = SMSFilePath.value + "_";
                    strFileName = strFileName + oDocIndex + "_";
                    strFileName = strFileName + "d";
                    
                }
                SMSFile = new CSMSFileStruct();
                
                SMSFile.SetFileAttributes(strFileName, SMSLabel.value,
                                                   65536);
                
                //As this is the beginning of file
                lWriteOffset = 0;
            }
            
            time5=System.currentTimeMillis();
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After setting SMSFileAttributes:\r\n" + 
                "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                "<HomeSite>" + HomeSite + "</HomeSite> " +
                "<FileName>" + FileName + "</FileName>");
            }
            
            //Write the document in full-size chunks, reconnecting and retrying on failure
            while (lDocSize >= 634880)
            {
                try{
                
                lStat = readDataFromFile(freadStream, inData);
                
                if (lStat != 634880)
                {
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT", "Unable to read data from the File" + FileName,
                                                false, null);
                    freadStream.close();
                    message = "ISAddDoc_MT : Unable to read data from the File" + FileName;
                    throw new JPISException(-7000, message);
                    
                }
                
                SMSFile.m_nOffset = lWriteOffset;
                SMSFile.m_nSize = 634880;
                
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<HomeSite>" + HomeSite + "</HomeSite> " +
                    "<FileName>" + FileName + "</FileName>");
                }
                
                int count = 0;
                
                while(count<NO_OF_RETRYS)
                {
                    SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
        
                    if (SMSStat == 0)
                    {
                        break;
                    }
                    if (count < (NO_OF_RETRYS-1))
                    {
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        hRemoteSMS = new CSMSRqstr();
                        
                        ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
                        
                        if (CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed, "+
                            "re-trying:\r\n"
                                    + "\t<VolumeId>" + VolumeId + "</VolumeId> "
                                    + "<VolBlockId>" + VolBlockId + "</VolBlockId> "
                                    + "<HomeSite>" + HomeSite + "</HomeSite> " +
                                    "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat +
                                    "</SMSStat>");
                                    
                                    
                        }
                        count++;
                        continue;
                    }
                    else
                    {
                        if (CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile failed:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                        }
                        String mess = new String(hRemoteSMS.m_errStr);
                        
                        mess = mess + " " + SMSFile.m_sFileName;
                        
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                        
                        CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/" + "WriteFile", mess, false, null);
                        
                        freadStream.close();
                        message = "ISAddDoc_MT/WriteFile : " + mess;
                        throw new JPISException(SMSStat, message);
                    }
                }
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                            "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                            "<HomeSite>" + HomeSite + "</HomeSite> " +
                            "<FileName>" + FileName + "</FileName>");
                }
                
                lWriteOffset += 634880;
                lDocSize -= 634880;
                
                }catch(IOException ISExcep)
                {
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile:\r\n"
                        +"\t<VolumeId>" + VolumeId  
                        + "</VolumeId> " + "<VolBlockId>" + VolBlockId + 
                        "</VolBlockId> " + "<HomeSite>" + HomeSite + 
                        "</HomeSite> " + "<FileName>" + FileName + "</FileName>");
                    }    
                    
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    
                    CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT",
                                            "Exception occured while reading from the file" + FileName+" "+ISExcep.getMessage(),
                                            false, null,ISExcep);
                    /* Close input file */
                    try 
                    {
                        if (freadStream != null)
                        freadStream.close();
                    }
                    catch(IOException e)
                    {
                    }
                    
                
                    message = "ISAddDoc_MT : Exception occured while reading from the file" + FileName+" "+ISExcep.getMessage();
                    
                    throw new JPISException(-6012, message);
                }
            }
            
            time6=System.currentTimeMillis();
            
            if (lDocSize > 0 && lDocSize < 634880)
            {
                inData = new byte[lDocSize];
                try
                {
                lStat = readDataFromFile(freadStream, inData);
            
                if (lStat != lDocSize)
                {
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    CPISGeneral.ErrorLog_MT(4, -7000, "ISAddDoc_MT", "Unable to read data from the File" + FileName,
                                                false, null);
                    freadStream.close();
                    message = "ISAddDoc_MT : Unable to read data from the File "+FileName;
                    throw new JPISException(-7000, message);
                    
                }
                
                SMSFile.m_nOffset = lWriteOffset;
                SMSFile.m_nSize = lDocSize;
                
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = Before WriteFile last chunck:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                    "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                    "<HomeSite>" + HomeSite + "</HomeSite> " +
                    "<FileName>" + FileName + "</FileName>");
                }
                int count = 0;
                
                while(count < NO_OF_RETRYS)
                {
                    SMSStat = hRemoteSMS.WriteFile(SMSFile, inData);
                    
                    if (SMSStat == 0)
                        break;
                    else 
                    {
                        if (count <(NO_OF_RETRYS-1))
                        {
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                            hRemoteSMS = new CSMSRqstr();
                            
                            ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
                            
                            if (CImageServer.DebugLog.isDebugEnabled())
                            {
                                CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed, "+
                                "re-trying:\r\n"
                                        + "\t<VolumeId>" + VolumeId + "</VolumeId> "
                                        + "<VolBlockId>" + VolBlockId + "</VolBlockId> "
                                        + "<HomeSite>" + HomeSite + "</HomeSite> " +
                                        "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat +
                                        "</SMSStat>");
                                        
                                        
                            }
                            count++;
                        }
                        else
                        {
                            if (CImageServer.DebugLog.isDebugEnabled())
                            {
                                CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile last chunck failed:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                            }
                            String mess = new String(hRemoteSMS.m_errStr);
                            
                            mess = mess + " " + SMSFile.m_sFileName;
                            
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                            
                            CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/" + "WriteFile", mess, false, null);
                            
                            freadStream.close();
                            message = "ISAddDoc_MT/WriteFile : " + mess;
                            throw new JPISException(SMSStat, message);
                        }
                                                
                    }
                }
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile last chunck:\r\n" + 
                    "\t<VolumeId>" + VolumeId + "</VolumeId> " +
                            "<VolBlockId>" + VolBlockId + "</VolBlockId> " +
                            "<HomeSite>" + HomeSite + "</HomeSite> " +
                            "<FileName>" + FileName + "</FileName>");
                }
                }
                catch(IOException ISExcep)
                {
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISAddDoc_MT = Exception in WriteFile last chunck:\r\n" + 
                        "\t<VolumeId>" + VolumeId + "</VolumeId> " + 
                        "<VolBlockId>" + VolBlockId + "</VolBlockId> " + 
                        "<HomeSite>" + HomeSite + "</HomeSite> " + 
                        "<FileName>" + FileName + "</FileName>");
                    }    
                    
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                    
                    CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT",
                                            "Exception occured while reading from the file" + FileName+" "+ISExcep.getMessage(),
                                            false, null,ISExcep);
                    /* Close input file */
                    try 
                    {
                        if (freadStream != null)
                        freadStream.close();
                    }
                    catch(IOException e)
                    {
                    }
                    
                
                    message = "ISAddDoc_MT : Exception occured while reading from the file " + FileName+" "+ISExcep.getMessage();
                    
                    throw new JPISException(-6012, message);
                }
            }
            
            time7=System.currentTimeMillis();
            
            if (!("U".equals(FileType)) &&
                    !("V".equals(FileType)) && !oneDocPerPNFile)
            {
                    SMSFile.m_nOffset = DocOffset;
                    SMSFile.m_nSize = lRecoverSize;
                
            }
            else
            {
                        strFileName = SMSFilePath.value + "_" ;
                        strFileName = strFileName + oDocIndex ;
                        SMSFile.m_nOffset = 0;
                        SMSFile.m_nSize = lRecoverSize;
                        SMSFile.m_sFileName = strFileName;
            }
                    
            /* Write recovery info */
            SMSStat = hRemoteSMS.WriteFile(SMSFile, recData);
            
            time8=System.currentTimeMillis();
            
            if (SMSStat != 0)
            {
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISAddDoc_MT = WriteFile header failed:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName> <SMSStat>" + SMSStat + "</SMSStat>");
                }
                String mess = new String(hRemoteSMS.m_errStr);
                
                mess = mess + " " + SMSFile.m_sFileName;
                
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                
                CPISGeneral.ErrorLog_MT(1, SMSStat, "ISAddDoc_MT/" + "WriteFile", mess, false, null);
                
                /* Close input file */
                
                    try 
                    {
                        if (freadStream != null)
                        freadStream.close();
                    }
                    catch(IOException e)
                    {
                    }
                
                
                message = "ISAddDoc_MT/WriteFile : " + mess;
                throw new JPISException(SMSStat, message);
            }
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                CImageServer.DebugLog.debug("ISAddDoc_MT = After WriteFile header:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName>");
                        
            }
            
            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {
                
                CImageServer.DebugLog.debug("ISAddDoc_MT = After ISDisconnectFromRemoteSMS_MT:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " +"<FileName>" + FileName + "</FileName>");
                
            }
                
            
            /* Close input file */
            try
            {
                freadStream.close();
            }
            catch(IOException ISExcep)
            {
                CPISGeneral.ErrorLog_MT(4, -6012, "ISAddDoc_MT","Exception while closing the file "+FileName+" "+
                ISExcep.getMessage(),false, null,ISExcep);
                
                message = "ISAddDoc_MT : Exception while closing the file "+FileName+" "+ISExcep.getMessage();
                throw new JPISException(-6012,message);
            }
            
            endtime=System.currentTimeMillis();
            
            
            
            if(CImageServer.ISPACKTIMELOG)
            {
                String TimeMessage= "Time taken by file: "+FileName+" in ISAddDoc_MT"+
                                "\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+
                                (time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+
                                (time8-time7)+"\t"+(endtime-time8)+"\t"+"Total Time :: "+(endtime-time1);
                   
                    CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT",
                                            TimeMessage, false, null);

            }
            
            if(CImageServer.DebugLog.isDebugEnabled())
            {                    
                CImageServer.DebugLog.debug("ISAddDoc_MT =Before returning from ISAddDoc_MT:\r\n" + "\t<VolumeId>" + VolumeId + "</VolumeId> " + "<VolBlockId>" + VolBlockId + "</VolBlockId> " + "<HomeSite>" + HomeSite + "</HomeSite> " + "<FileName>" + FileName + "</FileName>");
                    
            }
        
     
        }
        catch(Exception e)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISAddDoc_MT/Exception",e.getMessage(), false, null,e);
                                            
            message = "ISAddDoc_MT/Exception : "+e.getMessage();
            
            if (hRemoteSMS != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            throw new JPISException(JtsCode,message);
        
        }
        catch(Error er)
        {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISAddDoc_MT/Error",er.getMessage(), false, null,er);
                                            
            message = "ISAddDoc_MT/Error : "+er.getMessage();
            if (hRemoteSMS != null)
            {
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            }
            
            throw new JPISException(JtsCode,message);
        }
    }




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


	protected static void ISGetRemoteDocInFile_MT (JPISIsIndex IsIndex ,short RemoteSiteId,
					String RemoteSiteAdd, short RemotePortId,
					int RemoteVolBlockId, String RemoteVolBlockPath,
					int ReadSize, int DocOffset,
					String FileName, short OldVolumeId, short DiskId,
					String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr, int DocIndex, String FileExt, String FileType, JPDBString oneDocumentPerPNFileFlag) throws JPISException

	{
		long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
		time1= System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After entering ISGetRemoteDocInFile_MT:"+
					"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
					"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
		}
		CSMSRqstr hRemoteSMS = new CSMSRqstr();

		FileOutputStream fwriteStream=null;
    	byte[] outData = null;
		int SMSStat;
		String message=null;
		
		//Buffer for downloading Azure blobs
		OutputStream stream=null;
		try
		{
			int Stat;
			// Create File Path and File Name Here From Know Arguments ....
			JPDBString ImgFileName = new JPDBString();
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, RemoteVolBlockId,
			RemoteSiteId, OldVolumeId,	DiskId,	Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT","Conversion failed while building Image File name",false, null);
				message= "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";            
				throw new JPISException(-6001, message);
			}
			JPDBString SMSLabel = new JPDBString();	JPDBString SMSFilePath = new JPDBString();
    		Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0){
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT","Invalid SMS label length",false, null);
				message= "ISGetRemoteDocInFile_MT : Invalid SMS label length";            
				throw new JPISException(-6001, message);
			}
			time2= System.currentTimeMillis();
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			// 2 = Amazon S3, 3 = HCP, 4 = Azure
			if(SMSType==2 || SMSType==3 || SMSType==4){
					
							/**
							 * code for fetching objects from Amazon S3, HCP or Azure
							 */
							//SMSLabel is "<name>" or "<name>:<folderName>"
							String smsName=null;
							String folderName=null;
							int pos=SMSLabel.value.indexOf(":",0);
							if(pos == -1){
								smsName=SMSLabel.value;
								folderName="";
							}
							else{
								smsName=SMSLabel.value.substring(0, pos);
								folderName=SMSLabel.value.substring(pos+1);
							}
							String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + DocOffset;
							AmazonS3 objS3=null;
							HCPClient hcpClient = null;
							CloudBlobClient serviceClient = null;
							InputStream inputStream = null;
							try{
								if(SMSType==2){
									// fetching the Amazon S3 client
									objS3 = CImageServer.JPISGetAS3Object(CabinetName, RemoteSiteId, JtsIsrvr);
									time3=System.currentTimeMillis();
									//Fetching object from Amazon S3
									S3Object object = objS3.getObject(smsName,folderName+"/"+strFileName);
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After fetching Amazon S3 or HCP object:"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									//Getting the input stream 
									 inputStream = object.getObjectContent();
								}
								else if(SMSType==3){
									// fetching the HCP client
									hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RemoteSiteId, JtsIsrvr);
									time3=System.currentTimeMillis();
									//Fetching object from HCP
									HCPObject object = hcpClient.getObject(smsName,strFileName);
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After fetching Amazon S3 or HCP object:"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									//Getting the input stream 
									inputStream = object.getObjectContent();
								}
								else if(SMSType == 4){
									serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, RemoteSiteId, JtsIsrvr);
									CloudBlobContainer container = serviceClient.getContainerReference(smsName);
									CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
									blob.downloadAttributes();
									stream = new ByteArrayOutputStream();
									blob.download(stream);
									inputStream = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());
								}								
					            time4=System.currentTimeMillis();
								fwriteStream=new FileOutputStream(FileName);
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before reading from Amazon S3 or HCP or Azure stream :"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								time5=System.currentTimeMillis();
								int BytesToBeRead = ReadSize, chkSize = 635*1024, bytesRead=0;
								byte[] outData2;
								if(ReadSize<635*1024){
									outData2 = new byte[ReadSize];
								}
								else{
									outData2 = new byte[635*1024];
								}
								int actualBytesReadFromTheFile;
								while(BytesToBeRead>0){
									if(635*1024 > BytesToBeRead){
										chkSize = BytesToBeRead;
									}
									actualBytesReadFromTheFile=0; //initialising to 0
					                actualBytesReadFromTheFile = inputStream.read(outData2,0,chkSize);
					                //InputStream.read returns -1 if end of stream reached
					                if (actualBytesReadFromTheFile == -1){
					                	//some error has occured
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," Read not completed : ",false, null, null);
										message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Read not completed : ";
										if(CImageServer.DebugLog.isDebugEnabled()){
											CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+" :"+
													"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
													"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
										}
										throw new JPISException(-6012, message);
					                }
					                else if(actualBytesReadFromTheFile == 0){
					                	//file read operation returns 0 bytes, try reading again
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," File Read returned 0 bytes : ",false, null, null);
										message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: File Read returned 0 bytes : ";
										if(CImageServer.DebugLog.isDebugEnabled()){
											CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+" :"+
													"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
													"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
										}
										continue;
					                }
					                else{
					                		//writing into temporary file
					                		fwriteStream.write(outData2, 0, actualBytesReadFromTheFile);
					                		BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
					                		bytesRead=bytesRead+actualBytesReadFromTheFile;
									}
								}
								if(bytesRead!=ReadSize){
									//some error has occured
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," Read not completed : ",false, null, null);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Read not completed : ";
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+" :"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
								}
								fwriteStream.flush();
					            time6=System.currentTimeMillis();
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After reading from Amazon S3 or HCP stream:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
							}catch (FileNotFoundException e) {
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure","Exception occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: Exception occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch (IOException e){
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure"," IOException occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: IOException occurred while fetching document from Amazon S3 or HCP or Azure: "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(-6012, message);
							}catch (OutOfMemoryError e) {
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018, "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(-6012, message);
							}catch(AmazonServiceException e){
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch (StorageException e) {
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Azure"," StorageException occurred while fetching document from Azure : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Azure : StorageException occurred while fetching document from Azure : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch(AmazonClientException e){
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}catch (HCPException e) {
									CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetRemoteDocInFile_MT/Amazon S3 or HCP"," HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage(),false, null, e);
									message= "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "+e.getMessage();
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ message+":"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
									}
									throw new JPISException(getSMSTypeErrorCode(SMSType), message);
							}finally{
								if(inputStream!= null){
									inputStream.close();	//closing the input stream
								}
								if(fwriteStream!=null){
									fwriteStream.close();
								}
								if(stream!=null){
									stream.close();
								}
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "before leaving the finally block :"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								endtime=System.currentTimeMillis();
								if (CImageServer.ISPACKTIMELOG)
								{
									String TimeMessage = "Time taken for DocOffset: " + DocOffset + " and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
									+	"\t\t" +(time2 - time1) + "\t" + (time3- time2) +	"\t" + (time4- time3)+
									"\t" + (time5- time4) +	"\t" + (time6- time5) +	"\t" + (endtime- time6)  +
									"\tTotal Time :: " + (endtime - time1);
									CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
								}
							}
			}
			else{
					//dealing with the SMSStorage type
					//Connect to Remote Site
						JPDBString PNFileName=null;
						// Form a file name with the specified parameters
						if("V".equals(FileType) || "U".equals(FileType)){
							PNFileName=new JPDBString();
							PNFileName.value=SMSFilePath.value + "_" + DocIndex + ".";
							PNFileName.value=PNFileName.value + FileExt;
						}else if(! oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")){
							PNFileName= new JPDBString();
							PNFileName.value=SMSFilePath.value;
						}else{/* oneDocumentPerPNFileFlag==Y */
							PNFileName=new JPDBString();
							PNFileName.value=SMSFilePath.value + "_" + DocIndex +"_d";
						}
						CSMSFileStruct SMSFile = new CSMSFileStruct();
						SMSFile.SetFileAttributes(PNFileName.value, SMSLabel.value,196610);
						time3= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ISConnectToRemoteSMS_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						ISConnectToRemoteSMS_MT(hRemoteSMS,RemoteSiteAdd,
								RemotePortId, false, null);
						try{
							fwriteStream=new FileOutputStream(FileName);
						}catch(IOException excp){
							CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while creating the file : "+FileName.trim()+" "+excp.getMessage(),false, null, excp);
							message= "ISGetRemoteDocInFile_MT : Exception occured while creating the file : "+FileName.trim()+" "+excp.getMessage();
							throw new JPISException(-6012, message);
						}
						time4= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After ISConnectToRemoteSMS_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						while(ReadSize>=635*1024){
							outData=new byte[635*1024];
							SMSFile.m_nOffset =DocOffset;	SMSFile.m_nSize = 635*1024;
							try{
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ReadFile:"+
										"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
										"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							}
							SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
							if(SMSStat!=0){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "ReadFile failed:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
								}
								String mess= new String(hRemoteSMS.m_errStr);
								mess=mess +" "+ SMSFile.m_sFileName;
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false, null);
								try{
									fwriteStream.close();
								}catch(IOException excep){}
								message="ISGetRemoteDocInFile_MT : "+ mess;
								throw new JPISException(SMSStat, message);
							}
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After ReadFile:"+
										"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
										"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
							}
							}catch(OutOfMemoryError ISExcep){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "OutOfMemoryError in ReadFile:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while reading doc from RemoteSite",false, null, ISExcep);
								try{
									if(fwriteStream!=null)fwriteStream.close();
								}catch(IOException excep){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
								throw new JPISException(-6018, message);
							}
							try{
								fwriteStream.write(outData,0,Array.getLength(outData));
                	   			fwriteStream.flush();
								DocOffset+=635*1024; ReadSize-=635*1024;
							}catch(IOException ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException excep){}
								message= "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
								throw new JPISException(-6012, message);
							}catch(OutOfMemoryError ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while preparing doc on local disk",false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException excep){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
								throw new JPISException(-6018, message);
							}
						}
						time5= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ReadFile last chunck:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						if(ReadSize >0 && ReadSize<635*1024){
							outData=new byte[ReadSize];
							SMSFile.m_nOffset = DocOffset; SMSFile.m_nSize = ReadSize;
							try{
								SMSStat = hRemoteSMS.ReadFile (SMSFile, outData);
								if(SMSStat!=0){
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "ReadFile failed lastchunck:"+
												"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
												"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <SMSStat>"+SMSStat+"</SMSStat>");
									}
									String mess= new String(hRemoteSMS.m_errStr);
									mess=mess +" "+ SMSFile.m_sFileName;
									ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
									CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", mess,false, null);
									fwriteStream.close();
									message="ISGetRemoteDocInFile_MT :"+ mess;
									throw new JPISException(SMSStat, message);
								}
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "After ReadFile lastchunck:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
							}catch(OutOfMemoryError ISExcep){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "OutOfMemoryError in ReadFile lastchunck:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while reading last chunk from SMS",false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException exp){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
								throw new JPISException(-6018, message);
							}catch (IOException e){
								if(CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "IOException in ReadFile lastchunck:"+
											"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
											"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
								}
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site where ReadFile failed
								CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while closing the file "+FileName+" "+e.getMessage(),false, null, e);
								try{
									fwriteStream.close();
								}catch(IOException expt){}
								message= "ISGetRemoteDocInFile_MT : Exception occured while closing the file "+FileName+" "+e.getMessage();
								throw new JPISException(-6012, message);
							}
							try{
							fwriteStream.write(outData,0,Array.getLength(outData));
                	   		fwriteStream.flush();
							}catch(IOException ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT","Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage(),false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException exptn){}
								message= "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : "+FileName.trim()+" "+ISExcep.getMessage();
								throw new JPISException(-6012, message);
							}catch(OutOfMemoryError ISExcep){
								ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site after the write failed
								CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT","Not enough memory available while preparing doc on local disk",false, null, ISExcep);
								try{
									fwriteStream.close();
								}catch(IOException e){}
								message= "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
								throw new JPISException(-6018, message);
							}
						}
						time6= System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before ISDisconnectFromRemoteSMS_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
						try{fwriteStream.close();}catch(IOException e){}
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);//disconnect from Site from where ReadFile succeeded
						endtime=System.currentTimeMillis();
						if (CImageServer.ISPACKTIMELOG)
						{
							String TimeMessage = "Time taken for DocOffset: " + DocOffset + " and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
							+	"\t\t" +(time2 - time1) + "\t" + (time3- time2) +	"\t" + (time4- time3)+
							"\t" + (time5- time4) +	"\t" + (time6- time5) +	"\t" + (endtime- time6)  +
							"\tTotal Time :: " + (endtime - time1);
							CPISGeneral.ErrorLog_MT(0, 0, "ISGetRemoteDocInFile_MT", TimeMessage, false, null);
						}
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+ "Before returning from ISGetRemoteDocInFile_MT:"+
									"\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+RemoteVolBlockId+
									"</VolBlockId> <SiteId>"+RemoteSiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>");
						}
				}
		}catch(Exception e){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISGetRemoteDocInFile_MT/Exception",e.getMessage(),false, null, e);
	        message= "ISGetRemoteDocInFile_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}catch(Error er){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISGetRemoteDocInFile_MT/Error",er.getMessage(),false, null, er);
	        message= "ISGetRemoteDocInFile_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
	}

	// Reads a document from a remote SMS site in chunks and writes it to the given stream
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex,								
												short RemoteSiteId,
												String RemoteSiteAdd,
												short RemotePortId,
												int RemoteVolBlockId,
												String RemoteVolBlockPath,
												int ReadSize,
												int DocOffset,
												OutputStream fwriteStream,
												short OldVolumeId,
												short DiskId,
												String Version)
											throws JPISException               
	{   long time1 = 0;
		long time2 = 0;
		long time3 = 0;
		long time4 = 0;
		long time5 = 0;
		long time6 = 0;
		long time7 = 0;
		long time8 = 0;
		long endtime = 0;
		
		time1 = System.currentTimeMillis();
		
		if (CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+
					IsIndex.m_sVolumeId +
					"</VolumeId> <VolBlockId>" +
					RemoteVolBlockId +
					"</VolBlockId> <SiteId>" +
					RemoteSiteId +
					"</SiteId> <DocIndex>" +
					IsIndex.m_nDocIndex +
					"</DocIndex>");

		CSMSRqstr hRemoteSMS = new CSMSRqstr();
        String message = null;
		
        try
        {   
			JPDBString ImgFileName = new JPDBString();
			if (CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
											   RemoteVolBlockId,
											   RemoteSiteId,
											   OldVolumeId,
											   DiskId,
											   Version,
											   ImgFileName) == false)
			{   CPISGeneral.ErrorLog_MT(3,
						  -6001,
						  "ISGetRemoteDocInFile_MT",
						  "Conversion failed while building Image File name",
						  false,
						  null);

				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001, message);			 
			}
            
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,
                                    SMSLabel,
                                    SMSFilePath);
            if (Stat != 0)
			{   CPISGeneral.ErrorLog_MT(3,
						  -6001,
						  "ISGetRemoteDocInFile_MT",
						  "Invalid SMS label length",
						  false,
						  null);   	
				message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				throw new JPISException(-6001, message);


			}
			time2 = System.currentTimeMillis();
            
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            CSMSFileStruct SMSFile = new CSMSFileStruct();
            SMSFile.SetFileAttributes(  SMSFilePath.value,
                                        SMSLabel.value,
                                        196610);
            time3 = System.currentTimeMillis();

            /////////////////////////////////////////////////////////////////////
			//Connect to remote SMS
			
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
            ISConnectToRemoteSMS_MT(hRemoteSMS,
									RemoteSiteAdd,
									RemotePortId,
									false,
									null);
			time4=System.currentTimeMillis();
			
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			//First we'll read fixed-size (634880 bytes) chunks
			
			boolean isRead = false;
			while (ReadSize >= 634880)
			{   
				byte outData[] = new byte[634880];
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = 634880;
				try
				{   
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
					
					int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
					if (SMSStat != 0)
					{   
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:\r\n\t<VolumeId>"+
									IsIndex.m_sVolumeId +
									"</VolumeId> <VolBlockId>" +
									RemoteVolBlockId +
									"</VolBlockId> <SiteId>" +
									RemoteSiteId +
									"</SiteId> <DocIndex>" +
									IsIndex.m_nDocIndex +
									"</DocIndex> <SMSStat>" +
									SMSStat +
									"</SMSStat>");
							
						String mess = new String(hRemoteSMS.m_errStr);
						mess = mess+ " " +SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

						if(isRead==false && SMSStat == 2)
						{
							String archiveFlag = "";
							String archiveIP="";
							String archivePort="";
							archiveFlag =CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag!=null && "true".equalsIgnoreCase(archiveFlag))
							{
								isRead = true;
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");

								ISConnectToRemoteSMS_MT(hRemoteSMS, archiveIP, Short.valueOf(archivePort),false, null);   
								//Retry the same chunk from the archive SMS
								continue;
							}
							else
							{
								CPISGeneral.ErrorLog_MT(1,
										SMSStat,
										"ISGetRemoteDocInFile_MT/ReadFile",
										mess,
										false,
										null);								
								 
								message = "ISGetRemoteDocInFile_MT : " + mess;
								throw new JPISException(SMSStat, message);
							}
						}
						else 	{
							 
								CPISGeneral.ErrorLog_MT(1,
										SMSStat,
										"ISGetRemoteDocInFile_MT/ReadFile",
										mess,
										false,
										null);								
								 
								message = "ISGetRemoteDocInFile_MT : " + mess;
								throw new JPISException(SMSStat,  message);
						}
					}
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
				}
				catch (OutOfMemoryError ISExcep)
				{   
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
					
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while reading doc from RemoteSite",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
					throw new JPISException(-6018, message);
				}
				try
				{    
            		
            		fwriteStream.write(outData,0,Array.getLength(outData));
            		fwriteStream.flush();
            		
					DocOffset += 634880;
					ReadSize -= 634880;
				}
				catch (IOException ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(4,
							-6012,
							"ISGetRemoteDocInFile_MT",
							"Exception occured while writing to stream " + ISExcep.getMessage(),
							false,
							null,
							ISExcep);									
					message = "ISGetRemoteDocInFile_MT : Exception occured while writing to stream " + ISExcep.getMessage();
					throw new JPISException(-6012, message);
				}
				catch (OutOfMemoryError ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while preparing doc on local disk",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
					throw new JPISException(-6018, message);
				}
			}
			
	        time5 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
				
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			
			//The remaining piece is either 0 bytes, in which case we don't
			//need to do anything or it is less than the chunk size.
			if (ReadSize > 0 && ReadSize < 634880)
			{   
				byte outData[] = new byte[ReadSize];			
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = ReadSize;
				
				try
				{   
					int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
					if (SMSStat != 0)
					{  
						if (CImageServer.DebugLog.isDebugEnabled())
						
							CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:\r\n\t<VolumeId>"+
									IsIndex.m_sVolumeId +
									"</VolumeId> <VolBlockId>" +
									RemoteVolBlockId +
									"</VolBlockId> <SiteId>" +
									RemoteSiteId +
									"</SiteId> <DocIndex>" +
									IsIndex.m_nDocIndex +
									"</DocIndex> <SMSStat>" +
									SMSStat +
									"</SMSStat>");
						String mess = new String(hRemoteSMS.m_errStr);
						mess = mess+ " " +SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						CPISGeneral.ErrorLog_MT(1,
													SMSStat,
													"ISGetRemoteDocInFile_MT/ReadFile",
													mess, false, null);								 
						// Retry from the archive SMS if the file is not found
						if(SMSStat == 2)
						{
							String archiveFlag = "";
							String archiveIP="";
							String archivePort="";
							archiveFlag =CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag!=null && "true".equalsIgnoreCase(archiveFlag))
							{
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
								ISConnectToRemoteSMS_MT(hRemoteSMS, archiveIP, Short.valueOf(archivePort),false, null);   
								SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
								if (SMSStat != 0) {
									mess = new String(hRemoteSMS.m_errStr);
									mess = mess + " " + SMSFile.m_sFileName;

								}
							}
						}
						if (SMSStat !=0)
						{   
							message = "ISGetRemoteDocInFile_MT : " + mess;
							throw new JPISException(SMSStat, message);
						}
					}
					if (CImageServer.DebugLog.isDebugEnabled())
						
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
				}
				catch (OutOfMemoryError ISExcep)
				{  
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:\r\n\t<VolumeId>"+
								IsIndex.m_sVolumeId +
								"</VolumeId> <VolBlockId>" +
								RemoteVolBlockId +
								"</VolBlockId> <SiteId>" +
								RemoteSiteId +
								"</SiteId> <DocIndex>" +
								IsIndex.m_nDocIndex +
								"</DocIndex>");
					
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while reading last chunk from SMS",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
					throw new JPISException(-6018, message);
				}
				try
				{    
            		
            		fwriteStream.write(outData,0,Array.getLength(outData));
            		fwriteStream.flush();
					
				}
				catch (IOException ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);				 
					CPISGeneral.ErrorLog_MT(4,
																				-6012,
																				"ISGetRemoteDocInFile_MT",
																				"Exception occured while writing to the stream " + ISExcep.getMessage(),
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the stream " + ISExcep.getMessage();
					throw new JPISException(-6012, message);
				}
				catch (OutOfMemoryError ISExcep)
				{
					//Disconnect from remote SMS
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					CPISGeneral.ErrorLog_MT(3,
																				-6018,
																				"ISGetRemoteDocInFile_MT",
																				"Not enough memory available while preparing doc on local disk",
																				false, 
																				null, 
																				ISExcep);
					message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
					throw new JPISException(-6018, message);
				}
			}	
            
            time6 = System.currentTimeMillis();
            
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			//Disconnect from remote SMS
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			
			endtime = System.currentTimeMillis();
			
			if (CImageServer.ISPACKTIMELOG) {

                String TimeMessage = "Time taken for DocOffset: " + DocOffset +
                                     " and VolBlockId: " +
                                     RemoteVolBlockId +
                                     " in ISGetRemoteDocInFile_MT" + "\t\t" +
                                     ((time2 - time1)) + "\t" +
                                     ((time3 - time2)) + "\t" +
                                     ((time4 - time3)) + "\t" +
                                     ((time5 - time4)) + "\t" +
                                     ((time6 - time5)) + "\t" +
                                     ((endtime - time6)) +
                                     "\tTotal Time :: " + ((endtime - time1));
                CPISGeneral.ErrorLog_MT(0,
                                            0,
                                            "ISGetRemoteDocInFile_MT",
                                            TimeMessage,
                                            false,
                                            null);
            }		
			
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:\r\n\t<VolumeId>"+
						IsIndex.m_sVolumeId +
						"</VolumeId> <VolBlockId>" +
						RemoteVolBlockId +
						"</VolBlockId> <SiteId>" +
						RemoteSiteId +
						"</SiteId> <DocIndex>" +
						IsIndex.m_nDocIndex +
						"</DocIndex>");
			
			return;
        }
        catch (Exception e)
		{   
            int JtsCode = -1000;//-1000 is used for unidentified exceptions
            
            CPISGeneral.ErrorLog_MT(-1000,
            			JtsCode,
										"ISGetRemoteDocInFile_MT/Exception",
										e.getMessage(),
										false,
										null,

								e);								 
			//Form the error message
			message = "ISGetRemoteDocInFile_MT/Exception : " + e.getMessage();
			if (hRemoteSMS != null)
			    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{   
            int JtsCode = -1000;//-1000 is used for unidentified exceptions

			CPISGeneral.ErrorLog_MT(-1000,
											  JtsCode,
											  "ISGetRemoteDocInFile_MT/Error",
											  er.getMessage(),
											  false, null,
											  er);
			//Form the error message
			message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage();
			if (hRemoteSMS != null)
			    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			 
			throw new JPISException(JtsCode, message);
		}
	}


	
	protected static void ISGetRemoteDocInFile_MT(JPISIsIndex IsIndex,
												  short		RemoteSiteId,
												  String    RemoteSiteAdd,
												  short     RemotePortId,
												  int		RemoteVolBlockId,
												  String	RemoteVolBlockPath,
												  int 		ReadSize,
												  int		DocOffset,
												  OutputStream    	fwriteStream,
                                                  short OldVolumeId,
                                                  short DiskId,
                                                  String Version,
                                                  String CabinetName,
                                                  short SMSType,
												  JtsImgSrvr JtsIsrvr,
												  int DocIndex,
												  String FileExt,
                                                  String FileType,
                                                  JPDBString oneDocumentPerPNFileFlag)
		throws JPISException 
	{
        long time1 = 0;
        long time2 = 0;
        long time3 = 0;
        long time4 = 0;
        long time5 = 0;
        long time6 = 0;
        long time7 = 0;
        long time8 = 0;
        long endtime = 0;
        // Time at the entering of the method
		time1 = System.currentTimeMillis();


        if(CImageServer.DebugLog.isDebugEnabled())
        {
            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After entering ISGetRemoteDocInFile_MT:"+
            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
        	" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
            " <SiteId>" + RemoteSiteId + "</SiteId>" +
            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
        }
      		
     	CSMSRqstr		hRemoteSMS =new CSMSRqstr();
        String message = null;
        OutputStream	stream = null;
		JPDBString		SMSLabel = new JPDBString();		
		JPDBString		SMSFilePath = new JPDBString();
		JPDBString		ImgFileName = new JPDBString();
		int				Stat;
		CSMSFileStruct	SMSFile;
		try 
		{
			if (CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,RemoteVolBlockId,RemoteSiteId,OldVolumeId,DiskId,Version,ImgFileName) == false)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"ISGetRemoteDocInFile_MT",
										"Conversion failed while building Image File name" , false, null);
				message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
				throw ( new JPISException(-6001,message));
			}

			// process SMS path
			Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel,SMSFilePath);
			if ( Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"ISGetRemoteDocInFile_MT",
										"Invalid SMS label length" , false, null);

				message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
				throw ( new JPISException(-6001,message));
			}

            // Interim time after SMS path processing
            time2 = System.currentTimeMillis();
            
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            // 2: Amazon S3, 3: HCP, 4: Azure
            if ((SMSType == 2) ||(SMSType == 3) ||(SMSType == 4))
            {
                String smsName = null;
                String folderName = null;
                int pos = SMSLabel.value.indexOf(":", 0);
                if (pos == -1) {
                    smsName = SMSLabel.value;
                    folderName = "";
                }else {
                    smsName = SMSLabel.value.substring(0, pos);
                    folderName = SMSLabel.value.substring(pos+ 1);
                }
                String strFileName = CabinetName + "_"+SMSFilePath.value+"_"+DocOffset;
                Object o = null;
                try {

                    if(SMSType == 2) {
						AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,RemoteSiteId,JtsIsrvr);
                		time3 = System.currentTimeMillis();
                		if(CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:"+
                            		"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
            						" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }
                        S3Object object = objS3.getObject(smsName, folderName + "/" + strFileName);
                		time4 = System.currentTimeMillis();

                        o = object.getObjectContent();
                    }
					else if(SMSType == 3) {
                		HCPClient objHCP = CImageServer.JPISGetHCPClient(CabinetName,RemoteSiteId,JtsIsrvr);
                		time3 = System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After fetching Amazon S3 or HCP object:"+
                           "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
        							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }

                        HCPObject object = objHCP.getObject(smsName, strFileName);
                        time4 = System.currentTimeMillis();
                        o = object.getObjectContent();
                    }
					else if(SMSType == 4) {
                		time5 = System.currentTimeMillis();
						CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName,RemoteSiteId,JtsIsrvr);
						
						CloudBlobContainer container = serviceClient.getContainerReference(smsName);
		                CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
		                blob.downloadAttributes();
		                stream = new ByteArrayOutputStream();
		                blob.download(stream);
		                o = new ByteArrayInputStream  (((ByteArrayOutputStream) stream).toByteArray());
                    }
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = before reading from Amazon S3 or HCP or Azure stream:"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
      							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }

                	time5 = System.currentTimeMillis();

                    byte[] outData;

                    // the document is read in chunks of at most 634880 bytes
                    if(ReadSize < 634880)
                     outData = new byte[ReadSize];
                    else
                     outData = new byte[634880];

                    int actualBytesReadFromTheFile = 0;
				 
				 	int BytesToBeRead = ReadSize;
				 	int chkSize = 634880;
				 	int bytesRead = 0;
                    
				 	while(BytesToBeRead > 0){
                         if(634880 > BytesToBeRead){
                            chkSize = BytesToBeRead;
                         }
						actualBytesReadFromTheFile = 0;
						actualBytesReadFromTheFile = ((InputStream) o).read(outData, 0, chkSize);
					 
						if (actualBytesReadFromTheFile == -1) {
                            CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
											" Read not completed : ", false, null, null);
					   		message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Read not completed : " ;
					   		if(CImageServer.DebugLog.isDebugEnabled())
					        {
					            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
					            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
										" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
					                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
					                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
					        }
					   		throw (new JPISException(-6012, message));
						}else if (actualBytesReadFromTheFile == 0){
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
		   							"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
		   							" File Read returned 0 bytes : ", false, null, null);
		   					message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : File Read returned 0 bytes : " ;
		   					if(CImageServer.DebugLog.isDebugEnabled())
		   			        {
		   			            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
		   			            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
            			                        " <SiteId>" + RemoteSiteId + "</SiteId>" +
            			                        " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
		   			        }
						}else
						{
							
	   						fwriteStream.write(outData, 0, actualBytesReadFromTheFile);
	   						fwriteStream.flush();
	   						
	   						BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
	   						bytesRead = bytesRead + actualBytesReadFromTheFile;
						}
					}
                    
					if(bytesRead != ReadSize) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
								"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
								" Read not completed : ", false, null, null);
                        message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: Read not completed : " ;
                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }
                        throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                    	
                    }

                	time6 = System.currentTimeMillis();

                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = after reading from Amazon S3 or HCP or Azure stream:"+
                                "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                }
                catch (FileNotFoundException e)
                {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004,
							"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",  
							"Exception occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage(), 
							false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : Exception occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                }
                catch (IOException e)
                {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012,
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
											" IOException occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure: IOException occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                    	"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                		" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                        " <SiteId>" + RemoteSiteId + "</SiteId>" +
                        " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(-6012, message));
                }
                catch (OutOfMemoryError e)
 				{
 					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018,
 											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure",
 											" OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage(), 
 											false, null, e);
 					message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP or Azure : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : "+ e.getMessage();
 					if(CImageServer.DebugLog.isDebugEnabled())
 					{
 						CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
 						"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
 							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
 			                " <SiteId>" + RemoteSiteId + "</SiteId>" +
 			                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
 					}
 					throw (new JPISException(-6012, message));
 				}
                catch(AmazonServiceException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP",
											" AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                } catch(AmazonClientException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP",
											" AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                } 
                catch(StorageException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Azure",
											" StorageException occurred while fetching document from Azure : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Azure : StorageException occurred while fetching document from Azure : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                }
                catch(HCPException e) {
                    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
											"ISGetRemoteDocInFile_MT/Amazon S3 or HCP",
											" HCPException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage(), 
											false, null, e);
                    message = "ISGetRemoteDocInFile_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "+ e.getMessage();
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                        CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = "+message+":"+
                        "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                    }
                    throw (new JPISException(getSMSTypeErrorCode(SMSType), message));
                } finally{
                    if (o != null) {
                        ((InputStream) o).close();
                    }
                    if(stream != null)
                    	stream.close();
                    
                    if(CImageServer.DebugLog.isDebugEnabled())
                    {
                    	CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = before leaving the finally block:" +
                        		"\r\n\t" + "<VolumeId>" + IsIndex.m_sVolumeId
                        		+ "</VolumeId>" + " <VolBlockId>"
                        		+ RemoteVolBlockId + "</VolBlockId>"
                        		+ " <SiteId>" + RemoteSiteId
                        		+ "</SiteId>" + " <DocIndex>"
                        		+ IsIndex.m_nDocIndex + "</DocIndex>");
                    }

                    endtime = System.currentTimeMillis();

                    if(CImageServer.ISPACKTIMELOG)
                    {

                    	//  Calculate the Time for each and every System call.
                    	String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
                                  					+"\t\t"+(time2-time1)+"\t"
                              						+(time3-time2)+"\t"
                              						+(time4-time3)+"\t"
                              						+(time5-time4)+"\t"
                              						+(time6-time5)+"\t"
                              						+(endtime-time6)
                              						+"\tTotal Time :: "+(endtime-time1);

                        CPISGeneral.ErrorLog_MT(0,0,"ISGetRemoteDocInFile_MT",TimeMessage,false,null);
                    }
                }
                
                
            }
            else // Other SMS types are read through the SMS server
            {
            	if (("V".equals(FileType) || "U".equals(FileType))  || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y") ) {
                    String strFileName = "";
                    if (("V".equals(FileType) || "U".equals(FileType))) {
                    	  strFileName = SMSFilePath.value + "_" + DocIndex +"."+FileExt;
                    }else {
                    	  strFileName = SMSFilePath.value + "_" + DocIndex +"_d";
                     }
                    SMSFile = new CSMSFileStruct();

                    // 196610: read-only open mode
                    SMSFile.SetFileAttributes(strFileName, SMSLabel.value, 196610);
                } else {
                    SMSFile = new CSMSFileStruct();

                    SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
                }

                // Interim time after SMS Method file attributes
                time3 = System.currentTimeMillis();

                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISConnectToRemoteSMS_MT:"+
                    "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                            " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                            " <SiteId>" + RemoteSiteId + "</SiteId>" +
                            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                }
                ISConnectToRemoteSMS_MT(hRemoteSMS,RemoteSiteAdd,RemotePortId,false,null);
                // Interim time after SMS Connect to remote
                time4 = System.currentTimeMillis();
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ISConnectToRemoteSMS_MT:"+
                    "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                            " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                            " <SiteId>" + RemoteSiteId + "</SiteId>" +
                            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                }
                // set once the read has been switched to the archive SMS
                boolean isRead = false;
				while(ReadSize >= 634880)
				{
					byte[] outData =new byte[634880];
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = 634880;			
                    try
                    {
                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }

						Stat = hRemoteSMS.ReadFile(SMSFile,outData);

                        if(Stat != 0)
                        {
                            if(CImageServer.DebugLog.isDebugEnabled())
                            {
                                CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed:"+
                                "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                        " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                        " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                        " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>" +
                                        " <SMSStat>" + Stat + "</SMSStat>");
                            }
							String mess = new String (hRemoteSMS.m_errStr);
							mess = mess+" "+SMSFile.m_sFileName;
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
                                                        // file not found: retry from the archive SMS if one is configured
                                                        if(!isRead){
                                                            if(Stat == 2){                                                              
                                                                String archiveFlag="";
                                                                String archiveIP="";
                                                                String archivePort="";
                                                                archiveFlag=CImageServer.readIniForSMS("ArchiveFlag");
                                                                if ( archiveFlag!= null && "true".equalsIgnoreCase(archiveFlag)) {     
                                                                    isRead = true;
                                                                    archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");//to read archive ip
                                                                    archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");//to read archive port
                                                                    ISConnectToRemoteSMS_MT(hRemoteSMS,archiveIP,Short.valueOf(archivePort),false,null);
                                                                    continue;//to start the read again from archive in case file not found

                                                                }
                                                            }
                                                        }
							CPISGeneral.ErrorLog_MT(1, Stat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
							message = "ISGetRemoteDocInFile_MT : "+mess;					
							
							throw (new JPISException(Stat, message));
						}

                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }

                    }					
                    catch(OutOfMemoryError ISExcep)
                    {
                        if(CImageServer.DebugLog.isDebugEnabled())
                        {
                            CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                                    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                                    " <SiteId>" + RemoteSiteId + "</SiteId>" +
                                    " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                        }
                        ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
                        CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while reading doc from RemoteSite", false, null, ISExcep);
                        message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
                        throw (new JPISException(-6018, message));
                    }
					try
					{
						fwriteStream.write(outData, 0, Array.getLength(outData));
						fwriteStream.flush();
						DocOffset = DocOffset+634880;
						ReadSize = ReadSize-634880;
					}
					catch(IOException ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", "Exception occured while writing to stream "+ISExcep.getMessage(), false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Exception occured while writing to stream "+ISExcep.getMessage();
						throw (new JPISException(-6012, message));
					}
					catch(OutOfMemoryError ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while preparing doc on local disk", false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
						throw (new JPISException(-6018, message));
					}
				}

                // Reading last chunck 
                time5 = System.currentTimeMillis();

				if(CImageServer.DebugLog.isDebugEnabled())
				{
				    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ReadFile last chunck:"+
				    "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
				    " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
					" <SiteId>" + RemoteSiteId + "</SiteId>" +
					" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}

				if(ReadSize > 0 && ReadSize < 634880)
				{
					byte[] outData =new byte[ReadSize];
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = ReadSize;			
					try
					{
						Stat = hRemoteSMS.ReadFile(SMSFile,outData);
						if(Stat != 0)
						{
                            if(CImageServer.DebugLog.isDebugEnabled())
						    {
							    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = ReadFile failed lastchunck:"+
							"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
							" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
							" <SiteId>" + RemoteSiteId + "</SiteId>" +
							" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>" +
							" <SMSStat>" + Stat + "</SMSStat>");
						     }												
							String mess = new String (hRemoteSMS.m_errStr);
							mess = mess+" "+SMSFile.m_sFileName;
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
							CPISGeneral.ErrorLog_MT(1, Stat, "ISGetRemoteDocInFile_MT/ReadFile", mess, false, null);
                            
                            // file not found: retry from the archive SMS if one is configured
                            if(Stat == 2){
                            String archiveFlag="";
                            String archiveIP="";
                            String archivePort="";
                            archiveFlag=CImageServer.readIniForSMS("ArchiveFlag");
                            if ( archiveFlag!= null && "true".equalsIgnoreCase(archiveFlag)) {     
                                archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");//to read archive ip
                                archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");//to read archive port
                                ISConnectToRemoteSMS_MT(hRemoteSMS,archiveIP,Short.valueOf(archivePort),false,null);
                                Stat = hRemoteSMS.ReadFile(SMSFile,outData);
							if(Stat != 0) {
                                mess = new String (hRemoteSMS.m_errStr);
							mess = mess+" "+SMSFile.m_sFileName;
							}
                        	  }
                            }
							if(Stat != 0){
							    message = "ISGetRemoteDocInFile_MT : "+mess;					
							    throw (new JPISException(Stat, message));
                            }}
                        if(CImageServer.DebugLog.isDebugEnabled())
						{
						    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = After ReadFile lastchunck:"+
						"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
						" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
						" <SiteId>" + RemoteSiteId + "</SiteId>" +
						" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
					}	

					}					
					catch(OutOfMemoryError ISExcep)
					{
						if(CImageServer.DebugLog.isDebugEnabled())
						{
						    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = OutOfMemoryError in ReadFile lastchunck:"+
						"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
						" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
						" <SiteId>" + RemoteSiteId + "</SiteId>" +
						" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
						}
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while reading last chunk from SMS", false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
						throw (new JPISException(-6018, message));
					}


					try
					{
						fwriteStream.write(outData,0,Array.getLength(outData));
						fwriteStream.flush();
					}
					catch(IOException ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", "Exception occured while writing to the stream "+ISExcep.getMessage(), false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the stream "+ISExcep.getMessage();
						throw (new JPISException(-6012, message));
					}
					catch(OutOfMemoryError ISExcep)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
						CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT", "Not enough memory available while preparing doc on local disk", false, null, ISExcep);
						message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
						throw (new JPISException(-6018, message));
					}
				}
                
				time6 = System.currentTimeMillis();
                if(CImageServer.DebugLog.isDebugEnabled())
                {
                    CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before ISDisconnectFromRemoteSMS_MT:"+
                            "\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
                            " <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
                            " <SiteId>" + RemoteSiteId + "</SiteId>" +
                            " <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
                }
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

				// End method time
                endtime = System.currentTimeMillis();
                if(CImageServer.ISPACKTIMELOG)
                {
                    //  Calculate the Time for each and every System call.
                    String TimeMessage = "Time taken for DocOffset: "+DocOffset+" and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
                    	+"\t\t"+(time2-time1)+"\t"
                    	+(time3-time2)+"\t"
                    	+(time4-time3)+"\t"
                    	+(time5-time4)+"\t"
                    	+(time6-time5)+"\t"
                    	+(endtime-time6)
                    	+"\tTotal Time :: "+(endtime-time1);

                    CPISGeneral.ErrorLog_MT(0,0,"ISGetRemoteDocInFile_MT",TimeMessage,false,null);
                }

				if(CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("ISGetRemoteDocInFile_MT = Before returning from ISGetRemoteDocInFile_MT:"+
					"\r\n\t"+"<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId>"+
					" <VolBlockId>" + RemoteVolBlockId + "</VolBlockId>"+
					" <SiteId>" + RemoteSiteId + "</SiteId>" +
					" <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex>");
				}
            }
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Exception",e.getMessage(),false,null, e);
			message = "ISGetRemoteDocInFile_MT/Exception : "+e.getMessage();
			if ( hRemoteSMS != null )
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(JtsCode, JtsCode,"ISGetRemoteDocInFile_MT/Error",er.getMessage(),false,null, er);
			message = "ISGetRemoteDocInFile_MT/Error : "+er.getMessage();
			if ( hRemoteSMS != null )
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
			throw(new JPISException(JtsCode, message));
		}
	}
// end class CPISIOInterface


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





    public static void ISCreateIntermediateVolBlock_MT(short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo,
            String RemoteSiteAdd, short PortId, int VolBlockId, String Version, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr)
            throws JPISException {
        if (CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After entering ISCreateIntermediateVolBlock_MT:\r\n\t" +
                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
        CSMSRqstr hRemoteSMS = null;
        String message = null;
        JPDBString ImgFileName = new JPDBString();
        try {
            if (CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short)0, (short)0, Version, ImgFileName) == false) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateIntermediateVolBlock_MT", "Conversion failed while building Image File name", false, null);
                message = "ISCreateIntermediateVolBlock_MT : Conversion failed while building Image File name";
                throw new JPISException(-6001, message);
            }
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateIntermediateVolBlock_MT", "Invalid SMS label length", false, null);
                message = "ISCreateIntermediateVolBlock_MT : Invalid SMS label length";
                throw new JPISException(-6001, message);
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            byte[] inData;
            try {
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo, Version);
                if (Array.getLength(inData) != 433) {
                    CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
                            "Recovery info data not build properly", false, null);
                    message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
                    throw new JPISException(-6001, message);
                }
            }
            catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT(3, -6012, "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray",
                        "Exception occured while building recovery info data " + ISExcep.getMessage(), false, null, ISExcep);
                message = "ISCreateIntermediateVolBlock_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info data "
                + ISExcep.getMessage();
                throw new JPISException(-6012, message);
            }
            if (CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After ConvertVolBlockInfoToByteArray:\r\n\t" +
                        "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");

            // Types 2, 3 and 4 go to Amazon S3, HCP and Azure; all others are written through the remote SMS
            if (SMSType != 2 && SMSType != 3 && SMSType != 4) {

                    CSMSFileStruct SMSImgFile = new CSMSFileStruct();
                    SMSImgFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 65536, 0, 433);
                    hRemoteSMS = new CSMSRqstr();
                    ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId, false, null);
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After connecting SMS and before writefile:\r\n\t" +
                                "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                    int SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
                    if (SMSStat != 0 && CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = WriteFile failed:\r\n\t" +
                            "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId> <SMSStat>"+SMSStat+"</SMSStat>");
                    switch (SMSStat) {
                        case 0:
                            break;
                        case 80:
                            SMSImgFile.m_nOpenMode = 196609;
                            SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
                            if (SMSStat != 0) {
                                String mess;
                                mess = new String(hRemoteSMS.m_errStr);
                                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                                CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateIntermediateVolBlock_MT/WriteFile", mess, false,
                                        null);
                                message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
                                throw new JPISException(SMSStat, message);
                            }
                            break;
                        default:
                            String mess;
                            mess = new String(hRemoteSMS.m_errStr);
                            ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                            CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateIntermediateVolBlock_MT/WriteFile", mess, false, null);
                            message = "ISCreateIntermediateVolBlock_MT/WriteFile : " + mess;
                            throw new JPISException(SMSStat, message);
                    }
                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After writefile:\r\n\t" +
                                "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

                    if (CImageServer.DebugLog.isDebugEnabled())
                        CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = Before returning from ISCreateIntermediateVolBlock_MT:\r\n\t" +
                                "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");

            }
            else {
                    int lWriteOffset = 0;
                    String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(
                            lWriteOffset).toString();
                    File hFile = new File(CImageServer.CacheDir, strFileName);
                    FileOutputStream fio = null;
                    String smsName;
                    String folderName;
                    int pos = SMSLabel.value.indexOf(":", 0);
                    if (pos == -1) {
                        smsName = SMSLabel.value;
                        folderName = "";
                    }
                    else {
                        smsName = SMSLabel.value.substring(0, pos);
                        folderName = SMSLabel.value.substring(pos + 1);
                    }
                    try {

                        fio = new FileOutputStream(hFile);
                        fio.write(inData);
                        fio.flush();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After writing header to file:\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        if (SMSType == 2) {

                            AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, RepSite, JtsIsrvr);
                            if (CImageServer.DebugLog.isDebugEnabled())
                                CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After fetching Amazon S3 or HCP client:\r\n\t" +
                                        "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                            PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile);
                            ObjectMetadata objectMetadata = new ObjectMetadata();
                            objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                            putRequest.setMetadata(objectMetadata);
                            objS3.putObject(putRequest);
                        }
                        else
                            if (SMSType == 3) {
                                HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, RepSite, JtsIsrvr);
                                if (CImageServer.DebugLog.isDebugEnabled())
                                    CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After fetching Amazon S3 or HCP client:\r\n\t" +
                                            "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                                hcpClient.putObject(smsName, strFileName, hFile);
                            }
                            else
                                if (SMSType == 4) {
                                    CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, RepSite, JtsIsrvr);
                                    CloudBlobContainer container = serviceClient.getContainerReference(smsName);
                                    CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
                                    try (FileInputStream blobStream = new FileInputStream(hFile)) {
                                        blob.upload(blobStream, hFile.length());
                                    }

                                }
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = After adding header to Amazon S3 or HCP or Azure:\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                    }
                    catch (FileNotFoundException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6004, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                "Exception occurred while fetching document from Amazon S3 or HCP or Azure: " + e.getMessage(), false, null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : Exception occurred while fetching document from Amazon S3 or HCP or Azure: "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (IOException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6012, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP or Azure",
                                " IOException occurred while fetching document from Amazon S3 or HCP or Azure : " + e.getMessage(), false, null,
                                e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP or Azure : IOException occurred while fetching document from Amazon S3 or HCP or Azure  : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(-6012, message);
                    }
                    catch (OutOfMemoryError e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), -6018, "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : " + e.getMessage(), false,
                                null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching document from Amazon S3 or HCP or Azure : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(-6012, message);
                    }
                    catch (AmazonServiceException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " AmazonServiceException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false,
                                null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching document from Amazon S3 or HCP : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (AmazonClientException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " AmazonClientException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null,
                                e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching document from Amazon S3 or HCP : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (StorageException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Azure",
                                " AmazonClientException occurred while fetching document from Azure : " + e.getMessage(), false, null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Azure : AmazonClientException occurred while fetching document from Azure : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    catch (HCPException e) {
                        CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
                                "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP",
                                " HCPException occurred while fetching document from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
                        message = "ISCreateIntermediateVolBlock_MT/Amazon S3 or HCP : HCPException occurred while fetching document from Amazon S3 or HCP : "
                                + e.getMessage();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = " + message + ":\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");
                        throw new JPISException(getSMSTypeErrorCode(SMSType), message);
                    }
                    finally {
                        if (fio != null)
                            fio.close();
                        if (hFile.exists())
                            hFile.delete();
                        if (CImageServer.DebugLog.isDebugEnabled())
                            CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = before leaving the finally block:\r\n\t" +
                                    "<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + RepSite + "</SiteId>");

                    }
            }
        }
        catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Exception", e.getMessage(), false, null, e);
            message = "ISCreateIntermediateVolBlock_MT/Exception : " + e.getMessage();
            if (hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);
        }
        catch (java.lang.Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateIntermediateVolBlock_MT/Error", er.getMessage(), false, null, er);
            message = "ISCreateIntermediateVolBlock_MT/Error : " + er.getMessage();
            if (hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);
        }
        return;

    }

 
	/**
	* This function is used to Replicate a Doc in a barrel.
	*/
	protected void ISAddDoc1_MT	(	short VolumeId,
									short HomeSite,
									int VolBlockId,
									String VolBlockPath,
									JPISRecoverDoc DocInfo,
									JPDBRecoverDocData DocDBInfo,
									String FileName,
									int DocOffset,
									
									/*Information needed for SMS Server connection */
									String HomeAdd,
									short  HomePort,
									String Version
								)throws JPISException
	{
		CSMSRqstr		hRemoteSMS			= null; 
		int				Stat				= 0;
		String			message				= null;
		JPDBString  	ImgFileName			= new JPDBString();
		
		boolean			Conv				= false;
		
		try
		{
			//Build the name of the Image File which will be on the SMS Server
			Conv = CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0,Version,ImgFileName);
			if(!Conv)
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISAddDoc1_MT",
													"Conversion failed while building Image File name",
													false, 
													null
												);
				
				message = "ISAddDoc1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			
			JPDBString SMSLabel		= new JPDBString();
			JPDBString SMSFilePath	= new JPDBString();
			
			// Process the SMSPath
			Stat =CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel,SMSFilePath);
			
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISAddDoc1_MT",
													"Invalid SMS label length",
													false, 
													null
												);
													
				message = "ISAddDoc1_MT : Invalid SMS label length";
				throw new JPISException(-6001,message);
			}
				
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
		
			// Read data from the Source File and Write It to the Destination Barrel
			
			int lWriteOffset	= (int)DocOffset;		// Initiallize the Offset where the data is to be written
			int lDocSize		= DocInfo.m_nDocSize;	// Set the Size of document
			int lRecoverSize	= 965;
			
			byte[] recData = null;
			
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
				if(Array.getLength(recData)!= (lRecoverSize))
				{
					CPISGeneral.ErrorLog_MT	(	
														3,
														-6001,
														"ISAddDoc1_MT",
														"Recovery info data not build properly",
														false, 
														null
													);
													
					message = "ISAddDoc1_MT : Recovery info data not build properly";
					throw new JPISException(-6001,message);
				}
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6012,
													"ISAddDoc1_MT",
													"Exception occured while building recovery info data "+ISExcep.getMessage(),
													false, 
													null,
													ISExcep
												);
												
				message = "ISAddDoc1_MT : Exception occured while building recovery info data " 
					+ ISExcep.getMessage();
				throw new JPISException(-6012,message);
				
			}
			catch(NullPointerException e)
			{	
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6020,
													"ISAddDoc1_MT",
													"Null values while parsing recovery info",
													false, 
													null,
													e
												);
				
				message = "ISAddDoc1_MT : Null values while parsing recovery info";
				throw new JPISException(-6020,message );

			}
			
						
			/* Open the Source file for reading data */
			File hFile = new File (FileName);
			FileInputStream freadStream;
			try 
			{
				freadStream = new FileInputStream(hFile);
			}
			catch(FileNotFoundException ISExcep)
			{
				CPISGeneral.ErrorLog_MT
					(	
						4,
						-7000,
						"ISAddDoc1_MT",
						"File not found "+FileName+" "+ISExcep.getMessage(), 
						false,
						null,				
						ISExcep
					);
				
				message = "ISAddDoc1_MT : File not found "+FileName+" "+ISExcep.getMessage();
				throw new JPISException(-7000,message);
			}
					
			if(lDocSize != hFile.length())
			{
				CPISGeneral.ErrorLog_MT(4,
												 -7000,
												 "ISAddDoc1_MT",
												 "Size of File to be added has been changed during operation "+FileName,
												 false, 
												 null										
										  );				
				message = "ISAddDoc1_MT : Size of File to be added has been changed during operation "+FileName;
				throw new JPISException(-7000,message); 
			}
			/***************** Replication of Document is Done in 2 steps *******************/
			/***************** STEP 1. Copy the Data from the source File to the destination Barrel starting at the DocOffset *****/
			/***************** STEP 2. Copy the Recovery info at the DocOffset after copying the Data *******/
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			
			SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);	
			
			/*Now Connect to the Home SMS server */
			
			hRemoteSMS = new CSMSRqstr();
			
			ISConnectToRemoteSMS_MT(hRemoteSMS,HomeAdd,HomePort,false,(RandomAccessFile)null);
			
			lWriteOffset += lRecoverSize;		
			//populate the buffer according to the size of data (DocInfo.DocSize)	
			
			
			int SMSStat = 0;
			
			while((lDocSize) >= 634880)
			{
				try
				{
					byte inData[]	= new byte[634880]; 
					int lStat = readDataFromFile(freadStream, inData);
					if(lStat != 634880)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
						
						CPISGeneral.ErrorLog_MT	(	
															4,
															-7000,
															"ISAddDoc1_MT",
															"Unable to read data from the File "+FileName, 
															false,
															null
														);
						freadStream.close();
						message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
						throw new JPISException(-7000,message);
					}
					//Attributes for the file
					SMSFile.m_nOffset 	= lWriteOffset; 
					SMSFile.m_nSize 	= 634880;
					//write to the file
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					if (SMSStat != 0)
					{
						String mess = new String(hRemoteSMS.m_errStr);
						mess += " "+SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, (RandomAccessFile)null);
						CPISGeneral.ErrorLog_MT	(	
															1,
															SMSStat,
															"ISAddDoc1_MT/WriteFile",
															mess, 
															false,
															null
														);
						freadStream.close();
						message = "ISAddDoc1_MT : "+mess;
						throw new JPISException(SMSStat,message);
					}
					
					lWriteOffset += 634880;
					lDocSize -= 634880;
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
					CPISGeneral.ErrorLog_MT	(	
														4,
														-6012,
														"ISAddDoc1_MT",
														"Exception occured while reading from the file "+FileName+" "+ISExcep.getMessage(),
														false,
														null,
														ISExcep
													);	
					message = "ISAddDoc1_MT : Exception occured while reading from the file "+FileName+" "+ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}
			}
			
			/*	If all the data Has not been copied i.e. lDocSize has not reached 0 then the remaining data is smaller than one packet
				And hence will not fill a packet completely */
			if ((lDocSize > 0) && (lDocSize < 634880))
			{
				byte inData[]	=	new byte[lDocSize];
				try
				{
					int lStat = readDataFromFile(freadStream, inData);
					if(lStat != lDocSize)
					{
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
						
						CPISGeneral.ErrorLog_MT	(	
															4,
															-7000,
															"ISAddDoc1_MT",
															"Unable to read data from the File " + FileName, 
															false,
															null	
														);
						freadStream.close();
						message = "ISAddDoc1_MT : Unable to read data from the File "+FileName;
						throw new JPISException(-7000,message);
					}
					//Attributes for the file
					SMSFile.m_nOffset	= lWriteOffset;
					SMSFile.m_nSize		= lDocSize;
					//write to the file
					SMSStat = hRemoteSMS.WriteFile(SMSFile,inData);
					
					if (SMSStat != 0)
					{
						String mess  = new String(hRemoteSMS.m_errStr);
						mess += " "+SMSFile.m_sFileName;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, (RandomAccessFile)null);
						CPISGeneral.ErrorLog_MT	(	
															1,
															SMSStat,
															"ISAddDoc1_MT/WriteFile",
															mess,
															false,
															null
														);
						freadStream.close();
						
						message = "ISAddDoc1_MT : "+mess;
						throw new JPISException(SMSStat,message);
						
					}
				}
				catch(IOException ISExcep)
				{
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);							
					CPISGeneral.ErrorLog_MT	(	
														4,
														-6012,
														"ISAddDoc1_MT",
														"Exception occured while reading from the file " + FileName + " " + ISExcep.getMessage(),
														false,
														null,
														ISExcep
													);	
					message = "ISAddDoc1_MT : Exception occured while reading from the file "+FileName+" "+ISExcep.getMessage();
					throw new JPISException(-6012,message);
				}
			}///------------End Of Step I
			
			
			SMSFile.m_nOffset	= DocOffset;
			SMSFile.m_nSize		= lRecoverSize;
			//write to the file
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
			
			if (SMSStat != 0)
			{
				String mess  = new String(hRemoteSMS.m_errStr);
				mess += " "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, (RandomAccessFile)null);
				CPISGeneral.ErrorLog_MT	(	
													1,
													SMSStat,
													"ISAddDoc1_MT/WriteFile",
													mess, 
													false,
													null
												);
												
				message = "ISAddDoc1_MT/WriteFile : "+mess;
				throw new JPISException(SMSStat,message);
			}										///------------End Of Step II
							
			//Disconnect from SMS Server
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);	
			try
			{
				freadStream.close();
			}
			catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog_MT	(
													4,
													-6012,
													"ISAddDoc1_MT",
													"Exception occured while closing the file "+FileName+" "+ISExcep.getMessage(), 
													false,
													null,
													ISExcep
												);				
				message = "ISAddDoc1_MT : Exception occured while closing the file "+FileName+" "+ISExcep.getMessage();
				throw new JPISException(-6012,message);
			}								
			
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISAddDoc1_MT/Exception",
										e.getMessage(),
										false,
										null,
										e
									);
			
			message = "ISAddDoc1_MT/Exception : "+e.getMessage(); 
			if(hRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(java.io.RandomAccessFile)null);
				
			
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISAddDoc1_MT/Error",
										er.getMessage(),
										false,
										null,
										er	
									);
					
			message = "ISAddDoc1_MT/Error : "+er.getMessage();
			
			if(hRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,(RandomAccessFile)null);
				
			
			throw new JPISException(JtsCode,message);
		}
	}
	
	/**
	* This function is used to Create a Volume Block.
	*/
	public static void ISCreateIntermediateVolBlock1_MT	(	short VolumeId,
															short RepSite,	
															JPISRecoverVolBlock RemoteVolBlockInfo,
															/*Info for the Remote SMS*/
															CSMSRqstr hRemoteSMS,
															String RemoteSiteAdd,
															short PortId,
															int VolBlockId,
															String Version,
															
															boolean RepLogFlag,
															RandomAccessFile repLogFile
														)	throws JPISException
	{
		CSMSRqstr LhRemoteSMS		= null;
		
		boolean SMSCloseConFlag		= false;				//Flag for closing connectionToRemote SMS
		String message = null;
		
		try
		{
			
			//Check if the PortId lies within the range
			if((PortId < 0) || (PortId > 65535))
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISCreateIntermediateVolBlock1_MT",
													"Invalid PortId specified for SMS.",
													RepLogFlag,
													repLogFile
												);
												
				message = "Invalid PortId : "+PortId+" specified for SMS.";
				throw new JPISException(-6001,message);
			}
			
			if((hRemoteSMS == null) && (RemoteSiteAdd == null))
			{
				CPISGeneral.ErrorLog_MT	(	
													3,
													-6001,
													"ISCreateIntermediateVolBlock1_MT",
													"Invalid Socket Handle or Connection parameters to connect to SMS.",
													RepLogFlag,
													repLogFile
												);
												
				message = "Invalid Socket Handle or Connection parameters to connect to SMS.";
				throw new JPISException(-6001,message);
			}
			
			if(hRemoteSMS == null) // Connect to the Remote SMS
			{
				try
				{
					LhRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(LhRemoteSMS, RemoteSiteAdd,PortId,RepLogFlag,repLogFile);				
					SMSCloseConFlag = true;
				}
				catch(JPISException SMSExcep)
				{
					LhRemoteSMS  = null;
					int SMSCode= SMSExcep.m_nError;
					CPISGeneral.ErrorLog_MT(	1,
													SMSCode,
													"ISCreateIntermediateVolBlock1_MT",
													SMSExcep.m_strMsg,
													RepLogFlag,
													repLogFile,
													SMSExcep
												);
					
					message = SMSExcep.m_strMsg;
					throw new JPISException(SMSCode,message);
					
				}	
			}
			else
			{
				// Point the LhRemoteSMS to the given SMS Handle
				LhRemoteSMS = hRemoteSMS;	
			}
						
			//Create the Img file 
			JPDBString ImgFileName = new JPDBString();
			
			boolean Conv = CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite, (short)0, (short)0,Version,ImgFileName);
			
			if(!Conv)
			{
				CPISGeneral.ErrorLog_MT(	
													3,
													-6001,
													"ISCreateIntermediateVolBlock1_MT",
													"Conversion failed while building Image File name",
													RepLogFlag,
													repLogFile
												);
												
				message = "Conversion failed while building Image File name"; 
				if(SMSCloseConFlag)
					ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
				
				throw new JPISException(-6001,message  );
			}
			
			JPDBString SMSLabel		= new JPDBString();
			JPDBString SMSFilePath	= new JPDBString();
			
			//Process the SMSPath
			int Stat=CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel,SMSFilePath);
							   
			if(Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(	
												3,
												-6001,
												"ISCreateIntermediateVolBlock1_MT",
												"Invalid SMS label length", 
												RepLogFlag,
												repLogFile	
											);
						
				message = "Invalid SMS label length";	  
				if(SMSCloseConFlag)
					ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
				
				throw new JPISException(-6001,message);
			}

			SMSFilePath.value 		= SMSFilePath.value.concat(ImgFileName.value);
						
				
			byte[] inData = null;  
			short VolBlockHeader = 0;	
			
			// Header length of the volume block depends on the version
			if(Version.trim().equals("3.0")) 
				VolBlockHeader = 112;  
			else if((Version.trim().equals("3.5")) || (Version.trim().equals("4.0"))) 
				VolBlockHeader = 433;  
			
			
			if(!Version.trim().equals("2.0"))
			{
				try
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);
					if(Array.getLength(inData)!= VolBlockHeader)
					{
						CPISGeneral.ErrorLog_MT(	
															3,
															-6001,
															"ISCreateIntermediateVolBlock1_MT",
															"Recovery info data not build properly",
															RepLogFlag, 
															repLogFile
														);
						message = "Recovery info data not build properly";
						if(SMSCloseConFlag)
							ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
						
						throw new JPISException(-6001,message );
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT	(	
														3,
														-6012,
														"ISCreateIntermediateVolBlock1_MT",
														"Exception occured while building recovery info data "+ISExcep.getMessage(), 
														RepLogFlag,
														repLogFile,
														ISExcep
													);
					
					message = "Exception occured while building recovery info data " + ISExcep.getMessage();
					if(SMSCloseConFlag)
						ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 			
					throw new JPISException(-6012,message);		
				}

			
				CSMSFileStruct SMSImgFile	= new CSMSFileStruct(); 
				SMSImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);
				int SMSStat = LhRemoteSMS.WriteFile(SMSImgFile,inData);
				
				if (SMSStat != 0)
				{
					switch (SMSStat)
					{
						case 80:
						{
								// The file already exists on the SMS; overwrite it.
								SMSImgFile.m_nOpenMode = 196609;
								SMSStat = LhRemoteSMS.WriteFile(SMSImgFile,inData);
								if (SMSStat  != 0)
								{									
									String mess  = new String(LhRemoteSMS.m_errStr);									
									CPISGeneral.ErrorLog_MT	(	
																		1,
																		SMSStat,
																		"ISCreateIntermediateVolBlock1_MT/WriteFile",
																		mess,
																		RepLogFlag,
																		repLogFile
																	);
									if(SMSCloseConFlag)
										ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
						
									message = mess;		
									throw new JPISException(SMSStat,message);
								}
								break;
						}
						default:
						{
								String mess = new String(LhRemoteSMS.m_errStr);
								
								CPISGeneral.ErrorLog_MT	(	
																	1,
																	SMSStat,
																	"ISCreateIntermediateVolBlock1_MT/WriteFile",
																	mess, 
																	RepLogFlag,
																	repLogFile
																);
								if(SMSCloseConFlag)
									ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile);
																
								message = mess;
								throw new JPISException(SMSStat,message);
						}
					}		
				}						
					
			}
				
			// Disconnect from the Remote SMS if connected.			
			if(SMSCloseConFlag)
				ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,RepLogFlag,repLogFile); 
		
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISCreateIntermediateVolBlock1_MT/Exception",
										e.getMessage(),
										false,
										null,
										e
									);
			
			message = "ISCreateIntermediateVolBlock1_MT/Exception : "+e.getMessage(); 
			if(LhRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
			
			
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(	
										-1000,
										JtsCode,
										"ISCreateIntermediateVolBlock1_MT/Error",
										er.getMessage(),
										false,
										null,
										er	
									);
							
			message = "ISCreateIntermediateVolBlock1_MT/Error : "+er.getMessage();
			
			if(LhRemoteSMS	!= null)
				ISDisconnectFromRemoteSMS_MT(LhRemoteSMS,false,null);
		
				
			throw new JPISException(JtsCode,message);
		}
	}



	// Writes a document buffer and its recovery info to the SMS of the document's home site.
	protected static void ISAddDocFromBuffer1_MT( short VolumeId, // I : Volume Id
		short HomeSite, // I : Document's Home Site Id
		int VolBlockId, // I : Volume block id from document input
		String VolBlockPath, // I : Path to the volume block file [<SMS_Label>:]<full_path>
		JPISRecoverDoc DocInfo, // I : Image document info
		JPDBRecoverDocData DocDBInfo,
		byte [] Buf, // I : Byte buffer of size DocInfo.m_nDocSize
		int DocOffset, // I : Start of recovery information
		String HomeAdd, // I : Socket address of Home Site
		short HomePort, // I : Port of remote Home Site SMS interface
		String Version, // I : Indicates the version of the recovery information.
		JPDBString oneDocumentPerPNFileFlag // I : "Y" to write each document to its own file.
		) throws JPISException
		{
		CSMSRqstr hRemoteSMS = null; // Handle for the SMS client
		String message=null;
		
		
		JPDBString ImgFileName= new JPDBString();
		try
		{
		if ( CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite,
											(short)0, // DocLocation not used for docblock file
											(short)0, // DocLocation not used for docblock file
											Version,
											ImgFileName)
											!= true )
			{
				CPISGeneral.ErrorLog_MT( 3,
											  -6001,
											  "ISAddDocFromBuffer1_MT",
											  "Conversion failed while building Image File name",
											  false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Conversion failed while building Image File name";
				throw( new JPISException( -6001,message) );
			}
	
		// Process the local volume block path to retrieve SMS label
		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
	
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		
		if ( Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT(	3,
										-6001,
										"ISAddDocFromBuffer1_MT",
										"Invalid SMS label length",
										false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Invalid SMS label length";
				throw( new JPISException( -6001, message) );
			}
	
		SMSFilePath.value=SMSFilePath.value.concat(ImgFileName.value);
		int lWriteOffset = DocOffset; /* offset of rec info */
		int lDocSize = DocInfo.m_nDocSize; /* Size of document */
		/* build recovery info */
		int lRecoverSize = 965;
		byte [] recData=null;
		try
		{
		recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
		if (Array.getLength(recData) !=lRecoverSize)
			{
				CPISGeneral.ErrorLog_MT(3,
										-6001,
										"ISAddDocFromBuffer1_MT",
										"Recovery info data not build properly",
										false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Recovery info data not build properly";
				throw( new JPISException( -6001,message) );
			}
		
		}
		catch(IOException ISExcep)
			{
				CPISGeneral.ErrorLog_MT(3,
											 -6012,
											 "ISAddDocFromBuffer1_MT",
											 "Exception occured while building recovery info data "+ISExcep.getMessage(),
											 false, null, ISExcep);
				message = "ISAddDocFromBuffer1_MT : "+"Exception occured while building recovery info data "+ISExcep.getMessage();
				throw( new JPISException( -6012, message ) );
			}
		catch(NullPointerException e)
			{
				CPISGeneral.ErrorLog_MT(3,
											-6020,
											"ISAddDocFromBuffer1_MT",
											"Null values while parsing recovery info",
											false, null,e);
				message = "ISAddDocFromBuffer1_MT : "+"Null values while parsing recovery info";
				throw( new JPISException( -6020, message ) );
			}

		if(lDocSize != Array.getLength(Buf))
			{
				CPISGeneral.ErrorLog_MT(4,
											 -7000,
											 "ISAddDocFromBuffer1_MT",
											 "Size of Buffer to be added has been changed during operation", false, null);
				message = "ISAddDocFromBuffer1_MT : "+"Size of Buffer to be added has been changed during operation";
				throw( new JPISException( -7000,message) );
			}
		
		CSMSFileStruct SMSFile = new CSMSFileStruct(); /* SMS file info */
	
		SMSFile.m_nSize = lDocSize;
	
		boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y");
	
		if ( oneDocPerPNFile == true )
		{
			String strFileName = new StringBuffer(SMSFilePath.value).append("_").append(DocInfo.m_nDocIndex).append("_d").toString();
			SMSFile.SetFileAttributes(strFileName,SMSLabel.value, 65536);
			SMSFile.m_nOffset = 0; // written from the start of the file
		}
		else
		{
			SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value, 196610);
			lWriteOffset += lRecoverSize;
			SMSFile.m_nOffset = lWriteOffset;
		}
	
		/* Connect to SMS */
		hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
			/* Write document */
		
		int SMSStat ; /* SMS write status */
		SMSStat = hRemoteSMS.WriteFile(SMSFile, Buf);
		
		if( SMSStat != 0 )
			{
				String mess= new String(hRemoteSMS.m_errStr);
				mess+=" "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT( 1,
											  SMSStat,
											  "ISAddDocFromBuffer1_MT/WriteFile",
											  mess,
											  false, null);
				message = "ISAddDocFromBuffer1_MT : "+mess;
				throw( new JPISException( SMSStat,message) );
			}
		
		/* write document info */
		if ( oneDocPerPNFile == true )
		{
			String strFileName = new StringBuilder(SMSFilePath.value).append("_").append(DocInfo.m_nDocIndex).toString();
			SMSFile.m_nOffset = 0;
			SMSFile.m_nSize = lRecoverSize;
			SMSFile.m_sFileName = strFileName;
		}
		else
		{
			SMSFile.m_nOffset = DocOffset;
			SMSFile.m_nSize = lRecoverSize;
		}
		
		
		SMSStat = hRemoteSMS.WriteFile(SMSFile ,recData);
		
		if( SMSStat != 0 )
			{
				String mess= new String(hRemoteSMS.m_errStr);
				mess+=" "+SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT( 1,
								SMSStat,
								"ISAddDocFromBuffer1_MT/WriteFile",
								mess,
								false, null);
				message = "ISAddDocFromBuffer1_MT : "+mess;
				throw( new JPISException( SMSStat,message) );
			}
		
		/* Disconnect from SMS */
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		}
		catch(Exception e)
			{
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT( -1000,
											JtsCode,
											"ISAddDocFromBuffer1_MT/Exception",
											e.getMessage(),
											false, null, e);
				message = "ISAddDocFromBuffer1_MT/Exception : "+e.getMessage();
				if ( hRemoteSMS != null)
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw( new JPISException( JtsCode, message) );
			}
		catch(Error er)
			{
				int JtsCode = -1000;
				CPISGeneral.ErrorLog_MT( -1000,
											JtsCode,
											"ISAddDocFromBuffer1_MT/Error",
											er.getMessage(),
											false, null, er);
				message = "ISAddDocFromBuffer1_MT/Error : "+er.getMessage();
				if ( hRemoteSMS != null)
                    ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw( new JPISException( JtsCode, message) );
			}
		}


	/**
	 * Adds a specified buffer to the Document storage. If oneDocumentPerPNFileFlag is 'Y' the document and its
	 * recovery info are written to separate files named after the document index; if 'N' both are written
	 * into the volume block file at the given offset.
	 * This is a Multi threaded entry point.
	 * @param VolumeId                  Volume ID of the file.
	 * @param HomeSite                  Home site of the volume.
	 * @param VolBlockId                Volume block ID assigned to the File.
	 * @param VolBlockPath              SMS Path corresponding to the volume block. Example
	 *                                  smsSrvr:c:\JPWIN\Jdts\Server\Image
	 * @param DocInfo                   Recovery Info of the Image File (if any) say present in 
	 *                                  DrawOption and Annotations of the Document
	 * @param DocDBInfo                 Database part of the recovery info.
	 * @param Buf                       The Document Buffer that needs to be added
	 * @param DocOffset                 Starting Offset Location Specified by the user
	 * @param HomeAdd                   The address of home site Server.
	 * @param HomePort                  The port number for the home site.
	 * @param Version                   Current File version for which the Image File has
	 * to be added.
	 * @param cabinetName               Name of the cabinet.
	 * @param SMSType                   Type of the storage the document is added to.
	 * @param JtsIsrvr                  The ImageServer Namespace object.
	 * @param oneDocumentPerPNFileFlag  Flag indicating how to store each page of a document
	 * @throws JPISException           This class has the code Identifier for this
	 *                                  exception.
	 */
	protected static void ISAddDocFromBuffer1_MT(short VolumeId, short HomeSite, int VolBlockId, String VolBlockPath, JPISRecoverDoc DocInfo, JPDBRecoverDocData DocDBInfo, 
	        byte[] Buf, int DocOffset, String HomeAdd, short HomePort, String Version, String cabinetName, short SMSType,
	        JtsImgSrvr JtsIsrvr, JPDBString oneDocumentPerPNFileFlag) throws JPISException
	{
		CSMSRqstr       hRemoteSMS = null;
		String          message = null;
		JPDBString      ImgFileName = new JPDBString();
		
		long time1 = 0, time2 = 0, time3 = 0, time4 = 0,time5 = 0, time6 = 0, time7 = 0, time8 = 0, endtime = 0;
		try {
	
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, HomeSite, (short)0, (short)0, Version, ImgFileName) )
			{
			    CPISGeneral.ErrorLog_MT(3, -6001,"ISAddDocFromBuffer1_MT", "Conversion failed while building Image File name", false, null);
				message = "ISAddDocFromBuffer1_MT : Conversion failed while building Image File name";
				throw new JPISException(-6001,message);
			}
			
			// Extract the SMS label and Volume Path from VolBlockPath
			JPDBString SMSLabel = new JPDBString(), SMSFilePath = new JPDBString() ;
			int Stat;
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if ( Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,"ISAddDocFromBuffer1_MT", "Invalid SMS label length", false,null);
				message ="ISAddDocFromBuffer1_MT : Invalid SMS label length";	
				throw new JPISException(-6001,message);
			}
			
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			int lWriteOffset = DocOffset, lBuffSize;
			CSMSFileStruct  SMSFile;
			int					lDocSize = DocInfo.m_nDocSize;
			int					lRecoverSize = 965;
			byte[] recData;
			
			try {
			    recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo, DocDBInfo);
				if (Array.getLength(recData) != lRecoverSize)
				{
				    CPISGeneral.ErrorLog_MT(3, -6001,"ISAddDocFromBuffer1_MT", "Recovery info data not build properly", false, null); 
					message = "ISAddDocFromBuffer1_MT : Recovery info data not build properly";
					throw new JPISException(-6001,message);
				}
			}
			catch ( IOException ISExcep )
			{
			    CPISGeneral.ErrorLog_MT(3, -6012,"ISAddDocFromBuffer1_MT", "Exception occured while building recovery info data "+ISExcep.getMessage(), false, null, ISExcep); 
				message = "ISAddDocFromBuffer1_MT : Exception occured while building recovery info data "+ISExcep.getMessage();
                throw new JPISException(-6012,message); 
			}
			catch( NullPointerException e )
			{
			    CPISGeneral.ErrorLog_MT(3, -6020,"ISAddDocFromBuffer1_MT", "Null values while parsing recovery info", false, null, e);
				message = "ISAddDocFromBuffer1_MT : Null values while parsing recovery info";
				throw new JPISException(-6020, message);
			}
			
			lBuffSize = Array.getLength(Buf);
			if(lDocSize != lBuffSize)
			{
				CPISGeneral.ErrorLog_MT(4,-7000,"ISAddDocFromBuffer1_MT", "Size of Buffer to be added has been changed during operation", false,null);
				message = "ISAddDocFromBuffer1_MT : Size of Buffer to be added has been changed during operation";
				throw new JPISException(-7000,message);
			}
			
			if ((SMSType == 2) || (SMSType == 3) || (SMSType == 4)) {
				
				String smsName = null;
				String folderName = null;
				int pos = SMSLabel.value.indexOf(":", 0);
				
				if(pos == -1) {
					smsName = SMSLabel.value;
					folderName = "";
				}
				else {
					smsName = SMSLabel.value.substring(0, pos);
					folderName = SMSLabel.value.substring(pos+1);
				}
				String strFileName = (new StringBuilder(cabinetName))
						.append("_")
						.append(SMSFilePath.value)
						.append("_")
						.append(lWriteOffset).toString();
				File headerFile = new File(CImageServer.CacheDir, strFileName);
				FileOutputStream fos = null;
				
				
				try {
				    fos = new FileOutputStream(headerFile);
					fos.write(recData);
					fos.flush();
					time4 = System.currentTimeMillis();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = After writing header to file:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
								VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite>");
					AmazonS3 objS3 = null;
					HCPClient hcpClient = null;
					if (SMSType == 2) {
						objS3 = CImageServer.JPISGetAS3Object(cabinetName, HomeSite, JtsIsrvr);
						Long contentLength = Long.valueOf(recData.length);
				    	ObjectMetadata metadata = new ObjectMetadata();
				    	metadata.setContentLength(contentLength);
				    	time5 = System.currentTimeMillis();
				    	if (CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
				    				VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite>");
				    	objS3.putObject(smsName, folderName+"/"+strFileName, 
				    			new ByteArrayInputStream(recData), metadata);
					}
					else {
						hcpClient = CImageServer.JPISGetHCPClient(cabinetName, HomeSite, JtsIsrvr);
						time5 = System.currentTimeMillis();
						if (CImageServer.DebugLog.isDebugEnabled())
				    		CImageServer.DebugLog.debug("ISAddDoc_MT = After fetching Amazon S3 or HCP object:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
				    				VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite>");
						hcpClient.putObject(smsName, strFileName, headerFile);
					}
					time6 = System.currentTimeMillis();
					
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = After adding header to Amazon S3 or HCP:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
		 
		        	// add the document to Amazon S3 or HCP
		        	lWriteOffset += lRecoverSize;
		        	strFileName = (new StringBuilder(cabinetName))
							.append("_")
							.append(SMSFilePath.value)
							.append("_")
							.append(lWriteOffset).toString();
		        	Long contentLength = Long.valueOf(Buf.length);
		        	ObjectMetadata metadata = new ObjectMetadata();
		        	metadata.setContentLength(contentLength);
		        	if (SMSType == 2) {
		        		objS3.putObject(smsName, folderName+"/"+strFileName, 
				    			new ByteArrayInputStream(Buf), metadata);
		        	}
		        	else {
		        		hcpClient.putObject(smsName, strFileName, Buf);
		        	}
		        	time7 = System.currentTimeMillis();
		        	if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = After adding document file to Amazon S3 or HCP:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					        
		        	if (CImageServer.cacheAddDocs) {
		        		new File(CImageServer.CacheDir, strFileName);
			        	
			        	if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISAddDoc_MT = After copying to cache dir:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
						    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
		        	}
		        	time8 = System.currentTimeMillis();
				}
				catch(FileNotFoundException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6004,"ISAddDoc_MT/Amazon S3 or HCP or HCP", 
							"Exception occured while adding to Amazon S3 or HCP or HCP : "+e.getMessage(), false, null, e); 
					message = "ISAddDoc_MT/Amazon S3 or HCP or HCP : Exception occured while adding to Amazon S3 or HCP or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(IOException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),-6012,"ISAddDoc_MT/Amazon S3 or HCP or HCP", 
							" IOException occured while adding to Amazon S3 or HCP or HCP : "+e.getMessage(), false, null, e); 
					message = "ISAddDoc_MT/Amazon S3 or HCP : IOException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(-6012,message);
				}
				catch(AmazonServiceException e) {
				    CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISAddDoc_MT/Amazon S3 or HCP", 
							" AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null, e);
					message = "ISAddDoc_MT/Amazon S3 or HCP : AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(AmazonClientException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISAddDoc_MT/Amazon S3 or HCP", 
							" AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null, e);
					message = "ISAddDoc_MT/Amazon S3 or HCP : AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				catch(HCPException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISAddDoc_MT/Amazon S3 or HCP", 
							" HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null, e);
					message = "ISAddDoc_MT/Amazon S3 or HCP : HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = " + message + ":\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					throw new JPISException(getSMSTypeErrorCode(SMSType),message);
				}
				finally {
					if (fos != null)
						fos.close();
					// remove the temporary header file from the cache dir
					if (headerFile.exists()) {
						headerFile.delete();
					}
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISAddDoc_MT = before leaving the finally block:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <VolBlockId>" +
					    		VolBlockId + "</VolBlockId> <HomeSite>" + HomeSite + "</HomeSite> ");
					endtime = System.currentTimeMillis();
					
					if(CImageServer.ISPACKTIMELOG){
						java.lang.StringBuffer TimeMessage = new java.lang.StringBuffer();
						TimeMessage.append("Time taken by file in ISAddDoc_MT\t\t");
						TimeMessage.append(time2 - time1).append("\t").
										append(time3 - time2).append("\t").
										append(time4 - time3).append("\t").
										append(time5 - time4).append("\t").
										append(time6 - time5).append("\t").
										append(time7 - time6).append("\t").
										append(time8 - time7).append("\t").
										append(endtime - time8).append("\t");
						TimeMessage.append("Total Time :: ").append(endtime - time1);
						
						CPISGeneral.ErrorLog_MT(0, 0,"AddDocument_MT", TimeMessage.toString(), false, null );
						}
				}
			}
			else { // other SMS types: write through the remote SMS
		
			//  Write the document and then its recovery info
			SMSFile = new CSMSFileStruct();
			SMSFile.m_nSize = lDocSize;
			boolean oneDocPerPNFile = oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y");
			
			if (oneDocPerPNFile) {
		    	String strFileName = (new StringBuffer(SMSFilePath.value)).append("_").append(DocInfo.m_nDocIndex).append("_d").toString();
				SMSFile.SetFileAttributes(strFileName,SMSLabel.value,65536);
				SMSFile.m_nOffset = 0;
			}
			else {
				SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196610);				 
			    lWriteOffset += lRecoverSize;
			    SMSFile.m_nOffset = lWriteOffset;
			} 
			
			hRemoteSMS = new CSMSRqstr();
			
			ISConnectToRemoteSMS_MT(hRemoteSMS, HomeAdd, HomePort, false, null);
				
			int SMSStat = hRemoteSMS.WriteFile(SMSFile,Buf);
				
			if(SMSStat  !=0)
				{
					String mess = new String(hRemoteSMS.m_errStr);	
					mess = mess + " " + SMSFile.m_sFileName;
					
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDocFromBuffer1_MT/WriteFile", mess, false,null);
					message = "ISAddDocFromBuffer1_MT : " + mess;
					throw new JPISException(SMSStat,message);
				}
				
			if (oneDocPerPNFile)  {
		    	String strFileName = (new StringBuilder(SMSFilePath.value)).append("_").append(DocInfo.m_nDocIndex).toString();
		    	SMSFile.m_nOffset = 0;
		    	SMSFile.m_nSize = lRecoverSize;
		        SMSFile.m_sFileName=strFileName;
			}
			else {
				SMSFile.m_nOffset = DocOffset;
		        SMSFile.m_nSize = lRecoverSize;
			}
			SMSStat = hRemoteSMS.WriteFile(SMSFile,recData);
		
			if(SMSStat  !=0)
			{
				String mess = new String(hRemoteSMS.m_errStr);	
				mess = mess + " " + SMSFile.m_sFileName;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1,SMSStat,"ISAddDocFromBuffer1_MT/WriteFile", mess, false,null);
				message = "ISAddDocFromBuffer1_MT : " + mess;
				throw new JPISException(SMSStat,message);
			}
				
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
		}
		
		catch ( Exception e )
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDocFromBuffer1_MT/Exception", e.getMessage(), false, null, e);
			message = "ISAddDocFromBuffer1_MT/Exception : "+e.getMessage();
			if(hRemoteSMS != null)
	        {
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		}
			throw new JPISException(JtsCode,message);
		}
		catch( Error er )
		{
		    int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISAddDocFromBuffer1_MT/Error", er.getMessage(), false, null, er);
			message = "ISAddDocFromBuffer1_MT/Error : "+er.getMessage();
			if(hRemoteSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			} 
			throw new JPISException(JtsCode,message);
		}
	}

/**
 * A interface class for remote SMS I/O operations.
**/


  /**
   * This method establishes connection with remote SMS and
   * calls FetchPage() method of CSMSRqstr class
   * @param IsIndex document index parameters
   * @param SiteId Site identifier
   * @param SiteAddress remote site ip address where SMS is running
   * @param PortId port id where remote SMS is running
   * @param VolBlockId Volume Blocks Identifier
   * @param VolBlockPath path to fetch image file
   * @param DocSize total document size in the block
   * @param DocOffset document offset in the block
   * @param PageNo page number to get
   * @param Buf output buffer in which page will be fetched
   * @param oneDocumentPerPNFileFlag flag to indicate where to use one document per PageNnnnn file
  **/
  protected static void ISGetPage_MT(JPISIsIndex IsIndex, short SiteId, String SiteAddress, short PortId,
                                     int VolBlockId, String VolBlockPath, int DocSize, int DocOffset, int PageNo,
                                     ByteArrayOutputStream Buf, short OldVolumeId, short DiskId, String version,
                                     JPDBString oneDocumentPerPNFileFlag)
    throws JPISException
  {
    long time1 = 0, time2 = 0, time3 = 0, time4 = 0, time5 = 0, time6 = 0, time7 = 0, time8 = 0, endtime = 0;

    time1 = System.currentTimeMillis();

    if (CImageServer.DebugLog.isDebugEnabled())
    {
      CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId +
                                  "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" +
                                  IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo>");
    }

    String message = null;
    JPDBString ImgFileName = new JPDBString();
    CSMSRqstr handleToSMS = null;

    try
    {
      // build image file name
      if (!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, SiteId, OldVolumeId, DiskId, version, ImgFileName))
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPage_MT/BuildImageFileName",
                                "Conversion failed while building Image File Name", false, null);
        message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
        throw new JPISException(-6001, message);
      }

      JPDBString SMSLabel = new JPDBString();
      JPDBString SMSFilePath = new JPDBString();

      int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
      if (Stat != 0)
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPage_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
        message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
        throw new JPISException(-6001, message);
      }
      time2 = System.currentTimeMillis();

      // concatenate image file name at the end of the path
      SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

      // create a CSMSFileStruct object
      CSMSFileStruct SMSFile = new CSMSFileStruct();

      String strFileName = SMSFilePath.value;

      // pn file name for each document instead of the full file
      if (oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
      {
        strFileName = strFileName + '_' + IsIndex.m_nDocIndex + "_d";
      }

      // set file attributes
      SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
      SMSFile.m_nOffset = DocOffset;
      SMSFile.m_nSize = DocSize;

      // connect to remote SMS
      handleToSMS = new CSMSRqstr();

      if (CImageServer.DebugLog.isDebugEnabled())
      {
        CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId +
                                  "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" +
                                  IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo>");
      }
      time3 = System.currentTimeMillis();
      ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);
      time4 = System.currentTimeMillis();
      if (CImageServer.DebugLog.isDebugEnabled())
      {
        CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPage:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId +
                                    "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" +
                                    IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo>");
      }
      try
      {
        // fetch page
        int SMSStat = 0;
        SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo, (short)0, Buf);

        if (SMSStat != 0)
        {
          if (CImageServer.DebugLog.isDebugEnabled())
          {
            CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId +
                                        "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" +
                                        IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo> <SMSStat>" + SMSStat + "</SMSStat>");
          }

          CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
          message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;

          ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

          if (SMSStat == 2)
          {
            String archiveFlag = "";
            String archiveIP = "";
            String archivePort = "";

            // retry the fetch from the archive SMS when archiving is enabled
            archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
            if (archiveFlag != null && "true".equalsIgnoreCase(archiveFlag))
            {
              archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
              archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");

              // connect to remote SMS
              ISConnectToRemoteSMS_MT(handleToSMS, archiveIP, Short.valueOf(archivePort).shortValue(), false, null);

              // fetch page
              SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo, (short)0, Buf);

              //in case of API failure throw the exception
              if (SMSStat != 0)
              {
                if (CImageServer.DebugLog.isDebugEnabled())
                {
                  CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId +
                                              "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" +
                                              IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo> <SMSStat>" + SMSStat + "</SMSStat>");
                }

                //error log
                CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
                message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;

                ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

                //throw the exception
                throw new JPISException(SMSStat, message);
              }//in case of API failure throw the exception
            }
          }//if (SMSStat == 2)
        }
      }
      catch (OutOfMemoryError ISExcep)
      {
        if (CImageServer.DebugLog.isDebugEnabled())
        {
          CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPage:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId +
                                      "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" +
                                      IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo>");
        }

        CPISGeneral.ErrorLog_MT(3, -6018, "ISGetPage_MT",
                                "Not enough memory available while fetching page from SMS", false, null, ISExcep);

        // disconnect from remote SMS
        ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

        // throw exception
        message = "ISGetPage_MT : Not enough memory available while fetching page from SMS";
        throw new JPISException(-6018, message);
      }

      if (CImageServer.DebugLog.isDebugEnabled())
      {
        CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPage:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId + "</VolumeId> <VolBlockId>" + VolBlockId +
                                    "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" + IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo>");
      }
      time5 = System.currentTimeMillis();
      // disconnect from remote SMS
      ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
      endtime = System.currentTimeMillis();

      if (CImageServer.ISPACKTIMELOG)
      {
        String TimeMessage = "Time taken for DocOffset: " + DocOffset + " and VolBlockId: " + VolBlockId + " in ISGetPage_MT" +
                             "\t\t" + (time2 - time1) + "\t" +
                             (time3 - time2) + "\t" +
                             (time4 - time3) + "\t" +
                             (time5 - time4) + "\t" +
                             (endtime - time5) + "\tTotal Time :: " +
                             (endtime - time1);
        CPISGeneral.ErrorLog_MT(0, 0, "ISGetPage_MT", TimeMessage, false, null);
      }

      if (CImageServer.DebugLog.isDebugEnabled())
      {
        CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:" + "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId +
                                    "</VolumeId> <VolBlockId>" + VolBlockId + "</VolBlockId> <SiteId>" + SiteId + "</SiteId> <DocIndex>" +
                                    IsIndex.m_nDocIndex + "</DocIndex> <PageNo>" + PageNo + "</PageNo>");
      }

      return;
    }
    catch (Exception e)
    {
      int JtsCode = -1000;

      CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetPage_MT/Exception", e.getMessage(), false, null, e);
      message = "ISGetPage_MT/Exception : " + e.getMessage();
      if (handleToSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
      }
      // throw exception
      throw new JPISException(JtsCode, message);
    }
    catch (Error er)
    {
      int JtsCode = -1000;

      CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetPage_MT/Error", er.getMessage(), false, null, er);
      message = "ISGetPage_MT/Error : " + er.getMessage();
      if (handleToSMS != null)
      {
        ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
      }
      // throw exception
      throw new JPISException(JtsCode, message);
    }
  }// ISGetPage_MT(JPISIsIndex IsIndex


	protected static void ISGetPage_MT(JPISIsIndex IsIndex,
				short SiteId,
				String SiteAddress,
				short PortId,
				int VolBlockId,
				String VolBlockPath,
				int DocSize,
				int DocOffset,
				int PageNo,
				ByteArrayOutputStream Buf,
				short OldVolumeId,
				short DiskId,
				String Version,
				String CabinetName,
				short SMSType,
                JtsImgSrvr JtsIsrvr,
                JPDBString oneDocumentPerPNFileFlag)throws JPISException
	{
		long	time1			= 0L,
            	time2 			= 0L,
            	time3			= 0L,
            	time4			= 0L,
            	time5			= 0L,
            	time6 			= 0L,
            	time7			= 0L,
            	time8			= 0L,
            	endtime			= 0L;

		time1	= System.currentTimeMillis	();

		if(CImageServer.DebugLog.isDebugEnabled()){
			CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n\t<VolumeId>"
					+ IsIndex.m_sVolumeId+"</VolumeId>"
					+" <VolBlockId>"+VolBlockId+"</VolBlockId>"
					+" <SiteId>"+SiteId+"</SiteId>"
					+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"
					+" <PageNo>"+PageNo+"</PageNo>"
					);
		}
		String message			= null;
		JPDBString ImgFileName	= new JPDBString	();
		CSMSRqstr handleToSMS	= null;
		OutputStream stream = null;
		JPDBString	SMSFilePath;

		try
		{
			if (!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,
					VolBlockId,
					SiteId,
					OldVolumeId,
					DiskId,
					Version,
					ImgFileName)
			)
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "ISGetPage_MT/BuildImageFileName",
						"Conversion failed while building Image File Name", false, null);
				message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException (-6001, message);
			}

			JPDBString SMSLabel			= new JPDBString	();
			SMSFilePath		= new JPDBString	();

			int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath,SMSLabel,SMSFilePath);
			if ( Stat != 0 )
			{
				CPISGeneral.ErrorLog_MT (3, -6001, "ISGetPage_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
				message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException (-6001, message);
			}


			time2	= System.currentTimeMillis	();


			SMSFilePath.value = SMSFilePath.value.concat (ImgFileName.value);
			if( (SMSType != 2) && (SMSType != 3) && (SMSType != 4) ) {
				CSMSFileStruct SMSFile	= new CSMSFileStruct	();
				String strFileName = SMSFilePath.value;
				if(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")){
					strFileName =  new StringBuilder(strFileName).append("_").append(IsIndex.m_nDocIndex).append("_d").toString();
				}

				SMSFile.SetFileAttributes (strFileName,SMSLabel.value,196610);
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize   = DocSize;

				handleToSMS	= new CSMSRqstr	();
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex>"
							+" <PageNo>"+PageNo+"</PageNo>"
								);
				}

				time3	= System.currentTimeMillis	();

				ISConnectToRemoteSMS_MT (handleToSMS,
	                         SiteAddress,
	                         PortId,
	                         false,
							 null);
				time4	= System.currentTimeMillis	();

				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPage:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId
							+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"
							+IsIndex.m_nDocIndex
							+"</DocIndex>"
							+" <PageNo>"
							+PageNo+"</PageNo>"
							);
				}

				try{

					int SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo, (short)0, Buf );

					if (SMSStat != 0)
					{
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n\t<VolumeId>"
									+ IsIndex.m_sVolumeId+"</VolumeId>"
									+" <VolBlockId>"+VolBlockId
									+"</VolBlockId>"
									+" <SiteId>"+SiteId+"</SiteId>"
									+" <DocIndex>"
									+IsIndex.m_nDocIndex
									+"</DocIndex>"
									+" <PageNo>"
									+PageNo+"</PageNo>"
									+" <SMSStat>"+SMSStat+"</SMSStat>"
									);
						}
						CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
						message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
						if(SMSStat == 2){
							// Retry the fetch from the archive SMS when archiving is enabled
							String archiveFlag = "";
							String archiveIP = "";
							String archivePort = "";
							archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag != null && "true".equalsIgnoreCase(archiveFlag)){
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
								ISConnectToRemoteSMS_MT (handleToSMS,
				                         archiveIP,
				                         Short.valueOf(archivePort).shortValue(),
				                         false,
										 null);

								SMSStat = handleToSMS.FetchPage(SMSFile, (short)PageNo, (short)0, Buf );
								if (SMSStat != 0)
								{
									if(CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n\t<VolumeId>"
												+ IsIndex.m_sVolumeId+"</VolumeId>"
												+" <VolBlockId>"+VolBlockId
												+"</VolBlockId>"
												+" <SiteId>"+SiteId+"</SiteId>"
												+" <DocIndex>"
												+IsIndex.m_nDocIndex
												+"</DocIndex>"
												+" <PageNo>"
												+PageNo+"</PageNo>"
												+" <SMSStat>"+SMSStat+"</SMSStat>"
												);
									}
									CPISGeneral.ErrorLog_MT (1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
									message = "ISGetPage_MT/FetchPage : " + handleToSMS.m_errStr;
									ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
									throw new JPISException (SMSStat, message);
								}
							}
						}
						if (SMSStat != 0)
						{
							throw new JPISException (SMSStat, message);
						}
					}
				}catch(OutOfMemoryError ISExcep)
				{
					if(CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPage:\r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}

			    	CPISGeneral.ErrorLog_MT (3, -6018, "ISGetPage_MT", "Not enough memory available while fetching page from SMS", false, null, ISExcep);
			    	ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			    	message = "ISGetPage_MT : Not enough memory available while fetching page from SMS";

			    	throw new JPISException (-6018,message);
				}


				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPage:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId
							+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"
							+IsIndex.m_nDocIndex
							+"</DocIndex>"
							+" <PageNo>"
							+PageNo+"</PageNo>"
							);
				}

				time5	= System.currentTimeMillis	();

				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				endtime	= System.currentTimeMillis	();
				if (CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage = 	"Time taken for DocOffset: "+DocOffset+" and VolBlockId: " +VolBlockId +" in ISGetPage_MT"+ "\t\t" + (time2 - time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (endtime - time5) + "\tTotal Time :: " + (endtime - time1);
					CPISGeneral.ErrorLog_MT (0, 0, "ISGetPage_MT", TimeMessage, false, null);
				}
				if(CImageServer.DebugLog.isDebugEnabled()){
					CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:\r\n\t<VolumeId>"
							+ IsIndex.m_sVolumeId+"</VolumeId>"
							+" <VolBlockId>"+VolBlockId
							+"</VolBlockId>"
							+" <SiteId>"+SiteId+"</SiteId>"
							+" <DocIndex>"
							+IsIndex.m_nDocIndex
							+"</DocIndex>"
							+" <PageNo>"
							+PageNo+"</PageNo>"
							);
				}
			}
			else {
				//For images that are stored on different SMS type Amazon, HCP , Azure
				String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(DocOffset).toString();
				File tempFile = new File(CImageServer.CacheDir,strFileName);
				FileOutputStream fwriteStream = null;
				Object o = null;
				CountDownLatch latch = null;
				boolean removeLatch = false;
				String smsName = null;
				String folderName = null;
				int pos = SMSLabel.value.indexOf(":", 0);
				if (pos == -1) {
					smsName = SMSLabel.value;
					folderName ="";
				} else {
				    smsName = SMSLabel.value.substring(0, pos);
				    folderName = SMSLabel.value.substring(pos+1);
				}

				try{
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("ISGetPage_MT = Before checking for file existence in local cache dir : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					if (!(tempFile.exists() && (tempFile.length() == DocSize))){
						/*
						 * Map has filename (cabinetname_smspath_docoffset.*) and a countDownLatch object is added to it.
						 * This is for ignoring the multiple requests from same viewer or different viewer for the same file.
						 */
						latch = CImageServer.mapReadLock.get(strFileName);
						if (latch == null) {
							if (CImageServer.DebugLog.isDebugEnabled()) {
								CImageServer.DebugLog.debug("ISGetPage_MT = adding latch to map : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							latch = new CountDownLatch(1);
							CImageServer.mapReadLock.put(strFileName,latch);
							removeLatch = true;
							if(!CImageServer.cachePageDocs){
								Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
								if(counter == null){
									counter = new Integer(1);
								} else {
									counter = new Integer(counter.intValue() + 1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							if (SMSType == 2)
							{
								AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,SiteId, JtsIsrvr);
								time3	= System.currentTimeMillis	();
								if (CImageServer.DebugLog.isDebugEnabled()) {
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Amazon S3 or HCP client : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								S3Object object = objS3.getObject(smsName,folderName +"/"+ strFileName);
								time4	= System.currentTimeMillis	();
								o = object.getObjectContent();

							} else if ( SMSType == 3) {

								HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName,SiteId, JtsIsrvr);
								time3	= System.currentTimeMillis	();
								if (CImageServer.DebugLog.isDebugEnabled()) {
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Amazon S3 or HCP client : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								HCPObject object = hcpClient.getObject(smsName, strFileName);
								time4	= System.currentTimeMillis	();
								o = object.getObjectContent();

							} else if( SMSType == 4 ) {

								CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName,SiteId, JtsIsrvr);
								time5	= System.currentTimeMillis	();
								if (CImageServer.DebugLog.isDebugEnabled()) {
									CImageServer.DebugLog.debug("ISGetPage_MT = After fetching Azure client : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								// Retrieve reference to a previously created container.
								CloudBlobContainer container = serviceClient.getContainerReference(smsName);

								CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
								blob.downloadAttributes();

								stream = new ByteArrayOutputStream();
								blob.download(stream);

								o = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());
							}
							fwriteStream = new FileOutputStream(tempFile);
							int BytesToBeRead = DocSize;
							int chkSize = 634880;
							int bytesRead = 0;

							byte[] outData = null;
							if ( DocSize < 634880 ) {
								outData = new byte[DocSize];
							} else {
								outData = new byte[634880];
							}

							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = before fetching from Amazon S3 or HCP or Azure stream : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							while(BytesToBeRead > 0){
								if(634880 > BytesToBeRead){
									chkSize = BytesToBeRead;
								}
								int actualBytesReadFromTheFile = 0;
								actualBytesReadFromTheFile = ((InputStream)o).read(outData,0,chkSize);
								if (actualBytesReadFromTheFile == -1 ){
									CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " Read not completed : ", false, null, null);
									message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Read not completed : ";
									if (CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
												+ IsIndex.m_sVolumeId+"</VolumeId>"
												+" <VolBlockId>"+VolBlockId
												+"</VolBlockId>"
												+" <SiteId>"+SiteId+"</SiteId>"
												+" <DocIndex>"
												+IsIndex.m_nDocIndex
												+"</DocIndex>"
												+" <PageNo>"
												+PageNo+"</PageNo>"
												);
									}
									throw new JPISException (-6012, message);
								} else if (actualBytesReadFromTheFile == 0){
									CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " File Read returned 0 bytes : ", false, null, null);
									message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : File Read returned 0 bytes : ";
									if (CImageServer.DebugLog.isDebugEnabled()){
										CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
												+ IsIndex.m_sVolumeId+"</VolumeId>"
												+" <VolBlockId>"+VolBlockId
												+"</VolBlockId>"
												+" <SiteId>"+SiteId+"</SiteId>"
												+" <DocIndex>"
												+IsIndex.m_nDocIndex
												+"</DocIndex>"
												+" <PageNo>"
												+PageNo+"</PageNo>"
												);
									}
								} else {
									fwriteStream.write(outData,0,actualBytesReadFromTheFile);
									BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
									bytesRead = bytesRead + actualBytesReadFromTheFile;
								}
							}
							if(bytesRead != DocSize){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " Read not completed : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Read not completed : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
							}

							time5	= System.currentTimeMillis	();

							fwriteStream.flush();
							if(CImageServer.DebugLog.isDebugEnabled()){
								CImageServer.DebugLog.debug("ISGetPage_MT = After fetching from Amazon S3 or HCP  or Azure  client : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							latch.countDown(); //Releases the threads waiting in latch.await() for this download
							CImageServer.mapReadLock.remove(strFileName);
							removeLatch = false;
						}else {
							if(!CImageServer.cachePageDocs){
								Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
								if(counter == null){
									counter = new Integer(1);
								} else {
									counter = new Integer(counter.intValue() + 1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							if (CImageServer.DebugLog.isDebugEnabled()) {
								CImageServer.DebugLog.debug("ISGetPage_MT = In wait state : \r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId+"</VolumeId>"
										+" <VolBlockId>"+VolBlockId
										+"</VolBlockId>"
										+" <SiteId>"+SiteId+"</SiteId>"
										+" <DocIndex>"
										+IsIndex.m_nDocIndex
										+"</DocIndex>"
										+" <PageNo>"
										+PageNo+"</PageNo>"
										);
							}
							try{
								//Another thread is downloading this file; wait for it to finish
								latch.await();
							}catch(InterruptedException iex){
								//ignore this
							}
							if(!tempFile.exists() || tempFile.length() != DocSize){
								CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " Read not completed. Retry. : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Read not completed Retry. : ";
								if (CImageServer.DebugLog.isDebugEnabled()){
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId+"</VolumeId>"
											+" <VolBlockId>"+VolBlockId
											+"</VolBlockId>"
											+" <SiteId>"+SiteId+"</SiteId>"
											+" <DocIndex>"
											+IsIndex.m_nDocIndex
											+"</DocIndex>"
											+" <PageNo>"
											+PageNo+"</PageNo>"
											);
								}
								throw new JPISException (getSMSTypeErrorCode(SMSType), message);
							}
						}
					}

					time6	= System.currentTimeMillis	();

					com.newgen.niplj.fileformat.Tif6.retrieveTif6Page(tempFile.getAbsolutePath(), PageNo, Buf);
					time7	= System.currentTimeMillis	();

					if(CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = After retrieving the page : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}

					if(!CImageServer.cachePageDocs){
						Integer counter = (Integer)CImageServer.PageMap.get(strFileName);
						int counterValue = 0;
						if(counter != null){
							counterValue = counter;
							counterValue--;
							if(counterValue == 0){
								CImageServer.PageMap.remove(strFileName);
							}else{
								CImageServer.PageMap.put(strFileName, new Integer(counterValue));
							}
						}
						if(counterValue == 0){
							boolean deleteFlag = tempFile.delete();
							if(!deleteFlag){
								tempFile.deleteOnExit();
							}
						}
						if(CImageServer.DebugLog.isDebugEnabled()){
							CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache : \r\n\t<VolumeId>"
									+ IsIndex.m_sVolumeId+"</VolumeId>"
									+" <VolBlockId>"+VolBlockId
									+"</VolBlockId>"
									+" <SiteId>"+SiteId+"</SiteId>"
									+" <DocIndex>"
									+IsIndex.m_nDocIndex
									+"</DocIndex>"
									+" <PageNo>"
									+PageNo+"</PageNo>"
									);
						}
					}

				}catch(FileNotFoundException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6004, "ISGetPage_MT/Amazon S3 or HCP or Azure ", "Exception occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : Exception occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);

				}catch(IllegalAccessException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP or Azure ", " IllegalAccessException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : IllegalAccessException occurred while fetching tiff page from Amazon S3 or HCP or Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (NGIMException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP or Azure ", " NGIMException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : NGIMException occurred while fetching tiff page from Amazon S3 or HCP or Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (IOException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISGetPage_MT/Amazon S3 or HCP or Azure ", " IOException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure  : IOException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (OutOfMemoryError e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6018, "ISGetPage_MT/Amazon S3 or HCP", " OutOfMemoryError occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching tiff page from Amazon S3 or HCP or Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (-6012, message);
				}catch (AmazonServiceException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP", " AmazonServiceException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching tiff page from Amazon S3 or HCP or Azure  : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}catch(AmazonClientException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP", " AmazonClientException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}catch(StorageException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISCreateIntermediateVolBlock_MT/Azure", " AmazonClientException occurred while fetching document from Azure : " + e.getMessage(), false, null,e );
					message = "ISCreateIntermediateVolBlock_MT/Azure : AmazonClientException occurred while fetching document from Azure : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISCreateIntermediateVolBlock_MT = "+message+":\r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"+"<DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"+PageNo +"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}catch(HCPException e){
					CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetPage_MT/Amazon S3 or HCP", " HCPException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage(), false, null,e );
					message = "ISGetPage_MT/Amazon S3 or HCP : HCPException occurred while fetching tiff page from Amazon S3 or HCP : " + e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled()){
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					throw new JPISException (getSMSTypeErrorCode(SMSType), message);
				}finally{
					if(removeLatch){
						try {
							latch.countDown();
						} catch (Exception e) {
						} catch (Error e){
						}
						try {
							CImageServer.mapReadLock.remove(strFileName);
						} catch (Exception e) {
						} catch (Error e){
						}
						removeLatch = false;
					}
					if(o != null){
							((InputStream)o).close();
					}
					if(fwriteStream != null){
							fwriteStream.close();
					}
					File file = new File(CImageServer.CacheDir,strFileName);
					if ( file.isFile() && file.exists() )
					{
						file.delete();
						if ( CImageServer.DebugLog.isDebugEnabled() )
						{
							CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache");
						}
					}

					if(stream != null){
						stream.close();
					}
					if (CImageServer.DebugLog.isDebugEnabled()) {
						CImageServer.DebugLog.debug("ISGetPage_MT = Before leaving the finally block : \r\n\t<VolumeId>"
								+ IsIndex.m_sVolumeId+"</VolumeId>"
								+" <VolBlockId>"+VolBlockId
								+"</VolBlockId>"
								+" <SiteId>"+SiteId+"</SiteId>"
								+" <DocIndex>"
								+IsIndex.m_nDocIndex
								+"</DocIndex>"
								+" <PageNo>"
								+PageNo+"</PageNo>"
								);
					}
					if (CImageServer.ISPACKTIMELOG)
					{
						endtime	= System.currentTimeMillis	();
						String TimeMessage = 	"Time taken for DocOffset: "+DocOffset+" and VolBlockId: " +VolBlockId +" in ISGetPage_MT"+ "\t\t" + (time2 - time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (time6 - time5) + "\t" + (time7 - time6) + "\t" + (endtime - time7) + "\tTotal Time :: " + (endtime - time1);
						CPISGeneral.ErrorLog_MT (0, 0, "ISGetPage_MT", TimeMessage, false, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISGetPage_MT/Exception", e.getMessage (), false,null,e );
			message = "ISGetPage_MT/Exception : " + e.getMessage ();
			if(handleToSMS != null)
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false,null);
			throw new JPISException (JtsCode, message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISGetPage_MT/Error", er.getMessage (), false,null,er );
			message = "ISGetPage_MT/Error : " + er.getMessage ();
			if(handleToSMS != null)
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false,null);
			throw new JPISException (JtsCode, message);
		}

	}// end of ISGetPage_MT


	/** This function gets a page of a PDF document from the appropriate		**
	 **	Storage Media Server (SMS). To perform the input/output functions,		**
	 **	this function calls the SMS functions that access the device directly	*/

	protected static void ISGetPdfPage_MT (JPISIsIndex IsIndex, short SiteId, String SiteAddress, short PortId, int VolBlockId, String VolBlockPath, int DocSize, int DocOffset, int PageNo, ByteArrayOutputStream Buf, short OldVolumeId, short DiskId, String Version, JPDBString oneDocumentPerPNFileFlag) throws JPISException
	{
		long time1=0,time2=0, time3=0, time4=0, time5=0, time6=0, time7=0, time8=0,endtime=0;
		time1 = System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = After entering ISGetPdfPage_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");

		String message = null;
		CSMSRqstr handleToSMS = null;
		JPDBString ImgFileName = new JPDBString();
		String archiveFlag = "";
		String archiveIP = "";
		String archivePort ="";

		try {
			if(!CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId, VolBlockId, SiteId, OldVolumeId, DiskId, Version, ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPdfPage_MT/BuildImageFileName", "Conversion failed while building Image File Name", false, null);
				message = "ISGetPdfPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException( -6001, message );
			}

		JPDBString SMSLabel = new JPDBString();
		JPDBString SMSFilePath = new JPDBString();
		int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
		if(Stat != 0)
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPdfPage_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
			message = "ISGetPdfPage_MT/ProcessSMSPath : Invalid SMS label length";
			throw new JPISException( -6001, message );
		}
		time2 = System.currentTimeMillis();
		SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

		CSMSFileStruct SMSFile = new CSMSFileStruct();

		String strFileName = SMSFilePath.value;
		if (oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y"))
			strFileName = strFileName + "_" + IsIndex.m_nDocIndex + "_d";
		SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value, 196610);
		SMSFile.m_nOffset = DocOffset;
		SMSFile.m_nSize   = DocSize;

		handleToSMS = new CSMSRqstr();
		time3 = System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before ISConnectToRemoteSMS_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
		
		ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId, false, null);
		time4 = System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPdfPage_MT = After ISConnectToRemoteSMS_MT and before FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");

			try
			{
				int SMSStat = handleToSMS.FetchPdfPage (SMSFile, (short)(PageNo), (short)0, Buf);
				if(SMSStat != 0 )
				{
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = FetchPdfPage failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo> <SMSStat>"+SMSStat+"</SMSStat>");

					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPdfPage_MT/FetchPdfPage", handleToSMS.m_errStr, false, null);
					message = "ISGetPdfPage_MT/FetchPdfPage : "+handleToSMS.m_errStr;
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
					if (SMSStat == 2)
					{
						//check if archive SMS flag is set
						archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
						if(null != archiveFlag && "true".equalsIgnoreCase(archiveFlag))
						{
							archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
							archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
							ISConnectToRemoteSMS_MT(handleToSMS, archiveIP, Short.valueOf(archivePort).shortValue(), false, null);
							SMSStat = handleToSMS.FetchPdfPage (SMSFile, (short)(PageNo), (short)0, Buf);
							if(SMSStat != 0 )
							{
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = FetchPage failed:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo> <SMSStat>"+SMSStat+"</SMSStat>");

								CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPage_MT/FetchPage", handleToSMS.m_errStr, false, null);
								message = "ISGetPage_MT/FetchPdfPage : "+handleToSMS.m_errStr;
								ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
								throw new JPISException(SMSStat, message);
							}
						}
					}
				}
			}
			catch(OutOfMemoryError ISExcep)
			{
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPdfPage_MT = Exception in FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");

				CPISGeneral.ErrorLog_MT(3,-6018, "ISGetPdfPage_MT", "Not enough memory available while fetching page from SMS", false, null, ISExcep);
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				message = "ISGetPdfPage_MT : Not enough memory available while fetching page from SMS";
				throw new JPISException(-6018, message);
			}
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = After FetchPdfPage:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
				
			time5 = System.currentTimeMillis();
			ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);

			endtime = System.currentTimeMillis();
			if(CImageServer.ISPACKTIMELOG)
			{
				String TimeMessage = "Time taken for DocOffset: "+DocOffset+ " and VolBlockId: "+VolBlockId+" in ISGetPdfPage_MT"+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\tTotal Time :: "+(endtime-time1);
				CPISGeneral.ErrorLog_MT(0, 0, "ISGetPdfPage_MT", TimeMessage, false, null);
			}

			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("ISGetPdfPage_MT = Before returning from\tISGetPdfPage_MT:\r\n\t<VolumeId>"+IsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+VolBlockId+"</VolBlockId> <SiteId>"+SiteId+"</SiteId> <DocIndex>"+IsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+PageNo+"</PageNo>");
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetPdfPage_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetPdfPage_MT/Exception : "+e.getMessage();
			if (handleToSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			throw new JPISException( JtsCode, message );
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetPdfPage_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetPdfPage_MT/Error : "+er.getMessage();
			if (handleToSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			throw new JPISException( JtsCode, message );
		}
	}


	protected static void ISGetPdfPage_MT(JPISIsIndex IsIndex, short SiteId,
			String SiteAddress, short PortId, int VolBlockId,
			String VolBlockPath, int DocSize, int DocOffset, int PageNo,
			ByteArrayOutputStream Buf, short OldVolumeId,
			short DiskId, String Version, String CabinetName, short SMSType,
			JtsImgSrvr JtsIsrvr, JPDBString oneDocumentPerPNFileFlag) throws JPISException
	{
		long time1 = 0;
		long time2 = 0;
		long time3 = 0;
		long time4 = 0;
		long time5 = 0;
		long time6 = 0;
		long time7 = 0;
		long time8 = 0;
		long endtime = 0;
		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled())
		{
			CImageServer.DebugLog
					.debug("ISGetPdfPage_MT = After entering ISGetPdfPage_MT:"
							+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
							+ "</VolumeId>" + " <VolBlockId>" + VolBlockId
							+ "</VolBlockId>" + " <SiteId>" + SiteId
							+ "</SiteId>" + " <DocIndex>" + IsIndex.m_nDocIndex
							+ "</DocIndex>" + " <PageNo>" + PageNo
							+ "</PageNo>");
		}
		String message = null;
		CSMSRqstr handleToSMS = null;
		OutputStream stream=null;
		JPDBString ImgFileName = new JPDBString();
		boolean success;
		try
		{
			success = CPISGeneral.BuildImageFileName(IsIndex.m_sVolumeId,
					VolBlockId, SiteId, OldVolumeId, DiskId, Version,
					ImgFileName);
			if (!success)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPdfPage_MT/"
						+ "BuildImageFileName",
						"Conversion failed while building Image File Name",
						false, null);
				message = "ISGetPdfPage_MT/"
						+ "BuildImageFileName"
						+ " : Conversion failed while"
						+ " building Image File Name";
				throw new JPISException(-6001, message);
			}
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel,
					SMSFilePath);
			if (Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3, -6001, "ISGetPdfPage_MT/"
						+ "ProcessSMSPath", "Invalid SMS label length", false,
						null);
				message = "ISGetPdfPage_MT/"
						+ "ProcessSMSPath" + " : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}
			time2 = System.currentTimeMillis();
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			if(SMSType!=2&&SMSType!=3 && SMSType!=4){
				CSMSFileStruct SMSFile = new CSMSFileStruct();
				String strFileName = SMSFilePath.value;
				
				if(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")){
					strFileName	= new StringBuilder(strFileName)
									.append("_")
									.append(IsIndex.m_nDocIndex)
									.append("_d")
									.toString();
				}
				SMSFile.SetFileAttributes(strFileName, SMSLabel.value,
						196610);
				SMSFile.m_nOffset = DocOffset;
				SMSFile.m_nSize = DocSize;
				
				handleToSMS = new CSMSRqstr();
				time3 = System.currentTimeMillis();
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = Before ISConnectToRemoteSMS_MT:"
									+ "\r\n\t<VolumeId>"
									+ IsIndex.m_sVolumeId
									+ "</VolumeId>"
									+ " <VolBlockId>"
									+ VolBlockId
									+ "</VolBlockId>"
									+ " <SiteId>"
									+ SiteId
									+ "</SiteId>"
									+ " <DocIndex>"
									+ IsIndex.m_nDocIndex
									+ "</DocIndex>"
									+ " <PageNo>"
									+ PageNo
									+ "</PageNo>");
				}
				ISConnectToRemoteSMS_MT(handleToSMS, SiteAddress, PortId,
						false, null);
				time4 = System.currentTimeMillis();
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = After ISConnectToRemoteSMS_MT and before FetchPdfPage:"
									+ "\r\n\t<VolumeId>"
									+ IsIndex.m_sVolumeId
									+ "</VolumeId>"
									+ " <VolBlockId>"
									+ VolBlockId
									+ "</VolBlockId>"
									+ " <SiteId>"
									+ SiteId
									+ "</SiteId>"
									+ " <DocIndex>"
									+ IsIndex.m_nDocIndex
									+ "</DocIndex>"
									+ " <PageNo>"
									+ PageNo
									+ "</PageNo>");
				}
				try
				{
					int SMSStat = handleToSMS.FetchPdfPage(SMSFile,
							(short) PageNo, (short) 0, Buf);
					if (SMSStat != 0)
					{
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog
									.debug("ISGetPdfPage_MT = FetchPdfPage failed:"
											+ "\r\n\t<VolumeId>"
											+ IsIndex.m_sVolumeId
											+ "</VolumeId>"
											+ " <VolBlockId>"
											+ VolBlockId
											+ "</VolBlockId>"
											+ " <SiteId>"
											+ SiteId
											+ "</SiteId>"
											+ " <DocIndex>"
											+ IsIndex.m_nDocIndex
											+ "</DocIndex>"
											+ " <PageNo>"
											+ PageNo
											+ "</PageNo>"
											+ " <SMSStat>"
											+ SMSStat
											+ "</SMSStat>");
						}
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPdfPage_MT/"
								+ "FetchPdfPage", handleToSMS.m_errStr, false,
								null);
						message = "ISGetPdfPage_MT/"
								+ "FetchPdfPage" + " : "
								+ handleToSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
						if(SMSStat == 2){
							String archiveFlag="";
							String archiveIP = "" ;
							String archivePort = "";
							archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag != null && "true".equalsIgnoreCase(archiveFlag)){
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
								ISConnectToRemoteSMS_MT(handleToSMS,archiveIP , Short.valueOf(archivePort), false,
										null);
								SMSStat = handleToSMS.FetchPdfPage(SMSFile,
										(short) PageNo, (short) 0, Buf);
								if (SMSStat != 0)
								{
									if (CImageServer.DebugLog.isDebugEnabled())
									{
										CImageServer.DebugLog
												.debug("ISGetPage_MT = FetchPage failed:"
														+ "\r\n\t<VolumeId>"
														+ IsIndex.m_sVolumeId
														+ "</VolumeId>"
														+ " <VolBlockId>"
														+ VolBlockId
														+ "</VolBlockId>"
														+ " <SiteId>"
														+ SiteId
														+ "</SiteId>"
														+ " <DocIndex>"
														+ IsIndex.m_nDocIndex
														+ "</DocIndex>"
														+ " <PageNo>"
														+ PageNo
														+ "</PageNo>"
														+ " <SMSStat>"
														+ SMSStat
														+ "</SMSStat>");
									}
									CPISGeneral.ErrorLog_MT(1, SMSStat,
											"ISGetPage_MT/" + "FetchPage",
											handleToSMS.m_errStr, false, null);
									message = "ISGetPage_MT/"
											+ "FetchPdfPage" + " : "
											+ handleToSMS.m_errStr;
									ISDisconnectFromRemoteSMS_MT(handleToSMS,
											false, null);
									throw new JPISException(SMSStat, message);
								}
							}
						}
					}
				}
				catch (OutOfMemoryError ISExcep)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
								.debug("ISGetPdfPage_MT = Exception in FetchPdfPage:"
										+ "\r\n\t<VolumeId>"
										+ IsIndex.m_sVolumeId
										+ "</VolumeId>"
										+ " <VolBlockId>"
										+ VolBlockId
										+ "</VolBlockId>"
										+ " <SiteId>"
										+ SiteId
										+ "</SiteId>"
										+ " <DocIndex>"
										+ IsIndex.m_nDocIndex
										+ "</DocIndex>"
										+ " <PageNo>"
										+ PageNo
										+ "</PageNo>");
					}
					CPISGeneral.ErrorLog_MT(3, -6018, "ISGetPdfPage_MT",
							"Not enough memory available while fetching page from SMS",
							false, null, ISExcep);
					ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
					message = "ISGetPdfPage_MT"
							+ " : Not enough memory available while fetching page from SMS";
					throw new JPISException(-6018, message);
				}
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = After FetchPdfPage:"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
				}
				time5 = System.currentTimeMillis();
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
				endtime = System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG){
					String TimeMessage = "Time taken for DocOffset: " + DocOffset + " and VolBlockId: " + VolBlockId + " in ISGetPdfPage_MT"
							+ "\t\t" + (time2 - time1) + "\t" + (time3 - time2) + "\t"
							+ (time4 - time3) + "\t" + (time5 - time4) + "\t"
							+ (endtime - time5) + "\tTotal Time :: "
							+ (endtime - time1);
					CPISGeneral.ErrorLog_MT(0, 0, "ISGetPdfPage_MT",
							TimeMessage, false, null);
				}
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = Before returning from\tISGetPdfPage_MT:"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
				}
			
			}
			else
			{
				
				String strFileName	= new StringBuilder(CabinetName)
							.append("_")
							.append(SMSFilePath.value)
							.append("_")
							.append(DocOffset)
							.toString();
				File tempFile 		= new File(CImageServer.CacheDir,
											   strFileName);
				FileOutputStream fwriteStream = null;
				Object o = null;
				CountDownLatch latch = null;
				boolean removeLatch = false;
				String smsName = null;
				String folderName = null;
				
				int pos = SMSLabel.value.indexOf(":", 0);
				if(pos == -1){
					smsName = SMSLabel.value;
					folderName = "";
				}
				else{  
					smsName = SMSLabel.value.substring(0, pos);
					folderName = SMSLabel.value.substring(pos+1);
				}
			    try{
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = before checking for pdf in local cache dir :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
				}
				if(!tempFile.exists() || tempFile.length() != DocSize){
					// The first thread registers a latch and downloads the file; later threads wait on it.
					latch = CImageServer.mapReadLock.get(strFileName);
					if(latch == null){
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog
									.debug("ISGetPage_MT = adding latch to map : "	+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
										+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo + "</PageNo>");
						}
						latch = new CountDownLatch(1);
						removeLatch = true;
						CImageServer.mapReadLock.put(strFileName, latch);

						if(!CImageServer.cachePageDocs){
							Integer counter = (Integer) CImageServer.PageMap.get(strFileName);
							if(counter == null)
								counter = new Integer(1);
							else
								counter = new Integer(counter.intValue() + 1);
							CImageServer.PageMap.put(strFileName, counter);
						}
						if (SMSType == 2)
                        {
								AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
								time3 = System.currentTimeMillis();
								if (CImageServer.DebugLog.isDebugEnabled())
								{
									CImageServer.DebugLog
											.debug("ISGetPdfPage_MT = after fetching Amazon S3 or HCP object :"
													+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
													+ "</VolumeId>" + " <VolBlockId>"
													+ VolBlockId + "</VolBlockId>"
													+ " <SiteId>" + SiteId + "</SiteId>"
													+ " <DocIndex>" + IsIndex.m_nDocIndex
													+ "</DocIndex>" + " <PageNo>" + PageNo + "</PageNo>");
								}

							S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
							time4 = System.currentTimeMillis();
							o = object.getObjectContent();
						}
                        else if (SMSType == 3)
						{
								HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, SiteId, JtsIsrvr);
								time3 = System.currentTimeMillis();
								if (CImageServer.DebugLog.isDebugEnabled())
								{
									CImageServer.DebugLog
											.debug("ISGetPdfPage_MT = after fetching Amazon S3 or HCP object :"
													+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
													+ "</VolumeId>" + " <VolBlockId>"
													+ VolBlockId + "</VolBlockId>"
													+ " <SiteId>" + SiteId + "</SiteId>"
													+ " <DocIndex>" + IsIndex.m_nDocIndex
													+ "</DocIndex>" + " <PageNo>" + PageNo + "</PageNo>");
								}

							HCPObject object = hcpClient.getObject(smsName, strFileName);
							time4 = System.currentTimeMillis();
							o = object.getObjectContent();
						}
						else
						{
						    CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, SiteId, JtsIsrvr);
							time5 = System.currentTimeMillis();
					        CloudBlobContainer container = serviceClient.getContainerReference(smsName);
					        CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
							blob.downloadAttributes();
							stream = new ByteArrayOutputStream();
							blob.download(stream);
					        o=new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());
						}
						fwriteStream 	= new FileOutputStream(tempFile);
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog
									.debug("ISGetPdfPage_MT = before reading from Amazon S3 or HCP or Azure stream :"
											+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
											+ "</VolumeId>" + " <VolBlockId>"
											+ VolBlockId + "</VolBlockId>"
											+ " <SiteId>" + SiteId + "</SiteId>"
											+ " <DocIndex>" + IsIndex.m_nDocIndex
											+ "</DocIndex>" + " <PageNo>" + PageNo
											+ "</PageNo>");
						}
						time5 = System.currentTimeMillis();
						int		BytesToBeRead		  = DocSize;
						int     chkSize               = 634880;
						int		bytesRead			  = 0;
						byte    outData[]             = null;
						
						if(DocSize < 634880)
							outData = new byte[DocSize];
						else
							outData =  new byte[634880];
						while(BytesToBeRead > 0){
						
							if (634880 > BytesToBeRead) {
								chkSize = BytesToBeRead;
							}
							
	                        int actualBytesReadFromTheFile = 0;
	                        
	                        actualBytesReadFromTheFile = ((InputStream)o).read(outData,0,chkSize);
	                            
	                               if ( actualBytesReadFromTheFile == -1 )
	                               {
	                                      CPISGeneral.ErrorLog_MT(
	                                                            getSMSTypeErrorCode(SMSType), 
	                                                            -6012, 
	                                                            "ISGetPdfPage_MT/Amazon S3 or HCP or Azure", 
	                                                            " Read not completed : ", 
	                                                            false, 
	                                                            null,
	                                                            null);
	
	                                      message = "ISGetPdfPage_MT/Amazon S3 or HCP or Azure : Read not completed : ";
	                                      if (CImageServer.DebugLog.isDebugEnabled())
	                                      {
	                                    	  CImageServer.DebugLog
	                                    	  		.debug("ISGetPdfPage_MT = " + message + " :"
	                                    	  				+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
	                                    	  				+ "</VolumeId>" + " <VolBlockId>"
	                                    	  				+ VolBlockId + "</VolBlockId>"
	                                    	  				+ " <SiteId>" + SiteId + "</SiteId>"
	                                    	  				+ " <DocIndex>" + IsIndex.m_nDocIndex
	                                    	  				+ "</DocIndex>" + " <PageNo>" + PageNo
	                                    	  				+ "</PageNo>");
	                                      }
	                                      throw new JPISException(-6012, message);
	                               }
	                               if ( actualBytesReadFromTheFile == 0)
	                               {
	                            		   CPISGeneral.ErrorLog_MT(
	                            				   getSMSTypeErrorCode(SMSType),
	                            				   -6012,
	                            				   "ISGetPdfPage_MT/Amazon S3 or HCP  or Azure",
	                            				   " File Read returned 0 bytes : ",
	                            				   false,
	                            				   null,
	                            				   null);

	                            		   message = "ISGetPdfPage_MT/Amazon S3 or HCP  or Azure : File Read returned 0 bytes : ";
	                            		   if (CImageServer.DebugLog.isDebugEnabled())
	                            		   {
	                            			   CImageServer.DebugLog
	                            			   		.debug("ISGetPdfPage_MT = "	+ message + " :"
		                            			   				+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
		                            			   				+ "</VolumeId>" + " <VolBlockId>"
		                            			   				+ VolBlockId + "</VolBlockId>"
		                            			   				+ " <SiteId>" + SiteId + "</SiteId>"
		                            			   				+ " <DocIndex>" + IsIndex.m_nDocIndex
		                            			   				+ "</DocIndex>" + " <PageNo>" + PageNo
		                            			   				+ "</PageNo>");
	                            		   }
	                            		   continue;
	                               }
	                               else
								   {
										   fwriteStream.write(outData, 0,actualBytesReadFromTheFile);
										   BytesToBeRead = BytesToBeRead - actualBytesReadFromTheFile;
										   bytesRead	  = bytesRead + actualBytesReadFromTheFile;
								   }
						}
						if(bytesRead != DocSize){
								CPISGeneral.ErrorLog_MT(
	                                                            getSMSTypeErrorCode(SMSType), 
	                                                            -6012, 
	                                                            "ISGetPdfPage_MT/Amazon S3 or HCP  or Azure", 
	                                                            " Read not completed : ", 
	                                                            false, 
	                                                            null,
	                                                            null);
	
	                                      message = "ISGetPdfPage_MT/Amazon S3 or HCP  or Azure : Read not completed : ";
	                                      if (CImageServer.DebugLog.isDebugEnabled())
	                                      {
	                                    	  CImageServer.DebugLog
	                                    	  		.debug("ISGetPdfPage_MT = "	+ message + " :"
		                                    	  				+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
		                                    	  				+ "</VolumeId>" + " <VolBlockId>"
		                                    	  				+ VolBlockId + "</VolBlockId>"
		                                    	  				+ " <SiteId>" + SiteId + "</SiteId>"
		                                    	  				+ " <DocIndex>" + IsIndex.m_nDocIndex
		                                    	  				+ "</DocIndex>" + " <PageNo>" + PageNo
		                                    	  				+ "</PageNo>");
	                                      }
	                                      throw new JPISException(getSMSTypeErrorCode(SMSType), message);
						}
						fwriteStream.flush();
						time6 = System.currentTimeMillis();
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog
									.debug("ISGetPdfPage_MT = after reading from Amazon S3 or HCP  or Azure stream :"
											+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
											+ "</VolumeId>" + " <VolBlockId>"
											+ VolBlockId + "</VolBlockId>"
											+ " <SiteId>" + SiteId + "</SiteId>"
											+ " <DocIndex>" + IsIndex.m_nDocIndex
											+ "</DocIndex>" + " <PageNo>" + PageNo
											+ "</PageNo>");
						}
							latch.countDown();

						CImageServer.mapReadLock.remove(strFileName); 
						removeLatch = false;
					}
					else{
						if(!CImageServer.cachePageDocs){
							Integer counter = (Integer) CImageServer.PageMap.get(strFileName);
							if(counter == null)
								counter = new Integer(1);
							else
								counter = new Integer(counter.intValue() + 1);
							CImageServer.PageMap.put(strFileName, counter);
						}
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog
									.debug("ISGetPdfPage_MT = In wait state :"
											+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
											+ "</VolumeId>" + " <VolBlockId>"
											+ VolBlockId + "</VolBlockId>"
											+ " <SiteId>" + SiteId + "</SiteId>"
											+ " <DocIndex>" + IsIndex.m_nDocIndex
											+ "</DocIndex>" + " <PageNo>" + PageNo
											+ "</PageNo>");
						}
						try{
							latch.await();
						}
						catch(InterruptedException iex){
						
						}
						if(!tempFile.exists() || tempFile.length() != DocSize)
						{
											CPISGeneral.ErrorLog_MT(
	                            					getSMSTypeErrorCode(SMSType), 
	                            					-6012, 
	                            					"ISGetPdfPage_MT/Amazon S3 or HCP  or Azure", 
	                            					" Read not completed. Retry. : ", 
	                            					false, 
	                            					null,
	                            					null);
	
											message = "ISGetPdfPage_MT/Amazon S3 or HCP  or Azure : Read not completed Retry. : ";
			                            	if (CImageServer.DebugLog.isDebugEnabled())
			                            	{
			                            		   CImageServer.DebugLog
			                            		   		.debug("ISGetPdfPage_MT = "	+ message + " :"
				                            		   				+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
				                            		   				+ "</VolumeId>" + " <VolBlockId>"
				                            		   				+ VolBlockId + "</VolBlockId>"
				                            		   				+ " <SiteId>" + SiteId + "</SiteId>"
				                            		   				+ " <DocIndex>" + IsIndex.m_nDocIndex
				                            		   				+ "</DocIndex>" + " <PageNo>" + PageNo
				                            		   				+ "</PageNo>");
			                            	}
			                            	throw new JPISException(getSMSTypeErrorCode(SMSType), message);
						}
					}
				}
				time7 = System.currentTimeMillis();
				byte[] data = new byte[(int)tempFile.length()];
				DataInputStream inputStream= new DataInputStream(new FileInputStream(tempFile.getAbsolutePath()));
				inputStream.skipBytes(0);
				inputStream.readFully(data);
				inputStream.close();
				PDF pdfReader = PDF.getPDFInReadMode(data, null);
				pdfReader.extractPage(PageNo,Buf);
				time8 = System.currentTimeMillis();
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog
								.debug("ISGetPdfPage_MT = after fetching the pdf page :"
										+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
										+ "</VolumeId>" + " <VolBlockId>"
										+ VolBlockId + "</VolBlockId>"
										+ " <SiteId>" + SiteId + "</SiteId>"
										+ " <DocIndex>" + IsIndex.m_nDocIndex
										+ "</DocIndex>" + " <PageNo>" + PageNo
										+ "</PageNo>");
				}
				if(!CImageServer.cachePageDocs){
					tempFile.delete();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
					CImageServer.DebugLog
						.debug("ISGetPdfPage_MT = after deleting from the pdf from local cache dir :"
										+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
										+ "</VolumeId>" + " <VolBlockId>"
										+ VolBlockId + "</VolBlockId>"
										+ " <SiteId>" + SiteId + "</SiteId>"
										+ " <DocIndex>" + IsIndex.m_nDocIndex
										+ "</DocIndex>" + " <PageNo>" + PageNo
										+ "</PageNo>");
					}
				}
			  }catch(FileNotFoundException e){
					CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(SMSType),
					-6004,
					"ISGetPage_MT/Amazon S3 or HCP  or Azure",
					"Exception occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage(),
					false,
					null,
					e);

					message = "ISGetPdfPage_MT/Amazon S3 or HCP  or Azure : Exception occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = "	+ message + " :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
					}
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			  }catch(NGIMException e){
				    if(e.getErrorCode()==-7372){
				    	PdfUtils.RetrieveISPagePDF(tempFile.getAbsolutePath(),0,(int)tempFile.length(),PageNo,Buf,1);
				    }else{
						CPISGeneral.ErrorLog_MT(
						getSMSTypeErrorCode(SMSType),
						getSMSTypeErrorCode(SMSType),
						"ISGetPdfPage_MT/Amazon S3 or HCP or Azure",
						" NGIMException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage(),
						false,
						null,
						e);

						message = "ISGetPdfPage_MT/Amazon S3 or HCP or Azure: NGIMException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage();
						if (CImageServer.DebugLog.isDebugEnabled())
						{
							CImageServer.DebugLog
									.debug("ISGetPdfPage_MT = "	+ message + " :"
											+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
											+ "</VolumeId>" + " <VolBlockId>"
											+ VolBlockId + "</VolBlockId>"
											+ " <SiteId>" + SiteId + "</SiteId>"
											+ " <DocIndex>" + IsIndex.m_nDocIndex
											+ "</DocIndex>" + " <PageNo>" + PageNo
											+ "</PageNo>");
						}
						throw new JPISException(-6012, message);
				    }
			  }catch(IOException e){
				    CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(SMSType),
					-6012,
					"ISGetPdfPage_MT/Amazon S3 or HCP or Azure",
					" IOException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage(),
					false,
					null,
					e);

					message = "ISGetPdfPage_MT/Amazon S3 or HCP or Azure : IOException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = "	+ message + " :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
					}
					throw new JPISException(-6012, message);
			  }catch(OutOfMemoryError e){
				  CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(SMSType),
					-6018,
					"ISGetPdfPage_MT/Amazon S3 or HCP or Azure",
					" OutOfMemoryError occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage(),
					false,
					null,
					e);

					message = "ISGetPdfPage_MT/Amazon S3 or HCP or Azure : OutOfMemoryError occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = "	+ message + " :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
					}
					throw new JPISException(-6012, message);	  
			  }catch(AmazonServiceException e){
					CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(SMSType),
					getSMSTypeErrorCode(SMSType),
					"ISGetPdfPage_MT/Amazon S3 or HCP",
					" AmazonServiceException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage(),
					false,
					null,
					e);

					message = "ISGetPdfPage_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = "	+ message + " :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
					}
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			  }catch(AmazonClientException e){
				CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(SMSType),
					getSMSTypeErrorCode(SMSType),
					"ISGetPdfPage_MT/Amazon S3 or HCP",
					" AmazonClientException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage(),
					false,
					null,
					e);

					message = "ISGetPdfPage_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
										.debug("ISGetPdfPage_MT = "	+ message + " :"
												+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
												+ "</VolumeId>" + " <VolBlockId>"
												+ VolBlockId + "</VolBlockId>"
												+ " <SiteId>" + SiteId + "</SiteId>"
												+ " <DocIndex>" + IsIndex.m_nDocIndex
												+ "</DocIndex>" + " <PageNo>" + PageNo
												+ "</PageNo>");
								  }
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			  }catch(StorageException e){
				CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(SMSType),
					getSMSTypeErrorCode(SMSType),
					"ISGetPdfPage_MT/Azure",
					" StorageException occurred while fetching pdf page from Azure : "+e.getMessage(),
					false,
					null,
					e);

					message = "ISGetPdfPage_MT/Azure : StorageException occurred while fetching pdf page from Azure : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = "	+ message + " :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
					}
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			  }catch(HCPException e){
					CPISGeneral.ErrorLog_MT(
					getSMSTypeErrorCode(SMSType),
					getSMSTypeErrorCode(SMSType),
					"ISGetPdfPage_MT/Amazon S3 or HCP",
					" HCPException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage(),
					false,
					null,
					e);

					message = "ISGetPdfPage_MT/Amazon S3 or HCP : HCPException occurred while fetching pdf page from Amazon S3 or HCP : "+e.getMessage();
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = "	+ message + " :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
					}
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			
			   }finally{
					if(removeLatch){
					   try{
						  latch.countDown();
					   }catch(Exception exp){
					   }catch(Error err){
					   }
					   try{
						CImageServer.mapReadLock.remove(strFileName);
					   }catch(Exception exp){
					   }catch(Error err){
					   }
					   removeLatch = false;
				    }
					if(o != null){
						((InputStream)o).close();
					}
			
					if(fwriteStream != null){
						fwriteStream.close();
					}
					File file = new File(CImageServer.CacheDir,strFileName);
					if(file.isFile() && file.exists()){
						file.delete();
						CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache");
					}
					if(stream!=null){
						stream.close();
					}
					if (CImageServer.DebugLog.isDebugEnabled())
					{
						CImageServer.DebugLog
							.debug("ISGetPdfPage_MT = before returning from finally block :"
									+ "\r\n\t<VolumeId>" + IsIndex.m_sVolumeId
									+ "</VolumeId>" + " <VolBlockId>"
									+ VolBlockId + "</VolBlockId>"
									+ " <SiteId>" + SiteId + "</SiteId>"
									+ " <DocIndex>" + IsIndex.m_nDocIndex
									+ "</DocIndex>" + " <PageNo>" + PageNo
									+ "</PageNo>");
					}
					endtime = System.currentTimeMillis();
					
					if(CImageServer.ISPACKTIMELOG){
						String TimeMessage = "Time taken for DocOffset: " + DocOffset + " and VolBlockId: " + VolBlockId + " in ISGetPdfPage_MT"
								+ "\t\t" + (time2 - time1) + "\t" + (time3 - time2) + "\t"
								+ (time4 - time3) + "\t" + (time5 - time4) + "\t"
								+ (time6 - time5) + "\t" + (time7 - time6) + "\t"
								+ (time8 - time7) + "\t"+ (endtime - time8)+ "\tTotal Time :: "
								+ (endtime - time1);
						CPISGeneral.ErrorLog_MT(0, 0, "ISGetPdfPage_MT",
								TimeMessage, false, null);
					}
			  }
					
			}
		}
		catch (Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral
					.ErrorLog_MT(-1000, JtsCode, "ISGetPdfPage_MT/Exception",
							e.getMessage(), false, null, e);
			message = "ISGetPdfPage_MT" + "/Exception : " + e.getMessage();
			if (handleToSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
		catch (Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetPdfPage_MT/Error",
					er.getMessage(), false, null, er);
			message = "ISGetPdfPage_MT" + "/Error : " + er.getMessage();
			if (handleToSMS != null)
			{
				ISDisconnectFromRemoteSMS_MT(handleToSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
	}

    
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


	protected static void ISGetPage_MT(JPISIsIndex JPISIsIndex, short sSiteId, String sSiteAddress, short sPortId,
			   int nVolBlockId, String sVolBlockPath, int nDocSize,
			   int nDocOffset, int nStartPageNo, int nEndPageNo, ByteArrayOutputStream Buf, 
			   short nOldVolumeId, short nDiskId, String strVersion, String strCabinetName,
			   short nSMSType, JtsImgSrvr jtsIsrvr, JPDBString oneDocumentPerPNFileFlag) throws JPISException {
		
		long time1 = 0;
		long time2 = 0;
		long time3 = 0;
		long time4 = 0;
		long time5 = 0;
		long time6 = 0;
		long time7 = 0;
		long time8 = 0;
		long time9 = 0;
		long endtime = 0;
		
		time1=System.currentTimeMillis();
		
		if(CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("ISGetPage_MT = After entering ISGetPage_MT:\r\n"+
					"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
		
		String message = null;
		JPDBString					ImgFileName;
		
		CSMSRqstr	hRemote = null;
		OutputStream stream=null;
				
		ImgFileName	= new JPDBString();
		try {
			
			/* Build doc file name from volume id, volume block id, site id, and version */		
			if(!CPISGeneral.BuildImageFileName(JPISIsIndex.m_sVolumeId, nVolBlockId,
											sSiteId, nOldVolumeId, nDiskId, strVersion, ImgFileName)) {

				CPISGeneral.ErrorLog_MT(3, -6001,
								"ISGetPage_MT/BuildImageFileName",
								"Conversion failed while building Image File Name", false, null);
				message = "ISGetPage_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
		
			JPDBString		SMSLabel, SMSFilePath;
			SMSLabel		= new JPDBString();
			SMSFilePath		= new JPDBString();
			/* Process volume block path to get SMS label and file path */
			int Stat = CPISGeneral.ProcessSMSPath(sVolBlockPath, SMSLabel, SMSFilePath);

			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, -6001,
								"ISGetPage_MT/ProcessSMSPath",
								"Invalid SMS label length", false, null);
				message = "ISGetPage_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(-6001, message);
			}
			
			time2=System.currentTimeMillis();
			CSMSFileStruct	SMSFile;
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			String strFileName =  SMSFilePath.value;
			if(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
				strFileName =  strFileName + "_" +  JPISIsIndex.m_nDocIndex  + "_d";
			}

			if((nSMSType == 2) || (nSMSType == 3) || (nSMSType == 4)) {
				strFileName = strCabinetName + "_" + SMSFilePath.value+ "_" + nDocOffset ;
				//check whether the file is present in temp dir : If absent then call reading code 
				//else do not call reading code.
				
				File tempFile = new File(CImageServer.CacheDir, strFileName);
				FileOutputStream fwriteStream = null;
				InputStream inputstream = null;
				FileOutputStream fout = null;
				FileInputStream fin = null;
				long seed = System.currentTimeMillis();
				File SrcFile = new File(CImageServer.CacheDir,strFileName+"_retrieveSrcPage"+"tif"+new Random(seed).nextInt());
				File DestFile = new File(CImageServer.CacheDir,strFileName+"_retrieveDestPage"+"tif"+new Random(seed).nextInt());
				CountDownLatch latch = null;
				boolean removeLatch = false;
				String smsName = null;
				String folderName = null;
				
				/*
				SMS label is the bucket name, optionally followed by ":" and a folder
				e.g - bucket-1:hcp
						or 
					  bucket-1:hcp/hcpfolder
				 */
				int pos = SMSLabel.value.indexOf(":", 0);
				if(pos == -1) {
					smsName = SMSLabel.value;
					folderName = "";
				}
				else {
					smsName = SMSLabel.value.substring(0, pos);
					folderName  = SMSLabel.value.substring(pos+1);										
				}
				/* Download the file into the cache dir if needed, then extract the pages */
				try {
					
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = before checking for image in local cache dir :\r\n"+
								"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					//only one thread downloads a given file, the others wait on its latch
					if(!tempFile.exists() || tempFile.length() != nDocSize) {							
							latch = CImageServer.mapReadLock.get(strFileName);
							if(latch == null) {
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = adding latch to map :\r\n"+
											"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
								latch = new CountDownLatch(1);
								CImageServer.mapReadLock.put(strFileName, latch);
								removeLatch = true;
								if(!CImageServer.cachePageDocs) {
									Integer counter = (Integer) CImageServer.PageMap.get(strFileName);
									if(counter == null ) {
										counter = new Integer(1);									
									}
									else {
										counter = new Integer(counter.intValue() + 1);
									}
									CImageServer.PageMap.put(strFileName, counter);
								}
								S3Object object = null;
								HCPObject hcpObject = null;
								CloudBlockBlob blob = null;
								if(nSMSType == 2) {
										AmazonS3 objS3 = CImageServer.JPISGetAS3Object(strCabinetName,sSiteId,jtsIsrvr);			
										time3=System.currentTimeMillis();
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = after fetching Amazon S3 or HCP object :\r\n"+
													"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
										
										/**
										 * The S3 object key is prefixed with the folder part of the label.
										 */
								 		object = objS3.getObject(smsName,folderName+"/"+strFileName);
								 		time4=System.currentTimeMillis();
										inputstream=object.getObjectContent();
								}
								else if (nSMSType == 3) {
		
								 	/**
									 * for HCP
									 */
									HCPClient hcpClient = CImageServer.JPISGetHCPClient(strCabinetName, sSiteId, jtsIsrvr);
									time3=System.currentTimeMillis();
									if(CImageServer.DebugLog.isDebugEnabled())
										CImageServer.DebugLog.debug("ISGetPage_MT = after fetching Amazon S3 or HCP object :\r\n"+
												"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
									hcpObject = hcpClient.getObject(smsName, strFileName);										
									time4 = System.currentTimeMillis();
									inputstream = hcpObject.getObjectContent();
								}
								else {
									/*
									 * For Azure
									 */
									CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(strCabinetName,sSiteId,jtsIsrvr);
									time5 = System.currentTimeMillis();
									CloudBlobContainer container = serviceClient.getContainerReference(smsName);
									blob = container.getBlockBlobReference(strFileName);
									blob.downloadAttributes();
									stream = new ByteArrayOutputStream();
									inputstream = new ByteArrayInputStream(((ByteArrayOutputStream) stream).toByteArray());					
								}							
																	
								fwriteStream = new FileOutputStream(tempFile);

								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = before fetching from Amazon S3 or HCP or Azure stream :\r\n"+
											"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
								time5=System.currentTimeMillis();
								
								int BytesToBeRead = 0;
								int chkSize = 634880;
								BytesToBeRead = nDocSize; 
								int actualBytesReadFromTheFile= 0;
								int bytesRead = 0;
								byte outData[] = null;
								
								if(nDocSize < 634880) {
									outData = new byte[nDocSize];
								} else {
									outData = new byte[634880];
								}
								
									while (BytesToBeRead>0)
									{
										if(634880 > BytesToBeRead) {
											chkSize = BytesToBeRead;
										}
									
								 		actualBytesReadFromTheFile = 0;
								 									
									actualBytesReadFromTheFile = inputstream.read(outData, 0, chkSize);
									
									if(actualBytesReadFromTheFile == -1) {
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
												"ISGetPage_MT/Amazon S3 or HCP or Azure",
												" Read not completed : ", false, null, null);
										message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Read not completed : ";
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n"+
													"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
										throw new JPISException(-6012,
											message);
									}								
									else if (actualBytesReadFromTheFile == 0) {
										CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
												"ISGetPage_MT/Amazon S3 or HCP or Azure",
												" File Read returned 0 bytes : ", false, null, null);
										message = "ISGetPage_MT/Amazon S3 or HCP or Azure : File Read returned 0 bytes : ";
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n"+
													"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
									}
									
									fwriteStream.write(outData, 0, actualBytesReadFromTheFile);
									BytesToBeRead -= actualBytesReadFromTheFile;
									bytesRead = bytesRead + actualBytesReadFromTheFile;
																	
									}							
								
							if(bytesRead != nDocSize)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
										"ISGetPage_MT/Amazon S3 or HCP or Azure",
										" Read not completed : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Read not completed : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" :\r\n"+
											"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
								throw new JPISException(getSMSTypeErrorCode(nSMSType), 
										message);
							}
							fwriteStream.flush();
							time6=System.currentTimeMillis();
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = after fetching from Amazon S3 or HCP or Azure stream :\r\n"+
										"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
							latch.countDown();
							CImageServer.mapReadLock.remove(strFileName);
							removeLatch = false;
						}
						else {
							if(!CImageServer.cachePageDocs) {
								Integer counter = (Integer) CImageServer.PageMap.get(strFileName);
								if(counter == null ) {
									counter = new Integer(1);
								}
								else {
									counter = new Integer(counter.intValue() + 1);
								}
								CImageServer.PageMap.put(strFileName, counter);
							}
							
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT =  In wait state : "+
										"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
							try {
								latch.await();
							}
							catch(InterruptedException iex) {
								
							}
							if(!tempFile.exists() || tempFile.length() != nDocSize) {
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
										"ISGetPage_MT/Amazon S3 or HCP or Azure",
										" Read not completed. Retry. : ", false, null, null);
								message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Read not completed Retry. : ";
								if(CImageServer.DebugLog.isDebugEnabled())
									CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
								throw new JPISException(getSMSTypeErrorCode(nSMSType),
										message);
							}
						}
					}

					time7=System.currentTimeMillis();
					ByteArrayOutputStream outData = new ByteArrayOutputStream();
					int cnt = 0;
					for(cnt = nStartPageNo; cnt <= nEndPageNo; cnt++) {
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPage_MT = before fetching image for page no : "+cnt+
									"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
						Tif6.retrieveTif6Page(tempFile.getAbsolutePath(), cnt, outData);

						if(cnt == nStartPageNo) {
							fout = new FileOutputStream(DestFile);
							byte[] abyte0 = outData.toByteArray();
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
						} else {
							//write the current page to a temp tiff file
							//append this file to the destination tiff file
							fout = new FileOutputStream(SrcFile);
							byte[] abyte0 = outData.toByteArray();
							// write buffer to stream
							fout.write(abyte0);
							outData.reset();
							fout.close();
							fout = null;
							Tif6.appendTif6IntoTif6(SrcFile.getAbsolutePath(), DestFile.getAbsolutePath());
						}
					}
					time8=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = before fetching image from temporary dest file : "+
								"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					
					fin = new FileInputStream(DestFile);
					int ch;
					while((ch = fin.read()) != -1) {
						Buf.write(ch);
					}
					fin.close();
					fin = null;
					time9=System.currentTimeMillis();
				}catch(FileNotFoundException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6004,
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							"Exception occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure : Exception occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType), 
							message);

				}catch(IllegalAccessException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							" IllegalAccessException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure : IllegalAccessException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (NGIMException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							" NGIMException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP or Azure: NGIMException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (IOException e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6012,
							"ISGetPage_MT/Amazon S3 or HCP",
							" IOException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP : IOException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (OutOfMemoryError e) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), -6018,
							"ISGetPage_MT/Amazon S3 or HCP",
							" OutOfMemoryError occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);
					message = "ISGetPage_MT/Amazon S3 or HCP : OutOfMemoryError occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(-6012,
							message);
				}
				catch (AmazonServiceException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP or Azure",
							" AmazonServiceException occurred while fetching tiff page range from Amazon S3 or HCP or Azure : "+e.getMessage(), false, null, e);

					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonServiceException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType),
							message);
				}
				catch (AmazonClientException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP",
							" AmazonClientException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
	
					message = "ISGetPage_MT/Amazon S3 or HCP : AmazonClientException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType),
											message);
	
				}
				catch (StorageException ex) {
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPdfPage_MT/Azure",
							" StorageException occurred while fetching pdf page from Azure : "+ex.getMessage(), false, null, ex);
					message = "ISGetPdfPage_MT/Azure : StorageException occurred while fetching pdf page from Azure : "+ex.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPdfPage_MT = "+message+" :\r\n"+
								"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <PageNo>"+nStartPageNo+"</PageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType), message);
				}
				catch (HCPException e)
				{
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(nSMSType), getSMSTypeErrorCode(nSMSType),
							"ISGetPage_MT/Amazon S3 or HCP",
							" HCPException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage(), false, null, e);
	
					message = "ISGetPage_MT/Amazon S3 or HCP : HCPException occurred while fetching tiff page range from Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = "+message+" : \r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					throw new JPISException(getSMSTypeErrorCode(nSMSType),
											message);
	
				}
				finally {
					if(removeLatch) {
							try {
								latch.countDown();
							}
							catch(Exception ex) {								 
							}
							catch(Error ex) {
							}
							finally {
								try {
									CImageServer.mapReadLock.remove(strFileName);
								}
								catch(Exception ex1) {
								}
								catch(Error ex2) {
								}
								removeLatch = false;
							}
					}
					if(inputstream != null) {
						inputstream.close();
					}
					if(fwriteStream != null) {
							fwriteStream.close();
					}
					if(fin != null) {
						fin.close();
					}
					if(fout != null) {
						fout.close();
					}
					if(SrcFile.exists()) {
						SrcFile.delete();
					}
					if(DestFile.exists()) {
						DestFile.delete();
					}
					File file=new File(CImageServer.CacheDir,strFileName);
					if(file.isFile() && file.exists()) { 
						file.delete(); 
						CImageServer.DebugLog.debug("ISGetPage_MT = After deleting file from cache");
					} 
					if(stream!=null){
						stream.close();
					}
					if(!CImageServer.cachePageDocs) {
						tempFile.delete();
						if(CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("ISGetPage_MT = after deleting from cache dir : "+
									"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
					}
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = before retruning from the finally block : "+
								"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
	
						endtime=System.currentTimeMillis();
					if(CImageServer.ISPACKTIMELOG) {
						String TimeMessage = "Time taken for DocOffset: "+nDocOffset+" and VolBlockId: "+nVolBlockId+" in ISGetPage_MT"+"\t\t"+ (time2-time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (time6 - time5) + "\t" + (time7 - time6) + "\t" + (time8 - time7) + "\t" + (time9 - time8) + "\t" + (endtime - time9) + "\tTotal Time :: " + (endtime-time1);
						CPISGeneral.ErrorLog_MT(0,0, "ISGetPage_MT",
								TimeMessage, false, null);
					}			
				}
			}// Amazon S3, HCP and Azure
			else
			{
				SMSFile = new CSMSFileStruct();			
				/* Set SMS file attributes */
				SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value,
										 196610);				
				SMSFile.m_nOffset = nDocOffset;
				SMSFile.m_nSize = nDocSize;
				
				/* Create remote SMS service handle */
				hRemote = new CSMSRqstr();

	
				time3=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = Before ISConnectToRemoteSMS_MT:\r\n"+
							"\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");

				/* Connect to remote SMS service */
				ISConnectToRemoteSMS_MT(hRemote, sSiteAddress,
								   sPortId, false, null);

				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = After ISConnectToRemoteSMS_MT and before FetchPageRange:"+
							"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
				time4=System.currentTimeMillis();
				try{
					int SMSStat = hRemote.FetchPageRange(SMSFile, (short)nStartPageNo,
					   (short)nEndPageNo, Buf);
					if(SMSStat != 0) {
							if(CImageServer.DebugLog.isDebugEnabled())
								CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:"+
									"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo> <SMSStat>"+SMSStat+"</SMSStat>");
							CPISGeneral.ErrorLog_MT(1, SMSStat,
								"ISGetPage_MT/FetchPageRange", hRemote.m_errStr,false, null);
						message = "ISGetPage_MT/FetchPageRange : "+hRemote.m_errStr;
						ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
						// on this status, retry from the archive SMS if one is configured
						if(SMSStat == 2) {
							String archiveFlag = "";
							String archiveIP = "";
							String archivePort= "";
							archiveFlag = CImageServer.readIniForSMS("ArchiveFlag");
							if(archiveFlag!= null && "true".equalsIgnoreCase(archiveFlag)) {
								archiveIP = CImageServer.readIniForSMS("ArchiveSMSIp");
								archivePort = CImageServer.readIniForSMS("ArchiveSMSPort");
								ISConnectToRemoteSMS_MT(hRemote, archiveIP,
										 Short.valueOf(archivePort), false,null);
									SMSStat = hRemote.FetchPageRange(SMSFile, (short)nStartPageNo,
										 (short)nEndPageNo, Buf);
								if(SMSStat != 0) {					
										if(CImageServer.DebugLog.isDebugEnabled())
											CImageServer.DebugLog.debug("ISGetPage_MT = FetchPageRange failed:"+
												"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo> <SMSStat>"+SMSStat+"</SMSStat>");
										CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetPage_MT/FetchPage", hRemote.m_errStr, false, null);
									message = "ISGetPage_MT/FetchPageRange : "+hRemote.m_errStr;
									ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
									throw new JPISException(SMSStat, message);
								}
							}
						}
					}
				} catch(OutOfMemoryError ISExcep) {
					if(CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("ISGetPage_MT = Exception in FetchPageRange:"+
								"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
					CPISGeneral.ErrorLog_MT(3, -6018, "ISGetPage_MT", 
							"Not enough memory available while fetching pages from SMS",false, null, ISExcep);
					ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
					message = "ISGetPage_MT : Not enough memory available while fetching pages from SMS";
					throw new JPISException(-6018, message);
				}
				time5=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = After FetchPageRange:"+
							"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
				ISDisconnectFromRemoteSMS_MT(hRemote, false,null);
				endtime=System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG) {
					String TimeMessage = "Time taken for DocOffset: "+nDocOffset+" and VolBlockId: "+nVolBlockId+" in ISGetPage_MT"+"\t\t"+ (time2-time1) + "\t" + (time3 - time2) + "\t" + (time4 - time3) + "\t" + (time5 - time4) + "\t" + (endtime - time5) + "\tTotal Time :: " + (endtime-time1);
					CPISGeneral.ErrorLog_MT(0,0, "ISGetPage_MT",
							TimeMessage, false, null);
				}			
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("ISGetPage_MT = Before returning from ISGetPage_MT:"+
							"\r\n\t<VolumeId>"+JPISIsIndex.m_sVolumeId+"</VolumeId> <VolBlockId>"+nVolBlockId+"</VolBlockId> <SiteId>"+sSiteId+"</SiteId> <DocIndex>"+JPISIsIndex.m_nDocIndex+"</DocIndex> <StartPageNo>"+nStartPageNo+"</StartPageNo> <EndPageNo>"+nEndPageNo+"</EndPageNo>");
				return;
			}
		} catch (Exception e) {
			CImageServer.JerrLog.error("", e);
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								"ISGetPage_MT/Exception", e.getMessage(), false, null, e);
			message = "ISGetPage_MT/Exception : "+e.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		} catch(Error er) {
			int JtsCode = -1000;

			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
								"ISGetPage_MT/Error", er.getMessage(), false, null, er);
			message = "ISGetPage_MT/Error : "+er.getMessage();
			if(hRemote != null)
				ISDisconnectFromRemoteSMS_MT(hRemote, false, null);
			throw new JPISException(JtsCode, message);
		}

	}




protected static void ISGetDocInFile_MT(JPISIsIndex IsIndex, short ClientSite, int VolBlockId, String VolBlockPath, 
											int ReadSize, int DocOffset, String FileName, 
										short OldVolumeId, short DiskId, String Version, CSMSRqstr hRemoteSMSSrc,
										boolean RepLogFlag,RandomAccessFile repLogFile, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr, String FileExt, String FileType, JPDBString oneDocumentPerPNFileFlag)
												throws JPISException
{
long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0, endtime=0;
time1= System.currentTimeMillis();

FileOutputStream fwriteStream;

String message=null;
JPDBString ImgFileName = new JPDBString();
try{
	if(!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId, VolBlockId,
	ClientSite, OldVolumeId, DiskId, Version, ImgFileName))
	{

		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT", 
									"Conversion failed while building Image File name", RepLogFlag, repLogFile);

		message = "Conversion failed while building Image File name";
        throw  new JPISException(-6001, message);
	}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);

	if(Stat!=0){

		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT", 
									"Invalid SMS label length", RepLogFlag, repLogFile);

		message = "Invalid SMS label length";
        throw  new JPISException(-6001, message);
	}

time2= System.currentTimeMillis();

	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	CSMSFileStruct SMSFile = new CSMSFileStruct();
	String strFileName = SMSFilePath.value;
	if("V".equals(FileType) || "U".equals(FileType) ||oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
		if("V".equals(FileType) || "U".equals(FileType)){
			strFileName = strFileName +"_"+ IsIndex.m_nDocIndex + "." + FileExt;
		}else{
			strFileName = strFileName +"_"+ IsIndex.m_nDocIndex + "_d";
		}
	}

	SMSFile.SetFileAttributes(strFileName,SMSLabel.value,
							196610);

	try{
		fwriteStream= new FileOutputStream(new File(FileName));
	}
	catch(IOException excep){

        CPISGeneral.ErrorLog_MT(4, -6012, "ISGetDocInFile_MT", 
									"Exception occured while creating the file : " + FileName.trim()+". "+excep.getMessage(), RepLogFlag, repLogFile, excep);
        message = "Exception occured while creating the file : " + FileName.trim()+". "+excep.getMessage();
        throw  new JPISException(-6012, message);
	}


time3= System.currentTimeMillis();

// copy the document in fixed-size chunks, the remainder is handled below
while (ReadSize >= 634880)
{
	byte[] outData = new byte[634880];

	SMSFile.m_nOffset = DocOffset;
	SMSFile.m_nSize = 634880;

	try
	{
		int SMSStat = hRemoteSMSSrc.ReadFile(SMSFile, outData);
		if (SMSStat != 0)
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT", 
									"ReadFile"+hRemoteSMSSrc.m_errStr, RepLogFlag, repLogFile);

			message = hRemoteSMSSrc.m_errStr;
			fwriteStream.close();
			throw  new JPISException(-6001, message);
		}
	}
	catch (OutOfMemoryError ISExcep){
		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT", 
									"Not enough memory available while reading doc from SMS", RepLogFlag, repLogFile, ISExcep);
		try{
                if(fwriteStream !=null)
                fwriteStream.close();
            }
            catch(IOException expt)
            {
		}

		message = "Not enough memory available while reading doc from SMS";
                throw  new JPISException(-6001, message);
	}


	catch(IOException excep)
	{
		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT", 
									"Exception while closing the file. "+excep.getMessage(), RepLogFlag, repLogFile, excep);
		try{
				if(fwriteStream !=null)
				fwriteStream.close();
			}
			catch(IOException expt)
			{
			}
		message = "Exception while closing the file. "+excep.getMessage();
		throw  new JPISException(-6001, message);
		}

	try
	{
		fwriteStream.write(outData, 0, Array.getLength(outData));
		fwriteStream.flush();
	}
	catch(IOException ISExcep)
	{
		CPISGeneral.ErrorLog_MT(4, -6012, "ISGetDocInFile_MT",
						"Exception occured while writing to the file : " + FileName.trim()+". "+ISExcep.getMessage(), RepLogFlag, repLogFile, ISExcep);
		try{
			fwriteStream.close();
		}
		catch(IOException expt)
		{
		}
		message = "Exception occured while writing to the file : " + FileName.trim()+". "+ISExcep.getMessage();
		throw  new JPISException(-6012, message);
	}
	catch (OutOfMemoryError ISExcep){
		CPISGeneral.ErrorLog_MT(3, -6018, "ISGetDocInFile_MT",
				"Not enough memory available while preparing doc on local disk", RepLogFlag, repLogFile, ISExcep);
		try{
                        fwriteStream.close();
                }
                catch(IOException expt)
                {
		}
		message = "Not enough memory available while preparing doc on local disk. ";
                throw  new JPISException(-6018, message);

	}

	DocOffset += 634880;
	ReadSize -= 634880;

}
    time4= System.currentTimeMillis();

if(ReadSize > 0 && ReadSize < 634880)
{
    byte[] outData = new byte[ReadSize];

	SMSFile.m_nOffset = DocOffset;
	SMSFile.m_nSize = ReadSize;

    try{
		int SMSStat = hRemoteSMSSrc.ReadFile(SMSFile, outData);

		if(SMSStat !=0)
		{
			CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT",
						"ReadFile"+hRemoteSMSSrc.m_errStr, RepLogFlag, repLogFile);

			message = hRemoteSMSSrc.m_errStr;
			fwriteStream.close();
            throw  new JPISException(-6001, message);
		}
    }
	catch (OutOfMemoryError ISExcep){
		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT",
					"Not enough memory available while reading last chunk from SMS", RepLogFlag, repLogFile, ISExcep);
		try{
                if(fwriteStream !=null)
                fwriteStream.close();
            }
            catch(IOException expt)
            {
		}
        message = "Not enough memory available while reading last chunk from SMS";
                throw  new JPISException(-6001, message);
	}

    catch(IOException excep)
    {
		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT",
						"Exception occured while closing the file. "+excep.getMessage(), RepLogFlag, repLogFile, excep);
		try{
                if(fwriteStream !=null)
                fwriteStream.close();
            }
            catch(IOException expt)
            {
		}
		message = "Exception occured while closing the file. "+excep.getMessage();
		throw  new JPISException(-6001, message);
    }

    try{
		fwriteStream.write(outData, 0 , Array.getLength(outData));
		fwriteStream.flush();
        fwriteStream.close();
    }
    catch(IOException ISExcep)
    {
		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT",
					"Exception while writing to the file. "+ISExcep.getMessage(), RepLogFlag, repLogFile, ISExcep );
		try{
                if(fwriteStream !=null)
                fwriteStream.close();
            }
            catch(IOException expt)
            {
		}
        message = "Exception while writing to the file. "+ISExcep.getMessage();
                throw  new JPISException(-6001, message);

    }

	catch (OutOfMemoryError ISExcep){
		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetDocInFile_MT",
					"Not enough memory available while preparing doc on local disk", RepLogFlag, repLogFile, ISExcep);
		try{
                if(fwriteStream !=null)
                fwriteStream.close();
            }
            catch(IOException expt)
            {
		}
		message = "Not enough memory available while preparing doc on local disk";
                throw  new JPISException(-6001, message);
	}

}

try{
		fwriteStream.close();
   }
catch(IOException e){
   }

endtime= System.currentTimeMillis();
if(CImageServer.ISPACKTIMELOG)   
{
 String TimeMessage= "Time taken for DocOffset: "+ DocOffset + " and VolBlockId: "+VolBlockId+" in ISGetDocInFile_MT"
                +"\t\t"+(time2-time1) +"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(endtime-time4)+"\t"+
                        "Total Time :: "+(endtime-time1); 
                CPISGeneral.ErrorLog_MT(0,0,"ISGetDocInFile_MT",TimeMessage,false,null);

}

}
catch(Exception er)
{
int JtsCode = -1000;
CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetDocInFile_MT/Exception", er.getMessage(), false, null, er );
message = "ISGetDocInFile_MT/Exception : " + er.getMessage();
throw new JPISException(JtsCode, message );
}
catch(Error er)
{
int JtsCode = -1000;
CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetDocInFile_MT/Error", er.getMessage(), false, null, er );
message = "ISGetDocInFile_MT/Error : " + er.getMessage();
throw new JPISException(JtsCode, message);
}
}





 protected static void ISGetRemoteDocInFile_MT (JPISIsIndex IsIndex, short RemoteSiteId, 
										int RemoteVolBlockId, String RemoteVolBlockPath, 
										int ReadSize, int DocOffset, String FileName, 
											short OldVolumeId, short DiskId, String Version, CSMSRqstr hRemoteSMS)
												throws JPISException
{
long time1=0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0, endtime=0;
time1= System.currentTimeMillis();

FileOutputStream fwriteStream=null;
String message=null;
JPDBString ImgFileName = new JPDBString();
try{
	if(!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId, RemoteVolBlockId, RemoteSiteId, OldVolumeId, 
				DiskId, Version, ImgFileName))
	{
 		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT", 
									"Conversion failed while building Image File name", false, null);

		message = "ISGetRemoteDocInFile_MT : Conversion failed while building Image File name";
                throw  new JPISException(-6001, message);
	}

	JPDBString SMSLabel = new JPDBString();
	JPDBString SMSFilePath = new JPDBString();

	int Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockPath,SMSLabel,SMSFilePath);

	if(Stat!=0)
	{

		CPISGeneral.ErrorLog_MT(3, -6001, "ISGetRemoteDocInFile_MT", 
									"Invalid SMS label length", false, null);

		message = "ISGetRemoteDocInFile_MT : Invalid SMS label length";
                throw  new JPISException(-6001, message);
	}

time2= System.currentTimeMillis();
	SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

	CSMSFileStruct SMSFile = new CSMSFileStruct();

	SMSFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,
							196610);

	try{
		fwriteStream= new FileOutputStream(FileName);

    }
	catch(IOException excep){
 		CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
									"Exception occured while creating the file : " + FileName.trim()+". "+excep.getMessage(), false, null, excep);

		message = "ISGetRemoteDocInFile_MT : Exception occured while creating the file : " + FileName.trim()+". "+excep.getMessage();
                throw  new JPISException(-6012, message);
	}
time3= System.currentTimeMillis();

// copy the document in fixed-size chunks, the remainder is handled below
while(ReadSize >= 634880)
{
	byte[] outData = new byte[634880];
	SMSFile.m_nOffset = DocOffset;
	SMSFile.m_nSize = 634880;

	try
	{
		int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);

		if(SMSStat !=0)
		{
			String mess =new String(hRemoteSMS.m_errStr);
			mess = mess + " " + SMSFile.m_sFileName;

			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", 
										mess,false, null);
			try{
				fwriteStream.close();
				}
			catch(IOException expt)
				{
				}

			message = "ISGetRemoteDocInFile_MT : "+mess;
                throw  new JPISException(SMSStat, message);
		}
	}
	catch (OutOfMemoryError ISExcep){
			CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT",
										"Not enough memory available while reading doc from RemoteSite", false, null, ISExcep);

			message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading doc from RemoteSite";
                throw  new JPISException(-6018, message);

			   
	}

    try{
		fwriteStream.write(outData, 0, Array.getLength(outData));
		fwriteStream.flush();
    }

    catch(IOException ISExcep)
    {
		CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT",
							"Exception occured while writing to the file : " + FileName.trim()+". "+ISExcep.getMessage(), false, null, ISExcep);
		try{
				fwriteStream.close();
			}
            catch(IOException expt)
			{
			}

		message= "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : " + FileName.trim()+". "+ISExcep.getMessage();
                throw  new JPISException(-6012, message);
    }
	catch (OutOfMemoryError ISExcep){
		CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT",
			"Not enough memory available while preparing doc on local disk", false, null, ISExcep);
		try{
				fwriteStream.close();
				}
            catch(IOException expt)
				{
				}
		message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
                throw  new JPISException(-6018, message);
	}

	DocOffset += 634880;
	ReadSize -= 634880;

}
    time4= System.currentTimeMillis();
if(ReadSize > 0 && ReadSize < 634880)
{
	byte[] outData = new byte[ReadSize];
	SMSFile.m_nOffset = DocOffset;
	SMSFile.m_nSize = ReadSize;

    try{

		int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);

		if(SMSStat !=0)
		{
			String mess =new String(hRemoteSMS.m_errStr);
			mess = mess + " " + SMSFile.m_sFileName;

			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetRemoteDocInFile_MT/ReadFile", 
										mess, false, null);
			fwriteStream.close();
			message = "ISGetRemoteDocInFile_MT :"+mess;
                throw  new JPISException(SMSStat, message);
		}

    }
	catch (OutOfMemoryError ISExcep){
		CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT",
				"Not enough memory available while reading last chunk from SMS", false, null, ISExcep);
		try{ 

			fwriteStream.close();
			}
		catch(IOException expt)
			{
			}
		message = "ISGetRemoteDocInFile_MT : Not enough memory available while reading last chunk from SMS";
                throw  new JPISException(-6018, message);
	}
    catch(IOException excep)
    {
			CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT", 
								"Exception occured while closing the file "+FileName+". "
									+excep.getMessage(), false, null, excep);

			try{
					fwriteStream.close();
				}
			catch(IOException expt)
				{
				}
		message = "ISGetRemoteDocInFile_MT : Exception occured while closing the file "+FileName+". "+excep.getMessage();
        throw  new JPISException(-6012, message);
	}

    try{
		fwriteStream.write(outData, 0 , Array.getLength(outData));
		fwriteStream.flush();
    }
    catch(IOException ISExcep)
    {
		CPISGeneral.ErrorLog_MT(4, -6012, "ISGetRemoteDocInFile_MT",
							"Exception occured while writing to the file : " + FileName.trim()+". "+ISExcep.getMessage(), false, null, ISExcep);
		try{
                fwriteStream.close();
            }
   		    catch(IOException expt)
            {
            }

        message = "ISGetRemoteDocInFile_MT : Exception occured while writing to the file : " + FileName.trim()+". "+ISExcep.getMessage();
              throw  new JPISException(-6012, message);
    }
	catch (OutOfMemoryError ISExcep){
		CPISGeneral.ErrorLog_MT(3, -6018, "ISGetRemoteDocInFile_MT",
			"Not enough memory available while preparing doc on local disk", false, null, ISExcep);
		try{
                fwriteStream.close();
            }
   		    catch(IOException expt)
            {
            }
		message = "ISGetRemoteDocInFile_MT : Not enough memory available while preparing doc on local disk";
                throw  new JPISException(-6018, message);
	}

}

time5 = System.currentTimeMillis();
try{
		fwriteStream.close();
   }
catch(IOException e){
   }
endtime= System.currentTimeMillis();
if(CImageServer.ISPACKTIMELOG)
{
  String TimeMessage= "Time taken for DocOffset: "+ DocOffset + " and VolBlockId: "+RemoteVolBlockId+" in ISGetRemoteDocInFile_MT"
                        +"\t\t"+(time2-time1) +"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(endtime-time5)+"\t"+
                        "Total Time :: "+(endtime-time1);

                CPISGeneral.ErrorLog_MT(0,0,"ISGetRemoteDocInFile_MT",TimeMessage,false,null);
}

}
catch(Exception er){
int JtsCode = -1000;
CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Exception", er.getMessage(), false, null, er );

message = "ISGetRemoteDocInFile_MT/Exception : " + er.getMessage();
throw new JPISException(JtsCode, message);

}
catch(Error er){
int JtsCode = -1000;
CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISGetRemoteDocInFile_MT/Error", er.getMessage(), false, null, er );

	message = "ISGetRemoteDocInFile_MT/Error : " + er.getMessage();
	throw new JPISException(JtsCode, message);

}

}



    //Replicate Functions

    // Replicates one document from the local work file to the remote VolBlock
    // Sequence of actions performed
    // 1.  Build image file name
    // 2.  Process SMS path to get label and file path
    // 3.  Open input stream to the local work file
    // 4.  Write recovery info
    // 5.  Copy doc to remote VolBlock and close the work file
    // Parameters used:
    // NOTE: i = Input parameter
    // i hRemoteSMS - Handle passed by caller to talk to remote SMS server
    // i IsIndex - IS index row for the document
    // i ReplicaSite - Replica Site to which doc to be created
    // i VolBlockId - Image File to which document to be added
    // i VolBlkPath - To build sms path
    // i DocOffset - Doc Offset in the image file
    // i DocSize - Size of the doc
    // i Version - used for building the image file name
    // i RepLogFlag - Flag to indicate if logging is to be done to the replication log
    // i repLogFile - handle of the replication log file
    protected static void ISReplicateDoc_MT(JPISIsIndex IsIndex,
            short ReplicaSite, int VolBlockId, String VolBlkPath,
            int DocOffset, int DocSize, CSMSRqstr hRemoteSMS,
            JPISRecoverDoc oRecoverDoc, JPDBRecoverDocData oDocDBData,
            String Version, String cabinetName,
            boolean RepLogFlag, RandomAccessFile repLogFile, String CabinetName,short SMSType,JtsImgSrvr JtsIsrvr,int DocIndex,String FileExt,String FileType,JPDBString oneDocumentPerPNFileFlag) throws JPISException {

        int Stat, SMSStat,lRecoverSize;
        byte recData[] = null;
        JPDBString ImgFileName = new JPDBString();
        String message=null;

        try {

            // Build the Image File Name to which document to be replicated
            if (!CPISGeneral.BuildImageFileName (IsIndex.m_sVolumeId,VolBlockId,ReplicaSite,(short)0x00,(short)0x00,Version,ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISReplicateDoc_MT",
                        "Conversion failed while building Image File name", RepLogFlag,repLogFile);
                throw new JPISException(-6001,
                        "Conversion failed while building Image File name");
            }

            // Process SMS path to get label and filepath
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            if ((Stat = CPISGeneral.ProcessSMSPath (VolBlkPath,SMSLabel,SMSFilePath)) != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISReplicateDoc_MT",
                        "Invalid SMS label length", RepLogFlag,repLogFile);
                throw new JPISException(-6001,
                        "Conversion failed while building Image File name");
            }

            // Build the SMS file path - SMSFilePath = SMSFilePath + ImgFileName
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            //Reading from a file.
            FileInputStream freadStream=null;
            File hf = new File("WorkFile_"+cabinetName+"_"+IsIndex.m_sVolumeId+"_"+IsIndex.m_nDocIndex+"_"+ReplicaSite);
            try{
                freadStream = new FileInputStream(hf);
            }catch(FileNotFoundException ISExcep) {
                CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                        "Work File not found. " + ISExcep.getMessage() , RepLogFlag,repLogFile,ISExcep);
                throw new JPISException(-7000,
                        "Work File not found. " + ISExcep.getMessage());
            }
            int lReadSize = DocSize;
            // Size of the recovery info block
            lRecoverSize=965;
            //Checking for work file size.
            if(lReadSize != hf.length())
            {
                CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                        "Size of Work File to be added has been changed during operation" , RepLogFlag,repLogFile);
                try{
                    if(freadStream!=null)
                    freadStream.close();
                }catch(IOException ie){

                }
                throw new JPISException(-7000,
                        "Size of Work File to be added has been changed during operation");

            }

            CSMSFileStruct SMSFile = new CSMSFileStruct();
            if("V".equals(FileType) || "U".equals(FileType) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
                String strFileName = "";
                if("V".equals(FileType) || "U".equals(FileType)) {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "." + FileExt;
                } else {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "_d";
                }
                SMSFile.SetFileAttributes(strFileName, SMSLabel.value,0x00010000);
            }
            else
            SMSFile.SetFileAttributes(SMSFilePath.value, SMSLabel.value,0x00030002);
            //Converting the Recovery info from input through JPISIsIndex to value required for SMS this is used to insure that both containers
            //and images have same format and size of the recovery information.
            try {
                recData = CPISGeneral.ConvertRecoveryInfoToByteArray(oRecoverDoc,oDocDBData);
                if(Array.getLength(recData)!= lRecoverSize) {
                    CPISGeneral.ErrorLog_MT(3, -6001,"ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                            "Recovery info data not build properly", RepLogFlag, repLogFile);
                    try {
                        freadStream.close();
                    }catch (IOException ISExcep){}
                    throw new JPISException(-6001,
                            "Recovery info data not build properly");
                }
            }catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT(3, -6012,"ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                        "Exception occured while building recovery info. "+ ISExcep.getMessage() , RepLogFlag,repLogFile,ISExcep);
                try {
                    freadStream.close();
                }catch (IOException ISExcep_a){}
                throw new JPISException(-6012,
                        "Exception occured while building recovery info. "+ ISExcep.getMessage());
            }catch (NullPointerException en) {
                CPISGeneral.ErrorLog_MT(3, -6020,
                        "ISReplicateDoc_MT/ConvertRecoveryInfoToByteArray",
                        "Null values while parsing recovery info", RepLogFlag,repLogFile,en);
                try{
                    freadStream.close();
                    }catch (IOException ISExcep){}
                    throw new JPISException(-6020,
                            "Null values while parsing recovery info");
            }

            // Write Recovery info to the SMS Server
            if("V".equals(FileType) || "U".equals(FileType) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
                String strFileName = SMSFilePath.value + "_" + DocIndex;
                SMSFile.m_nOffset = 0;
                SMSFile.m_nSize = lRecoverSize;
                SMSFile.m_sFileName = strFileName;
            } else {
                SMSFile.m_nOffset = DocOffset;
                SMSFile.m_nSize = lRecoverSize;
            }
            if((SMSStat = hRemoteSMS.WriteFile (SMSFile,recData)) != 0) {
                String mess = new String(hRemoteSMS.m_errStr);
                mess += " " + SMSFile.m_sFileName;
                CPISGeneral.ErrorLog_MT(1, SMSStat,
                        "ISReplicateDoc_MT/WriteFile",
                        mess, RepLogFlag, repLogFile);
                try {
                    freadStream.close();
                } catch (IOException ISExcep) {}
                throw new JPISException(1, mess);
            }

            if("V".equals(FileType) || "U".equals(FileType) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) {
                String strFileName = "";
                if("V".equals(FileType) || "U".equals(FileType)) {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "." + FileExt;
                } else {
                    strFileName = SMSFilePath.value + "_" + DocIndex + "_d";
                }
                SMSFile.m_sFileName = strFileName;
                DocOffset = 0;
            } else {
                DocOffset += lRecoverSize;
            }
            // Copy the work file in blocks of 634880 bytes (620 K)
            while(lReadSize >= 634880) {
                try{
                    byte inData[] = new byte[634880];
                    if((Stat = readDataFromFile(freadStream,inData))!=634880)
                    {
                        CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                                "Unable to read data from the File" , RepLogFlag,repLogFile);
                        freadStream.close();
                        throw new JPISException(-7000,
                                "Unable to read data from the File");
                    }
                    SMSFile.m_nOffset = DocOffset;
                    SMSFile.m_nSize = 634880;

                    if((SMSStat = hRemoteSMS.WriteFile (SMSFile,inData)) != 0) {
                        String mess = new String(hRemoteSMS.m_errStr);
                        mess += " " + SMSFile.m_sFileName;
                        CPISGeneral.ErrorLog_MT(1, SMSStat,
                                "ISReplicateDoc_MT/WriteFile",
                                mess, RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(SMSStat, mess);

                    }
                    DocOffset += 634880;
                    lReadSize -= 634880;
                }catch(IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(4, -6012,"ISReplicateDoc_MT",
                            "Exception while writing to SMS. "+ISExcep.getMessage(), RepLogFlag,repLogFile,ISExcep);
                    try {
                        if(freadStream!=null)
                            freadStream.close();
                    }catch (IOException ISExcep_a) {}
                    throw new JPISException(-6012,
                            "Exception while writing to SMS. "+ISExcep.getMessage());
                }
            }
            if(lReadSize >0 && lReadSize < 634880)
            {
                byte inData[] = new byte[lReadSize]; //Reading the Rest of the data
                try{
                    if((Stat = readDataFromFile(freadStream,inData))!=lReadSize)
                    {
                        CPISGeneral.ErrorLog_MT(4, -7000,"ISReplicateDoc_MT",
                                "Unable to read data from the File" , RepLogFlag,repLogFile);
                        freadStream.close();
                        throw new JPISException(-7000,
                                "Unable to read data from the File");
                    }
                    SMSFile.m_nOffset = DocOffset;
                    SMSFile.m_nSize = lReadSize;

                    if((SMSStat = hRemoteSMS.WriteFile (SMSFile,inData)) != 0) {
                        String mess = new String(hRemoteSMS.m_errStr);
                        mess += " " + SMSFile.m_sFileName;
                        CPISGeneral.ErrorLog_MT(1, SMSStat,
                                "ISReplicateDoc_MT/WriteFile", mess,
                                RepLogFlag, repLogFile);
                        freadStream.close();
                        throw new JPISException(SMSStat, mess);

                    }
                }catch(IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(4, -6012,"ISReplicateDoc_MT",
                            "Exception while reading from the file. "+ISExcep.getMessage(), RepLogFlag,repLogFile,ISExcep);
                    throw new JPISException(-6012,
                            "Exception while reading from the file. "+ISExcep.getMessage());
                }
            }

            // Close the work file
            try {
                freadStream.close();
            }catch (IOException ISExcep) {
                CPISGeneral.ErrorLog_MT (4, -6012,"ISReplicateDoc_MT",
                        "Exception while closing the file. "+ISExcep.getMessage(), RepLogFlag,repLogFile,ISExcep);
                throw new JPISException (4, "Exception while closing the file. "+ISExcep.getMessage());
            }

        }  // The try block end
        catch (Exception e) {
            Stat = -1000;
            CPISGeneral.ErrorLog_MT(-1000, Stat,
                    "ISReplicateDoc_MT/Exception", e.getMessage(),
                    false, null, e);
            message = "ISReplicateDoc_MT/Exception : " + e.getMessage();
            throw new JPISException(Stat, message);

        }
        catch (Error er) {
            Stat = -1000;
            CPISGeneral.ErrorLog_MT(-1000, Stat,
                    "ISReplicateDoc_MT/Error", er.getMessage(),
                    false, null, er);
            message = "ISReplicateDoc_MT/Error : " + er.getMessage();
            throw new JPISException(Stat, message);
        }

    } // ISReplicateDoc ends

    // Deletes a volume block image file on the replica site's SMS server
    protected static void ISDeleteRemoteVolBlock_MT(short VolumeId,
            short ReplicaSite, String ReplicaSiteAdd,
            short ReplicaPortId, String VolBlockPath, int VolBlockId,
            short OldVolumeId, short DiskId, String Version) throws
        JPISException {

        CSMSRqstr hRemoteSMS = new CSMSRqstr();
        String message=null;
        JPDBString ImgFileName = new JPDBString();

        try {
            // Build image file name
            if (!CPISGeneral.BuildImageFileName (VolumeId,VolBlockId,ReplicaSite,OldVolumeId,DiskId,Version,ImgFileName)) {
                CPISGeneral.ErrorLog_MT (3, -6001,"ISDeleteRemoteVolBlock_MT/BuildImageFileName",
                        "Conversion failed while building Image File Name", false, null);
                message = "ISDeleteRemoteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
                throw new JPISException (-6001,
                        message);
            }

            // Process SMS path to get label and filepath
            int Stat=0;
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            if ((Stat = CPISGeneral.ProcessSMSPath (VolBlockPath,SMSLabel,SMSFilePath)) != 0) {
                CPISGeneral.ErrorLog_MT (3, -6001,
                        "ISDeleteRemoteVolBlock_MT/ProcessSMSPath",
                        "Invalid SMS label length", false, null);
                message = "ISDeleteRemoteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException (-6001,
                        message);
            }

            // Build the SMS file path - SMSFilePath = SMSFilePath + ImgFileName
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            // Describe the image file to delete
            CSMSFileStruct SMSImgFile = new CSMSFileStruct ();
            SMSImgFile.m_sFileName = new String(SMSFilePath.value);
            SMSImgFile.m_sVolName = new String(SMSLabel.value);

            // Connect to the remote SMS Server
            int SMSStat=0;
            ISConnectToRemoteSMS_MT (hRemoteSMS, ReplicaSiteAdd,ReplicaPortId,false,null);

            // Delete the remote file name
            if ((SMSStat = hRemoteSMS.DeleteFile_Comp (SMSImgFile)) != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat,
                        "ISDeleteRemoteVolBlock_MT/DeleteFile", hRemoteSMS.m_errStr, false, null);
                message = "ISDeleteRemoteVolBlock_MT/DeleteFile : " + hRemoteSMS.m_errStr;
                ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);
                throw new JPISException (SMSStat, message);
            }

            // Disconnect from remote SMS Server
            ISDisconnectFromRemoteSMS_MT (hRemoteSMS,false, null);

        } // End of try block
        catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode,"ISDeleteRemoteVolBlock_MT/Exception",
                    e.getMessage(), false, null, e);
            message = "ISDeleteRemoteVolBlock_MT/Exception : " + e.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT (hRemoteSMS, false, null);

            throw new JPISException (JtsCode, message);

        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "ISDeleteRemoteVolBlock_MT/Error", er.getMessage(),
                    false, null, er);
            message = "ISDeleteRemoteVolBlock_MT/Error : " + er.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);

            throw new JPISException(JtsCode, message);

        }
    }  // ISDeleteRemoteVolBlock_MT ends

    // Delete a Volume Block from SMS
    public static void ISDeleteVolBlock_MT(short VolumeId, short HomeSite,
            int VolBlockId, String VolBlockPath, String SiteAdd, short PortId,
            short OldVolumeId, short DiskId, String Version) throws
    JPISException {

        CSMSRqstr hRemoteSMS = null;
        String message=null;
        JPDBString ImgFileName = new JPDBString();

        try {
            int Stat=0;

            // Build image file name
            if (!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,HomeSite,OldVolumeId,DiskId,Version,ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISDeleteVolBlock_MT/BuildImageFileName",
                        "Conversion failed while building Image File Name", false, null);
                message = "ISDeleteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
                throw new JPISException(-6001,
                        message);

            }

            // Process SMS path to get label and filepath
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            if ((Stat = CPISGeneral.ProcessSMSPath (VolBlockPath,SMSLabel,SMSFilePath)) != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001,"ISDeleteVolBlock_MT/ProcessSMSPath",
                        "Invalid SMS label length", false, null);
                message = "ISDeleteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
                throw new JPISException(-6001,
                        message);

            }

            // Build the SMS file path - SMSFilePath = SMSFilePath + ImgFileName
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

            // Describe the image file to delete
            CSMSFileStruct SMSImgFile = new CSMSFileStruct ();
            SMSImgFile.m_sFileName = new String(SMSFilePath.value);
            SMSImgFile.m_sVolName = new String(SMSLabel.value);

            // Create a remote SMS and connect to the remote SMS Server
            int SMSStat=0;
            hRemoteSMS = new CSMSRqstr ();
            ISConnectToRemoteSMS_MT (hRemoteSMS,SiteAdd,PortId,false,null);

            // Delete the remote file name
            if ((SMSStat = hRemoteSMS.DeleteFile (SMSImgFile)) != 0) {
                CPISGeneral.ErrorLog_MT(1, SMSStat,
                        "ISDeleteVolBlock_MT/DeleteFile", hRemoteSMS.m_errStr,
                        false, null);
                message = "ISDeleteVolBlock_MT/DeleteFile : " + hRemoteSMS.m_errStr;
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
                throw new JPISException(SMSStat, message);

            }

            // Disconnect from remote SMS server
            ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);

        } // End try block
        catch (Exception e) {

            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISDeleteVolBlock_MT/Exception",
                    e.getMessage(), false, null, e);
            message = "ISDeleteVolBlock_MT/Exception : " + e.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);

        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISDeleteVolBlock_MT/Error", er.getMessage(),
                    false, null, er);
            message = "ISDeleteVolBlock_MT/Error : " + er.getMessage();
            if(hRemoteSMS != null)
                ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
            throw new JPISException(JtsCode, message);

        }

    } // ISDeleteVolBlock ends
// End CPISIOInterface class


	
	/**
	   Deletes the volume block image file from storage.
	   <p> For Amazon S3 / HCP (SMS type 2) all objects whose key starts with the image file name are deleted,
	   for Azure (SMS type 4) the matching blob is deleted, otherwise the image file, the document files and
	   the beyond document files are deleted from the remote SMS.
	 * @param    VolumeId  Specifies volume Id
	 * @param    HomeSite  Specifies home site Id
	 * @param    VolBlockId  Specifies volume block id
	 * @param    VolBlockPath   Specifies volume block path
	 * @param    SiteAdd  Specifies RepSMS address
	 * @param    PortId  Specifies RepSMS Port Id
	 * @param    OldVolumeId  Specifies complete volume id which is used while building image file name
	 * @param    DiskId  Specifies Disk Id
	 * @param    Version  Specifies SystemVersion
	 * @param    CabinetName  Specifies Cabinet Name
	 * @param    SMSType Specifies SMS type
	 * @param    JtsIsrvr  This is a server object
	 * @param    arrISDoc[] it will have list of documents
	 * @param    oneDocumentPerPNFileFlag Specifies the current page one document per PN file setting
	 * @exception    JPISException when the files could not be deleted
	*/
	public static void ISDeleteVolBlock_MT(short VolumeId, short HomeSite, int VolBlockId, String VolBlockPath, String SiteAdd, short PortId, short OldVolumeId, short DiskId, String Version, String CabinetName,short SMSType,JtsImgSrvr JtsIsrvr,JPDBISDoc[] arrISDoc,JPDBString oneDocumentPerPNFileFlag) throws JPISException	{
		int Stat;
		CSMSRqstr hRemoteSMS = null;
		String	message = null;
		JPDBString	ImgFileName = new JPDBString();
		
		try	{

			/* Build image file name */
			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,HomeSite,OldVolumeId,DiskId, Version, ImgFileName)) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISDeleteVolBlock_MT/"+"BuildImageFileName" ,"Conversion failed while building Image File Name", false, null);
				message = "ISDeleteVolBlock_MT/"+"BuildImageFileName" + " : " + "Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
		
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int SMSStat;
			
			Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISDeleteVolBlock_MT/"+"ProcessSMSPath" ,"Invalid SMS label length", false, null);
				message = "ISDeleteVolBlock_MT/"+"ProcessSMSPath" + " : " + "Invalid SMS label length";
				throw new JPISException(-6001, message);
			}

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			
			if(SMSType == 2)
			{
				String strFileName = CabinetName + "_"+SMSFilePath.value+"_";
				AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName,HomeSite,JtsIsrvr);
				String smsName = null;
				String folderName = null;

				int pos = SMSLabel.value.indexOf(":",0);
				//if there is no folder name in the SMSLabel.value.
				if(pos == -1)
				{
					smsName = SMSLabel.value;
					folderName = "";
				}
				else
				{
					//bucketname
					smsName = SMSLabel.value.substring(0,pos);
					//folder
					folderName = SMSLabel.value.substring(pos + 1);
				}
				
				try	{
						ListObjectsRequest listreq = new ListObjectsRequest();
						listreq.setBucketName(smsName);
						listreq.setPrefix(folderName + "/" + strFileName);
						ObjectListing objs = objS3.listObjects(listreq);
						boolean isTruncated = objs.isTruncated();
						while (true) { 
							List objLists = objs.getObjectSummaries();
							Iterator iter = objLists.iterator(); 
							while (iter.hasNext()) { 
								String strKey =((S3ObjectSummary)iter.next()).getKey() ;
								objS3.deleteObject(smsName,strKey);
							}
							// the listing just processed was the last page
							if (!isTruncated) {
								break;
							}
							objs = objS3.listNextBatchOfObjects(objs);
							isTruncated = objs.isTruncated();
						}
				}
				catch (AmazonServiceException e)	{ 
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP",
								" AmazonServiceException occured while writing recovery info : "+e.getMessage(), false, null, e);
					message = "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP" + " : "+" AmazonServiceException occured while writing recovery info : "+e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
				}
				catch(AmazonClientException e)	{ 
					CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP",
								" AmazonClientException occured while writing recovery info : "+e.getMessage(), false, null, e);
					message = "ISDeleteVolBlock_MT/"+"Amazon S3 or HCP" + " : "+" AmazonClientException occured while writing recovery info : "+e.getMessage();
					throw new JPISException(getSMSTypeErrorCode(SMSType), message);
				}
			}
			else if(SMSType == 4)
			{
				String strFileName = CabinetName + "_"+SMSFilePath.value+"_";
				CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName,HomeSite,JtsIsrvr);
				String smsName = null;
                int pos = SMSLabel.value.indexOf(":",0);
				//if there is no folder name in the SMSLabel.value.
				if(pos == -1)
				{
					smsName = SMSLabel.value;
				}
				else
				{
					//container name
					smsName = SMSLabel.value.substring(0,pos);
				}

				CloudBlobContainer container = serviceClient.getContainerReference(smsName);
				for (ListBlobItem blob : container.listBlobs(strFileName))
				{
					((CloudBlockBlob)blob).deleteIfExists();
				}
			}
			else
			{
				boolean oneDocPerPNFile = (oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) ? true : false ;
				//Delete the file from RepSMS
				CSMSFileStruct SMSImgFile = new CSMSFileStruct();
				SMSImgFile.m_sFileName = new String(SMSFilePath.value);
				SMSImgFile.m_sVolName = new String(SMSLabel.value);

				hRemoteSMS = new CSMSRqstr();		
				ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAdd, PortId, false, null);
	
				SMSStat = hRemoteSMS.DeleteFile_Comp(SMSImgFile);           
	        
				if (SMSStat != 0){
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteVolBlock_MT/"+"DeleteFile" ,hRemoteSMS.m_errStr, false, null);
					message = "ISDeleteVolBlock_MT/"+"DeleteFile" + " : " + hRemoteSMS.m_errStr;
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, message);
				}
				
				for(int j=0; j < arrISDoc.length; j++){
					/* Deleting Document File from SMS */
					SMSImgFile = new CSMSFileStruct();
					SMSImgFile.m_sFileName = new String(SMSFilePath.value+"_"+arrISDoc[j].m_nDocIndex);
					SMSImgFile.m_sVolName = new String(SMSLabel.value);
					
					SMSStat = hRemoteSMS.DeleteFile_Comp(SMSImgFile);           
		        
					if (SMSStat != 0){
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteVolBlock_MT/"+"DeleteFile" ,hRemoteSMS.m_errStr, false, null);
						message = "ISDeleteVolBlock_MT/"+"DeleteFile" + " : " + hRemoteSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(SMSStat, message);
					}

					/* Deleting Beyond Document File from SMS */
					SMSImgFile = new CSMSFileStruct();
					if('V' == arrISDoc[j].m_cFileType || 'U' == arrISDoc[j].m_cFileType || oneDocPerPNFile){
						if('V' == arrISDoc[j].m_cFileType || 'U' == arrISDoc[j].m_cFileType){
							SMSImgFile.m_sFileName = new String(SMSFilePath.value+"_"+arrISDoc[j].m_nDocIndex+"."+arrISDoc[j].m_strFileExt);
						}else{
							SMSImgFile.m_sFileName = new String(SMSFilePath.value+"_"+arrISDoc[j].m_nDocIndex+"_d");
						}
					}
					SMSImgFile.m_sVolName = new String(SMSLabel.value);
					
					SMSStat = hRemoteSMS.DeleteFile_Comp(SMSImgFile);           
		        
					if (SMSStat != 0){
						CPISGeneral.ErrorLog_MT(1, SMSStat, "ISDeleteVolBlock_MT/"+"DeleteFile" ,hRemoteSMS.m_errStr, false, null);
						message = "ISDeleteVolBlock_MT/"+"DeleteFile" + " : " + hRemoteSMS.m_errStr;
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(SMSStat, message);
					}
				}
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
		}catch(Exception e){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteVolBlock_MT/"+"Exception" ,e.getMessage(), false, null, e);
			message = "ISDeleteVolBlock_MT/"+"Exception" + " : " + e.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}catch(Error er){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISDeleteVolBlock_MT/"+"Error" ,er.getMessage(), false, null, er);
			message = "ISDeleteVolBlock_MT/"+"Error" + " : " + er.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
	}

	/**
	   Builds the image file name and writes the volume block recovery info to the remote SMS.
	   <p> Nothing is written for version 2.0.
	 * @param    VolumeId  Specifies volume Id
	 * @param    RepSite   Specifies RepSite Id
	 * @param    RemoteVolBlockInfo   Specifies volume block related info
	 * @param    RemoteSiteAdd  Specifies RepSMS address
	 * @param    PortId  Specifies RepSMS Port Id
	 * @param    VolBlockId  Specifies volume block id
	 * @param    Version  Specifies Version
	 * @param    RepLogFlag  Specifies whether errors are also written to the log file
	 * @param    repLogFile  Log file
	 * @exception    JPISException when conversion failed while building Image File Name 
	 * @exception    JPISException when Invalid SMS label length 
	 * @exception    JPISException when Recovery info data not build properly 
	 * @exception    JPISException when exception occured while building recovery info
	*/
	public static void ISCreateRemoteVolBlock_MT(short VolumeId, short RepSite, JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd, short PortId, int VolBlockId, String Version, boolean RepLogFlag, RandomAccessFile repLogFile) throws JPISException	{
		int Stat = 0;
		CSMSRqstr hRemoteSMS = null;
		String	message = null;

		JPDBString	ImgFileName = new JPDBString();

		try {

			if(!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId,RepSite,(short)0,(short)0,Version,ImgFileName)) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateRemoteVolBlock_MT/"+"BuildImageFileName" ,"Conversion failed while building Image File Name", RepLogFlag, repLogFile);
				message = "ISCreateRemoteVolBlock_MT/"+"BuildImageFileName" + " : " + "Conversion failed while building Image File Name";
				throw new JPISException(-6001, message);
			}
		
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int SMSStat;
		
			Stat = CPISGeneral.ProcessSMSPath(RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel, SMSFilePath);
			if(Stat != 0) {
				CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateRemoteVolBlock_MT/"+"ProcessSMSPath" ,"Invalid SMS label length", RepLogFlag, repLogFile);
				message = "ISCreateRemoteVolBlock_MT/"+"ProcessSMSPath" + " : " + "Invalid SMS label length";
				throw new JPISException(-6001, message);
			}


			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			/*Write Recovery info to SMS */
			short VolBlockHeader = 0;

			/* Expected size of the recovery info for the version */		
			if(Version.trim().equals("3.0"))
			{
				VolBlockHeader = 112;
			}
			else if(Version.trim().equals("3.5") || Version.trim().equals("4.0"))
			{
				VolBlockHeader = 433;
			}		

			if(!Version.trim().equals("2.0"))
			{
				byte inData[];
				
				try
				{
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(RemoteVolBlockInfo,Version);

					if(Array.getLength(inData) != VolBlockHeader)
					{
						CPISGeneral.ErrorLog_MT(3, -6001, "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" ,"Recovery info data not build properly", RepLogFlag, repLogFile);
						message = "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" + " : " + "Recovery info data not build properly";
						throw new JPISException(-6001, message);
					}
				}
				catch(IOException ISExcep)
				{
					CPISGeneral.ErrorLog_MT(3, -6012, "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" ,"Exception occured while building recovery info "+ISExcep.getMessage(), RepLogFlag, repLogFile, ISExcep);
					message = "ISCreateRemoteVolBlock_MT/"+"ConvertVolBlockInfoToByteArray" + " : " + "Exception occured while building recovery info "+ISExcep.getMessage();
					throw new JPISException(-6001, message);
				}
							
				CSMSFileStruct SMSImgFile = new CSMSFileStruct();
				SMSImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,65536,0,VolBlockHeader);
				hRemoteSMS = new CSMSRqstr();
				ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId, RepLogFlag, repLogFile);

				SMSStat = hRemoteSMS.WriteFile(SMSImgFile,inData);
			
				if (SMSStat != 0){
					String mess = new String(hRemoteSMS.m_errStr);
					ISDisconnectFromRemoteSMS(hRemoteSMS);
					CPISGeneral.ErrorLog_MT(1, SMSStat, "ISCreateRemoteVolBlock_MT/"+"WriteFile" ,mess, RepLogFlag, repLogFile);
					throw new JPISException(SMSStat, "ISCreateRemoteVolBlock_MT/"+"WriteFile" + " : " + mess);
				}

				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, RepLogFlag, repLogFile);
			}
		}catch(Exception e){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateRemoteVolBlock_MT/"+"Exception" ,e.getMessage(), false, null, e);
			message = "ISCreateRemoteVolBlock_MT/"+"Exception" + " : " + e.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}catch(Error er){
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISCreateRemoteVolBlock_MT/"+"Error" ,er.getMessage(), false, null, er);
			message = "ISCreateRemoteVolBlock_MT/"+"Error" + " : " + er.getMessage();
			if(hRemoteSMS != null){
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
	
	}



	/**
	 * Writes the recovery info of a volume block at a remote site, either
	 * through the remote SMS or to a cloud store (types 2, 3 and 4).
	 */
	public static void ISCreateRemoteVolBlock_MT(short VolumeId, short RepSite,
			JPISRecoverVolBlock RemoteVolBlockInfo, String RemoteSiteAdd,
			short PortId, int VolBlockId, String Version, boolean RepLogFlag,
			RandomAccessFile repLogFile, String CabinetName, short SMSType,
			JtsImgSrvr JtsIsrvr) throws JPISException {
		CSMSRqstr hRemoteSMS = null;

		String message = null;
		FileOutputStream fio = null;
		JPDBString ImgFileName = new JPDBString();
		try {
			if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, RepSite,
					(short) 0, (short) 0, Version, ImgFileName)) {
				CPISGeneral
						.ErrorLog_MT(
								3,
								-6001,
								"ISCreateRemoteVolBlock_MT/BuildImageFileName",
								"Conversion failed while building Image File Name",
								RepLogFlag, repLogFile);
				 message = "ISCreateRemoteVolBlock_MT/BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(
						-6001, message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(
					RemoteVolBlockInfo.m_strDefVolumePath, SMSLabel,
					SMSFilePath);
			if (Stat != 0) {
				CPISGeneral
						.ErrorLog_MT(3,
								-6001,
								"ISCreateRemoteVolBlock_MT/ProcessSMSPath",
								"Invalid SMS label length", RepLogFlag,
								repLogFile);
				 message = "ISCreateRemoteVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(
						-6001, message);

			}

			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			if (CImageServer.DebugLog.isDebugEnabled()) {
				CImageServer.DebugLog
						.debug("ISCreateRemoteVolBlock_MT : SMSFilePath.value = "
								+ SMSFilePath.value);
			}		

			short VolBlockHeader;

			if (Version.trim().equals("3.0")) {
				VolBlockHeader = 112;
			} else if (Version.trim().equals("3.5")
					|| Version.trim().equals("4.0")) {
				VolBlockHeader = 433;
			} else {
				VolBlockHeader = 0;
			}

			byte[] inData;
			if (!Version.trim().equals("2.0")) {

				try {
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(
							RemoteVolBlockInfo, Version);
					if (Array.getLength(inData) != VolBlockHeader) {
						CPISGeneral
								.ErrorLog_MT(
										3,
										-6001,
										"ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray",
										"Recovery info data not build properly",
										RepLogFlag, repLogFile);
						 message = "ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly";
						throw new JPISException(
								-6001,
								message);
					}
				} catch (IOException ISExcep) {
					CPISGeneral
							.ErrorLog_MT(
									3,
									-6012,
									"ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray",
									"Exception occured while building recovery info "
											+ ISExcep.getMessage(), RepLogFlag,
									repLogFile, ISExcep);
					 message = "ISCreateRemoteVolBlock_MT/ConvertVolBlockInfoToByteArray : Exception occured while building recovery info "
							+ ISExcep.getMessage();
					throw new JPISException(
							-6001, message);
				}

				if (SMSType == 2
						|| SMSType == 3 || SMSType == 4) {
					// Cloud store: stage the data in a cache file, upload it, then remove it
					int lWriteOffset = 0;
					String strFileName = new StringBuilder(CabinetName)
							.append("_").append(SMSFilePath.value).append("_")
							.append(lWriteOffset).toString();
					File hFile = new File(CImageServer.CacheDir, strFileName);
					fio = new FileOutputStream(hFile);
					String smsName = null;
					String folderName = null;
					int pos = SMSLabel.value.indexOf(":", 0);
					if (pos == -1) {
						smsName = SMSLabel.value;
						folderName = "";
					} else {
						smsName = SMSLabel.value.substring(0, pos);
						folderName = SMSLabel.value.substring(pos + 1);
					}

					try {
						fio.write(inData);
						fio.flush();

						if (SMSType == 2) {
							AmazonS3 objS3 = CImageServer.JPISGetAS3Object(
									CabinetName, RepSite, JtsIsrvr);
							PutObjectRequest putRequest = new PutObjectRequest(
									smsName, folderName + "/" + strFileName,
									hFile);
							ObjectMetadata objectMetadata = new ObjectMetadata();
							objectMetadata
									.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
							putRequest.setMetadata(objectMetadata);
							objS3.putObject(putRequest);
						} else if (SMSType == 3) {
							HCPClient hcpClient = CImageServer
									.JPISGetHCPClient(CabinetName, RepSite,
											JtsIsrvr);
							hcpClient.putObject(smsName, strFileName, hFile);
						} else if (SMSType == 4) {
							CloudBlobClient serviceClient = CImageServer
									.JPISGetAzureServiceClient(CabinetName,
											RepSite, JtsIsrvr);
							CloudBlobContainer container = serviceClient
									.getContainerReference(smsName);
							CloudBlockBlob blob = container
									.getBlockBlobReference(strFileName);
							try (FileInputStream blobStream = new FileInputStream(hFile)) {
								blob.upload(blobStream,
										hFile.length());
							}
						}
					} catch (FileNotFoundException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										-6004,
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										"Exception occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure: Exception occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} catch (IOException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										-6012,
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" IOException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : IOException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								-6012, message);
					} catch (AmazonServiceException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										getSMSTypeErrorCode(SMSType),
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" AmazonServiceException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : AmazonServiceException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} catch (AmazonClientException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										getSMSTypeErrorCode(SMSType),
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" AmazonClientException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : AmazonClientException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} catch (HCPException e) {
						CPISGeneral
								.ErrorLog_MT(
										getSMSTypeErrorCode(SMSType),
										getSMSTypeErrorCode(SMSType),
										"ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure",
										" HCPException occured while writing recovery info : "
												+ e.getMessage(), false, null,
										e);
						 message = "ISCreateRemoteVolBlock_MT/Amazon S3 or HCP or Azure : HCPException occured while writing recovery info : "
								+ e.getMessage();
						throw new JPISException(
								getSMSTypeErrorCode(SMSType), message);
					} finally {
						if (fio != null) {
							fio.close();
						}
						if (hFile.exists()) {
							hFile.delete();
						}
					}

				} else {
					CSMSFileStruct SMSImgFile = new CSMSFileStruct();
					SMSImgFile.SetAllAttributes(SMSFilePath.value,
							SMSLabel.value, 65536, 0,
							VolBlockHeader);

					int SMSStat;

					hRemoteSMS = new CSMSRqstr();
					ISConnectToRemoteSMS_MT(hRemoteSMS, RemoteSiteAdd, PortId,
							RepLogFlag, repLogFile);
					SMSStat = hRemoteSMS.WriteFile(SMSImgFile, inData);
					if (SMSStat != 0) {
						String mess = new String(hRemoteSMS.m_errStr);
						ISDisconnectFromRemoteSMS(hRemoteSMS);
						CPISGeneral.ErrorLog_MT(1, SMSStat,
								"ISCreateRemoteVolBlock_MT/WriteFile", mess,
								RepLogFlag, repLogFile);
						throw new JPISException(SMSStat,
								"ISCreateRemoteVolBlock_MT/WriteFile : " + mess);
					}
		
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, RepLogFlag,
							repLogFile);
				}

			}
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISCreateRemoteVolBlock_MT/Exception", e.getMessage(),
					false, null, e);
			 message = "ISCreateRemoteVolBlock_MT/Exception : "
					+ e.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISCreateRemoteVolBlock_MT/Error", er.getMessage(), false,
					null, er);
			message = "ISCreateRemoteVolBlock_MT/Error : "
					+ er.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}

	}

	/** Moves a volume block file from its old path to a new one on the remote SMS. */
	public static void ISMoveVolBlock_MT(short VolumeId, short SiteId,
			int VolBlockId, String OldVolBlkPath, String NewVolBlkPath,
			String SiteAddress, short PortId, short VolBlockHeader,
			short DiskId, short OldVolumeId, String Version)
			throws JPISException {
		CSMSRqstr hRemoteSMS = null;
		String message = null;
		JPDBString ImgFileName = new JPDBString();
		try {
			if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId,
					OldVolumeId, DiskId, Version, ImgFileName)) {
				CPISGeneral
						.ErrorLog_MT(
								3,
								-6001,
								"ISMoveVolBlock_MT /BuildImageFileName",
								"Conversion failed while building Image File Name",
								false, null);
				 message = "ISMoveVolBlock_MT /BuildImageFileName : Conversion failed while building Image File Name";
				throw new JPISException(
						-6001, message);
			}

			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(OldVolBlkPath, SMSLabel,
					SMSFilePath);
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(3,
						-6001,
						"ISMoveVolBlock_MT /ProcessSMSPath",
						"Invalid SMS label length", false, null);
				 message = "ISMoveVolBlock_MT /ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(
						-6001, message);

			}
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct SrcFile = new CSMSFileStruct();
			SrcFile.m_sFileName = new String(SMSFilePath.value);
			SrcFile.m_sVolName = new String(SMSLabel.value);
			SrcFile.m_nOpenMode = 8;

			SMSLabel = new JPDBString();
			SMSFilePath = new JPDBString();
			Stat = CPISGeneral.ProcessSMSPath(NewVolBlkPath, SMSLabel,
					SMSFilePath);
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(3,
						-6001,
						"ISMoveVolBlock_MT/ProcessSMSPath",
						"Invalid SMS label length", false, null);
				 message = "ISMoveVolBlock_MT/ProcessSMSPath : Invalid SMS label length";
				throw new JPISException(
						-6001, message);

			}
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);

			CSMSFileStruct DestFile = new CSMSFileStruct();
			DestFile.m_sFileName = new String(SMSFilePath.value);
			DestFile.m_sVolName = new String(SMSLabel.value);

			int SMSStat;

			hRemoteSMS = new CSMSRqstr();
			ISConnectToRemoteSMS(hRemoteSMS, SiteAddress, PortId);
			SMSStat = hRemoteSMS.MoveFile(SrcFile, DestFile);
			if (SMSStat != 0) {
				CPISGeneral.ErrorLog_MT(1, SMSStat,
						"ISMoveVolBlock_MT/MoveFile", hRemoteSMS.m_errStr,
						false, null);
				 message = "ISMoveVolBlock_MT/MoveFile: "
						+ hRemoteSMS.m_errStr;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				throw new JPISException(SMSStat, message);
			}

			ISDisconnectFromRemoteSMS(hRemoteSMS);
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISMoveVolBlock_MT/Exception", e.getMessage(), false, null,
					e);
			message = "ISMoveVolBlock_MT/Exception : "
					+ e.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode,
					"ISMoveVolBlock_MT/Error", er.getMessage(), false, null, er);
			 message = "ISMoveVolBlock_MT/Error : "
					+ er.getMessage();
			if (null != hRemoteSMS) {
				ISDisconnectFromRemoteSMS(hRemoteSMS);
			}
			throw new JPISException(JtsCode, message);
		}

	}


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



public static void ISRecoverVolBlock_MT(String VolBlkFileName,String SiteAddress,short PortId,JPISRecoverVolBlock VolBlkInfo,JPISFileParams Param,JPDBString Label,JPDBString Path) throws JPISException {
	String		Version	= "";
	JPDBString	SMSLabel		= new JPDBString();
	JPDBString	SMSFilePath		= new JPDBString();
	
	String message=null;
	CSMSRqstr hSMS = null;
	try {
		int Stat = CPISGeneral.ProcessSMSPath(VolBlkFileName,SMSLabel,SMSFilePath);
		if( Stat != 0 ) {
			message = "ISRecoverVolBlock_MT/ProcessSMSPath: Invalid SMS label length";
			CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT/ProcessSMSPath",message, false, null);
			throw new JPISException(-6001, message);
		}
		if(SMSLabel.value.length() <= 0)
		{
			message = "ISRecoverVolBlock_MT/ProcessSMSPath: Invalid Volume Block File Path. \r\n"
				+ "FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"
				+ "Where, \r\n"
				+ "\t00V -> Volume \r\n"
				+ "\t0VB -> VolumeBlock \r\n"
				+ "\tSSS -> Site";
			CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT/ProcessSMSPath",message, false, null);
			throw new JPISException(-6001, message);
		}
		JPDBString SMSPath = new JPDBString();
		try {
			if(SMSFilePath.value.charAt(SMSFilePath.value.length()-1) == '\\') {
				//	if path does not consists filename
				SMSPath.value = new String(SMSFilePath.value.toCharArray(),0,SMSFilePath.value.length()-1);
			}
		} catch(StringIndexOutOfBoundsException e) {
			CImageServer.JerrLog.error("",e);
			message = "ISRecoverVolBlock_MT: Invalid Volume Block File Path. \r\n"
				+ "FilePath Format is \"SMS:<LABEL>\\PN00V0VB.SSS\" \r\n"
				+ "Where, \r\n"
				+ "\t00V -> Volume \r\n"
				+ "\t0VB -> VolumeBlock \r\n"
				+ "\tSSS -> Site";
			CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT",
				message, false, null,e);
			throw new JPISException(-6001, message);
		}
		CSMSFileStruct  SMSFile  = new CSMSFileStruct();
		SMSFile.SetAllAttributes(SMSPath.value, SMSLabel.value, 196609, 0, 438);
		JPDBInteger lFileSize=new JPDBInteger();
		byte[] tempOutData = new byte[438];
		//...Connect to Remote SMS...
		hSMS = new CSMSRqstr();
		ISConnectToRemoteSMS_MT(hSMS,SiteAddress,PortId,false,null);
		//...Get the size of the File that is to be read..
		int SMSStat	= hSMS.GetFileSize(SMSFile,lFileSize);
		if(  SMSStat != 0 ) {
			message = "ISRecoverVolBlock_MT/GetFileSize: " + hSMS.m_errStr;
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISRecoverVolBlock_MT/GetFileSize", message, false, null);
			//rollback
			ISDisconnectFromRemoteSMS_MT(hSMS,false,null);
			throw new JPISException(SMSStat, message);
		}
		//..and finally get the VolBlkfile thru ReadFile..
		SMSStat = hSMS.ReadFile(SMSFile,tempOutData);
		if(  SMSStat != 0 ) {
			message = "ISRecoverVolBlock_MT/ReadFile: " + hSMS.m_errStr;
			CPISGeneral.ErrorLog_MT(1, SMSStat, "ISRecoverVolBlock_MT/ReadFile", message, false, null);
			//rollback
			ISDisconnectFromRemoteSMS_MT(hSMS,false,null);
			throw new JPISException(SMSStat, message);
		}
		String temp = new String(tempOutData,0,2);
		if(temp.equalsIgnoreCase("OM")) {
			message = "ISRecoverVolBlock_MT: Omnidocs Version 2.0 found on the server";
			//rollback
			CPISGeneral.ErrorLog_MT(3, SMSStat, "ISRecoverVolBlock_MT", message, false, null);
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
			throw new JPISException(3, message);
		}
		// The file size and the "ISDOC" marker at offset 433 tell the volume block version
		if(lFileSize.value < 433) {
			Version = "3.0";
		} else if(lFileSize.value == 433){
			Version = "3.5";
		} else {
			String str = new String(tempOutData,0,438);
			if(str.substring(433,438).equalsIgnoreCase("ISDOC")) {
				Version = "3.5";	
			} else {
				Version = "3.0";
			}
		}

		if( ! Version.trim().equals("2.0") ) {
			try {
				CPISGeneral.ConvertByteArrayToVolBlockInfo(tempOutData, VolBlkInfo, Version);
			} catch(IOException e) {
				//ROLLBACK
				message = "ISRecoverVolBlock_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "
					+ e.getMessage();
				CPISGeneral.ErrorLog_MT(3, -6012, "ISRecoverVolBlock_MT/ConvertByteArrayToVolBlockInfo",
					message, false, null, e);
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
				throw new JPISException(-6012, message);
			}

			char[] volId = new char[3];
			char[] blkId = new char[3];
			char[] siteId = new char[3];
			try {
				int len = VolBlkFileName.length() - 12;
				String ImgFile = VolBlkFileName.substring(len);

				//	Volume Id
				volId[0] = ImgFile.charAt(2);
				volId[1] = ImgFile.charAt(3);
				volId[2] = ImgFile.charAt(4);

				//	Volume Block Id
				blkId[0] = ImgFile.charAt(5);
				blkId[1] = ImgFile.charAt(6);
				blkId[2] = ImgFile.charAt(7);
					
				//	Last Index is Site Id
				siteId[0] = ImgFile.charAt(9);
				siteId[1] = ImgFile.charAt(10);
				siteId[2] = ImgFile.charAt(11);
			} catch(StringIndexOutOfBoundsException e) {
				message = e.getMessage();
				CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT",
					message, false, null, e);
				//rollback
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
				throw new JPISException(-6001, message);
			}
			JPDBShort lVolumeId = new JPDBShort();
			JPDBInteger lVolBlockId = new JPDBInteger();
			JPDBShort lSiteId = new JPDBShort();
			try {
				CPISGeneral.ConvertTo10(new String(volId),lVolumeId);
				CPISGeneral.ConvertTo10(new String(blkId),lVolBlockId);
				CPISGeneral.ConvertTo10(new String(siteId),lSiteId);
			} catch(ArrayIndexOutOfBoundsException e) {
				message = "Conversion failed while getting index from Image File";
				CPISGeneral.ErrorLog_MT(3, -6001, "ISRecoverVolBlock_MT/ConvertTo10",
					message, false, null, e);
				//rollback
				ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
				throw new JPISException(-6001, message);
			}
			Param.m_sVolumeId = lVolumeId.value;
			Param.m_sVolBlockId = lVolBlockId.value;
			Param.m_sSiteId = lSiteId.value;
			Param.m_nFileSize = lFileSize.value;
			if(Version.equals("3.0"))
				Param.m_nDocStart = 112;
			else
				Param.m_nDocStart = 433;
			Label.value = new String(SMSLabel.value);
			Path.value = new String(SMSPath.value);
		} // if Version != 2.0
		ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISRecoverVolBlock_MT/Exception",e.getMessage(), false, null,e);
		message = "ISRecoverVolBlock_MT/Exception : " + e.getMessage();
		if (hSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch(Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISRecoverVolBlock_MT/Error",er.getMessage(), false, null,er);
		message = "ISRecoverVolBlock_MT/Error : " + er.getMessage();
		if (hSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}
	
public static void ISGetSMSLabels_MT(short SiteId,String SiteAddress,short PortId,JPDBShort NoOfVol,Vector VolList) throws JPISException {
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message=null;
	try {
		//...Connect to Remote SMS ...
		ISConnectToRemoteSMS_MT(hRemoteSMS,SiteAddress,PortId,false,null);
		//...Get List of Volumes...
		int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol,VolList);
		if( SMSStat != 0 ) {
			String mess = hRemoteSMS.m_errStr;
			//rollback
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			CPISGeneral.ErrorLog_MT(1,SMSStat , "ISGetSMSLabels_MT/GetVolumeList", mess, false, null);
			throw new JPISException(SMSStat, mess);
		}
		//...Disconnect from Remote SMS...
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Exception",e.getMessage(), false, null,e);
		message = "ISGetSMSLabels_MT/Exception : " + e.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch(Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Error",er.getMessage(), false, null,er);
		message = "ISGetSMSLabels_MT/Error : " + er.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}

public static void ISGetSMSLabels_MT(short SiteId, String SiteAddress, short PortId,
		JPDBShort NoOfVol, Vector VolList, String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr)
		throws JPISException {
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message = null;
	try {
		if (SMSType == 2) {
			AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
			try {
				List<Bucket> bucketlist = objS3.listBuckets();
				Iterator<Bucket> itr = bucketlist.iterator();
				while (itr.hasNext()) {
					Bucket bkt = itr.next();
					SMSVolumeInfo smsinfo = new SMSVolumeInfo();
					smsinfo.label = bkt.getName();
					VolList.addElement(smsinfo);
				}
			} catch (AmazonServiceException e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Amazon S3 or HCP",
						" AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching bucketlist from Amazon S3 or HCP : "
						+ e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			} catch (AmazonClientException e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Amazon S3 or HCP",
						" AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Amazon S3 or HCP : AmazonClientException occured while fetching bucketlist from Amazon S3 or HCP : "
						+ e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			}
		} else if (SMSType == 3) {
			HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName, SiteId, JtsIsrvr);
			try {
				for (String bkt : hcpClient.listDirectories()) {
					SMSVolumeInfo smsinfo = new SMSVolumeInfo();
					smsinfo.label = bkt;
					VolList.addElement(smsinfo);
				}
			} catch (HCPException e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Amazon S3 or HCP",
						" HCPException occured while fetching bucketlist from Amazon S3 or HCP : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Amazon S3 or HCP : HCPException occured while fetching bucketlist from Amazon S3 or HCP : "
						+ e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			}
		} else if (SMSType == 4) {
			CloudBlobClient azureClient = CImageServer.JPISGetAzureServiceClient(CabinetName, SiteId, JtsIsrvr);
			try {
				Iterable<CloudBlobContainer> bucketlist = azureClient.listContainers();
				Iterator<CloudBlobContainer> itr = bucketlist.iterator();
				while (itr.hasNext()) {
					CloudBlobContainer bkt = itr.next();
					SMSVolumeInfo smsinfo = new SMSVolumeInfo();
					smsinfo.label = bkt.getName();
					VolList.addElement(smsinfo);
				}
			} catch (Exception e) {
				CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISGetSMSLabels_MT/Azure",
						" Exception occured while fetching list from Azure : " + e.getMessage(), false, null, e);
				message = "ISGetSMSLabels_MT/Azure : Exception occured while fetching list from Azure : " + e.getMessage();
				throw new JPISException(getSMSTypeErrorCode(SMSType), message);
			}
		}
		else {
			// ...Connect to Remote SMS ...
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);
			// ...Get List of Volumes...
			int SMSStat = hRemoteSMS.GetVolumeList(NoOfVol, VolList);
			if (SMSStat != 0) {
				String mess = hRemoteSMS.m_errStr;
				// rollback
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
				CPISGeneral.ErrorLog_MT(1, SMSStat, "ISGetSMSLabels_MT/GetVolumeList", mess,false, null);
				throw new JPISException(SMSStat, mess);
			}
			// ...Disconnect from Remote SMS...
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		}
	} catch (Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Exception", e.getMessage(), false,null, e);
		message = "ISGetSMSLabels_MT/Exception : " + e.getMessage();
		if (hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch (Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetSMSLabels_MT/Error", er.getMessage(), false, null, er);
		message = "ISGetSMSLabels_MT/Error : " + er.getMessage();
		if (hRemoteSMS != null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}
	


public static void ISGetMissingFiles_MT(short SiteId,String SiteAddress,short PortId,Vector pnList,JPDBShort TotalNoOfRecords,HashMap vFileList) throws JPISException {
	CSMSRqstr hRemoteSMS = new CSMSRqstr();
	String message=null;
	try {
		//...Connect to Remote SMS ...
		ISConnectToRemoteSMS_MT(hRemoteSMS,SiteAddress,PortId,false,null);
		//...Get List of missing files...
		int SMSStat = hRemoteSMS.GetPNList(pnList,TotalNoOfRecords,vFileList);
		if( SMSStat != 0 ) {
			String mess = hRemoteSMS.m_errStr;
			//rollback
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			CPISGeneral.ErrorLog_MT(1,SMSStat , "ISGetMissingFiles_MT/GetPNList", mess, false, null);
			throw new JPISException(SMSStat, mess);
		}
		//...Disconnect from Remote SMS...
		ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
	} catch(Exception e) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetMissingFiles_MT/Exception",e.getMessage(), false, null,e);
		message = "ISGetMissingFiles_MT/Exception : " + e.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	} catch(Error er) {
		int JtsCode = -1000;
		CPISGeneral.ErrorLog_MT(JtsCode, JtsCode, "ISGetMissingFiles_MT/Error",er.getMessage(), false, null,er);
		message = "ISGetMissingFiles_MT/Error : " + er.getMessage();
		if (hRemoteSMS!=null)
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
		throw new JPISException(JtsCode, message);
	}
}

/** This class contains all the methods which deals directly with the files.
 * The Input output interface to the IS files.
 */




 
	/** This function is for Multi Threading application.<br>
	 * It opens its own connection to the remote SMS given by the site address and port.<br>
	 * This function returns the doc index and doc size and next doc start for the SMSPage
	 * given in the input. The doc string which is returned in the last parameter consists several entries separated
	 * by ',' . Each entry itself is a  string separated by '#' the order of the elements in the string
	 * being docindex, size, start.
	 * <br>It can throw a JPISException.
	 */
	protected static void ISGetDocString_MT(
		String SiteAddress,
		short PortId,
		String SMSLabel,
		String SMSFilePath,
		int DocStart,
		int FileSize,
		JPISGetDocString DocString,
		JPDBShort NoOfDocs)
		throws JPISException {
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		int count = 0;
		int TagSize = 5;
		int beginIndex = 0;
		int fromIndex = 0;
		boolean validOffset = false;
		byte[] PartStr = null, ReadStr = null, TmpPartStr = null;
		int ReadSize = 960;
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		String str = new String();
		String message = null;
		try {
			String tagString = new String("ISDOC");

			SMSFile.SetFileAttributes(SMSFilePath, SMSLabel, 196609);
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);
			// read the file in chunks of 634880 bytes
			while (DocStart < FileSize && (FileSize - DocStart) >= 634880) {
				byte[] outData = new byte[634880];
				SMSFile.m_nSize = 634880;
				SMSFile.m_nOffset = DocStart;
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if (SMSStat != 0) {
					String mess = new String(hRemoteSMS.m_errStr);
					mess = mess + " " + SMSFile.m_sFileName;
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISGetDocString_MT/ReadFile",
						hRemoteSMS.m_errStr,
						false,
						null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, mess);
				}
				//Find the number of pages(either part+chunk or chunk) recieved in outData
				if (PartStr == null) {
					PartStr = outData;
				} else {
					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length, outData.length);
					PartStr = TmpPartStr;
				}
				int len = PartStr.length;
				//Search for Recovery blocks
				while (true) {
					try {
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch (UnsupportedEncodingException e) {

						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
							4,
							-6012,
							"ISGetDocString_MT/getBinaryStartIndex",
							mess,
							false,
							null,
							e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);

					}
					if (beginIndex == -1) { // nothing was found in the part
						DocStart = DocStart + (len - TagSize + 1);
						PartStr = null;
						fromIndex = 0;
						beginIndex = 0;
						break;
					} else // this recovery tag was found
						{
						fromIndex = beginIndex + TagSize;
						DocStart = DocStart + beginIndex;
					}

					// if there is not enough data for this recovery tag

					if (fromIndex + ReadSize > len) {
						// a partial recovery tag (we will read from here in next iteration
						// and we dont care if we have lost more than once as we are seeing
						// max of one recovery tag
						fromIndex = 0;
						beginIndex = 0;
						PartStr = null;
						break;
					} else {
						// There is recovery info available after the tag

						// Prepare the recovery struct
						JPISRecoverDoc recDoc = new JPISRecoverDoc();
						try {
							ReadStr = new byte[ReadSize];
							System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
							CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc, new JPDBRecoverDocData());

						} catch (IOException e) {
							CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
								"Exception occured while preparing Recovery info " + e.getMessage(),
								false,
								null,
								e);
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
							throw new JPISException(
								-6012,
								"Exception occured while preparing Recovery info " + e.getMessage());
						}
						str =
							str.concat(
								recDoc.m_nDocIndex
									+ "#"
									+ recDoc.m_nDocSize
									+ "#"
									+ DocStart
									+ ",");
						count++;
						DocStart = DocStart + TagSize + ReadSize;
						fromIndex = fromIndex + ReadSize;
						// the document reaches beyond the data read so far
						if (fromIndex + recDoc.m_nDocSize >= len) {
							PartStr = null;
							fromIndex = 0;
							beginIndex = 0;
							DocStart = DocStart + recDoc.m_nDocSize;
							break;
						} else {
							DocStart = DocStart + recDoc.m_nDocSize;
							beginIndex = (beginIndex + (TagSize + ReadSize + recDoc.m_nDocSize));
							len = len - beginIndex;
							// start from the next doc info block
							TmpPartStr = new byte[PartStr.length - beginIndex];
							System.arraycopy(PartStr, beginIndex, TmpPartStr, 0, TmpPartStr.length);
							PartStr = TmpPartStr;
							fromIndex = 0;
							beginIndex = 0;
							len = PartStr.length;
						}
					}

				} //end of inner while

			} //end of outer while
			//Less than one chunk is left, read till the end of file.
			if (DocStart < FileSize && (FileSize - DocStart) < 634880) {
				byte[] outData = new byte[FileSize - DocStart];
				SMSFile.m_nOffset = DocStart;
				SMSFile.m_nSize = FileSize - DocStart;
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISGetDocString_MT/ReadFile",
						hRemoteSMS.m_errStr,
						false,
						null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, hRemoteSMS.m_errStr);
				}
				if (PartStr == null) {
					PartStr = outData;
				} else {
					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length, outData.length);
					PartStr = TmpPartStr;
				}
				int len = PartStr.length;
				//Search for Recovery blocks
				while (true) {
					try {
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch (UnsupportedEncodingException e) {

						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
							4,
							-6012,
							"ISGetDocString_MT/getBinaryStartIndex",
							mess,
							false,
							null,
							e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);

					}
					if (beginIndex == -1) { // nothing was found in the part
						DocStart = DocStart + len;
						fromIndex = 0;
						beginIndex = 0;
						break;
					} else // this recovery tag was found
						{
						DocStart = DocStart + beginIndex;
						fromIndex = beginIndex + TagSize;
					}

					// Prepare the recovery struct
					JPISRecoverDoc recDoc = new JPISRecoverDoc();

					try {
						ReadStr = new byte[ReadSize];
						System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
						CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc, new JPDBRecoverDocData());

					} catch (IOException e) {
						CPISGeneral.ErrorLog_MT(
							4,
							-6012,
							"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
							"Exception occured while preparing Recovery info " + e.getMessage(),
							false,
							null,
							e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(
							-6012,
							"Exception occured while preparing Recovery info " + e.getMessage());
					}
					str =
						str.concat(
							recDoc.m_nDocIndex
								+ "#"
								+ recDoc.m_nDocSize
								+ "#"
								+ DocStart
								+ ",");
					count++;
					DocStart = DocStart + ReadSize + recDoc.m_nDocSize + TagSize;
					fromIndex = beginIndex + TagSize + ReadSize;
					fromIndex = fromIndex + recDoc.m_nDocSize;

					if (fromIndex >= len)
						break;
					len = len - fromIndex;
					TmpPartStr = new byte[PartStr.length - fromIndex];
					System.arraycopy(PartStr, fromIndex, TmpPartStr, 0, TmpPartStr.length);
					PartStr = TmpPartStr;
					len = PartStr.length;
					fromIndex = 0;
					beginIndex = 0;
				}
			}
			DocString.m_strDocString = new String(str);
			DocString.m_nNextDocStart = DocStart;
			NoOfDocs.value = (short) count;
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			return;
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISGetDocString_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "ISGetDocString_MT/Exception : " + e.getMessage();
			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISGetDocString_MT/Error",
				er.getMessage(),
				false,
				null,
				er);
			message = "ISGetDocString_MT/Error : " + er.getMessage();
			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
	}

	/** This function is for Multi Threaded application.<br>
	 * A valid connection is required <br>
	 * This function is used to change volume name of .TIF file in the reocvery info.
	 */
	protected static void ISRenameVolume_MT(
		short VolumeId,
		int VolBlockId,
		short SiteId,
		String VolBlockPath,
		String SiteAddress,
		short PortId,
		String NewVolumeName,
		CSMSRqstr handleToSMS,
		String Version)
		throws JPISException {
		JPDBString ImgFileName = new JPDBString();
		String message = null;
		try {

			if (!(CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0, Version, ImgFileName))) {
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"ISRenameVolume_MT",
					"Conversion failed while building Image File name",
					false,
					null);
				throw new JPISException(
					-6001,
					"Conversion failed while building Image File name");
			}
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"ISRenameVolume_MT",
					"Invalid SMS label length",
					false,
					null);
				throw new JPISException(-6001, "Invalid SMS label length");
			}
			int SMSStat;
			short VolBlockHeader;
			// size of the volume block header depends on the version
			if (Version.trim().equals("3.0"))
				VolBlockHeader = 112;
			else if (Version.trim().equals("3.5") || Version.trim().equals("4.0"))
				VolBlockHeader = 433;
			else
				VolBlockHeader = 0;
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
			if (!Version.trim().equals("2.0")) {
				// Read in the volume block header
				byte[] outData = new byte[VolBlockHeader];

				SMSStat = handleToSMS.ReadFile(SMSFile, outData);
				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISRenameVolume_MT/ReadFile",
						handleToSMS.m_errStr,
						false,
						null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/ReadFile : " + handleToSMS.m_errStr);
				}
				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
				try {
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
				} catch (IOException e) {
					CPISGeneral.ErrorLog_MT(
						3,
						-6012,
						"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo",
						"Exception occured while preparing VolBlock info " + e.getMessage(),
						false,
						null,
						e);
					throw new JPISException(
						-6012,
						"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : "
							+ "Exception occured while preparing VolBlock info "
							+ e.getMessage());
				}

				// Set the new volume name
				VolBlkInfo.m_strVolumeName = new String(NewVolumeName);

				// build the volume block header as byte array and write it back
				// at the start of the file
				SMSFile.SetAllAttributes(
					SMSFilePath.value,
					SMSLabel.value,
					196610,
					0,
					VolBlockHeader);
				byte[] inData;
				try {
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
					if (Array.getLength(inData) != VolBlockHeader) {
						CPISGeneral.ErrorLog_MT(
							3,
							-6001,
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
							"Recovery info data not build properly",
							false,
							null);
						throw new JPISException(
							-6001,
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : "
								+ "Recovery info data not build properly");
					}
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog_MT(
						3,
						-6012,
						"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
						"Exception occured while preparing Recovery info data " + ISExcep.getMessage(),
						false,
						null,
						ISExcep);
					throw new JPISException(
						-6012,
						"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : "
							+ "Exception occured while preparing Recovery info data "
							+ ISExcep.getMessage());
				}
				SMSStat = handleToSMS.WriteFile(SMSFile, inData);
				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISRenameVolume_MT/WriteFile",
						handleToSMS.m_errStr,
						false,
						null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/WriteFile : " + handleToSMS.m_errStr);
				}
			}
			return;
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISRenameVolume_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "ISRenameVolume_MT/Exception : " + e.getMessage();
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISRenameVolume_MT/Error",
				er.getMessage(),
				false,
				null,
				er);
			message = "ISRenameVolume_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}
	}


    
    protected static void ISRenameVolume_MT( short VolumeId, int VolBlockId,short SiteId,
    String VolBlockPath, String SiteAddress, short PortId, String NewVolumeName,CSMSRqstr handleToSMS, String Version,
    String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException {
        JPDBString ImgFileName = new JPDBString();
        String message=null;
        try
        {
            if( !CPISGeneral.BuildImageFileName( VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName ) ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT","Conversion failed while building Image File name",false,null);
                throw new JPISException( -6001, "Conversion failed while building Image File name" );
            }
            
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            
            int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if( Stat != 0 ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT","Invalid SMS label length",false,null);
                throw new JPISException( -6001, "Invalid SMS label length" );
            }
            
            short VolBlockHeader = 0;
            if( Version.trim().equals("3.0"))
                VolBlockHeader = 112;
            else if( Version.trim().equals("3.5") || Version.trim().equals("4.0"))
                VolBlockHeader = 433;
            
            
            //Build whole filename with path
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            if( SMSType == 2 ){
                String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + 0; // In VolBlock case No of Images will be zero
                AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr );
                
                S3ObjectInputStream stream = null;
                String smsName = null;
                String folderName = null;
                
                int pos = SMSLabel.value.indexOf(":", 0);
                if( pos == -1 ){
                    smsName = SMSLabel.value;
                    folderName = "";
                }
                else{
                    smsName = SMSLabel.value.substring(0, pos);
                    folderName = SMSLabel.value.substring(pos+1);
                }
                byte[] outData = null;
                try{
                    S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
                    stream = object.getObjectContent();
                    outData = new byte[ VolBlockHeader ];
                    
                    int offset = 0;
                    int nBytesRead = 0;
                    int nBytesToBeRead = VolBlockHeader;
                    while( nBytesToBeRead > 0  ){
                        nBytesRead = stream.read(outData, offset, nBytesToBeRead);
                        if( nBytesRead <= 0 )
                            break;
                        offset += nBytesRead;
                        nBytesToBeRead -= nBytesRead;
                    }
                } catch ( IOException e) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,-6012,"ISRenameVolume_MT/Amazon S3 or HCP"," IOException occured while fetching recovery info : "+e.getMessage(),false,null, e);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+ e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException ase) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    //The call was transmitted successfully, but Amazon S3 couldn't process
                    //it, so it returned an error response.
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonServiceException occured while fetching recovery info : "+ase.getMessage(),false,null, ase);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+ ase.getMessage();
                    throw new JPISException(SMSStat, message);
                } catch (AmazonClientException ace) {
                    //Client encountered an internal error while trying to
                    //communicate with S3, such as not being able to access the network. Error Message
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonClientException occured while fetching recovery info : "+ace.getMessage(),false,null, ace);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+ ace.getMessage();
                    throw new JPISException(SMSStat, message);
                } finally {
                    //close the stream
                    if( stream != null )
                        stream.close();
                }
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ISExcep.getMessage(),false,null, ISExcep);
                    throw new JPISException(-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+ISExcep.getMessage());
                }
                
                VolBlkInfo.m_strVolumeName = new String(NewVolumeName);
                byte[] inData = null;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if( Array.getLength(inData) != VolBlockHeader ) {
                        CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly",false,null);
                        throw new JPISException(-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                    }
                    
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ISExcep.getMessage(),false,null, ISExcep);
                    throw new JPISException(-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage());
                }
                
                int lWriteOffset = 0;		
                File hFile = new File( CImageServer.CacheDir,strFileName );
                FileOutputStream fio = null;
                try {
                    fio = new FileOutputStream(hFile);
                    fio.write(inData);
                    fio.flush();
                    
                    //Create a PutObject request
                    PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile );
                    //put SSE-AES-256 encryption header
                    ObjectMetadata objectMetadata = new ObjectMetadata();
                    objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                    putRequest.setMetadata(objectMetadata);
                    
                    objS3.putObject(putRequest);
                } catch ( FileNotFoundException e) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,-6004,"ISRenameVolume_MT/Amazon S3 or HCP","Exception occured while writing recovery info : "+e.getMessage(),false,null, e);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+ e.getMessage();
                    throw new JPISException(SMSStat, message);
                } catch ( IOException e) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,-6012,"ISRenameVolume_MT/Amazon S3 or HCP"," IOException occured while writing recovery info : "+e.getMessage(),false,null, e);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException ase) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    //The call was transmitted successfully, but Amazon S3 couldn't process
                    //it, so it returned an error response.
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonServiceException occured while writing recovery info : "+ase.getMessage(),false,null, ase);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+ ase.getMessage();
                    throw new JPISException(SMSStat, message);
                } catch (AmazonClientException ace) {
                    //Client encountered an internal error while trying to
                    //communicate with S3, such as not being able to access the network. Error Message
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonClientException occured while writing recovery info : "+ace.getMessage(),false,null, ace);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+ ace.getMessage();
                    throw new JPISException(SMSStat, message);
                } finally {
                    if( fio != null )
                        fio.close();
                    if( hFile.exists() )
                        hFile.delete();
                }
            }
            else if( SMSType == 3 || SMSType == 4 ){}
            else {
                
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            //Setting only parameters required for ReadFile
            SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value,
            196609, 0, VolBlockHeader );
            
            //Recovery info is read and rewritten in SMS for every version other than 2.0
            if( !Version.trim().equals("2.0") ) {
                byte[] outData = new byte[VolBlockHeader];
                int SMSStat = handleToSMS.ReadFile(SMSFile,outData);
                if( SMSStat != 0 ){
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISRenameVolume_MT/ReadFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException(SMSStat,"ISRenameVolume_MT/ReadFile : "+handleToSMS.m_errStr);
                }
                
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ISExcep.getMessage(),false,null,ISExcep);
                    throw new JPISException (-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+ISExcep.getMessage());
                }
                
                VolBlkInfo.m_strVolumeName = new String(NewVolumeName);
                
                //Again resetting SMSFile to write onto file
                SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value, 196610, 0 , VolBlockHeader );
                
                byte[] inData = null;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if( Array.getLength(inData) != VolBlockHeader ) {
                        CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly",false,null);
                        throw new JPISException(-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                    }
                    
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ISExcep.getMessage(),false,null, ISExcep);
                    throw new JPISException(-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage());
                }
                
                SMSStat = handleToSMS.WriteFile(SMSFile,inData);
                if( SMSStat != 0 ) {
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISRenameVolume_MT/WriteFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException (SMSStat,"ISRenameVolume_MT/WriteFile : "+handleToSMS.m_errStr);
                }
            } //Image server version check if ends
            }
        }
        catch (Exception e){
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISRenameVolume_MT/Exception",e.getMessage(),false,null, e);
            message = "ISRenameVolume_MT/Exception : "+e.getMessage();
            throw new JPISException(JtsCode,message);
		}
        catch (Error er){
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISRenameVolume_MT/Error", er.getMessage(), false, null,er);
            message = "ISRenameVolume_MT/Error : "+er.getMessage();
            throw new JPISException(JtsCode, message);
		}
    }
    
    protected static void ISChangeVolBlockSize_MT( short VolumeId, int VolBlockId,
    short SiteId, String VolBlockPath, String SiteAddress, short PortId, short NewVolBlockSize,CSMSRqstr handleToSMS, String Version) throws JPISException{
        JPDBString ImgFileName = new JPDBString();
        String message=null;
        try {
            
            if( !CPISGeneral.BuildImageFileName( VolumeId, VolBlockId,SiteId, (short)0, (short)0, Version, ImgFileName ) ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISChangeVolBlockSize_MT","Conversion failed while building Image File name",false,null);
                throw new JPISException( -6001, "ISChangeVolBlockSize_MT: Conversion failed while building Image File name" );
            }
            
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            
            int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if( Stat != 0 ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISChangeVolBlockSize_MT","Invalid SMS label length",false,null);
                throw new JPISException( -6001, "ISChangeVolBlockSize_MT: Invalid SMS label length" );
            }
            
            short VolBlockHeader = 0;
            if( Version.trim().equals("3.0"))
                VolBlockHeader = 112;
            else if( Version.trim().equals("3.5") || Version.trim().equals("4.0"))
                VolBlockHeader = 433;
            
            //Build whole filename with path
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            
            
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            //Setting only parameters required for ReadFile
            SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value,196609, 0, VolBlockHeader );
            
            //Recovery info is read and rewritten in SMS for every version other than 2.0
            if( !Version.trim().equals("2.0") ) {
                byte[] outData = new byte[VolBlockHeader];
                int SMSStat = handleToSMS.ReadFile(SMSFile,outData);
                if( SMSStat != 0 ) {
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISChangeVolBlockSize_MT/ReadFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException(SMSStat,"ISChangeVolBlockSize_MT: "+handleToSMS.m_errStr);
                }
                
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ISExcep.getMessage(),false,null,ISExcep);
                    throw new JPISException (-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+ISExcep.getMessage());
                }
                
                VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
                //Again resetting SMSFile to write onto file
                SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value, 196610, 0 , VolBlockHeader );
                
                byte[] inData = null;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if( Array.getLength(inData) != VolBlockHeader ) {
                        CPISGeneral.ErrorLog_MT(3,-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly",false,null);
                        throw new JPISException(-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :"+"Recovery info data not build properly");
                    }
                    
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data",false,null,ISExcep);
                    throw new JPISException(-6012,"ISChangeVolBlockSize_MT :"+"Exception occured while preparing Recovery info data");
                }
                
                SMSStat = handleToSMS.WriteFile(SMSFile,inData);
                if( SMSStat != 0 ) {
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISChangeVolBlockSize_MT/WriteFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException (SMSStat,"ISChangeVolBlockSize_MT/WriteFile "+handleToSMS.m_errStr);
                }
            } //Image server version check if ends
        }
        catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeVolBlockSize_MT/Exception",e.getMessage(),false,null, e);
            message=("ISChangeVolBlockSize_MT/Exception : "+e.getMessage());
            throw new JPISException(JtsCode,message);
        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeVolBlockSize_MT/Error", er.getMessage(), false, null,er);
            message=("ISChangeVolBlockSize_MT/Error : "+er.getMessage());
            throw new JPISException(JtsCode, message);
        }
    }



    protected static void ISChangeVolBlockSize_MT(short VolumeId, int VolBlockId, short SiteId, String VolBlockPath, String SiteAddress, short PortId,
            short NewVolBlockSize, CSMSRqstr handleToSMS, String Version, String CabinetName, short SMSType,
            JtsImgSrvr JtsIsrvr)
            throws JPISException {

        int Stat;
        short VolBlockHeader;
        JPDBString ImgFileName = new JPDBString();

        String message = null;

        try {

            // returning false: means some failure occured when building image file name
            if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT",
                        "Conversion failed while building Image File name", false, null);
                throw new JPISException(-6001, "ISChangeVolBlockSize_MT: Conversion failed while building Image File name");
            }

            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();

            // extract SMSLabel and SMSFilePath from VolBlockPath
            Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT", "Invalid SMS label length", false, null);
                throw new JPISException(-6001, "ISChangeVolBlockSize_MT: Invalid SMS label length");
            }

            // select header size according to version
            if (Version.trim().equals("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals("3.5") || Version.trim().equals("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            if (SMSType == 2) {
                // nothing to change for version 2.0
                if ("2.0".equals(Version.trim())) {
                    return;
                }
                String smsName = null;
                String folderName = null;
                // label is "<bucket>:<folder>" or just "<bucket>"
                int pos = SMSLabel.value.indexOf(":", 0);
                if (pos == -1) {
                    smsName = SMSLabel.value;
                    folderName = "";
                } else {
                    smsName = SMSLabel.value.substring(0, pos);
                    folderName = SMSLabel.value.substring(pos + 1);
                }
                String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(0).toString();
                // get the Amazon S3/HCP client for the cabinet and site
                AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
                S3Object object = objS3.getObject(smsName, folderName + "/" + strFileName);
                S3ObjectInputStream stream = null;
                byte[] outData;
                try {
                    stream = object.getObjectContent();
                    outData = new byte[VolBlockHeader];
                    int offset = 0;
                    int nBytesRead = 0;
                    int nBytesToBeRead = VolBlockHeader;
                    while (nBytesToBeRead > 0) {
                        nBytesRead = stream.read(outData, offset, nBytesToBeRead);
                        if (nBytesRead <= 0) {
                            break;
                        }
                        offset += nBytesRead;
                        nBytesToBeRead -= nBytesRead;
                    }
                } catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), -6012, "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " IOException occured while fetching recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : " + e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonServiceException occured while fetching recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } catch (AmazonClientException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonClientException occured while fetching recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
                } catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage());
                }
                VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
                byte[] inData;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                    if (Array.getLength(inData) != VolBlockHeader) {

                        // looks like something wrong with conversion operation
                        CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                        throw new JPISException(-6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
                    }
                } // recover vol block conversion failed
                catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT", "Exception occured while preparing Recovery info data", false, null, ISExcep);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
                }
                // write to a temporary cache file and upload it, then remove the file
                File hFile = new File(CImageServer.CacheDir, strFileName);
                FileOutputStream fio = null;
                try {
                    fio = new FileOutputStream(hFile);
                    fio.write(inData);
                    fio.flush();
                    PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile);
                    ObjectMetadata objectMetadata = new ObjectMetadata();
                    objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                    putRequest.setMetadata(objectMetadata);
                    objS3.putObject(putRequest);
                } catch (FileNotFoundException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), -6004, "ISChangeVolBlockSize_MT/Amazon S3 or HCP", "Exception occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : Exception occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), -6012, "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " IOException occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : IOException occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonServiceException occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } catch (AmazonClientException e) {
                    CPISGeneral.ErrorLog_MT(CPISIOInterface.getSMSTypeErrorCode(SMSType), CPISIOInterface.getSMSTypeErrorCode(SMSType), "ISChangeVolBlockSize_MT/Amazon S3 or HCP", " AmazonClientException occured while writing recovery info : " + e.getMessage(), false, null, e);
                    message = "ISChangeVolBlockSize_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : " + e.getMessage();
                    throw new JPISException(CPISIOInterface.getSMSTypeErrorCode(SMSType), message);
                } finally {
                    if (fio != null) {
                        fio.close();
                    }
                    if (hFile.exists()) {
                        hFile.delete();
                    }
                }
            } else if (SMSType != 3 && SMSType != 4) {
                // prepare SMSfile object for SMSlib call
                CSMSFileStruct SMSFile = new CSMSFileStruct();
                SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
                if ("2.0".equals(Version.trim())) { // nothing to change for version 2.0
                    return;
                }
                byte[] outData = new byte[VolBlockHeader];

                // read file from sms
                Stat = handleToSMS.ReadFile(SMSFile, outData);
                if (Stat != 0) {
                    CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeVolBlockSize_MT/ReadFile", handleToSMS.m_errStr, false, null);
                    throw new JPISException(Stat, "ISChangeVolBlockSize_MT: " + handleToSMS.m_errStr);
                }
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
                } // recover vol block conversion failed
                catch (IOException e) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage());
                }
                VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
                SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);
                byte[] inData;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                    if (Array.getLength(inData) != VolBlockHeader) {

                        // looks like something wrong with conversion operation
                        CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                        throw new JPISException(-6001, "ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :Recovery info data not build properly");
                    }
                } // recover vol block conversion failed
                catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeVolBlockSize_MT", "Exception occured while preparing Recovery info data", false, null, ISExcep);
                    throw new JPISException(-6012, "ISChangeVolBlockSize_MT :Exception occured while preparing Recovery info data");
                }

                // write the buffer over sms
                Stat = handleToSMS.WriteFile(SMSFile, inData);
                if (Stat != 0) {
                    CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeVolBlockSize_MT/WriteFile", handleToSMS.m_errStr, false, null);
                    throw new JPISException(Stat, "ISChangeVolBlockSize_MT/WriteFile " + handleToSMS.m_errStr);
                }
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeVolBlockSize_MT/Exception", e.getMessage(), false, null, e);
            message = "ISChangeVolBlockSize_MT/Exception : " + e.getMessage();
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeVolBlockSize_MT/Error", er.getMessage(), false, null, er);
            message = "ISChangeVolBlockSize_MT/Error : " + er.getMessage();
            throw new JPISException(JtsCode, message);
        }
    }

    protected static void ISChangeReplicateType_MT(short VolumeId, int VolBlockId, short SiteId, String VolBlockPath, String SiteAddress, short PortId,
            char NewReplicateType, CSMSRqstr handleToSMS, String Version)
            throws JPISException {
        int Stat;
        short VolBlockHeader;
        JPDBString ImgFileName = new JPDBString();
        String message = null;

        try {
            if (!CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT",
                        "Conversion failed while building Image File name", false, null);
                throw new JPISException(-6001, "ISChangeReplicateType_MT: Conversion failed while building Image File name");
            }

            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();

            // extract SMSLAbel and File path
            Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT", "Invalid SMS label length", false, null);
                throw new JPISException(-6001, "ISChangeReplicateType_MT: Invalid SMS label length");
            }

            // select header size according to version
            if (Version.trim().equals("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals("3.5") || Version.trim().equals("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }

            // prepare SMSfile object for SMSlib call
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
            if ("2.0".equals(Version.trim())) { // nothing to change for version 2.0
                return;
            }

            // buffer for storing vol block hdr string
            byte[] outData = new byte[VolBlockHeader];

            // read file from sms
            Stat = handleToSMS.ReadFile(SMSFile, outData);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeReplicateType_MT/ReadFile", handleToSMS.m_errStr, false, null);
                throw new JPISException(Stat, "ISChangeReplicateType_MT/ReadFile: " + handleToSMS.m_errStr);
            }
            JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
            try {
                CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
            } // recover vol block conversion failed
            catch (IOException e) {
                CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + e.getMessage(), false, null, e);
                throw new JPISException(-6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + e.getMessage());
            }
            VolBlkInfo.m_cReplicateType = NewReplicateType;
            SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);
            byte[] inData;
            try {
                inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
                if (Array.getLength(inData) != VolBlockHeader) {

                    // looks like something wrong with conversion operation
                    CPISGeneral.ErrorLog_MT(3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                    throw new JPISException(-6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                }
            } catch (IOException ISExcep) { // recover vol block conversion failed
                CPISGeneral.ErrorLog_MT(3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Exception occured while preparing recovery info data " + ISExcep.getMessage(), false, null, ISExcep);
                throw new JPISException(-6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage());
            }

            // write the buffer over sms
            Stat = handleToSMS.WriteFile(SMSFile, inData);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT(1, Stat, "ISChangeReplicateType_MT/WriteFile", handleToSMS.m_errStr, false, null);
                throw new JPISException(Stat, "ISChangeReplicateType_MT/WriteFile : " + handleToSMS.m_errStr);
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeReplicateType_MT/Exception", e.getMessage(), false, null, e);
            message = "ISChangeReplicateType_MT/Exception : " + e.getMessage();
            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeReplicateType_MT/Error", er.getMessage(), false, null, er);
            message = "ISChangeReplicateType_MT/Error : " + er.getMessage();
            throw new JPISException(JtsCode, message);
        }
    }

/** <p>
    This is basically an interface to the SMS datatype but with a lot of functionality as well.
*/

	
    protected static void ISChangeReplicateType_MT (short VolumeId, int VolBlockId, short SiteId, String VolBlockPath, 
            String SiteAddress, short PortId, char NewReplicateType, CSMSRqstr handleToSMS, String Version, 
            String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException {
    
        JPDBString ImgFileName = new JPDBString ();
        String message = null;
        try {
            // 1) Build the image file name of the requested volume block
            // 2) Read replicate type data from the volume block
            // 3) Change the replicate type data and update the volume block
            
            // 1)
            if (!CPISGeneral.BuildImageFileName (VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT", "Conversion failed while building Image File name", false, null);
                throw new JPISException (-6001, "ISChangeReplicateType_MT: Conversion failed while building Image File name");
            }
        
            // 2)
            JPDBString SMSLabel = new JPDBString ();
            JPDBString SMSFilePath = new JPDBString ();
            int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT", "Invalid SMS label length", false, null);
                throw new JPISException (-6001, "ISChangeReplicateType_MT: Invalid SMS label length");
            }
            short VolBlockHeader;
            if (Version.trim().equals ("3.0")) {
                VolBlockHeader = 112;
            } else if (Version.trim().equals ("3.5") || Version.trim().equals ("4.0")) {
                VolBlockHeader = 433;
            } else {
                VolBlockHeader = 0;
            }
            SMSFilePath.value = SMSFilePath.value.concat (ImgFileName.value);
            
            if(SMSType==2){
                String bucketName = null;
                String tempPath = null;

                // The SMS label holds "bucket" or "bucket:folder"
                int pos = SMSLabel.value.indexOf(":", 0);

                if (pos == -1) {
                    bucketName = SMSLabel.value;
                    tempPath = "";
                }else{
                    bucketName = SMSLabel.value.substring(0,pos);
                    tempPath = SMSLabel.value.substring(pos+1);
                }

                if (!Version.trim().equals ("2.0")) {
                    String strFileName = new StringBuilder(CabinetName).append("_").append(SMSFilePath.value).append("_").append(0).toString();
                    AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
                    S3Object object = objS3.getObject (bucketName, tempPath + "/" + strFileName);
                    S3ObjectInputStream stream = null;
                    byte[] outData = null;
                    try{
                        stream = object.getObjectContent();
                        outData = new byte[VolBlockHeader];
                        int ptr = 0;
                        int nBytesRead = 0;
                        int nBytesToBeRead = VolBlockHeader;
                        while ( nBytesToBeRead > 0 ) {
                            nBytesRead = stream.read (outData, ptr, nBytesToBeRead);
                            if (nBytesRead <= 0) {
                                break;
                            }
                            ptr = ptr + nBytesRead;
                            nBytesToBeRead = nBytesToBeRead - nBytesRead;
                        }
                    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP", " IOException occured while fetching recovery info : "+e.getMessage(), false, null,e); 
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+e.getMessage();    
                        throw new JPISException(-6012,message);
                    }catch(AmazonServiceException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonServiceException occured while fetching recovery info : "+e.getMessage(), false, null,e); 
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+e.getMessage();    
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }catch(AmazonClientException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonClientException occured while fetching recovery info : "+e.getMessage(), false, null,e);            
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+e.getMessage();    
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }finally{
                        if (stream!=null) {
                            stream.close ();
                        }
                    }
                    // 3)
                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock ();
                    try {
                        CPISGeneral.ConvertByteArrayToVolBlockInfo (outData, VolBlkInfo, Version);
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + ISExcep.getMessage(), false, null, ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + ISExcep.getMessage());
                    }

                    VolBlkInfo.m_cReplicateType = NewReplicateType;

                    byte[] inData = null;
                    try {
                        inData = CPISGeneral.ConvertVolBlockInfoToByteArray (VolBlkInfo, Version);
                        if (java.lang.reflect.Array.getLength (inData) != VolBlockHeader) {
                            CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                            throw new JPISException (-6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                        }
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Exception occured while preparing recovery info data " + ISExcep.getMessage(), false, null,ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage());
                    }
                    File hFile = new File (CImageServer.CacheDir, strFileName);
                    FileOutputStream fio = null;
                    try{
                        fio = new FileOutputStream (hFile);
                        fio.write(inData);
                        fio.flush();
                        objS3.putObject (bucketName, tempPath + "/" + strFileName, hFile);
                    }catch(FileNotFoundException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6004, "ISChangeReplicateType_MT/Amazon S3 or HCP", "Exception occured while writing recovery info : "+e.getMessage(), false, null, e);
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+e.getMessage();  
                        throw new JPISException (getSMSTypeErrorCode(SMSType),message);
                    }catch(IOException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), -6012, "ISChangeReplicateType_MT/Amazon S3 or HCP", " IOException occured while writing recovery info : "+e.getMessage(), false, null,e);        
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage(); 
                        throw new JPISException(-6012,message);
                    }catch(AmazonServiceException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonServiceException occured while writing recovery info : "+e.getMessage(), false, null,e);        
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+e.getMessage(); 
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }catch(AmazonClientException e){
                        CPISGeneral.ErrorLog_MT (getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType), "ISChangeReplicateType_MT/Amazon S3 or HCP", " AmazonClientException occured while writing recovery info : "+e.getMessage(), false, null,e);        
                        message = "ISChangeReplicateType_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+e.getMessage(); 
                        throw new JPISException(getSMSTypeErrorCode(SMSType),message);
                    }finally{
                        if(fio!=null){fio.close();}
                        if(hFile.exists()){hFile.delete();}//Delete the File
                    }
                }
            }else if(SMSType != 3 && SMSType != 4){
                CSMSFileStruct SMSFile = new CSMSFileStruct ();
                SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
                if (!Version.trim().equals ("2.0")) {
                    byte[] outData = new byte [VolBlockHeader];

                    int SMSStat = handleToSMS.ReadFile (SMSFile, outData);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISChangeReplicateType_MT/ReadFile", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISChangeReplicateType_MT/ReadFile: " + handleToSMS.m_errStr);
                    }

                    // 3)
                    JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock ();
                    try {
                        CPISGeneral.ConvertByteArrayToVolBlockInfo (outData, VolBlkInfo, Version);
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo", "Exception occured while preparing VolBlock info " + ISExcep.getMessage(), false, null, ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info " + ISExcep.getMessage());
                    }

                    VolBlkInfo.m_cReplicateType = NewReplicateType;
                    SMSFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 196610, 0, VolBlockHeader);

                    byte[] inData = null;
                    try {
                        inData = CPISGeneral.ConvertVolBlockInfoToByteArray (VolBlkInfo, Version);
                        if (java.lang.reflect.Array.getLength (inData) != VolBlockHeader) {
                            CPISGeneral.ErrorLog_MT (3, -6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Recovery info data not build properly", false, null);
                            throw new JPISException (-6001, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                        }
                    } catch (IOException ISExcep) {
                        CPISGeneral.ErrorLog_MT (3, -6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray", "Exception occured while preparing recovery info data " + ISExcep.getMessage(), false, null,ISExcep);
                        throw new JPISException (-6012, "ISChangeReplicateType_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing recovery info data " + ISExcep.getMessage());
                    }

                    SMSStat = handleToSMS.WriteFile (SMSFile, inData);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISChangeReplicateType_MT/WriteFile", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISChangeReplicateType_MT/WriteFile : " + handleToSMS.m_errStr);
                    }
                }
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISChangeReplicateType_MT/Exception", e.getMessage(), false, null,e);
            message = "ISChangeReplicateType_MT/Exception : "+e.getMessage();    
            throw new JPISException (JtsCode,message);
        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISChangeReplicateType_MT/Error", er.getMessage(), false, null,er);
            message = "ISChangeReplicateType_MT/Error : "+er.getMessage();    
            throw new JPISException (JtsCode,message);
        }
    }
    
    protected static void ISCompactVolumeBlock_MT (short VolumeId, short SiteId, int VolBlockId, String VolBlockPath, JPDBISDoc[] DocList, 
                                                CSMSRqstr handleToSMS, JPDBString ImgFileName, JPDBString SMSLabel, JPDBString SMSPath, short DocHeader, 
                                                short VolBlockHeader, short OldVolumeId, short DiskId, String Version,
            String cabinetName, short value, JtsImgSrvr jtsIsrvr, JPDBISDoc[] arrDeletedISDoc, 
            JPDBString oEncrServiceClass, JPDBString oneDocumentPerPNFileFlag) throws JPISException {
        
        // 1) Locate the image file
        // 2) Parse through the document list and copy the listed documents into the temp Imgfile (first two
        //    letters of the Img file name - TT)
        
        boolean lastDoc = false;
        String message = null;
        try {
            // 1)
            if (!CPISGeneral.BuildImageFileName (VolumeId, VolBlockId, SiteId, OldVolumeId, DiskId, Version, ImgFileName)) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISCompactVolumeBlock_MT/BuildImageFileName", "Conversion failed while building Image File Name", false, null); 
                throw new JPISException (-6001, "ISCompactVolumeBlock_MT/BuildImageFileName : Conversion failed while building Image File Name"); 
            }

            JPDBString SMSFilePath = new JPDBString ();
            int Stat = CPISGeneral.ProcessSMSPath (VolBlockPath, SMSLabel, SMSFilePath);
            if (Stat != 0) {
                CPISGeneral.ErrorLog_MT (3, -6001, "ISCompactVolumeBlock_MT/ProcessSMSPath", "Invalid SMS label length", false, null);
                throw new JPISException (-6001, "ISCompactVolumeBlock_MT/ProcessSMSPath : Invalid SMS label length");
            }

            SMSPath.value = new String (SMSFilePath.value);
            JPDBString TempImgFilePath = new JPDBString ();
            TempImgFilePath.value = new String (SMSFilePath.value);
            SMSFilePath.value = SMSFilePath.value.concat (ImgFileName.value);

            /* Temp Image File */
            String TempFileName = new String (ImgFileName.value);
            char[] arrImgFile = TempFileName.toCharArray ();
            arrImgFile[0] = 'T';
            arrImgFile[1] = 'T';
            TempFileName = new String (arrImgFile);
            TempImgFilePath.value = TempImgFilePath.value.concat (TempFileName);

            CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct ();
            CSMSFileStruct SMSDestImgFile = new CSMSFileStruct ();
            int OffsetInDest = 0;
            SMSSrcImgFile.SetAllAttributes (SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
            SMSDestImgFile.SetAllAttributes (TempImgFilePath.value, SMSLabel.value, 131074, OffsetInDest, VolBlockHeader);
            JPDBInteger ImgFileSize = new JPDBInteger ();

            int SMSStat = handleToSMS.GetFileSize (SMSSrcImgFile, ImgFileSize);
            if (SMSStat != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/GetFileSize", handleToSMS.m_errStr, false, null);
                throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/GetFileSize : " + handleToSMS.m_errStr);
            }
            byte[] outData = new byte [VolBlockHeader];

            SMSStat = handleToSMS.ReadFile (SMSSrcImgFile, outData);
            if (SMSStat != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/ReadFile", handleToSMS.m_errStr, false, null);
                throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/ReadFile : " + handleToSMS.m_errStr);
            }

            SMSStat = handleToSMS.WriteFile (SMSDestImgFile, outData);
            if (SMSStat != 0) {
                CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/WriteFile", handleToSMS.m_errStr, false, null);
                throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/WriteFile : " + handleToSMS.m_errStr);
            }

            OffsetInDest += VolBlockHeader;
            // 2)
            SMSSrcImgFile.SetFileAttributes (SMSFilePath.value, SMSLabel.value, 196609);
            SMSDestImgFile.SetFileAttributes (TempImgFilePath.value, SMSLabel.value, 196610);
            int NoOfDocsInBlock = java.lang.reflect.Array.getLength (DocList);
            int baseDocIndex = 0, WriteSize = 0;
            for (int index = 0; index < NoOfDocsInBlock; index++) {
                // Write the image file upto Document Size in Temp Img File
                if (DocList[index].m_nVolBlockOffset + DocList[index].m_nDocSize + DocHeader > ImgFileSize.value) {
                    if (lastDoc)
                        break;
                    SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nOffset = OffsetInDest;

                    SMSStat = handleToSMS.CopyFileChunk (SMSSrcImgFile, SMSDestImgFile);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr);
                    }
                    break;
                }

                if ((DocList[index].m_nVolBlockOffset == (WriteSize + DocList[baseDocIndex].m_nVolBlockOffset))) {
                    WriteSize += (DocList[index].m_nDocSize + DocHeader);
                    if(index < (NoOfDocsInBlock - 1))
                        continue;
                    lastDoc = true;
                }
                SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                SMSSrcImgFile.m_nSize = WriteSize;
                SMSDestImgFile.m_nSize = WriteSize;
                SMSDestImgFile.m_nOffset = OffsetInDest;

                SMSStat = handleToSMS.CopyFileChunk (SMSSrcImgFile, SMSDestImgFile);
                if (SMSStat != 0) {
                    CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                    throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr);
                }
                OffsetInDest += WriteSize;
                baseDocIndex = index;
                WriteSize = DocList[index].m_nDocSize + DocHeader;
                if (index == (NoOfDocsInBlock - 1) && (!lastDoc)) {
                    SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
                    SMSSrcImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nSize = WriteSize;
                    SMSDestImgFile.m_nOffset = OffsetInDest;

                    SMSStat = handleToSMS.CopyFileChunk (SMSSrcImgFile, SMSDestImgFile);
                    if (SMSStat != 0) {
                        CPISGeneral.ErrorLog_MT (1, SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk", handleToSMS.m_errStr, false, null);
                        throw new JPISException (SMSStat, "ISCompactVolumeBlock_MT/CopyFileChunk : " + handleToSMS.m_errStr);
                    }
                    lastDoc = true;
                }
            }
        } catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISCompactVolumeBlock_MT/Exception", e.getMessage(), false, null,e);
            message = "ISCompactVolumeBlock_MT/Exception : "+e.getMessage();    
            throw new JPISException (JtsCode,message);
        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT (-1000, JtsCode, "ISCompactVolumeBlock_MT/Error", er.getMessage(), false, null,er);
            message = "ISCompactVolumeBlock_MT/Error : "+er.getMessage();    
            throw new JPISException (JtsCode,message);
        }
    }

/**
 * Compacts volume blocks and deletes image files on the storage media,
 * and reads file data in bulk.
 */

	protected static void ISCompactVolumeBlock_MT(short VolumeId,short SiteId,int VolBlockId,String VolBlockPath,JPDBISDoc[] DocList,CSMSRqstr handleToSMS,JPDBString ImgFileName,JPDBString SMSLabel,JPDBString SMSPath,short DocHeader,short VolBlockHeader,short OldVolumeId,short DiskId,String Version,String CabinetName, short SMSType,JtsImgSrvr JtsIsrvr,JPDBISDoc[] DeletedDocList,JPDBString oneDocumentPerPNFileFlag) throws JPISException
	{
		boolean lastDoc = false;
		String message = null;//String Variable For 2 Types Of Errors
 		try
		{
			//Image File name for the given Doc
			if(!CPISGeneral.BuildImageFileName(VolumeId,VolBlockId,SiteId,OldVolumeId,DiskId,Version,ImgFileName))
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISCompactVolumeBlock_MT/BuildImageFileName","Conversion failed while building Image File Name",false,null);
				throw new JPISException(-6001,"ISCompactVolumeBlock_MT/BuildImageFileName : Conversion failed while building Image File Name");
			}
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath,SMSLabel,SMSFilePath);
			if (Stat != 0)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISCompactVolumeBlock_MT/ProcessSMSPath","Invalid SMS label length",false,null);
				throw new JPISException(-6001,"ISCompactVolumeBlock_MT/ProcessSMSPath : Invalid SMS label length");
			}
			SMSPath.value = new String(SMSFilePath.value);
			JPDBString TempImgFilePath = new JPDBString();
			TempImgFilePath.value = new String(SMSFilePath.value);
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
	
			switch(SMSType)
			{
				case 2:
				
					/** delete image files from s3, for 1 volblock each document has 2 image files
					**/
						int NoOfDocsInBlock = Array.getLength(DocList);
						AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr);
						String smsName = null;
						String folderName = null;
						int pos = SMSLabel.value.indexOf(":",0);
						if(pos == -1)
						{
							smsName = SMSLabel.value;
							folderName = "";
						}
						else
						{
							smsName = SMSLabel.value.substring(0,pos);
							folderName = SMSLabel.value.substring(pos+1);
						}
						try
						{
							for( int i = 0; i < NoOfDocsInBlock; i++ )
							{
								int lWriteOffset = DocList[i].m_nVolBlockOffset;
								String strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();						
								objS3.deleteObject(smsName, folderName + "/" + strFileName);
								lWriteOffset += DocHeader;//increase the offset and get the file again
								strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
								objS3.deleteObject(smsName, folderName + "/" + strFileName);
							}	
						}
						catch(AmazonServiceException e)
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," AmazonServiceException occured while compacting volblock : " + e.getMessage(),false,null,e);
							message =  "ISCompactVolumeBlock_MT/Amazon S3 or HCP"+" : AmazonServiceException occured while compacting volblock : " + e.getMessage();
							throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						}
						catch(AmazonClientException e)
						{
							CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," AmazonClientException occured while compacting volblock : " + e.getMessage(),false,null,e);
							message =  "ISCompactVolumeBlock_MT/Amazon S3 or HCP"+" : AmazonClientException occured while compacting volblock : " + e.getMessage();
							throw new JPISException(getSMSTypeErrorCode(SMSType),message);
						}
					
					break;

				case 3:
					NoOfDocsInBlock = Array.getLength(DocList);
					pos = SMSLabel.value.indexOf(":",0);
					smsName = pos == -1 ? SMSLabel.value : SMSLabel.value.substring(0,pos);
					try
					{
						HCPClient hcpClient = CImageServer.JPISGetHCPClient(CabinetName,SiteId,JtsIsrvr);				

						for( int i = 0; i < NoOfDocsInBlock; i++ )
						{
							int lWriteOffset = DocList[i].m_nVolBlockOffset;
							String strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							try
							{
								hcpClient.setRetention(smsName, strFileName, "0");
							}
							catch(HCPException e)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," HCPException occured while setting retention to 0 : " + e.getMessage(),false,null,e);
							}
							hcpClient.deleteObject(smsName, strFileName);
							lWriteOffset += DocHeader;//increase the offset and get the file again
							strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							try
							{
								hcpClient.setRetention(smsName, strFileName, "0");
							}
							catch(HCPException e)
							{
								CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," HCPException occured while setting retention to 0 : " + e.getMessage(),false,null,e);
							}
							hcpClient.deleteObject(smsName, strFileName);
						}
					}
					catch(HCPException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Amazon S3 or HCP"," HCPException occured while compacting volblock : " + e.getMessage(),false,null,e);
						message = "ISCompactVolumeBlock_MT/Amazon S3 or HCP"+" : HCPException occured while compacting volblock : " + e.getMessage();
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
					catch(Exception e)
					{
						CPISGeneral.ErrorLog_MT(-6027,-6027,"ISCompactVolumeBlock_MT/HCP"," Exception occured while compacting volblock : " + e.getMessage(),false,null,e);
						message = "ISCompactVolumeBlock_MT/HCP"+" : Exception occured while compacting volblock : " + e.getMessage();
						throw new JPISException(-6027,message);
					}
					break;
					
				case 4:
					NoOfDocsInBlock = Array.getLength(DocList);
					CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(CabinetName, SiteId, JtsIsrvr);
					String smsName1 = null;
					String folderName1 = null;
					pos = SMSLabel.value.indexOf(":",0);
					if(pos == -1)
					{
						smsName1 = SMSLabel.value;
						folderName1 = "";
					}
					else
					{
						smsName1 = SMSLabel.value.substring(0,pos);
						folderName1 = SMSLabel.value.substring(pos+1);
					}
					CloudBlobContainer container = serviceClient.getContainerReference(smsName1);
					CloudBlockBlob blob = null;
					try
					{	
						for( int i = 0; i < NoOfDocsInBlock; i++ )
						{
							int lWriteOffset = DocList[i].m_nVolBlockOffset;
							String strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							blob = container.getBlockBlobReference(strFileName);
							blob.deleteIfExists();

							lWriteOffset += DocHeader;//increase the offset and get the file again
							strFileName = new StringBuilder( CabinetName ).append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
							blob = container.getBlockBlobReference(strFileName);
							blob.deleteIfExists();
						}
					}
					catch(StorageException e)
					{
						CPISGeneral.ErrorLog_MT(getSMSTypeErrorCode(SMSType),getSMSTypeErrorCode(SMSType),"ISCompactVolumeBlock_MT/Azure"," StorageException occured while compacting volblock : " + e.getMessage(),false,null,e);
						message =  "ISCompactVolumeBlock_MT/Azure : StorageException occured while compacting volblock : " + e.getMessage();
						throw new JPISException(getSMSTypeErrorCode(SMSType),message);
					}
					break;

				default:
					/* Copy the remaining documents into a temporary image file ("TT" prefix),
					   merging documents that lie next to each other into one chunk */
					Array.getLength(DeletedDocList);
					String TempFileName = new String(ImgFileName.value);
					char arrImgFile[] = TempFileName.toCharArray();
					arrImgFile[0] = 'T';
					arrImgFile[1] = 'T';
					TempFileName = new String(arrImgFile);
					TempImgFilePath.value = TempImgFilePath.value.concat(TempFileName);

					CSMSFileStruct SMSSrcImgFile = new CSMSFileStruct();
					CSMSFileStruct SMSDestImgFile = new CSMSFileStruct();
					int OffsetInDest = 0;
					SMSSrcImgFile.SetAllAttributes(SMSFilePath.value,SMSLabel.value,196609,0,VolBlockHeader);
					SMSDestImgFile.SetAllAttributes(TempImgFilePath.value,SMSLabel.value,131074,OffsetInDest,VolBlockHeader);

					JPDBInteger ImgFileSize = new JPDBInteger();
					int SMSStat = handleToSMS.GetFileSize(SMSSrcImgFile,ImgFileSize);
					if (SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/GetFileSize",handleToSMS.m_errStr,false,null);
						throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/GetFileSize : "+handleToSMS.m_errStr);
					}

					//Copy the volume block header
					byte[] outData = new byte[VolBlockHeader];
					SMSStat = handleToSMS.ReadFile(SMSSrcImgFile,outData);
					if (SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/ReadFile",handleToSMS.m_errStr,false,null);
						throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/ReadFile : "+handleToSMS.m_errStr);
					}
					SMSStat = handleToSMS.WriteFile(SMSDestImgFile,outData);
					if (SMSStat != 0)
					{
						CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/WriteFile",handleToSMS.m_errStr,false,null);
						throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/WriteFile : "+handleToSMS.m_errStr);
					}
					OffsetInDest += VolBlockHeader;

					SMSSrcImgFile.SetFileAttributes(SMSFilePath.value,SMSLabel.value,196609);
					SMSDestImgFile.SetFileAttributes(TempImgFilePath.value,SMSLabel.value,196610);

					NoOfDocsInBlock = Array.getLength(DocList);
					int baseDocIndex = 0;
					int WriteSize = 0;
					for( int i = 0; i < NoOfDocsInBlock; i++ )
					{
						//Document reaches beyond the end of the image file: copy the pending chunk and stop
						if (DocList[i].m_nVolBlockOffset + DocList[i].m_nDocSize + DocHeader > ImgFileSize.value)
						{
							if (!lastDoc)
							{
								SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
								SMSSrcImgFile.m_nSize = WriteSize;
								SMSDestImgFile.m_nSize = WriteSize;
								SMSDestImgFile.m_nOffset = OffsetInDest;
								SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
								if (SMSStat != 0)
								{
									CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk",handleToSMS.m_errStr,false,null);
									throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
								}
							}
							return;
						}

						if (DocList[i].m_nVolBlockOffset == WriteSize + DocList[baseDocIndex].m_nVolBlockOffset)
						{
							//Contiguous with the current chunk
							WriteSize += DocList[i].m_nDocSize + DocHeader;
							if (i < NoOfDocsInBlock - 1)
								continue;
							lastDoc = true;
						}

						SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
						SMSSrcImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nSize = WriteSize;
						SMSDestImgFile.m_nOffset = OffsetInDest;
						SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
						if (SMSStat != 0)
						{
							CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk",handleToSMS.m_errStr,false,null);
							throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
						}
						OffsetInDest += WriteSize;
						WriteSize = DocList[i].m_nDocSize + DocHeader;
						baseDocIndex = i;

						if (i == NoOfDocsInBlock - 1 && !lastDoc)
						{
							SMSSrcImgFile.m_nOffset = DocList[baseDocIndex].m_nVolBlockOffset;
							SMSSrcImgFile.m_nSize = WriteSize;
							SMSDestImgFile.m_nSize = WriteSize;
							SMSDestImgFile.m_nOffset = OffsetInDest;
							SMSStat = handleToSMS.CopyFileChunk(SMSSrcImgFile,SMSDestImgFile);
							if (SMSStat != 0)
							{
								CPISGeneral.ErrorLog_MT(1,SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk",handleToSMS.m_errStr,false,null);
								throw new JPISException(SMSStat,"ISCompactVolumeBlock_MT/CopyFileChunk : "+handleToSMS.m_errStr);
							}
							lastDoc = true;
						}
					}
					break;

			}	
			return;
		}
		catch(Exception e)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCompactVolumeBlock_MT/Exception",e.getMessage(),false,null,e);
							message =  "ISCompactVolumeBlock_MT/Exception"+" : " + e.getMessage();
							throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISCompactVolumeBlock_MT/Error",er.getMessage(),false,null,er);
							message =  "ISCompactVolumeBlock_MT/Error"+" : " + er.getMessage();
							throw new JPISException(JtsCode,message);
		}
	}
	
	protected static void ISDeleteImgFile_MT(String SMSLabel,String SMSPath,String FileName,char fileFlag,CSMSRqstr handleToSMS) throws JPISException
	{
		String message = null;//String Variable For 2 Types Of Errors
 		try
		{
			String TempFileName = new String(FileName);
			char arrTemp[] = TempFileName.toCharArray();
			arrTemp[0] = 'T';
			arrTemp[1] = 'T';
			TempFileName = new String(arrTemp);
	
			CSMSFileStruct OrgFile = new CSMSFileStruct();
			OrgFile.m_sFileName = new String(SMSPath);
			OrgFile.m_sVolName = new String(SMSLabel);
			OrgFile.m_sFileName = OrgFile.m_sFileName.concat(FileName);
	
			CSMSFileStruct TmpFile = new CSMSFileStruct();
			TmpFile.m_sFileName = new String(SMSPath);
			TmpFile.m_sVolName = new String(SMSLabel);
			TmpFile.m_sFileName = TmpFile.m_sFileName.concat(TempFileName);
	
			//Get the volume block id from the image file name, used in the error messages
			JPDBInteger lVolBlockId = new JPDBInteger();
			try
			{
				if( FileName.length() == 12 )	/* 12-character image file name */
					CPISGeneral.ConvertTo10(FileName.substring(5,8),lVolBlockId);
				else
					CPISGeneral.ConvertTo10(FileName.substring(5,11),lVolBlockId);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				CPISGeneral.ErrorLog_MT(3,-6001,"ISDeleteImgFile_MT/ConvertTo10","Conversion failed while getting index from Image File",false,null,e);
							message = "ISDeleteImgFile_MT/ConvertTo10"+" : Conversion failed while getting index from Image File";
							throw new JPISException(-6001,message);
			}
	
			if(fileFlag == 'O')
			{
				int SMSStat = handleToSMS.DeleteFile_Comp(OrgFile);
				if (SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISDeleteImgFile_MT/DeleteFile\nFatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value,handleToSMS.m_errStr,false,null);
					throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile"+"\nFatal Error : Manual intervention required -> Original Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
				}
				SMSStat = handleToSMS.MoveFile(TmpFile,OrgFile);
				if (SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISDeleteImgFile_MT/MoveFile\nFatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value,handleToSMS.m_errStr,false,null);
					throw new JPISException(SMSStat,"ISDeleteImgFile_MT/MoveFile"+"\nFatal Error : Manual intervention required -> Temporary Image File not renamed for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
				}
			}
	
			if(fileFlag == 'T')
			{
				int SMSStat = handleToSMS.DeleteFile_Comp(TmpFile);
				if (SMSStat != 0)
				{
					CPISGeneral.ErrorLog_MT(1,SMSStat,"ISDeleteImgFile_MT/DeleteFile\nError : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value,handleToSMS.m_errStr,false,null);
					throw new JPISException(SMSStat,"ISDeleteImgFile_MT/DeleteFile"+"\nError : Unnecessary media space used -> Temporary Image File not deleted for VolBlockId = "+lVolBlockId.value+" "+handleToSMS.m_errStr);
				}
			}
			return;
		}
		catch(Exception e)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISDeleteImgFile_MT/Exception",e.getMessage(),false,null,e);
							message =  "ISDeleteImgFile_MT/Exception"+" : " + e.getMessage();
							throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
	int JtsCode = -1000;
	
	CPISGeneral.ErrorLog_MT(-1000,JtsCode,"ISDeleteImgFile_MT/Error",er.getMessage(),false,null,er);
							message =  "ISDeleteImgFile_MT/Error"+" : " + er.getMessage();
							throw new JPISException(JtsCode,message);
		}
	}

	public static int readDataFromFile(FileInputStream freadStream, byte[] inData) throws IOException
	{
		int NoOfBytesRead = 0;
		int TotalNoOfBytesRead = 0;
		while ( TotalNoOfBytesRead < inData.length )
		{
			NoOfBytesRead = freadStream.read(inData, TotalNoOfBytesRead, (inData.length - TotalNoOfBytesRead));
			if ( NoOfBytesRead <= 0 ){
				break;
			}
			TotalNoOfBytesRead = (TotalNoOfBytesRead + NoOfBytesRead);
		}
		return TotalNoOfBytesRead;
	}
//CPISIOInterface

/**
*
*	File Server I/O functions. All functions are the
*	interface to the actual file system through SMS
*
*	@see    	JPISErrors
*/

	/**
	*
	*	Retrieves the ini details from the SMS server.
	*
	*	@param IniDetails ini file details
	*	@exception 	JPISException
	*/
	public static void ISGetIniDetails_MT(short SiteId,String SiteAddress,short PortId,JPDBString IniDetails)
		throws JPISException
	{		
		CSMSRqstr hRemoteSMS = new CSMSRqstr();		
		String message = null;
		try
		{
			ISConnectToRemoteSMS_MT( hRemoteSMS, SiteAddress, PortId, false, null);
	
			//Send the SMS request.
			int SMSStat = hRemoteSMS .GetServerIni(IniDetails);
			if(SMSStat != 0)
			{
				String mess=hRemoteSMS.m_errStr;
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				CPISGeneral.ErrorLog_MT(1,SMSStat,
		    "ISGetIniDetails_MT/GetServerIni",mess,false,null);
				throw new JPISException(SMSStat,mess);
			}
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
		}
		catch(Exception e)
		{
			int JtsCode=-1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISGetIniDetails_MT/Exception",e.getMessage(),false,null,e);     
			message="ISGetIniDetails_MT/Exception : "+e.getMessage();
			if( hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);	
			throw new JPISException(JtsCode,message);
		}
		catch(Error er)
		{
		    	int JtsCode=-1000;
		    	CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISGetIniDetails_MT/Error",er.getMessage(),false,null,er);  
		    	 message="ISGetIniDetails_MT/Error : "+er.getMessage();
		    	 if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);			    	
		    	throw new JPISException(JtsCode,message); 
		}
	}

	/**
	*	Adds a Document Migration.
	*	@param VolumeId Database Id of the Cabinet
	*	@param HomeSite Site Id
	*	@param VolBlockId Database ID of the volume
	*	@param VolBlockPath Document File Path
	*	@param DocInfo Document details
	*	@param FileName Full File Name (Path + filename)
	*	@param DocOffset Offset of the document within the volume
	*	@param HomeAdd Site Address
	*	@param HomePort Site Port
	*	@param Version Document Version Number
	*	@exception JPISException
	*/
	public static void ISAddDocMigration_MT(short VolumeId,
											short HomeSite,
											int VolBlockId,
											String VolBlockPath,
											JPISRecoverDoc DocInfo,
											JPDBRecoverDocData DocDBInfo,											   
											String FileName,
											int DocOffset,
											String HomeAdd,
											short HomePort,
 											String Version,
											String cabinetName,
											short SMSType,
											JtsImgSrvr JtsIsrvr,
											int DocIndex ,
											String FileExt,
											String FileType,
											JPDBString oneDocumentPerPNFileFlag
											)
		throws JPISException
	{
	
		long time1 =0,time2=0,time3=0,time4=0,time5=0,time6=0,time7=0,time8=0,endtime=0;
		time1=System.currentTimeMillis();
		if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After entering ISAddDocMigration_MT :").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
		byte[] inData = new byte[634880];
		CSMSRqstr hRemoteSMS = null;
		String message=null;
		JPDBString ImgFileName= new JPDBString();
		try
		{			
			if ( !CPISGeneral.BuildImageFileName( VolumeId, VolBlockId, HomeSite, (short)0, (short)0,Version, ImgFileName) )
		    {	    	
		    	CPISGeneral.ErrorLog_MT( 3, -6001,"ISAddDocMigration_MT /BuildImageFileName" ,
		                               "Conversion failed while building Image File Name", false, null );
	         
		    	message="ISAddDocMigration_MT /BuildImageFileName : Conversion failed while building Image File Name ";	    	
				throw new JPISException( -6001, message );		    		     
		    }

			// Get the server SMS Label and file path.
			JPDBString SMSLabel=new JPDBString();
			JPDBString SMSFilePath=new JPDBString();	        
			int Stat = CPISGeneral.ProcessSMSPath( VolBlockPath, SMSLabel, SMSFilePath );
			time2=System.currentTimeMillis();
			if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ProcessSMSPath:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
					
			if ( Stat != 0 )
		    {	    	
		    	CPISGeneral.ErrorLog_MT( 3, -6001,"ISAddDocMigration_MT /ProcessSMSPath" ,
		                               "Invalid SMS label length", false, null );
	         
		    	message="ISAddDocMigration_MT /ProcessSMSPath : Invalid SMS label length";	    	
				throw new JPISException( -6001, message );	    		     
		    }

			// Append the image file name to the SMS file path.
			SMSFilePath.value = SMSFilePath.value.concat( ImgFileName.value  ); 

			// The total size of the document to write will be the recovery info
			// size & the document size.
			int lWriteOffset = DocOffset;
			int lDocSize =  DocInfo.m_nDocSize;
			int lRecoverSize = 965;
			int lReadSize = lDocSize + lRecoverSize ;	    
			int lExpandSize = lWriteOffset + lDocSize + lRecoverSize;
			
			//	Create the document recovery information.
			byte[] recData;
			try
			{
				recData = CPISGeneral.ConvertRecoveryInfoToByteArray(DocInfo,DocDBInfo);
				if ( Array.getLength(recData) != lRecoverSize )
				{
					CPISGeneral.ErrorLog_MT( 3, -6001,"ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray" ,
		                               "Recovery info data not build properly", false, null );
					message="ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray : Recovery info data not build properly";
					throw new JPISException( -6001, message );
				}
			}
			catch(IOException ISExcep)
			{				
				CPISGeneral.ErrorLog_MT( 3, -6012,"ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray" ,
	                               "Exception occured while building recovery info "+ISExcep.getMessage(), false, null,ISExcep );
	
    			message="ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray : Exception occured while building recovery info " +ISExcep.getMessage();
				throw new JPISException( -6012, message);
			}
			catch(java.lang.NullPointerException e)
			{				
				CPISGeneral.ErrorLog_MT( 3, -6020,"ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray" ,
									   "Null values while parsing recovery info", false, null,e );
			
				message="ISAddDocMigration_MT /ConvertRecoveryInfoToByteArray : Null values while parsing recovery info";
				throw new JPISException( -6020, message);
			}
			time3=System.currentTimeMillis();

			if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ConvertRecoveryInfoToByteArray:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
			// SMS types 2, 3 and 4 are Amazon S3, HCP and Azure blob storage
			if(SMSType == 2 || SMSType == 3 || SMSType == 4 )
			{
				String smsName=null;
				String folderName=null;
				int pos=SMSLabel.value.indexOf( ":", 0 );
				if(pos == -1)
				{
					smsName=SMSLabel.value;
					folderName="";
				}
				else
				{
					smsName = SMSLabel.value.substring(0,pos);
					folderName=SMSLabel.value.substring(pos+1);
				}
				String strFileName = new StringBuffer(cabinetName)
										.append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
				File headerFile = new File(CImageServer.CacheDir,strFileName);
				
				FileOutputStream fos=null;	
				try
				{
					fos=new FileOutputStream(headerFile);
				
					fos.write(recData);				
					fos.flush();
					time4=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After writing header to file:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
					AmazonS3 objS3=null;
					HCPClient hcpClient=null;
					if(SMSType == 2)
					{
						objS3 = CImageServer.JPISGetAS3Object(cabinetName,HomeSite,JtsIsrvr);
						time5=System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After fetching Amazon S3 or HCP object:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
						PutObjectRequest putRequest = new PutObjectRequest(smsName, 
								folderName+"/"+strFileName, headerFile);
						ObjectMetadata objectMetadata = new ObjectMetadata();
			
						objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
						putRequest.setMetadata(objectMetadata);
						objS3.putObject(putRequest);

					}
					else if(SMSType == 3)
					{
						hcpClient = CImageServer.JPISGetHCPClient(cabinetName,HomeSite,JtsIsrvr);
						time5=System.currentTimeMillis();
						if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After fetching Amazon S3 or HCP object:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}
			
						hcpClient.putObject(smsName,strFileName,headerFile);				
					}
					else if(SMSType == 4)
					{
						CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(cabinetName,HomeSite,JtsIsrvr); 
						CloudBlobContainer container = serviceClient.getContainerReference(smsName);
						CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
											
						blob.upload(new FileInputStream(headerFile),headerFile.length());					
					}
					time6=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After adding header to Amazon S3 or HCP or Azure:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}			
			
					lWriteOffset += lRecoverSize;
					strFileName = new StringBuffer(cabinetName)			
							.append("_").append(SMSFilePath.value).append("_").append(lWriteOffset).toString();
				// process the file
			
					File hFile = new File(FileName);
					if(SMSType == 2)
					{
						PutObjectRequest putRequest = new PutObjectRequest(smsName, 
								folderName+"/"+strFileName, hFile);
						ObjectMetadata objectMetadata = new ObjectMetadata();
						objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
						putRequest.setMetadata(objectMetadata);
						objS3.putObject(putRequest);
					}
					else if(SMSType == 3)
					{
						hcpClient.putObject(smsName,strFileName,hFile);
					}
					else if(SMSType == 4)
					{						
						CloudBlobClient serviceClient = CImageServer.JPISGetAzureServiceClient(cabinetName,HomeSite,JtsIsrvr); 
						CloudBlobContainer container = serviceClient.getContainerReference(smsName);
						CloudBlockBlob blob = container.getBlockBlobReference(strFileName);
											
						blob.upload(new FileInputStream(hFile),hFile.length());
					
					}
					time7=System.currentTimeMillis();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After adding document file to Amazon S3 or HCP or Azure:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}			
					// copy to cache dir
					if(CImageServer.cacheAddDocs)
					{
						File destFile=new File(CImageServer.CacheDir,strFileName);						
						FileUtils.copyFile(hFile,destFile);
						if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After copying to cache dir:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
					}
					time8=System.currentTimeMillis();
				}
				catch(FileNotFoundException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), -6004,"ISAddDocMigration_MT /Amazon S3 or HCP or HCP or Azure" ,
			                               "Exception occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage(), false, null,e );
			
			    	message="ISAddDocMigration_MT /Amazon S3 or HCP or HCP or Azure : Exception occured while adding to Amazon S3 or HCP or Azure : " +e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
		    	         
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				}
				catch(IOException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), -6012,"ISAddDocMigration_MT /Amazon S3 or HCP or HCP or Azure" ,
		                               " IOException occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage(), false, null,e );
	
					message="ISAddDocMigration_MT /Amazon S3 or HCP or Azure: IOException occured while adding to Amazon S3 or HCP or Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
			    	         
	    			throw new JPISException( -6012, message );
				}
				catch(AmazonServiceException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
							"ISAddDocMigration_MT /Amazon S3 or HCP" ,
		                               " AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null,e );
			
			    	message="ISAddDocMigration_MT /Amazon S3 or HCP : AmazonServiceException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
		    	         
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
	    			
					
				}
				catch(AmazonClientException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
							"ISAddDocMigration_MT /Amazon S3 or HCP" ,
		                               " AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null,e );
			
			    	message="ISAddDocMigration_MT /Amazon S3 or HCP : AmazonClientException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
		    	         
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				
				}
				catch(StorageException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
							"ISAddDocMigration_MT /Azure",
				                		               " Azure StorageException occured while adding to Azure : "+e.getMessage(), false, null,e );
										
					message="ISAddDocMigration_MT /Azure : Azure StorageException occured while adding to Azure : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
										
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				}
				catch(HCPException e)
				{
					CPISGeneral.ErrorLog_MT( getSMSTypeErrorCode(SMSType), getSMSTypeErrorCode(SMSType),
						"ISAddDocMigration_MT /Amazon S3 or HCP",
				                		               " HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage(), false, null,e );
									
					message="ISAddDocMigration_MT /Amazon S3 or HCP : HCPException occured while adding to Amazon S3 or HCP : "+e.getMessage();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append(message).append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				
									
					throw new JPISException( getSMSTypeErrorCode(SMSType), message );
				}
				finally
				{
					if(fos != null)
						fos.close();
					if(headerFile.exists())
						headerFile.delete();
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = ").append("before leaving the finally block").append(":").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}				

					endtime=System.currentTimeMillis();
					if(CImageServer.ISPACKTIMELOG)
					{
						String TimeMessage="Time taken by file: "+FileName+" in ISAddDocMigration_MT "+ "\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(time8-time7)+"\t"+(endtime-time8)+ "\tTotal Time :: "+(endtime-time1);
						CPISGeneral.ErrorLog_MT( 0, 0,"AddDocument_MT" ,
		                               TimeMessage, false, null);					
					}
		    	}			
				return;
			}
			else
			{
				// update the recovery information to the file system
				hRemoteSMS = new CSMSRqstr();
				ISConnectToRemoteSMS_MT( hRemoteSMS, HomeAdd, HomePort, false, null);
				
				time4=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ISConnectToRemoteSMS_MT:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
			
				File hFile = new File(FileName);			
				boolean oneDocPerPNFile=(oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")?true:false);			
				String strFileName1="";
				CSMSFileStruct SMSFile;				 
				if(!("V".equals(FileType)) && !("U".equals(FileType)) && !(oneDocPerPNFile))
				{					
					SMSFile = new CSMSFileStruct();			    	
					SMSFile.SetFileAttributes( SMSFilePath.value, SMSLabel.value, 196610);
					lWriteOffset += lRecoverSize;		
				}
				else
				{	
					if(!("V".equals(FileType)) && !("U".equals(FileType)))			
						strFileName1 = new StringBuffer(SMSFilePath.value)			
										.append("_").append(DocIndex).append("_").append("d").toString();					 				
					else
						strFileName1 = new StringBuilder(SMSFilePath.value)			
									.append("_").append(DocIndex).append(".").append(FileExt).toString();					 				
					SMSFile = new CSMSFileStruct();			    	
					SMSFile.SetFileAttributes( strFileName1, SMSLabel.value, 65536);
					lWriteOffset = 0;
				}
				// Replace the last path component of the document file name
				FileName = FileName.replace(FileName.substring(FileName.lastIndexOf('/') + 1 , 
			        								FileName.length()), strFileName1);
				File newFile = new File(FileName);  
				if(hFile.exists() && !newFile.exists())		 
				{			   	
					try 
					{
						Files.move(hFile,newFile);
					} 
					catch (Exception e) 
					{				
						e.printStackTrace();
					}									 					
				}
			
				time5=System.currentTimeMillis();
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After setting SMSFileAttributes:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
				if(!("V".equals(FileType)) && !("U".equals(FileType)) && !(oneDocPerPNFile))
				{
					SMSFile.m_nOffset = DocOffset;
					SMSFile.m_nSize = lRecoverSize;
				}
				else
				{
					strFileName1 = new StringBuilder(SMSFilePath.value)			
							.append("_").append(DocIndex).toString();
					SMSFile.m_nOffset = 0;
					SMSFile.m_nSize = lRecoverSize;
					SMSFile.m_sFileName=strFileName1;
				}
						
									
				int SMSStat = hRemoteSMS.WriteFile( SMSFile, recData );//Sending the writing header information
				
				time8=System.currentTimeMillis();
				
				if ( SMSStat != 0)
				{
					if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = WriteFile header failed:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").append(" <SMSStat>").append(SMSStat).append("</SMSStat>").toString());}		
		    		
					String mess=new String(hRemoteSMS.m_errStr);
					mess = mess + " " + SMSFile.m_sFileName;
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
					CPISGeneral.ErrorLog_MT(1,SMSStat,
				    "ISAddDocMigration_MT /WriteFile",
			                               mess, false, null);
							    
					message="ISAddDocMigration_MT /WriteFile : "+ mess;			    	
					throw new JPISException(SMSStat ,message);
				}
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After WriteFile header:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
		    		
				// disconnect from the remote SMS
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS,false,null);
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  = After ISDisconnectFromRemoteSMS_MT:").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
										
				endtime=System.currentTimeMillis();
				if(CImageServer.ISPACKTIMELOG)
				{
					String TimeMessage="Time taken by file: "+FileName+" in ISAddDocMigration_MT "+ "\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(time7-time6)+"\t"+(time8-time7)+"\t"+(endtime-time8)+ "\tTotal Time :: "+(endtime-time1);
					CPISGeneral.ErrorLog_MT( 0, 0,"AddDocument_MT" ,
		                               TimeMessage, false, null);					
				}
				if(CImageServer.DebugLog.isDebugEnabled()){CImageServer.DebugLog.debug(new StringBuffer( "ISAddDocMigration_MT").append("  =").append("Before returning from ISAddDocMigration_MT :").append("\r\n\t<VolumeId>").append(VolumeId).append("</VolumeId>").append(" <VolBlockId>").append(VolBlockId).append("</VolBlockId>").append(" <HomeSite>").append(HomeSite).append("</HomeSite>").append(" <FileName>").append(FileName).append("</FileName>").toString());}		
				return;
			}				
		}
		catch(Exception e)
		{
		    int JtsCode=-1000;
		    CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISAddDocMigration_MT /Exception",e.getMessage(),false,null,e);		    
		    message="ISAddDocMigration_MT /Exception : "+e.getMessage();
		    if(hRemoteSMS != null)
				ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);			    		   
		    throw new JPISException(JtsCode,message); 
		}
		catch(Error er)
		{
		    	int JtsCode=-1000;
		    	CPISGeneral.ErrorLog_MT(-1000,JtsCode, "ISAddDocMigration_MT /Error",er.getMessage(),false,null,er); 
		    	message="ISAddDocMigration_MT /Error : "+er.getMessage(); 
		    	if(hRemoteSMS != null)
		    		ISDisconnectFromRemoteSMS_MT( hRemoteSMS, false, null);		    	
		    	throw new JPISException(JtsCode,message); 
		}				

	}
	
	
	private static int getSMSTypeErrorCode(short smsType)
	{
		if(smsType == 2)
			return -6026;
		else
			return -6027;
	}
}
