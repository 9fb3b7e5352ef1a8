package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISBoolean;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISDocRepStat;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import NSMS.SMSfOpenMode;
import java.util.Hashtable;
import java.util.Vector;

public class CPISDocumentTxn implements JPISErrors, JPISConstants, SMSfOpenMode {

	// Timing markers for the stages of AddDocumentFromBuffer1
    public static long time1, time2, time3, time4, time5, time6;
    public static long endtime;

	/**
	 * The function AddDocumentFromBuffer1() adds a document to the mentioned
	 * volume of a cabinet from data present in a buffer. Automatic replication
	 * is done in this function.
	 * <p>
	 * <strong>Return Type</strong> : void
	 * </p>
	 * 
	 * @param JtsCon
	 *            existing connection to the Transaction Server, or null
	 * @param JtsAddress
	 *            Transaction Server address, used when JtsCon is null
	 * @param PortId
	 *            TCP Port Id
	 * @param cabinetName
	 *            Name of the cabinet
	 * @param VolumeId
	 *            Id of the volume
	 * @param buffer
	 *            document data
	 * @param oDocDBData
	 *            JPDBRecoverDocData
	 * @param UserIndex
	 *            user index stored with the document; null is treated as empty
	 * @param NewIsIndex
	 *            JPISIsIndex (OUT) DocIndex & Volume Id
	 * @exception JPISException
	 *                Raised for the following Reasons :
	 *                <ol>
	 *                <li>JtsConnection is null and JtsAddress is null
	 *                <li>PortId specified value is invalid
	 *                <li>Cabinet name is null
	 *                <li>Volume ID supplied is invalid or zero
	 *                <li>buffer is NULL or empty
	 *                <li>NewIsIndex is NULL
	 *                <li>Unable to insert document entry in the database
	 *                <li>Unable to create a new volume block
	 *                <li>Unable to get the volume attributes
	 *                <li>Error encountered while writing the document data
	 *                <li>Error during replication of the document
	 *                </ol>
     */
	public static void AddDocumentFromBuffer1(JtsConnection JtsCon,String JtsAddress,short PortId,String cabinetName,short VolumeId,
									byte[] buffer,JPDBRecoverDocData oDocDBData,String UserIndex,JPISIsIndex NewIsIndex) throws JPISException {
		time1 = System.currentTimeMillis();
		if (CImageServer.DebugLog.isDebugEnabled())
			CImageServer.DebugLog.debug("AddDocumentFromBuffer = After entering AddDocumentFromBuffer:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> buffer length: "+(buffer != null ? buffer.length : 0));
		int DocSize = 0;
		int vSize = 0;
		int lVolBlockId = -1;

		Vector vSiteList = new Vector();
		Vector vVolReplicas = new Vector();
		JtsImgSrvr JtsIsrvr = null;
		boolean	JtsCloseConFlag = false;
		String message=null;
		Hashtable VolumeSitesLocal = new Hashtable();

		String ISEncoding = CImageServer.ISEncoding;
		try {
			// To perform all the validations before connecting to the server.
			if((JtsCon == null) && (JtsAddress == null) ) { // None is specified for the connection
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										"Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
				message="AddDocumentFromBuffer : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
				throw new JPISException(-6001,message);
			}

			if (( PortId < 0) || (PortId > 65535)) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										"Invalid PortId specified.", false, null);
				message="AddDocumentFromBuffer : Invalid PortId : "+PortId+" specified.";
				throw new JPISException(-6001,message);
			}
			if(cabinetName == null) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										 "Invalid cabinet name specified.", false, null);
				message="AddDocumentFromBuffer : Invalid Cabinet Name : "+cabinetName+" specified.";
				throw new JPISException(-6001,message);
			}
			if(VolumeId <= 0) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
											"Invalid VolumeId specified.", false, null);
				message="AddDocumentFromBuffer : Invalid Volume ID : "+VolumeId+" specified.";
				throw new JPISException(-6001,message);
			}
			if (UserIndex==null) {

				UserIndex = new String("");
			}
			if (buffer == null ) {
				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
											"Buffer Empty.", false, null);				
				message="AddDocumentFromBuffer : Buffer Empty.";
				throw new JPISException(-6001,message);
			}
			if (NewIsIndex == null) {

				CPISGeneral.ErrorLog_MT(3,-6001, "AddDocumentFromBuffer",
										"Invalid Output Parameter For NewIsIndex:NULL specified.", false, null);
				message="AddDocumentFromBuffer : Invalid Output Parameter For NewIsIndex : "+NewIsIndex+" specified.";
				throw new JPISException(-6001,message);
				}
			try {
				if (buffer==null||buffer.length <=0)
				{
					CPISGeneral.ErrorLog_MT(4,-7000, "AddDocumentFromBuffer",
											"Data not found.", false, null);
					message="AddDocumentFromBuffer : Data not found";
					throw new JPISException(-7000,message);

				}
				DocSize = buffer.length;
			}
			catch(NullPointerException Excep) {
				CPISGeneral.ErrorLog_MT(3,-6001,"AddDocumentFromBuffer", "FileName cannot be NULL.", false, null,Excep);
				message="AddDocumentFromBuffer : FileName cannot be NULL.";
				throw new JPISException(-6001,message);
			}
			catch(SecurityException Excep) {
				String Message = Excep.getMessage();
				CPISGeneral.ErrorLog_MT(4,-7000, "AddDocumentFromBuffer",
										Message, false, null, Excep);
				message="AddDocumentFromBuffer : "+Message;
				throw new JPISException(-7000,message);
			}
			time2 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before connecting JTS:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			// Connect through JNDI when it is configured
			if(CImageServer.IsJNDI)
			{
				try {
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,
							CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName); 
					JtsCloseConFlag = true;	
				}
				
									
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = JTS Connection(IsJNDI) failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<JtsCode>"+JtsCode+"</JtsCode>");
					CPISGeneral.ErrorLog_MT(5,JtsCode, "AddDocumentFromBuffer",
												JtsExcep.errorMsg, false, null,JtsExcep);
					message="AddDocumentFromBuffer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			}
			else
			if (JtsCon == null) 
			{
				try 
				{
					JtsIsrvr = new JtsImgSrvr(ISEncoding);
					JtsIsrvr.NGOConnectToServer(JtsAddress, PortId,0); 
					JtsCloseConFlag = true;	
				}
									
				catch(JtsException JtsExcep) {
					JtsIsrvr = null;
					int JtsCode = JtsExcep.getErrorCode();
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = JTS Connection failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<JtsCode>"+JtsCode+"</JtsCode>");
					CPISGeneral.ErrorLog_MT(5,JtsCode, "AddDocumentFromBuffer",
												JtsExcep.errorMsg, false, null,JtsExcep);
					message="AddDocumentFromBuffer : "+JtsExcep.errorMsg;
					throw new JPISException(JtsCode,message);
				}
			} 
			else
				JtsIsrvr = new JtsImgSrvr(JtsCon,ISEncoding);

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			JPISRecoverVolBlock	oBlockRecInfo = new JPISRecoverVolBlock();
			JPISRecoverDoc	oDocRecInfo = new JPISRecoverDoc();
			JPDBInteger oSQLStat = new JPDBInteger();
			JPDBInteger oDocIndex = new JPDBInteger();
			JPDBInteger oVolBlockId = new JPDBInteger();
			JPDBString oVolBlockPath = new JPDBString();
			JPDBInteger oDocOffset = new JPDBInteger();
			JPDBString oVolumeName = new JPDBString();
			JPDBShort oVolBlockSize = new JPDBShort();
			JPDBChar oReplicateType = new JPDBChar();
			JPDBShort oHomeSite = new JPDBShort();
			JPDBString oHomeAdd = new JPDBString();
			JPDBShort oHomePort = new JPDBShort();
			JPDBShort oSMSType = new JPDBShort();
			time3 = System.currentTimeMillis();

			try {  // try-catch for NGOISAddDocument
				JtsIsrvr.NGOISAddDocument(cabinetName,VolumeId,DocSize,UserIndex,oDocIndex,oVolBlockId,
													oVolBlockPath,oDocOffset,oVolumeName,oVolBlockSize,
													oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat,oSMSType);
				if ((oSQLStat.value != 0)&&(oSQLStat.value != 60040)) {
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<SQLStat>"+oSQLStat.value+"</SQLStat>");
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISAddDocument",
											oSQLStat.errorMsg,false,null);
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					message="AddDocumentFromBuffer/NGOISAddDocument : "+oSQLStat.errorMsg;
					throw new JPISException(oSQLStat.value,message);
				}
			}
			catch (JtsException Excep) {
				int JtsCode = Excep.getErrorCode();
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocument failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<JtsCode>"+JtsCode+"</JtsCode>");

				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISAddDocument",

										Excep.errorMsg,false,null,Excep);
				message="AddDocumentFromBuffer/NGOISAddDocument : "+Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}
			time4 = System.currentTimeMillis();
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After NGOISAddDocument:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
										  +"<DocOffset>"+oDocOffset.value+"</DocOffset> <DocIndex>"+oDocIndex.value+"</DocIndex>"
										  +" <VolBlockId>"+oVolBlockId.value+"</VolBlockId>");
			lVolBlockId = oVolBlockId.value;

			String Version = "4.0";
			if(oSQLStat.value == 60040)   /*60040: volume block full, a new block is created*/
			{
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = In CreateVolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
				
				do {
				oBlockRecInfo.m_sHomeSite= oHomeSite.value;
				oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
				oBlockRecInfo.m_strVolumeName = oVolumeName.value;
				oBlockRecInfo.m_sVolBlockSize= oVolBlockSize.value;
				oBlockRecInfo.m_cReplicateType = oReplicateType.value;
				oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;
				boolean BError = false;
				short port = 0;
				String tempstr1 = "";
				String tempstr2 = "";
				try {

					tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
					tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
					try
					{
						port = (short)(Short.parseShort(tempstr2));	
					}
					catch(NumberFormatException e)
					{
						BError = true;
					}

					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
					if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
					{
						CPISIOInterface.ISCreateIntermediateVolBlock_MT(
							VolumeId,oHomeSite.value,oBlockRecInfo,oHomeAdd.value,oHomePort.value,oVolBlockId.value,Version,cabinetName,oSMSType.value,JtsIsrvr);
					}
					else
					{
						CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId,oHomeSite.value,oBlockRecInfo,tempstr1,port,oVolBlockId.value,Version);
					}
				if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<VolBlockId>"+oVolBlockId.value+"</VolBlockId>");
				}
				catch (JPISException ISExcep) {
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw ISExcep;
				}
				lVolBlockId	=		oVolBlockId.value;
				oVolBlockId = new JPDBInteger();
				try {

					JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,VolumeId,DocSize,UserIndex,lVolBlockId,
																oDocIndex,oVolBlockId,oVolBlockPath,oDocOffset,oVolumeName,
																oVolBlockSize,oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat);
					if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation",
												oSQLStat.errorMsg,false,null);
						if (CImageServer.DebugLog.isDebugEnabled())
							CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
													  +"<SQLStat>"+oSQLStat.value+"</SQLStat>");
						if(JtsCloseConFlag)
							JtsIsrvr.NGOCloseConnection();
						message="AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation : "+oSQLStat.errorMsg;
						throw new JPISException(oSQLStat.value,message);
					}
					
				}
				catch (JtsException Excep) {
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation",
												Excep.errorMsg,false,null,Excep);
					// Remove the volume block created above
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<JtsCode>"+JtsCode+"</JtsCode>");
					try {
						if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
						{
							CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,oHomeSite.value, lVolBlockId, oVolBlockPath.value,oHomeAdd.value,oHomePort.value,(short)-1,(short)-1,Version);
						}
						else
						{
							CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
						CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId,oVolBlockPath.value,tempstr1,port,(short)-1,(short)-1,Version);
						}
					}
					catch(JPISException ISExcep) { 	

						CPISGeneral.ErrorLog_MT(1,ISExcep.m_nError,"AddDocumentFromBuffer/DeleteVolume_MT",
												"ISDeleteVolBlock failed for VolBlockId = "+lVolBlockId+" "+ISExcep.m_strMsg,false,null,ISExcep);
					}

					message = "AddDocumentFromBuffer/NGOISAddDocWithVolBlockCreation : " + Excep.errorMsg;
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(JtsCode,message);
				}
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			} while (oSQLStat.value == 60040);
            }
            JPDBString siteName = new JPDBString();
			JPDBShort homeSite = new JPDBShort();
			JPDBString volumeName = new JPDBString();
			JPDBShort volBlockSize = new JPDBShort();
			JPDBChar repType = new JPDBChar();
			JPDBString volBlockPath = new JPDBString();
			JPDBChar volEncrFlag = new JPDBChar();
			JPDBString encrKey  = new JPDBString();
			JPDBString passwordAlgorithm = new JPDBString();
			JPDBString oEncrServiceClass = new JPDBString();
			JPDBString oneDocumentPerPNFileFlag = new JPDBString();
			
			JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,homeSite,siteName, volumeName,
									   volBlockSize, repType, volBlockPath, oSQLStat,
										volEncrFlag, passwordAlgorithm, encrKey,oEncrServiceClass,oneDocumentPerPNFileFlag);

			if (oSQLStat.value != 0) {
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"GetDocInFile_MT",
											oSQLStat.errorMsg,false,null);	
				message = " GetDocInFile_MT : " + oSQLStat.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(oSQLStat.value,message);
			}
			oDocRecInfo.m_nDocIndex = oDocIndex.value;

            oDocRecInfo.m_nDocSize = DocSize;
            try {

				boolean BError = false;
				short port = 0;
				String tempstr1 = CImageServer.readIniForSMS("SMSIp",oHomeSite.value,cabinetName);
				String tempstr2 = CImageServer.readIniForSMS("SMSPort",oHomeSite.value,cabinetName);
				try
				{
					port = (short)(Short.parseShort(tempstr2));	
				}
				catch(NumberFormatException e)
				{
					BError = true;
				}

				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
				time5 = System.currentTimeMillis();
				if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError)
				{
					CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP: "+oHomeAdd.value+": Port: "+oHomePort.value);
					CPISIOInterface.ISAddDocFromBuffer1_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value, 
							oDocRecInfo,oDocDBData,buffer,oDocOffset.value,oHomeAdd.value,oHomePort.value,Version,cabinetName,oSMSType.value, 
							JtsIsrvr,oneDocumentPerPNFileFlag);

				}
				else
				{
					CPISGeneral.ErrorLog(6, 0, "RegisterConnection",
										"Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");

					
					CPISIOInterface.ISAddDocFromBuffer1_MT(VolumeId,oHomeSite.value,lVolBlockId,oVolBlockPath.value, 
							oDocRecInfo,oDocDBData,buffer,oDocOffset.value,tempstr1,port,Version,cabinetName,oSMSType.value, 
							JtsIsrvr,oneDocumentPerPNFileFlag);
				}
				time6 = System.currentTimeMillis();
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = After ISAddDoc_MT:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			} 
            catch (JPISException ISExcep) {
				CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/JPISException",
										oSQLStat.errorMsg,false,null,ISExcep);
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<ErrorCode>"+ISExcep.m_nError+"</ErrorCode>");
				try {
					JtsIsrvr.NGOISDeleteDoc(cabinetName,VolumeId,oDocIndex.value,oSQLStat);
					if (oSQLStat.value != 0) {
						CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISDeleteDoc",
								oSQLStat.errorMsg,false,null);
					}
				}
				catch (JtsException Excep) {
					int JtsCode = Excep.getErrorCode();
					CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISDeleteDoc",
										Excep.errorMsg,false,null,Excep);
				}
				if (JtsCloseConFlag)
				{
					JtsIsrvr.NGOCloseConnection();
				}
				throw ISExcep;
			}
			NewIsIndex.m_sVolumeId = VolumeId;
			NewIsIndex.m_nDocIndex = oDocIndex.value ;
			if (oReplicateType.value == 'L')
			{
				 endtime = System.currentTimeMillis();
			if (CImageServer.ISPACKTIMELOG)
			{
					String TimeMessage = "Time taken by file in AddDocumentFromBuffer"
					+"\t\t"+(time2-time1)+"\t"+(time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)
					+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1);
					CPISGeneral.ErrorLog_MT(0,0, "AddDocumentFromBuffer",
											TimeMessage, false, null);
			}
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before returning from AddDocumentFromBuffer for replication type 'L':\r\n\t<VolumeId>"
										  +VolumeId+"</VolumeId> <DocIndex>"+oDocIndex.value+"</DocIndex>");
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				return;
			}
			//Replication
			try
			{
				JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas,oSQLStat);
				if(oSQLStat.value !=0)
				{
					if (CImageServer.DebugLog.isDebugEnabled())
						CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
												  +"<ErrorCode>"+oSQLStat.value+"</ErrorCode>");
					CPISGeneral.ErrorLog_MT(2,oSQLStat.value,"AddDocumentFromBuffer/NGOISGetSitesForAllVolumes",
												oSQLStat.errorMsg,false,null);
					if (JtsCloseConFlag)
						JtsIsrvr.NGOCloseConnection();
					throw new JPISException(oSQLStat.value,oSQLStat.errorMsg);
				}
			}
			catch(JtsException Excep) 
			{
				int JtsCode = Excep.getErrorCode();
				if (CImageServer.DebugLog.isDebugEnabled())
					CImageServer.DebugLog.debug("AddDocumentFromBuffer = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
											  +"<JtsCode>"+JtsCode+"</JtsCode>");
				CPISGeneral.ErrorLog_MT(5,JtsCode,"AddDocumentFromBuffer/NGOISGetSitesForAllVolumes",
											Excep.errorMsg,false,null,Excep);
				message="AddDocumentFromBuffer/NGOISGetSitesForAllVolumes : "+Excep.errorMsg;
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw new JPISException(JtsCode,message);
			}

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");

			CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
			vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));
			if(vSiteList == null || (vSize = vSiteList.size()) == 0) 
			{
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				return;
			}
			JPDBISSite[] oSiteList = new JPDBISSite[vSize];
			if (vSiteList != null) {
				vSize = vSiteList.size();
				oSiteList = new JPDBISSite[vSize];
				vSiteList.copyInto(oSiteList);
			}
			JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
			int i;
			for(i = 0; i < vSize;i++)
			{
				oRepStatList[i] = new JPISDocRepStat();
				oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
				oRepStatList[i].m_bDocStatus = false; 
			}
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			// Constructed for its side effects only; the instance is not kept
			new CPISReplication(JtsIsrvr,cabinetName,VolumeId,oDocIndex.value,DocSize,oHomeSite.value,UserIndex,oDocRecInfo,oDocDBData,null,buffer,2);

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After CPISReplication:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			JPISBoolean Error1 = new JPISBoolean(false);
			for(i = 0;i < vSize; i++)
			{
				CPISReplication replicas = new CPISReplication(JtsIsrvr,oRepStatList[i].m_sSiteId,oSiteList[i].m_strPath,
								oSiteList[i].m_nPortId,Error1);
				replicas.start();
			}
			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = After CPISReplication loop:\r\n\t<VolumeId>"+VolumeId+"</VolumeId>");
			// Wait until all replication threads have finished
			while(CPISReplication.replicationGroup.activeCount() != 0)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					CImageServer.JerrLog.error("",e);
				}
			}


			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			if(Error1.getValue() == true)
			{
				JPISException excp = new JPISException(-6025,"Error in document addition");
				if (CImageServer.DebugLog.isDebugEnabled())
				{
					CImageServer.DebugLog.debug("AddDocumentFromBuffer =Error in document addition:\r\n\t<VolumeId>"+VolumeId+"</VolumeId> "
										+"<Error>"+Error1.getValue()+"</Error>");
				}
				CPISGeneral.ErrorLog_MT(3,-6025,"AddDocumentFromBuffer",
										"Error in document addition",false,null);
				if (JtsCloseConFlag)
					JtsIsrvr.NGOCloseConnection();
				throw excp;
			}
			
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();

			if (CImageServer.DebugLog.isDebugEnabled())
				CImageServer.DebugLog.debug("AddDocumentFromBuffer = Before returning from AddDocumentFromBuffer for replication type 'A':\r\n\t<VolumeId>"
										  +VolumeId+"</VolumeId>");
			
			return;
		}// outer try close	
		catch(Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddDocumentFromBuffer/Exception",

												e.getMessage(),false,null,e);
			message="AddDocumentFromBuffer/Exception : "+e.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode,message);
		}
		catch(Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000,JtsCode,"AddDocumentFromBuffer/Error",

												er.getMessage(),false,null,er);
			message="AddDocumentFromBuffer/Error : "+er.getMessage();
			if (JtsCloseConFlag)
				JtsIsrvr.NGOCloseConnection();
			throw new JPISException(JtsCode, message);
		}
	} // AddDocumentFromBuffer1

}
