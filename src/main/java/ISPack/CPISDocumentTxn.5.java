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
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class CPISDocumentTxn implements JPISErrors, JPISConstants,
        SMSfOpenMode {
	
	 // Time logging variables 
    public static long time1, time2, time3, time4, time5, time6, endtime;

    // Max no of retries for AddDocument1_MT
    private static int NO_OF_RETRYS = 5;

    /**
     * <AddDocument> Adds file to a specified volume. Retries the addition
     * while it fails with error -10156, up to NO_OF_RETRYS attempts.
     * 
     * @param JtsCon
     *            JtsConnection Object For The Calling Thread.
     * @param JtsAddress
     *            JTS Server Name
     * @param PortId
     *            JTS Server Port No.
     * @see ISPack.ISUtil.JPDBRecoverDocData
     * @see ISPack.ISUtil.JPISIsIndex
     * @param cabinetName
     *            Name of the cabinet in which volume exists
     * @param VolumeId
     *            Specifies the Id of the volume in which document has to
     *            inserted
     * @param FileName
     *            Specifies the Name of the file with complete path which has to
     *            be uploaded for image server.
     * @param oDocDBData
     *            Object of type DocDBData for inserting document in database
     *            global table. If user has not specified this data then Null
     *            should be specified
     * @param NewIsIndex
     *            Receives the ISIndex of newly added document
     * @throws JPISException
     */
    public static void AddDocument_MT(JtsConnection JtsCon, String JtsAddress,
            short PortId, String cabinetName, short VolumeId, String FileName,
            JPDBRecoverDocData oDocDBData, String UserIndex,
            JPISIsIndex NewIsIndex, String tranFlag) throws JPISException {

        int count = 0;

        while (count < NO_OF_RETRYS) {
            try {
                AddDocument1_MT(JtsCon, JtsAddress, PortId, cabinetName,
                        VolumeId, FileName, oDocDBData, UserIndex, NewIsIndex,
                        tranFlag);
                break;
            } catch (JPISException Excep) {
                // Specifies volume block exclusive lock acquired, call again
                if (Excep.m_nError == -10156 && count < (NO_OF_RETRYS - 1)) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = Error -10156 in AddDocument1_MT retrying...:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName> <NoOfAttemptsSoFar>"
                                        + (count + 1) + "</NoOfAttemptsSoFar>");
                    }
                    count++;
                } else {
                    CPISGeneral.ErrorLog_MT(3,
                            Excep.m_nError, "AddDocument_MT", Excep.m_strMsg,
                            false, null, Excep);
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = Exception in AddDocument1_MT:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName> <ErrorCode>"
                                        + Excep.m_nError + "</ErrorCode>");
                    }
                    throw Excep;
                }
            }
        }

    }

    /**
     * <AddDocument1> Adds file to a specified volume, creating a new volume
     * block when the current one is full, and replicates it to the other
     * sites of the volume.
     * 
     * @param ISProviderURL
     *            Provider URL of the JTS server
     * @param ISJndiContextFactory
     *            JNDI context factory used to connect to the JTS server
     * @param ISLookupBean
     *            Bean looked up on the JTS server
     * @see ISPack.ISUtil.JPDBRecoverDocData
     * @see ISPack.ISUtil.JPISIsIndex
     * @param cabinetName
     *            Name of the cabinet in which volume exists
     * @param VolumeId
     *            Specifies the Id of the volume in which document has to
     *            inserted
     * @param FileName
     *            Specifies the Name of the file with complete path which has to
     *            be uploaded for image server.
     * @param oDocDBData
     *            Object of type DocDBData for inserting document in database
     *            global table. If user has not specified this data then Null
     *            should be specified
     * @param NewIsIndex
     *            Receives the ISIndex of newly added document
     * @throws JPISException
     */
    public static void AddDocument1_MT(String ISProviderURL,
            String ISJndiContextFactory, String ISLookupBean,
            String cabinetName, short VolumeId, String FileName,
            JPDBRecoverDocData oDocDBData, String UserIndex,
            JPISIsIndex NewIsIndex) throws JPISException {

        time1 = System.currentTimeMillis();

        if (CImageServer.DebugLog.isDebugEnabled()) {
            CImageServer.DebugLog
                    .debug("AddDocument_MT = After entering AddDocument_MT:\r\n\t<VolumeId>"
                            + VolumeId
                            + "</VolumeId> <FileName>"
                            + FileName
                            + "</FileName>");
        }

        int vSize = 0;
        int lVolBlockId = -1;
        Vector vSiteList = new Vector();
        Vector vVolReplicas = new Vector();
        JtsImgSrvr JtsIsrvr = null;
        boolean JtsCloseConFlag = false;
        String message = null;
        Hashtable VolumeSitesLocal = new Hashtable();
        String ISEncoding = CImageServer.ISEncoding;

        // Encryption related variables
        String PasswordAlgorithm = null;
        String EncrKey = null;
        String EFileName = null;
        String EncrServiceClass = null;
        char VolEncrFlag;
        String FileExt = "";

        File hFile;

        try { // Big_2
            // **********CHECKING ARGUMENTS
            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid cabinet name specified.", false, null);
                message = "AddDocument_MT : Invalid Cabinet Name : "
                        + cabinetName + " specified.";
                throw new JPISException(-6001, message);
            }
            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid VolumeId specified.", false, null);
                message = "AddDocument_MT : Invalid Volume ID : " + VolumeId
                        + " specified.";
                throw new JPISException(-6001, message);
            }
            if (UserIndex == null) {
                UserIndex = new String("");
            }
            if (FileName == null) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid Filename specified.", false, null);
                message = "AddDocument_MT : Invalid File Name : " + FileName
                        + " specified.";
                throw new JPISException(-6001, message);
            }
            if (NewIsIndex == null) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "Invalid Output Parameter For NewIsIndex:NULL specified.", false, null);
                message = "AddDocument_MT : Invalid Output Parameter For NewIsIndex : "
                        + NewIsIndex + " specified.";
                throw new JPISException(-6001, message);
            }
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before opening document file:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            // Checking Documents ...............................................
            int DocSize;
            int OrgDocSize;

            try { // Inner_2
                hFile = new File(FileName);
                boolean fileFlag = hFile.isFile();

                if (!fileFlag) {
                    CPISGeneral.ErrorLog_MT(4,
                            -6004, "AddDocument_MT", "Specified file "
                                    + FileName + " not found.", false, null);
                    message = "AddDocument_MT : Specified File : " + FileName
                            + " not found.";
                    throw new JPISException(-6004, message);
                }

                // File exists , get it's size
                OrgDocSize = (int) hFile.length();

                if (OrgDocSize == 0) { // File exists but unable to get it's size

                    CPISGeneral
                            .ErrorLog_MT(4,
                                    -7000, "AddDocument_MT",
                                    "Unable to find the size of source file."
                                            + FileName, false, null);
                    message = "AddDocument_MT : Unable to find the size of source file : "
                            + FileName;
                    throw new JPISException(-7000, message);
                }
            } catch (NullPointerException Excep) {
                CPISGeneral.ErrorLog_MT(3,
                        -6001, "AddDocument_MT",
                        "FileName cannot be NULL.", false, null,
                        Excep);
                message = "AddDocument_MT : FileName cannot be NULL.";
                throw new JPISException(-6001, message);
            } catch (SecurityException Excep) {
                String Message = Excep.getMessage();
                CPISGeneral.ErrorLog_MT(4,
                        -7000, "AddDocument_MT", Message, false, null,
                        Excep);
                message = "AddDocument_MT : " + Message;
                throw new JPISException(-7000, message);
            }

            // Establish JTS Connection..........................................
            time2 = System.currentTimeMillis();

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before connecting JTS:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            // Reset the cached client service handler home before connecting
            JtsConnection.clientServiceHandlerHome = null;

            try { // Outer_2
                JtsIsrvr = new JtsImgSrvr(ISEncoding);
                JtsIsrvr.NGOConnectToServer(ISProviderURL, ISJndiContextFactory,
                        ISLookupBean, "", "");
                JtsCloseConFlag = true;
            } catch (JtsException JtsExcep) {
                JtsIsrvr = null;
                int JtsCode = JtsExcep.getErrorCode();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = JTS Connection failed:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <JtsCode>"
                                    + JtsCode
                                    + "</JtsCode>");
                }

                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT", JtsExcep.errorMsg,
                        false, null, JtsExcep);
                message = "AddDocument_MT : " + JtsExcep.errorMsg;
                throw new JPISException(JtsCode, message);
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            // Get volume attributes, including its encryption settings
            JPDBShort oHomeSite = new JPDBShort();
            JPDBString oVolumeName = new JPDBString();
            JPDBShort oVolBlockSize = new JPDBShort();
            JPDBString oVolBlockPath = new JPDBString();
            JPDBInteger oSQLStat = new JPDBInteger();
            JPDBString oSiteName = new JPDBString();
            JPDBChar oRepType = new JPDBChar();
            JPDBChar oVolEncrFlag = new JPDBChar();
            JPDBString oEncrKey = new JPDBString();
            JPDBString oPasswordAlgorithm = new JPDBString();
            JPDBString oEncrServiceClass = new JPDBString();
            JPDBString oneDocumentPerPNFileFlag = new JPDBString();
            try { // Outer_2_1
                JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId,
                        oHomeSite, oSiteName, oVolumeName, oVolBlockSize,
                        oRepType, oVolBlockPath, oSQLStat, oVolEncrFlag,
                        oPasswordAlgorithm, oEncrKey, oEncrServiceClass,
                        oneDocumentPerPNFileFlag);

                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2,
                            oSQLStat.value, "AddDocument_MT",
                            oSQLStat.errorMsg, false, null);
                    message = " AddDocument_MT : " + oSQLStat.errorMsg;

                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    throw new JPISException(oSQLStat.value, message);
                }

                VolEncrFlag = oVolEncrFlag.value;
                EncrKey = oEncrKey.value;
                PasswordAlgorithm = oPasswordAlgorithm.value;
                EncrServiceClass = oEncrServiceClass.value;
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT", Excep.errorMsg, false,
                        null, Excep);
                message = " AddDocument_MT : " + Excep.errorMsg;

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw new JPISException(JtsCode, message);
            }

            // ...................................
            if (VolEncrFlag == 'Y') { // Inner_Outer
                String tmpFile = FileName
                        .substring(FileName
                                .lastIndexOf(System.getProperty("file.separator")) + 1);

                EFileName = CImageServer.CacheDir.getPath()
                        + System.getProperty("file.separator") + tmpFile;

                try { // Inner_Middle_3
                    if (EncrServiceClass != null && !"".equals(EncrServiceClass)) { // Custom
                        // way of
                        // encryption
                        try { // Inner_Middle_Inner_3
                            Class customEncryClass = Class
                                    .forName(EncrServiceClass);
                            ISEncryptionService obj = (ISEncryptionService) customEncryClass
                                    .newInstance();
                            obj.encryptDoc(FileName, EFileName);
                        } catch (ClassNotFoundException cnfe) {
                            CPISGeneral
                                    .ErrorLog_MT(3,
                                            -6001,
                                            "AddDocument_MT",
                                            "Custom Encrypted Class not found.", false,
                                            null, cnfe);
                            message = "AddDocument_MT : Custom Encrypted Class not found.";
                            throw new JPISException(
                                    -6001, message);
                        } catch (IllegalAccessException iae) {
                            CPISGeneral
                                    .ErrorLog_MT(3,
                                            -6001,
                                            "AddDocument_MT",
                                            "Not able to access Custom Encryption.", false,
                                            null, iae);
                            message = "AddDocument_MT : Not able to access Custom Encryption.";
                            throw new JPISException(
                                    -6001, message);
                        } catch (IllegalArgumentException iaex) {
                            CPISGeneral
                                    .ErrorLog_MT(3,
                                            -6001,
                                            "AddDocument_MT",
                                            "Illegal argument in custom encryption method.", false,
                                            null, iaex);
                            message = "AddDocument_MT : Illegal argument in custom encryption method.";
                            throw new JPISException(
                                    -6001, message);
                        } catch (Exception e) {
                            String Message = e.getMessage();
                            CPISGeneral.ErrorLog_MT(
                                    4,
                                    -7000, "AddDocument_MT", Message,
                                    false, null, e);
                            message = "AddDocument_MT : " + Message;
                            throw new JPISException(-7000, message);
                        }
                    } else {
                        // Stantard way of encryption
                        CPISSecureTxn.EncryptDoc_MT(FileName, PasswordAlgorithm,
                                EncrKey, EFileName);
                    }
                } catch (JPISException ISExcep) {
                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    throw ISExcep;
                }

                // ..........................................
                try { // Inner_Outer_2
                    hFile = new File(EFileName);
                    boolean fileFlag = hFile.isFile();

                    if (!fileFlag) {
                        CPISGeneral.ErrorLog_MT(4,
                                -6004, "AddDocument_MT",
                                "Specified Encrypted file " + EFileName
                                        + " not found.", false, null);
                        message = "AddDocument_MT : Specified Encrypted File : "
                                + EFileName + " not found.";
                        throw new JPISException(-6004, message);
                    }
                    // File exists , get it's size
                    DocSize = (int) hFile.length();

                    if (DocSize == 0) { // Encrypted File exists but unable to
                        // get it's size
                        CPISGeneral
                                .ErrorLog_MT(
                                        4,
                                        -7000,
                                        "AddDocument_MT",
                                        "Unable to find the size of Encrypted file."
                                                + EFileName, false, null);
                        message = "AddDocument_MT : Unable to find the size of Encrypted file : "
                                + EFileName;
                        throw new JPISException(-7000, message);
                    }
                } catch (NullPointerException Excep) {
                    CPISGeneral.ErrorLog_MT(3,
                            -6001, "AddDocument_MT",
                            "Encrypted FileName cannot be NULL.", false, null,
                            Excep);
                    message = "AddDocument_MT : Encrypted FileName cannot be NULL.";
                    throw new JPISException(-6001, message);
                } catch (SecurityException Excep) {
                    String Message = Excep.getMessage();
                    CPISGeneral.ErrorLog_MT(4,
                            -7000, "AddDocument_MT", Message, false,
                            null, Excep);
                    message = "AddDocument_MT : " + Message;
                    throw new JPISException(-7000, message);
                }
            } // if Volume is Encrypted
            else { // Volume is not encrypted
                DocSize = OrgDocSize;
            }

            // .............................................................................

            // Allocate space DataObjects To Send Receive ISINDEX CHILD
            JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
            JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();
            oSQLStat = new JPDBInteger();
            JPDBInteger oDocIndex = new JPDBInteger();
            JPDBInteger oVolBlockId = new JPDBInteger();
            oVolBlockPath = new JPDBString();
            JPDBInteger oDocOffset = new JPDBInteger();
            oVolumeName = new JPDBString();
            oVolBlockSize = new JPDBShort();
            JPDBChar oReplicateType = new JPDBChar();
            oHomeSite = new JPDBShort();
            JPDBString oHomeAdd = new JPDBString();
            JPDBShort oHomePort = new JPDBShort();
            JPDBShort oSMSType = new JPDBShort();
            JPDBString oFileType = new JPDBString();
            int fileExtPos = FileName.lastIndexOf(".");

            if (fileExtPos > -1) {
                FileExt = FileName.substring(fileExtPos + 1).trim();
            }

            time3 = System.currentTimeMillis();

            // ..........................
            try { // Outer_2_2
                JtsIsrvr.NGOISAddDocument(cabinetName, VolumeId, DocSize,
                        UserIndex, oDocIndex, oVolBlockId, oVolBlockPath,
                        oDocOffset, oVolumeName, oVolBlockSize, oReplicateType,
                        oHomeSite, oHomeAdd, oHomePort, oSQLStat, oSMSType,
                        OrgDocSize, VolEncrFlag, FileExt, oFileType);

                if (oSQLStat.value != 0 && oSQLStat.value != 60040) {
                    CPISGeneral.ErrorLog_MT(2,
                            oSQLStat.value, "AddDocument_MT/NGOISAddDocument",
                            oSQLStat.errorMsg, false, null);

                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName>"
                                        + " <SQLStat>"
                                        + oSQLStat.value
                                        + "</SQLStat>");
                    }

                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    message = "AddDocument_MT/NGOISAddDocument : "
                            + oSQLStat.errorMsg;
                    throw new JPISException(oSQLStat.value, message);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT/NGOISAddDocument",
                        Excep.errorMsg, false, null, Excep);

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = NGOISAddDocument failed:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <JtsCode>"
                                    + oSQLStat.value + "</JtsCode>");
                }

                message = "AddDocument_MT/NGOISAddDocument : "
                        + Excep.errorMsg;

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw new JPISException(JtsCode, message);
            }

            time4 = System.currentTimeMillis();

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After NGOISAddDocument:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>"
                                + " <DocOffset>"
                                + oDocOffset.value
                                + "</DocOffset>"
                                + " <DocIndex>"
                                + oDocIndex.value
                                + "</DocIndex>"
                                + " <VolBlockId>"
                                + oVolBlockId.value
                                + "</VolBlockId>");
            }

            lVolBlockId = oVolBlockId.value;

            // SMS protocol version
            String Version = "4.0";
            // Volume Block Is Full
            if (oSQLStat.value == 60040) {
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

                do { // CreateVolBlock Loop Start
                    // Create new Volume Block and update Child Table
                    oBlockRecInfo.m_sHomeSite = oHomeSite.value;
                    oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
                    oBlockRecInfo.m_strVolumeName = oVolumeName.value;
                    oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
                    oBlockRecInfo.m_cReplicateType = oReplicateType.value;

                    // Currently Using Same Path As In VolBlock Idx
                    oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;

                    boolean BError = false;
                    short port = 0;
                    String tempstr1 = "";
                    String tempstr2 = "";

                    try { // Outer_2_3
                        tempstr1 = CImageServer.readIniForSMS("SMSIp",
                                oHomeSite.value, cabinetName);
                        tempstr2 = CImageServer.readIniForSMS("SMSPort",
                                oHomeSite.value, cabinetName);

                        try {
                            port = Short.parseShort(tempstr2);
                        } catch (NumberFormatException e) {
                            BError = true;
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                        }

                        if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                            CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(
                                    VolumeId, oHomeSite.value, oBlockRecInfo,
                                    tempstr1, port, oVolBlockId.value, Version);
                        } else {
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(
                                    VolumeId, oHomeSite.value, oBlockRecInfo,
                                    oHomeAdd.value, oHomePort.value,
                                    oVolBlockId.value, Version, cabinetName,
                                    oSMSType.value, JtsIsrvr);
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>" + " <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
                        }
                    } catch (JPISException ISExcep) {
                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>" + " <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                        }

                        // Release Jts Connection
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw ISExcep;
                    }

                    // New Block Was Created Successfully, Continue Document
                    // Addition On The Same Volume

                    lVolBlockId = oVolBlockId.value;
                    oVolBlockId = new JPDBInteger();

                    // ******* Call ISAddDocWithVolBlockCreation here ********
                    try { // Outer_2_4
                        JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName,
                                VolumeId, DocSize, UserIndex, lVolBlockId,
                                oDocIndex, oVolBlockId, oVolBlockPath,
                                oDocOffset, oVolumeName, oVolBlockSize,
                                oReplicateType, oHomeSite, oHomeAdd,
                                oHomePort, oSQLStat, OrgDocSize, VolEncrFlag,
                                FileExt, oFileType);

                        if (oSQLStat.value != 0
                                && oSQLStat.value != 60040) {
                            CPISGeneral.ErrorLog_MT(2,
                                    oSQLStat.value,
                                    "AddDocument_MT/NGOISAddDocWithVolBlockCreation",
                                    oSQLStat.errorMsg, false, null);

                            if (CImageServer.DebugLog.isDebugEnabled()) {
                                CImageServer.DebugLog
                                        .debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:\r\n\t<VolumeId>"
                                                + VolumeId
                                                + "</VolumeId> <FileName>"
                                                + FileName
                                                + "</FileName>"
                                                + " <SQLStat>"
                                                + oSQLStat.value
                                                + "</SQLStat>");
                            }

                            // Release Jts Connection
                            if (JtsCloseConFlag) {
                                JtsIsrvr.NGOCloseConnection();
                            }

                            message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : "
                                    + oSQLStat.errorMsg;
                            throw new JPISException(oSQLStat.value, message);
                        }
                    } catch (JtsException Excep) {
                        int JtsCode = Excep.getErrorCode();
                        CPISGeneral
                                .ErrorLog_MT(
                                        5,
                                        JtsCode,
                                        "AddDocument_MT/NGOISAddDocWithVolBlockCreation",
                                        Excep.errorMsg, false, null,
                                        Excep);

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog
                                    .debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed Deleting VolBlock:\r\n\t<VolumeId>"
                                            + VolumeId
                                            + "</VolumeId> <FileName>"
                                            + FileName
                                            + "</FileName>"
                                            + " <JtsCode>"
                                            + JtsCode
                                            + "</JtsCode>");
                        }
                        // Delete Volume Block Since Changes cannot be Commited
                        try {
                            if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                                CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
                                        oHomeSite.value, lVolBlockId,
                                        oVolBlockPath.value, tempstr1, port,
                                        (short) -1, (short) -1, Version);
                            } else {
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId,
                                        oHomeSite.value, lVolBlockId,
                                        oVolBlockPath.value, oHomeAdd.value,
                                        oHomePort.value, (short) -1,
                                        (short) -1, Version);
                            }
                        } catch (JPISException ISExcep) {
                            CPISGeneral
                                    .ErrorLog_MT(
                                            1,
                                            ISExcep.m_nError,
                                            "AddDocument_MT/DeleteVolume_MT",
                                            "ISDeleteVolBlock failed for VolBlockId = "
                                                    + oVolBlockId.value
                                                    + " "
                                                    + ISExcep.m_strMsg, false,
                                            null, ISExcep);
                        }

                        message = "AddDocument_MT/NGOISAddDocWithVolBlockCreation : "
                                + Excep.errorMsg;

                        // Release Jts Connection
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw new JPISException(JtsCode, message);
                    }

                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName + "</FileName>");
                    }
                } while (oSQLStat.value == 60040);
            }

            // Add the document to target Volume Block
            oDocRecInfo.m_nDocIndex = oDocIndex.value;
            oDocRecInfo.m_nDocSize = DocSize;

            // Sending data through SMS
            try { // Outer_2_5
                boolean BError = false;
                short port = 0;
                String tempstr1 = CImageServer.readIniForSMS("SMSIp",
                        oHomeSite.value, cabinetName);
                String tempstr2 = CImageServer.readIniForSMS("SMSPort",
                        oHomeSite.value, cabinetName);

                try {
                    port = Short.parseShort(tempstr2);
                } catch (NumberFormatException e) {
                    BError = true;
                }

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = Before ISAddDoc_MT:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>");
                }

                time5 = System.currentTimeMillis();

                if (VolEncrFlag == 'Y') {

                    if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, tempstr1, port, Version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
                                lVolBlockId, oVolBlockPath.value, oDocRecInfo,
                                oDocDBData, EFileName, oDocOffset.value,
                                oHomeAdd.value, oHomePort.value, Version,
                                cabinetName, oSMSType.value, JtsIsrvr,
                                oDocIndex.value, FileExt, oFileType.value,
                                oneDocumentPerPNFileFlag);
                    }
                } else {
                    if ((!tempstr1.equalsIgnoreCase("") && (!tempstr2.equalsIgnoreCase("") && !BError))) {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");

                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
                                lVolBlockId, oVolBlockPath.value, oDocRecInfo,
                                oDocDBData, FileName, oDocOffset.value,
                                tempstr1, port, Version, oDocIndex, FileExt,
                                oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value,
                                lVolBlockId, oVolBlockPath.value, oDocRecInfo,
                                oDocDBData, FileName, oDocOffset.value,
                                oHomeAdd.value, oHomePort.value, Version,
                                cabinetName, oSMSType.value, JtsIsrvr,
                                oDocIndex.value, FileExt, oFileType.value,
                                oneDocumentPerPNFileFlag);
                    }
                }

                time6 = System.currentTimeMillis();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = After ISAddDoc_MT:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName + "</FileName>");
                }

            } catch (JPISException ISExcep) {
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = ISAddDoc_MT failed Deleting Doc from DB:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <ErrorCode>"
                                    + ISExcep.m_nError
                                    + "</ErrorCode>");
                }

                try {
                    JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId,
                            oDocIndex.value, oSQLStat);

                    if (oSQLStat.value != 0) {
                        CPISGeneral.ErrorLog_MT(2,
                                oSQLStat.value,
                                "AddDocument_MT/NGOISDeleteDoc",
                                oSQLStat.errorMsg, false, null);
                    }
                } catch (JtsException Excep) {
                    int JtsCode = Excep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5,
                            JtsCode, "AddDocument_MT/NGOISDeleteDoc",
                            Excep.errorMsg, false, null, Excep);
                }

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw ISExcep;
            }

            // *************** Doc Adition Done ****************
            NewIsIndex.m_sVolumeId = VolumeId;
            NewIsIndex.m_nDocIndex = oDocIndex.value;

            // If user has selected replicate type L then simply return
            if (oReplicateType.value == 'L') {
                endtime = System.currentTimeMillis();

                if (CImageServer.ISPACKTIMELOG) {
                    String TimeMessage = "Time taken by file: " + FileName
                            + " in AddDocument_MT" + "\t\t" + (time2 - time1)
                            + "\t" + (time3 - time2) + "\t" + (time4 - time3)
                            + "\t" + (time5 - time4) + "\t" + (time6 - time5)
                            + "\t" + (endtime - time6) + "\t"
                            + "Total Time : " + (endtime - time1);
                    CPISGeneral.ErrorLog_MT(0, 0,
                            "AddDocument_MT", TimeMessage, false, null);
                }

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <DocIndex>"
                                    + oDocIndex.value
                                    + "</DocIndex> <FileName>"
                                    + FileName + "</FileName>");
                }

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                return;
            }

            // Check No Of Replication Sites
            try { // Outer_2_6
                JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas,
                        oSQLStat);

                if (oSQLStat.value != 0) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog
                                .debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"
                                        + VolumeId
                                        + "</VolumeId> <FileName>"
                                        + FileName
                                        + "</FileName>"
                                        + " <ErrorCode>"
                                        + oSQLStat.value
                                        + "</ErrorCode>");
                    }

                    CPISGeneral
                            .ErrorLog_MT(
                                    2,
                                    oSQLStat.value,
                                    "AddDocument_MT/NGOISGetSitesForAllVolumes",
                                    oSQLStat.errorMsg, false, null);

                    // Release Jts Connection
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }

                    throw new JPISException(oSQLStat.value, oSQLStat.errorMsg);
                }
            } catch (JtsException Excep) {
                int JtsCode = Excep.getErrorCode();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <JtsCode>"
                                    + JtsCode
                                    + "</JtsCode>");
                }

                CPISGeneral.ErrorLog_MT(5,
                        JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes",
                        Excep.errorMsg, false, null, Excep);
                message = "AddDocument_MT/NGOISGetSitesForAllVolumes : "
                        + Excep.errorMsg;

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw new JPISException(JtsCode, message);
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName
                                + "</FileName>");
            }

            CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
            vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));

            if (vSiteList == null || (vSize = vSiteList.size()) == 0) {
                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                return;
            }

            JPDBISSite[] oSiteList = new JPDBISSite[vSize];

            if (vSiteList != null) {
                vSize = vSiteList.size();
                oSiteList = new JPDBISSite[vSize];
                vSiteList.copyInto(oSiteList);
            }

            // Prepare Status Entry For Current Volume For Counting Doc
            JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize]; // containes
            // the
            // sites
            // for
            // current volume id and
            // status of reps

            int i;

            for (i = 0; i < vSize; i++) {
                oRepStatList[i] = new JPISDocRepStat();
                oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
                oRepStatList[i].m_bDocStatus = false;
            }

            // Replicate Document Info to other sites
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before CPISReplication:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }

            new CPISReplication(JtsIsrvr, cabinetName, VolumeId,
                    oDocIndex.value, DocSize, oHomeSite.value, UserIndex,
                    oDocRecInfo, oDocDBData, FileName, null, 1);

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After CPISReplication:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }

            // Create Multisite replication threads
            JPISBoolean Error1 = new JPISBoolean(false);

            for (i = 0; i < vSize; i++) {
                CPISReplication replicas = null;

                replicas = new CPISReplication(JtsIsrvr,
                        oRepStatList[i].m_sSiteId, oSiteList[i].m_strPath,
                        oSiteList[i].m_nPortId, Error1);

                replicas.start();
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = After CPISReplication loop:\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }

            while (CPISReplication.replicationGroup.activeCount() != 0) { // Big_3
                // is
                // waiting
                // for
                // thread
                // group
                // to
                // die
                try { // Inner_3_1
                    Thread.sleep(1000);
                } catch (Exception e) {
                    CImageServer.JerrLog.error("", e);
                }
            } // Big_3

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            if (Error1.getValue()) { // Atleast one site has failed to replicate
                // the document
                JPISException excp = new JPISException(-6025,
                        "Error in document addition");
                CPISGeneral.ErrorLog_MT(3,
                        -6025, "AddDocument_MT",
                        "Error in document addition", false, null);

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog
                            .debug("AddDocument_MT =Error in document addition:\r\n\t<VolumeId>"
                                    + VolumeId
                                    + "</VolumeId> <FileName>"
                                    + FileName
                                    + "</FileName>"
                                    + " <Error>"
                                    + Error1.getValue() + "</Error>");
                }

                // Release Jts Connection
                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw excp;
            }

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog
                        .debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':\r\n\t<VolumeId>"
                                + VolumeId
                                + "</VolumeId> <FileName>"
                                + FileName + "</FileName>");
            }
        } // End Of Big_2
        catch (Exception e) { // Big_4
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "AddDocument_MT/Exception", e.getMessage(), false, null,
                    e);
            message = "AddDocument_MT/Exception : " + e.getMessage();

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw new JPISException(JtsCode, message);
        } catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,
                    "AddDocument_MT/Error", er.getMessage(), false, null,
                    er);
            message = "AddDocument_MT/Error : " + er.getMessage();

            // Release Jts Connection
            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw new JPISException(JtsCode, message);
        } // Big_4
        finally {
            // Delete temporary file in Case of Encrypted Volume
            if (EFileName != null) {
                hFile = new File(EFileName);

                if (hFile.exists()) {
                    hFile.delete();
                }
            }
        }
    }
}
