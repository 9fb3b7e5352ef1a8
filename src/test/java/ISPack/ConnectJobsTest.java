/*
 * Checks how a CImageServer session gets its connection. One session is built with an
 * IsrvrConnections that saves its state. Another registers and then unregisters its connection,
 * after which its calls return -6020. A switch back to the saved state lets the first session work
 * again. An empty server address is refused in the constructor.
 */
package ISPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import ISPack.ISUtil.JPISException;
import Jdts.Client.JtsConnection;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import java.util.Vector;
import org.junit.Test;

/** The ways a caller connects a CImageServer session, and what happens without a connection. */
public class ConnectJobsTest
{
	static final String CABINET = "ConnectCabinet";

	@Test
	public void sessionsConnectRegisterSwitchAndUnregister() throws Exception
	{
		IsrvrConnections saved = new IsrvrConnections();
		// The same IsrvrConnections is passed here, to JPISRegisterConnection and later to Switch.
		CImageServer first = new CImageServer(new JtsConnection(), "localhost", (short)2809, saved);
		JPDBShort site = new JPDBShort();
		assertEquals(1, first.JPISRegisterSite(CABINET, "localhost", (short)4201, "ConnectSite", site));
		assertEquals(1, first.JPISRegisterConnection(CABINET, site.value, saved));

		CImageServer second = new CImageServer(null, "localhost", (short)2809);
		assertEquals(1, second.JPISRegisterConnection(CABINET, site.value));
		assertEquals(1, second.JPISUnRegisterConnection());
		assertEquals(-6020, second.JPISGetSitesList(CABINET, new JPDBInteger(), new Vector()));
		assertEquals(-6020, second.JPISCreateVolume(CABINET, site.value, "NoVolume", (short)1, "CONNECT\\No", 'L', (short)0,
			new Vector(), new JPDBShort()));

		// Switch(saved) brings back the saved connection, so the first session can create a volume
		// after the second one has unregistered.
		CImageServer.Switch(saved);
		JPDBShort volume = new JPDBShort();
		assertEquals(1, first.JPISCreateVolume(CABINET, site.value, "ConnectVolume", (short)1, "CONNECT\\Vol", 'L', (short)0,
			new Vector(), volume));
		assertNotEquals(0, volume.value);
	}

	@Test
	public void anEmptyTransactionServerAddressIsRefused()
	{
		try
		{
			new CImageServer(null, "", (short)2809);
			fail("connected to an empty address");
		}
		catch (JPISException e)
		{
			assertNotEquals(0, e.m_nError);
		}
	}
}
