package ISPack.hcp;

import ISPack.hcp.http.HCPHttpMethodName;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;

/**
 * An HCP REST request: method, endpoint, resource path below it, query parameters, headers and content.
 */
public interface HCPRequest
{
	void setHttpMethod(HCPHttpMethodName oMethod);

	HCPHttpMethodName getHttpMethod();

	void setEndpoint(URI oEndpoint);

	URI getEndpoint();

	void setResourcePath(String strResourcePath);

	String getResourcePath();

	void addParameter(String strName, String strValue);

	Map<String, String> getParameters();

	void addHeader(String strName, String strValue);

	Map<String, String> getHeaders();

	void setContent(InputStream oContent);

	InputStream getContent();
}
