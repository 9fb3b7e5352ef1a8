/*
 * Drives volume administration and report calls of CImageServer and checks their results in
 * returned holders, in block files under the ispack.sms.root directory, and in block headers read
 * back from those files. registerSites runs once: it clears each site's block directory, registers
 * a home site and a replica site in one cabinet, and opens a connection to the home site. Each
 * test then creates its own volume on the home site through volume() and adds zero-filled
 * documents through add(). Status 1 marks success throughout; the negative codes asserted are the
 * refusals expected for bad requests.
 */
package ISPack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISDocRepStat;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISRecoverVolBlock;
import ISPack.ISUtil.JPISVolumeInfo;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import NSMS.SMSVolumeInfo;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Vector;
import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Volume administration and reports as a caller runs them through CImageServer. */
public class VolumeJobsTest
{
	static final String JTS = "localhost";
	static final short JTS_PORT = 2809;
	static final String CABINET = "VolumeCabinet";
	static final short HOME_PORT = 4301;
	static final short REPLICA_PORT = 4302;
	/**
	 * The server and both site ids are shared by every test. The cabinet outlives each test, so
	 * every test must use a volume name of its own.
	 */
	static CImageServer server;
	static short home;
	static short replica;

	/**
	 * Gives each test fresh files to hold documents and retrieved copies.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void registerSites() throws Exception
	{
		for (short port : new short[]{HOME_PORT, REPLICA_PORT})
		{
			// block files left by an earlier run would keep their old length
			FileUtils.deleteDirectory(new File(System.getProperty("ispack.sms.root"), "localhost_" + port));
		}
		server = new CImageServer(null, JTS, JTS_PORT);
		JPDBShort siteId = new JPDBShort();
		// The siteId holder is reused for both registrations, so home must be read before the
		// second call overwrites it.
		assertEquals(1, server.JPISRegisterSite(CABINET, "localhost", HOME_PORT, "VolumeHome", siteId));
		home = siteId.value;
		assertEquals(1, server.JPISRegisterSite(CABINET, "localhost", REPLICA_PORT, "VolumeReplica", siteId));
		replica = siteId.value;
		assertEquals(1, server.JPISRegisterConnection(CABINET, home));
	}

	/**
	 * Creates a volume on the home site with block size 1, replicate type 'L' and no replica list,
	 * and returns its id. A name that is already taken fails the assertion, because creation then
	 * answers -4004.
	 */
	static short volume(String name, String path)
	{
		JPDBShort volumeId = new JPDBShort();
		assertEquals(1, server.JPISCreateVolume(CABINET, home, name, (short)1, path, 'L', (short)0, new Vector(), volumeId));
		return volumeId.value;
	}

