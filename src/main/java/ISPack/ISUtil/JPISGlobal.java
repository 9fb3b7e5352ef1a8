package ISPack.ISUtil;

/**
 * Settings of an Image Server session: the site the client prefers.
 */
public class JPISGlobal
{
	private short m_sClientSite;

	public short getClientSite()
	{
		return m_sClientSite;
	}

	public void setClientSite(short sClientSite)
	{
		m_sClientSite = sClientSite;
	}
}
