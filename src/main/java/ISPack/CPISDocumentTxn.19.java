package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.RandomAccessFile;

public class CPISDocumentTxn implements JPISErrors, JPISConstants, SMSfOpenMode
{   
	
	// --------------- ReplicateDocument_MT() ---------------
	// Routine to Replicate a Document on a RandomReplicaSite
	/**
	 * @param hRemoteSMSSrc
	 *            - Smsrqstr.Object Handle for Source Sms Server connection.
	 * @param SMSAddressSrc
	 *            - Address of Source Sms Server to connect.
	 * @param SMSPortIdSrc
	 *            - Source Sms Server Port Id.
	 * @param hRemoteSMSDest
	 *            - Smsrqstr.Object Handle for Destination Sms Server connection.
	 * @param SMSAddressDest
	 *            - Address of Destination Sms Server to connect.
	 * @param SMSPortIdDest
	 *            - Destination Sms Server Port Id.
	 * @param JtsCon
	 *            - Jts connection object.
	 * @param JtsAddress
	 *            - Address of Transaction Server to connect.
	 * @param PortId
	 *            - TS PortId.
	 * @param cabinetName
	 *            - Cabinet Name of the Document.
	 * @param IsIndex
	 *            - JPISIsIndex for the Document.
	 * @param ReplicaSite
	 *            - RandomReplicaSite.
	 * @param UserId
	 *            - UserId.
	 * @param RepLogFlag
	 *            - Indicates that this should be logged in ReplicationLog (RepLog)
	 *            if true else regular Logging done.
	 * @param repLogFile
	 *            - File Handle for ReplicationLog.
	 * @param SiteName
	 *            - The JPDBString for Source Site.
	 * @param LockBy
	 *            - LockBy UserId
	 * @param ProcId
	 *            - Actual Process Id.
	 * @exception JPISException
	 *                General Error Occurred with ErrorCode:ErrorMessage.
	 */

	public static void ReplicateDocument_MT(	JtsConnection	JtsCon,
								    			String			JtsAddress,
								    			short			PortId,
								    			CSMSRqstr		hRemoteSMSSrc,
								    			String	        SMSAddressSrc,
								    			short			SMSPortIdSrc,
								    			CSMSRqstr		hRemoteSMSDest,
								    			String	        SMSAddressDest,
								    			short			SMSPortIdDest,
								    			String	        cabinetName,
                                                JPISIsIndex     IsIndex,
	                                            short			ReplicaSite,
                                                int             UserId,
								    			boolean			RepLogFlag,
								    			RandomAccessFile repLogFile,
								    			JPDBString		SiteName,
								    			JPDBInteger		LockBy,
								    			JPDBShort		ProcId
											) throws JPISException
	{

		JtsImgSrvr			JtsIsrvr					= null;
		CSMSRqstr			lhRemoteSMSSrc				= null;
		CSMSRqstr			lhRemoteSMSDest				= null;
		boolean				JtsCloseConFlag				= false;      
		boolean				SMSCloseConFlagSrc			= false;      
		boolean				SMSCloseConFlagDest			= false;      
		String 				ISEncoding					= CImageServer.ISEncoding;
		String				message						= null;
		
		int     lVolBlockId = -1;

		// Input Parameter Checking
		try
		{
			if (JtsCon == null && JtsAddress == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Socket Handle or Connection parameters to connect to " +
									"Transaction Server.",
									RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to " +
				 		  "Transaction Server.";
				throw new JPISException(-6001, message);
			}
			if (PortId < 0 || PortId > 65535) // set valid portId range
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
										"ReplicateDocument_MT",
										"Invalid PortId specified for Transaction Server.",
										RepLogFlag, repLogFile);
				message = "Invalid PortId : " + PortId
						  + " specified for Transaction Server.";
				throw new JPISException(-6001, message);
			}

