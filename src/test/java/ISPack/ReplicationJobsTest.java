/*
 * Tests replication, compaction, block moves, locking and catalogue recovery with two sites on one
 * host, on ports 4701 and 4702. Setup empties both sites' SMS folders under the ispack.sms.root
 * property, registers the home and replica sites and registers a connection for home. Each test
 * makes its own volume through volume(), so tests share only the sites and the server. Checks look
 * at block files on disk, whose names CPISGeneral.BuildImageFileName builds, and read documents
 * back through home, the replica or a recovered cabinet.
 */
package ISPack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISDocRepStat;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import NSMS.CSMSRqstr;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Replication to a second site, compaction, moves of volume blocks, and recovery of a catalogue from the SMS. */
public class ReplicationJobsTest
{
	static final String JTS = "localhost";
	static final short JTS_PORT = 2809;
	static final String CABINET = "ReplicationCabinet";
	/**
	 * Ports of the two sites; a site's SMS folder is localhost_<port> under ispack.sms.root.
	 */
	static final short HOME_PORT = 4701;
	static final short REPLICA_PORT = 4702;
	static CImageServer server;
	/**
	 * Site ids filled in by registerSites.
	 */
	static short home;
	static short replica;

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before any test.
	 */
	@BeforeClass
	public static void registerSites() throws Exception
	{
		// the SMS folders of this class's sites start empty
		for (short port : new short[]{HOME_PORT, REPLICA_PORT})
		{
			File sms = new File(System.getProperty("ispack.sms.root"), "localhost_" + port);
			if (sms.exists())
			{
				try (Stream<Path> files = Files.walk(sms.toPath()))
				{
					// Reverse order visits children before their parents, so each folder is
					// already empty when it is deleted.
					files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
			}
		}
		server = new CImageServer(null, JTS, JTS_PORT);
		JPDBShort siteId = new JPDBShort();
		assertEquals(1, server.JPISRegisterSite(CABINET, "localhost", HOME_PORT, "ReplHome", siteId));
		home = siteId.value;
		// The same out-parameter is reused; home took its value on the line before.
		assertEquals(1, server.JPISRegisterSite(CABINET, "localhost", REPLICA_PORT, "ReplReplica", siteId));
		replica = siteId.value;
		// Only the home site gets a registered connection.
		assertEquals(1, server.JPISRegisterConnection(CABINET, home));
	}

	/** A volume on the home site under REPL\name with the replica site under REPL\nameR (none when repType is 'N'). */
	static short volume(String name, char repType)
	{
		// Type 'N' is never sent to the server: it becomes 'L' with zero replicas, while 'A' or
		// 'L' add the replica site with the path REPL\nameR.
		Vector replicas = new Vector();
		if (repType != 'N')
		{
			JPDBISSite site = new JPDBISSite();
			site.m_nId = replica;
			site.m_strPath = "REPL\\" + name + "R";
			replicas.add(site);
		}
		JPDBShort volumeId = new JPDBShort();
		assertEquals(1, server.JPISCreateVolume(CABINET, home, name, (short)1, "REPL\\" + name, repType == 'N' ? 'L' : repType,
			(short)replicas.size(), replicas, volumeId));
		return volumeId.value;
	}

	static byte[] bytes(int size)
	{
		// Seeded by the size, so equal sizes give equal bytes; the tests choose distinct sizes,
		// such as 1000 to 1003, so that each document differs.
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	static JPISIsIndex add(short volume, byte[] data) throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), data);
		JPISIsIndex index = new JPISIsIndex();
		assertEquals(1, server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, file.getPath(),
			new JPDBRecoverDocData(), "tester", index));
		return index;
	}

	/**
	 * Takes cabinet and site as arguments, so it can read the replica copy or the recovered
	 * cabinet as well as home.
	 */
	static byte[] read(String cabinet, short site, JPISIsIndex index)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(1, server.JPISGetDocInFile_MT(null, JTS, JTS_PORT, cabinet, site, index.m_sVolumeId, index.m_nDocIndex,
			"tester", out, new JPDBString()));
		return out.toByteArray();
	}

	/** The file of a volume block on the SMS of the given port. */
	static File blockFile(short port, String path, short volume, int block, short site)
	{
		JPDBString name = new JPDBString();
		// Builds the block file's name from volume, block and site, with zero for the two short
		// arguments and the version string 4.0.
		CPISGeneral.BuildImageFileName(volume, block, site, (short)0, (short)0, "4.0", name);
		return new File(System.getProperty("ispack.sms.root"), "localhost_" + port + "/" + path.replace('\\', '/') + "/"
			+ name.value);
	}

	static boolean contains(File file, byte[] part) throws Exception
	{
		// A non-negative start index means that part occurs somewhere in the file.
		return CPISGeneral.getBinaryStartIndex(Files.readAllBytes(file.toPath()), part, 0) >= 0;
	}

	/** Whether the replica site holds every live document of the volume, as JPISGetVolumeReplicationStatus tells. */
	static boolean replicated(short volume, int documents)
	{
		// Asserts the document count on home and that exactly one replica site, the replica, is
		// reported, then returns that site's status flag.
		JPDBInteger onHome = new JPDBInteger();
		JPDBInteger replicas = new JPDBInteger();
		Vector stats = new Vector();
		assertEquals(1, server.JPISGetVolumeReplicationStatus(CABINET, volume, new JPDBShort(), onHome, replicas, stats));
		assertEquals(documents, onHome.value);
		assertEquals(1, replicas.value);
		JPISDocRepStat stat = (JPISDocRepStat)stats.get(0);
		assertEquals(replica, stat.m_sSiteId);
		return stat.m_bDocStatus;
	}

	/** The document's copy lies in the replica site's (only) block of the volume and is read back through that site. */
	static void assertOnReplica(String name, JPISIsIndex index, byte[] data) throws Exception
	{
		// Expects exactly one file in the replica folder volume() named for the volume.
		File[] blocks = new File(System.getProperty("ispack.sms.root"), "localhost_" + REPLICA_PORT + "/REPL/" + name + "R")
			.listFiles();
		assertEquals(1, blocks.length);
		assertTrue(contains(blocks[0], data));
		assertArrayEquals(data, read(CABINET, replica, index));
	}

	@Test
	public void addingADocumentCopiesItToTheReplica() throws Exception
	{
		// On an 'A' volume, adds copy the document to the replica without a separate replicate
		// call.
		short volume = volume("ReplAdd", 'A');
		byte[] data = bytes(5000);
		JPISIsIndex index = add(volume, data);
		assertOnReplica("ReplAdd", index, data);

		byte[] buffer = bytes(700);
		JPISIsIndex fromBuffer = new JPISIsIndex();
		CPISDocumentTxn.AddDocumentFromBuffer(null, JTS, JTS_PORT, CABINET, volume, buffer, new JPDBRecoverDocData(), "tester",
			fromBuffer);
		assertOnReplica("ReplAdd", fromBuffer, buffer);
		// The status then covers both documents, the file add and the buffer add.
		assertTrue(replicated(volume, 2));
	}

	@Test
	public void addsAtTheSameTimeEachCopyTheirOwnDocument() throws Exception
	{
		final short volume = volume("ReplConcurrent", 'A');
		// 24 documents over 6 threads: thread t adds documents t, t + 6, t + 12 and t + 18, so
		// each slot is written by one thread only.
		final byte[][] data = new byte[24][];
		final File[] files = new File[data.length];
		final JPISIsIndex[] indexes = new JPISIsIndex[data.length];
		final int[] codes = new int[data.length];
		for (int i = 0; i < data.length; i++)
		{
			// Sizes 6000 to 6023 give each document different bytes.
			data[i] = bytes(6000 + i);
			files[i] = tmp.newFile();
			Files.write(files[i].toPath(), data[i]);
			indexes[i] = new JPISIsIndex();
		}
		Thread[] callers = new Thread[6];
		for (int t = 0; t < callers.length; t++)
		{
			final int first = t;
			callers[t] = new Thread()
			{
				public void run()
				{
					for (int i = first; i < data.length; i += callers.length)
					{
						// Codes are stored and checked after the joins, since a failed assertion
						// inside another thread would not fail the test.
						codes[i] = server.JPISAddDocument_MT(null, JTS, JTS_PORT, CABINET, volume, files[i].getPath(),
							new JPDBRecoverDocData(), "tester", indexes[i]);
					}
				}
			};
			callers[t].start();
		}
		// join waits for every add and makes the threads' writes to codes and indexes visible to
		// this thread.
		for (Thread caller : callers)
		{
			caller.join();
		}
		for (int i = 0; i < data.length; i++)
		{
			assertEquals(1, codes[i]);
			assertArrayEquals(data[i], read(CABINET, replica, indexes[i]));
		}
		assertTrue(replicated(volume, data.length));
	}

	@Test
	public void volumesAndVolumeBlocksAreReplicated() throws Exception
	{
		// On an 'L' volume a plain add does not reach the replica, as the assertFalse before each
		// replicate call shows.
		short volume = volume("ReplVolume", 'L');
		byte[][] data = {bytes(1000), bytes(1001), bytes(1002), bytes(1003)};
		JPISIsIndex[] indexes = new JPISIsIndex[data.length];
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		for (int i = 0; i < data.length; i++)
		{
			indexes[i] = add(volume, data[i]);
			assertFalse(replicated(volume, i + 1));
			// Each document is replicated by a different call: the whole volume, the volume with
			// lock out-parameters, block 0, and block 0 with lock out-parameters.
			switch (i)
			{
				case 0: assertEquals(1, server.JPISReplicateVolume(CABINET, volume, replica)); break;
				case 1: assertEquals(1, server.JPISReplicateVolume(CABINET, volume, replica, 5, lockBy, procId)); break;
				case 2: assertEquals(1, server.JPISReplicateVolumeBlock(CABINET, volume, replica, 0)); break;
				default: assertEquals(1, server.JPISReplicateVolumeBlock(CABINET, volume, replica, 0, 5, lockBy, procId));
			}
			assertTrue(replicated(volume, i + 1));
			assertOnReplica("ReplVolume", indexes[i], data[i]);
		}
	}

	@Test
	public void eachFormOfReplicateDocumentCopiesTheDocument() throws Exception
	{
		short volume = volume("ReplDoc", 'L');
		byte[][] data = {bytes(2000), bytes(2001), bytes(2002), bytes(2003)};
		JPISIsIndex[] indexes = new JPISIsIndex[data.length];
		for (int i = 0; i < data.length; i++)
		{
			indexes[i] = add(volume, data[i]);
		}
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		// The two _MT forms give the home host and port in different argument positions.
		CPISDocumentTxn.ReplicateDocument_MT(null, "localhost", HOME_PORT, JTS, JTS_PORT, null, null, "localhost",
			REPLICA_PORT, CABINET, indexes[0], replica, 5, false, null, new JPDBString(), lockBy, procId);
		CPISDocumentTxn.ReplicateDocument_MT(null, JTS, JTS_PORT, null, "localhost", HOME_PORT, null, "localhost",
			REPLICA_PORT, CABINET, indexes[1], replica, 5, false, null, new JPDBString(), lockBy, procId);
		CPISDocumentTxn.ReplicateDocument(CABINET, indexes[2], replica, 5, new JPDBString(), lockBy, procId);
		// The last form takes an SMS connection that the caller opens to the replica and closes
		// afterwards.
		CSMSRqstr replicaSms = new CSMSRqstr();
		CPISIOInterface.ISConnectToRemoteSMS_MT(replicaSms, "localhost", REPLICA_PORT, false, null);
		CPISDocumentTxn.ReplicateDocumentWithConnection(CABINET, indexes[3], replica, replicaSms, 5, new JPDBString(), lockBy,
			procId);
		CPISIOInterface.ISDisconnectFromRemoteSMS_MT(replicaSms, false, null);
		assertTrue(replicated(volume, data.length));
		for (int i = 0; i < data.length; i++)
		{
			assertOnReplica("ReplDoc", indexes[i], data[i]);
		}
	}

	@Test
	public void replicatingToASiteThatIsNoReplicaIsRefused() throws Exception
	{
		// An 'N' volume has no replica site, so both calls return -4007.
		short volume = volume("ReplNone", 'N');
		add(volume, bytes(300));
		assertEquals(-4007, server.JPISReplicateVolume(CABINET, volume, replica));
		assertEquals(-4007, server.JPISReplicateVolumeBlock(CABINET, volume, replica, 0));
	}

	/** Deletes the document in the middle of three, compacts with the call given and checks the block file. */
	static void compactAway(short volume, String how) throws Exception
	{
		// Sizes add how.length(), so each call on the same volume stores different bytes; "block"
		// gives 3005, 4005 and 5005.
		byte[][] data = {bytes(3000 + how.length()), bytes(4000 + how.length()), bytes(5000 + how.length())};
		JPISIsIndex[] indexes = new JPISIsIndex[data.length];
		for (int i = 0; i < data.length; i++)
		{
			indexes[i] = add(volume, data[i]);
		}
		// Block 0 of the volume on home, measured before the deletion.
		File block = blockFile(HOME_PORT, "REPL\\ReplCompact", volume, 0, home);
		long before = block.length();
		assertEquals(1, server.JPISDeleteDoc(CABINET, indexes[1]));
		switch (how)
		{
			case "volume": assertEquals(1, server.JPISCompactVolume(CABINET, volume, home)); break;
			case "block": assertEquals(1, server.JPISCompactVolumeBlock(CABINET, volume, 0, home)); break;
			default: assertEquals(1, server.JPISCompactVolumeBlock(CABINET, volume, 0, home, 5, new JPDBInteger(),
				new JPDBShort()));
		}
		// Compaction shrinks the block by the deleted document's length plus 965 bytes; for
		// "volume" that is 4006 + 965 = 4971.
		assertEquals(before - 965 - data[1].length, block.length());
		assertFalse(contains(block, data[1]));
		assertArrayEquals(data[0], read(CABINET, home, indexes[0]));
		assertArrayEquals(data[2], read(CABINET, home, indexes[2]));
	}

	@Test
	public void compactionDropsTheDeletedDocuments() throws Exception
	{
		// The three calls share one volume; each measures its own starting length, so earlier
		// documents do not upset the arithmetic.
		short volume = volume("ReplCompact", 'N');
		compactAway(volume, "volume");
		compactAway(volume, "block");
		compactAway(volume, "block of a user");
	}

	@Test
	public void volumeBlocksAreMoved() throws Exception
	{
		short volume = volume("ReplMove", 'N');
		byte[] data = bytes(6000);
		JPISIsIndex index = add(volume, data);
		// After the move the old file is gone, the new folder's block holds the data, and the
		// document still reads back.
		assertEquals(1, server.JPISMoveVolBlock(CABINET, volume, 0, home, "REPL\\Moved1"));
		assertFalse(blockFile(HOME_PORT, "REPL\\ReplMove", volume, 0, home).exists());
		assertTrue(contains(blockFile(HOME_PORT, "REPL\\Moved1", volume, 0, home), data));
		assertArrayEquals(data, read(CABINET, home, index));
		// The second form moves the block again, this time into a folder outside REPL.
		assertEquals(1, server.JPISMoveVolBlock(CABINET, volume, 0, home, "MOVED\\Moved2", 5, new JPDBInteger(),
			new JPDBShort()));
		assertFalse(blockFile(HOME_PORT, "REPL\\Moved1", volume, 0, home).exists());
		assertTrue(contains(blockFile(HOME_PORT, "MOVED\\Moved2", volume, 0, home), data));
		assertArrayEquals(data, read(CABINET, home, index));
	}

	@Test
	public void movingABlockLockedByAnotherUserIsRefused() throws Exception
	{
		short volume = volume("ReplLocked", 'N');
		add(volume, bytes(100));
		JPDBInteger lockBy = new JPDBInteger();
		JPDBShort procId = new JPDBShort();
		// Locks block 0 as user 7 with process 3.
		assertEquals(1, server.JPISLockObject(CABINET, volume, 0, home, 7, (short)3, lockBy, procId, new JPDBInteger()));
		// Reset so that reading 7 and 3 afterwards proves the refused move reported the lock
		// holder.
		lockBy.value = procId.value = 0;
		// The move by user 8 returns -4006 and leaves the block file where it was.
		assertEquals(-4006, server.JPISMoveVolBlock(CABINET, volume, 0, home, "REPL\\Elsewhere", 8, lockBy, procId));
		assertEquals(7, lockBy.value);
		assertEquals(3, procId.value);
		assertTrue(blockFile(HOME_PORT, "REPL\\ReplLocked", volume, 0, home).exists());
		// Unlocks block 0 again as user 7.
		assertEquals(1, server.JPISUNLockObject(CABINET, volume, 0, home, 7, new JPDBInteger()));
	}

	@Test
	public void aLostCatalogueIsRecoveredFromTheSms() throws Exception
	{
		JPDBString name = new JPDBString();
		// The converted site id names the registration file Site<name>.Reg, which must exist in
		// home's SMS folder.
		CPISGeneral.ConvertTo36(home, name);
		assertTrue(new File(System.getProperty("ispack.sms.root"), "localhost_" + HOME_PORT + "/Site" + name.value + ".Reg")
			.isFile());
		short volume = volume("ReplRecover", 'N');
		byte[][] data = {bytes(7000), bytes(7001)};
		JPISIsIndex[] indexes = {add(volume, data[0]), add(volume, data[1])};

		// A cabinet name used nowhere else, rebuilt only from what home's SMS holds.
		String lost = CABINET + "Recovered";
		JPDBString siteName = new JPDBString();
		siteName.value = "ReplHome";
		// Recovers the site into the new cabinet under its known name; the site list then has one
		// site, on home's port.
		assertEquals(1, server.JPISRecoverSite(lost, home, "localhost", HOME_PORT, siteName));
		JPDBInteger count = new JPDBInteger();
		Vector sites = new Vector();
		assertEquals(1, server.JPISGetSitesList(lost, count, sites));
		assertEquals(1, count.value);
		assertEquals(HOME_PORT, ((JPDBISSite)sites.get(0)).m_nPortId);

		// Recovers block 0 of the volume by its REPL path and file name, after which both
		// documents read back through the new cabinet with their original indexes.
		assertEquals(1, server.JPISRecoverVolBlock(lost, "REPL\\ReplRecover\\" + blockFile(HOME_PORT, "", volume, 0, home)
			.getName()));
		for (int i = 0; i < data.length; i++)
		{
			assertArrayEquals(data[i], read(lost, home, indexes[i]));
		}
	}
}
