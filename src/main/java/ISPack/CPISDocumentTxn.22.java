package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import NSMS.SMSfOpenMode;

public class CPISDocumentTxn
implements JPISErrors, JPISConstants, SMSfOpenMode
{

	 public static void AddDocumentMigration_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, 
	 String UserIndex, String srvrType, JPISIsIndex NewIsIndex) throws JPISException
	 {
	 	try
	 	{
	 		
	 		if (CImageServer.VolumeIdInfo.isEmpty()){
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentMigration_MT : VolumeIDMapping.xlsx is not initialised" + VolumeId + "</VolumeId> <FileName>"+ FileName +"</FileName> <JtsCode>"+ JtsCon +"</JtsCode>");
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT", "VolumeIDMapping.xlsx is not initialised" , false, null);
            	String message = "AddDocumentMigration_MT : VolumeIDMapping.xlsx is not initialised " + FileName;
				throw new JPISException(-6001, message);
			}
			int position = FileName.lastIndexOf("/");
			String filepathh = FileName.substring(0, position);
			if (CImageServer.VolumeIdInfo.get(filepathh)==null){
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentMigration_MT : No Volume ID specified in VolumeIDMapping.xlsx for file:" + VolumeId + "</VolumeId> <FileName>"+ FileName +"</FileName> <JtsCode>"+ JtsCon +"</JtsCode>");
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT", "VolumeId is not specified in VolumeIDMapping.xlsx for file: " + FileName , false, null);
            	String message = "AddDocumentMigration_MT : No Volume ID specified in VolumeIDMapping.xlsx for file: " + FileName;
				throw new JPISException(-6001, message);
			}
			
			try{
				VolumeId = Short.parseShort(CImageServer.VolumeIdInfo.get(filepathh));
			}
			catch(NumberFormatException e){
				if(CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("Invalid VolumeId is specified in VolumeIDMapping.xlsx for file:" + VolumeId + "</VolumeId> <FileName>"+ FileName +"</FileName> <JtsCode>"+ JtsCon +"</JtsCode>");
				CPISGeneral.ErrorLog_MT(3, -6001, "AddDocumentMigration_MT", "Invalid VolumeId is specified in VolumeIDMapping.xlsx for file: " + FileName , false, null);
            	String message = "AddDocumentMigration_MT : Invalid Volume ID specified in VolumeIDMapping.xlsx for file: " + FileName;
				throw new JPISException(-6001, message);
			}
			
			CPISDocumentTxn.AddDocumentMigration1_MT(JtsCon, JtsAddress, PortId, cabinetName, VolumeId, FileName, oDocDBData, UserIndex, srvrType, NewIsIndex);

				return;
		} catch (JPISException Excep) {
			CPISGeneral.ErrorLog_MT(3, Excep.m_nError, "AddDocumentMigration_MT", Excep.m_strMsg, false, null, Excep);
			if(CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + Excep.m_nError + "</ErrorCode>");
			throw Excep;
	    } 
	 }
}
