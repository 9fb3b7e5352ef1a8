package ISPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
}
