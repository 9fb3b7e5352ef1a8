package ISPack;

import ISPack.ISUtil.JPISException;

import Jdts.Client.JtsImgSrvr;
import Jdts.DataObject.JPDBShort;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Client base implementation
 * 
 */
public abstract class CPISClient {

	/** Contains the registered client implementations */
	private static final Map<Short, Class<? extends CPISClient>> IMAGESERVER_CLIENTS = 
			new HashMap<Short, Class<? extends CPISClient>>();
	
	/** True once the ServiceLoader has initialized */
	private static volatile boolean IMAGESERVER_CLIENTS_LOADED = false;
	
	/** Global client instance cache */
	static final Cache CACHE = new Cache();
	
	// for putting in the map
	private Cache.Key key;

	/**
	 * Load all the image server clients using the service loader
	 */
	private static void loadImageServerClients() {
		synchronized (CPISClient.class) {
			if (!IMAGESERVER_CLIENTS_LOADED) {
				ServiceLoader<CPISClient> serviceLoader = 
						ServiceLoader.load(CPISClient.class);
				Iterator<CPISClient> it = serviceLoader.iterator();
				
				while (it.hasNext()) {
					CPISClient client = null;
					
					try {
						client = it.next();
						
						try {
							IMAGESERVER_CLIENTS.put(client.getSMSType(), 
									client.getClass());
							
						} catch (Exception e) {
							// To continue the package		
						}
	
					} catch (ServiceConfigurationError ee) {
						// To continue the package
					}
				}
				
				IMAGESERVER_CLIENTS_LOADED = true;
			}
		}
	}

	public short getSMSType() {
		throw new UnsupportedOperationException("Not implemented by the " 
				+ getClass().getSimpleName() + " CPISClient implementation");
	}
	
	/**
	 * Get a CPISClient from the cache or create a new one if it does not exist.
	 * 
	 * @param smsType
	 * @return CPISClient
	 */
	public static CPISClient get(short smsType) {
		return CACHE.get(smsType);
	}
	
	/**
	 * Find an implementation of the ImageServerClient class with the 
	 * given sms type (filetype). Implementations that fail while being
	 * loaded or registered are skipped.
	 * 
	 * @param smsType     the image server filetype.
	 * 
	 * @return a valid ImageServerClient Class, or null if none is found
	 */
	public static Class<? extends CPISClient> getImageServerClientClass(short smsType) {
		if (!IMAGESERVER_CLIENTS_LOADED) {
			loadImageServerClients();
		}
		
		Class<? extends CPISClient> clazz = null;
		
		if (clazz == null) {
			clazz = IMAGESERVER_CLIENTS.get(new Short(smsType));
		}
		
		return clazz;
	}
	
	/**
	 * Creates a new ImageServerClient instance
	 * 
	 * @param smsType     the file system type.
	 * @return CPISClient  
	 */
	private static CPISClient createCPISClient(short smsType) {
		Class<?> clazz = getImageServerClientClass(smsType);
		CPISClient client = (CPISClient)CPISReflectionUtility.newInstance(clazz);
		return client;
	}
	
	/**
	 * Method adds a new document to file server 
	 * 
	 * @param fileName      Name of the file
	 * @param fileType      Format to save data
	 * @param fileData      Data to be saved
	 * @param fileOwner     Owner of the data
	 * @param docTitle      Document title used when save data
	 * @param docAuthor     Document author used when save data
	 * @param docKey        Document key used when save data
	 * @param g_iServer     Connection to image server 
	 * @param volume        Volume on file server where data is saved
	 * @param nDocIndex     Document index used as ID in file server
	 * @param nDocSize      Document size used as ID in file server
	 * 
	 */
	public abstract void addDocument(String fileName, short fileType, byte[] fileData, 
			String fileOwner, String docTitle, String docAuthor, 
			String docKey, JtsImgSrvr g_iServer, short volume, 
			int nDocIndex, int catpage, int nDocSize) throws JPISException;

	/**
	 * Method adds a new document to file server 
	 * 
	 * @param document      Data to be saved
	 * @param sqlFormat     Format to save data
	 * @param userID        User ID used when save data
	 * @param sDocTitle     Document title used when save data
	 * @param sAuthorName   Author name used when save data
	 * @param sDocKey       Document key used when save data
	 * @param g_iServer     Connection to image server 
	 * @param sVolume       Volume on file server where data is saved
	 * @param nDocIndex     Document index used as ID in file server
	 * @param nDocSize      Document size used as ID in file server
	 * 
	 */
	public abstract void addDocument(byte[] document, short sqlFormat, 
			byte[] userID, String sDocTitle, String sAuthorName,
			String sDocKey, String field1, JtsImgSrvr g_iServer, 
			short sVolume, int nDocIndex, int catpage, int nDocSize) throws JPISException;

