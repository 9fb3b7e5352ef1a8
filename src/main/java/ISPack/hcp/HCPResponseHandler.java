package ISPack.hcp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The answer to an HCP request: its content as an object, or read as a directory listing
 * (<directory ...><entry urlName="..." type="object|directory" .../>...</directory>).
 */
public class HCPResponseHandler
{
	private final InputStream m_oContent;
	private Document m_oListing;

	public HCPResponseHandler(InputStream oContent)
	{
		m_oContent = oContent;
	}

	public HCPObject getHCPObject()
	{
		return new HCPObject(m_oContent);
	}

	/** Names of the objects in the listed directory. */
	public List<String> getObjects()
	{
		return getEntries("object");
	}

	/** Names of the sub-directories of the listed directory. */
	public List<String> getDirectories()
	{
		return getEntries("directory");
	}

	public void closeRespnseContent()
	{
		try
		{
			m_oContent.close();
		}
		catch (IOException e)
		{
			// the answer has been read already; nothing is lost
		}
	}

	private List<String> getEntries(String strType)
	{
		if (m_oListing == null)
		{
			try
			{
				m_oListing = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_oContent);
			}
			catch (Exception e)
			{
				throw new HCPException("Unable to read the HCP directory listing: " + e.getMessage(), e);
			}
		}
		List<String> lstNames = new ArrayList<String>();
		NodeList oEntries = m_oListing.getElementsByTagName("entry");
		for (int i = 0; i < oEntries.getLength(); i++)
		{
			Element oEntry = (Element) oEntries.item(i);
			if (strType.equals(oEntry.getAttribute("type")))
				lstNames.add(URLDecoder.decode(oEntry.getAttribute("urlName").replace("+", "%2B"), StandardCharsets.UTF_8));
		}
		return lstNames;
	}
}
