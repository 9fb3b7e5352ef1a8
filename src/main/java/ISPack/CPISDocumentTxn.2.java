package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import java.io.ByteArrayOutputStream;

//***************************************************************
//
//      class for Image Server's Document Transactions.
//
//***************************************************************

public class CPISDocumentTxn  implements JPISErrors, JPISConstants, SMSfOpenMode
{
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
}
