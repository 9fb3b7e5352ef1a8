/*
 * Checks CPISClient.get, which maps an SMS type to a client. The two nested subclasses answer 5
 * and 6 from getSMSType. For each type, get must return an instance of the matching subclass, and
 * the same instance again on a second call. The other type must give a different instance.
 */
package ISPack;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBShort;
import java.io.OutputStream;
import java.util.Vector;
import org.junit.Test;

public class CPISClientTest
{
	/** A caller's client, registered in META-INF/services/ISPack.CPISClient. */
	public abstract static class TestClient extends CPISClient
	{
		/**
		 * Empty bodies for the abstract operations let each subclass below differ only in
		 * getSMSType; this test calls none of them.
		 */
		public void addDocument(String fileName, short fileType, byte[] fileData, String fileOwner, String docTitle,
			String docAuthor, String docKey, JtsImgSrvr g_iServer, short volume, int nDocIndex, int catpage, int nDocSize) {}
		public void addDocument(byte[] document, short sqlFormat, byte[] userID, String sDocTitle, String sAuthorName,
			String sDocKey, String field1, JtsImgSrvr g_iServer, short sVolume, int nDocIndex, int catpage, int nDocSize) {}
		public void getSMSLabel(short fileType, String volName, JtsImgSrvr g_iServer, JPDBShort key, Vector userLabelCollection) {}
		public void getDocument(String volName, OutputStream writeStream, short nDocType, String strUserID, String strRefValue,
			JtsImgSrvr g_iServer, int doc, int catPage, int nBufLen, int nLlinlen) {}
		public void deleteDocument(String g_Table, String username, String password, short iServer, JtsImgSrvr g_iServer,
			short volume, int docID) {}
	}

	/**
	 * The class is public and static and has the implicit no-argument constructor, as a
	 * ServiceLoader provider class must.
	 */
	public static class TypeFiveClient extends TestClient
	{
		public short getSMSType() { return 5; }
	}

	public static class TypeSixClient extends TestClient
	{
		public short getSMSType() { return 6; }
	}

	@Test
	public void getHandsBackOneSharedClientPerRegisteredType()
	{
		CPISClient first = CPISClient.get((short) 5);
		assertTrue(first instanceof TypeFiveClient);
		assertSame(first, CPISClient.get((short) 5));
		CPISClient other = CPISClient.get((short) 6);
		assertTrue(other instanceof TypeSixClient);
		assertNotSame(first, other);
	}
}
