package ISPack;

import ISPack.ISUtil.JPISConstants;
import ISPack.ISUtil.JPISErrors;
import ISPack.ISUtil.JPISDocRepStat;
import ISPack.ISUtil.JPISException;
import ISPack.ISUtil.JPISFileParams;
import ISPack.ISUtil.JPISIsIndex;
import ISPack.ISUtil.JPISVolumeInfo;
import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISSite;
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

	// After a catalogue call: an error status in oSQLStat goes to ErrorLog and is thrown.
	static void CheckStatus(String Place, JPDBInteger oSQLStat) throws JPISException
	{
		if (oSQLStat.value != 0)
		{
			CPISGeneral.ErrorLog(2, oSQLStat.value, Place, oSQLStat.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// Refuses invalid input with -6001.
	static void Valid(boolean Valid, String Place, String Message) throws JPISException
	{
		if (!Valid)
		{
			CPISGeneral.ErrorLog(3, -6001, Place, Message);
			throw CImageServer.oExcep;
		}
	}

	// The site's SMS type: 1 SMS, 2 Amazon S3, 3 HCP, 4 Azure blob.
	static short SMSType(String cabinetName, short SiteId, String Place) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		JPDBShort oSMSType = new JPDBShort();
		try
		{
			CImageServer.JtsIsrvr.NGOISGetSiteSMSType(cabinetName, SiteId, oSMSType, oSQLStat);
			CheckStatus(Place, oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), Place, Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		return oSMSType.value;
	}

	// The catalogue's rows of the volume's blocks on the site (on every site when SiteId is 0), by block id, descending
	// when sortOrder is 1: String[]{block id, site id, block path, site address, port, bytes used, where documents start}.
	static Vector BlockRows(String cabinetName, short VolumeId, short SiteId, int sortOrder, String Place)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Rows = new Vector();
		Valid(cabinetName != null, Place, "Invalid cabinetName specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumeBlocksList(cabinetName, VolumeId, SiteId, sortOrder, Rows, oSQLStat);
			CheckStatus(Place, oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), Place, Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		return Rows;
	}

	// Lists the volumes: a JPISVolumeInfo (id, name, home site, block size, replicate type, default path) each.
	protected static void GetVolumesList(String cabinetName, JPDBInteger NoOfVolumes, Vector VolumeList) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Rows = new Vector();

		Valid(cabinetName != null && NoOfVolumes != null && VolumeList != null, "GetVolumesList",
			"Invalid cabinetName or output parameters specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumesList(cabinetName, Rows, oSQLStat);
			CheckStatus("GetVolumesList", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetVolumesList", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		VolumeList.clear();
		for (Object Row : Rows)
		{
			String[] Volume = (String[])Row;
			JPISVolumeInfo Info = new JPISVolumeInfo();
			Info.m_sVolumeId = Short.parseShort(Volume[0]);
			Info.m_strVolumeName = Volume[1];
			Info.m_sHomeSite = Short.parseShort(Volume[2]);
			Info.m_sVolBlockSize = Short.parseShort(Volume[3]);
			Info.m_cReplicateType = Volume[4].charAt(0);
			Info.m_strDefVolumePath = Volume[5];
			VolumeList.add(Info);
		}
		NoOfVolumes.value = VolumeList.size();
	}

	// Lists the sites that hold the volume, its home site first, then its replica sites: a JPDBISSite each, with the
	// site's id, name and port and the volume's path on that site (default or replicate path) in m_strPath.
	protected static void GetSitesForVolume(String cabinetName, short VolumeId, JPDBInteger NoOfSitesFnd, Vector SiteInfoList) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		Valid(cabinetName != null && NoOfSitesFnd != null && SiteInfoList != null, "GetSitesForVolume",
			"Invalid cabinetName or output parameters specified");
		SiteInfoList.clear();
		try
		{
			CImageServer.JtsIsrvr.NGOISGetSitesForVolume(cabinetName, VolumeId, SiteInfoList, oSQLStat);
			CheckStatus("GetSitesForVolume", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetSitesForVolume", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		NoOfSitesFnd.value = SiteInfoList.size();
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

	// The volume's home site (id and name), name, block size, replicate type and default path.
	protected static void GetVolumeAttributes(String cabinetName, short VolumeId, JPDBShort HomeSite, JPDBString SiteName,
		JPDBString VolumeName, JPDBShort VolBlockSize, JPDBChar RepType, JPDBString DefVolumePath)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		Valid(cabinetName != null, "GetVolumeAttributes", "Invalid cabinetName specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumeAttributes(cabinetName, VolumeId, HomeSite, SiteName, VolumeName,
				VolBlockSize, RepType, DefVolumePath, oSQLStat, new JPDBChar(), new JPDBString(), new JPDBString(),
				new JPDBString(), new JPDBString());
			CheckStatus("GetVolumeAttributes", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetVolumeAttributes", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// The number of live documents on the volume's home site, and a JPISDocRepStat per replica site: its id, and
	// m_bDocStatus true when it holds as many live documents of the volume as the home site.
	protected static void GetVolumeReplicationStatus(String cabinetName, short VolumeId, JPDBShort VolHomeSite, JPDBInteger NoOfDocsOnHomeSite,
		JPDBInteger NoOfRepSites, Vector ReplicaStatList)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Rows = new Vector();

		Valid(cabinetName != null && NoOfRepSites != null && ReplicaStatList != null, "GetVolumeReplicationStatus",
			"Invalid cabinetName or output parameters specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumeReplicationStatus(cabinetName, VolumeId, VolHomeSite, NoOfDocsOnHomeSite,
				Rows, oSQLStat);
			CheckStatus("GetVolumeReplicationStatus", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetVolumeReplicationStatus", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		ReplicaStatList.clear();
		for (Object Row : Rows)
		{
			String[] Replica = (String[])Row;
			JPISDocRepStat Stat = new JPISDocRepStat();
			Stat.m_sSiteId = Short.parseShort(Replica[0]);
			Stat.m_bDocStatus = Integer.parseInt(Replica[1]) == NoOfDocsOnHomeSite.value;
			ReplicaStatList.add(Stat);
		}
		NoOfRepSites.value = ReplicaStatList.size();
	}

	protected static void GetVolumeIdFromName(String cabinetName, String VolumeName, JPDBShort VolumeId) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		Valid(cabinetName != null && VolumeName.length() > 0, "GetVolumeIdFromName",
			"Invalid cabinetName or volume name specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumeIdFromName(cabinetName, VolumeName, VolumeId, oSQLStat);
			CheckStatus("GetVolumeIdFromName", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetVolumeIdFromName", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// DocSum: the bytes of the volume's live documents on the site.
	protected static void GetDataReport(String cabinetName, short VolumeId, short SiteId, JPDBInteger DocSum) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		Valid(cabinetName != null && DocSum != null, "GetDataReport", "Invalid cabinetName or DocSum specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetDataReport(cabinetName, VolumeId, SiteId, DocSum, oSQLStat);
			CheckStatus("GetDataReport", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetDataReport", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// DocSum: the bytes of the volume's live documents on the site that were added from StartDate to EndDate, both
	// given as yyyy-MM-dd and both days included.
	protected static void GetPeriodicDataReport(String cabinetName, short VolumeId, short SiteId, String StartDate,
		String EndDate, JPDBInteger DocSum)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		Valid(cabinetName != null && DocSum != null, "GetPeriodicDataReport", "Invalid cabinetName or DocSum specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetPeriodicDataReport(cabinetName, VolumeId, SiteId, StartDate, EndDate, DocSum,
				oSQLStat);
			CheckStatus("GetPeriodicDataReport", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetPeriodicDataReport", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// DocSize: the size of the document as stored in its volume block.
	protected static void GetDocSize(String cabinetName, JPISIsIndex IsIndex, JPDBInteger DocSize) throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();

		Valid(cabinetName != null && IsIndex != null && DocSize != null, "GetDocSize",
			"Invalid cabinetName, IsIndex or DocSize specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetDocument(cabinetName, IsIndex.m_sVolumeId, CImageServer.oClientSite.getClientSite(),
				IsIndex.m_nDocIndex, "", new JPDBInteger(), new JPDBInteger(), new JPDBString(), new JPDBInteger(), DocSize,
				new JPDBString(), new JPDBShort(), new JPDBString(), new JPDBShort(), new JPDBString(), new JPDBShort(),
				new JPDBShort(), new JPDBShort(), new JPDBShort(), oSQLStat);
			CheckStatus("GetDocSize", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetDocSize", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
	}

	// Lists the volume's blocks on the site by block id: a JPISFileParams each (volume, block and site id, the bytes
	// used in the block file, the offset where its documents start).
	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector VolBlocksList)
		throws JPISException
	{
		GetVolumeBlocksList(cabinetName, VolumeId, SiteId, NoOfBlocks, VolBlocksList, 0);
	}

	// As above, by ascending block id for sortOrder 0 and by descending block id for sortOrder 1.
	protected static void GetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector VolBlocksList, int sortOrder)
		throws JPISException
	{
		Valid(NoOfBlocks != null && VolBlocksList != null, "GetVolumeBlocksList", "Invalid output parameters specified");
		FileParams(VolumeId, BlockRows(cabinetName, VolumeId, SiteId, sortOrder, "GetVolumeBlocksList"), NoOfBlocks,
			VolBlocksList);
	}

	// Lists the blocks of the volume's home site that hold a live document not yet copied to the site SiteId: a
	// JPISFileParams each, as GetVolumeBlocksList.
	protected static void GetVolumeBlocksListForReplication(String cabinetName, short VolumeId, short SiteId, JPDBInteger NoOfBlocks,
		Vector VolBlocksList)
		throws JPISException
	{
		JPDBInteger oSQLStat = new JPDBInteger();
		Vector Rows = new Vector();

		Valid(cabinetName != null && NoOfBlocks != null && VolBlocksList != null, "GetVolumeBlocksListForReplication",
			"Invalid cabinetName or output parameters specified");
		try
		{
			CImageServer.JtsIsrvr.NGOISGetVolumeBlocksListForReplication(cabinetName, VolumeId, SiteId, Rows, oSQLStat);
			CheckStatus("GetVolumeBlocksListForReplication", oSQLStat);
		}
		catch (JtsException Excep)
		{
			CPISGeneral.ErrorLog(5, Excep.getErrorCode(), "GetVolumeBlocksListForReplication", Excep.errorMsg);
			throw CImageServer.oExcep;
		}
		FileParams(VolumeId, Rows, NoOfBlocks, VolBlocksList);
	}

	private static void FileParams(short VolumeId, Vector Rows, JPDBInteger NoOfBlocks, Vector VolBlocksList)
	{
		VolBlocksList.clear();
		for (Object Row : Rows)
		{
			String[] Block = (String[])Row;
			JPISFileParams Params = new JPISFileParams();
			Params.m_sVolumeId = VolumeId;
			Params.m_sVolBlockId = Integer.parseInt(Block[0]);
			Params.m_sSiteId = Short.parseShort(Block[1]);
			Params.m_nFileSize = Integer.parseInt(Block[5]);
			Params.m_nDocStart = Integer.parseInt(Block[6]);
			VolBlocksList.add(Params);
		}
		NoOfBlocks.value = VolBlocksList.size();
	}

	// Lists the labels that the site's SMS holds, or a cloud site's buckets, directories or containers: an
	// NSMS.SMSVolumeInfo each.
	protected static void GetSMSLabels(String cabinetName, short SiteId, JPDBShort NoOfVol, Vector VolList) throws JPISException
	{
		Valid(cabinetName != null && NoOfVol != null && VolList != null, "GetSMSLabels",
			"Invalid cabinetName or output parameters specified");
		JPDBISSite Site = CPISRegisterTxn.FindSite(cabinetName, SiteId, "GetSMSLabels");
		VolList.clear();
		short SMSType = SMSType(cabinetName, SiteId, "GetSMSLabels");
		if (SMSType == 1)
		{
			CPISIOInterface.ISGetSMSLabels(SiteId, Site.m_strPath, (short)Site.m_nPortId, NoOfVol, VolList);
			return;
		}
		// a cloud site's buckets (S3), directories (HCP) or containers (Azure)
		try
		{
			CPISIOInterface.ISGetSMSLabels_MT(SiteId, Site.m_strPath, (short)Site.m_nPortId, NoOfVol, VolList, cabinetName,
				SMSType, CImageServer.JtsIsrvr);
		}
		catch (JPISException Excep)
		{
			CPISGeneral.ErrorLog(1, Excep.m_nError, "GetSMSLabels", Excep.m_strMsg);
			throw CImageServer.oExcep;
		}
		NoOfVol.value = (short)VolList.size();
	}

	// Deletes the first NoOfDocs documents of IsIndexList (a JPISIsIndex each), stopping at the first that fails.
	protected static void DeleteDocumentList(String CabinetName, int NoOfDocs, Vector IsIndexList) throws JPISException
	{
		Valid(IsIndexList != null && NoOfDocs >= 0 && NoOfDocs <= IsIndexList.size(), "DeleteDocumentList",
			"Invalid number of documents or document list specified");
		for (int i = 0; i < NoOfDocs; i++)
		{
			CPISDocumentTxn.DeleteDoc(CabinetName, (JPISIsIndex)IsIndexList.get(i));
		}
	}
}