			if (hRemoteSMSSrc == null && SMSAddressSrc == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						    			"ReplicateDocument_MT",
						    			"Invalid Socket Handle or Connection parameters to connect to " +
						    			"Source SMS.",
						    			RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to " +
				 		  "Source SMS.";
				throw new JPISException(-6001, message);
			}
			if (SMSPortIdSrc < 0 || SMSPortIdSrc > 65535) // set valid portId range
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid PortId specified for Source SMS.",
									RepLogFlag, repLogFile);
				message = "Invalid PortId : " + SMSPortIdSrc
							+ " specified for Source SMS.";
				throw new JPISException(-6001, message);
			}


			// Destination SMS
			if (hRemoteSMSDest == null && SMSAddressDest == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
						    			"ReplicateDocument_MT",
						    			"Invalid Socket Handle or Connection parameters to connect to " +
						    			"Destination SMS.",
						    			RepLogFlag, repLogFile);
				message = "Invalid Socket Handle or Connection parameters to connect to " +
				 		  "Destination SMS.";
				throw new JPISException(-6001, message);
			}
			if (SMSPortIdDest < 0 || SMSPortIdDest > 65535) // set valid portId range
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid PortId specified for Destination SMS.",
									RepLogFlag, repLogFile);
				message = "Invalid PortId : " + SMSPortIdDest
							+ " specified for Destination SMS.";
				throw new JPISException(-6001, message);
			}

			if (cabinetName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid cabinet name specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Cabinet Name : " + cabinetName + " specified.";
				throw new JPISException(-6001, message);
			}
			if (IsIndex == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid IsIndex specified.",
									RepLogFlag, repLogFile);
				message = "Invalid IsIndex : NULL " + " specified.";
				throw new JPISException(-6001, message);
			}
			if (ReplicaSite <= 0) //Site 0 means no site
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid ReplicaSite specified.",
									RepLogFlag, repLogFile);
				message = "Invalid ReplicaSite : " + ReplicaSite + " specified.";
				throw new JPISException(-6001, message);
			}
			if(SiteName == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Output Parameter For SiteName:NULL specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For SiteName:NULL specified.";
				throw new JPISException(-6001, message);
			}
		
			if(LockBy == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Output Parameter For LockBy:NULL specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For LockBy: " + LockBy + " specified.";
				throw new JPISException(-6001, message);
			}
		
			if(ProcId == null)
			{
				CPISGeneral.ErrorLog_MT(3, -6001,
									"ReplicateDocument_MT",
									"Invalid Output Parameter For ProcId:NULL specified.",
									RepLogFlag, repLogFile);
				message = "Invalid Output Parameter For ProcId : " + ProcId + " specified.";
				throw new JPISException(-6001, message);
			}		

			// ------------------//
			// Connect to Server //
			// ------------------//
			// If a connection object is passed, use it, don't create
			// new one. If it is passed null, then create new connection using
			// parameters      
			
			if( CImageServer.IsJNDI )
			{
				try
				{
				    JtsIsrvr = new JtsImgSrvr (ISEncoding);
				    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,
				    							CImageServer.ISJndiContextFactory,
				    							CImageServer.ISLookupBean,
				    							CImageServer.ISUrlPackagePrefix,
				    							CImageServer.ISPartitionName
				    							);
				    JtsCloseConFlag = true;
				}
				catch (JtsException JtsExcep)
	 			{
			    	JtsIsrvr = null;
			    	int JtsCode = JtsExcep.getErrorCode();
			    	CPISGeneral.ErrorLog_MT(5, JtsCode,
			    							"ReplicateDocument_MT",
			    							JtsExcep.errorMsg,
			    							false, null, JtsExcep);
			    	message = "ReplicateDocument_MT : " + JtsExcep.errorMsg;
			    	throw new JPISException(JtsCode, message);
	 			}  
			}
			else if (JtsCon == null )   // Attempt self-connection
	  		{
			   try
			   {
				    JtsIsrvr = new JtsImgSrvr (ISEncoding);
				    JtsIsrvr.NGOConnectToServer(JtsAddress,PortId,0);
				    JtsCloseConFlag = true;
			   }
			   catch (JtsException JtsExcep)
				 {
			    	JtsIsrvr = null;
			    	int JtsCode = JtsExcep.getErrorCode();
			    	CPISGeneral.ErrorLog_MT(5, JtsCode,
			    							"ReplicateDocument_MT",
			    							JtsExcep.errorMsg,
			    							RepLogFlag, repLogFile, JtsExcep);
			    	message = JtsExcep.errorMsg;
			    	throw new JPISException(JtsCode, message);
	 			}
	  		}
			else					// else use the passed connection
			{
			    JtsIsrvr = new JtsImgSrvr (JtsCon, ISEncoding);
			}

			// -------------------- //
			// Distribute the logic //
			// -------------------- //
			try
			{
				ReplicateDocument_MT( hRemoteSMSSrc,
						    		SMSAddressSrc,
						    		SMSPortIdSrc,
						    		null,
						    		(short) 0,
						    		JtsIsrvr,
						    		hRemoteSMSDest,
						    		SMSAddressDest,
						    		SMSPortIdDest, 
						    		cabinetName, 
						    		IsIndex,
	                                ReplicaSite,
			    					UserId,
			    					RepLogFlag,
						    		repLogFile, 
						    		SiteName, 
						    		LockBy, 
						    		ProcId
							);
			}
			catch (JPISException e)
			{
				// ---------------------------------------------- //
				// Close connection if The JTS Transaction Failed //
				// ---------------------------------------------- //
				if (JtsCloseConFlag)		// If we created the Connection
				   JtsIsrvr.NGOCloseConnection();
			    throw e;
			}
			// -------------------------------------------------- //
			// Close connection after successful transaction done //
			// -------------------------------------------------- //
			if (JtsCloseConFlag)		// If we created the Connection
			   JtsIsrvr.NGOCloseConnection();
		}
		catch(Exception e)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ReplicateDocument_MT/Exception", 
										e.getMessage(), false, null, e);
			message = "ReplicateDocument_MT/Exception : " + e.getMessage(); 
            if (JtsCloseConFlag) // If we created the Connection
         	{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException (JtsCode,  message);		   
		}
		catch(Error er)
		{
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ReplicateDocument_MT/Error", er.getMessage(), 
					false, null, er);
			message = "ReplicateDocument_MT/Error : " + er.getMessage(); 
			if (JtsCloseConFlag) // If we created the Connection
         	{
				JtsIsrvr.NGOCloseConnection();
			}
			throw new JPISException (JtsCode, message);		   
		}

		return;	
	}

} // Class CPISDocumentTxn
