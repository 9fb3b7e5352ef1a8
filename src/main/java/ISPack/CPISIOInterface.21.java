package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.ByteArrayOutputStream;

/**
 * A interface class for remote SMS I/O operations.
**/

public class CPISIOInterface
implements JPISErrors, JPISConstants, SMSfOpenMode
{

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
}
