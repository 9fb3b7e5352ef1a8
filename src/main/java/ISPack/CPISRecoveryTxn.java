package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISGetDocString;
import ISPack.ISUtil.JPISRecoverSite;
import ISPack.ISUtil.JPISRecoverVolBlock;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;

/**
 * Recovery: rebuilds the catalogue of a site, or of one volume block, from the recovery headers on the storage side.
 */
public class CPISRecoveryTxn implements JPISErrors, JPISConstants
{
	private CPISRecoveryTxn(){}

	// Records the site in the catalogue as its recovery record on its SMS gives it; SiteName names a site the
	// catalogue does not know yet and receives the name recorded.
	protected static void RecoverSite(String cabinetName, short SiteId, String SiteAddress, short PortId,
		JPDBString SiteName)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		//1. Basic validations
		if (cabinetName == null || SiteAddress.length() == 0 || SiteName == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "RecoverSite", "Invalid cabinetName, site address or SiteName specified");
			throw CImageServer.oExcep;
		}
		if (SiteId <= 0 || PortId <= 0)
		{
			CPISGeneral.ErrorLog(3, -6001, "RecoverSite", "Invalid SiteId or PortId specified");
			throw CImageServer.oExcep;
		}

		//2. Read the site's recovery record from its SMS
		JPISRecoverSite SiteInfo = new JPISRecoverSite();
		CPISIOInterface.ISRecoverSite(SiteId, SiteAddress, PortId, SiteInfo);

		//3. Record the site on the Transaction Server
		try
		{
			CImageServer.JtsIsrvr.NGOISRecoverSite(cabinetName, SiteInfo.m_sSiteId, SiteInfo.m_strSiteAddress,
				SiteInfo.m_sPortId, SiteName, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "RecoverSite", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "RecoverSite", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// Records a volume block of the session's SMS ("<LABEL>\<path>\PNvvvbbb.sss") in the catalogue, with each document
	// whose recovery header lies in it.
	protected static void RecoverVolBlock(String cabinetName, String VolBlkFile) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JPISRecoverVolBlock VolBlkInfo = new JPISRecoverVolBlock();
		JPISFileParams Param = new JPISFileParams();
		JPDBString Label = new JPDBString();
		JPDBString Path = new JPDBString();
		JPISGetDocString DocString = new JPISGetDocString();
		JPDBShort NoOfDocs = new JPDBShort();

		//1. Basic validations
		if (cabinetName == null || VolBlkFile.length() == 0)
		{
			CPISGeneral.ErrorLog(3, -6001, "RecoverVolBlock", "Invalid cabinetName or volume block file specified");
			throw CImageServer.oExcep;
		}
		if (!CPISGeneral.ValidateSMS())
		{
			throw CImageServer.oExcep;
		}

		//2. Read the block's header, then the recovery headers of its documents
		CPISIOInterface.ISRecoverVolBlock(VolBlkFile, VolBlkInfo, Param, Label, Path);
		CPISIOInterface.ISGetDocString(Label.value, Path.value, Param.m_nDocStart, Param.m_nFileSize, DocString, NoOfDocs);

		//3. Record the block and its documents on the Transaction Server
		try
		{
			CImageServer.JtsIsrvr.NGOISRecoverVolBlock(cabinetName, Param.m_sVolumeId, Param.m_sVolBlockId, Param.m_sSiteId,
				VolBlkInfo.m_sHomeSite, VolBlkInfo.m_strVolumeName, VolBlkInfo.m_sVolBlockSize, VolBlkInfo.m_cReplicateType,
				VolBlkInfo.m_strDefVolumePath, VolBlkInfo.m_strVolBlockPath, DocString.m_strDocString,
				DocString.m_nNextDocStart, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "RecoverVolBlock", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "RecoverVolBlock", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}
}
