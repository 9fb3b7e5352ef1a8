/*
 * Runs the image server's document jobs end to end through CImageServer and CPISDocumentTxn. The
 * class setup writes per-volume encryption and storage options to a properties file and points the
 * ispack.jts.settings system property at it. It then registers one site and five volumes, which
 * all tests share through static fields. Each test stores generated bytes, a three-page TIFF or a
 * three-page PDF through add, and reads them back whole, in part, page by page or from attributes
 * fetched earlier. It compares the result with the source bytes or with the expected page widths.
 * The JNDI test replaces the shared server before it returns.
 */
package ISPack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import appserver.AppServerContextFactory;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The document jobs beyond the core path: pages, partial reads, salvage, the other add forms, JNDI, encryption. */
public class DocumentJobsTest
{
	/**
	 * Host and port passed to every _MT call and to each CImageServer constructor in this class.
	 */
	static final String JTS = "localhost";
	static final short JTS_PORT = 2809;
	static final String CABINET = "DocumentCabinet";
	/**
	 * Page count of the generated TIFF and PDF, so pages 1 to 3 are 10, 20 and 30 pixels or 101,
	 * 102 and 103 points wide, which the page tests assert.
	 */
	static final int PAGES = 3;
	/**
	 * Provider URL and context factory for the naming-service forms, used by the JNDI add form and
	 * by the JNDI test.
	 */
	static final String URL = "iiop://localhost:3700";
	static final String FACTORY = AppServerContextFactory.class.getName();
	static final String BEAN = AppServerContextFactory.BEAN;
	/**
	 * Shared by all tests and reassigned in the JNDI test's finally block after that test has
	 * changed the static JNDI settings.
	 */
	static CImageServer server;
	/**
	 * Id of the site registered in setup, filled from the JPDBShort out-parameter.
	 */
	static short site;
	static short volume;
	/**
	 * Ids of the volumes named in the settings file; each receives the options its name is given
	 * there.
	 */
	static short cryptVolume;
	static short customVolume;
	static short badClassVolume;
	static short migrationVolume;
	/**
	 * The ispack.jts.settings value found before setup, or null if it was unset, so
	 * restoreSettings can put it back as it was.
	 */
	static String oldSettings;

	/**
	 * Holds every generated file, including jts.properties, and is deleted by JUnit after the
	 * class has run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** A caller's own encryption service: it turns each byte around (x -> ~x). */
	public static class Inverter implements ISEncryptionService
	{
		/**
		 * Inversion is its own inverse, so encrypting and decrypting run the same step.
		 */
		public void encryptDoc(String pathToFile, String fileName) throws Exception
		{
			// Reads the file at pathToFile and writes its inverted bytes to fileName.
			invert(pathToFile, fileName);
		}

		public void decryptDoc(String pathToFile, String fileName) throws Exception
		{
			// Undoes encryptDoc by inverting again: 0x0F becomes 0xF0 on the way in and 0x0F on
			// the way out.
			invert(pathToFile, fileName);
		}

		/**
		 * Loads the whole file into memory before writing to out, so in and out may name the same
		 * path; out is created or truncated.
		 */
		static void invert(String in, String out) throws Exception
		{
			byte[] data = Files.readAllBytes(new File(in).toPath());
			for (int i = 0; i < data.length; i++)
			{
				// The cast is needed because ~ works on int; 0x00 becomes -1 as an int and 0xFF
				// again as a byte.
				data[i] = (byte)~data[i];
			}
			Files.write(new File(out).toPath(), data);
		}
	}

