/*
 * Serves five SOAP operations through an Axis RPC engine on the JDK HTTP server at
 * ArchiveTools.wsdlURL2, and answers GET with the generated WSDL. start() must run first; it loads
 * user.<name>=password and class.<name>=index;index entries from stubs/releaseservice.properties.
 * All state is static and shared: logged-in users, index records, and a counter giving ids 1, 2,
 * ... to files stored under folder/<id>/. An unknown class at upload gives "0". An id outside
 * 1..count when saving indexes gives "-1", otherwise the number of values.
 */
package com.talrarex.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talrarex.directorymonitor.ArchiveTools;

/**
 * STAND-IN of the archive server's ReleaseService SOAP web service, which can't be had here; not
 * the real server. Its five operations run in an Axis 1.4 engine (RPC service), carried over HTTP
 * by the JDK's com.sun.net.httpserver at the address of ArchiveTools.wsdlURL2. Users and classes
 * come from stubs/releaseservice.properties; uploaded files are kept under folder/&lt;id&gt;/.
 */
public class ReleaseService {

	public static File folder = new File("target/archive");
	/** Index values and the new-version flag recorded for each document id. */
	public static Map<Integer, String[]> indexes = new HashMap<Integer, String[]>();
	private static Map<String, String> users = new HashMap<String, String>();
	private static Map<String, String[]> classes = new TreeMap<String, String[]>();
	private static Set<String> loggedIn = new HashSet<String>();
	private static int nDocuments;

	public String LoginInSystem(String user, String password) {
		boolean bOk = password != null && password.equals(users.get(user));
		if (bOk)
			loggedIn.add(user);
		return String.valueOf(bOk);
	}

	public String[] GetArchiveDocClass(String user) throws Exception {
		checkUser(user);
		return classes.keySet().toArray(new String[0]);
	}

	public String[] GetArchiveDocClassIndecies(String user, String docClass) throws Exception {
		checkUser(user);
		if (!classes.containsKey(docClass))
			throw new Exception("Unknown class: " + docClass);
		return classes.get(docClass);
	}

	public synchronized String SaveDocumentInArchive(String user, String docClass, String fileName, String size,
			String unused1, String unused2, String unused3, byte[] content) throws Exception {
		if (!loggedIn.contains(user) || !classes.containsKey(docClass))
			return "0";
		int nId = nDocuments + 1;
		File fDir = new File(folder, String.valueOf(nId));
		fDir.mkdirs();
		OutputStream out = new FileOutputStream(new File(fDir, fileName));
		out.write(content);
		out.close();
		nDocuments = nId;
		System.out.println("Stored document " + nId + ": " + docClass + "/" + fileName + " (" + content.length + " bytes)");
		return String.valueOf(nId);
	}

	public synchronized String SaveIndeciesInArchive1(String user, String docClass, String documentId,
			String[] values, String newVersion) {
		Integer nId = Integer.valueOf(documentId);
		if (nId < 1 || nId > nDocuments)
			return "-1";
		String[] asRecord = Arrays.copyOf(values, values.length + 1);
		asRecord[values.length] = newVersion;
		indexes.put(nId, asRecord);
		System.out.println("Stored indexes of document " + nId + ": " + Arrays.toString(values) + " newVersion=" + newVersion);
		return String.valueOf(values.length);
	}

	private static void checkUser(String user) throws Exception {
		if (!loggedIn.contains(user))
			throw new Exception("Not logged in: " + user);
	}

	/**
	 * Reads the data file and serves the service at the address of ArchiveTools.wsdlURL2.
	 */
	public static HttpServer start() throws Exception {
		Properties pData = new Properties();
		FileInputStream in = new FileInputStream("stubs/releaseservice.properties");
		pData.load(in);
		in.close();
		for (String sKey : pData.stringPropertyNames()) {
			if (sKey.startsWith("user."))
				users.put(sKey.substring(5), pData.getProperty(sKey));
			else if (sKey.startsWith("class."))
				classes.put(sKey.substring(6), pData.getProperty(sKey).split(";"));
		}

		SOAPService service = new SOAPService(new RPCProvider());
		service.setOption("className", ReleaseService.class.getName());
		service.setOption("allowedMethods", "LoginInSystem GetArchiveDocClass GetArchiveDocClassIndecies SaveDocumentInArchive SaveIndeciesInArchive1");
		service.setOption("wsdlTargetNamespace", ArchiveTools.namespace);
		service.setOption("wsdlServiceElement", ArchiveTools.serviceName);
		SimpleProvider provider = new SimpleProvider();
		provider.deployService(ArchiveTools.serviceName, service);
		final AxisServer engine = new AxisServer(provider);

		final URL url = new URL(ArchiveTools.wsdlURL2);
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext(url.getPath(), new HttpHandler() {
		public void handle(HttpExchange exchange) throws IOException {
			MessageContext ctx = new MessageContext(engine);
			Message response;
			int nStatus = 200;
			try {
				ctx.setTargetService(ArchiveTools.serviceName);
				ctx.setProperty(MessageContext.TRANS_URL, url.toString());
				if ("GET".equals(exchange.getRequestMethod())) {
					engine.generateWSDL(ctx);
					exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
					exchange.sendResponseHeaders(200, 0);
					XMLUtils.DocumentToStream((Document) ctx.getProperty("WSDL"), exchange.getResponseBody());
					exchange.close();
					return;
				}
				ctx.setRequestMessage(new Message(exchange.getRequestBody(), false,
						exchange.getRequestHeaders().getFirst("Content-Type"), null));
				engine.invoke(ctx);
				response = ctx.getResponseMessage();
			} catch (AxisFault fault) {
				response = new Message(fault);
				nStatus = 500;
			}
			try {
				exchange.getResponseHeaders().set("Content-Type", response.getContentType(ctx.getSOAPConstants()));
				exchange.sendResponseHeaders(nStatus, 0);
				response.writeTo(exchange.getResponseBody());
			} catch (Exception e) {
				e.printStackTrace();
			}
			exchange.close();
		}
		});
		server.start();
		System.out.println("ReleaseService stand-in at " + url);
		return server;
	}

	public static void main(String[] args) throws Exception {
		start();
	}
}
