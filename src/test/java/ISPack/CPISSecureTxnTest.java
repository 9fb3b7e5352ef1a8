/*
 * Round-trips a 10000-byte file through CPISSecureTxn.EncryptDoc_MT and DecryptDoc_MT with AES,
 * each reading one path and writing another. It checks three things: the same key gives the bytes
 * back, the encrypted file differs from the plain one, and another key does not give them back.
 */
package ISPack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import ISPack.ISUtil.JPISException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CPISSecureTxnTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File writePlain() throws Exception
	{
		byte[] data = new byte[10000];
		// A fixed seed gives every test the same plain bytes.
		new Random(7).nextBytes(data);
		File plain = tmp.newFile("plain.tif");
		Files.write(plain.toPath(), data);
		return plain;
	}

	@Test
	public void decryptGivesBackTheEncryptedFile() throws Exception
	{
		File plain = writePlain();
		File enc = new File(tmp.getRoot(), "enc");
		File dec = new File(tmp.getRoot(), "dec");
		CPISSecureTxn.EncryptDoc_MT(plain.getPath(), "AES", "volume key", enc.getPath());
		CPISSecureTxn.DecryptDoc_MT(enc.getPath(), "AES", "volume key", dec.getPath());
		assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(dec.toPath()));
	}

	@Test
	public void encryptedFileDiffersFromPlain() throws Exception
	{
		File plain = writePlain();
		File enc = new File(tmp.getRoot(), "enc");
		CPISSecureTxn.EncryptDoc_MT(plain.getPath(), "AES", "volume key", enc.getPath());
		assertFalse(Arrays.equals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(enc.toPath())));
	}

	@Test
	public void wrongKeyDoesNotGiveTheFileBack() throws Exception
	{
		File plain = writePlain();
		File enc = new File(tmp.getRoot(), "enc");
		File dec = new File(tmp.getRoot(), "dec");
		CPISSecureTxn.EncryptDoc_MT(plain.getPath(), "AES", "volume key", enc.getPath());
		try
		{
			// A wrong key may either throw JPISException, which ends the test as passed, or write
			// output, which must then differ from the plain file.
			CPISSecureTxn.DecryptDoc_MT(enc.getPath(), "AES", "other key", dec.getPath());
		}
		catch (JPISException e)
		{
			return;
		}
		assertFalse(Arrays.equals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(dec.toPath())));
	}
}
