/*
 * Holds an HCP REST request as plain mutable state: setters store what they are given and getters
 * hand back the same objects, unchecked. HCPHttpClient reads it when sending: the method name, the
 * endpoint joined by "/" to the resource path, the parameters as the query string, the headers,
 * and the content as the body.
 */
package ISPack.hcp;

import ISPack.hcp.http.HCPHttpMethodName;

import java.io.InputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plain HCP request: holds what the client sets on it.
 */
public class HCPDefaultRequest implements HCPRequest
{
	/**
	 * GET by default, so a request built without setHttpMethod sends GET.
	 */
	private HCPHttpMethodName m_oMethod = HCPHttpMethodName.GET;
	private URI m_oEndpoint;
	private String m_strResourcePath;
	/**
	 * Insertion order is kept, so parameters reach the URL in the order added; adding a name again
	 * replaces its value without moving it.
	 */
	private final Map<String, String> m_mapParameters = new LinkedHashMap<String, String>();
	private final Map<String, String> m_mapHeaders = new LinkedHashMap<String, String>();
	/**
	 * Null means no body, and HCPHttpClient then opens no output stream.
	 */
	private InputStream m_oContent;

	public HCPDefaultRequest()
	{
	}

	public void setHttpMethod(HCPHttpMethodName oMethod)
	{
		m_oMethod = oMethod;
	}

	public HCPHttpMethodName getHttpMethod()
	{
		return m_oMethod;
	}

	public void setEndpoint(URI oEndpoint)
	{
		m_oEndpoint = oEndpoint;
	}

	public URI getEndpoint()
	{
		return m_oEndpoint;
	}

	public void setResourcePath(String strResourcePath)
	{
		m_strResourcePath = strResourcePath;
	}

	public String getResourcePath()
	{
		return m_strResourcePath;
	}

	public void addParameter(String strName, String strValue)
	{
		m_mapParameters.put(strName, strValue);
	}

	public Map<String, String> getParameters()
	{
		// The live map, so changes made through it alter this request.
		return m_mapParameters;
	}

	public void addHeader(String strName, String strValue)
	{
		m_mapHeaders.put(strName, strValue);
	}

	public Map<String, String> getHeaders()
	{
		return m_mapHeaders;
	}

	public void setContent(InputStream oContent)
	{
		m_oContent = oContent;
	}

	public InputStream getContent()
	{
		return m_oContent;
	}
}
