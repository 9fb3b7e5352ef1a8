package ISPack.ISUtil;

/**
 * Catalogue data of a document kept in its recovery header.
 */
public class JPDBRecoverDocData
{
	public short m_sVolumeId;
	public int m_nDocIndex;
}
