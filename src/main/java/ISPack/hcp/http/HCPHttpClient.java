package ISPack.hcp.http;

import ISPack.hcp.HCPClientConfiguration;
import ISPack.hcp.HCPCredentials;
import ISPack.hcp.HCPException;
import ISPack.hcp.HCPRequest;
import ISPack.hcp.HCPResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends HCP REST requests over java.net HTTP with the header
 * "Authorization: HCP base64(user name):hex md5(password)". An answer other than 2xx raises an
 * HCPException carrying its HTTP status.
 */
public class HCPHttpClient
{
	private final HCPClientConfiguration m_oConfiguration;

	/** Connections whose answer is still being read by the caller. */
	private final Set<HttpURLConnection> m_setOpen = ConcurrentHashMap.newKeySet();

	public HCPHttpClient(HCPClientConfiguration oConfiguration)
	{
		m_oConfiguration = oConfiguration;
	}

	/**
	 * Sends the request. With bStreamResponse the answer's content is left open in the returned
	 * handler for the caller to read and close; otherwise it is read to its end and closed here.
	 */
	public HCPResponseHandler execute(HCPRequest oRequest, HCPCredentials oCredentials, boolean bStreamResponse)
	{
		String strUrl = buildUrl(oRequest);
		HttpURLConnection oConn = null;
		try
		{
			oConn = (HttpURLConnection) new URL(strUrl).openConnection();
			oConn.setRequestMethod(oRequest.getHttpMethod().name());
			oConn.setRequestProperty("Authorization", authorization(oCredentials));
			String strLength = null;
			for (Map.Entry<String, String> oHeader : oRequest.getHeaders().entrySet())
			{
				if (oHeader.getKey().equalsIgnoreCase("Content-Length"))
					strLength = oHeader.getValue();
				else
					oConn.setRequestProperty(oHeader.getKey(), oHeader.getValue());
			}
			InputStream oContent = oRequest.getContent();
			if (oContent != null)
			{
				oConn.setDoOutput(true);
				if (strLength != null)
					oConn.setFixedLengthStreamingMode(Long.parseLong(strLength));
				else
					oConn.setChunkedStreamingMode(0);
				try (OutputStream oOut = oConn.getOutputStream())
				{
					oContent.transferTo(oOut);
				}
			}

			int nStatus = oConn.getResponseCode();
			if (nStatus < 200 || nStatus > 299)
			{
				String strError = oConn.getHeaderField("X-HCP-ErrorMessage");
				String strMessage = oRequest.getHttpMethod() + " " + strUrl + " failed: " + nStatus + " "
					+ oConn.getResponseMessage() + (strError != null ? " (" + strError + ")" : "");
				InputStream oError = oConn.getErrorStream();
				if (oError != null)
					oError.close();
				oConn.disconnect();
				throw new HCPException(strMessage, nStatus);
			}

			InputStream oBody = oConn.getInputStream();
			if (!bStreamResponse)
			{
				byte[] abBody = oBody.readAllBytes();
				oBody.close();
				return new HCPResponseHandler(new ByteArrayInputStream(abBody));
			}
			final HttpURLConnection oOpenConn = oConn;
			m_setOpen.add(oOpenConn);
			return new HCPResponseHandler(new FilterInputStream(oBody)
			{
				@Override
				public void close() throws IOException
				{
					m_setOpen.remove(oOpenConn);
					super.close();
				}
			});
		}
		catch (IOException e)
		{
			if (oConn != null)
				oConn.disconnect();
			throw new HCPException(oRequest.getHttpMethod() + " " + strUrl + " failed: " + e.getMessage(), e);
		}
	}

	/** Drops the connections whose answers are still open. */
	public void shutdown()
	{
		for (HttpURLConnection oConn : m_setOpen)
			oConn.disconnect();
		m_setOpen.clear();
	}

	/** endpoint + "/" + resource path (if any) + "?" + the URL-encoded query parameters (if any). */
	private static String buildUrl(HCPRequest oRequest)
	{
		StringBuilder oUrl = new StringBuilder(oRequest.getEndpoint().toString()).append('/');
		if (oRequest.getResourcePath() != null)
			oUrl.append(oRequest.getResourcePath());
		char cSep = '?';
		for (Map.Entry<String, String> oParam : oRequest.getParameters().entrySet())
		{
			oUrl.append(cSep).append(URLEncoder.encode(oParam.getKey(), StandardCharsets.UTF_8))
				.append('=').append(URLEncoder.encode(oParam.getValue(), StandardCharsets.UTF_8));
			cSep = '&';
		}
		return oUrl.toString();
	}

	/** "HCP " + base64 of the user name + ":" + lower-case hex md5 of the password. */
	private static String authorization(HCPCredentials oCredentials)
	{
		try
		{
			byte[] abDigest = MessageDigest.getInstance("MD5").digest(oCredentials.getPassword().getBytes(StandardCharsets.UTF_8));
			StringBuilder oHex = new StringBuilder();
			for (byte b : abDigest)
				oHex.append(String.format("%02x", b));
			return "HCP " + Base64.getEncoder().encodeToString(oCredentials.getUserName().getBytes(StandardCharsets.UTF_8))
				+ ":" + oHex;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new HCPException("MD5 is not available", e);
		}
	}
}
