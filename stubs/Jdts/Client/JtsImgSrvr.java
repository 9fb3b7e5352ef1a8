// Stand-in for the JTS client's JtsImgSrvr (Jdts, the maker's library): a connection to the transaction server. It does
// the server's work in-process: one catalogue per cabinet (sites, volumes, replica sites, volume blocks, documents, locks),
// held in memory and shared by every connection in the JVM. Site and volume properties that no call sets (a site's SMS
// type and cloud credentials, a volume's encryption and file settings) come from the properties file that the system
// property ispack.jts.settings names: site.<SiteName>.<key> and volume.<VolumeName>.<key>.
package Jdts.Client;

import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A transaction server connection. Each NGOIS call answers from and updates the cabinet's catalogue, returns its values
 * in the holder arguments and its status in oSQLStat (value 0, or an error code with errorMsg).
 */
public class JtsImgSrvr
{
	/** Status of an add whose document does not fit in the current volume block: the caller creates the next block. */
	static final int BLOCK_FULL = 60040;
	static final int NOT_CONNECTED = -1001;
	static final int CONNECT_FAILED = -1002;
	static final int SITE_NOT_FOUND = -4001;
	static final int VOLUME_NOT_FOUND = -4002;
	static final int DOC_NOT_FOUND = -4003;
	static final int NAME_TAKEN = -4004;
	static final int BLOCK_NOT_FOUND = -4005;
	static final int LOCKED = -4006;
	static final String VERSION = "4.0";
	static final short DOC_HEADER = 965;
	static final short VOL_BLOCK_HEADER = 433;

	private static final Map<String, Cabinet> CABINETS = new HashMap<String, Cabinet>();

	private boolean m_bConnected;

	static class Site
	{
		short id;
		String name;
		String address;
		short port;
	}

	static class Block
	{
		int id;
		short siteId;
		String path;
		int nextOffset = VOL_BLOCK_HEADER;
	}

	static class Volume
	{
		short id;
		String name;
		short homeSite;
		short blockSize;
		char repType;
		String path;
		Map<Short, String> replicas = new LinkedHashMap<Short, String>();
		List<Block> blocks = new ArrayList<Block>();
	}

	static class Copy
	{
		Block block;
		int offset;
	}

	static class Doc
	{
		int index;
		short volumeId;
		int size;
		int orgSize;
		char encrypted;
		String userIndex;
		String fileExt;
		String fileType;
		long added = System.currentTimeMillis();
		boolean deleted;
		Map<Short, Copy> copies = new LinkedHashMap<Short, Copy>();
	}

	static class Cabinet
	{
		Map<Short, Site> sites = new TreeMap<Short, Site>();
		Map<Short, Volume> volumes = new TreeMap<Short, Volume>();
		Map<Integer, Doc> docs = new TreeMap<Integer, Doc>();
		int lastDocIndex;
	}

	/** A catalogue error: its code and message go to oSQLStat. */
	static class Refused extends Exception
	{
		final int code;

