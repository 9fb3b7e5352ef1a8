package ISPack.hcp;

import java.io.InputStream;

/**
 * An object fetched from an HCP namespace: its directory, its name and its content stream.
 */
public class HCPObject
{
	private String m_strDirectoryName;
	private String m_strObject;
	private final InputStream m_oContent;

	HCPObject(InputStream oContent)
	{
		m_oContent = oContent;
	}

	public InputStream getObjectContent()
	{
		return m_oContent;
	}

	public void setDirectoryName(String strDirectoryName)
	{
		m_strDirectoryName = strDirectoryName;
	}

	public void setObject(String strObject)
	{
		m_strObject = strObject;
	}
}
