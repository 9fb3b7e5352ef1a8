/*
 * Exercises CPISGeneral's static helpers. Each binary record converter is fed a filled record, the
 * byte length is checked per format version, and the bytes are read back into a fresh record. The
 * base-36 converters and BuildImageFileName are checked against worked values. ProcessSMSPath and
 * PrepareSitesForVolume are checked for how they split paths and group replica rows.
 */
package ISPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISRecoverDoc;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;

import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class CPISGeneralTest
{
	@Test
	public void siteRecordReadsBackWhatWasWritten() throws Exception
	{
		JPISRecoverSite oSite = new JPISRecoverSite();
		oSite.m_sSiteId = 7;
		oSite.m_strSiteAddress = "sms.example.local";
		oSite.m_sPortId = 4500;

		byte[] arrData = CPISGeneral.ConvertSiteInfoToByteArray(oSite, "4.0");
		// The written length depends on the version string: 194 bytes for 4.0 and 89 for 3.5. Only
		// the 4.0 bytes are read back.
		assertEquals(194, arrData.length);
		assertEquals(89, CPISGeneral.ConvertSiteInfoToByteArray(oSite, "3.5").length);

		JPISRecoverSite oRead = new JPISRecoverSite();
		CPISGeneral.ConvertByteArrayToSiteInfo(arrData, oRead);
		assertEquals(7, oRead.m_sSiteId);
		assertEquals("sms.example.local", oRead.m_strSiteAddress);
		assertEquals(4500, oRead.m_sPortId);
	}

	@Test
	public void volumeBlockHeaderReadsBackWhatWasWritten() throws Exception
	{
		JPISRecoverVolBlock oBlock = new JPISRecoverVolBlock();
		oBlock.m_sHomeSite = 2;
		oBlock.m_strDefVolumePath = "SMS:VOL1\\images\\";
		oBlock.m_strVolumeName = "Invoices";
		oBlock.m_sVolBlockSize = 100;
		oBlock.m_cReplicateType = 'S';
		oBlock.m_strVolBlockPath = "SMS:VOL2\\moved\\";

		for (String strVersion : new String[] { "3.0", "3.5", "4.0" })
		{
			byte[] arrData = CPISGeneral.ConvertVolBlockInfoToByteArray(oBlock, strVersion);
			// Version 3.0 writes a 112-byte header, while 3.5 and 4.0 both write 433. Each
			// version's bytes must read back under the same version string.
			assertEquals(strVersion.equals("3.0") ? 112 : 433, arrData.length);

			JPISRecoverVolBlock oRead = new JPISRecoverVolBlock();
			// the recovery reads 438 bytes: the header and what follows it
			CPISGeneral.ConvertByteArrayToVolBlockInfo(Arrays.copyOf(arrData, 438), oRead, strVersion);
			assertEquals(2, oRead.m_sHomeSite);
			assertEquals("SMS:VOL1\\images\\", oRead.m_strDefVolumePath);
			assertEquals("Invoices", oRead.m_strVolumeName);
			assertEquals(100, oRead.m_sVolBlockSize);
			assertEquals('S', oRead.m_cReplicateType);
			assertEquals("SMS:VOL2\\moved\\", oRead.m_strVolBlockPath);
		}
	}

	@Test
	public void documentHeaderIsFoundByItsTagAndReadsBack() throws Exception
	{
		JPISRecoverDoc oDoc = new JPISRecoverDoc();
		oDoc.m_nDocIndex = 1234;
		oDoc.m_nDocSize = 56789;
		JPDBRecoverDocData oDocData = new JPDBRecoverDocData();
		oDocData.m_sVolumeId = 3;
		oDocData.m_nDocIndex = 1234;

		byte[] arrHeader = CPISGeneral.ConvertRecoveryInfoToByteArray(oDoc, oDocData);
		// The 965 bytes are the five-byte ISDOC tag that the search below finds, then the 960
		// bytes that ConvertByteArrayToRecoveryInfo takes from nStart + 5.
		assertEquals(965, arrHeader.length);

		// a block as ISGetDocString scans it: some bytes, then the header
		byte[] arrBlock = new byte[10 + arrHeader.length];
		System.arraycopy(arrHeader, 0, arrBlock, 10, arrHeader.length);
		byte[] arrTag = "ISDOC".getBytes(CImageServer.ISEncoding);
		int nStart = CPISGeneral.getBinaryStartIndex(arrBlock, arrTag, 0);
		assertEquals(10, nStart);
		// Searching from index 11, past the only tag at 10, finds nothing and gives -1.
		assertEquals(-1, CPISGeneral.getBinaryStartIndex(arrBlock, arrTag, 11));

		JPISRecoverDoc oRead = new JPISRecoverDoc();
		JPDBRecoverDocData oReadData = new JPDBRecoverDocData();
		CPISGeneral.ConvertByteArrayToRecoveryInfo(Arrays.copyOfRange(arrBlock, nStart + 5, nStart + 5 + 960), oRead, oReadData);
		assertEquals(1234, oRead.m_nDocIndex);
		assertEquals(56789, oRead.m_nDocSize);
		assertEquals(3, oReadData.m_sVolumeId);
		assertEquals(1234, oReadData.m_nDocIndex);
	}

	@Test
	public void base36RoundTrip()
	{
		JPDBString oText = new JPDBString();
		CPISGeneral.ConvertTo36((short) 1295, oText);
		// 1295 is 35*36 + 35, which is the two base-36 digits Z and Z, padded with a leading zero
		// to three digits.
		assertEquals("0ZZ", oText.value);

		JPDBShort oShort = new JPDBShort();
		CPISGeneral.ConvertTo10(oText.value, oShort);
		assertEquals(1295, oShort.value);

		JPDBInteger oInt = new JPDBInteger();
		CPISGeneral.ConvertTo10("00A", oInt);
		assertEquals(10, oInt.value);
	}

	@Test
	public void imageFileNameGivesBackItsIds()
	{
		JPDBString oName = new JPDBString();
		assertTrue(CPISGeneral.BuildImageFileName((short) 37, 1000, (short) 5, (short) 0, (short) 0, "4.0", oName));
		// Volume 37 is 1*36 + 1, giving 011. Block 1000 is 27*36 + 28, giving 0RS. Site 5 gives
		// 005. The substrings below take them back from positions 2-5, 5-8 and 9-12.
		assertEquals("PN0110RS.005", oName.value);

		JPDBShort oVolume = new JPDBShort();
		JPDBInteger oBlock = new JPDBInteger();
		JPDBShort oSite = new JPDBShort();
		CPISGeneral.ConvertTo10(oName.value.substring(2, 5), oVolume);
		CPISGeneral.ConvertTo10(oName.value.substring(5, 8), oBlock);
		CPISGeneral.ConvertTo10(oName.value.substring(9, 12), oSite);
		assertEquals(37, oVolume.value);
		assertEquals(1000, oBlock.value);
		assertEquals(5, oSite.value);

		// a block id beyond 3 base-36 digits takes 6: ISDeleteImgFile_MT reads substring(5,11)
		assertTrue(CPISGeneral.BuildImageFileName((short) 1, 50000, (short) 1, (short) 0, (short) 0, "4.0", oName));
		// 50000 is above 36^3 - 1 = 46655, so the block id takes six digits and the name grows
		// from 12 to 15 characters.
		assertEquals(15, oName.value.length());
		CPISGeneral.ConvertTo10(oName.value.substring(5, 11), oBlock);
		assertEquals(50000, oBlock.value);

		// A negative volume id makes BuildImageFileName return false.
		assertFalse(CPISGeneral.BuildImageFileName((short) -1, 0, (short) 1, (short) 0, (short) 0, "4.0", oName));
	}

	@Test
	public void smsPathSplitsIntoLabelAndPath()
	{
		JPDBString oLabel = new JPDBString();
		JPDBString oPath = new JPDBString();

		assertEquals(0, CPISGeneral.ProcessSMSPath("SMS:VOL1\\images\\2024", oLabel, oPath));
		assertEquals("VOL1", oLabel.value);
		// The SMS: prefix is dropped. The first segment becomes the label and the rest becomes the
		// path, which gains a closing backslash.
		assertEquals("images\\2024\\", oPath.value);

		assertEquals(0, CPISGeneral.ProcessSMSPath("SMS:VOL1/images/", oLabel, oPath));
		assertEquals("VOL1", oLabel.value);
		// Forward slashes come back as backslashes.
		assertEquals("images\\", oPath.value);

		assertEquals(0, CPISGeneral.ProcessSMSPath("mybucket:folder\\", oLabel, oPath));
		assertEquals("mybucket:folder", oLabel.value);
		// Without the SMS: prefix, the whole text except the closing backslash is the label and
		// the path is empty.
		assertEquals("", oPath.value);

		char[] arrLong = new char[256];
		Arrays.fill(arrLong, 'L');
		// A 256-character label is refused with a nonzero result.
		assertNotEquals(0, CPISGeneral.ProcessSMSPath("SMS:" + new String(arrLong) + "\\", oLabel, oPath));
	}

	@Test
	public void sitesAreGroupedByVolume()
	{
		Vector vReplicas = new Vector();
		// Each row holds a volume id, a site id, an address and a port, all as strings.
		vReplicas.add(new String[] { "1", "2", "10.0.0.2", "4500" });
		vReplicas.add(new String[] { "1", "3", "10.0.0.3", "4501" });
		vReplicas.add(new String[] { "4", "2", "10.0.0.2", "4500" });
		Hashtable htSites = new Hashtable();

		CPISGeneral.PrepareSitesForVolume(vReplicas, htSites);

		Vector vVolume1 = (Vector) htSites.get(Short.valueOf((short) 1));
		assertEquals(2, vVolume1.size());
		// Rows are grouped under the volume id as a Short key, in the order given, so the second
		// row for volume 1 is at index 1.
		JPDBISSite oSite = (JPDBISSite) vVolume1.get(1);
		assertEquals(3, oSite.m_nId);
		assertEquals("10.0.0.3", oSite.m_strPath);
		assertEquals(4501, oSite.m_nPortId);
		assertEquals(1, ((Vector) htSites.get(Short.valueOf((short) 4))).size());
	}
}
