package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsConnection;
import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import NSMS.SMSfOpenMode;

import com.newgen.niplj.codec.jbig2.PdfUtils;
import com.newgen.niplj.codec.pdf.PDF;
import com.newgen.niplj.fileformat.Tif6;
import com.newgen.niplj.generic.NGIMException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class CPISDocumentTxn implements JPISErrors, JPISConstants, SMSfOpenMode {

  public static long time1=0;
  public static long time2=0;
  public static long time3=0;
  public static long time4=0;
  public static long time5=0;
  public static long time6=0;
  public static long endtime=0;

  //****************************************************************************
  //  Connects to the image server, locates the document and writes the
  //  requested page into Buf, decrypting the document first where needed.
  //****************************************************************************
  public static void GetPage_MT(JtsConnection JtsCon, String JtsAddress, 
                                short PortId, String cabinetName,
                                short SiteId, short VolumeId, int DocIndex, 
                                String UserIndex, int PageNumber, 
                                ByteArrayOutputStream Buf) throws JPISException 
  {
      time1=System.currentTimeMillis();

  if(CImageServer.DebugLog.isDebugEnabled())
    CImageServer.DebugLog.debug("GetPage_MT = After entering GetPage_MT:\r\n\t<VolumeId>" + VolumeId +
      "</VolumeId> <SiteId>" + SiteId +
      "</SiteId> <DocIndex>" + DocIndex +
      "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>");

    JtsImgSrvr JtsIsrvr=null;
    JPISIsIndex IsIndex = new JPISIsIndex();
    boolean JtsCloseConFlag=false;
    String message = null;

    String ISEncoding = CImageServer.ISEncoding;
    String PasswordAlgorithm=null;
    String EncrKey=null;
    String EFileName=null;
    String DFileName=null;
    String EncrServiceClass=null;

    try
    {
      //**************************************************************************
      //--01. Validation check of incoming Input parameter.
      if(  JtsCon==null && JtsAddress == null ) {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid Socket Handle or Connection parameters to connect to Transaction Server.", 
                              false,null);
        message =
     "GetPage_MT : Invalid Socket Handle or Connection parameters to connect to Transaction Server.";
        throw new JPISException (-6001,message);
      }
      if(PortId < 0 || PortId > 65535)
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid PortId specified.", 
                              false,null);
        message = "GetPage_MT : Invalid PortId : "+PortId+" specified.";
        throw new JPISException (-6001,message);
      }
      if ( cabinetName==null )
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid cabinet name specified.", 
                              false,null);
        message="GetPage_MT : Invalid cabinetName : "+cabinetName+" specified ";
        throw new JPISException (-6001,message);
      }
      if( VolumeId <= 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid VolumeId specified.", 
                              false,null);
        message="GetPage_MT : Invalid VolumeId : "+VolumeId+" specified ";
        throw new JPISException (-6001,message);
      }
      if( SiteId <= 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid SiteId specified.", 
                              false,null);
        message="GetPage_MT : Invalid SiteId : "+SiteId+" specified ";
        throw new JPISException (-6001,message);
      }
      if( UserIndex==null )
      {
        UserIndex=new String("");
      }
      if( DocIndex < 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid DocIndex specified.", 
                              false,null);
        message = "GetPage_MT : Invalid DocIndex : "+DocIndex+" specified ";
        throw new JPISException (-6001,message);
      }
      if( PageNumber <= 0 )    
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Page number requested is not valid. It should be greater than 0", 
                              false,null);
        message = "GetPage_MT : Page number requested is not valid. It should be greater than 0";
        throw new JPISException (-6001,message);
      }
      if( Buf == null )
      {
        CPISGeneral.ErrorLog_MT(3, -6001, "GetPage_MT",
                              "Invalid Output Parameter For Buf:NULL specified.", 
                              false,null);
        message = "GetPage_MT : Invalid Output Parameter For Buf: "+Buf+" specified ";
        throw new JPISException (-6001,message);
      }

      time2=System.currentTimeMillis();

      if(CImageServer.DebugLog.isDebugEnabled())
        CImageServer.DebugLog.debug("GetPage_MT = Before making JTS Conection:\r\n\t<VolumeId>" + VolumeId +
          "</VolumeId> <SiteId>" + SiteId +
          "</SiteId> <DocIndex>" + DocIndex +
          "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
        );

      //--02. Initialisation of JTS objects.
      if (CImageServer.ISReadIni && CImageServer.CabAppServer.get(cabinetName) != null)
      {
            try{
              Properties env = new Properties();
              env = (Properties)CImageServer.CabAppServer.get(cabinetName);
              String pURL = env.getProperty("PROVIDER_URL");
              String inContext = env.getProperty("INITIAL_CONTEXT_FACTORY");
              String lookupBean = env.getProperty("LOOKUP_BEAN");
              String urlPackage = env.getProperty("URLPACKAGE_PREFIX");
              String partition = env.getProperty("PARTITION_NAME");
               if(CImageServer.DebugLog.isDebugEnabled()) 
                CImageServer.DebugLog.debug("GetPage_MT = Registered JTS Conection :\r\n\t<PROVIDER_URL>" + pURL +
               "</PROVIDER_URL> <INITIAL_CONTEXT_FACTORY>" + inContext +
               "</INITIAL_CONTEXT_FACTORY> <LOOKUP_BEAN>" + lookupBean +
               "</LOOKUP_BEAN> ");
               JtsIsrvr=new JtsImgSrvr(ISEncoding);
               JtsIsrvr.NGOConnectToServer(pURL,inContext,lookupBean,urlPackage,partition);
                                                JtsCloseConFlag=true;
            }catch(JtsException JtsExcep)
            {
              JtsIsrvr = null;
              int JtsCode = JtsExcep.getErrorCode();
              if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug(
                "GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber +
                "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

              CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT", JtsExcep.errorMsg,false,null,JtsExcep ); 

              message="GetPage_MT : "+JtsExcep.errorMsg;
              throw new JPISException ( JtsCode, message );
            }
      }
      else if(CImageServer.IsJNDI)
      {
        try
        {
                                        JtsIsrvr=new JtsImgSrvr(ISEncoding);
                                        JtsIsrvr.NGOConnectToServer(CImageServer.ISProviderURL,CImageServer.ISJndiContextFactory,CImageServer.ISLookupBean,CImageServer.ISUrlPackagePrefix,CImageServer.ISPartitionName);
                                        JtsCloseConFlag = true;
        }catch(JtsException JtsExcep)
        {
          JtsIsrvr = null;
          int JtsCode = JtsExcep.getErrorCode();
          if(CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug(
            "GetPage_MT = JTS Conection (IsJNDI) failed:\r\n\t<VolumeId>" + VolumeId +
            "</VolumeId> <SiteId>" + SiteId +
            "</SiteId> <DocIndex>" + DocIndex +
            "</DocIndex> <PageNumber>" + PageNumber +
            "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

          CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT", JtsExcep.errorMsg,false,null,JtsExcep ); 

          message="GetPage_MT : "+JtsExcep.errorMsg;
          throw new JPISException ( JtsCode, message );
        }
      }
      else
      {
        if( JtsCon == null )
        {
           try
           {
               JtsIsrvr=new JtsImgSrvr(ISEncoding);
               JtsIsrvr.NGOConnectToServer( JtsAddress, PortId,0);
               JtsCloseConFlag=true;
           }catch(JtsException JtsExcep)
           {
             JtsIsrvr = null;
             int JtsCode = JtsExcep.getErrorCode();
             if(CImageServer.DebugLog.isDebugEnabled())
                CImageServer.DebugLog.debug(
                "GetPage_MT = JTS Conection failed:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber +
                "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

             CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT", JtsExcep.errorMsg,false,null,JtsExcep ); 
             message="GetPage_MT : "+JtsExcep.errorMsg;
             throw new JPISException ( JtsCode, message );
           }
        }
        else
        {
            JtsIsrvr = new JtsImgSrvr( JtsCon,ISEncoding );
        }
      }
      time3=System.currentTimeMillis();

      if(CImageServer.DebugLog.isDebugEnabled())
        CImageServer.DebugLog.debug("GetPage_MT = After making JTS Conection and before NGOISGetDocument:\r\n\t<VolumeId>" + VolumeId +
          "</VolumeId> <SiteId>" + SiteId +
          "</SiteId> <DocIndex>" + DocIndex +
          "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
        );

      //**************************************************************************
      //--05. Initialisation of neccesary Output varibales.
      JPDBInteger oDocOnRemoteSite  = new JPDBInteger();
      JPDBInteger oVolBlockId       = new JPDBInteger();
      JPDBString oVolBlockPath      = new JPDBString();
      JPDBInteger oDocOffset        = new JPDBInteger();
      JPDBInteger oDocSize          = new JPDBInteger();
      JPDBInteger oSQLStat          = new JPDBInteger();
      JPDBShort oRemoteSiteId       = new JPDBShort();
      JPDBShort oRemotePortId       = new JPDBShort();
      JPDBString oRemoteSiteAdd     = new JPDBString();
      JPDBString oSiteName          = new JPDBString();


      IsIndex.m_sVolumeId = VolumeId;
      IsIndex.m_nDocIndex = DocIndex;

      JPDBString Version = new JPDBString();
      JPDBShort DocHeader = new JPDBShort();
      JPDBShort VolBlockHeader = new JPDBShort();
      JPDBShort DiskId = new JPDBShort();
      JPDBShort OldVolumeId = new JPDBShort();
      JPDBString     oAppName       = new JPDBString();
      JPDBShort      oSMSType       = new JPDBShort();
      JPDBChar       oIsEncrypt     = new JPDBChar();
      JPDBInteger    oActualDocSize = new JPDBInteger();
      JPDBString     oFileExt       = new JPDBString();
      JPDBString     oFileType      = new JPDBString();

       //--06. Post request to Transaction Server for NGOISGetDocument
      try
      {
          JtsIsrvr.NGOISGetDocument(cabinetName,VolumeId,SiteId,DocIndex,UserIndex,oDocOnRemoteSite,oVolBlockId,oVolBlockPath,oDocOffset,oDocSize,oSiteName,oRemoteSiteId,oRemoteSiteAdd,oRemotePortId,Version,DocHeader,VolBlockHeader,DiskId,OldVolumeId,oAppName,oSQLStat,oSMSType,oIsEncrypt,oActualDocSize,oFileExt,oFileType);

          if ( oSQLStat.value!=0 ) 
          {
            CPISGeneral.ErrorLog_MT(2, oSQLStat.value, "GetPage_MT",oSQLStat.errorMsg,
                                 false, null);
            if(CImageServer.DebugLog.isDebugEnabled())
              CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t<VolumeId>" + VolumeId +
              "</VolumeId> <SiteId>" + SiteId +
              "</SiteId> <DocIndex>" + DocIndex +
              "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <SQLStat>" + oSQLStat.value + "</SQLStat>");
             message="GetPage_MT : "+oSQLStat.errorMsg;
            if(JtsCloseConFlag)
              JtsIsrvr.NGOCloseConnection();

            throw new JPISException( oSQLStat.value, message ); 
          }
      }
      catch(JtsException Excep)
      {
          int JtsCode = Excep.getErrorCode();
                CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT",Excep.errorMsg,false,null,Excep );
          if(CImageServer.DebugLog.isDebugEnabled())
            CImageServer.DebugLog.debug("GetPage_MT = NGOISGetDocument failed:\r\n\t<VolumeId>" + VolumeId +
               "</VolumeId> <SiteId>" + SiteId +
               "</SiteId> <DocIndex>" + DocIndex +
               "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <JtsCode>" + JtsCode + "</JtsCode>");

           message="GetPage_MT : "+Excep.errorMsg;
            if(JtsCloseConFlag)
              JtsIsrvr.NGOCloseConnection();
           throw new JPISException( JtsCode,message );
      }

    //--07. Fetch the volume attributes.
    JPDBString siteName       = new JPDBString();
    JPDBShort homeSite        = new JPDBShort();
    JPDBString volumeName     = new JPDBString();
    JPDBShort volBlockSize    = new JPDBShort();
    JPDBChar repType          = new JPDBChar();
    JPDBString volBlockPath   = new JPDBString();
    JPDBChar volEncrFlag      = new JPDBChar();
    JPDBString encrKey        = new JPDBString();
    JPDBString passwordAlgorithm = new JPDBString();
    JPDBString oEncrServiceClass  = new JPDBString();
    JPDBString oneDocumentPerPNFileFlag  = new JPDBString();

    JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, 
                                            homeSite, siteName, volumeName, 
                                            volBlockSize, repType, volBlockPath, 
                                            oSQLStat, volEncrFlag, 
                                            passwordAlgorithm, encrKey, oEncrServiceClass, oneDocumentPerPNFileFlag);
    if( oSQLStat.value!=0 ) 
    {
                CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"GetDocInFile_MT",oSQLStat.errorMsg,false,null );
      message=" GetDocInFile_MT : "+oSQLStat.errorMsg ;
        if ( JtsCloseConFlag )
          JtsIsrvr.NGOCloseConnection();
            throw new JPISException( oSQLStat.value, message );
    }
    // Documents stored one per file carry no document header to skip
    if ( oSMSType.value == 1 && ("V".equals(oFileType.value) || "U".equals(oFileType.value) || oneDocumentPerPNFileFlag.value.equalsIgnoreCase("Y")) )
    {
    }
    else
    {
      oDocOffset.value += DocHeader.value;
    }

    int ReadSize = oDocSize.value;
    char IsEncrypt = oIsEncrypt.value;
    int ActualDocSize = oActualDocSize.value;

    if( CImageServer.DebugLog.isDebugEnabled() )
    CImageServer.DebugLog.debug("GetPage_MT = After NGOISGetDocument:\r\n\t<VolumeId>" + VolumeId +
      "</VolumeId> <SiteId>" + SiteId +
      "</SiteId> <DocIndex>" + DocIndex +
      "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
      );

    if(IsEncrypt != 'Y' && IsEncrypt != 'y')
    {
      //--07. Retrieval of Page from the Stream
        try{
              boolean BError=false;
              short port=0;
              String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
              String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);

              try
              {
                 port=Short.parseShort(tempstr2);
              }catch(NumberFormatException e)
              {
                 BError=true;
              }
              time4=System.currentTimeMillis();

              if( CImageServer.DebugLog.isDebugEnabled() )
                 CImageServer.DebugLog.debug("GetPage_MT = Before ISGetPage_MT:\r\n\t<VolumeId>" + VolumeId +
                  "</VolumeId> <SiteId>" + SiteId +
                  "</SiteId> <DocIndex>" + DocIndex +
                  "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
                  );

              if( (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("")) && (!BError) )
            {

                  CPISGeneral.ErrorLog( 6, 0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");

                  if(oAppName.value.equalsIgnoreCase("tif") || oAppName.value.equalsIgnoreCase("tiff"))
                  CPISIOInterface.ISGetPage_MT (IsIndex,oRemoteSiteId.value, tempstr1, port ,oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value , DiskId.value,Version.value,oneDocumentPerPNFileFlag);
              else if(oAppName.value.equalsIgnoreCase("pdf"))
                  CPISIOInterface.ISGetPdfPage_MT (IsIndex,oRemoteSiteId.value, tempstr1, port ,oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value , DiskId.value,Version.value,oneDocumentPerPNFileFlag);

            }
            else
            {
                  if(oAppName.value.equalsIgnoreCase("tif") || oAppName.value.equalsIgnoreCase("tiff"))
                  CPISIOInterface.ISGetPage_MT (IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr,oneDocumentPerPNFileFlag); 
              else if(oAppName.value.equalsIgnoreCase("pdf"))
                  CPISIOInterface.ISGetPdfPage_MT (IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,oVolBlockId.value,oVolBlockPath.value, ReadSize, oDocOffset.value, PageNumber, Buf, OldVolumeId.value,DiskId.value,Version.value,cabinetName,oSMSType.value,JtsIsrvr,oneDocumentPerPNFileFlag);

            }
            time5=System.currentTimeMillis();

            if( CImageServer.DebugLog.isDebugEnabled() )
                CImageServer.DebugLog.debug("GetPage_MT = After ISGetPage_MT:\r\n\t<VolumeId>" + VolumeId +
                  "</VolumeId> <SiteId>" + SiteId +
                  "</SiteId> <DocIndex>" + DocIndex +
                  "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <AppName>" + oAppName.value + "</AppName>"
                  );

        }catch(JPISException ISExcep)
        {
           if( CImageServer.DebugLog.isDebugEnabled() )
           CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>"
                );
           if(JtsCloseConFlag)
            JtsIsrvr.NGOCloseConnection();
           throw ISExcep;
        }


    }
    else
    {
            EFileName = CImageServer.CacheDir.getPath()+System.getProperty("file.separator")+"Etemp_"+DocIndex;
            DFileName = CImageServer.CacheDir.getPath()+System.getProperty("file.separator")+"Dtemp_"+DocIndex;

      try{
              boolean BError=false;
              short port=0;
              String tempstr1 = CImageServer.readIniForSMS("SMSIp",oRemoteSiteId.value,cabinetName);
              String tempstr2 = CImageServer.readIniForSMS("SMSPort",oRemoteSiteId.value,cabinetName);
              try{
                   port=Short.parseShort(tempstr2);}
              catch(NumberFormatException e) { BError=true; }
               if( (!tempstr1.equalsIgnoreCase("") && !tempstr2.equalsIgnoreCase("")) && (BError==false) ){
                     CPISGeneral.ErrorLog( 6, 0,"RegisterConnection","Connecting to SMS using IP:"+tempstr1+": Port :"+port+":");
                     CPISIOInterface.ISGetRemoteDocInFile_MT(IsIndex,oRemoteSiteId.value,tempstr1,port, oVolBlockId.value, oVolBlockPath.value, ReadSize,oDocOffset.value, EFileName, OldVolumeId.value, DiskId.value,Version.value); 
                  }
               else {
                     CPISIOInterface.ISGetRemoteDocInFile_MT (IsIndex,oRemoteSiteId.value, oRemoteSiteAdd.value, oRemotePortId.value,oVolBlockId.value, oVolBlockPath.value, ReadSize, oDocOffset.value, EFileName, OldVolumeId.value, DiskId.value, Version.value, cabinetName, oSMSType.value, JtsIsrvr,DocIndex,oFileExt.value,oFileType.value,oneDocumentPerPNFileFlag); 
                     }
      }catch(JPISException ISExcep)
      {
         if( CImageServer.DebugLog.isDebugEnabled() )
         CImageServer.DebugLog.debug("GetPage_MT = ISGetPage_MT failed:\r\n\t<VolumeId>" + VolumeId +
              "</VolumeId> <SiteId>" + SiteId +
              "</SiteId> <DocIndex>" + DocIndex +
              "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber> <ErrorCode>" + ISExcep.m_nError + "</ErrorCode>"
              );
         if(JtsCloseConFlag)
          JtsIsrvr.NGOCloseConnection();
         throw ISExcep;
      }
    oSiteName       = new JPDBString();
    JPDBShort oHomeSite        = new JPDBShort();
    JPDBString oVolumeName     = new JPDBString();
    JPDBShort oVolBlockSize    = new JPDBShort();
    JPDBChar  oRepType         = new JPDBChar();
    oVolBlockPath    = new JPDBString();
    JPDBChar oVolEncrFlag      = new JPDBChar();
    JPDBString oEncrKey        = new JPDBString();
    JPDBString oPasswordAlgorithm = new JPDBString();

    try{
          JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, 
                                            oHomeSite, 
                                            oSiteName, 
                                            oVolumeName, 
                                            oVolBlockSize,
                                            oRepType,
                                            oVolBlockPath,
                                            oSQLStat, 
                                            oVolEncrFlag,
                                            oPasswordAlgorithm,
                                            oEncrKey, 
                                            oEncrServiceClass, 
                                            oneDocumentPerPNFileFlag);
        if( oSQLStat.value!=0 ) 
        {
                  CPISGeneral.ErrorLog_MT( 2, oSQLStat.value,"GetPage_MT",oSQLStat.errorMsg,false,null );
                  message=" GetPage_MT : "+oSQLStat.errorMsg ;
          if(JtsCloseConFlag)
            JtsIsrvr.NGOCloseConnection();
                  throw new JPISException( oSQLStat.value, message );
        }
        EncrKey=oEncrKey.value;
            PasswordAlgorithm=oPasswordAlgorithm.value;
            EncrServiceClass=oEncrServiceClass.value;

    }
    catch(JtsException Excep)
    {
      int JtsCode = Excep.getErrorCode();
            CPISGeneral.ErrorLog_MT( 5, JtsCode, "GetPage_MT",Excep.errorMsg,false,null,Excep );
      message=" GetPage_MT : "+Excep.errorMsg ;
      if(JtsCloseConFlag)
        JtsIsrvr.NGOCloseConnection();
      throw new JPISException ( JtsCode, message );
    }

        if( CImageServer.DebugLog.isDebugEnabled() )
            CImageServer.DebugLog.debug("GetPage_MT = Before DecryptDoc_MT:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
                );

    //--08. Decrypt the document to local file..
        try
        {
                if ( EncrServiceClass != null && !"".equals(EncrServiceClass) )
                {
                        try
                        {
                                Class customEncryClass = Class.forName ( EncrServiceClass );
                                ISEncryptionService obj = (ISEncryptionService) customEncryClass.newInstance();
                                obj.decryptDoc ( EFileName, DFileName );
                        }
                        catch ( ClassNotFoundException cnfe )
                        {
                                CPISGeneral.ErrorLog_MT ( 3, -6001,
                                                                                "GetPage_MT", "Custom Encrypted Class not found.", false, null, cnfe );
                      message = "GetPage_MT : Custom Encrypted Class not found.";
                                throw new JPISException ( -6001, message);
                        }
                    catch(IllegalAccessException iae)
                        {
                        CPISGeneral.ErrorLog_MT ( 3, -6001,
                                                                                "GetPage_MT", "Not able to access Custom Encryption.", false, null, iae );
                      message = "GetPage_MT : Not able to access Custom Encryption.";
                        throw new JPISException ( -6001, message);
                        }
                        catch(IllegalArgumentException iaex)
                        {
                                CPISGeneral.ErrorLog_MT ( 3, -6001,
                                                                                "GetPage_MT", "Illegal argument in custom encryption method.", false, null, iaex );
                      message = "GetPage_MT : Illegal argument in custom encryption method.";
                                throw new JPISException ( -6001, message);
                        }
                        catch(Exception e)
                        {
              String Message = e.getMessage();
                                CPISGeneral.ErrorLog_MT ( 4, -7000,
                                                                                "GetPage_MT", Message, false, null, e );
              message = "GetPage_MT : " + Message;
                                throw new JPISException ( -7000, message);
                        }
                }
                else
                CPISSecureTxn.DecryptDoc_MT(EFileName,PasswordAlgorithm,EncrKey,DFileName);

        }catch(JPISException ISExcep)
        {
                if(JtsCloseConFlag)
                  JtsIsrvr.NGOCloseConnection();
                throw ISExcep;
        }
        //--09. Extract the page from decrypted file and write to buffer.

        try
        {
          if(oAppName.value.equalsIgnoreCase("tif") || oAppName.value.equalsIgnoreCase("tiff"))
            Tif6.retrieveTif6Page(DFileName, PageNumber, Buf);

          else if(oAppName.value.equalsIgnoreCase("pdf"))
          {
                    byte[] data = new byte[ActualDocSize];
                                DataInputStream inputStream = new DataInputStream(new FileInputStream(DFileName));
                                inputStream.skipBytes(0);
                                inputStream.readFully(data);
                                inputStream.close();

                                PDF pdfReader = PDF.getPDFInReadMode(data,null);
                                pdfReader.extractPage(PageNumber,Buf);
          }
        }
        catch ( NGIMException e )
        {
                if ( (e.getErrorCode() == -7372) )
                {
                        // Fall back to extracting the page through the PDF utilities
                        PdfUtils.RetrieveISPagePDF(DFileName, 0, ActualDocSize, PageNumber, Buf, 1);
                }
                else
                {
                        CPISGeneral.ErrorLog_MT ( -6012, -6012,
                                                                                "GetPage_MT", " NGIMException occurred while fetching page : " + e.getMessage(), false, null, e );
                        message = "GetPage_MT : NGIMException occurred while fetching page : " + e.getMessage();
                        throw new JPISException ( -6012, message);
                }
        }

    }
    endtime=System.currentTimeMillis();
    if(CImageServer.ISPACKTIMELOG == true)
    {
      String TimeMessage ="Time taken by DocIndex: "+DocIndex+" in GetPage_MT"+ "\t\t"+ (time2-time1)+"\t"+((time3-time2)+"\t"+(time4-time3)+"\t"+(time5-time4)+"\t"+(time6-time5)+"\t"+(endtime-time6)+"\tTotal Time : "+(endtime-time1));
      CPISGeneral.ErrorLog_MT(0,0,"GetPage_MT",TimeMessage,false,null);
    }
        if( CImageServer.DebugLog.isDebugEnabled() )
            CImageServer.DebugLog.debug("GetPage_MT = Before returning from GetPage_MT:\r\n\t<VolumeId>" + VolumeId +
                "</VolumeId> <SiteId>" + SiteId +
                "</SiteId> <DocIndex>" + DocIndex +
                "</DocIndex> <PageNumber>" + PageNumber + "</PageNumber>"
                );

   // Close connection
      if(JtsCloseConFlag)
        JtsIsrvr.NGOCloseConnection();
  
     }//Try

        catch(Exception e)
        {
                int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Exception",
                        e.getMessage(),false,null,e);
                message = "GetPage_MT/Exception : "+e.getMessage();
                if(JtsCloseConFlag)
                  JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
        }
        catch(Error er)
        {
        int JtsCode = -1000;
                CPISGeneral.ErrorLog_MT(-1000, JtsCode, "GetPage_MT/Error",
                        er.getMessage(),false,null,er);
                message = "GetPage_MT/Error : "+er.getMessage();
                if(JtsCloseConFlag)
                  JtsIsrvr.NGOCloseConnection();
                throw new JPISException(JtsCode, message);
        }

        // Delete the temporary encrypted and decrypted files
        finally
        {
                if(EFileName != null)
                {
                        File hFile = new File(EFileName);
                        if(hFile.exists())
                                hFile.delete();
                }
                if(DFileName != null)
                {
                        File hFile = new File(DFileName);
                        if(hFile.exists())
                                hFile.delete();
                }
        }


  }//GetPage_MT end

}
