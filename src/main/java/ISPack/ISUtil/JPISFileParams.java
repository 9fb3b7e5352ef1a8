package ISPack.ISUtil;

/**
 * Where a document stands: volume, volume block, site, block file size and document start.
 */
public class JPISFileParams
{
	public short m_sVolumeId;
	public int m_sVolBlockId;
	public short m_sSiteId;
	public int m_nFileSize;
	public int m_nDocStart;
}