		Refused(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	public JtsImgSrvr(String Encoding)
	{
	}

	/** A connection the caller opened before: it is used as it is. */
	public JtsImgSrvr(JtsConnection JtsCon, String Encoding)
	{
		m_bConnected = true;
	}

	public void NGOConnectToServer(String JtsAddress) throws JtsException
	{
		NGOConnectToServer(JtsAddress, (short)1, 0);
	}

	/** nOption is 0 at every call. */
	public void NGOConnectToServer(String JtsAddress, short PortId, int nOption) throws JtsException
	{
		if (JtsAddress == null || JtsAddress.trim().length() == 0 || PortId <= 0)
		{
			throw new JtsException(CONNECT_FAILED, "Cannot connect to the transaction server at " + JtsAddress + ":" + PortId);
		}
		m_bConnected = true;
	}

	public void NGOConnectToServer(String ProviderURL, String JndiContextFactory, String LookupBean) throws JtsException
	{
		throw new UnsupportedOperationException("JtsImgSrvr.NGOConnectToServer over JNDI is not there yet");
	}

	public void NGOConnectToServer(String ProviderURL, String JndiContextFactory, String LookupBean, String UrlPackagePrefix,
		String PartitionName)
		throws JtsException
	{
		throw new UnsupportedOperationException("JtsImgSrvr.NGOConnectToServer over JNDI is not there yet");
	}

	public void NGOCloseConnection()
	{
		m_bConnected = false;
	}

	public boolean getConnectionStatus()
	{
		return m_bConnected;
	}

	// ---- sites -------------------------------------------------------------------------------------------------------

	public void NGOISRegisterSite(String cabinetName, String SiteAddress, short PortId, String SiteName, JPDBShort oSiteId,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				for (Site s : cab.sites.values())
				{
					if (s.name.equalsIgnoreCase(SiteName))
					{
						throw new Refused(NAME_TAKEN, "Site name " + SiteName + " already exists");
					}
				}
				Site site = new Site();
				site.id = (short)(cab.sites.isEmpty() ? 1 : ((TreeMap<Short, Site>)cab.sites).lastKey() + 1);
				site.name = SiteName;
				site.address = SiteAddress;
				site.port = PortId;
				cab.sites.put(site.id, site);
				oSiteId.value = site.id;
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	public void NGOISChangeSiteProperty(String cabinetName, short SiteId, String SiteAddress, short PortId, String SiteName,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				Site site = site(cab, SiteId);
				site.address = SiteAddress;
				site.port = PortId;
				site.name = SiteName;
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	/** Fills oSiteList with a JPDBISSite (id, name, address in m_strPath, port) for each registered site. */
	public void NGOISGetSitesList(String cabinetName, Vector oSiteList, JPDBInteger oSQLStat) throws JtsException
	{
		synchronized (CABINETS)
		{
			for (Site s : cabinet(cabinetName).sites.values())
			{
				JPDBISSite entry = new JPDBISSite();
				entry.m_nId = s.id;
				entry.m_strName = s.name;
				entry.m_strPath = s.address;
				entry.m_nPortId = s.port;
				oSiteList.add(entry);
			}
			done(oSQLStat);
		}
	}

	public void NGOISGetAS3Credentials(String cabinetName, int SiteId, JPDBString oAccessKey, JPDBString oSecretKey,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		siteSettings(cabinetName, SiteId, oSQLStat, new String[]{"accessKey", "secretKey"}, oAccessKey, oSecretKey);
	}

	public void NGOISGetAzureCredentials(String cabinetName, int SiteId, JPDBString oAccountName, JPDBString oAccountKey,
		JPDBString oProtocol, JPDBInteger oSQLStat)
		throws JtsException
	{
		siteSettings(cabinetName, SiteId, oSQLStat, new String[]{"accountName", "accountKey", "protocol"}, oAccountName,
			oAccountKey, oProtocol);
	}

	public void NGOISGetHCPCredentials(String cabinetName, int SiteId, JPDBString strNameSpace, JPDBString strUserName,
		JPDBString strPassword, JPDBInteger oSQLStat)
		throws JtsException
	{
		siteSettings(cabinetName, SiteId, oSQLStat, new String[]{"namespace", "userName", "password"}, strNameSpace,
			strUserName, strPassword);
	}

	// ---- volumes -----------------------------------------------------------------------------------------------------

	/**
	 * Creates a volume with its first volume block (id 0) on the home site. RepList holds a JPDBISSite (site id and
	 * replicate path in m_strPath) for each replica site.
	 */
	public void NGOISCreateVolume(String cabinetName, short HomeSite, String VolumeName, short VolBlockSize,
		String VolBlockPath, char RepType, Vector RepList, JPDBShort oVolumeId, JPDBString oHomeAdd, JPDBShort oHomePort,
		JPDBShort oSMSType, JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				Site home = site(cab, HomeSite);
				for (Volume v : cab.volumes.values())
				{
					if (v.name.equalsIgnoreCase(VolumeName))
					{
						throw new Refused(NAME_TAKEN, "Volume name " + VolumeName + " already exists");
					}
				}
				Volume vol = new Volume();
				vol.id = (short)(cab.volumes.isEmpty() ? 1 : ((TreeMap<Short, Volume>)cab.volumes).lastKey() + 1);
				vol.name = VolumeName;
				vol.homeSite = HomeSite;
				vol.blockSize = VolBlockSize;
				vol.repType = RepType;
				vol.path = VolBlockPath;
				for (int i = 0; RepList != null && i < RepList.size(); i++)
				{
					JPDBISSite rep = (JPDBISSite)RepList.get(i);
					site(cab, rep.m_nId);
					vol.replicas.put(rep.m_nId, rep.m_strPath);
				}
				addBlock(vol, HomeSite, 0, VolBlockPath);
				cab.volumes.put(vol.id, vol);
				oVolumeId.value = vol.id;
				oHomeAdd.value = home.address;
				oHomePort.value = home.port;
				oSMSType.value = smsType(home);
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	public void NGOISGetVolumeAttributes(String cabinetName, short VolumeId, JPDBShort oHomeSite, JPDBString oSiteName,
		JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oRepType, JPDBString oVolBlockPath,
		JPDBInteger oSQLStat, JPDBChar oVolEncrFlag, JPDBString oPasswordAlgorithm, JPDBString oEncrKey,
		JPDBString oEncrServiceClass, JPDBString oneDocumentPerPNFileFlag)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				Volume vol = volume(cab, VolumeId);
				oHomeSite.value = vol.homeSite;
				oSiteName.value = site(cab, vol.homeSite).name;
				oVolumeName.value = vol.name;
				oVolBlockSize.value = vol.blockSize;
				oRepType.value = vol.repType;
				oVolBlockPath.value = vol.path;
				oVolEncrFlag.value = volumeSetting(vol, "encrypt", "N").charAt(0);
				oPasswordAlgorithm.value = volumeSetting(vol, "algorithm", "");
				oEncrKey.value = volumeSetting(vol, "key", "");
				oEncrServiceClass.value = volumeSetting(vol, "serviceClass", "");
				oneDocumentPerPNFileFlag.value = volumeSetting(vol, "oneDocumentPerFile", "N");
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	/** Fills vVolReplicas with a String[]{volume id, site id, site address, port} for each replica site of each volume. */
	public void NGOISGetSitesForAllVolumes(String cabinetName, Vector vVolReplicas, JPDBInteger oSQLStat) throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			for (Volume vol : cab.volumes.values())
			{
				for (Short siteId : vol.replicas.keySet())
				{
					Site s = cab.sites.get(siteId);
					vVolReplicas.add(new String[]{"" + vol.id, "" + s.id, s.address, "" + s.port});
				}
			}
			done(oSQLStat);
		}
	}

	// ---- documents ---------------------------------------------------------------------------------------------------

	public void NGOISAddDocWithVolBlockCreation(String cabinetName, short VolumeId, int DocSize, String UserIndex,
		int lVolBlockId, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
		JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType,
		JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat)
		throws JtsException
	{
		addDocument(cabinetName, VolumeId, DocSize, UserIndex, lVolBlockId, oDocIndex, oVolBlockId, oVolBlockPath,
			oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat,
			new JPDBShort(), DocSize, 'N', "", new JPDBString());
	}

	public void NGOISAddDocWithVolBlockCreation(String cabinetName, short VolumeId, int DocSize, String UserIndex,
		int lVolBlockId, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
		JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType,
		JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat,
		String tranFlag, int OrgDocSize, char VolEncrFlag)
		throws JtsException
	{
		addDocument(cabinetName, VolumeId, DocSize, UserIndex, lVolBlockId, oDocIndex, oVolBlockId, oVolBlockPath,
			oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat,
			new JPDBShort(), OrgDocSize, VolEncrFlag, "", new JPDBString());
	}

	public void NGOISAddDocWithVolBlockCreation(String cabinetName, short VolumeId, int DocSize, String UserIndex,
		int lVolBlockId, JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
		JPDBInteger oDocOffset, JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType,
		JPDBShort oHomeSite, JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat,
		int OrgDocSize, char VolEncrFlag, String FileExt, JPDBString oFileType)
		throws JtsException
	{
		addDocument(cabinetName, VolumeId, DocSize, UserIndex, lVolBlockId, oDocIndex, oVolBlockId, oVolBlockPath,
			oDocOffset, oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat,
			new JPDBShort(), OrgDocSize, VolEncrFlag, FileExt, oFileType);
	}

	public void NGOISAddDocument(String cabinetName, short VolumeId, int DocSize, String UserIndex,
		JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset,
		JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite,
		JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, JPDBShort oSMSType)
		throws JtsException
	{
		addDocument(cabinetName, VolumeId, DocSize, UserIndex, -1, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset,
			oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, oSMSType, DocSize, 'N',
			"", new JPDBString());
	}

	public void NGOISAddDocument(String cabinetName, short VolumeId, int DocSize, String UserIndex,
		JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset,
		JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite,
		JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, JPDBShort oSMSType,
		int OrgDocSize, char VolEncrFlag, String FileExt, JPDBString oFileType)
		throws JtsException
	{
		addDocument(cabinetName, VolumeId, DocSize, UserIndex, -1, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset,
			oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, oSMSType, OrgDocSize,
			VolEncrFlag, FileExt, oFileType);
	}

	public void NGOISAddDocument(String cabinetName, short VolumeId, int DocSize, String UserIndex,
		JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset,
		JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite,
		JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, String tranFlag,
		JPDBShort oSMSType, int OrgDocSize, char VolEncrFlag, String FileExt,
		JPDBString oFileType)
		throws JtsException
	{
		addDocument(cabinetName, VolumeId, DocSize, UserIndex, -1, oDocIndex, oVolBlockId, oVolBlockPath, oDocOffset,
			oVolumeName, oVolBlockSize, oReplicateType, oHomeSite, oHomeAdd, oHomePort, oSQLStat, oSMSType, OrgDocSize,
			VolEncrFlag, FileExt, oFileType);
	}

	/**
	 * Gives the document a new index and a place in the home site's current volume block, or, with NewBlockId >= 0, in
	 * the new block of that id that the caller has just created. When the document does not fit in the current block,
	 * answers BLOCK_FULL with the id of the block to create in oVolBlockId.
	 */
	private void addDocument(String cabinetName, short VolumeId, int DocSize, String UserIndex, int NewBlockId,
		JPDBInteger oDocIndex, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset,
		JPDBString oVolumeName, JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBShort oHomeSite,
		JPDBString oHomeAdd, JPDBShort oHomePort, JPDBInteger oSQLStat, JPDBShort oSMSType, int OrgDocSize,
		char VolEncrFlag, String FileExt, JPDBString oFileType)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				Volume vol = volume(cab, VolumeId);
				Site home = site(cab, vol.homeSite);
				oVolumeName.value = vol.name;
				oVolBlockSize.value = vol.blockSize;
				oReplicateType.value = vol.repType;
				oHomeSite.value = home.id;
				oHomeAdd.value = home.address;
				oHomePort.value = home.port;
				oSMSType.value = smsType(home);
				oFileType.value = volumeSetting(vol, "fileType", "");
				Block block = NewBlockId >= 0 ? addBlock(vol, vol.homeSite, NewBlockId, vol.path) : currentBlock(vol, vol.homeSite);
				if (NewBlockId < 0 && block.nextOffset > VOL_BLOCK_HEADER
					&& (long)block.nextOffset + DOC_HEADER + DocSize > vol.blockSize * 1024L * 1024L)
				{
					oVolBlockId.value = nextBlockId(vol);
					oVolBlockPath.value = vol.path;
					oSQLStat.value = BLOCK_FULL;
					oSQLStat.errorMsg = "Volume block " + block.id + " is full";
					return;
				}
				Doc doc = new Doc();
				doc.index = ++cab.lastDocIndex;
				doc.volumeId = VolumeId;
				doc.size = DocSize;
				doc.orgSize = OrgDocSize;
				doc.encrypted = VolEncrFlag;
				doc.userIndex = UserIndex;
				doc.fileExt = FileExt;
				doc.fileType = oFileType.value;
				oDocOffset.value = place(doc, block);
				cab.docs.put(doc.index, doc);
				oDocIndex.value = doc.index;
				oVolBlockId.value = block.id;
				oVolBlockPath.value = block.path;
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	public void NGOISGetDocument(String cabinetName, short VolumeId, short SiteId, int DocIndex,
		String UserIndex, JPDBInteger oDocOnRemoteSite, JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
		JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBString oSiteName, JPDBShort oRemoteSiteId,
		JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader,
		JPDBShort VolBlockHeader, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBInteger oSQLStat)
		throws JtsException
	{
		getDocument(cabinetName, VolumeId, SiteId, DocIndex, oDocOnRemoteSite, oVolBlockId, oVolBlockPath, oDocOffset,
			oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId,
			OldVolumeId, new JPDBString(), oSQLStat, new JPDBShort(), new JPDBChar(), new JPDBInteger(), new JPDBString(),
			new JPDBString());
	}

	public void NGOISGetDocument(String cabinetName, short VolumeId, short SiteId, int DocIndex,
		String UserIndex, JPDBInteger oDocOnRemoteSite, JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
		JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBString oSiteName, JPDBShort oRemoteSiteId,
		JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader,
		JPDBShort VolBlockHeader, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBInteger oSQLStat,
		JPDBShort oSMSType, JPDBChar oIsEncrypt, JPDBInteger oActualDocSize, JPDBString oFileExt,
		JPDBString oFileType)
		throws JtsException
	{
		getDocument(cabinetName, VolumeId, SiteId, DocIndex, oDocOnRemoteSite, oVolBlockId, oVolBlockPath, oDocOffset,
			oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId,
			OldVolumeId, new JPDBString(), oSQLStat, oSMSType, oIsEncrypt, oActualDocSize, oFileExt, oFileType);
	}

	public void NGOISGetDocument(String cabinetName, short VolumeId, short SiteId, int DocIndex,
		String UserIndex, JPDBInteger oDocOnRemoteSite, JPDBInteger oVolBlockId, JPDBString oVolBlockPath,
		JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBString oSiteName, JPDBShort oRemoteSiteId,
		JPDBString oRemoteSiteAdd, JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader,
		JPDBShort VolBlockHeader, JPDBShort DiskId, JPDBShort OldVolumeId, JPDBString oAppName,
		JPDBInteger oSQLStat, JPDBShort oSMSType, JPDBChar oIsEncrypt, JPDBInteger oActualDocSize,
		JPDBString oFileExt, JPDBString oFileType)
		throws JtsException
	{
		getDocument(cabinetName, VolumeId, SiteId, DocIndex, oDocOnRemoteSite, oVolBlockId, oVolBlockPath, oDocOffset,
			oDocSize, oSiteName, oRemoteSiteId, oRemoteSiteAdd, oRemotePortId, Version, DocHeader, VolBlockHeader, DiskId,
			OldVolumeId, oAppName, oSQLStat, oSMSType, oIsEncrypt, oActualDocSize, oFileExt, oFileType);
	}

	/**
	 * Where a document stands: on the given site when it has a copy there (oDocOnRemoteSite 0), else on the volume's
	 * home site or its first copy (oDocOnRemoteSite 1). The oRemote* values name the site the copy is on.
	 */
	private void getDocument(String cabinetName, short VolumeId, short SiteId, int DocIndex,
		JPDBInteger oDocOnRemoteSite, JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset,
		JPDBInteger oDocSize, JPDBString oSiteName, JPDBShort oRemoteSiteId, JPDBString oRemoteSiteAdd,
		JPDBShort oRemotePortId, JPDBString Version, JPDBShort DocHeader, JPDBShort VolBlockHeader, JPDBShort DiskId,
		JPDBShort OldVolumeId, JPDBString oAppName, JPDBInteger oSQLStat, JPDBShort oSMSType, JPDBChar oIsEncrypt,
		JPDBInteger oActualDocSize, JPDBString oFileExt, JPDBString oFileType)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				Doc doc = document(cab, VolumeId, DocIndex);
				Volume vol = volume(cab, VolumeId);
				short at = doc.copies.containsKey(SiteId) ? SiteId
					: doc.copies.containsKey(vol.homeSite) ? vol.homeSite : doc.copies.keySet().iterator().next();
				Copy copy = doc.copies.get(at);
				Site site = site(cab, at);
				oDocOnRemoteSite.value = at == SiteId ? 0 : 1;
				oVolBlockId.value = copy.block.id;
				oVolBlockPath.value = copy.block.path;
				oDocOffset.value = copy.offset;
				oDocSize.value = doc.size;
				oSiteName.value = site.name;
				oRemoteSiteId.value = site.id;
				oRemoteSiteAdd.value = site.address;
				oRemotePortId.value = site.port;
				Version.value = VERSION;
				DocHeader.value = DOC_HEADER;
				VolBlockHeader.value = VOL_BLOCK_HEADER;
				DiskId.value = 0;
				OldVolumeId.value = 0;
				oAppName.value = doc.fileExt;
				oSMSType.value = smsType(site);
				oIsEncrypt.value = doc.encrypted;
				oActualDocSize.value = doc.orgSize;
				oFileExt.value = doc.fileExt;
				oFileType.value = doc.fileType;
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	public void NGOISDeleteDoc(String cabinetName, short VolumeId, int DocIndex, JPDBInteger oSQLStat) throws JtsException
	{
		setDeleted(cabinetName, VolumeId, DocIndex, true, oSQLStat);
	}

	public void NGOISSalvageDoc(String cabinetName, short VolumeId, int DocIndex, JPDBInteger oSQLStat) throws JtsException
	{
		setDeleted(cabinetName, VolumeId, DocIndex, false, oSQLStat);
	}

	private void setDeleted(String cabinetName, short VolumeId, int DocIndex, boolean deleted, JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			Doc doc = cab.docs.get(DocIndex);
			if (doc == null || doc.volumeId != VolumeId || doc.deleted == deleted)
			{
				refuse(oSQLStat, new Refused(DOC_NOT_FOUND, "Document " + DocIndex + " of volume " + VolumeId
					+ (doc == null || doc.volumeId != VolumeId ? " not found" : deleted ? " already deleted" : " not deleted")));
				return;
			}
			doc.deleted = deleted;
			done(oSQLStat);
		}
	}

	public void NGOISDeleteDocFromRemoteSite(String cabinetName, short VolumeId, int DocIndex, short SiteId,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		throw new UnsupportedOperationException("JtsImgSrvr.NGOISDeleteDocFromRemoteSite is not there yet");
	}

	/** LockFlag and UserProcId are 1 at every call. */
	public void NGOISFinaliseDoc(String cabinetName, short VolumeId, short ReplicaSite, int DocIndex,
		char DocFlag, short LockFlag, int UserId, short UserProcId,
		JPDBInteger LockBy, JPDBShort ProcId, JPDBInteger oSQLStat)
		throws JtsException
	{
		throw new UnsupportedOperationException("JtsImgSrvr.NGOISFinaliseDoc is not there yet");
	}

	/** LockFlag and UserProcId are 1 at every call. */
	public void NGOISReplicateDocWithVolBlockCreation(String cabinetName, short VolumeId, int DocIndex, short ReplicaSite,
		int lVolBlockId, short LockFlag, int UserId, short UserProcId,
		JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize,
		JPDBChar oDocFlag, JPDBString oRepSiteAdd, JPDBShort oRepPortId, JPDBString oVolumeName,
		JPDBShort oVolBlockSize, JPDBChar oReplicateType, JPDBString oUserIndex, JPDBInteger oSQLStat,
		JPDBInteger LockBy, JPDBShort ProcId, JPDBString oFileExt, JPDBString oFileType)
		throws JtsException
	{
		throw new UnsupportedOperationException("JtsImgSrvr.NGOISReplicateDocWithVolBlockCreation is not there yet");
	}

	/** LockFlag and UserProcId are 1 at every call. */
	public void NGOISReplicateDocument(String cabinetName, short VolumeId, int DocIndex, short ReplicaSite,
		short LockFlag, int UserId, short UserProcId, JPDBInteger oVolBlockId,
		JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBChar oDocFlag,
		JPDBString oRepSiteAdd, JPDBShort oRepPortId, JPDBString oVolumeName, JPDBShort oVolBlockSize,
		JPDBChar oReplicateType, JPDBString oUserIndex, JPDBShort oHomeSite, JPDBInteger oSQLStat,
		JPDBInteger LockBy, JPDBShort ProcId, JPDBShort oSMSType, JPDBString oFileExt,
		JPDBString oFileType)
		throws JtsException
	{
		throw new UnsupportedOperationException("JtsImgSrvr.NGOISReplicateDocument is not there yet");
	}

	// ---- catalogue helpers -------------------------------------------------------------------------------------------

	/** The cabinet's catalogue, made on first use; the caller holds the CABINETS lock. */
	private Cabinet cabinet(String cabinetName) throws JtsException
	{
		if (!m_bConnected)
		{
			throw new JtsException(NOT_CONNECTED, "Not connected to the transaction server");
		}
		Cabinet cab = CABINETS.get(cabinetName);
		if (cab == null)
		{
			cab = new Cabinet();
			CABINETS.put(cabinetName, cab);
		}
		return cab;
	}

	private static Site site(Cabinet cab, short SiteId) throws Refused
	{
		Site site = cab.sites.get(SiteId);
		if (site == null)
		{
			throw new Refused(SITE_NOT_FOUND, "Site " + SiteId + " does not exist");
		}
		return site;
	}

	private static Volume volume(Cabinet cab, short VolumeId) throws Refused
	{
		Volume vol = cab.volumes.get(VolumeId);
		if (vol == null)
		{
			throw new Refused(VOLUME_NOT_FOUND, "Volume " + VolumeId + " does not exist");
		}
		return vol;
	}

	private static Doc document(Cabinet cab, short VolumeId, int DocIndex) throws Refused
	{
		Doc doc = cab.docs.get(DocIndex);
		if (doc == null || doc.volumeId != VolumeId || doc.deleted)
		{
			throw new Refused(DOC_NOT_FOUND, "Document " + DocIndex + " of volume " + VolumeId
				+ (doc != null && doc.deleted ? " is deleted" : " does not exist"));
		}
		return doc;
	}

	private static Block addBlock(Volume vol, short SiteId, int BlockId, String Path)
	{
		for (Block b : vol.blocks)
		{
			if (b.id == BlockId && b.siteId == SiteId)
			{
				return b;
			}
		}
		Block block = new Block();
		block.id = BlockId;
		block.siteId = SiteId;
		block.path = Path;
		vol.blocks.add(block);
		return block;
	}

	/** The site's newest volume block. */
	private static Block currentBlock(Volume vol, short SiteId) throws Refused
	{
		Block current = null;
		for (Block b : vol.blocks)
		{
			if (b.siteId == SiteId && (current == null || b.id > current.id))
			{
				current = b;
			}
		}
		if (current == null)
		{
			throw new Refused(BLOCK_NOT_FOUND, "Volume " + vol.id + " has no volume block on site " + SiteId);
		}
		return current;
	}

	private static int nextBlockId(Volume vol)
	{
		int id = 0;
		for (Block b : vol.blocks)
		{
			id = Math.max(id, b.id + 1);
		}
		return id;
	}

	/** Records a copy of the document at the end of the block, behind its recovery header; returns its offset. */
	private static int place(Doc doc, Block block)
	{
		Copy copy = new Copy();
		copy.block = block;
		copy.offset = block.nextOffset;
		block.nextOffset += DOC_HEADER + doc.size;
		doc.copies.put(block.siteId, copy);
		return copy.offset;
	}

	private static void done(JPDBInteger oSQLStat)
	{
		oSQLStat.value = 0;
		oSQLStat.errorMsg = "";
	}

	private static void refuse(JPDBInteger oSQLStat, Refused e)
	{
		oSQLStat.value = e.code;
		oSQLStat.errorMsg = e.getMessage();
	}

	// ---- settings ----------------------------------------------------------------------------------------------------

	/** The settings file, read anew at each use so that it may change between calls. */
	private static Properties settings()
	{
		Properties props = new Properties();
		String file = System.getProperty("ispack.jts.settings");
		if (file != null)
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				// no settings: every site is an SMS and no volume is encrypted
			}
		}
		return props;
	}

	private static short smsType(Site site)
	{
		return Short.parseShort(settings().getProperty("site." + site.name + ".smsType", "1").trim());
	}

	private static String volumeSetting(Volume vol, String key, String def)
	{
		return settings().getProperty("volume." + vol.name + "." + key, def).trim();
	}

	private void siteSettings(String cabinetName, int SiteId, JPDBInteger oSQLStat, String[] keys, JPDBString... out)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				Site site = site(cab, (short)SiteId);
				Properties props = settings();
				for (int i = 0; i < keys.length; i++)
				{
					out[i].value = props.getProperty("site." + site.name + "." + keys[i], "").trim();
				}
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}
}