	/**
	 * Method retrieves meta data from SMS (Subsystem Management Server) 
	 * for the requested data 
	 * 
	 * @param fileType              File type
	 * @param volName               Volume name           
	 * @param g_iServer             Connection to image server 
	 * @param key                   Key is used for identifying the sought data          
	 * @param userLabelCollection   User label collection where result is stored  
	 * 
	 */
	public abstract void getSMSLabel(short fileType, String volName, 
			JtsImgSrvr g_iServer, JPDBShort key, 
			Vector userLabelCollection) throws JPISException;

	/**
	 * Method retrieves the requested data from file server 
	 * 
	 * @param volName           Volume where data is stored
	 * @param writeStream       Requested data
	 * @param nDocType          File type
	 * @param strUserID         User ID associated to saved data
	 * @param strRefValue       Saved data reference
	 * @param g_iServer         Connection to DB-server
	 * @param doc               Number of document
	 * @param catPage           Catalog page
	 * @param nBufLen           Buffer length where data needs to be stored
	 * 
	 */
	public abstract void getDocument(String volName, OutputStream writeStream, 
			short nDocType, String strUserID,String strRefValue, 
			JtsImgSrvr g_iServer, int doc, int catPage, 
			int nBufLen, int nLlinlen) throws JPISException;

	/**
	 * Method deletes the requested data from file server 
	 * 
	 * @param g_Table    Location where data is stored           
	 * @param username   User name for a user with sufficient 
	 *                   authority to delete documents
	 * @param password   User password
	 * @param g_iServer  Connection to file server 
	 * @param volume     Volume where data is stored
	 * @param docID      Document ID
	 * 
	 */
	public abstract void deleteDocument(String g_Table, String username, 
			String password, short iServer, JtsImgSrvr g_iServer,
			short volume, int docID) throws JPISException;

	/** Internal client cache */
	static class Cache {

		/** All existing client instances */
		private final Map<Key, CPISClient> map = new HashMap<Key, CPISClient>();

		/** Client instances to close during shutdown */
		private final Set<Key> toAutoClose = new HashSet<Key>();

		/** Counter for unique cache keys */
		private static AtomicLong unique = new AtomicLong(1);

		/**
		 * Get or create the shared client for the given type
		 * 
		 * @param futype
		 * @return CPISClient
		 */
		CPISClient get(short futype) {
			Key key = new Key(futype);
			return getInternal(futype, key);
		}

		/**
		 * Create a client for the given type under a key of its own
		 * 
		 * @param futype
		 * @return CPISClient
		 */
		CPISClient getUnique(short futype) {
			Key key = new Key(futype, unique.getAndIncrement());
			return getInternal(futype, key);
		}

		/**
		 * Get or fetch the specified object, creating it and storing it
		 * into the cache if necessary.
		 *
		 * @param futype     
		 * @param key     
		 * @return the cached or new client
		 */
		private CPISClient getInternal(short futype, Key key) {
			CPISClient fs;
			synchronized (this) {
				fs = map.get(key);
			}
			if (fs != null) {
				return fs;
			}
			fs = createCPISClient(futype);
			synchronized (this) {
				CPISClient oldfs = map.get(key);
				if (oldfs != null) {         // a client was created while the lock was released
					return oldfs;
				}
				// now insert the new client into the map
				fs.key = key;
				map.put(key, fs);
				return fs;
			}
		}

		/**
		 * CPISClient to remove from the map
		 */
		synchronized void remove(Key key, CPISClient fs) {
			if (map.containsKey(key) && fs == map.get(key)) {
				map.remove(key);
				toAutoClose.remove(key);
			}
		}

		/**
		 * Close all instances in the Cache 
		 */
		synchronized void closeAll() {
			closeAll(false);
		}
		
		/**
		 * Close all instances in the Cache; currently does nothing.
		 */
		synchronized void closeAll( boolean onlyAutomatic) {
		}

		/** Cache key */
		static class Key {
			final int psmTyp;
			final long unique;

			Key(int futype) {
				this( futype, 0);
			}

			Key(int futype, long unique) {
				this.psmTyp = futype;
				this.unique = unique;
			}

			public boolean equals(Object o) {
				return o instanceof Key && ((Key) o).psmTyp == psmTyp && ((Key) o).unique == unique;
			}

			public int hashCode() {
				return 31 * psmTyp + Long.hashCode(unique);
			}
		}
	}
}
