package ISPack.hcp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for HCP REST paths.
 */
public class HCPUtils
{
	/**
	 * Percent-encodes a path part (UTF-8): spaces as %20, '/' left as the path separator; null stays null.
	 */
	public static String urlEncode(String strValue)
	{
		if (strValue == null)
			return null;
		return URLEncoder.encode(strValue, StandardCharsets.UTF_8)
			.replace("+", "%20").replace("*", "%2A").replace("%7E", "~").replace("%2F", "/");
	}
}
