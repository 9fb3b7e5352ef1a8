package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.ISUtil.JPISReturnValue;

import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers of the Image Server: error logging, the recovery records kept on the
 * storage (site record, volume block header, document header), volume block file names
 * (base 36) and the split of a volume block path into SMS label and file path.
 *
 * Recovery records are big-endian (DataOutputStream); strings are fixed-width fields in
 * CImageServer.ISEncoding, padded with zero bytes.
 */
public class CPISGeneral
{
	/** Digits of the base-36 numbers used in file names. */
	private static final char[] BASE36_DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	/** Tag in front of each document in a volume block, searched by ISGetDocString. */
	private static final String DOC_TAG = "ISDOC";

	/** Size of the document recovery header, tag included. */
	private static final int DOC_HEADER_SIZE = 965;

	/** Site record: site id (2) + address + port (2); 194 bytes from version 4.0, 89 before. */
	private static final int SITE_RECORD_40 = 194;
	private static final int SITE_RECORD_OLD = 89;

	/** Volume block header (433 bytes in versions 3.5 and 4.0, 112 bytes in version 3.0): path and name sizes. */
	private static final int VOLBLOCK_PATH_35 = 182;
	private static final int VOLBLOCK_NAME_35 = 64;
	private static final int VOLBLOCK_PATH_30 = 47;
	private static final int VOLBLOCK_NAME_30 = 13;

	/** Longest SMS label ProcessSMSPath accepts. */
	private static final int MAX_LABEL_LENGTH = 255;

	private static final String SMS_PREFIX = "SMS:";

	/**
	 * Logs an error or message of the shared-connection calls and records it as the outcome
	 * of the current call: CImageServer.oRetVal and the CImageServer.oExcep that the caller throws.
	 * Level 0 is a debug message, 6 an information, any other level an error.
	 */
	public static void ErrorLog(int Level, int ErrorCode, String Place, String Message)
	{
		CImageServer.oRetVal = new JPISReturnValue(Level, ErrorCode, Place, Message);
		CImageServer.oExcep = new JPISException(ErrorCode, Message);
		WriteLog(Level, FormatMessage(Level, ErrorCode, Place, Message), null);
	}

	/**
	 * Thread-safe form of ErrorLog for the _MT calls: only logs, and when RepLogFlag is set
	 * also appends the line to the given replication log file.
	 */
	public static void ErrorLog_MT(int Level, int ErrorCode, String Place, String Message,
								   boolean RepLogFlag, RandomAccessFile RepLogFile)
	{
		ErrorLog_MT(Level, ErrorCode, Place, Message, RepLogFlag, RepLogFile, null);
	}

	/**
	 * As ErrorLog_MT, with the Throwable that caused the error logged with its stack trace.
	 */
	public static void ErrorLog_MT(int Level, int ErrorCode, String Place, String Message,
								   boolean RepLogFlag, RandomAccessFile RepLogFile, Throwable Cause)
	{
		String strText = FormatMessage(Level, ErrorCode, Place, Message);
		WriteLog(Level, strText, Cause);
		if (RepLogFlag && RepLogFile != null)
		{
			String strLine = new Date() + " " + strText;
			if (Cause != null)
			{
				strLine = strLine + " (" + Cause + ")";
			}
			strLine = strLine + "\r\n";
			try
			{
				synchronized (RepLogFile)
				{
					RepLogFile.seek(RepLogFile.length());
					RepLogFile.write(strLine.getBytes(CImageServer.ISEncoding));
				}
			}
			catch (IOException e)
			{
				WriteLog(3, "ErrorLog_MT : cannot write to the replication log file", e);
			}
		}
	}

	private static String FormatMessage(int Level, int ErrorCode, String Place, String Message)
	{
		return Place + " : [Level " + Level + "] [Code " + ErrorCode + "] " + Message;
	}

	private static void WriteLog(int Level, String Text, Throwable Cause)
	{
		if (Level == 0)
		{
			if (CImageServer.DebugLog != null && CImageServer.DebugLog.isDebugEnabled())
			{
				CImageServer.DebugLog.debug(Text, Cause);
			}
		}
		else if (Level == 6)
		{
			if (CImageServer.DebugLog != null)
			{
				CImageServer.DebugLog.info(Text, Cause);
			}
		}
		else if (CImageServer.JerrLog != null)
		{
			CImageServer.JerrLog.error(Text, Cause);
		}
	}

	/**
	 * Checks that this session holds a connection to the SMS of its client site; if not,
	 * records the error (see ErrorLog) and returns false.
	 */
	public static boolean ValidateSMS()
	{
		if (CImageServer.hSMS == null)
		{
			ErrorLog(3, -6013, "ValidateSMS", "Client not connected to SMS");
			return false;
		}
		return true;
	}

