package ISPack.ISUtil;

/**
 * Recovery record of a site, kept on its SMS.
 */
public class JPISRecoverSite
{
	public short m_sSiteId;
	public String m_strSiteAddress;
	public short m_sPortId;
}
