package ISPack;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public class CPISIOInterface extends Object implements JPISErrors,JPISConstants,SMSfOpenMode
{
    
    protected static void ISRenameVolume_MT( short VolumeId, int VolBlockId,short SiteId,
    String VolBlockPath, String SiteAddress, short PortId, String NewVolumeName,CSMSRqstr handleToSMS, String Version,
    String CabinetName, short SMSType, JtsImgSrvr JtsIsrvr) throws JPISException {
        JPDBString ImgFileName = new JPDBString();
        String message=null;
        try
        {
            if( !CPISGeneral.BuildImageFileName( VolumeId, VolBlockId, SiteId, (short)0, (short)0, Version, ImgFileName ) ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT","Conversion failed while building Image File name",false,null);
                throw new JPISException( -6001, "Conversion failed while building Image File name" );
            }
            
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            
            int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if( Stat != 0 ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT","Invalid SMS label length",false,null);
                throw new JPISException( -6001, "Invalid SMS label length" );
            }
            
            short VolBlockHeader = 0;
            if( Version.trim().equals("3.0"))
                VolBlockHeader = 112;
            else if( Version.trim().equals("3.5") || Version.trim().equals("4.0"))
                VolBlockHeader = 433;
            
            
            //Build whole filename with path
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            if( SMSType == 2 ){
                String strFileName = CabinetName + "_" + SMSFilePath.value + "_" + 0; // In VolBlock case No of Images will be zero
                AmazonS3 objS3 = CImageServer.JPISGetAS3Object(CabinetName, SiteId, JtsIsrvr );
                
                S3ObjectInputStream stream = null;
                String smsName = null;
                String folderName = null;
                
                int pos = SMSLabel.value.indexOf(":", 0);
                if( pos == -1 ){
                    smsName = SMSLabel.value;
                    folderName = "";
                }
                else{
                    smsName = SMSLabel.value.substring(0, pos);
                    folderName = SMSLabel.value.substring(pos+1);
                }
                byte[] outData = null;
                try{
                    S3Object object = objS3.getObject(smsName, folderName+"/"+strFileName);
                    stream = object.getObjectContent();
                    outData = new byte[ VolBlockHeader ];
                    
                    int offset = 0;
                    int nBytesRead = 0;
                    int nBytesToBeRead = VolBlockHeader;
                    while( nBytesToBeRead > 0  ){
                        nBytesRead = stream.read(outData, offset, nBytesToBeRead);
                        if( nBytesRead <= 0 )
                            break;
                        offset += nBytesRead;
                        nBytesToBeRead -= nBytesRead;
                    }
                } catch ( IOException e) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,-6012,"ISRenameVolume_MT/Amazon S3 or HCP"," IOException occured while fetching recovery info : "+e.getMessage(),false,null, e);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while fetching recovery info : "+ e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException ase) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    //The call was transmitted successfully, but Amazon S3 couldn't process
                    //it, so it returned an error response.
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonServiceException occured while fetching recovery info : "+ase.getMessage(),false,null, ase);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while fetching recovery info : "+ ase.getMessage();
                    throw new JPISException(SMSStat, message);
                } catch (AmazonClientException ace) {
                    //Client encountered an internal error while trying to
                    //communicate with S3, such as not being able to access the network. Error Message
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonClientException occured while fetching recovery info : "+ace.getMessage(),false,null, ace);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while fetching recovery info : "+ ace.getMessage();
                    throw new JPISException(SMSStat, message);
                } finally {
                    //close the stream
                    if( stream != null )
                        stream.close();
                }
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ISExcep.getMessage(),false,null, ISExcep);
                    throw new JPISException(-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+ISExcep.getMessage());
                }
                
                VolBlkInfo.m_strVolumeName = new String(NewVolumeName);
                byte[] inData = null;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if( Array.getLength(inData) != VolBlockHeader ) {
                        CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly",false,null);
                        throw new JPISException(-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                    }
                    
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ISExcep.getMessage(),false,null, ISExcep);
                    throw new JPISException(-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage());
                }
                
                int lWriteOffset = 0;		
                File hFile = new File( CImageServer.CacheDir,strFileName );
                FileOutputStream fio = null;
                try {
                    fio = new FileOutputStream(hFile);
                    fio.write(inData);
                    fio.flush();
                    
                    //Create a PutObject request
                    PutObjectRequest putRequest = new PutObjectRequest(smsName, folderName + "/" + strFileName, hFile );
                    //put SSE-AES-256 encryption header
                    ObjectMetadata objectMetadata = new ObjectMetadata();
                    objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                    putRequest.setMetadata(objectMetadata);
                    
                    objS3.putObject(putRequest);
                } catch ( FileNotFoundException e) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,-6004,"ISRenameVolume_MT/Amazon S3 or HCP","Exception occured while writing recovery info : "+e.getMessage(),false,null, e);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : Exception occured while writing recovery info : "+ e.getMessage();
                    throw new JPISException(SMSStat, message);
                } catch ( IOException e) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,-6012,"ISRenameVolume_MT/Amazon S3 or HCP"," IOException occured while writing recovery info : "+e.getMessage(),false,null, e);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : IOException occured while writing recovery info : "+e.getMessage();
                    throw new JPISException(-6012, message);
                } catch (AmazonServiceException ase) {
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    //The call was transmitted successfully, but Amazon S3 couldn't process
                    //it, so it returned an error response.
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonServiceException occured while writing recovery info : "+ase.getMessage(),false,null, ase);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonServiceException occured while writing recovery info : "+ ase.getMessage();
                    throw new JPISException(SMSStat, message);
                } catch (AmazonClientException ace) {
                    //Client encountered an internal error while trying to
                    //communicate with S3, such as not being able to access the network. Error Message
                    int SMSStat = getSMSTypeErrorCode( SMSType );
                    CPISGeneral.ErrorLog_MT(SMSStat,SMSStat,"ISRenameVolume_MT/Amazon S3 or HCP"," AmazonClientException occured while writing recovery info : "+ace.getMessage(),false,null, ace);
                    message = "ISRenameVolume_MT/Amazon S3 or HCP : AmazonClientException occured while writing recovery info : "+ ace.getMessage();
                    throw new JPISException(SMSStat, message);
                } finally {
                    if( fio != null )
                        fio.close();
                    if( hFile.exists() )
                        hFile.delete();
                }
            }
            else if( SMSType == 3 || SMSType == 4 ){}
            else {
                
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            //Setting only parameters required for ReadFile
            SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value,
            196609, 0, VolBlockHeader );
            
            //Recovery info is read and rewritten in SMS for every version other than 2.0
            if( !Version.trim().equals("2.0") ) {
                byte[] outData = new byte[VolBlockHeader];
                int SMSStat = handleToSMS.ReadFile(SMSFile,outData);
                if( SMSStat != 0 ){
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISRenameVolume_MT/ReadFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException(SMSStat,"ISRenameVolume_MT/ReadFile : "+handleToSMS.m_errStr);
                }
                
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ISExcep.getMessage(),false,null,ISExcep);
                    throw new JPISException (-6012,"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : Exception occured while preparing VolBlock info "+ISExcep.getMessage());
                }
                
                VolBlkInfo.m_strVolumeName = new String(NewVolumeName);
                
                //Again resetting SMSFile to write onto file
                SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value, 196610, 0 , VolBlockHeader );
                
                byte[] inData = null;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if( Array.getLength(inData) != VolBlockHeader ) {
                        CPISGeneral.ErrorLog_MT(3,-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly",false,null);
                        throw new JPISException(-6001,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Recovery info data not build properly");
                    }
                    
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray","Exception occured while preparing Recovery info data "+ISExcep.getMessage(),false,null, ISExcep);
                    throw new JPISException(-6012,"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : Exception occured while preparing Recovery info data "+ISExcep.getMessage());
                }
                
                SMSStat = handleToSMS.WriteFile(SMSFile,inData);
                if( SMSStat != 0 ) {
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISRenameVolume_MT/WriteFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException (SMSStat,"ISRenameVolume_MT/WriteFile : "+handleToSMS.m_errStr);
                }
            } //Image server version check if ends
            }
        }
        catch (Exception e){
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISRenameVolume_MT/Exception",e.getMessage(),false,null, e);
            message = "ISRenameVolume_MT/Exception : "+e.getMessage();
            throw new JPISException(JtsCode,message);
		}
        catch (Error er){
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISRenameVolume_MT/Error", er.getMessage(), false, null,er);
            message = "ISRenameVolume_MT/Error : "+er.getMessage();
            throw new JPISException(JtsCode, message);
		}
    }
    
    protected static void ISChangeVolBlockSize_MT( short VolumeId, int VolBlockId,
    short SiteId, String VolBlockPath, String SiteAddress, short PortId, short NewVolBlockSize,CSMSRqstr handleToSMS, String Version) throws JPISException{
        JPDBString ImgFileName = new JPDBString();
        String message=null;
        try {
            
            if( !CPISGeneral.BuildImageFileName( VolumeId, VolBlockId,SiteId, (short)0, (short)0, Version, ImgFileName ) ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISChangeVolBlockSize_MT","Conversion failed while building Image File name",false,null);
                throw new JPISException( -6001, "ISChangeVolBlockSize_MT: Conversion failed while building Image File name" );
            }
            
            JPDBString SMSLabel = new JPDBString();
            JPDBString SMSFilePath = new JPDBString();
            
            int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
            if( Stat != 0 ) {
                CPISGeneral.ErrorLog_MT(3,-6001,"ISChangeVolBlockSize_MT","Invalid SMS label length",false,null);
                throw new JPISException( -6001, "ISChangeVolBlockSize_MT: Invalid SMS label length" );
            }
            
            short VolBlockHeader = 0;
            if( Version.trim().equals("3.0"))
                VolBlockHeader = 112;
            else if( Version.trim().equals("3.5") || Version.trim().equals("4.0"))
                VolBlockHeader = 433;
            
            //Build whole filename with path
            SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
            
            
            
            CSMSFileStruct SMSFile = new CSMSFileStruct();
            //Setting only parameters required for ReadFile
            SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value,196609, 0, VolBlockHeader );
            
            //Recovery info is read and rewritten in SMS for every version other than 2.0
            if( !Version.trim().equals("2.0") ) {
                byte[] outData = new byte[VolBlockHeader];
                int SMSStat = handleToSMS.ReadFile(SMSFile,outData);
                if( SMSStat != 0 ) {
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISChangeVolBlockSize_MT/ReadFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException(SMSStat,"ISChangeVolBlockSize_MT: "+handleToSMS.m_errStr);
                }
                
                JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
                try {
                    CPISGeneral.ConvertByteArrayToVolBlockInfo(outData,VolBlkInfo,Version);
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo","Exception occured while preparing VolBlock info "+ISExcep.getMessage(),false,null,ISExcep);
                    throw new JPISException (-6012,"ISChangeVolBlockSize_MT/ConvertByteArrayToVolBlockInfo: Exception occured while preparing VolBlock info "+ISExcep.getMessage());
                }
                
                VolBlkInfo.m_sVolBlockSize = NewVolBlockSize;
                //Again resetting SMSFile to write onto file
                SMSFile.SetAllAttributes( SMSFilePath.value, SMSLabel.value, 196610, 0 , VolBlockHeader );
                
                byte[] inData = null;
                try {
                    inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo,Version);
                    if( Array.getLength(inData) != VolBlockHeader ) {
                        CPISGeneral.ErrorLog_MT(3,-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray","Recovery info data not build properly",false,null);
                        throw new JPISException(-6001,"ISChangeVolBlockSize_MT/ConvertVolBlockInfoToByteArray :"+"Recovery info data not build properly");
                    }
                    
                } catch (IOException ISExcep) {
                    CPISGeneral.ErrorLog_MT(3,-6012,"ISChangeVolBlockSize_MT","Exception occured while preparing Recovery info data",false,null,ISExcep);
                    throw new JPISException(-6012,"ISChangeVolBlockSize_MT :"+"Exception occured while preparing Recovery info data");
                }
                
                SMSStat = handleToSMS.WriteFile(SMSFile,inData);
                if( SMSStat != 0 ) {
                    CPISGeneral.ErrorLog_MT(1,SMSStat,"ISChangeVolBlockSize_MT/WriteFile",handleToSMS.m_errStr,false,null);
                    throw new JPISException (SMSStat,"ISChangeVolBlockSize_MT/WriteFile "+handleToSMS.m_errStr);
                }
            } //Image server version check if ends
        }
        catch (Exception e) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode,"ISChangeVolBlockSize_MT/Exception",e.getMessage(),false,null, e);
            message=("ISChangeVolBlockSize_MT/Exception : "+e.getMessage());
            throw new JPISException(JtsCode,message);
        }
        catch (Error er) {
            int JtsCode = -1000;
            CPISGeneral.ErrorLog_MT(-1000, JtsCode, "ISChangeVolBlockSize_MT/Error", er.getMessage(), false, null,er);
            message=("ISChangeVolBlockSize_MT/Error : "+er.getMessage());
            throw new JPISException(JtsCode, message);
        }
    }
    
    
    
}
