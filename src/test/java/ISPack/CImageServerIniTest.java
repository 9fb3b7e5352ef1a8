/*
 * Checks that CImageServer.readIni fills CImageServer's static settings from IS.ini in the working
 * directory. Because those settings are static and IS.ini is shared, the second test overwrites
 * the file, then puts back its bytes and the flags it changed in a finally block.
 */
package ISPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class CImageServerIniTest
{
	@Test
	public void readIniPicksUpTheSettingsOfIsIni()
	{
		CImageServer.readIni("Encoding");
		assertEquals(30000, CImageServer.SMSTimeOut);
		assertEquals(1000, CImageServer.SMS_READ_SLEEP_TIME);
		assertEquals("0", CImageServer.S3DelayInterval);
		assertNotNull(CImageServer.CacheDir);
	}

	@Test
	public void anAppServerThatCannotBeLookedUpLeavesTheSettingsAfterIt() throws Exception
	{
		Path Ini = Paths.get("IS.ini");
		byte[] Given = Files.readAllBytes(Ini);
		try
		{
			// The CHECKSUM and Cabinets entries follow a server entry whose factory class cannot
			// load, so the asserts show that readIni still reads them.
			Files.writeString(Ini, "<IS><SMSTimeOut>30000</SMSTimeOut><J2eeServersList><ServerInfo><IsJNDI>true</IsJNDI>"
				+ "<JndiContextFactory>no.such.Factory</JndiContextFactory><jndiServerName>gone</jndiServerName>"
				+ "<LookupBean>x</LookupBean></ServerInfo></J2eeServersList><CHECKSUM>true</CHECKSUM>"
				+ "<Cabinets><Cabinet><CabinetName>inicab</CabinetName><IsJNDI>true</IsJNDI></Cabinet></Cabinets></IS>");
			CImageServer.readIni("Encoding");
			assertTrue(CImageServer.ISCheckSum);
			assertTrue(CImageServer.CabAppServer.containsKey("inicab"));
		}
		finally
		{
			Files.write(Ini, Given);
			CImageServer.ISCheckSum = false;
			CImageServer.ISReadIni = false;
			CImageServer.CabAppServer.remove("inicab");
		}
	}
}
