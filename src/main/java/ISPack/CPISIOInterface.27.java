package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;

public class CPISIOInterface implements JPISErrors,JPISConstants,SMSfOpenMode
{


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
}
