// Stand-in for the REST service of a Hitachi Content Platform (HCP) namespace, the server that ISPack.hcp.HCPClient talks
// to: a small HTTP server (the JDK's com.sun.net.httpserver) keeping the namespace's objects as files under a folder, each
// directory a sub-folder. Every request must carry "Authorization: HCP <base64 user>:<hex md5 password>" (else 403).
// Under /rest/: PUT stores the body as a new object (409 if it exists), GET gives an object's bytes (404 if missing) or lists
// a directory as <directory><entry urlName=".." type="object|directory"/>...</directory>, DELETE removes an object, POST
// ?retention= changes its retention. An object whose retention (set by PUT or POST ?retention=) is not "0" cannot be
// deleted (403); retention is kept in memory only.
// By hand:  java stubs/hcpserver/HCPServer.java <port> <folder> <user> <password>
package hcpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class HCPServer
{
	private final HttpServer m_oServer;
	private final ExecutorService m_oThreads = Executors.newCachedThreadPool();
	private final Path m_oRoot;
	private final String m_strAuthorization;
	private final Set<Path> m_setHeld = ConcurrentHashMap.newKeySet();

	/** Starts serving the namespace kept in strFolder on 127.0.0.1:nPort (0: any free port). */
	public HCPServer(int nPort, String strFolder, String strUser, String strPassword) throws Exception
	{
		m_oRoot = new File(strFolder).getAbsoluteFile().toPath();
		Files.createDirectories(m_oRoot);
		StringBuilder oHex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(strPassword.getBytes(StandardCharsets.UTF_8)))
		{
			oHex.append(String.format("%02x", b));
		}
		m_strAuthorization = "HCP " + Base64.getEncoder().encodeToString(strUser.getBytes(StandardCharsets.UTF_8)) + ":" + oHex;
		m_oServer = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
		m_oServer.createContext("/rest", this::handle);
		m_oServer.setExecutor(m_oThreads);
		m_oServer.start();
	}

	/** The namespace URL for the JTS settings (site.<SiteName>.namespace). */
	public String url()
	{
		return "http://127.0.0.1:" + m_oServer.getAddress().getPort();
	}

	public void stop()
	{
		m_oServer.stop(0);
		m_oThreads.shutdown();
	}

	public static void main(String[] args) throws Exception
	{
		HCPServer oServer = new HCPServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("HCP namespace " + oServer.url() + " on " + oServer.m_oRoot);
	}

	private void handle(HttpExchange oEx) throws IOException
	{
		try (oEx)
		{
			if (!m_strAuthorization.equals(oEx.getRequestHeaders().getFirst("Authorization")))
			{
				answer(oEx, 403, "Invalid credentials");
				return;
			}
			String strRel = oEx.getRequestURI().getPath().substring("/rest".length()).replaceAll("^/+", "");
			Path oPath = m_oRoot.resolve(strRel).normalize();
			String strRetention = parameter(oEx, "retention");
			switch (oEx.getRequestMethod())
			{
				case "PUT":
					if (Files.exists(oPath))
					{
						answer(oEx, 409, "Object already exists");
						return;
					}
					Files.createDirectories(oPath.getParent());
					try (InputStream oIn = oEx.getRequestBody())
					{
						Files.copy(oIn, oPath);
					}
					retention(oPath, strRetention);
					answer(oEx, 201, null);
					return;
				case "GET":
					if (Files.isDirectory(oPath))
					{
						list(oEx, oPath);
					}
					else if (Files.isRegularFile(oPath))
					{
						oEx.sendResponseHeaders(200, Files.size(oPath));
						try (OutputStream oOut = oEx.getResponseBody())
						{
							Files.copy(oPath, oOut);
						}
					}
					else
					{
						answer(oEx, 404, "Not found");
					}
					return;
				case "POST":
					if (!Files.isRegularFile(oPath))
					{
						answer(oEx, 404, "Not found");
						return;
					}
					retention(oPath, strRetention);
					answer(oEx, 200, null);
					return;
				case "DELETE":
					if (!Files.isRegularFile(oPath))
					{
						answer(oEx, 404, "Not found");
					}
					else if (m_setHeld.contains(oPath))
					{
						answer(oEx, 403, "Object is under retention");
					}
					else
					{
						Files.delete(oPath);
						answer(oEx, 200, null);
					}
					return;
				default:
					answer(oEx, 405, "Method not allowed");
			}
		}
	}

	private void retention(Path oPath, String strRetention)
	{
		if (strRetention == null || strRetention.equals("0"))
		{
			m_setHeld.remove(oPath);
		}
		else
		{
			m_setHeld.add(oPath);
		}
	}

	private void list(HttpExchange oEx, Path oDir) throws IOException
	{
		StringBuilder oXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<directory path=\"/rest/")
			.append(m_oRoot.relativize(oDir).toString().replace('\\', '/')).append("\">\n");
		try (Stream<Path> oEntries = Files.list(oDir).sorted())
		{
			oEntries.forEach(p -> oXml.append("<entry urlName=\"")
				.append(URLEncoder.encode(p.getFileName().toString(), StandardCharsets.UTF_8).replace("+", "%20"))
				.append("\" type=\"").append(Files.isDirectory(p) ? "directory" : "object").append("\"/>\n"));
		}
		byte[] abXml = oXml.append("</directory>\n").toString().getBytes(StandardCharsets.UTF_8);
		oEx.getResponseHeaders().set("Content-Type", "application/xml");
		oEx.sendResponseHeaders(200, abXml.length);
		try (OutputStream oOut = oEx.getResponseBody())
		{
			oOut.write(abXml);
		}
	}

	private static String parameter(HttpExchange oEx, String strName)
	{
		String strQuery = oEx.getRequestURI().getQuery();
		for (String strPair : strQuery == null ? new String[0] : strQuery.split("&"))
		{
			if (strPair.startsWith(strName + "="))
			{
				return strPair.substring(strName.length() + 1);
			}
		}
		return null;
	}

	private static void answer(HttpExchange oEx, int nStatus, String strError) throws IOException
	{
		if (strError != null)
		{
			oEx.getResponseHeaders().set("X-HCP-ErrorMessage", strError);
		}
		oEx.sendResponseHeaders(nStatus, -1);
	}
}
