package ISPack.hcp;

/**
 * The user name and password of an HCP namespace user.
 */
public class HCPCredentials
{
	private final String m_strUserName;
	private final String m_strPassword;

	public HCPCredentials(String strUserName, String strPassword)
	{
		m_strUserName = strUserName;
		m_strPassword = strPassword;
	}

	public String getUserName()
	{
		return m_strUserName;
	}

	public String getPassword()
	{
		return m_strPassword;
	}
}