	/** Deletes the file if it exists. */
	public static void deleteFile(String FileName)
	{
		File hFile = new File(FileName);
		if (hFile.exists())
		{
			hFile.delete();
		}
	}

	/**
	 * Index of Pattern in Data at or after FromIndex, or -1 if it is not there.
	 */
	public static int getBinaryStartIndex(byte[] Data, byte[] Pattern, int FromIndex)
	{
		int nLast = Data.length - Pattern.length;
		for (int i = Math.max(FromIndex, 0); i <= nLast; i++)
		{
			int j = 0;
			while (j < Pattern.length && Data[i + j] == Pattern[j])
			{
				j++;
			}
			if (j == Pattern.length)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes Value in base 36 (digits 0-9A-Z) as 3 characters into Result.
	 * @exception ArrayIndexOutOfBoundsException if Value is negative
	 */
	public static void ConvertTo36(short Value, JPDBString Result)
	{
		Result.value = ToBase36(Value, 3);
	}

	/**
	 * Reads a base-36 number into Result.
	 * @exception ArrayIndexOutOfBoundsException on a character that is no base-36 digit
	 */
	public static void ConvertTo10(String Value, JPDBInteger Result)
	{
		Result.value = (int) FromBase36(Value);
	}

	/**
	 * Reads a base-36 number into Result.
	 * @exception ArrayIndexOutOfBoundsException on a character that is no base-36 digit
	 */
	public static void ConvertTo10(String Value, JPDBShort Result)
	{
		Result.value = (short) FromBase36(Value);
	}

	private static String ToBase36(long Value, int Width)
	{
		long lLimit = 1;
		for (int i = 0; i < Width; i++)
		{
			lLimit *= 36;
		}
		if (Value < 0 || Value >= lLimit)
		{
			throw new ArrayIndexOutOfBoundsException("Value " + Value + " does not fit in " + Width + " base-36 digits");
		}
		char[] arrDigits = new char[Width];
		for (int i = Width - 1; i >= 0; i--)
		{
			arrDigits[i] = BASE36_DIGITS[(int) (Value % 36)];
			Value /= 36;
		}
		return new String(arrDigits);
	}

	private static long FromBase36(String Value)
	{
		long lValue = 0;
		for (int i = 0; i < Value.length(); i++)
		{
			int nDigit = Character.digit(Value.charAt(i), 36);
			if (nDigit < 0)
			{
				throw new ArrayIndexOutOfBoundsException("'" + Value.charAt(i) + "' is not a base-36 digit");
			}
			lValue = lValue * 36 + nDigit;
		}
		return lValue;
	}

	/**
	 * Builds the file name of a volume block: "PN" + volume id (3) + block id (3, or 6 when the
	 * id needs more than 3 base-36 digits) + "." + site id (3), all in base 36,
	 * e.g. volume 1, block 10, site 1 gives "PN00100A.001".
	 * OldVolumeId and DiskId do not enter the name.
	 * @return false if an id is negative
	 */
	public static boolean BuildImageFileName(short VolumeId, int VolBlockId, short SiteId,
											 short OldVolumeId, short DiskId, String Version,
											 JPDBString ImgFileName)
	{
		try
		{
			String strBlock;
			if (VolBlockId >= 0 && VolBlockId < 36 * 36 * 36)
			{
				strBlock = ToBase36(VolBlockId, 3);
			}
			else
			{
				strBlock = ToBase36(VolBlockId, 6);
			}
			ImgFileName.value = "PN" + ToBase36(VolumeId, 3) + strBlock + "." + ToBase36(SiteId, 3);
			return true;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return false;
		}
	}

	/**
	 * Splits a volume block path into the SMS label and the path inside it. An optional "SMS:"
	 * prefix is dropped; the label runs up to the first '\' or '/'; the rest is the path, with
	 * '/' turned into '\' and a '\' added at its end when it is not empty and has none.
	 * "SMS:VOL1\dir" gives label "VOL1" and path "dir\"; "SMS:VOL1\" gives "VOL1" and "".
	 * @return 0 on success, 1 if the label is longer than 255 characters
	 */
	public static int ProcessSMSPath(String VolBlockPath, JPDBString SMSLabel, JPDBString SMSFilePath)
	{
		String strPath = VolBlockPath;
		if (strPath.startsWith(SMS_PREFIX))
		{
			strPath = strPath.substring(SMS_PREFIX.length());
		}
		int nBack = strPath.indexOf('\\');
		int nSlash = strPath.indexOf('/');
		int nSep = (nBack == -1) ? nSlash : ((nSlash == -1) ? nBack : Math.min(nBack, nSlash));

		String strLabel;
		String strFilePath;
		if (nSep == -1)
		{
			strLabel = strPath;
			strFilePath = "";
		}
		else
		{
			strLabel = strPath.substring(0, nSep);
			strFilePath = strPath.substring(nSep + 1).replace('/', '\\');
		}
		if (strLabel.length() > MAX_LABEL_LENGTH)
		{
			return 1;
		}
		if (strFilePath.length() > 0 && !strFilePath.endsWith("\\"))
		{
			strFilePath = strFilePath + "\\";
		}
		SMSLabel.value = strLabel;
		SMSFilePath.value = strFilePath;
		return 0;
	}

	/**
	 * Groups the replica sites that NGOISGetSitesForAllVolumes returned by volume.
	 * Each element of VolReplicas is a String[4] {volume id, site id, site address, port},
	 * the numbers in decimal; VolumeSites gets, under new Short(volume id), a Vector of JPDBISSite.
	 */
	public static void PrepareSitesForVolume(Vector VolReplicas, Hashtable VolumeSites)
	{
		for (int i = 0; i < VolReplicas.size(); i++)
		{
			String[] arrRow = (String[]) VolReplicas.elementAt(i);
			Short sVolumeId = Short.valueOf(arrRow[0].trim());

			JPDBISSite oSite = new JPDBISSite();
			oSite.m_nId = Short.parseShort(arrRow[1].trim());
			oSite.m_strPath = arrRow[2];
			oSite.m_nPortId = Integer.parseInt(arrRow[3].trim());

			Vector vSites = (Vector) VolumeSites.get(sVolumeId);
			if (vSites == null)
			{
				vSites = new Vector();
				VolumeSites.put(sVolumeId, vSites);
			}
			vSites.addElement(oSite);
		}
	}

	/**
	 * Site recovery record: site id (short), site address (190 bytes in version 4.0, else 85),
	 * port (short): 194 bytes in version 4.0, 89 before.
	 */
	public static byte[] ConvertSiteInfoToByteArray(JPISRecoverSite SiteInfo, String Version) throws IOException
	{
		int nRecordSize = Version.trim().equals("4.0") ? SITE_RECORD_40 : SITE_RECORD_OLD;
		ByteArrayOutputStream oBytes = new ByteArrayOutputStream(nRecordSize);
		DataOutputStream oOut = new DataOutputStream(oBytes);
		oOut.writeShort(SiteInfo.m_sSiteId);
		WriteFixedString(oOut, SiteInfo.m_strSiteAddress, nRecordSize - 4);
		oOut.writeShort(SiteInfo.m_sPortId);
		oOut.flush();
		return oBytes.toByteArray();
	}

	/** Reads a site recovery record of 194 or 89 bytes (see ConvertSiteInfoToByteArray). */
	public static void ConvertByteArrayToSiteInfo(byte[] Data, JPISRecoverSite SiteInfo) throws IOException
	{
		if (Data.length != SITE_RECORD_40 && Data.length != SITE_RECORD_OLD)
		{
			throw new IOException("Site recovery record of " + Data.length + " bytes, expected "
								  + SITE_RECORD_40 + " or " + SITE_RECORD_OLD);
		}
		DataInputStream oIn = new DataInputStream(new ByteArrayInputStream(Data));
		SiteInfo.m_sSiteId = oIn.readShort();
		SiteInfo.m_strSiteAddress = ReadFixedString(oIn, Data.length - 4);
		SiteInfo.m_sPortId = oIn.readShort();
	}

	/**
	 * Volume block header: home site (short), default volume path, volume name, block size (short),
	 * replicate type (1 byte), volume block path. Versions 3.5 and 4.0: paths of 182 and a name of
	 * 64 bytes, 433 in all; version 3.0: paths of 47 and a name of 13 bytes, 112 in all.
	 */
	public static byte[] ConvertVolBlockInfoToByteArray(JPISRecoverVolBlock VolBlockInfo, String Version) throws IOException
	{
		int nPathSize = VolBlockPathSize(Version);
		int nNameSize = VolBlockNameSize(Version);
		ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
		DataOutputStream oOut = new DataOutputStream(oBytes);
		oOut.writeShort(VolBlockInfo.m_sHomeSite);
		WriteFixedString(oOut, VolBlockInfo.m_strDefVolumePath, nPathSize);
		WriteFixedString(oOut, VolBlockInfo.m_strVolumeName, nNameSize);
		oOut.writeShort(VolBlockInfo.m_sVolBlockSize);
		WriteFixedString(oOut, String.valueOf(VolBlockInfo.m_cReplicateType), 1);
		WriteFixedString(oOut, VolBlockInfo.m_strVolBlockPath, nPathSize);
		oOut.flush();
		return oBytes.toByteArray();
	}

	/**
	 * Reads a volume block header of the given version (see ConvertVolBlockInfoToByteArray) from
	 * the start of Data; Data may be longer than the header.
	 */
	public static void ConvertByteArrayToVolBlockInfo(byte[] Data, JPISRecoverVolBlock VolBlockInfo, String Version) throws IOException
	{
		int nPathSize = VolBlockPathSize(Version);
		int nNameSize = VolBlockNameSize(Version);
		DataInputStream oIn = new DataInputStream(new ByteArrayInputStream(Data));
		VolBlockInfo.m_sHomeSite = oIn.readShort();
		VolBlockInfo.m_strDefVolumePath = ReadFixedString(oIn, nPathSize);
		VolBlockInfo.m_strVolumeName = ReadFixedString(oIn, nNameSize);
		VolBlockInfo.m_sVolBlockSize = oIn.readShort();
		String strType = ReadFixedString(oIn, 1);
		VolBlockInfo.m_cReplicateType = strType.length() > 0 ? strType.charAt(0) : '\0';
		VolBlockInfo.m_strVolBlockPath = ReadFixedString(oIn, nPathSize);
	}

	private static int VolBlockPathSize(String Version) throws IOException
	{
		String strVersion = Version.trim();
		if (strVersion.equals("3.5") || strVersion.equals("4.0"))
		{
			return VOLBLOCK_PATH_35;
		}
		if (strVersion.equals("3.0"))
		{
			return VOLBLOCK_PATH_30;
		}
		throw new IOException("No volume block header in version " + Version);
	}

	private static int VolBlockNameSize(String Version) throws IOException
	{
		return VolBlockPathSize(Version) == VOLBLOCK_PATH_35 ? VOLBLOCK_NAME_35 : VOLBLOCK_NAME_30;
	}

	/**
	 * Document recovery header, 965 bytes: the tag "ISDOC", document index (int), document size (int),
	 * volume id (short) and catalogue document index (int), then zero bytes.
	 */
	public static byte[] ConvertRecoveryInfoToByteArray(JPISRecoverDoc DocInfo, JPDBRecoverDocData DocDBInfo) throws IOException
	{
		ByteArrayOutputStream oBytes = new ByteArrayOutputStream(DOC_HEADER_SIZE);
		DataOutputStream oOut = new DataOutputStream(oBytes);
		oOut.write(DOC_TAG.getBytes(CImageServer.ISEncoding));
		oOut.writeInt(DocInfo.m_nDocIndex);
		oOut.writeInt(DocInfo.m_nDocSize);
		oOut.writeShort(DocDBInfo.m_sVolumeId);
		oOut.writeInt(DocDBInfo.m_nDocIndex);
		oOut.write(new byte[DOC_HEADER_SIZE - oOut.size()]);
		oOut.flush();
		return oBytes.toByteArray();
	}

	/**
	 * Reads a document recovery header from the bytes that follow its "ISDOC" tag
	 * (the 960 bytes ISGetDocString cuts out after the tag).
	 */
	public static void ConvertByteArrayToRecoveryInfo(byte[] Data, JPISRecoverDoc DocInfo, JPDBRecoverDocData DocDBInfo) throws IOException
	{
		DataInputStream oIn = new DataInputStream(new ByteArrayInputStream(Data));
		DocInfo.m_nDocIndex = oIn.readInt();
		DocInfo.m_nDocSize = oIn.readInt();
		DocDBInfo.m_sVolumeId = oIn.readShort();
		DocDBInfo.m_nDocIndex = oIn.readInt();
	}

	private static void WriteFixedString(DataOutputStream Out, String Value, int Width) throws IOException
	{
		byte[] arrBytes = (Value == null ? "" : Value).getBytes(CImageServer.ISEncoding);
		if (arrBytes.length > Width)
		{
			throw new IOException("\"" + Value + "\" is longer than the " + Width + " bytes of its field");
		}
		Out.write(arrBytes);
		Out.write(new byte[Width - arrBytes.length]);
	}

	private static String ReadFixedString(DataInputStream In, int Width) throws IOException
	{
		byte[] arrBytes = new byte[Width];
		In.readFully(arrBytes);
		int nLength = 0;
		while (nLength < Width && arrBytes[nLength] != 0)
		{
			nLength++;
		}
		return new String(arrBytes, 0, nLength, CImageServer.ISEncoding);
	}
}
