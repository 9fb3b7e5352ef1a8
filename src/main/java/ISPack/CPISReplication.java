package ISPack;

import ISPack.ISUtil.JPDBRecoverDocData;
import ISPack.ISUtil.JPISBoolean;
import ISPack.ISUtil.JPISRecoverDoc;
import Jdts.Client.JtsImgSrvr;

/**
 * Replication of a document just added to its volume's replica sites. The 12-argument constructor records the
 * document (from a file in mode 1, from a buffer in mode 2); each thread made with the 5-argument constructor then
 * copies it to one replica site. The threads run in replicationGroup, whose activeCount() the callers wait on.
 */
public class CPISReplication extends Thread
{
	public static ThreadGroup replicationGroup = new ThreadGroup("CPISReplication");

	public CPISReplication(JtsImgSrvr JtsIsrvr, String cabinetName, short VolumeId, int DocIndex,
		int DocSize, short HomeSite, String UserIndex, JPISRecoverDoc oDocRecInfo,
		JPDBRecoverDocData oDocDBData, String FileName, byte[] buffer, int Mode)
	{
		throw new UnsupportedOperationException("CPISReplication.CPISReplication is not there yet");
	}

	public CPISReplication(JtsImgSrvr JtsIsrvr, short SiteId, String SiteAddress, int PortId, JPISBoolean Error)
	{
		throw new UnsupportedOperationException("CPISReplication.CPISReplication is not there yet");
	}

	/** Copies the recorded document to this thread's replica site (started through start()). */
	@Override
	public void run()
	{
		throw new UnsupportedOperationException("CPISReplication.run is not there yet");
	}
}
