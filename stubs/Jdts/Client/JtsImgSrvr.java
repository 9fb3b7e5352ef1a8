// Stand-in for the JTS client's JtsImgSrvr (Jdts, the maker's library): a connection to the transaction server. It does
// the server's work in-process: one catalogue per cabinet (sites, volumes, replica sites, volume blocks, documents, locks),
// held in memory and shared by every connection in the JVM. Site and volume properties that no call sets (a site's SMS
// type and cloud credentials, a volume's encryption and file settings) come from the properties file that the system
// property ispack.jts.settings names: site.<SiteName>.<key> and volume.<VolumeName>.<key> (the name the volume was
// created under).
package Jdts.Client;

import Jdts.DataObject.JPDBChar;
import Jdts.DataObject.JPDBISDoc;
import Jdts.DataObject.JPDBISSite;
import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;
import Jdts.excp.JtsException;
import com.newgen.omni.jts.txn.NGOClientServiceHandlerHome;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Predicate;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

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
		/** Held locked by user lockUser for its process lockProc (NGOISLockObject). */
		boolean locked;
		int lockUser;
		short lockProc;
	}

	static class Volume
	{
		short id;
		String name;
		// the name it was created under, whose settings it keeps after a rename
		String settingsName;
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
		/** Kept in a file of its own (one document per file, or file type V / U): it lies at offset 0 there. */
		boolean ownFile;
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

	/** Connects over JNDI: see the 5-argument form. */
	public void NGOConnectToServer(String ProviderURL, String JndiContextFactory, String LookupBean) throws JtsException
	{
		NGOConnectToServer(ProviderURL, JndiContextFactory, LookupBean, "", "");
	}

	/**
	 * Connects over JNDI: looks the transaction server's home bean LookupBean up through an initial context of the
	 * factory JndiContextFactory at ProviderURL (with UrlPackagePrefix when given). The partition name is not used.
	 */
	public void NGOConnectToServer(String ProviderURL, String JndiContextFactory, String LookupBean, String UrlPackagePrefix,
		String PartitionName)
		throws JtsException
	{
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, String.valueOf(JndiContextFactory));
		env.put(Context.PROVIDER_URL, String.valueOf(ProviderURL));
		if (UrlPackagePrefix != null && UrlPackagePrefix.length() > 0)
		{
			env.put(Context.URL_PKG_PREFIXES, UrlPackagePrefix);
		}
		try
		{
			Context ctx = new InitialContext(env);
			Object home = ctx.lookup(String.valueOf(LookupBean));
			ctx.close();
			if (!(home instanceof NGOClientServiceHandlerHome))
			{
				throw new NamingException(LookupBean + " is no transaction server bean");
			}
		}
		catch (NamingException e)
		{
			throw new JtsException(CONNECT_FAILED, "Cannot look up " + LookupBean + " at " + ProviderURL + " : " + e);
		}
		m_bConnected = true;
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
				vol.settingsName = VolumeName;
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
				doc.ownFile = volumeSetting(vol, "oneDocumentPerFile", "N").equalsIgnoreCase("Y") || "V".equals(doc.fileType)
					|| "U".equals(doc.fileType);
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
				if (doc.copies.isEmpty())
				{
					throw new Refused(DOC_NOT_FOUND, "Document " + DocIndex + " of volume " + VolumeId + " has no copy left");
				}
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

	/** Forgets the document's copy on the site; a document with no copy left cannot be read. */
	public void NGOISDeleteDocFromRemoteSite(String cabinetName, short VolumeId, int DocIndex, short SiteId,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				Doc doc = document(cab, VolumeId, DocIndex);
				if (doc.copies.remove(site(cab, SiteId).id) == null)
				{
					throw new Refused(DOC_NOT_FOUND, "Document " + DocIndex + " of volume " + VolumeId + " has no copy on site "
						+ SiteId);
				}
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	/** LockFlag and UserProcId are 1 at every call. */
	public void NGOISFinaliseDoc(String cabinetName, short VolumeId, short ReplicaSite, int DocIndex,
		char DocFlag, short LockFlag, int UserId, short UserProcId,
		JPDBInteger LockBy, JPDBShort ProcId, JPDBInteger oSQLStat)
		throws JtsException
	{
		finaliseCopy(cabinetName, VolumeId, ReplicaSite, DocIndex, oSQLStat);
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
		reserveCopy(cabinetName, VolumeId, DocIndex, ReplicaSite, lVolBlockId, UserId, oVolBlockId, oVolBlockPath, oDocOffset,
			oDocSize, oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex,
			new JPDBShort(), LockBy, ProcId, new JPDBShort(), oFileExt, oFileType, oSQLStat);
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
		reserveCopy(cabinetName, VolumeId, DocIndex, ReplicaSite, -1, UserId, oVolBlockId, oVolBlockPath, oDocOffset,
			oDocSize, oDocFlag, oRepSiteAdd, oRepPortId, oVolumeName, oVolBlockSize, oReplicateType, oUserIndex, oHomeSite,
			LockBy, ProcId, oSMSType, oFileExt, oFileType, oSQLStat);
	}

	// ---- volume administration and reports ---------------------------------------------------------------------------
	// A volume block row is a String[]{block id, site id, block path, site address, port, bytes used (header and
	// documents), offset where its documents start}.

	public void NGOISRenameVolume(String cabinetName, short VolumeId, String NewVolumeName, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			for (Volume v : cab.volumes.values())
			{
				if (v != vol && v.name.equalsIgnoreCase(NewVolumeName))
				{
					throw new Refused(NAME_TAKEN, "Volume name " + NewVolumeName + " already exists");
				}
			}
			vol.name = NewVolumeName;
		});
	}

	public void NGOISChangeVolBlockSize(String cabinetName, short VolumeId, short NewVolBlockSize, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) -> vol.blockSize = NewVolBlockSize);
	}

	public void NGOISChangeReplicateType(String cabinetName, short VolumeId, char NewReplicateType, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) -> vol.repType = NewReplicateType);
	}

	/**
	 * Makes NewPath the volume's default path on the site (home or replica site); the site's blocks that lay at the old
	 * default path (given back in oOldPath) are recorded at the new one.
	 */
	public void NGOISChangeDefVolumePath(String cabinetName, short VolumeId, short SiteId, String NewPath,
		JPDBString oOldPath, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			oOldPath.value = volumePath(vol, SiteId);
			if (SiteId == vol.homeSite)
			{
				vol.path = NewPath;
			}
			else
			{
				vol.replicas.put(SiteId, NewPath);
			}
			for (Block b : vol.blocks)
			{
				if (b.siteId == SiteId && b.path.equals(oOldPath.value))
				{
					b.path = NewPath;
				}
			}
		});
	}

	public void NGOISAddSiteForVolReplication(String cabinetName, short VolumeId, short ReplicaSite, String ReplicatePath,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			site(cab, ReplicaSite);
			if (ReplicaSite == vol.homeSite || vol.replicas.containsKey(ReplicaSite))
			{
				throw new Refused(NAME_TAKEN, "Site " + ReplicaSite + " already holds volume " + vol.id);
			}
			vol.replicas.put(ReplicaSite, ReplicatePath);
		});
	}

	/** Drops the replica site with the volume's blocks (their rows go to oBlocks) and document copies there. */
	public void NGOISDeleteVolumeReplica(String cabinetName, short VolumeId, short RepSite, Vector oBlocks,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			if (!vol.replicas.containsKey(RepSite))
			{
				throw new Refused(SITE_NOT_FOUND, "Site " + RepSite + " is no replica site of volume " + vol.id);
			}
			blockRows(cab, vol, b -> b.siteId == RepSite, 0, oBlocks);
			vol.blocks.removeIf(b -> b.siteId == RepSite);
			for (Doc d : cab.docs.values())
			{
				if (d.volumeId == vol.id)
				{
					d.copies.remove(RepSite);
				}
			}
			vol.replicas.remove(RepSite);
		});
	}

	/** Drops the volume with its documents; the rows of all its blocks go to oBlocks. */
	public void NGOISDeleteVolume(String cabinetName, short VolumeId, Vector oBlocks, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			blockRows(cab, vol, b -> true, 0, oBlocks);
			cab.docs.values().removeIf(d -> d.volumeId == vol.id);
			cab.volumes.remove(vol.id);
		});
	}

	/** Records a block of the next id on the site (home or replica site) at the volume's default path there. */
	public void NGOISCreateVolBlock(String cabinetName, short VolumeId, short SiteId, JPDBInteger oVolBlockId,
		JPDBString oVolBlockPath, JPDBString oSiteAdd, JPDBShort oPortId, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			Site s = site(cab, SiteId);
			String path = volumePath(vol, SiteId);
			Block b = addBlock(vol, SiteId, nextBlockId(vol), path);
			oVolBlockId.value = b.id;
			oVolBlockPath.value = b.path;
			oSiteAdd.value = s.address;
			oPortId.value = s.port;
		});
	}

	/** Locks the site's volume block for UserId and its process ProcId: see checkLock. */
	public void NGOISLockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId, int UserId, short ProcId,
		JPDBInteger LockBy, JPDBShort ForProcId, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			Block b = siteBlock(vol, SiteId, VolBlockId);
			checkLock(b, UserId, LockBy, ForProcId);
			b.locked = true;
			b.lockUser = LockBy.value = UserId;
			b.lockProc = ForProcId.value = ProcId;
		});
	}

	public void NGOISUNLockObject(String cabinetName, short SiteId, short VolumeId, int VolBlockId, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) -> siteBlock(vol, SiteId, VolBlockId).locked = false);
	}

	/** Fills oVolumes with a String[]{id, name, home site, block size, replicate type, default path} per volume. */
	public void NGOISGetVolumesList(String cabinetName, Vector oVolumes, JPDBInteger oSQLStat) throws JtsException
	{
		synchronized (CABINETS)
		{
			for (Volume v : cabinet(cabinetName).volumes.values())
			{
				oVolumes.add(new String[]{"" + v.id, v.name, "" + v.homeSite, "" + v.blockSize, "" + v.repType, v.path});
			}
			done(oSQLStat);
		}
	}

	public void NGOISGetVolumeIdFromName(String cabinetName, String VolumeName, JPDBShort oVolumeId, JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			for (Volume v : cabinet(cabinetName).volumes.values())
			{
				if (v.name.equalsIgnoreCase(VolumeName))
				{
					oVolumeId.value = v.id;
					done(oSQLStat);
					return;
				}
			}
			refuse(oSQLStat, new Refused(VOLUME_NOT_FOUND, "No volume is named " + VolumeName));
		}
	}

	/** Fills oSites with a JPDBISSite (id, name, the volume's path there, port) for the home, then each replica site. */
	public void NGOISGetSitesForVolume(String cabinetName, short VolumeId, Vector oSites, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			List<Short> ids = new ArrayList<Short>();
			ids.add(vol.homeSite);
			ids.addAll(vol.replicas.keySet());
			for (short id : ids)
			{
				JPDBISSite entry = new JPDBISSite();
				entry.m_nId = id;
				entry.m_strName = site(cab, id).name;
				entry.m_strPath = volumePath(vol, id);
				entry.m_nPortId = site(cab, id).port;
				oSites.add(entry);
			}
		});
	}

	/**
	 * oNoOfDocs gets the number of live documents of the volume on its home site, oReplicas a String[]{site id, number
	 * of live documents there} per replica site.
	 */
	public void NGOISGetVolumeReplicationStatus(String cabinetName, short VolumeId, JPDBShort oHomeSite,
		JPDBInteger oNoOfDocs, Vector oReplicas, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			oHomeSite.value = vol.homeSite;
			oNoOfDocs.value = dataOn(cab, vol, vol.homeSite, LocalDate.MIN, LocalDate.MAX, false);
			for (short id : vol.replicas.keySet())
			{
				oReplicas.add(new String[]{"" + id, "" + dataOn(cab, vol, id, LocalDate.MIN, LocalDate.MAX, false)});
			}
		});
	}

	/** oDocSum gets the bytes of the volume's live documents on the site. */
	public void NGOISGetDataReport(String cabinetName, short VolumeId, short SiteId, JPDBInteger oDocSum,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat,
			(cab, vol) -> oDocSum.value = dataOn(cab, vol, site(cab, SiteId).id, LocalDate.MIN, LocalDate.MAX, true));
	}

	/** As NGOISGetDataReport for the documents added from StartDate to EndDate (yyyy-MM-dd, both days included). */
	public void NGOISGetPeriodicDataReport(String cabinetName, short VolumeId, short SiteId, String StartDate,
		String EndDate, JPDBInteger oDocSum, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) -> oDocSum.value = dataOn(cab, vol, site(cab, SiteId).id,
			day(StartDate), day(EndDate), true));
	}

	static final int BAD_DATE = -4008;

	private static LocalDate day(String Date) throws Refused
	{
		try
		{
			return LocalDate.parse(Date);
		}
		catch (DateTimeParseException e)
		{
			throw new Refused(BAD_DATE, "Invalid date " + Date + ", expected yyyy-MM-dd");
		}
	}

	/** Fills oBlocks with the rows of the volume's blocks on the site (every site when SiteId is 0): see blockRows. */
	public void NGOISGetVolumeBlocksList(String cabinetName, short VolumeId, short SiteId, int sortOrder, Vector oBlocks,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat,
			(cab, vol) -> blockRows(cab, vol, b -> SiteId == 0 || b.siteId == SiteId, sortOrder, oBlocks));
	}

	/** Fills oBlocks with the rows of the home site's blocks that hold a live document with no copy on SiteId. */
	public void NGOISGetVolumeBlocksListForReplication(String cabinetName, short VolumeId, short SiteId, Vector oBlocks,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			site(cab, SiteId);
			Set<Block> wanted = new HashSet<Block>();
			for (Doc d : cab.docs.values())
			{
				if (d.volumeId == vol.id && !d.deleted && d.copies.containsKey(vol.homeSite) && !d.copies.containsKey(SiteId))
				{
					wanted.add(d.copies.get(vol.homeSite).block);
				}
			}
			blockRows(cab, vol, wanted::contains, 0, oBlocks);
		});
	}

	/**
	 * Refuses with LOCKED, giving the holder and its process in LockBy and ForProcId, when a user other than UserId
	 * holds the block locked.
	 */
	static void checkLock(Block b, int UserId, JPDBInteger LockBy, JPDBShort ForProcId) throws Refused
	{
		if (b.locked && b.lockUser != UserId)
		{
			LockBy.value = b.lockUser;
			ForProcId.value = b.lockProc;
			throw new Refused(LOCKED, "Volume block " + b.id + " on site " + b.siteId + " is locked by user " + b.lockUser
				+ " for process " + b.lockProc);
		}
	}

	private interface VolumeWork
	{
		void apply(Cabinet cab, Volume vol) throws Refused;
	}

	/** Does the work on the volume under the catalogue lock; a refusal, or an unknown volume, goes to oSQLStat. */
	private void onVolume(String cabinetName, short VolumeId, JPDBInteger oSQLStat, VolumeWork work) throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				work.apply(cab, volume(cab, VolumeId));
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	/** The volume's default path on the site: its path on the home site or its replicate path. */
	private static String volumePath(Volume vol, short SiteId) throws Refused
	{
		String path = SiteId == vol.homeSite ? vol.path : vol.replicas.get(SiteId);
		if (path == null)
		{
			throw new Refused(SITE_NOT_FOUND, "Site " + SiteId + " holds no copy of volume " + vol.id);
		}
		return path;
	}

	private static Block siteBlock(Volume vol, short SiteId, int VolBlockId) throws Refused
	{
		for (Block b : vol.blocks)
		{
			if (b.id == VolBlockId && b.siteId == SiteId)
			{
				return b;
			}
		}
		throw new Refused(BLOCK_NOT_FOUND, "Volume " + vol.id + " has no volume block " + VolBlockId + " on site " + SiteId);
	}

	/** Adds the rows of the chosen blocks to oBlocks by block id, descending when sortOrder is 1. */
	private static void blockRows(Cabinet cab, Volume vol, Predicate<Block> chosen, int sortOrder, Vector oBlocks)
		throws Refused
	{
		List<Block> blocks = new ArrayList<Block>(vol.blocks);
		blocks.sort((a, b) -> sortOrder == 1 ? b.id - a.id : a.id - b.id);
		for (Block b : blocks)
		{
			if (chosen.test(b))
			{
				Site s = site(cab, b.siteId);
				oBlocks.add(new String[]{"" + b.id, "" + b.siteId, b.path, s.address, "" + s.port, "" + b.nextOffset,
					"" + VOL_BLOCK_HEADER});
			}
		}
	}

	/** The bytes (or the number, when !bytes) of the volume's live documents on the site added from one day to another. */
	private static int dataOn(Cabinet cab, Volume vol, short SiteId, LocalDate from, LocalDate to, boolean bytes)
	{
		int sum = 0;
		for (Doc d : cab.docs.values())
		{
			LocalDate day = LocalDate.ofInstant(Instant.ofEpochMilli(d.added), ZoneId.systemDefault());
			if (d.volumeId == vol.id && !d.deleted && d.copies.containsKey(SiteId) && !day.isBefore(from) && !day.isAfter(to))
			{
				sum += bytes ? d.size : 1;
			}
		}
		return sum;
	}

	// ---- replication, compaction, moves and recovery -----------------------------------------------------------------

	static final int NOT_REPLICA = -4007;

	/** Places that NGOISReplicateDocument reserved on replica sites, by reservation(), until NGOISFinaliseDoc. */
	private static final Map<String, Copy> RESERVED = new HashMap<String, Copy>();

	private static String reservation(String cabinetName, short VolumeId, int DocIndex, short ReplicaSite)
	{
		return cabinetName + "/" + VolumeId + "/" + DocIndex + "/" + ReplicaSite;
	}

	/**
	 * Reserves a place for a copy of the document in the replica site's current volume block, or, with NewBlockId >= 0,
	 * in the new block of that id just created there. Answers BLOCK_FULL, with the id of the block to create in
	 * oVolBlockId, when the site has no block of the volume yet or the document does not fit; LOCKED when another user
	 * than UserId holds the block locked; NOT_REPLICA when the site holds no replica of the volume. oDocFlag is 'Y' when
	 * the site holds a copy already.
	 */
	private void reserveCopy(String cabinetName, short VolumeId, int DocIndex, short ReplicaSite, int NewBlockId, int UserId,
		JPDBInteger oVolBlockId, JPDBString oVolBlockPath, JPDBInteger oDocOffset, JPDBInteger oDocSize, JPDBChar oDocFlag,
		JPDBString oRepSiteAdd, JPDBShort oRepPortId, JPDBString oVolumeName, JPDBShort oVolBlockSize,
		JPDBChar oReplicateType, JPDBString oUserIndex, JPDBShort oHomeSite, JPDBInteger LockBy, JPDBShort ProcId,
		JPDBShort oSMSType, JPDBString oFileExt, JPDBString oFileType, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			Doc doc = document(cab, VolumeId, DocIndex);
			if (!vol.replicas.containsKey(ReplicaSite))
			{
				throw new Refused(NOT_REPLICA, "Site " + ReplicaSite + " is no replica site of volume " + vol.id);
			}
			Site rep = site(cab, ReplicaSite);
			String path = vol.replicas.get(ReplicaSite);
			oDocSize.value = doc.size;
			oDocFlag.value = doc.copies.containsKey(ReplicaSite) ? 'Y' : 'N';
			oRepSiteAdd.value = rep.address;
			oRepPortId.value = rep.port;
			oVolumeName.value = vol.name;
			oVolBlockSize.value = vol.blockSize;
			oReplicateType.value = vol.repType;
			oUserIndex.value = doc.userIndex;
			oHomeSite.value = vol.homeSite;
			oSMSType.value = smsType(rep);
			oFileExt.value = doc.fileExt;
			oFileType.value = doc.fileType;
			Block block = NewBlockId >= 0 ? addBlock(vol, ReplicaSite, NewBlockId, path)
				: vol.blocks.stream().anyMatch(b -> b.siteId == ReplicaSite) ? currentBlock(vol, ReplicaSite) : null;
			if (block == null || NewBlockId < 0 && block.nextOffset > VOL_BLOCK_HEADER
				&& (long)block.nextOffset + DOC_HEADER + doc.size > vol.blockSize * 1024L * 1024L)
			{
				oVolBlockId.value = nextBlockId(vol);
				oVolBlockPath.value = path;
				throw new Refused(BLOCK_FULL, "Site " + ReplicaSite + " has no volume block of volume " + vol.id + " with room");
			}
			checkLock(block, UserId, LockBy, ProcId);
			Copy copy = new Copy();
			copy.block = block;
			copy.offset = doc.ownFile ? 0 : block.nextOffset;
			block.nextOffset += doc.ownFile ? 0 : DOC_HEADER + doc.size;
			RESERVED.put(reservation(cabinetName, VolumeId, DocIndex, ReplicaSite), copy);
			oVolBlockId.value = block.id;
			oVolBlockPath.value = block.path;
			oDocOffset.value = copy.offset;
		});
	}

	/** Records the copy reserved on the replica site once it is written there. */
	private void finaliseCopy(String cabinetName, short VolumeId, short ReplicaSite, int DocIndex, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			Doc doc = document(cab, VolumeId, DocIndex);
			Copy copy = RESERVED.remove(reservation(cabinetName, VolumeId, DocIndex, ReplicaSite));
			if (copy == null)
			{
				throw new Refused(DOC_NOT_FOUND, "No place is reserved for document " + DocIndex + " on site " + ReplicaSite);
			}
			doc.copies.put(ReplicaSite, copy);
		});
	}

	/**
	 * Fills oDocs with the index (Integer) of each live document of the volume that has no copy on RepSite, taking only
	 * those whose home site copy lies in volume block VolBlockId unless it is -1. NOT_REPLICA when RepSite holds no
	 * replica of the volume.
	 */
	public void NGOISGetDocsForReplication(String cabinetName, short VolumeId, short RepSite, int VolBlockId, Vector oDocs,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			if (!vol.replicas.containsKey(RepSite))
			{
				throw new Refused(NOT_REPLICA, "Site " + RepSite + " is no replica site of volume " + vol.id);
			}
			for (Doc d : cab.docs.values())
			{
				Copy home = d.copies.get(vol.homeSite);
				if (d.volumeId == vol.id && !d.deleted && home != null && !d.copies.containsKey(RepSite)
					&& (VolBlockId == -1 || home.block.id == VolBlockId))
				{
					oDocs.add(d.index);
				}
			}
		});
	}

	/**
	 * Fills oDocs with a JPDBISDoc for each live document written in the site's volume block, by offset; gives the
	 * block's path, its site's address and port, and the sizes of the document and volume block headers.
	 */
	public void NGOISGetVolBlockDocs(String cabinetName, short VolumeId, int VolBlockId, short SiteId, Vector oDocs,
		JPDBString oVolBlockPath, JPDBString oSiteAdd, JPDBShort oPortId, JPDBShort oDocHeader, JPDBShort oVolBlockHeader,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			Block b = siteBlock(vol, SiteId, VolBlockId);
			Site s = site(cab, SiteId);
			for (Doc d : blockDocs(cab, vol, b, false))
			{
				JPDBISDoc entry = new JPDBISDoc();
				entry.m_nDocIndex = d.index;
				entry.m_nVolBlockOffset = d.copies.get(SiteId).offset;
				entry.m_nDocSize = d.size;
				entry.m_cFileType = d.fileType == null || d.fileType.length() == 0 ? ' ' : d.fileType.charAt(0);
				entry.m_strFileExt = d.fileExt;
				oDocs.add(entry);
			}
			oVolBlockPath.value = b.path;
			oSiteAdd.value = s.address;
			oPortId.value = s.port;
			oDocHeader.value = DOC_HEADER;
			oVolBlockHeader.value = VOL_BLOCK_HEADER;
		});
	}

	/**
	 * Records the site's volume block as compacted: its live documents follow one another from the block header on, in
	 * the order they had; the copies there of deleted documents are dropped, and a deleted document left with no copy.
	 */
	public void NGOISCompactVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			Block b = siteBlock(vol, SiteId, VolBlockId);
			for (Doc d : blockDocs(cab, vol, b, true))
			{
				d.copies.remove(SiteId);
			}
			cab.docs.values().removeIf(d -> d.deleted && d.copies.isEmpty());
			b.nextOffset = VOL_BLOCK_HEADER;
			for (Doc d : blockDocs(cab, vol, b, false))
			{
				d.copies.get(SiteId).offset = b.nextOffset;
				b.nextOffset += DOC_HEADER + d.size;
			}
		});
	}

	/** The documents, deleted or live, written in the block (not in files of their own), by offset. */
	private static List<Doc> blockDocs(Cabinet cab, Volume vol, Block b, boolean deleted)
	{
		List<Doc> docs = new ArrayList<Doc>();
		for (Doc d : cab.docs.values())
		{
			Copy c = d.copies.get(b.siteId);
			if (d.volumeId == vol.id && d.deleted == deleted && !d.ownFile && c != null && c.block == b)
			{
				docs.add(d);
			}
		}
		docs.sort((x, y) -> x.copies.get(b.siteId).offset - y.copies.get(b.siteId).offset);
		return docs;
	}

	public void NGOISMoveVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId, String NewVolBlockPath,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) -> siteBlock(vol, SiteId, VolBlockId).path = NewVolBlockPath);
	}

	/**
	 * Records the site as its recovery record gives it. A site already known keeps its name; a new one takes the name
	 * given in SiteName. SiteName receives the name recorded.
	 */
	public void NGOISRecoverSite(String cabinetName, short SiteId, String SiteAddress, short PortId, JPDBString SiteName,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			Site site = cab.sites.get(SiteId);
			if (site == null && (SiteName.value == null || SiteName.value.length() == 0))
			{
				refuse(oSQLStat, new Refused(SITE_NOT_FOUND, "Site " + SiteId + " is not known and no name is given for it"));
				return;
			}
			if (site == null)
			{
				site = new Site();
				site.id = SiteId;
				site.name = SiteName.value;
				cab.sites.put(SiteId, site);
			}
			site.address = SiteAddress;
			site.port = PortId;
			SiteName.value = site.name;
			done(oSQLStat);
		}
	}

	/**
	 * Records a volume block as its header and its documents' recovery headers give it: the volume (made when missing,
	 * the block's site its home or a replica site), the block, and each document of DocString ("index#size#offset,"
	 * per document) with its copy there. The block's next document goes at NextDocStart.
	 */
	public void NGOISRecoverVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId, short HomeSite,
		String VolumeName, short VolBlockSize, char RepType, String DefVolumePath, String VolBlockPath, String DocString,
		int NextDocStart, JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			Cabinet cab = cabinet(cabinetName);
			try
			{
				site(cab, SiteId);
				Volume vol = cab.volumes.get(VolumeId);
				if (vol == null)
				{
					vol = new Volume();
					vol.id = VolumeId;
					vol.name = VolumeName;
					vol.settingsName = VolumeName;
					vol.homeSite = HomeSite;
					vol.blockSize = VolBlockSize;
					vol.repType = RepType;
					cab.volumes.put(VolumeId, vol);
				}
				if (SiteId == vol.homeSite)
				{
					vol.path = DefVolumePath;
				}
				else
				{
					vol.replicas.put(SiteId, DefVolumePath);
				}
				Block block = addBlock(vol, SiteId, VolBlockId, VolBlockPath);
				block.nextOffset = NextDocStart;
				for (String entry : DocString.split(","))
				{
					if (entry.length() == 0)
					{
						continue;
					}
					String[] parts = entry.split("#");
					Doc doc = cab.docs.get(Integer.parseInt(parts[0]));
					if (doc == null)
					{
						doc = new Doc();
						doc.index = Integer.parseInt(parts[0]);
						doc.volumeId = VolumeId;
						doc.size = doc.orgSize = Integer.parseInt(parts[1]);
						doc.encrypted = 'N';
						doc.userIndex = doc.fileExt = doc.fileType = "";
						cab.docs.put(doc.index, doc);
						cab.lastDocIndex = Math.max(cab.lastDocIndex, doc.index);
					}
					Copy copy = new Copy();
					copy.block = block;
					copy.offset = Integer.parseInt(parts[2]);
					doc.copies.put(SiteId, copy);
				}
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	// ---- cloud sites -------------------------------------------------------------------------------------------------

	/** The site's SMS type (1 SMS, 2 Amazon S3, 3 HCP, 4 Azure blob). */
	public void NGOISGetSiteSMSType(String cabinetName, short SiteId, JPDBShort oSMSType, JPDBInteger oSQLStat)
		throws JtsException
	{
		synchronized (CABINETS)
		{
			try
			{
				oSMSType.value = smsType(site(cabinet(cabinetName), SiteId));
				done(oSQLStat);
			}
			catch (Refused e)
			{
				refuse(oSQLStat, e);
			}
		}
	}

	/**
	 * The deleted documents of the site's volume block (a JPDBISDoc each: index, offset, size), by offset: on a cloud site
	 * each is kept in objects of its own, named by its offset, that compaction deletes.
	 */
	public void NGOISGetVolBlockDeletedDocs(String cabinetName, short VolumeId, int VolBlockId, short SiteId, Vector oDocs,
		JPDBString oVolBlockPath, JPDBShort oDocHeader, JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			Block b = siteBlock(vol, SiteId, VolBlockId);
			for (Doc d : blockDocs(cab, vol, b, true))
			{
				JPDBISDoc entry = new JPDBISDoc();
				entry.m_nDocIndex = d.index;
				entry.m_nVolBlockOffset = d.copies.get(SiteId).offset;
				entry.m_nDocSize = d.size;
				oDocs.add(entry);
			}
			oVolBlockPath.value = b.path;
			oDocHeader.value = DOC_HEADER;
		});
	}

	/**
	 * Records a cloud site's volume block as compacted: the copies there of deleted documents are dropped (a deleted
	 * document left with no copy too); the live documents keep their objects, so their offsets stay.
	 */
	public void NGOISCompactCloudVolBlock(String cabinetName, short VolumeId, int VolBlockId, short SiteId,
		JPDBInteger oSQLStat)
		throws JtsException
	{
		onVolume(cabinetName, VolumeId, oSQLStat, (cab, vol) ->
		{
			for (Doc d : blockDocs(cab, vol, siteBlock(vol, SiteId, VolBlockId), true))
			{
				d.copies.remove(SiteId);
			}
			cab.docs.values().removeIf(d -> d.deleted && d.copies.isEmpty());
		});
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

	/**
	 * Records a copy of the document at the end of the block, behind its recovery header (or at offset 0 of its own
	 * file); returns its offset.
	 */
	private static int place(Doc doc, Block block)
	{
		Copy copy = new Copy();
		copy.block = block;
		copy.offset = doc.ownFile ? 0 : block.nextOffset;
		block.nextOffset += doc.ownFile ? 0 : DOC_HEADER + doc.size;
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
		return settings().getProperty("volume." + vol.settingsName + "." + key, def).trim();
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