	/**
	 * Writes size zero bytes to a new temporary file and stores it in the volume as user "tester".
	 * The returned index carries m_nDocIndex, which later retrieval and delete calls need.
	 */
	JPISIsIndex add(short volume, int size) throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), new byte[size]);
		JPISIsIndex index = new JPISIsIndex();
		assertEquals(1, server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, file.getPath(),
			new JPDBRecoverDocData(), "tester", index));
		return index;
	}

	/**
	 * Expected path of a block file: the root, then localhost_<port>, then path with backslashes
	 * turned to slashes, then the name BuildImageFileName gives for version "4.0". For example,
	 * port 4301 and "VOLJOBS\\Change" give localhost_4301/VOLJOBS/Change/<name>.
	 */
	static File blockFile(short port, String path, short volume, int block, short site)
	{
		JPDBString name = new JPDBString();
		CPISGeneral.BuildImageFileName(volume, block, site, (short)0, (short)0, "4.0", name);
		return new File(System.getProperty("ispack.sms.root"), "localhost_" + port + "/" + path.replace('\\', '/') + "/"
			+ name.value);
	}

	/**
	 * Reads the whole block file and decodes its volume block header using version "4.0".
	 */
	static JPISRecoverVolBlock header(File block) throws Exception
	{
		JPISRecoverVolBlock info = new JPISRecoverVolBlock();
		CPISGeneral.ConvertByteArrayToVolBlockInfo(Files.readAllBytes(block.toPath()), info, "4.0");
		return info;
	}

	static Vector sitesOf(short volume)
	{
		Vector sites = new Vector();
		assertEquals(1, server.JPISGetSitesForVolume(CABINET, volume, new JPDBInteger(), sites));
		return sites;
	}

	/**
	 * A negative sortOrder selects the overload without a sort argument. Blocks are listed for the
	 * home site only, and the reported count must match the rows returned.
	 */
	static Vector blocksOf(short volume, int sortOrder)
	{
		JPDBInteger count = new JPDBInteger();
		Vector blocks = new Vector();
		assertEquals(1, sortOrder < 0 ? server.JPISGetVolumeBlocksList(CABINET, volume, home, count, blocks)
			: server.JPISGetVolumeBlocksList(CABINET, volume, home, count, blocks, sortOrder));
		assertEquals(blocks.size(), count.value);
		return blocks;
	}

	@Test
	public void volumeChangesShowInAttributesAndBlockHeaders() throws Exception
	{
		short volume = volume("VolChange", "VOLJOBS\\Change");
		JPISIsIndex doc = add(volume, 500);
		assertEquals(1, server.JPISRenameVolume(CABINET, volume, "VolChanged"));
		assertEquals(1, server.JPISChangeVolBlockSize(CABINET, volume, (short)3));
		assertEquals(1, server.JPISChangeReplicateType(CABINET, volume, 'S'));
		assertEquals(1, server.JPISChangeDefVolumePath(CABINET, volume, home, "VOLJOBS\\Moved"));

		JPDBShort homeSite = new JPDBShort();
		JPDBString name = new JPDBString();
		JPDBShort size = new JPDBShort();
		JPDBChar type = new JPDBChar();
		JPDBString path = new JPDBString();
		assertEquals(1, server.JPISGetVolumeAttributes(CABINET, volume, homeSite, new JPDBString(), name, size, type, path));
		assertEquals(home, homeSite.value);
		assertEquals("VolChanged", name.value);
		assertEquals(3, size.value);
		assertEquals('S', type.value);
		assertEquals("VOLJOBS\\Moved", path.value);

		// Block 0, made with the volume, must have left the old default path and must carry the
		// new attributes in its header at the new one.
		assertFalse(blockFile(HOME_PORT, "VOLJOBS\\Change", volume, 0, home).exists());
		JPISRecoverVolBlock header = header(blockFile(HOME_PORT, "VOLJOBS\\Moved", volume, 0, home));
		assertEquals("VolChanged", header.m_strVolumeName);
		assertEquals(3, header.m_sVolBlockSize);
		assertEquals('S', header.m_cReplicateType);
		assertEquals("VOLJOBS\\Moved", header.m_strDefVolumePath);
		File back = tmp.newFile();
		// Retrieving the 500 bytes shows that the document still reads correctly after its block
		// file moved and its header was rewritten.
		assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, CABINET, home, volume, doc.m_nDocIndex, "tester",
			back.getPath(), new JPDBString()));
		assertEquals(500, back.length());
	}

	@Test
	public void replicaSitesComeAndGo()
	{
		short volume = volume("VolReplica", "VOLJOBS\\Replica");
		assertEquals(1, server.JPISAddSiteForVolReplication(CABINET, volume, replica, "VOLREP\\Replica"));
		Vector sites = sitesOf(volume);
		assertEquals(2, sites.size());
		// The home site comes first and the added replica second, carrying the replicate path
		// given and its own port.
		assertEquals(home, ((JPDBISSite)sites.get(0)).m_nId);
		JPDBISSite added = (JPDBISSite)sites.get(1);
		assertEquals(replica, added.m_nId);
		assertEquals("VOLREP\\Replica", added.m_strPath);
		assertEquals(REPLICA_PORT, added.m_nPortId);

		// Block id 1 follows the home site's block 0. A new block holds only its 433-byte header.
		assertEquals(1, server.JPISCreateVolBlock(CABINET, volume, replica));
		File block = blockFile(REPLICA_PORT, "VOLREP\\Replica", volume, 1, replica);
		assertEquals(433, block.length());

		assertEquals(1, server.JPISDeleteVolumeReplica(CABINET, volume, replica));
		sites = sitesOf(volume);
		assertEquals(1, sites.size());
		assertEquals(home, ((JPDBISSite)sites.get(0)).m_nId);
		// Deleting the replica removes its block file as well as its catalogue entry.
		assertFalse(block.exists());
	}

	@Test
	public void blocksAreCreatedLockedAndDeleted() throws Exception
	{
		short volume = volume("VolBlocks", "VOLJOBS\\Blocks");
		assertEquals(1, server.JPISCreateVolBlock(CABINET, volume, home));
		File block = blockFile(HOME_PORT, "VOLJOBS\\Blocks", volume, 1, home);
		assertEquals("VolBlocks", header(block).m_strVolumeName);
		add(volume, 100);
		// The add goes into block 1, the newest home block, so the file grows to 433 header + 965
		// document header + 100 data bytes = 1498.
		assertEquals(433 + 965 + 100, block.length());

		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort forProc = new JPDBShort();
		// User 7 locks block 1 for process 2. User 8's attempt is then refused with -4006, and the
		// holder (7) and its process (2) come back in lockBy and forProc. After the unlock, user 8
		// can take the lock.
		assertEquals(1, server.JPISLockObject(CABINET, volume, 1, home, 7, (short)2, lockBy, forProc, new JPDBInteger()));
		JPDBInteger status = new JPDBInteger();
		assertEquals(-4006, server.JPISLockObject(CABINET, volume, 1, home, 8, (short)3, lockBy, forProc, status));
		assertEquals(-4006, status.value);
		assertEquals(7, lockBy.value);
		assertEquals(2, forProc.value);
		assertEquals(1, server.JPISUNLockObject(CABINET, volume, 1, home, 7, new JPDBInteger()));
		assertEquals(1, server.JPISLockObject(CABINET, volume, 1, home, 8, (short)3, lockBy, forProc, new JPDBInteger()));
		assertEquals(8, lockBy.value);

		// Deleting the volume removes its block files, leaving the directory empty, and the volume
		// id becomes unknown (-4002).
		assertEquals(1, server.JPISDeleteVolume(CABINET, volume));
		assertEquals(0, block.getParentFile().list().length);
		assertEquals(-4002, server.JPISGetVolumeAttributes(CABINET, volume, new JPDBShort(), new JPDBString(),
			new JPDBString(), new JPDBShort(), new JPDBChar(), new JPDBString()));
	}

	@Test
	public void volumeReportsAnswerFromTheCatalogue() throws Exception
	{
		short volume = volume("VolReport", "VOLJOBS\\Report");
		assertEquals(1, server.JPISAddSiteForVolReplication(CABINET, volume, replica, "VOLREP\\Report"));

		JPDBInteger count = new JPDBInteger();
		Vector volumes = new Vector();
		assertEquals(1, server.JPISGetVolumesList(CABINET, count, volumes));
		assertEquals(volumes.size(), count.value);
		// Other tests' volumes may appear in the list too, so the entry is picked out by id.
		JPISVolumeInfo listed = (JPISVolumeInfo)volumes.stream()
			.filter(v -> ((JPISVolumeInfo)v).m_sVolumeId == volume).findFirst().get();
		assertEquals("VolReport", listed.m_strVolumeName);
		assertEquals(home, listed.m_sHomeSite);
		assertEquals("VOLJOBS\\Report", listed.m_strDefVolumePath);

		JPDBShort id = new JPDBShort();
		assertEquals(1, server.JPISGetVolumeIdFromName(CABINET, "VolReport", id));
		assertEquals(volume, id.value);

		JPDBShort homeSite = new JPDBShort();
		JPDBInteger docs = new JPDBInteger();
		JPDBInteger replicas = new JPDBInteger();
		Vector status = new Vector();
		assertEquals(1, server.JPISGetVolumeReplicationStatus(CABINET, volume, homeSite, docs, replicas, status));
		// With no documents, the replica's entry reports m_bDocStatus true. After two adds with no
		// replication, home counts 2 and the replica's entry turns false.
		assertEquals(0, docs.value);
		assertTrue(((JPISDocRepStat)status.get(0)).m_bDocStatus);
		add(volume, 10);
		add(volume, 20);
		assertEquals(1, server.JPISGetVolumeReplicationStatus(CABINET, volume, homeSite, docs, replicas, status));
		assertEquals(home, homeSite.value);
		assertEquals(2, docs.value);
		assertEquals(1, replicas.value);
		JPISDocRepStat stat = (JPISDocRepStat)status.get(0);
		assertEquals(replica, stat.m_sSiteId);
		assertFalse(stat.m_bDocStatus);
	}

	@Test
	public void dataReportsSumTheStoredDocuments() throws Exception
	{
		short volume = volume("VolData", "VOLJOBS\\Data");
		JPISIsIndex first = add(volume, 100);
		JPISIsIndex second = add(volume, 200);
		add(volume, 300);

		JPDBInteger sum = new JPDBInteger();
		// 100 + 200 + 300 = 600 on home. The replica holds no copies, so it sums to 0.
		assertEquals(1, server.JPISGetDataReport(CABINET, volume, home, sum));
		assertEquals(600, sum.value);
		assertEquals(1, server.JPISGetDataReport(CABINET, volume, replica, sum));
		assertEquals(0, sum.value);
		// LocalDate.toString yields the yyyy-MM-dd form. Documents added today fall inside
		// yesterday..today and outside 2000-01-01..yesterday.
		String today = LocalDate.now().toString();
		String yesterday = LocalDate.now().minusDays(1).toString();
		assertEquals(1, server.JPISGetPeriodicDataReport(CABINET, volume, home, yesterday, today, sum));
		assertEquals(600, sum.value);
		assertEquals(1, server.JPISGetPeriodicDataReport(CABINET, volume, home, "2000-01-01", yesterday, sum));
		assertEquals(0, sum.value);

		JPDBInteger size = new JPDBInteger();
		assertEquals(1, server.JPISGetDocSize(CABINET, second, size));
		assertEquals(200, size.value);

		// The count argument matches the two indexes listed. Afterwards both report -4003 and only
		// the 300-byte document is summed.
		assertEquals(1, server.JPISDeleteDocumentList(CABINET, 2, new Vector(Arrays.asList(first, second))));
		assertEquals(-4003, server.JPISGetDocSize(CABINET, first, size));
		assertEquals(-4003, server.JPISGetDocSize(CABINET, second, size));
		assertEquals(1, server.JPISGetDataReport(CABINET, volume, home, sum));
		assertEquals(300, sum.value);
	}

	@Test
	public void blockReportsListWhatIsStored() throws Exception
	{
		short volume = volume("VolList", "VOLJOBS\\List");
		assertEquals(1, server.JPISAddSiteForVolReplication(CABINET, volume, replica, "VOLREP\\List"));
		add(volume, 1000);
		assertEquals(1, server.JPISCreateVolBlock(CABINET, volume, home));

		Vector blocks = blocksOf(volume, -1);
		assertEquals(2, blocks.size());
		JPISFileParams first = (JPISFileParams)blocks.get(0);
		assertEquals(0, first.m_sVolBlockId);
		assertEquals(home, first.m_sSiteId);
		// Block 0 holds the 1000-byte document, so its reported size equals the file's length on
		// disk (433 + 965 + 1000 = 2398). Its documents start right after the 433-byte header.
		assertEquals(blockFile(HOME_PORT, "VOLJOBS\\List", volume, 0, home).length(), first.m_nFileSize);
		assertEquals(433, first.m_nDocStart);
		assertEquals(1, ((JPISFileParams)blocks.get(1)).m_sVolBlockId);
		assertEquals(433, ((JPISFileParams)blocks.get(1)).m_nFileSize);
		// sortOrder 1 lists block ids in descending order.
		blocks = blocksOf(volume, 1);
		assertEquals(1, ((JPISFileParams)blocks.get(0)).m_sVolBlockId);
		assertEquals(0, ((JPISFileParams)blocks.get(1)).m_sVolBlockId);

		JPDBInteger count = new JPDBInteger();
		blocks = new Vector();
		// Only block 0 holds a document without a replica copy. Block 1 is empty, so it is not
		// listed.
		assertEquals(1, server.JPISGetVolumeBlocksListForReplication(CABINET, volume, replica, count, blocks));
		assertEquals(1, count.value);
		assertEquals(0, ((JPISFileParams)blocks.get(0)).m_sVolBlockId);

		JPDBShort labels = new JPDBShort();
		Vector list = new Vector();
		assertEquals(1, server.JPISGetSMSLabels(CABINET, home, labels, list));
		// Labels must equal the sorted names of the directories under the home site's root. The
		// volume created here guarantees that VOLJOBS is among them.
		String[] onDisk = new File(System.getProperty("ispack.sms.root"), "localhost_" + HOME_PORT).list(
			(dir, name) -> new File(dir, name).isDirectory());
		Arrays.sort(onDisk);
		assertEquals(onDisk.length, labels.value);
		assertArrayEquals(onDisk, list.stream().map(v -> ((SMSVolumeInfo)v).label).toArray());
		assertTrue(Arrays.asList(onDisk).contains("VOLJOBS"));
	}

	@Test
	public void mistakesAreRefused()
	{
		volume("VolTaken", "VOLJOBS\\Taken");
		// A taken name is refused even when a different path is given.
		assertEquals(-4004, server.JPISCreateVolume(CABINET, home, "VolTaken", (short)1, "VOLJOBS\\Taken2", 'L', (short)0,
			new Vector(), new JPDBShort()));
		assertEquals(-4002, server.JPISGetVolumeIdFromName(CABINET, "NoSuchVolume", new JPDBShort()));
		assertEquals(-4002, server.JPISGetVolumeAttributes(CABINET, (short)999, new JPDBShort(), new JPDBString(),
			new JPDBString(), new JPDBShort(), new JPDBChar(), new JPDBString()));
	}
}
