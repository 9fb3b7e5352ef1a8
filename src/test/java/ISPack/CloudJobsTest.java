/*
 * Runs the image server's volume and document jobs against three kinds of cloud site through one
 * shared CImageServer. Class setup starts an HCPServer in a temporary folder and writes a
 * properties file of per-site settings. It points ispack.jts.settings at that file before the
 * server is built, and teardown stops the HCP server and restores the property. Each site test
 * registers a site whose name picks its settings. jobsOnSite then drives the server and checks the
 * results both through the server and by listing the storage directly with objects.
 */
package ISPack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.hcp.HCPClient;
import ISPack.hcp.HCPCredentials;
import ISPack.hcp.HCPException;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import NSMS.SMSVolumeInfo;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import hcpserver.HCPServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sites whose documents are kept in the cloud: HCP (SMS type 3) against the HCP server stand-in, Amazon S3 (2) against
 * s3rver and Azure blob (4) against Azurite, with the bucket ispack-s3 and the container ispack-azure that
 * .ci/cloud-servers makes. The S3 and Azure tests are skipped when those servers do not listen (.ci/run starts them).
 */
public class CloudJobsTest
{
	static final String JTS = "localhost";
	static final short JTS_PORT = 2809;
	static final String CABINET = "CloudCabinet";
	static final String HCP_USER = "ispack";
	static final String HCP_PASSWORD = "hcp secret";
	static CImageServer server;
	static HCPServer hcp;
	static String oldSettings;

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startHcpAndWriteSettings() throws Exception
	{
		// Port 0 is passed, so the namespace below is read from hcp.url() rather than written as a
		// fixed address.
		hcp = new HCPServer(0, tmp.newFolder("hcp").getPath(), HCP_USER, HCP_PASSWORD);
		Properties settings = new Properties();
		// Keys take the form site.<name>.<setting>, where name is what site() registers. smsType
		// 3, 2 and 4 select HCP, S3 and Azure, the same numbers objects() uses to tell them apart.
		settings.setProperty("site.CloudHCP.smsType", "3");
		settings.setProperty("site.CloudHCP.namespace", hcp.url());
		settings.setProperty("site.CloudHCP.userName", HCP_USER);
		settings.setProperty("site.CloudHCP.password", HCP_PASSWORD);
		settings.setProperty("site.CloudS3.smsType", "2");
		settings.setProperty("site.CloudS3.accessKey", "S3RVER");
		settings.setProperty("site.CloudS3.secretKey", "S3RVER");
		settings.setProperty("site.CloudAzure.smsType", "4");
		settings.setProperty("site.CloudAzure.accountName", "devstoreaccount1");
		settings.setProperty("site.CloudAzure.accountKey",
			"Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==");
		settings.setProperty("site.CloudAzure.protocol", "http");
		File file = tmp.newFile("jts.properties");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			settings.store(out, null);
		}
		// setProperty returns the earlier value, which is kept so that teardown can put it back.
		oldSettings = System.setProperty("ispack.jts.settings", file.getPath());
		server = new CImageServer(null, JTS, JTS_PORT);
	}

	@AfterClass
	public static void stopHcpAndRestoreSettings()
	{
		hcp.stop();
		// System.setProperty refuses a null value, so a property that was unset before is cleared
		// instead.
		if (oldSettings == null)
		{
			System.clearProperty("ispack.jts.settings");
		}
		else
		{
			System.setProperty("ispack.jts.settings", oldSettings);
		}
	}

	static void assumeListening(int port)
	{
		try (Socket socket = new Socket())
		{
			// This is a 500 ms connect attempt; on failure, assumeNoException marks the test
			// skipped rather than failed.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
		}
		catch (Exception e)
		{
			Assume.assumeNoException("no server on 127.0.0.1:" + port + " (.ci/run starts it)", e);
		}
	}

	static short site(String name, int smsPort)
	{
		JPDBShort siteId = new JPDBShort();
		// JPISRegisterSite returns 1 on success and passes the new id back through the JPDBShort.
		assertEquals(1, server.JPISRegisterSite(CABINET, "127.0.0.1", (short)smsPort, name, siteId));
		return siteId.value;
	}

	static File tiff() throws Exception
	{
		// Writes three grey pages that are 10, 20 and 30 pixels wide and 8 high, so a page read
		// back can be identified by its width.
		File file = File.createTempFile("pages", ".tif", tmp.getRoot());
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
		{
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 1; i <= 3; i++)
			{
				writer.writeToSequence(new IIOImage(new BufferedImage(10 * i, 8, BufferedImage.TYPE_BYTE_GRAY), null, null),
					null);
			}
			writer.endWriteSequence();
		}
		return file;
	}

	static int pageWidth(byte[] page) throws Exception
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(page)))
		{
			reader.setInput(in);
			// The bytes must hold exactly one page, which shows that JPISGetPage_MT returns a
			// single page and not the whole file.
			assertEquals(1, reader.getNumImages(true));
			return reader.getWidth(0);
		}
	}

	/** The names of the objects under the prefix in the site's S3 bucket (2), HCP directory (3) or Azure container (4). */
	static List<String> objects(int type, short site, String label, String prefix) throws Exception
	{
		List<String> names = new ArrayList<String>();
		if (type == 2)
		{
			// S3 filters by prefix in the listing call. HCP lists the whole directory, which is
			// filtered here. Azure lists by prefix in the container named by label.
			for (S3ObjectSummary object : CImageServer.JPISGetAS3Object(CABINET, site, CImageServer.JtsIsrvr)
				.listObjects(label, prefix).getObjectSummaries())
			{
				names.add(object.getKey());
			}
		}
		else if (type == 3)
		{
			for (String name : CImageServer.JPISGetHCPClient(CABINET, site, CImageServer.JtsIsrvr).listObjects(label))
			{
				if (name.startsWith(prefix))
				{
					names.add(name);
				}
			}
		}
		else
		{
			for (ListBlobItem blob : CImageServer.JPISGetAzureServiceClient(CABINET, site, CImageServer.JtsIsrvr)
				.getContainerReference(label).listBlobs(prefix))
			{
				// The cast holds only while every blob under the prefix is a block blob.
				names.add(((CloudBlockBlob)blob).getName());
			}
		}
		return names;
	}

	/**
	 * The jobs on a cloud site of the type: creates a volume in label[:folder], adds a document and a TIFF and reads them
	 * back, lists the site's labels, deletes the document and compacts the block, then deletes the volume.
	 */
	static void jobsOnSite(int type, short site, String volumeName, String label, String folder) throws Exception
	{
		JPDBShort volume = new JPDBShort();
		// The location is label:folder, a bucket, HCP directory or container followed by a folder.
		// The new volume id comes back in volume.
		assertEquals(1, server.JPISCreateVolume_MT(null, JTS, JTS_PORT, CABINET, site, volumeName, (short)1,
			label + ":" + folder, 'L', volume));
		JPDBString block = new JPDBString();
		// This is block 0 of the new volume. Its name, between the cabinet name and a trailing
		// underscore, starts the name of every object of that block.
		CPISGeneral.BuildImageFileName(volume.value, 0, site, (short)0, (short)0, "4.0", block);
		// Only S3 keys carry the folder as a leading key segment; HCP and Azure names begin with
		// the cabinet name.
		String prefix = (type == 2 ? folder + "/" : "") + CABINET + "_" + block.value + "_";

		byte[] data = new byte[5000];
		new Random(8).nextBytes(data);
		File file = tmp.newFile();
		Files.write(file.toPath(), data);
		JPISIsIndex index = new JPISIsIndex();
		assertEquals(1, server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volume.value, file.getPath(),
			new JPDBRecoverDocData(), "tester", index));
		File back = tmp.newFile();
		assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, site, volume.value, index.m_nDocIndex,
			"tester", back.getPath(), new JPDBString()));
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));

		JPISIsIndex tiffIndex = new JPISIsIndex();
		assertEquals(1, server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volume.value, tiff().getPath(),
			new JPDBRecoverDocData(), "tester", tiffIndex));
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		assertEquals(1, server.JPISGetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume.value, tiffIndex.m_nDocIndex,
			"tester", 2, page));
		// A 20-pixel width means page 2 of the TIFF, so pages are counted from 1.
		assertEquals(20, pageWidth(page.toByteArray()));
		// the block's header, and each document's header and data
		assertEquals(5, objects(type, site, label, prefix).size());

		JPDBShort count = new JPDBShort();
		Vector labels = new Vector();
		assertEquals(1, server.JPISGetSMSLabels(CABINET, site, count, labels));
		// The count passed back matches the number of SMSVolumeInfo entries in the vector.
		assertEquals(labels.size(), count.value);
		assertTrue(labels.stream().anyMatch(l -> label.equals(((SMSVolumeInfo)l).label)));

		assertEquals(1, server.JPISDeleteDoc_MT(null, JTS, JTS_PORT, CABINET, index));
		assertEquals(1, server.JPISCompactVolumeBlock(CABINET, volume.value, 0, site));
		// Deleting the document and compacting block 0 leaves three of the five objects: the block
		// header and the TIFF's header and data.
		assertEquals(3, objects(type, site, label, prefix).size());
		page.reset();
		assertEquals(1, server.JPISGetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume.value, tiffIndex.m_nDocIndex,
			"tester", 3, page));
		// Page 3 still reads after compaction, so the TIFF's place in the block stays usable.
		assertEquals(30, pageWidth(page.toByteArray()));

		// the volume's name, block size and replicate type change in the catalogue and, on S3, in the block's header
		assertEquals(1, server.JPISRenameVolume(CABINET, volume.value, volumeName + "New"));
		assertEquals(1, server.JPISChangeVolBlockSize(CABINET, volume.value, (short)3));
		assertEquals(1, server.JPISChangeReplicateType(CABINET, volume.value, 'A'));
		JPDBString name = new JPDBString();
		JPDBShort size = new JPDBShort();
		JPDBChar repType = new JPDBChar();
		assertEquals(1, server.JPISGetVolumeAttributes(CABINET, volume.value, new JPDBShort(), new JPDBString(), name, size,
			repType, new JPDBString()));
		assertEquals(volumeName + "New", name.value);
		assertEquals(3, size.value);
		assertEquals('A', repType.value);
		if (type == 2)
		{
			JPISRecoverVolBlock header = new JPISRecoverVolBlock();
			// The block's header is the object named prefix + "0", and it is read with version
			// 4.0.
			CPISGeneral.ConvertByteArrayToVolBlockInfo(CImageServer.JPISGetAS3Object(CABINET, site, CImageServer.JtsIsrvr)
				.getObject(label, prefix + "0").getObjectContent().readAllBytes(), header, "4.0");
			assertEquals(volumeName + "New", header.m_strVolumeName);
			assertEquals(3, header.m_sVolBlockSize);
			assertEquals('A', header.m_cReplicateType);
		}
		page.reset();
		assertEquals(1, server.JPISGetPage_MT(null, JTS, JTS_PORT, CABINET, site, volume.value, tiffIndex.m_nDocIndex,
			"tester", 1, page));
		// Page 1 still reads after the rename and the changes to block size and replicate type.
		assertEquals(10, pageWidth(page.toByteArray()));

		// HCP keeps its objects under retention: the code deletes no block there
		assertEquals(1, server.JPISDeleteVolume(CABINET, volume.value));
		// On the other site types, deleting the volume removes every object of its block.
		assertEquals(type == 3 ? 3 : 0, objects(type, site, label, prefix).size());
	}

	@Test
	public void hcpClientKeepsObjectsAndRefusesAWrongPassword() throws Exception
	{
		// This client talks to the HCP server directly, without the image server, using the user
		// and password the server was started with.
		HCPClient client = new HCPClient(new HCPCredentials(HCP_USER, HCP_PASSWORD), hcp.url());
		File file = tmp.newFile();
		Files.write(file.toPath(), new byte[]{1, 2, 3});
		client.putObject("clientdir", "from file", file);
		client.putObject("clientdir", "from bytes", new byte[]{4, 5});
		assertArrayEquals(new byte[]{1, 2, 3}, client.getObject("clientdir", "from file").getObjectContent().readAllBytes());
		assertEquals(Arrays.asList("from bytes", "from file"), client.listObjects("clientdir"));
		assertTrue(client.listDirectories().contains("clientdir"));

		// A new object is under retention at once, so this delete must fail with 403.
		try
		{
			client.deleteObject("clientdir", "from bytes");
			fail("an object under retention was deleted");
		}
		catch (HCPException e)
		{
			assertEquals(403, e.getStatusCode());
		}
		// Setting retention to 0 lifts it, after which the delete succeeds and the listing drops
		// the name.
		client.setRetention("clientdir", "from bytes", "0");
		client.deleteObject("clientdir", "from bytes");
		assertEquals(Arrays.asList("from file"), client.listObjects("clientdir"));
		try
		{
			client.getObject("clientdir", "from bytes");
			fail("a deleted object was read");
		}
		catch (HCPException e)
		{
			assertEquals(404, e.getStatusCode());
		}

		try
		{
			// A client with a wrong password fails with 403 on its first request.
			new HCPClient(new HCPCredentials(HCP_USER, "wrong"), hcp.url()).listDirectories();
			fail("a wrong password was let in");
		}
		catch (HCPException e)
		{
			assertEquals(403, e.getStatusCode());
		}
	}

	@Test
	public void hcpSiteJobs() throws Exception
	{
		// HCP needs no listening check because its server runs in this process. Each site uses its
		// own SMS port and settings name.
		jobsOnSite(3, site("CloudHCP", 4800), "CloudHCPVolume", "ispack-hcp", "f8");
	}

	@Test
	public void s3SiteJobs() throws Exception
	{
		assumeListening(443);
		jobsOnSite(2, site("CloudS3", 4801), "CloudS3Volume", "ispack-s3", "blocks");
	}

	@Test
	public void azureSiteJobs() throws Exception
	{
		assumeListening(80);
		jobsOnSite(4, site("CloudAzure", 4802), "CloudAzureVolume", "ispack-azure", "blocks");
	}
}
