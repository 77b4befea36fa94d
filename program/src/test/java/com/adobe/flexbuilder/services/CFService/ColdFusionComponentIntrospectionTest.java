package com.adobe.flexbuilder.services.CFService;

import static com.adobe.flexbuilder.services.ConnectSupport.WIZARD;
import static com.adobe.flexbuilder.services.ConnectSupport.await;
import static com.adobe.flexbuilder.services.ConnectSupport.awaitClosed;
import static com.adobe.flexbuilder.services.ConnectSupport.chooseServiceType;
import static com.adobe.flexbuilder.services.ConnectSupport.connect;
import static com.adobe.flexbuilder.services.ConnectSupport.finish;
import static com.adobe.flexbuilder.services.ConnectSupport.host;
import static com.adobe.flexbuilder.services.ConnectSupport.login;
import static com.adobe.flexbuilder.services.ConnectSupport.project;
import static com.adobe.flexbuilder.services.ConnectSupport.texts;
import static com.adobe.flexbuilder.services.ConnectSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * In the running program's window: Data > Connect to Data/Service... > ColdFusion on a
 * ColdFusion project. Next asks for the server's RDS login in the program's login dialog and
 * introspects the component through the server's component explorer, which answers the
 * component's metadata (a WDDX packet) to the right login only: a wrong password is reported and
 * the login asked again. The remote functions become the service's operations (the private one is
 * left out); Finish adds the service. A local endpoint plays the server (none is served here).
 */
class ColdFusionComponentIntrospectionTest
{
	private static final String BOOK_SERVICE_METADATA = "<wddxPacket version='1.0'><header/><data><struct>"
			+ "<var name='NAME'><string>services.BookService</string></var>"
			+ "<var name='FUNCTIONS'><array length='3'>"
			+ "<struct><var name='NAME'><string>getBooks</string></var><var name='ACCESS'><string>remote</string></var>"
			+ "<var name='RETURNTYPE'><string>array</string></var><var name='PARAMETERS'><array length='0'></array></var></struct>"
			+ "<struct><var name='NAME'><string>getBook</string></var><var name='ACCESS'><string>remote</string></var>"
			+ "<var name='RETURNTYPE'><string>struct</string></var><var name='PARAMETERS'><array length='1'>"
			+ "<struct><var name='NAME'><string>id</string></var><var name='TYPE'><string>numeric</string></var></struct>"
			+ "</array></var></struct>"
			+ "<struct><var name='NAME'><string>audit</string></var><var name='ACCESS'><string>private</string></var>"
			+ "<var name='RETURNTYPE'><string>void</string></var><var name='PARAMETERS'><array length='0'></array></var></struct>"
			+ "</array></var></struct></data></wddxPacket>";

	private static final String LOGIN = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));

	private HttpServer server;

	private final List<String> queries = new CopyOnWriteArrayList<String>();

	@AfterEach
	void stop() throws Exception
	{
		host("closeWindows");
		server.stop(0);
	}

	/** The server's component explorer: the metadata to the right login, else its login page. */
	private String startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/CFIDE/componentutils/cfcexplorer.cfc", exchange -> {
			queries.add(exchange.getRequestURI().getRawQuery());
			boolean known = LOGIN.equals(exchange.getRequestHeaders().getFirst("Authorization-MX"));
			byte[] body = (known ? BOOK_SERVICE_METADATA : "<html><body>Login</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	void theComponentsRemoteFunctionsBecomeTheServicesOperations() throws Exception
	{
		String root = startServer();
		Path webRoot = Files.createTempDirectory("cfroot");
		Path cfc = Files.writeString(Files.createDirectories(webRoot.resolve("services")).resolve("BookService.cfc"), "<cfcomponent/>");
		Object project = project("CfApp", "ColdFusion", null, webRoot.toString(), root, "", 0);
		connect(project);
		assertEquals("ColdFusionServicePage", chooseServiceType("ColdFusion"));
		host("set", WIZARD, "locationText", cfc.toString());
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookService");

		host("press", WIZARD, "Next >");
		login("admin", "wrong");
		List<String> refused = await("MessageDialog");
		host("press", "MessageDialog", "OK");
		login("admin", "secret");
		assertTrue(waitFor(() -> texts(WIZARD).get(1).equals("ServicesOperationsPage"), 60_000), texts(WIZARD).toString());
		List<String> page = texts(WIZARD);
		assertTrue(queries.get(0).startsWith("method=getCFCMetaData&"), queries.toString());
		assertTrue(queries.get(0).contains("path=%2Fservices%2FBookService.cfc"), queries.toString());
		assertEquals(2, queries.size(), "asked again after the login was refused: " + refused);

		Map<String, String> services = finish(project, "BookService");
		assertTrue(services.get("BookService").startsWith("ColdFusion RemoteObject [getBook, getBooks]"), services + " " + page);
	}
}
