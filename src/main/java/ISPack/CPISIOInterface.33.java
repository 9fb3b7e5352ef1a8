package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISGetDocString;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import NSMS.CSMSFileStruct;
import NSMS.CSMSRqstr;
import NSMS.SMSfOpenMode;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

/** This class contains all the methods which deals directly with the files.
 * The Input output interface to the IS files.
 */

public class CPISIOInterface implements JPISErrors, JPISConstants, SMSfOpenMode {



 
	/** This function is for Multi Threading application.<br>
	 * It opens its own connection to the remote SMS given by the site address and port.<br>
	 * This function returns the doc index and doc size and next doc start for the SMSPage
	 * given in the input. The doc string which is returned in the last parameter consists several entries separated
	 * by ',' . Each entry itself is a  string separated by '#' the order of the elements in the string
	 * being docindex, size, start.
	 * <br>It can throw a JPISException.
	 */
	protected static void ISGetDocString_MT(
		String SiteAddress,
		short PortId,
		String SMSLabel,
		String SMSFilePath,
		int DocStart,
		int FileSize,
		JPISGetDocString DocString,
		JPDBShort NoOfDocs)
		throws JPISException {
		CSMSRqstr hRemoteSMS = new CSMSRqstr();
		int count = 0;
		int TagSize = 5;
		int beginIndex = 0;
		int fromIndex = 0;
		boolean validOffset = false;
		byte[] PartStr = null, ReadStr = null, TmpPartStr = null;
		int ReadSize = 960;
		CSMSFileStruct SMSFile = new CSMSFileStruct();
		String str = new String();
		String message = null;
		try {
			String tagString = new String("ISDOC");

			SMSFile.SetFileAttributes(SMSFilePath, SMSLabel, 196609);
			ISConnectToRemoteSMS_MT(hRemoteSMS, SiteAddress, PortId, false, null);
			// read the file in chunks of 634880 bytes
			while (DocStart < FileSize && (FileSize - DocStart) >= 634880) {
				byte[] outData = new byte[634880];
				SMSFile.m_nSize = 634880;
				SMSFile.m_nOffset = DocStart;
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if (SMSStat != 0) {
					String mess = new String(hRemoteSMS.m_errStr);
					mess = mess + " " + SMSFile.m_sFileName;
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISGetDocString_MT/ReadFile",
						hRemoteSMS.m_errStr,
						false,
						null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, mess);
				}
				//Find the number of pages(either part+chunk or chunk) recieved in outData
				if (PartStr == null) {
					PartStr = outData;
				} else {
					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length, outData.length);
					PartStr = TmpPartStr;
				}
				int len = PartStr.length;
				//Search for Recovery blocks
				while (true) {
					try {
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch (UnsupportedEncodingException e) {

						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
							4,
							-6012,
							"ISGetDocString_MT/getBinaryStartIndex",
							mess,
							false,
							null,
							e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);

					}
					if (beginIndex == -1) { // nothing was found in the part
						DocStart = DocStart + (len - TagSize + 1);
						PartStr = null;
						fromIndex = 0;
						beginIndex = 0;
						break;
					} else // this recovery tag was found
						{
						fromIndex = beginIndex + TagSize;
						DocStart = DocStart + beginIndex;
					}

					// if there is not enough data for this recovery tag

					if (fromIndex + ReadSize > len) {
						// a partial recovery tag (we will read from here in next iteration
						// and we dont care if we have lost more than once as we are seeing
						// max of one recovery tag
						fromIndex = 0;
						beginIndex = 0;
						PartStr = null;
						break;
					} else {
						// There is recovery info available after the tag

						// Prepare the recovery struct
						JPISRecoverDoc recDoc = new JPISRecoverDoc();
						try {
							ReadStr = new byte[ReadSize];
							System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
							CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc, new JPDBRecoverDocData());

						} catch (IOException e) {
							CPISGeneral.ErrorLog_MT(
								4,
								-6012,
								"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
								"Exception occured while preparing Recovery info " + e.getMessage(),
								false,
								null,
								e);
							ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
							throw new JPISException(
								-6012,
								"Exception occured while preparing Recovery info " + e.getMessage());
						}
						str =
							str.concat(
								recDoc.m_nDocIndex
									+ "#"
									+ recDoc.m_nDocSize
									+ "#"
									+ DocStart
									+ ",");
						count++;
						DocStart = DocStart + TagSize + ReadSize;
						fromIndex = fromIndex + ReadSize;
						// the document reaches beyond the data read so far
						if (fromIndex + recDoc.m_nDocSize >= len) {
							PartStr = null;
							fromIndex = 0;
							beginIndex = 0;
							DocStart = DocStart + recDoc.m_nDocSize;
							break;
						} else {
							DocStart = DocStart + recDoc.m_nDocSize;
							beginIndex = (beginIndex + (TagSize + ReadSize + recDoc.m_nDocSize));
							len = len - beginIndex;
							// start from the next doc info block
							TmpPartStr = new byte[PartStr.length - beginIndex];
							System.arraycopy(PartStr, beginIndex, TmpPartStr, 0, TmpPartStr.length);
							PartStr = TmpPartStr;
							fromIndex = 0;
							beginIndex = 0;
							len = PartStr.length;
						}
					}

				} //end of inner while

			} //end of outer while
			//Less than one chunk is left, read till the end of file.
			if (DocStart < FileSize && (FileSize - DocStart) < 634880) {
				byte[] outData = new byte[FileSize - DocStart];
				SMSFile.m_nOffset = DocStart;
				SMSFile.m_nSize = FileSize - DocStart;
				int SMSStat = hRemoteSMS.ReadFile(SMSFile, outData);
				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISGetDocString_MT/ReadFile",
						hRemoteSMS.m_errStr,
						false,
						null);
					ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
					throw new JPISException(SMSStat, hRemoteSMS.m_errStr);
				}
				if (PartStr == null) {
					PartStr = outData;
				} else {
					TmpPartStr = new byte[PartStr.length + outData.length];
					System.arraycopy(PartStr, 0, TmpPartStr, 0, PartStr.length);
					System.arraycopy(outData, 0, TmpPartStr, PartStr.length, outData.length);
					PartStr = TmpPartStr;
				}
				int len = PartStr.length;
				//Search for Recovery blocks
				while (true) {
					try {
						beginIndex = CPISGeneral.getBinaryStartIndex(PartStr, tagString.getBytes(CImageServer.ISEncoding), fromIndex);
					} catch (UnsupportedEncodingException e) {

						String mess = "Encoding not supported :" + e.getMessage();
						CPISGeneral.ErrorLog_MT(
							4,
							-6012,
							"ISGetDocString_MT/getBinaryStartIndex",
							mess,
							false,
							null,
							e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(-6012, mess);

					}
					if (beginIndex == -1) { // nothing was found in the part
						DocStart = DocStart + len;
						fromIndex = 0;
						beginIndex = 0;
						break;
					} else // this recovery tag was found
						{
						DocStart = DocStart + beginIndex;
						fromIndex = beginIndex + TagSize;
					}

					// Prepare the recovery struct
					JPISRecoverDoc recDoc = new JPISRecoverDoc();

					try {
						ReadStr = new byte[ReadSize];
						System.arraycopy(PartStr, fromIndex, ReadStr, 0, ReadSize);
						CPISGeneral.ConvertByteArrayToRecoveryInfo(ReadStr, recDoc, new JPDBRecoverDocData());

					} catch (IOException e) {
						CPISGeneral.ErrorLog_MT(
							4,
							-6012,
							"ISGetDocString_MT/ConvertByteArrayToRecoveryInfo",
							"Exception occured while preparing Recovery info " + e.getMessage(),
							false,
							null,
							e);
						ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
						throw new JPISException(
							-6012,
							"Exception occured while preparing Recovery info " + e.getMessage());
					}
					str =
						str.concat(
							recDoc.m_nDocIndex
								+ "#"
								+ recDoc.m_nDocSize
								+ "#"
								+ DocStart
								+ ",");
					count++;
					DocStart = DocStart + ReadSize + recDoc.m_nDocSize + TagSize;
					fromIndex = beginIndex + TagSize + ReadSize;
					fromIndex = fromIndex + recDoc.m_nDocSize;

					if (fromIndex >= len)
						break;
					len = len - fromIndex;
					TmpPartStr = new byte[PartStr.length - fromIndex];
					System.arraycopy(PartStr, fromIndex, TmpPartStr, 0, TmpPartStr.length);
					PartStr = TmpPartStr;
					len = PartStr.length;
					fromIndex = 0;
					beginIndex = 0;
				}
			}
			DocString.m_strDocString = new String(str);
			DocString.m_nNextDocStart = DocStart;
			NoOfDocs.value = (short) count;
			ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			return;
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISGetDocString_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "ISGetDocString_MT/Exception : " + e.getMessage();
			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISGetDocString_MT/Error",
				er.getMessage(),
				false,
				null,
				er);
			message = "ISGetDocString_MT/Error : " + er.getMessage();
			if (hRemoteSMS != null) {
				ISDisconnectFromRemoteSMS_MT(hRemoteSMS, false, null);
			}
			throw new JPISException(JtsCode, message);
		}
	}

	/** This function is for Multi Threaded application.<br>
	 * A valid connection is required <br>
	 * This function is used to change volume name of .TIF file in the reocvery info.
	 */
	protected static void ISRenameVolume_MT(
		short VolumeId,
		int VolBlockId,
		short SiteId,
		String VolBlockPath,
		String SiteAddress,
		short PortId,
		String NewVolumeName,
		CSMSRqstr handleToSMS,
		String Version)
		throws JPISException {
		JPDBString ImgFileName = new JPDBString();
		String message = null;
		try {

			if (!(CPISGeneral.BuildImageFileName(VolumeId, VolBlockId, SiteId, (short) 0, (short) 0, Version, ImgFileName))) {
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"ISRenameVolume_MT",
					"Conversion failed while building Image File name",
					false,
					null);
				throw new JPISException(
					-6001,
					"Conversion failed while building Image File name");
			}
			JPDBString SMSLabel = new JPDBString();
			JPDBString SMSFilePath = new JPDBString();
			int Stat = CPISGeneral.ProcessSMSPath(VolBlockPath, SMSLabel, SMSFilePath);
			if (Stat != 0) {
				CPISGeneral.ErrorLog_MT(
					3,
					-6001,
					"ISRenameVolume_MT",
					"Invalid SMS label length",
					false,
					null);
				throw new JPISException(-6001, "Invalid SMS label length");
			}
			int SMSStat;
			short VolBlockHeader;
			// size of the volume block header depends on the version
			if (Version.trim().equals("3.0"))
				VolBlockHeader = 112;
			else if (Version.trim().equals("3.5") || Version.trim().equals("4.0"))
				VolBlockHeader = 433;
			else
				VolBlockHeader = 0;
			SMSFilePath.value = SMSFilePath.value.concat(ImgFileName.value);
			CSMSFileStruct SMSFile = new CSMSFileStruct();
			SMSFile.SetAllAttributes(SMSFilePath.value, SMSLabel.value, 196609, 0, VolBlockHeader);
			if (!Version.trim().equals("2.0")) {
				// Read in the volume block header
				byte[] outData = new byte[VolBlockHeader];

				SMSStat = handleToSMS.ReadFile(SMSFile, outData);
				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISRenameVolume_MT/ReadFile",
						handleToSMS.m_errStr,
						false,
						null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/ReadFile : " + handleToSMS.m_errStr);
				}
				JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
				try {
					CPISGeneral.ConvertByteArrayToVolBlockInfo(outData, VolBlkInfo, Version);
				} catch (IOException e) {
					CPISGeneral.ErrorLog_MT(
						3,
						-6012,
						"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo",
						"Exception occured while preparing VolBlock info " + e.getMessage(),
						false,
						null,
						e);
					throw new JPISException(
						-6012,
						"ISRenameVolume_MT/ConvertByteArrayToVolBlockInfo : "
							+ "Exception occured while preparing VolBlock info "
							+ e.getMessage());
				}

				// Set the new volume name
				VolBlkInfo.m_strVolumeName = new String(NewVolumeName);

				// build the volume block header as byte array and write it back
				// at the start of the file
				SMSFile.SetAllAttributes(
					SMSFilePath.value,
					SMSLabel.value,
					196610,
					0,
					VolBlockHeader);
				byte[] inData;
				try {
					inData = CPISGeneral.ConvertVolBlockInfoToByteArray(VolBlkInfo, Version);
					if (Array.getLength(inData) != VolBlockHeader) {
						CPISGeneral.ErrorLog_MT(
							3,
							-6001,
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
							"Recovery info data not build properly",
							false,
							null);
						throw new JPISException(
							-6001,
							"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : "
								+ "Recovery info data not build properly");
					}
				} catch (IOException ISExcep) {
					CPISGeneral.ErrorLog_MT(
						3,
						-6012,
						"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray",
						"Exception occured while preparing Recovery info data " + ISExcep.getMessage(),
						false,
						null,
						ISExcep);
					throw new JPISException(
						-6012,
						"ISRenameVolume_MT/ConvertVolBlockInfoToByteArray : "
							+ "Exception occured while preparing Recovery info data "
							+ ISExcep.getMessage());
				}
				SMSStat = handleToSMS.WriteFile(SMSFile, inData);
				if (SMSStat != 0) {
					CPISGeneral.ErrorLog_MT(
						1,
						SMSStat,
						"ISRenameVolume_MT/WriteFile",
						handleToSMS.m_errStr,
						false,
						null);
					throw new JPISException(SMSStat, "ISRenameVolume_MT/WriteFile : " + handleToSMS.m_errStr);
				}
			}
			return;
		} catch (Exception e) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISRenameVolume_MT/Exception",
				e.getMessage(),
				false,
				null,
				e);
			message = "ISRenameVolume_MT/Exception : " + e.getMessage();
			throw new JPISException(JtsCode, message);
		} catch (Error er) {
			int JtsCode = -1000;
			CPISGeneral.ErrorLog_MT(
				-1000,
				JtsCode,
				"ISRenameVolume_MT/Error",
				er.getMessage(),
				false,
				null,
				er);
			message = "ISRenameVolume_MT/Error : " + er.getMessage();
			throw new JPISException(JtsCode, message);
		}
	}

}
