package ISPack.hcp.http;

/**
 * The HTTP methods of the HCP REST interface.
 */
public enum HCPHttpMethodName
{
	GET, PUT, POST, DELETE
}
