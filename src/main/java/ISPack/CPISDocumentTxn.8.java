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

public class CPISDocumentTxn implements JPISErrors, JPISConstants, SMSfOpenMode {

    public static long time1, time2, time3, time4, time5, time6, endtime;

    public static void AddDocument1_MT(JtsConnection JtsCon, String JtsAddress, short PortId, String cabinetName, short VolumeId, String FileName, JPDBRecoverDocData oDocDBData, String UserIndex, JPISIsIndex NewIsIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort) throws JPISException {

        time1 = System.currentTimeMillis();

        if (CImageServer.DebugLog.isDebugEnabled()) {
            CImageServer.DebugLog.debug("AddDocument_MT = After entering AddDocument_MT:"
                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
        }

        int OrgDocSize;
        int DocSize;
        int vSize = 0;
        int lVolBlockId = -1;
        int JtsCode;
        int fileExtPos;

        Vector vSiteList = new Vector(), vVolReplicas = new Vector();
        File hFile;
        JtsImgSrvr JtsIsrvr = null;
        boolean fileFlag;
        boolean JtsCloseConFlag = false;
        String message = null;

        Hashtable VolumeSitesLocal = new Hashtable();

        String ISEncoding = CImageServer.ISEncoding;

        String version;

        //Encryption variables
        char VolEncrFlag;
        String PasswordAlgorithm = null;
        String EncrKey = null;
        String EFileName = null;
        String EncrServiceClass = null;
        String tmpFile;

        JPDBString oFileType;
        String FileExt = "";


        /* Exceptions are thrown back to caller */
        try {


            if ((JtsCon == null) && (JtsAddress == null)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Socket Handle or Connection parameters to connect to ").append("Transaction Server.").toString();
                throw (new JPISException(-6001, message));
            }

            if ((PortId < 0) || (PortId > 65535)) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid PortId specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid PortId : ").append(PortId).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (cabinetName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid cabinet name specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Cabinet Name : ").append(cabinetName).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (VolumeId <= 0) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid VolumeId specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Volume ID : ").append(VolumeId).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (UserIndex == null) {
                UserIndex = new String("");
            }
            if (FileName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Filename specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid File Name : ").append(FileName).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (NewIsIndex == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For NewIsIndex:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For NewIsIndex : ").append(NewIsIndex).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolBlockId == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockId:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolBlockId : ").append(oVolBlockId).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolBlockPath == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockPath:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolBlockPath : ").append(oVolBlockPath).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oDocOffset == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oDocOffset:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oDocOffset : ").append(oDocOffset).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolumeName == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolumeName:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolumeName : ").append(oVolumeName).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oVolBlockSize == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oVolBlockSize:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oVolBlockSize : ").append(oVolBlockSize).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oReplicateType == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oReplicateType:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oReplicateType : ").append(oReplicateType).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oHomeSite == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomeSite:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oHomeSite : ").append(oHomeSite).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (oHomeAdd == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomeAdd:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oHomeAdd : ").append(oHomeAdd).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }
            if (oHomePort == null) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Invalid Output Parameter For oHomePort:" + "NULL specified.", false, null);
                message = new StringBuilder().append("AddDocument_MT : ").append("Invalid Output Parameter For oHomePort : ").append(oHomePort).append(" specified.").toString();
                throw (new JPISException(-6001, message));
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before opening document file:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }


            try {
                /* get the size of the source file */

                hFile = new File(FileName);
                fileFlag = hFile.isFile();
                if (fileFlag == false) {
                    CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified file " + FileName + " not found.", false, null);
                    message = new StringBuilder().append("AddDocument_MT : ").append("Specified File : ").append(FileName).append(" not found.").toString();
                    throw (new JPISException(-6004, message));
                }

                OrgDocSize = (int) hFile.length();
                if (OrgDocSize == 0) {
                    CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of source file." + FileName, false, null);
                    message = new StringBuilder().append("AddDocument_MT : ").append("Unable to find the size of source file : ").append(FileName).toString();
                    throw (new JPISException(-7000, message));
                }


            } catch (NullPointerException Excep) {
                CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "FileName cannot be NULL.", false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT : ").append("FileName cannot be NULL.").toString();
                throw (new JPISException(-6001, message));
            } catch (SecurityException Excep) {
                String Message = Excep.getMessage();
                CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT : ").append(Message).toString();
                throw (new JPISException(-7000, message));
            }

            time2 = System.currentTimeMillis();

            /*  connect to TS */
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before connecting JTS:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            if (CImageServer.IsJNDI) {
                try {
                    JtsIsrvr = new JtsImgSrvr(ISEncoding);
                    JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL, CImageServer.ISJndiContextFactory, CImageServer.ISLookupBean);
                    JtsCloseConFlag = true;
                } catch (JtsException JtsExcep) {
                    JtsIsrvr = null;
                    JtsCode = JtsExcep.getErrorCode();
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection(IsJNDI) failed:"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                    }

                    CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
                    message = new StringBuilder().append("AddDocument_MT : ").append(JtsExcep.errorMsg).toString();
                    throw (new JPISException(JtsCode, message));
                }
            } else {
                if (JtsCon == null) {
                    try {
                        JtsIsrvr = new JtsImgSrvr(ISEncoding);
                        JtsIsrvr.NGOConnectToServer(JtsAddress, PortId, 0);
                        JtsCloseConFlag = true;
                    } catch (JtsException JtsExcep) {
                        JtsIsrvr = null;
                        JtsCode = JtsExcep.getErrorCode();
                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = JTS Connection failed:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                        }
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", JtsExcep.errorMsg, false, null, JtsExcep);
                        message = new StringBuilder().append("AddDocument_MT : ").append(JtsExcep.errorMsg).toString();
                        throw (new JPISException(JtsCode, message));
                    }
                } else {
                    JtsIsrvr = new JtsImgSrvr(JtsCon, ISEncoding);
                }
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After connecting JTS and before NGOISAddDocument call:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }
            /* Call JTS to get the volume attributes */
            oHomeSite = new JPDBShort();
            oVolumeName = new JPDBString();
            oVolBlockSize = new JPDBShort();
            oVolBlockPath = new JPDBString();
            JPDBInteger oSQLStat = new JPDBInteger();
            JPDBString oSiteName = new JPDBString();
            JPDBChar oRepType = new JPDBChar();

            JPDBChar oVolEncrFlag = new JPDBChar();
            JPDBString oEncrKey = new JPDBString();
            JPDBString oPasswordAlgorithm = new JPDBString();
            JPDBString oEncrServiceClass = new JPDBString();
            JPDBString oneDocumentPerPNFileFlag = new JPDBString();

            try {
                JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, oHomeSite, oSiteName, oVolumeName, oVolBlockSize, oRepType, oVolBlockPath, oSQLStat, oVolEncrFlag, oPasswordAlgorithm, oEncrKey, oEncrServiceClass, oneDocumentPerPNFileFlag);

                if (oSQLStat.value != 0) {
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT", oSQLStat.errorMsg, false, null);
                    message = new StringBuilder().append(" AddDocument_MT : ").append(oSQLStat.errorMsg).toString();

                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }


                    throw (new JPISException(oSQLStat.value, message));
                }
                VolEncrFlag = oVolEncrFlag.value;
                EncrKey = oEncrKey.value;
                PasswordAlgorithm = oPasswordAlgorithm.value;
                EncrServiceClass = oEncrServiceClass.value;


            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT", Excep.errorMsg, false, null, Excep);
                message = new StringBuilder().append(" AddDocument_MT : ").append(Excep.errorMsg).toString();

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw (new JPISException(JtsCode, message));
            }

            if (VolEncrFlag == 'Y') {
                /*
                 * the encrypted copy is written to the cache directory under the same file name
                 */
                tmpFile = FileName.substring(FileName.lastIndexOf(System.getProperty("file.separator")) + 1);
                EFileName = new StringBuilder().append(CImageServer.CacheDir.getPath()).append(System.getProperty("file.separator")).append(tmpFile).toString();


                try {
                    /*
                     * if the volume names a custom encryption class, that class encrypts the file.
                     * Otherwise the default encryption is used.
                     */
                    if (EncrServiceClass != null && !"".equals(EncrServiceClass)) {
                        try {
                            Class customEncryClass = Class.forName(EncrServiceClass);
                            ISEncryptionService obj = (ISEncryptionService) customEncryClass.newInstance();
                            obj.encryptDoc(FileName, EFileName);
                        } catch (ClassNotFoundException cnfe) {
                            CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Custom Encrypted Class not found.", false, null, cnfe);
                            message = new StringBuilder().append("AddDocument_MT : ").append("Custom Encrypted Class not found.").toString();
                            throw (new JPISException(-6001, message));
                        } catch (IllegalAccessException iae) {
                            CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Not able to access Custom Encryption.", false, null, iae);
                            message = new StringBuilder().append("AddDocument_MT : ").append("Not able to access Custom Encryption.").toString();
                            throw (new JPISException(-6001, message));
                        } catch (IllegalArgumentException iaex) {
                            CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Illegal argument in custom encryption method.", false, null, iaex);
                            message = new StringBuilder().append("AddDocument_MT : ").append("Illegal argument in custom encryption method.").toString();
                            throw (new JPISException(-6001, message));
                        } catch (Exception e) {
                            String Message = e.getMessage();
                            CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, e);
                            message = new StringBuilder().append("AddDocument_MT : ").append(Message).toString();
                            throw (new JPISException(-7000, message));
                        }
                    } else {
                        CPISSecureTxn.EncryptDoc_MT(FileName, PasswordAlgorithm, EncrKey, EFileName);
                    }
                } catch (JPISException ISExcep) {
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw ISExcep;
                }

                try {
                    /* get the size of the encrypted file */

                    hFile = new File(EFileName);
                    fileFlag = hFile.isFile();

                    if (fileFlag == false) {
                        CPISGeneral.ErrorLog_MT(4, -6004, "AddDocument_MT", "Specified Encrypted file " + EFileName + " not found.", false, null);
                        message = new StringBuilder().append("AddDocument_MT : ").append("Specified Encrypted File : ").append(EFileName).append(" not found.").toString();
                        throw (new JPISException(-6004, message));
                    }

                    DocSize = (int) hFile.length();

                    if (DocSize == 0) {
                        CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", "Unable to find the size of Encrypted file." + EFileName, false, null);
                        message = new StringBuilder().append("AddDocument_MT : ").append("Unable to find the size of Encrypted file : ").append(EFileName).toString();
                        throw (new JPISException(-7000, message));
                    }

                } catch (NullPointerException Excep) {
                    CPISGeneral.ErrorLog_MT(3, -6001, "AddDocument_MT", "Encrypted FileName cannot be NULL.", false, null, Excep);
                    message = new StringBuilder().append("AddDocument_MT : ").append("Encrypted FileName cannot be NULL.").toString();
                    throw (new JPISException(-6001, message));
                } catch (SecurityException Excep) {
                    String Message = Excep.getMessage();
                    CPISGeneral.ErrorLog_MT(4, -7000, "AddDocument_MT", Message, false, null, Excep);
                    message = new StringBuilder().append("AddDocument_MT : ").append(Message).toString();
                    throw (new JPISException(-7000, message));
                }
            } else {
                DocSize = OrgDocSize;
            }

            JPISRecoverVolBlock oBlockRecInfo = new JPISRecoverVolBlock();
            JPISRecoverDoc oDocRecInfo = new JPISRecoverDoc();
            oSQLStat = new JPDBInteger();

            JPDBInteger oDocIndex = new JPDBInteger();
            JPDBShort oSMSType = new JPDBShort();

            oFileType = new JPDBString();

            /* extract the file extension */
            fileExtPos = FileName.lastIndexOf(".");
            if (fileExtPos > -1) {
                FileExt = FileName.substring(fileExtPos + 1).trim();
            }

            time3 = System.currentTimeMillis();

            try {
                JtsIsrvr.NGOISAddDocument(cabinetName, VolumeId, DocSize, UserIndex, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, oSMSType, OrgDocSize, VolEncrFlag, FileExt, oFileType);

                if ((oSQLStat.value != 0) && (oSQLStat.value != 60040)) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");

                    }
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocument", oSQLStat.errorMsg, false, null);
                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    message = new StringBuilder().append("AddDocument_MT/NGOISAddDocument : ").append(oSQLStat.errorMsg).toString();
                    throw (new JPISException(oSQLStat.value, message));
                }
            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocument failed:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + oSQLStat.value + "</JtsCode>");

                }
                CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocument", Excep.errorMsg, false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT/NGOISAddDocument : ").append(Excep.errorMsg).toString();

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw (new JPISException(JtsCode, message));
            }
            time4 = System.currentTimeMillis();

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocument:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <DocOffset>" + oDocOffset.value + "</DocOffset> <DocIndex>" + oDocIndex.value + "</DocIndex> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
            }


            lVolBlockId = oVolBlockId.value;
            version = "4.0";
            /* if new block could not be found */
            if (oSQLStat.value == 60040) {
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = In CreateVolBlock:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

                do {
                    oBlockRecInfo.m_sHomeSite = oHomeSite.value;
                    oBlockRecInfo.m_strDefVolumePath = oVolBlockPath.value;
                    oBlockRecInfo.m_strVolumeName = oVolumeName.value;
                    oBlockRecInfo.m_sVolBlockSize = oVolBlockSize.value;
                    oBlockRecInfo.m_cReplicateType = oReplicateType.value;
                    oBlockRecInfo.m_strVolBlockPath = oVolBlockPath.value;
                    boolean BError = false;
                    short port = 0;
                    String tempstr1 = "";
                    String tempstr2 = "";

                    try {
                        tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
                        tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);

                        try {
                            port = Short.parseShort(tempstr2);
                        } catch (NumberFormatException nfe) {
                            BError = true;
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = Before ISCreateIntermediateVolBlock_MT:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                        }

                        /* call I/o server to create new intermediate block */
                        if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId, oHomeSite.value, oBlockRecInfo, oHomeAdd.value, oHomePort.value, oVolBlockId.value, version, cabinetName, oSMSType.value, JtsIsrvr);
                        } else {
                            CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                            CPISIOInterface.ISCreateIntermediateVolBlock_MT(VolumeId, oHomeSite.value, oBlockRecInfo, tempstr1, port, oVolBlockId.value, version);
                        }

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = After ISCreateIntermediateVolBlock_MT:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <VolBlockId>" + oVolBlockId.value + "</VolBlockId>");
                        }
                    } catch (JPISException ISExcep) {
                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = ISCreateIntermediateVolBlock_MT failed:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                        }
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw ISExcep;
                    }

                    lVolBlockId = oVolBlockId.value;

                    /* this will help in knowing that no volblockid is allocated */
                    oVolBlockId = new JPDBInteger();

                    try {
                        JtsIsrvr.NGOISAddDocWithVolBlockCreation(cabinetName, VolumeId, DocSize, UserIndex, lVolBlockId, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, OrgDocSize, VolEncrFlag, FileExt, oFileType);

                        if ((oSQLStat.value != 0) && (oSQLStat.value != 60040)) {
                            CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", oSQLStat.errorMsg, false, null);

                            if (CImageServer.DebugLog.isDebugEnabled()) {
                                CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed:"
                                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <SQLStat>" + oSQLStat.value + "</SQLStat>");
                            }
                            if (JtsCloseConFlag) {
                                JtsIsrvr.NGOCloseConnection();
                            }
                            message = new StringBuilder().append("AddDocument_MT/NGOISAddDocWithVolBlockCreation : ").append(oSQLStat.errorMsg).toString();

                            throw (new JPISException(oSQLStat.value, message));
                        }

                    } catch (JtsException Excep) {
                        JtsCode = Excep.getErrorCode();
                        CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISAddDocWithVolBlockCreation", Excep.errorMsg, false, null, Excep);

                        if (CImageServer.DebugLog.isDebugEnabled()) {
                            CImageServer.DebugLog.debug("AddDocument_MT = NGOISAddDocWithVolBlockCreation failed "
                                    + "Deleting VolBlock:"
                                    + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                        }

                        try {
                            if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oHomeAdd.value, oHomePort.value, (short) -1, (short) -1, version);
                            } else {
                                CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                                CPISIOInterface.ISDeleteVolBlock_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, tempstr1, port, (short) -1, (short) -1, version);
                            }
                        } catch (JPISException ISExcep) {
                            CPISGeneral.ErrorLog_MT(1, ISExcep.m_nError, "AddDocument_MT/DeleteVolume_MT", "ISDeleteVolBlock failed for VolBlockId = " + oVolBlockId.value + " " + ISExcep.m_strMsg, false, null, ISExcep);
                        }
                        message = new StringBuilder().append("AddDocument_MT/NGOISAddDocWithVolBlockCreation : ").append(Excep.errorMsg).toString();
                        if (JtsCloseConFlag) {
                            JtsIsrvr.NGOCloseConnection();
                        }

                        throw (new JPISException(JtsCode, message));
                    }
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = After NGOISAddDocWithVolBlockCreation :"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                    }
                } while (oSQLStat.value == 60040);
            }

            /* code to send doc to i/o server goes here */
            oDocRecInfo.m_nDocIndex = oDocIndex.value;
            oDocRecInfo.m_nDocSize = DocSize;

            try {
                boolean BError = false;
                short port = 0;
                String tempstr2;
                String tempstr1 = CImageServer.readIniForSMS("SMSIp", oHomeSite.value, cabinetName);
                tempstr2 = CImageServer.readIniForSMS("SMSPort", oHomeSite.value, cabinetName);
                try {
                    port = Short.parseShort(tempstr2);
                } catch (NumberFormatException nfe) {
                    BError = true;
                }
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = Before ISAddDoc_MT:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

                time5 = System.currentTimeMillis();

                /* call i/o to add document */
                if (VolEncrFlag == 'Y') {
                    if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, oHomeAdd.value, oHomePort.value, version, cabinetName, oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                        /* File name is changed to encrypted file name */
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, EFileName, oDocOffset.value, tempstr1, port, version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    }
                } else {
                    if (tempstr1.equalsIgnoreCase("") || tempstr2.equalsIgnoreCase("") || BError) {
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, FileName, oDocOffset.value, oHomeAdd.value, oHomePort.value, version, cabinetName, oSMSType.value, JtsIsrvr, oDocIndex.value, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    } else {
                        CPISGeneral.ErrorLog(6, 0, "RegisterConnection", "Connecting to SMS using IP:" + tempstr1 + ": Port :" + port + ":");
                        CPISIOInterface.ISAddDoc_MT(VolumeId, oHomeSite.value, lVolBlockId, oVolBlockPath.value, oDocRecInfo, oDocDBData, FileName, oDocOffset.value, tempstr1, port, version, oDocIndex, FileExt, oFileType.value, oneDocumentPerPNFileFlag);
                    }
                }
                time6 = System.currentTimeMillis();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = After ISAddDoc_MT:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
                }

            } catch (JPISException ISExcep) {


                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = ISAddDoc_MT failed "
                            + "Deleting Doc from DB:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>");
                }

                try {
                    JtsIsrvr.NGOISDeleteDoc(cabinetName, VolumeId, oDocIndex.value, oSQLStat);

                    if (oSQLStat.value != 0) {
                        CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISDeleteDoc", oSQLStat.errorMsg, false, null);
                    }
                } catch (JtsException Excep) {
                    JtsCode = Excep.getErrorCode();
                    CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISDeleteDoc", Excep.errorMsg, false, null, Excep);
                }

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw ISExcep;
            }


            /* fill the NewIsIndex container */
            NewIsIndex.m_sVolumeId = VolumeId;
            NewIsIndex.m_nDocIndex = oDocIndex.value;


            if (oReplicateType.value == 'L') {
                endtime = System.currentTimeMillis();
                if (CImageServer.ISPACKTIMELOG) {
                    String TimeMessage = new StringBuilder().append("Time taken by file: ")
                            .append(FileName)
                            .append(" in AddDocument_MT")
                            .append("\t\t")
                            .append(time2 - time1)
                            .append("\t")
                            .append(time3 - time2)
                            .append("\t").append(time4 - time3)
                            .append("\t").append(time5 - time4)
                            .append("\t").append(time6 - time5)
                            .append("\t").append(endtime - time6)
                            .append("\tTotal Time : ").append(endtime - time1)
                            .toString();
                    CPISGeneral.ErrorLog_MT(0, 0, "AddDocument_MT", TimeMessage, false, null);
                }
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'L':"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <DocIndex>" + oDocIndex.value + "</DocIndex> <FileName>" + FileName + "</FileName>");
                }

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                return;
            }
            /* get the sites having replication */
            try {
                JtsIsrvr.NGOISGetSitesForAllVolumes(cabinetName, vVolReplicas, oSQLStat);


                if (oSQLStat.value != 0) {
                    if (CImageServer.DebugLog.isDebugEnabled()) {
                        CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:"
                                + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <ErrorCode>" + oSQLStat.value + "</ErrorCode>");
                    }
                    CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "AddDocument_MT/NGOISGetSitesForAllVolumes", oSQLStat.errorMsg, false, null);

                    if (JtsCloseConFlag) {
                        JtsIsrvr.NGOCloseConnection();
                    }
                    throw (new JPISException(oSQLStat.value, oSQLStat.errorMsg));
                }
            } catch (JtsException Excep) {
                JtsCode = Excep.getErrorCode();

                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT = NGOISGetSitesForAllVolumes failed:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <JtsCode>" + JtsCode + "</JtsCode>");
                }
                CPISGeneral.ErrorLog_MT(5, JtsCode, "AddDocument_MT/NGOISGetSitesForAllVolumes", Excep.errorMsg, false, null, Excep);
                message = new StringBuilder().append("AddDocument_MT/NGOISGetSitesForAllVolumes : ").append(Excep.errorMsg).toString();

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }

                throw (new JPISException(JtsCode, message));
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After NGOISGetSitesForAllVolumes:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            CPISGeneral.PrepareSitesForVolume(vVolReplicas, VolumeSitesLocal);
            vSiteList = (Vector) VolumeSitesLocal.get(new Short(VolumeId));

            if (vSiteList == null || (vSize = vSiteList.size()) == 0) {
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

            JPISDocRepStat[] oRepStatList = new JPISDocRepStat[vSize];
            int i;

            for (i = 0; i < vSize; i++) {
                oRepStatList[i] = new JPISDocRepStat();
                oRepStatList[i].m_sSiteId = oSiteList[i].m_nId;
                oRepStatList[i].m_bDocStatus = false;
            }
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before CPISReplication:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            new CPISReplication(JtsIsrvr, cabinetName, VolumeId, oDocIndex.value, DocSize, oHomeSite.value, UserIndex, oDocRecInfo, oDocDBData, FileName, null, 1);

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }

            JPISBoolean Error1 = new JPISBoolean(false);


            for (i = 0; i < vSize; i++) {
                CPISReplication replicas = new CPISReplication(JtsIsrvr, oRepStatList[i].m_sSiteId, oSiteList[i].m_strPath, oSiteList[i].m_nPortId, Error1);
                replicas.start();
            }

            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = After CPISReplication loop:"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }
            while (CPISReplication.replicationGroup.activeCount() != 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    CImageServer.JerrLog.error("", e);
                }
            }

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            if (Error1.getValue()) {
                JPISException excp = new JPISException(-6025, "Error in document addition");
                if (CImageServer.DebugLog.isDebugEnabled()) {
                    CImageServer.DebugLog.debug("AddDocument_MT =Error in document addition:"
                            + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName> <Error>" + Error1.getValue() + "</Error>");
                }
                CPISGeneral.ErrorLog_MT(3, -6025, "AddDocument_MT", "Error in document addition", false, null);

                if (JtsCloseConFlag) {
                    JtsIsrvr.NGOCloseConnection();
                }
                throw excp;
            }

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }
            if (CImageServer.DebugLog.isDebugEnabled()) {
                CImageServer.DebugLog.debug("AddDocument_MT = Before returning from AddDocument_MT for replication type 'A':"
                        + "\r\n\t<VolumeId>" + VolumeId + "</VolumeId> <FileName>" + FileName + "</FileName>");
            }
        } catch (Exception e) {

            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Exception", e.getMessage(), false, null, e);
            message = new StringBuilder().append("AddDocument_MT/Exception : ").append(e.getMessage()).toString();

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw (new JPISException(JtsCode, message));
        } catch (Error er) {



            JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "AddDocument_MT/Error", er.getMessage(), false, null, er);
            message = new StringBuilder().append("AddDocument_MT/Error : ").append(er.getMessage()).toString();

            if (JtsCloseConFlag) {
                JtsIsrvr.NGOCloseConnection();
            }

            throw (new JPISException(JtsCode, message));
        } finally {
            if (EFileName != null) {
                hFile = new File(EFileName);
                if (hFile.exists()) {
                    hFile.delete();
                }
            }
        }
    }

}
