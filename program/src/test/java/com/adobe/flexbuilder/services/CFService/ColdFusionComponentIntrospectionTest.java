package com.adobe.flexbuilder.services.CFService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J124: a ColdFusion component is introspected by asking the server's component explorer for the
 * component's metadata (a WDDX packet). A local endpoint answers with the metadata of a component
 * file given to it (BookService.cfc with two remote functions and one private one).
 */
class ColdFusionComponentIntrospectionTest
{
	private static final String BOOK_SERVICE_METADATA = "<wddxPacket version='1.0'><header/><data><struct>"
			+ "<var name='NAME'><string>services.BookService</string></var>"
			+ "<var name='FUNCTIONS'><array length='3'>"
			+ "<struct><var name='NAME'><string>getBooks</string></var><var name='ACCESS'><string>remote</string></var>"
			+ "<var name='RETURNTYPE'><string>Book[]</string></var><var name='PARAMETERS'><array length='0'></array></var></struct>"
			+ "<struct><var name='NAME'><string>getBook</string></var><var name='ACCESS'><string>remote</string></var>"
			+ "<var name='RETURNTYPE'><string>Book</string></var><var name='PARAMETERS'><array length='1'>"
			+ "<struct><var name='NAME'><string>id</string></var><var name='TYPE'><string>numeric</string></var></struct>"
			+ "</array></var></struct>"
			+ "<struct><var name='NAME'><string>audit</string></var><var name='ACCESS'><string>private</string></var>"
			+ "<var name='RETURNTYPE'><string>void</string></var><var name='PARAMETERS'><array length='0'></array></var></struct>"
			+ "</array></var></struct></data></wddxPacket>";

	private HttpServer server;
	private String root;
	private final List<String> queries = new ArrayList<String>();

	@BeforeEach
	void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/CFIDE/componentutils/cfcexplorer.cfc", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			byte[] body = BOOK_SERVICE_METADATA.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	private static Properties properties(String root)
	{
		Properties p = new Properties();
		p.setProperty(RemoteCFCContentProvider.WEB_ROOT_URL, root);
		p.setProperty("contextRoot", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return p;
	}

	@Test
	void componentMetadataListsTheFunctionsWithTheirTypes() throws Exception
	{
		RDSPasswordManager.setUsernamePassword(root, "admin", "secret");
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("name", "BookService");
		args.put("path", "/services/BookService.cfc");
		Object result = RemoteCFCContentProvider.callCfcMetaData(null, properties(root), CFServiceIntrospector.METADATA_METHOD,
				args, null);

		assertTrue(queries.get(0).startsWith("method=getCFCMetaData&"), queries.get(0));
		assertTrue(queries.get(0).contains("path=%2Fservices%2FBookService.cfc"), queries.get(0));
		Map<?, ?> component = (Map<?, ?>) result;
		List<?> functions = (List<?>) component.get("FUNCTIONS");
		assertEquals(3, functions.size());
		Map<?, ?> getBook = (Map<?, ?>) functions.get(1);
		assertEquals("getBook", getBook.get("NAME"));
		assertEquals("Book", getBook.get("RETURNTYPE"));
		Map<?, ?> id = (Map<?, ?>) ((List<?>) getBook.get("PARAMETERS")).get(0);
		assertEquals("numeric", id.get("TYPE"));
	}

	@Test
	void anUnreachableServerIsAConnectionError() throws Exception
	{
		int closedPort;
		try (ServerSocket s = new ServerSocket(0))
		{
			closedPort = s.getLocalPort();
		}
		String closed = "http://127.0.0.1:" + closedPort;
		IntrospectionException e = assertThrows(IntrospectionException.class, () -> RemoteCFCContentProvider
				.callCfcMetaData(null, properties(closed), CFServiceIntrospector.METADATA_METHOD, new HashMap<String, String>(), null));
		assertTrue(e.getCause() instanceof java.net.ConnectException, String.valueOf(e.getCause()));
	}
}
