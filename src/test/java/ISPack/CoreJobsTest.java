/*
 * Runs the core jobs against one CImageServer, with one site and one volume registered once before
 * all tests and shared as static fields. Each test adds documents made of seeded random bytes
 * through JPISAddDocument_MT. It checks them by reading them back, by return codes, or by the
 * files the SMS keeps under the directory named by the ispack.sms.root property.
 */
package ISPack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The core path as a caller runs it: connect, sites, volumes, add, get and delete documents. */
public class CoreJobsTest
{
	static final String JTS = "localhost";
	static final short JTS_PORT = 2809;
	static final String CABINET = "CoreCabinet";
	static CImageServer server;
	static short site;
	static short volume;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void registerSiteAndVolume() throws Exception
	{
		server = new CImageServer(null, JTS, JTS_PORT);
		JPDBShort siteId = new JPDBShort();
		assertEquals(1, server.JPISRegisterSite(CABINET, "localhost", (short)4101, "CoreSite", siteId));
		site = siteId.value;
		// The connection is registered before the volume is created; without one, calls such as
		// JPISCreateVolume return -6020, as ConnectJobsTest shows.
		assertEquals(1, server.JPISRegisterConnection(CABINET, site));
		JPDBShort volumeId = new JPDBShort();
		assertEquals(1, server.JPISCreateVolume(CABINET, site, "CoreVolume", (short)1, "CORE\\Blocks", 'L', (short)0,
			new Vector(), volumeId));
		volume = volumeId.value;
	}

	File document(int size) throws Exception
	{
		byte[] data = new byte[size];
		// Seeding with the size makes documents of equal size identical, so two calls with the
		// same size write the same bytes.
		new Random(size).nextBytes(data);
		File file = tmp.newFile();
		Files.write(file.toPath(), data);
		return file;
	}

	JPISIsIndex add(File file)
	{
		JPISIsIndex index = new JPISIsIndex();
		// A result of 1 means the document was added; the index passed back names it for later
		// reads and deletes.
		assertEquals(1, server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, file.getPath(),
			new JPDBRecoverDocData(), "tester", index));
		return index;
	}

	@Test
	public void registeredSitesAreListedAndChanged()
	{
		JPDBShort other = new JPDBShort();
		assertEquals(1, server.JPISRegisterSite(CABINET, "localhost", (short)4102, "CoreSite2", other));
		assertNotEquals(site, other.value);
		assertEquals(1, server.JPISChangeSiteProperty(CABINET, "localhost", (short)4103, "CoreSite2b", other.value,
			new Vector()));
		JPDBInteger count = new JPDBInteger();
		Vector list = new Vector();
		assertEquals(1, server.JPISGetSitesList(CABINET, count, list, 0));
		assertTrue(count.value >= 2);
		// This test expects site ids to index the list from 1, so site n is at position n - 1.
		JPDBISSite changed = (JPDBISSite)list.get(other.value - 1);
		assertEquals("CoreSite2b", changed.m_strName);
		assertEquals(4103, changed.m_nPortId);
		// The SMS side keeps a directory per site named address_port, and one for the new port
		// 4103 must exist after the change.
		assertTrue(new File(System.getProperty("ispack.sms.root"), "localhost_4103").isDirectory());
	}

	@Test
	public void createVolumeMakesItsBlockOnTheSms()
	{
		JPDBShort volumeId = new JPDBShort();
		assertEquals(1, server.JPISCreateVolume_MT(null, JTS, JTS_PORT, CABINET, site, "CoreVolumeMT", (short)2,
			"CORE\\MT", 'L', volumeId));
		assertNotEquals(volume, volumeId.value);
		File block = new File(System.getProperty("ispack.sms.root"), "localhost_4101/CORE/MT");
		// The block folder CORE/MT under the site's directory holds one file, the block made with
		// the volume.
		assertEquals(1, block.list().length);
	}

	@Test
	public void addedDocumentsComeBackInEveryForm() throws Exception
	{
		File file = document(3000);
		JPISIsIndex first = add(file);
		JPISIsIndex second = add(document(10));
		// Document indexes in a volume follow one another, so the second is the first plus one.
		assertEquals(first.m_nDocIndex + 1, second.m_nDocIndex);

		File back = tmp.newFile();
		assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume, first.m_nDocIndex, "tester",
			back.getPath(), new JPDBString()));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(back.toPath()));

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume, first.m_nDocIndex, "tester",
			stream, new JPDBString()));
		assertArrayEquals(Files.readAllBytes(file.toPath()), stream.toByteArray());

		File old = tmp.newFile();
		// The older JPISGetDocInFile takes the whole JPISIsIndex instead of a site, volume and
		// index.
		assertEquals(1, server.JPISGetDocInFile(CABINET, first, "tester", old.getPath(), new JPDBString()));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(old.toPath()));
	}

	@Test
	public void aFullBlockMakesANewOne() throws Exception
	{
		// Two 700 KiB documents do not fit together in one block, so the second lands in a new
		// block file.
		File big = document(700 * 1024);
		add(big);
		JPISIsIndex second = add(big);
		File blocks = new File(System.getProperty("ispack.sms.root"), "localhost_4101/CORE/Blocks");
		assertTrue(blocks.list().length >= 2);
		File back = tmp.newFile();
		assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume, second.m_nDocIndex, "tester",
			back.getPath(), new JPDBString()));
		assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(back.toPath()));
	}

	@Test
	public void deletedDocumentsCannotBeRead() throws Exception
	{
		JPISIsIndex first = add(document(100));
		JPISIsIndex second = add(document(200));
		assertEquals(1, server.JPISDeleteDoc(CABINET, first));
		// Both the plain delete and the _MT delete are checked, and a read of either deleted
		// document must return a negative code.
		assertEquals(1, server.JPISDeleteDoc_MT(null, JTS, JTS_PORT, CABINET, second));
		for (JPISIsIndex index : new JPISIsIndex[]{first, second})
		{
			assertTrue(server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester",
				tmp.newFile().getPath(), new JPDBString()) < 0);
		}
	}

	@Test
	public void mistakesAreRefused() throws Exception
	{
		JPISIsIndex index = new JPISIsIndex();
		// Volume 999 is not registered and no-such-file does not exist, so each add must return a
		// negative code.
		assertTrue(server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, (short)999, document(10).getPath(),
			new JPDBRecoverDocData(), "tester", index) < 0);
		assertTrue(server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, "no-such-file",
			new JPDBRecoverDocData(), "tester", index) < 0);
	}
}
