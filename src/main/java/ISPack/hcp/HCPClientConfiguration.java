package ISPack.hcp;

/**
 * Settings of an HCP client: the protocol used when a namespace endpoint names none.
 */
public class HCPClientConfiguration
{
	private String m_strProtocol = "https";

	public HCPClientConfiguration()
	{
	}

	public String getProtocol()
	{
		return m_strProtocol;
	}
}
