package ISPack;

import ISPack.ISUtil.JPISException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Image Server's standard document encryption: a document file is encrypted into (or decrypted out of)
 * another file with the algorithm and the key of the volume (NGOISGetVolumeAttributes). The algorithm is a
 * javax.crypto transformation ("AES", "DESede", "AES/CBC/PKCS5Padding"...); its secret key is the SHA-256 of
 * the key string, cut to the key size of the algorithm. A mode with an IV writes the IV ahead of the data.
 */
public class CPISSecureTxn
{
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Only static methods; no instances are made.
	 */
	private CPISSecureTxn(){}

	/**
	 * Encrypts a file into another file.
	 *
	 * @param	FileName			the plain document file
	 * @param	PasswordAlgorithm	the volume's encryption algorithm
	 * @param	EncrKey				the volume's encryption key
	 * @param	EFileName			the encrypted file to write
	 * @exception	JPISException	-6004 if the plain file is missing, -7000 if encryption fails
	 */
	public static void EncryptDoc_MT(String FileName, String PasswordAlgorithm, String EncrKey, String EFileName)
		throws JPISException
	{
		// Failures are logged and thrown as JPISException; nothing else escapes.
		CryptFile("EncryptDoc_MT", Cipher.ENCRYPT_MODE, FileName, PasswordAlgorithm, EncrKey, EFileName);
	}

	/**
	 * Decrypts a file written by EncryptDoc_MT into another file.
	 *
	 * @param	EFileName			the encrypted document file
	 * @param	PasswordAlgorithm	the volume's encryption algorithm
	 * @param	EncrKey				the volume's encryption key
	 * @param	DFileName			the plain file to write
	 * @exception	JPISException	-6004 if the encrypted file is missing, -7000 if decryption fails
	 */
	public static void DecryptDoc_MT(String EFileName, String PasswordAlgorithm, String EncrKey, String DFileName)
		throws JPISException
	{
		CryptFile("DecryptDoc_MT", Cipher.DECRYPT_MODE, EFileName, PasswordAlgorithm, EncrKey, DFileName);
	}

	/**
	 * Shared by both directions; nMode picks encrypt or decrypt.
	 */
	private static void CryptFile(String strPlace, int nMode, String strInFile, String strAlgorithm,
		String strKey, String strOutFile) throws JPISException
	{
		String message;
		// A directory or a missing path both fail here with -6004, before any output file is
		// touched.
		if (!new File(strInFile).isFile())
		{
			message = "Specified file " + strInFile + " not found.";
			CPISGeneral.ErrorLog_MT(4, -6004, strPlace, message, false, null);
			throw new JPISException(-6004, strPlace + " : " + message);
		}
		boolean bDone = false;
		File oOutFile = new File(strOutFile);
		File oTarget = null;
		// Opening a FileOutputStream on the input file would truncate it before it is read, so a
		// same-file call writes into a temporary file. The temporary file sits in the same
		// directory so the move stays on one file system.
		try
		{
			// the same file in and out: write into a file beside it, which then takes its place
			if (oOutFile.exists() && Files.isSameFile(oOutFile.toPath(), Paths.get(strInFile)))
				oTarget = File.createTempFile("ISCrypt", null, oOutFile.getAbsoluteFile().getParentFile());
			else
				oTarget = oOutFile;
			try (InputStream in = new FileInputStream(strInFile);
				OutputStream out = new FileOutputStream(oTarget))
			{
				// An unknown transformation fails here with -7000, after the output file has been
				// created; the finally block removes it.
				Cipher cipher = Cipher.getInstance(strAlgorithm);
				SecretKeySpec key = BuildKey(strAlgorithm, strKey);
				if (nMode == Cipher.ENCRYPT_MODE)
				{
					// With ECB or no mode getIV() is null and nothing is written. For
					// "AES/CBC/PKCS5Padding" the 16-byte random IV leads the file.
					cipher.init(nMode, key);
					byte[] iv = cipher.getIV();
					if (iv != null)
						out.write(iv);
				}
				else if (UsesIv(strAlgorithm))
				{
					// The IV is one block long: 16 bytes for AES, 8 for DES and DESede. A file
					// shorter than that gives a short IV, and init fails with -7000.
					byte[] iv = in.readNBytes(cipher.getBlockSize());
					cipher.init(nMode, key, new IvParameterSpec(iv));
				}
				else
					cipher.init(nMode, key);

				byte[] buf = new byte[BUFFER_SIZE];
				int nRead;
				while ((nRead = in.read(buf)) != -1)
				{
					// update returns null while the input so far does not fill a block.
					byte[] outBuf = cipher.update(buf, 0, nRead);
					if (outBuf != null)
						out.write(outBuf);
				}
				// doFinal adds the padding when encrypting. When decrypting it checks the padding,
				// so a wrong key often fails here with -7000.
				out.write(cipher.doFinal());
			}
			if (oTarget != oOutFile)
				Files.move(oTarget.toPath(), oOutFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// Set only after the move, so any failure before it removes the target.
			bDone = true;
		}
		catch (GeneralSecurityException | IOException e)
		{
			message = e.getMessage();
			CPISGeneral.ErrorLog_MT(4, -7000, strPlace, message, false, null, e);
			throw new JPISException(-7000, strPlace + " : " + message);
		}
		finally
		{
			// On failure the partial output or the temporary file is deleted; a same-file input
			// stays untouched.
			if (!bDone && oTarget != null)
				oTarget.delete();
		}
	}

	/* the secret key for the algorithm: SHA-256 of the key string, cut to the algorithm's key size */
	private static SecretKeySpec BuildKey(String strAlgorithm, String strKey) throws GeneralSecurityException
	{
		// The key uses only the part before the first "/", e.g. "AES" from "AES/CBC/PKCS5Padding".
		String strBase = strAlgorithm.split("/")[0];
		int nKeySize;
		if (strBase.equalsIgnoreCase("DES"))
			nKeySize = 8;
		else if (strBase.equalsIgnoreCase("DESede") || strBase.equalsIgnoreCase("TripleDES"))
			nKeySize = 24;
		else
			nKeySize = 16;
		// SHA-256 gives 32 bytes. AES keeps the first 16 (AES-128), DESede keeps 24 and DES keeps
		// 8.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, nKeySize), strBase);
	}

	/* a transformation whose mode chains blocks from an IV (CBC, CFB, OFB, CTR...) */
	private static boolean UsesIv(String strAlgorithm)
	{
		String[] parts = strAlgorithm.split("/");
		// A bare name like "AES" has no mode part, so it reads no IV.
		return parts.length > 1 && !parts[1].equalsIgnoreCase("ECB") && !parts[1].equalsIgnoreCase("NONE");
	}
}
