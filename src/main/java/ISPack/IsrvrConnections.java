package ISPack;

import ISPack.ISUtil.JPISGlobal;

import Jdts.Client.JtsImgSrvr;

import NSMS.CSMSRqstr;

import java.util.Hashtable;

/**
 * The handles of one Image Server session (its JTS and SMS connections, preferred site and sites of the volumes),
 * kept so that CImageServer.Switch can make this session the current one again.
 */
public class IsrvrConnections
{
	public CSMSRqstr handleToSMS = null;
	public JtsImgSrvr handleToJts = null;
	public JPISGlobal PreferedSite = new JPISGlobal();
	public Hashtable SitesForVolumes = new Hashtable();
	public boolean JtsCloseConFlag = false;

	/**
	 * Keeps every handle of the current session, once it is registered (JPISRegisterConnection).
	 */
	public void Initialize()
	{
		handleToSMS = CImageServer.hSMS;
		PreferedSite = CImageServer.oClientSite;
		SitesForVolumes = CImageServer.VolumeSites;
		InitializeJts();
	}

	/**
	 * Keeps the JTS connection of the current session, once it is opened (CImageServer constructor).
	 */
	public void InitializeJts()
	{
		handleToJts = CImageServer.JtsIsrvr;
		JtsCloseConFlag = CImageServer.JtsCloseConFlag;
	}
}