	/**
	 * The settings file is written and published through the system property before the
	 * CImageServer is created and the volumes it names are made.
	 */
	@BeforeClass
	public static void registerSiteAndVolumes() throws Exception
	{
		Properties settings = new Properties();
		// Each key names a volume created below by the same name: DocCryptVolume gets the built-in
		// cipher with a passphrase, DocCustomVolume the Inverter class, DocBadClassVolume a class
		// name that cannot be loaded, and DocMigrationVolume one document per file.
		settings.setProperty("volume.DocCryptVolume.encrypt", "Y");
		settings.setProperty("volume.DocCryptVolume.algorithm", "AES/CBC/PKCS5Padding");
		settings.setProperty("volume.DocCryptVolume.key", "document jobs key");
		settings.setProperty("volume.DocCustomVolume.encrypt", "Y");
		settings.setProperty("volume.DocCustomVolume.serviceClass", Inverter.class.getName());
		settings.setProperty("volume.DocBadClassVolume.encrypt", "Y");
		settings.setProperty("volume.DocBadClassVolume.serviceClass", "no.such.EncryptionService");
		settings.setProperty("volume.DocMigrationVolume.oneDocumentPerFile", "Y");
		// The file lies in the temporary folder, so it is removed together with the class's other
		// files.
		File file = tmp.newFile("jts.properties");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			settings.store(out, null);
		}
		// setProperty returns the previous value, which restoreSettings needs.
		oldSettings = System.setProperty("ispack.jts.settings", file.getPath());

