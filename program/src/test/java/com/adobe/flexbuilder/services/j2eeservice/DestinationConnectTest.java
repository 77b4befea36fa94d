package com.adobe.flexbuilder.services.j2eeservice;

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

import com.adobe.flexbuilder.services.webservice.WSDLIntrospectionTest;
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

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * In the running program's window (and a web service through a proxy destination): Data >
 * Connect to Data/Service... on J2EE projects whose server root holds BlazeDS or LCDS. The
 * BlazeDS/LCDS page asks for the server's RDS login in the program's login dialog and lists the
 * destinations the server's RDS introspection servlet reports (DISCOVER); a wrong password is
 * reported with the server's message and the wizard goes back. Finish introspects each chosen
 * destination (INTROSPECT) into a service with the operations and types of the model the server
 * answers; a destination the server cannot introspect is reported and the wizard stays. The web
 * service page lists the server's proxy destinations that name a WSDL and connects through one.
 * A local endpoint plays the server's RDS servlet (none is served here); the login, once
 * accepted, holds for that server for the rest of the session.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DestinationConnectTest
{
	private static final String DISCOVERED = "<services><service type=\"flex.messaging.services.RemotingService\" id=\"remoting-service\">"
			+ "<destinations>" + destination("bookService", "") + destination("brokenService", "") + "</destinations></service>"
			+ "<service type=\"flex.data.DataService\" id=\"data-service\"><destinations>" + destination("authors.Author", "")
			+ "</destinations></service><service type=\"flex.messaging.services.HTTPProxyService\" id=\"proxy-service\"><destinations>"
			+ destination("weather", "http://{server.name}:{server.port}/{context.root}/weather?wsdl") + destination("plainProxy", "")
			+ "</destinations></service></services>";

	private static final String BOOK_MODEL = "<model><entity name=\"Book\"><annotation name=\"ServerProperties\">"
			+ "<item name=\"RemoteClass\">demo.Book</item></annotation><property name=\"id\" type=\"integer\"/>"
			+ "<property name=\"title\" type=\"string\"/></entity><service name=\"BookService\">"
			+ "<function name=\"getBooks\" return-type=\"Book[]\"/><function name=\"getBook\" return-type=\"Book\">"
			+ "<parameter name=\"id\" type=\"integer\"/></function></service></model>";

	/** What the data service introspector answers: a managed (persistent) entity with its destination. */
	private static final String AUTHOR_MODEL = "<model><entity name=\"Author\" persistent=\"true\"><annotation name=\"ServerProperties\">"
			+ "<item name=\"Destination\">authors.Author</item></annotation><id name=\"id\" type=\"integer\"/>"
			+ "<property name=\"name\" type=\"string\"/></entity></model>";

	private static final String LOGIN = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));

	private static HttpServer server;

	private static String root;

	private static final List<String> calls = new CopyOnWriteArrayList<String>();

	private static String destination(String id, String wsdl)
	{
		return "<destination><id>" + id + "</id><destinationClassType>c</destinationClassType><destinationSource>demo." + id
				+ "</destinationSource><factoryType>f</factoryType><adapterId>java-object</adapterId><adapterName>n</adapterName>"
				+ "<endPointUrl>http://{server.name}:{server.port}/{context.root}/messagebroker/amf</endPointUrl>"
				+ (wsdl.isEmpty() ? "" : "<properties><wsdl>" + wsdl + "</wsdl></properties>") + "</destination>";
	}

	@BeforeAll
	static void start() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/samples/CFIDE/main/ide.cfm", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			calls.add(exchange.getRequestURI().getQuery() + " " + body);
			String answer = !LOGIN.equals(exchange.getRequestHeaders().getFirst("Authorization-MX")) ? "-1:The RDS password is not valid"
					: body.contains("DISCOVER") ? DISCOVERED
					: exchange.getRequestURI().getQuery().contains("LCDS_DATASERVICE_INTROSPECTOR") ? "1:" + AUTHOR_MODEL
					: body.contains("bookService") ? "1:" + BOOK_MODEL : "-1:Destination brokenService has no source class";
			send(exchange, answer);
		});
		server.createContext("/samples/weather", exchange -> send(exchange, WSDLIntrospectionTest.WSDL));
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void send(com.sun.net.httpserver.HttpExchange exchange, String answer) throws java.io.IOException
	{
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	@AfterAll
	static void stop()
	{
		server.stop(0);
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		host("closeWindows");
	}

	/** A J2EE project on a server root holding the BlazeDS (or the LCDS) libraries. */
	private static Object j2eeProject(String name, boolean lcds) throws Exception
	{
		Path serverRoot = Files.createTempDirectory("j2ee");
		Path lib = Files.createDirectories(serverRoot.resolve("WEB-INF/lib"));
		Files.createDirectories(serverRoot.resolve("WEB-INF/flex/libs/player"));
		Files.createFile(lib.resolve("flex-messaging-core.jar"));
		if (lcds)
			for (String f : new String[] { "WEB-INF/lib/flex-messaging-data.jar", "WEB-INF/flex/libs/fds.swc", "WEB-INF/flex/libs/player/playerfds.swc" })
				Files.createFile(serverRoot.resolve(f));
		return project(name, "J2EE", null, serverRoot.toString(), root, "/samples", lcds ? 6 : 4);
	}

	@Test
	@Order(1)
	void aRemotingDestinationBecomesAServiceWithItsOperationsAndTypes() throws Exception
	{
		Object project = j2eeProject("BlazeApp", false);
		connect(project);
		host("chooseServiceType", "BlazeDS");
		host("press", WIZARD, "Next >");
		login("admin", "wrong");
		List<String> refused = await("MessageDialog");
		host("press", "MessageDialog", "OK");
		awaitClosed("MessageDialog");
		assertTrue(refused.toString().contains("The RDS password is not valid"), refused.toString());
		assertEquals("DataServicesMainPage", texts(WIZARD).get(1));

		host("press", WIZARD, "Next >");
		login("admin", "secret");
		assertTrue(waitFor(() -> texts(WIZARD).toString().contains("bookService"), 60_000), texts(WIZARD).toString());
		assertTrue(calls.get(calls.size() - 1).contains("ACTION=LCDS_INTROSPECTOR") && calls.get(calls.size() - 1).endsWith("DISCOVER"), calls.toString());
		List<String> page = texts(WIZARD);
		assertTrue(page.toString().contains("authors.Author") && !page.toString().contains("weather"), "remoting and data destinations: " + page);

		host("check", WIZARD, "bookService");
		host("check", WIZARD, "brokenService");
		host("press", WIZARD, "Finish");
		List<String> broken = await("MessageDialog");
		host("press", "MessageDialog", "OK");
		awaitClosed("MessageDialog");
		assertTrue(broken.toString().contains("Destination brokenService has no source class"), broken.toString());
		host("check", WIZARD, "brokenService");
		Map<String, String> services = finish(project, "BookService");
		assertTrue(calls.stream().anyMatch(c -> c.contains("INTROSPECT") && c.contains("bookService")), calls.toString());
		assertTrue(services.get("BookService").startsWith("BlazeDS RemoteObject [getBook, getBooks]"), services.toString());
		assertTrue(services.get("BookService").contains("Book[id, title]"), services.toString());
	}

	@Test
	@Order(2)
	void aDataManagementDestinationBecomesTheManagedServiceOfItsEntity() throws Exception
	{
		Object project = j2eeProject("LcdsApp", true);
		connect(project);
		host("chooseServiceType", "LCDS");
		host("press", WIZARD, "Next >");
		assertTrue(waitFor(() -> texts(WIZARD).toString().contains("authors.Author"), 60_000), texts(WIZARD).toString());
		host("check", WIZARD, "authors.Author");
		host("press", WIZARD, "Finish");
		awaitClosed(WIZARD);
		assertTrue(waitFor(() -> !((Map<?, ?>) host("services", project)).isEmpty(), 60_000));
		Map<?, ?> services = (Map<?, ?>) host("services", project);
		assertTrue(calls.stream().anyMatch(c -> c.contains("ACTION=LCDS_DATASERVICE_INTROSPECTOR") && c.contains("authors.Author")), calls.toString());
		assertEquals(1, services.size(), services.toString());
		String author = services.values().iterator().next().toString();
		assertTrue(author.contains(" DataService [create, delete_method, getAll, get_method, update]"), services.toString());
		assertTrue(author.contains("Author[id, name]"), author);
	}

	@Test
	@Order(3)
	void aWebServiceIsConnectedThroughTheServersProxyDestination() throws Exception
	{
		Object project = j2eeProject("ProxyApp", false);
		connect(project);
		chooseServiceType("WebService");
		host("set", WIZARD, "lcdsAccessButton", "");
		assertTrue(waitFor(() -> List.of("weather").equals(host("items", WIZARD, "destinationCombo")), 60_000), texts(WIZARD).toString());
		host("set", WIZARD, "destinationCombo", "weather");
		assertEquals(List.of(root + "/samples/weather?wsdl"), host("items", WIZARD, "uriText"));
		host("press", WIZARD, "Next >");
		assertTrue(waitFor(() -> texts(WIZARD).get(1).equals("WEBServiceOperationsPage"), 60_000), texts(WIZARD).toString());
		host("set", WIZARD, "portCombo", "BooksSoapPort");
		host("set", WIZARD, "selectButton", "");
		Map<String, String> services = finish(project, "Weather");
		assertTrue(services.get("Weather").startsWith("WebService WebService [getBook, getBooks]"), services.toString());
	}
}
