package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;

/**
Class definition of Cabinists IO Interface Module
*/
public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {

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
}
