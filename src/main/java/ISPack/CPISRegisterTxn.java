package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISGlobal;
import ISPack.ISUtil.JPISRecoverSite;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.excp.JtsException;
import java.util.Vector;

/**
 * Site and connection registration: registers a site (on the transaction server and its SMS), changes its
 * properties, and registers or unregisters the session's connection with its preferred site.
 */
public class CPISRegisterTxn implements JPISErrors, JPISConstants
{
	private CPISRegisterTxn(){}

	// Registers a new site on the transaction server and leaves its recovery record on the site's SMS.
	protected static void RegisterSite(String cabinetName, String SiteAddress, short PortId, String SiteName,
		JPDBShort SiteId)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		//1. Basic validations
		CheckSite(cabinetName, SiteAddress, PortId, SiteName, "RegisterSite");
		if (SiteId == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "RegisterSite", "Invalid output parameter SiteId specified");
			throw CImageServer.oExcep;
		}

		//2. Register the site with the Transaction Server
		try
		{
			CImageServer.JtsIsrvr.NGOISRegisterSite(cabinetName, SiteAddress, PortId, SiteName, SiteId, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "RegisterSite", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "RegisterSite", Excep.errorMsg);
			throw CImageServer.oExcep;
		}

		//3. Leave the site's recovery information on its SMS
		JPISRecoverSite SiteInfo = new JPISRecoverSite();
		SiteInfo.m_sSiteId = SiteId.value;
		SiteInfo.m_strSiteAddress = SiteAddress;
		SiteInfo.m_sPortId = PortId;
		CPISIOInterface.ISRegisterSite(SiteInfo);
	}

	// Changes the address, port and name of a site; oSiteInfo receives the site as it now stands (a JPDBISSite).
	protected static void ChangeSiteProperty(String cabinetName, String SiteAddress, short PortId, String SiteName,
		short SiteId, Vector oSiteInfo)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		CheckSite(cabinetName, SiteAddress, PortId, SiteName, "ChangeSiteProperty");
		try
		{
			CImageServer.JtsIsrvr.NGOISChangeSiteProperty(cabinetName, SiteId, SiteAddress, PortId, SiteName, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "ChangeSiteProperty", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "ChangeSiteProperty", Excep.errorMsg);
			throw CImageServer.oExcep;
		}

		JPISRecoverSite SiteInfo = new JPISRecoverSite();
		SiteInfo.m_sSiteId = SiteId;
		SiteInfo.m_strSiteAddress = SiteAddress;
		SiteInfo.m_sPortId = PortId;
		CPISIOInterface.ISRegisterSite(SiteInfo);

		if (oSiteInfo != null)
		{
			oSiteInfo.add(FindSite(cabinetName, SiteId, "ChangeSiteProperty"));
		}
	}

	// Makes PrefSite the session's client site and connects the session to that site's SMS.
	protected static void RegisterConnection(String cabinetName, short PrefSite) throws JPISException
	{
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "RegisterConnection", "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		JPDBISSite Site = FindSite(cabinetName, PrefSite, "RegisterConnection");

		// a new session handle: the ones that IsrvrConnections saved for other sessions stay as they are
		CImageServer.hSMS = null;
		CPISIOInterface.ISConnectToSMS(Site.m_strPath, (short)Site.m_nPortId);
		CImageServer.oClientSite = new JPISGlobal();
		CImageServer.oClientSite.setClientSite(PrefSite);
	}

	// Disconnects the session from its site's SMS.
	protected static void UnRegisterConnection() throws JPISException
	{
		if (CImageServer.hSMS != null)
		{
			CPISIOInterface.ISDisconnectFromSMS();
		}
		CImageServer.oClientSite = new JPISGlobal();
	}

	private static void CheckSite(String cabinetName, String SiteAddress, short PortId, String SiteName, String Place)
		throws JPISException
	{
		if (cabinetName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, Place, "Invalid cabinetName specified");
			throw CImageServer.oExcep;
		}
		if (SiteAddress.length() == 0 || SiteName.length() == 0)
		{
			CPISGeneral.ErrorLog(3, -6001, Place, "Invalid site address or site name specified");
			throw CImageServer.oExcep;
		}
		if (PortId <= 0)
		{
			CPISGeneral.ErrorLog(3, -6001, Place, "Invalid PortId specified");
			throw CImageServer.oExcep;
		}
	}

	// The site's entry in the Transaction Server's site list.
	static JPDBISSite FindSite(String cabinetName, short SiteId, String Place) throws JPISException
	{
		JPDBInteger NoOfSites = new JPDBInteger();
		Vector SiteList = new Vector();
		CPISReportTxn.GetSitesList(cabinetName, NoOfSites, SiteList);
		for (int i = 0; i < NoOfSites.value; i++)
		{
			JPDBISSite Site = (JPDBISSite)SiteList.get(i);
			if (Site.m_nId == SiteId)
			{
				return Site;
			}
		}
		CPISGeneral.ErrorLog(3, -6013, Place, "Site " + SiteId + " is not registered");
		throw CImageServer.oExcep;
	}
}