		server = new CImageServer(null, JTS, JTS_PORT);
		JPDBShort siteId = new JPDBShort();
		// A return of 1 is the success code the tests expect from server calls; the new site's id
		// comes back through siteId.
		assertEquals(1, server.JPISRegisterSite(CABINET, "localhost", (short)4401, "DocumentSite", siteId));
		site = siteId.value;
		assertEquals(1, server.JPISRegisterConnection(CABINET, site));
		volume = createVolume("DocVolume");
		cryptVolume = createVolume("DocCryptVolume");
		customVolume = createVolume("DocCustomVolume");
		badClassVolume = createVolume("DocBadClassVolume");
		JPDBShort volumeId = new JPDBShort();
		// Unlike createVolume, this stores the migration volume under the MIGRATE folder, which
		// the migration test fills by hand.
		assertEquals(1, server.JPISCreateVolume(CABINET, site, "DocMigrationVolume", (short)1, "MIGRATE", 'L', (short)0,
			new Vector(), volumeId));
		migrationVolume = volumeId.value;
	}

	@AfterClass
	public static void restoreSettings()
	{
		// A null here means setup found the property unset, so it is cleared rather than set to
		// null.
		if (oldSettings == null)
		{
			System.clearProperty("ispack.jts.settings");
		}
		else
		{
			System.setProperty("ispack.jts.settings", oldSettings);
		}
	}

	/**
	 * Creates a volume on the shared site under DOCS\name with type 'L' and no replica sites
	 * (count 0, empty vector), and returns the id from the out-parameter.
	 */
	static short createVolume(String name)
	{
		JPDBShort volumeId = new JPDBShort();
		assertEquals(1, server.JPISCreateVolume(CABINET, site, name, (short)1, "DOCS\\" + name, 'L', (short)0, new Vector(),
			volumeId));
		return volumeId.value;
	}

	// ---- documents -----------------------------------------------------------------------------------------------

	static File document(int size) throws Exception
	{
		// The bytes are seeded by the size, so two calls with the same size give identical
		// contents, for example document(700) twice.
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		// Each call gets a new file, even when the contents match those of another call.
		File file = tmp.newFile();
		Files.write(file.toPath(), data);
		return file;
	}

	/** A TIFF whose page i (1-based) is 10 * i pixels wide. */
	static File tiff() throws Exception
	{
		// createTempFile gives each call its own name in the folder, so one test can make several
		// TIFFs.
		File file = File.createTempFile("pages", ".tif", tmp.getRoot());
		// Uses the first TIFF writer ImageIO offers; next() throws if none is installed.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
		{
			writer.setOutput(out);
			// Sequence mode writes each image below as a separate page of the same file.
			writer.prepareWriteSequence(null);
			for (int i = 1; i <= PAGES; i++)
			{
				// Pages differ only in width (10 * i) at a fixed height of 8, so page 2 reads back
				// as 20 pixels wide.
				writer.writeToSequence(new IIOImage(new BufferedImage(10 * i, 8, BufferedImage.TYPE_BYTE_GRAY), null, null),
					null);
			}
			writer.endWriteSequence();
		}
		writer.dispose();
		return file;
	}

	/** A PDF whose page i (1-based) is 100 + i points wide. */
	static File pdf() throws Exception
	{
		File file = File.createTempFile("pages", ".pdf", tmp.getRoot());
		try (PDDocument doc = new PDDocument())
		{
			for (int i = 1; i <= PAGES; i++)
			{
				// PDRectangle takes width then height in points, so page 2 is 102 wide and 200
				// high.
				doc.addPage(new PDPage(new PDRectangle(100 + i, 200)));
			}
			doc.save(file);
		}
		return file;
	}

	/** The widths of the pages of the TIFF in the bytes. */
	static int[] tiffWidths(byte[] data) throws Exception
	{
		// Uses the first TIFF reader ImageIO offers.
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data)))
		{
			reader.setInput(in);
			// With allowSearch true, getNumImages scans the stream for the real page count, so a
			// single-page TIFF gives an array with one width.
			int[] widths = new int[reader.getNumImages(true)];
			for (int i = 0; i < widths.length; i++)
			{
				widths[i] = reader.getWidth(i);
			}
			return widths;
		}
	}

	/** The widths of the pages of the PDF in the bytes. */
	static int[] pdfWidths(byte[] data) throws Exception
	{
		// Parses the PDF from memory; the try closes the document after the widths are read.
		try (PDDocument doc = Loader.loadPDF(data))
		{
			int[] widths = new int[doc.getNumberOfPages()];
			for (int i = 0; i < widths.length; i++)
			{
				// The media box width is a float, so the cast turns 102.0 into 102.
				widths[i] = (int)doc.getPage(i).getMediaBox().getWidth();
			}
			return widths;
		}
	}

	/**
	 * Adds the file through the _MT form with no naming service, asserts the success code and
	 * returns the index the server filled in, whose volume id and document number later calls use.
	 */
	static JPISIsIndex add(short volumeId, File file)
	{
		JPISIsIndex index = new JPISIsIndex();
		assertEquals(1, server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volumeId, file.getPath(),
			new JPDBRecoverDocData(), "tester", index));
		return index;
	}

	/**
	 * Reads the whole document into memory through the shared site and the volume the index names,
	 * so it also works for the encrypted volumes.
	 */
	static byte[] get(JPISIsIndex index) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, index.m_sVolumeId,
			index.m_nDocIndex, "tester", out, new JPDBString()));
		return out.toByteArray();
	}

	static byte[] bytes(File file) throws Exception
	{
		return Files.readAllBytes(file.toPath());
	}

	// ---- 1, 2: pages ---------------------------------------------------------------------------------------------

	@Test
	public void tiffPagesComeBackFromEveryPageCall() throws Exception
	{
		// Pages are 1-based; each form below is told apart by the widths of the pages it returns.
		JPISIsIndex index = add(volume, tiff());

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		assertEquals(1, server.JPISGetPage(CABINET, index, "tester", 2, page));
		assertArrayEquals(new int[]{20}, tiffWidths(page.toByteArray()));

		page = new ByteArrayOutputStream();
		assertEquals(1, server.JPISGetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester", 3,
			page));
		assertArrayEquals(new int[]{30}, tiffWidths(page.toByteArray()));

		page = new ByteArrayOutputStream();
		// This form returns no checked status, so only the width comparison shows that page 1 came
		// back as TIFF.
		CPISDocumentTxn.GetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester", 1, "TIF", page);
		assertArrayEquals(new int[]{10}, tiffWidths(page.toByteArray()));

		page = new ByteArrayOutputStream();
		// The range 2 to 3 is inclusive and comes back as one two-page TIFF with widths 20 and 30.
		CPISDocumentTxn.GetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester", 2, 3, page);
		assertArrayEquals(new int[]{20, 30}, tiffWidths(page.toByteArray()));
	}

	@Test
	public void pdfPagesComeBackFromEveryPageCall() throws Exception
	{
		JPISIsIndex index = add(volume, pdf());

		ByteArrayOutputStream page = new ByteArrayOutputStream();
		assertEquals(1, server.JPISGetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester", 2,
			page));
		// Page 2 of the PDF is 100 + 2 = 102 points wide.
		assertArrayEquals(new int[]{102}, pdfWidths(page.toByteArray()));

		page = new ByteArrayOutputStream();
		// The format is given as lower-case pdf here, while the TIFF test passes TIF.
		CPISDocumentTxn.GetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester", 1, "pdf", page);
		assertArrayEquals(new int[]{101}, pdfWidths(page.toByteArray()));

		page = new ByteArrayOutputStream();
		// Page 3 of the PDF is 103 points wide.
		CPISDocumentTxn.GetPdfPage_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester", 3, page);
		assertArrayEquals(new int[]{103}, pdfWidths(page.toByteArray()));
	}

	/** The attributes JPISGetDocattrib_MT fetched, in the order JPISGetDocInFile_MT and JPISGetPage_MT take them. */
	static class Attributes
	{
		/**
		 * Each field is an out-parameter that the constructor's call fills; the tests pass them on
		 * unchanged to the attribute-taking read calls.
		 */
		JPDBString siteName = new JPDBString();
		JPDBInteger blockId = new JPDBInteger();
		JPDBShort remotePort = new JPDBShort();
		JPDBShort remoteSite = new JPDBShort();
		JPDBShort docHeader = new JPDBShort();
		JPDBShort blockHeader = new JPDBShort();
		JPDBString blockPath = new JPDBString();
		JPDBString remoteAddress = new JPDBString();
		JPDBString version = new JPDBString();
		JPDBShort diskId = new JPDBShort();
		JPDBInteger onRemoteSite = new JPDBInteger();
		JPDBInteger offset = new JPDBInteger();
		JPDBInteger sqlStat = new JPDBInteger();
		JPDBInteger size = new JPDBInteger();
		JPDBShort oldVolumeId = new JPDBShort();

		/**
		 * Fetches the attributes as soon as the object is built and asserts success, so every
		 * instance a test uses holds filled values.
		 */
		Attributes(JPISIsIndex index)
		{
			assertEquals(1, server.JPISGetDocattrib_MT(null, JTS, JTS_PORT, CABINET, site, index.m_sVolumeId,
				index.m_nDocIndex, "tester", siteName, blockId, remotePort, remoteSite, docHeader, blockHeader, blockPath,
				remoteAddress, version, diskId, onRemoteSite, offset, sqlStat, size, oldVolumeId));
		}
	}

	@Test
	public void aPageComesBackFromAttributesFetchedBefore() throws Exception
	{
		JPISIsIndex index = add(volume, tiff());
		// A new Attributes instance is built before each of the three reads below.
		Attributes at = new Attributes(index);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		// This overload takes volume, document number and page first, then reads from the stored
		// location the attributes describe rather than from the cabinet.
		assertEquals(1, server.JPISGetPage_MT(volume, index.m_nDocIndex, 2, page, at.blockId, at.blockPath, at.offset,
			at.size, at.remoteSite, at.remoteAddress, at.remotePort, at.version, at.docHeader, at.diskId, at.oldVolumeId));
		assertArrayEquals(new int[]{20}, tiffWidths(page.toByteArray()));

		at = new Attributes(index);
		page = new ByteArrayOutputStream();
		// In this form the cabinet follows the page number instead of leading the arguments.
		CPISDocumentTxn.GetPage_MT(volume, index.m_nDocIndex, 3, CABINET, page, at.blockId, at.blockPath, at.offset, at.size,
			at.remoteSite, at.remoteAddress, at.remotePort, at.version, at.docHeader, at.diskId, at.oldVolumeId);
		assertArrayEquals(new int[]{30}, tiffWidths(page.toByteArray()));

		at = new Attributes(index);
		page = new ByteArrayOutputStream();
		// Pages 1 to 2 come back as a two-page TIFF of widths 10 and 20.
		CPISDocumentTxn.GetPage_MT(volume, index.m_nDocIndex, 1, 2, CABINET, page, at.blockId, at.blockPath, at.offset,
			at.size, at.remoteSite, at.remoteAddress, at.remotePort, at.version, at.docHeader, at.diskId, at.oldVolumeId);
		assertArrayEquals(new int[]{10, 20}, tiffWidths(page.toByteArray()));
	}

	// ---- 3: parts, attributes and file names ---------------------------------------------------------------------

	@Test
	public void partsAttributesAndFileNamesOfADocument() throws Exception
	{
		File file = document(5000);
		JPISIsIndex index = add(volume, file);

		File part = tmp.newFile();
		// Reads 300 bytes from offset 1000, that is bytes 1000 to 1299, into the file; copyOfRange
		// with 1300 as its exclusive end gives the same slice.
		assertEquals(1, server.JPISGetDocPartial(CABINET, index, "tester", 1000, 300, part.getPath(), new JPDBString()));
		assertArrayEquals(Arrays.copyOfRange(bytes(file), 1000, 1300), bytes(part));

		Attributes at = new Attributes(index);
		// The size attribute equals the 5000 bytes stored.
		assertEquals(5000, at.size.value);
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		// Reads the whole document from the attributes alone, with the document number given last.
		assertEquals(1, server.JPISGetDocInFile_MT(volume, whole, at.blockId, at.remotePort, at.remoteSite, at.blockPath,
			at.remoteAddress, at.version, at.diskId, at.offset, at.docHeader, at.size, at.oldVolumeId, index.m_nDocIndex));
		assertArrayEquals(bytes(file), whole.toByteArray());

		JPDBString name = new JPDBString();
		JPDBString label = new JPDBString();
		// The name comes back relative to the label folder, and label names that folder;
		// localhost_4401 is the SMS folder of the site registered on port 4401.
		CPISDocumentTxn.GetFileName_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester",
			new JPDBString(), name, label);
		// Backslashes in the stored name are turned into slashes before File resolves the path.
		File block = new File(new File(System.getProperty("ispack.sms.root"), "localhost_4401/" + label.value),
			name.value.replace('\\', '/'));
		assertTrue(block.getPath(), block.isFile());
	}

	// ---- 4: salvage ----------------------------------------------------------------------------------------------

	@Test
	public void deletedDocumentsCanBeSalvaged() throws Exception
	{
		File file = document(700);
		// The same bytes are added twice and get two separate indexes.
		JPISIsIndex first = add(volume, file);
		JPISIsIndex second = add(volume, file);
		assertEquals(1, server.JPISDeleteDoc(CABINET, first));
		// Each delete form is followed by the matching salvage form, after which the full bytes
		// read back.
		assertEquals(1, server.JPISSalvageDoc(CABINET, first));
		assertArrayEquals(bytes(file), get(first));
		assertEquals(1, server.JPISDeleteDoc_MT(null, JTS, JTS_PORT, CABINET, second));
		assertEquals(1, server.JPISSalvageDoc_MT(null, JTS, JTS_PORT, CABINET, second));
		assertArrayEquals(bytes(file), get(second));
		// A third salvage of a document that is no longer deleted returns a negative code.
		assertTrue(server.JPISSalvageDoc_MT(null, JTS, JTS_PORT, CABINET, second) < 0);
	}

	@Test
	public void aDocumentDeletedFromItsSiteCannotBeRead() throws Exception
	{
		JPISIsIndex index = add(volume, document(300));
		// After the document is removed from the site, reading it there returns a negative code.
		CPISDocumentTxn.DeleteDocFromRemoteSite_MT(null, JTS, JTS_PORT, CABINET, index, site);
		assertTrue(server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester",
			new ByteArrayOutputStream(), new JPDBString()) < 0);
		try
		{
			// A second removal from the same site throws JPISException with a negative error.
			CPISDocumentTxn.DeleteDocFromRemoteSite_MT(null, JTS, JTS_PORT, CABINET, index, site);
			fail("deleted twice from the same site");
		}
		catch (JPISException e)
		{
			assertTrue(e.m_nError < 0);
		}
	}

	// ---- 5: the other add forms ----------------------------------------------------------------------------------

	@Test
	public void everyAddFormStoresTheDocument() throws Exception
	{
		// Stores the same 1500 bytes through five add forms into five indexes, then checks that
		// each index names the volume and returns those bytes.
		File file = document(1500);
		JPISIsIndex[] indexes = new JPISIsIndex[5];
		for (int i = 0; i < indexes.length; i++)
		{
			indexes[i] = new JPISIsIndex();
		}
		CPISDocumentTxn.AddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, file.getPath(), new JPDBRecoverDocData(),
			"tester", indexes[0], "Y");
		CPISDocumentTxn.AddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, file.getPath(), new JPDBRecoverDocData(),
			"tester", "JTS", indexes[1]);
		// The values passed back through the nine extra out-parameters are not checked.
		CPISDocumentTxn.AddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, file.getPath(), new JPDBRecoverDocData(),
			"tester", indexes[2], new JPDBInteger(), new JPDBString(), new JPDBInteger(), new JPDBString(), new JPDBShort(),
			new JPDBChar(), new JPDBShort(), new JPDBString(), new JPDBShort());
		CPISDocumentTxn.AddDocumentFromBuffer(null, JTS, JTS_PORT, CABINET, volume, bytes(file), new JPDBRecoverDocData(),
			"tester", indexes[3]);
		// This form goes through the naming service: the URL, context factory and bean name take
		// the place of host and port.
		assertEquals(1, server.JPISAddDocument_MT(URL, FACTORY, BEAN, CABINET, volume, file.getPath(),
			new JPDBRecoverDocData(), "tester", indexes[4]));
		// An unknown bean makes the add return a negative code.
		assertTrue(server.JPISAddDocument_MT(URL, FACTORY, "NoSuchBean", CABINET, volume, file.getPath(),
			new JPDBRecoverDocData(), "tester", new JPISIsIndex()) < 0);
		for (JPISIsIndex index : indexes)
		{
			assertEquals(volume, index.m_sVolumeId);
			assertArrayEquals(bytes(file), get(index));
		}
	}

	/**
	 * A migration registers a document that already lies in the storage: here in the SMS label folder of a volume with
	 * one document per file. The shipped VolumeIDMapping.xlsx was read; the test maps its own folder beside it.
	 */
	@Test
	public void aMigratedDocumentIsRegisteredInTheVolumeOfItsFolder() throws Exception
	{
		// The mapping table already holds the key Migration with the value "1".
		assertEquals("1", CImageServer.VolumeIdInfo.get("Migration"));
		// This is the MIGRATE folder the migration volume was created with, inside the folder of
		// the site on port 4401.
		File folder = new File(System.getProperty("ispack.sms.root"), "localhost_4401/MIGRATE");
		folder.mkdirs();
		// Deletes every file in the folder whose name contains an underscore; files named
		// otherwise are kept.
		for (File old : folder.listFiles((dir, name) -> name.contains("_")))
		{
			old.delete();
		}
		// The mapping key uses forward slashes whatever the platform separator, matching the path
		// passed to the add below.
		String folderName = folder.getPath().replace(File.separatorChar, '/');
		File file = new File(folder, "old.bin");
		File original = document(900);
		Files.copy(original.toPath(), file.toPath());
		// Maps this folder to the migration volume's id as a decimal string, so id 5 would become
		// "5".
		CImageServer.VolumeIdInfo.put(folderName, "" + migrationVolume);
		try
		{
			JPISIsIndex index = new JPISIsIndex();
			// Volume 999 is passed, yet the index comes back with the mapped volume, and the
			// source file no longer exists afterwards.
			CPISDocumentTxn.AddDocumentMigration_MT(null, JTS, JTS_PORT, CABINET, (short)999, folderName + "/old.bin",
				new JPDBRecoverDocData(), "tester", "JTS", index);
			assertEquals(migrationVolume, index.m_sVolumeId);
			assertFalse(file.exists());
			assertArrayEquals(bytes(original), get(index));
		}
		finally
		{
			// Removes the mapping even when an assertion fails, so the table is left as the test
			// found it.
			CImageServer.VolumeIdInfo.remove(folderName);
		}
	}

	// ---- 6: JNDI -------------------------------------------------------------------------------------------------

	@Test
	public void withIsJndiEveryConnectionGoesThroughTheNamingService() throws Exception
	{
		// Saves the four static JNDI settings so the finally block can restore them.
		boolean isJndi = CImageServer.IsJNDI;
		String url = CImageServer.ISProviderURL;
		String factory = CImageServer.ISJndiContextFactory;
		String bean = CImageServer.ISLookupBean;
		JPISIsIndex index = add(volume, document(400));
		try
		{
			CImageServer.IsJNDI = true;
			CImageServer.ISProviderURL = URL;
			CImageServer.ISJndiContextFactory = FACTORY;
			CImageServer.ISLookupBean = BEAN;
			// Both constructors must run without throwing while JNDI is on; the objects themselves
			// are discarded.
			new CImageServer(null, JTS, JTS_PORT);
			new CImageServer(null, JTS, JTS_PORT, new IsrvrConnections());
			// These calls go through the shared server, which was created before the settings were
			// changed.
			assertEquals(1, server.JPISGetSitesList(CABINET, new JPDBInteger(), new Vector()));
			assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex,
				"tester", new ByteArrayOutputStream(), new JPDBString()));

			// With a bean that cannot be found, construction throws with a non-zero error, and the
			// read through the existing shared server now fails as well.
			CImageServer.ISLookupBean = "NoSuchBean";
			try
			{
				new CImageServer(null, JTS, JTS_PORT);
				fail("connected without the bean");
			}
			catch (JPISException e)
			{
				assertNotEquals(0, e.m_nError);
			}
			assertTrue(server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume, index.m_nDocIndex, "tester",
				new ByteArrayOutputStream(), new JPDBString()) < 0);
		}
		finally
		{
			CImageServer.IsJNDI = isJndi;
			CImageServer.ISProviderURL = url;
			CImageServer.ISJndiContextFactory = factory;
			CImageServer.ISLookupBean = bean;
			// Builds a new shared server under the restored settings, so later tests do not use
			// the object made before this test.
			server = new CImageServer(null, JTS, JTS_PORT);
		}
	}

	// ---- 7: encrypted volumes ------------------------------------------------------------------------------------

	/** The SMS block file that holds the document. */
	static byte[] stored(JPISIsIndex index) throws Exception
	{
		// Finds the block file the same way partsAttributesAndFileNamesOfADocument does and
		// returns all its bytes.
		JPDBString name = new JPDBString();
		JPDBString label = new JPDBString();
		CPISDocumentTxn.GetFileName_MT(null, JTS, JTS_PORT, CABINET, site, index.m_sVolumeId, index.m_nDocIndex, "tester",
			new JPDBString(), name, label);
		return Files.readAllBytes(new File(new File(System.getProperty("ispack.sms.root"), "localhost_4401/"
			+ label.value), name.value.replace('\\', '/')).toPath());
	}

	/**
	 * Slides a window of part.length over data; returns false when part is longer than data and
	 * true for an empty part, since copyOfRange(0, 0) equals an empty array.
	 */
	static boolean contains(byte[] data, byte[] part)
	{
		for (int i = 0; i + part.length <= data.length; i++)
		{
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void encryptedVolumesKeepTheDocumentEncrypted() throws Exception
	{
		// The custom volume's block is expected to contain this inverted copy of a separately made
		// TIFF.
		File inverted = new File(tmp.getRoot(), "inverted.tif");
		Inverter.invert(tiff().getPath(), inverted.getPath());
		for (short volumeId : new short[]{cryptVolume, customVolume})
		{
			File file = tiff();
			JPISIsIndex index = add(volumeId, file);
			// Neither volume may store the plain bytes; only the Inverter volume is expected to
			// hold their inverted form, while the AES volume's block must not contain it.
			assertFalse(contains(stored(index), bytes(file)));
			assertEquals(volumeId == customVolume, contains(stored(index), bytes(inverted)));
			// The whole document and page 2 both come back in plain form from either volume.
			assertArrayEquals(bytes(file), get(index));
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			assertEquals(1, server.JPISGetPage_MT(null, JTS, JTS_PORT, CABINET, site, volumeId, index.m_nDocIndex, "tester",
				2, page));
			assertArrayEquals(new int[]{20}, tiffWidths(page.toByteArray()));
		}
	}

	/** Without AddCache the encrypted temporary file is the working folder's file of the document's own name. */
	@Test(timeout = 60000)
	public void anEncryptedDocumentFromTheWorkingFolderComesBack() throws Exception
	{
		// A relative path, so the file lies in the process's working directory and is added as
		// ./mine.bin; the 60-second timeout fails the test instead of letting it hang.
		File file = new File("mine.bin");
		byte[] data = bytes(document(3000));
		Files.write(file.toPath(), data);
		try
		{
			JPISIsIndex index = new JPISIsIndex();
			assertEquals(1, server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, cryptVolume, "./mine.bin",
				new JPDBRecoverDocData(), "tester", index));
			assertArrayEquals(data, get(index));
		}
		finally
		{
			// Removes the file from the working directory even when an assertion fails.
			file.delete();
		}
	}

	// ---- 8: retired calls ----------------------------------------------------------------------------------------

	@Test
	public void retiredCallsAreRefused() throws Exception
	{
		// A document is added first so the calls that take an index have a real one; all four
		// calls then return -6001.
		JPISIsIndex index = add(volume, document(100));
		assertEquals(-6001, server.JPISAddDoc(CABINET, volume, document(10).getPath(), new JPDBRecoverDocData(), "tester",
			new JPISIsIndex(), new JPDBInteger(), new Vector()));
		assertEquals(-6001, server.JPISAddDocFromBuffer(CABINET, volume, new byte[10], new JPDBRecoverDocData(), "tester",
			new JPISIsIndex(), new JPDBInteger(), new Vector()));
		assertEquals(-6001, server.JPISReplicateDoc(CABINET, index, site, new JPDBString()));
		assertEquals(-6001, server.JPISAddAnnotationBuffer(CABINET, index, new byte[10]));
	}

	// ---- mistakes ------------------------------------------------------------------------------------------------

	@Test
	public void aDocumentIndexThatDoesNotExistIsRefused()
	{
		// Document number 999999 is never added in this class, so the page read returns a negative
		// code.
		assertTrue(server.JPISGetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume, 999999, "tester", 1,
			new ByteArrayOutputStream()) < 0);
	}

	@Test
	public void anEncryptionClassThatCannotBeLoadedIsRefused() throws Exception
	{
		try
		{
			// Adding to the volume whose configured service class cannot be loaded throws
			// JPISException; its message must name the missing class.
			CPISDocumentTxn.AddDocument_MT(null, JTS, JTS_PORT, CABINET, badClassVolume, document(50).getPath(),
				new JPDBRecoverDocData(), "tester", new JPISIsIndex());
			fail("added with an encryption class that cannot be loaded");
		}
		catch (JPISException e)
		{
			assertTrue(e.m_strMsg, e.m_strMsg.contains("Custom Encrypted Class not found"));
		}
	}
}
