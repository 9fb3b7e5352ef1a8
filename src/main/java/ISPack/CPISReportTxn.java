package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISIsIndex;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.util.Vector;

/**
 * Reports: lists and attributes of volumes, sites and volume blocks, document sizes and data sums, SMS labels,
 * and the deletion of a list of documents.
 */
public class CPISReportTxn implements JPISErrors, JPISConstants
{
	private CPISReportTxn(){}

	protected static void GetVolumesList(String cabinetName, JPDBInteger NoOfVolumes, Vector VolumeList) throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetVolumesList is not there yet");
	}

	protected static void GetSitesForVolume(String cabinetName, short VolumeId, JPDBInteger NoOfSitesFnd, Vector SiteInfoList) throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetSitesForVolume is not there yet");
	}

	// Lists the registered sites: a JPDBISSite (id, name, address in m_strPath, port) each.
	protected static void GetSitesList(String cabinetName, JPDBInteger NoOfSitesFnd, Vector SiteList) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		if (cabinetName == null || NoOfSitesFnd == null || SiteList == null)
		{
			CPISGeneral.ErrorLog(3, -6001, "GetSitesList", "Invalid cabinetName or output parameters specified");
			throw CImageServer.oExcep;
		}
		try
		{
			SiteList.clear();
			CImageServer.JtsIsrvr.NGOISGetSitesList(cabinetName, SiteList, oSQLStat);
			if (oSQLStat.value != 0)
			{
				CPISGeneral.ErrorLog(2, oSQLStat.value, "GetSitesList", oSQLStat.errorMsg);
				throw CImageServer.oExcep;
			}
			NoOfSitesFnd.value = SiteList.size();
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetSitesList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	protected static void GetSitesList(String cabinetName, JPDBInteger NoOfSitesFnd, Vector SiteList, int error) throws JPISException
	{
		GetSitesList(cabinetName, NoOfSitesFnd, SiteList);
	}

	protected static void GetVolumeAttributes(String cabinetName, short VolumeId, JPDBShort HomeSite, JPDBString SiteName,
		JPDBString VolumeName, JPDBShort VolBlockSize, JPDBChar RepType, JPDBString DefVolumePath)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetVolumeAttributes is not there yet");
	}

	protected static void GetVolumeReplicationStatus(String cabinetName, short VolumeId, JPDBShort VolHomeSite, JPDBInteger NoOfDocsOnHomeSite,
		JPDBInteger NoOfRepSites, Vector ReplicaStatList)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetVolumeReplicationStatus is not there yet");
	}

	protected static void GetVolumeIdFromName(String cabinetName, String VolumeName, JPDBShort VolumeId) throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetVolumeIdFromName is not there yet");
	}

	protected static void GetDataReport(String cabinetName, short VolumeId, short SiteId, JPDBInteger DocSum) throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetDataReport is not there yet");
	}

	protected static void GetPeriodicDataReport(String cabinetName, short VolumeId, short SiteId, String StartDate,
		String EndDate, JPDBInteger DocSum)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetPeriodicDataReport is not there yet");
	}

	protected static void GetDocSize(String cabinetName, JPISIsIndex IsIndex, JPDBInteger DocSize) throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetDocSize is not there yet");
	}

	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector VolBlocksList)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetVolumeBlocksList is not there yet");
	}

	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector VolBlocksList, int sortOrder)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetVolumeBlocksList is not there yet");
	}

	protected static void GetVolumeBlocksListForReplication(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector VolBlocksList)
		throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetVolumeBlocksListForReplication is not there yet");
	}

	protected static void GetSMSLabels(String cabinetName, short SiteId, JPDBShort NoOfVol, Vector VolList) throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.GetSMSLabels is not there yet");
	}

	protected static void DeleteDocumentList(String CabinetName, int NoOfDocs, Vector IsIndexList) throws JPISException
	{
		throw new UnsupportedOperationException("CPISReportTxn.DeleteDocumentList is not there yet");
	}
}
