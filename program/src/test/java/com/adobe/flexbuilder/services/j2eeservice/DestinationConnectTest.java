package com.adobe.flexbuilder.services.j2eeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J126/J127: in the running program, the destinations a BlazeDS/LCDS server's RDS introspection
 * servlet reports (DISCOVER) are connected: each chosen destination is introspected (INTROSPECT)
 * and the fiber model (fml) the server answers becomes the service, its operations and types. A
 * local endpoint plays the server's RDS servlet (none is served): remoting destination bookService
 * answers a model with getBooks/getBook and Book, destination brokenService an error, and the
 * data-management destination authors.Author a managed entity Author.
 */
class DestinationConnectTest
{
	private static final String DISCOVERED = "<services><service type=\"flex.messaging.services.RemotingService\" id=\"remoting-service\">"
			+ "<destinations>" + destination("bookService") + destination("brokenService") + "</destinations></service>"
			+ "<service type=\"flex.data.DataService\" id=\"data-service\"><destinations>" + destination("authors.Author")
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

	private HttpServer server;
	private final List<String> calls = new CopyOnWriteArrayList<String>();

	private static String destination(String id)
	{
		return "<destination><id>" + id + "</id><destinationClassType>c</destinationClassType><destinationSource>demo." + id
				+ "</destinationSource><factoryType>f</factoryType><adapterId>java-object</adapterId><adapterName>n</adapterName>"
				+ "<endPointUrl>http://{server.name}:{server.port}/{context.root}/messagebroker/amf</endPointUrl></destination>";
	}

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> connect(String serverType, String serviceId) throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/samples/CFIDE/main/ide.cfm", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			calls.add(exchange.getRequestURI().getQuery() + " " + body);
			String answer = body.contains("DISCOVER") ? DISCOVERED
					: exchange.getRequestURI().getQuery().contains("LCDS_DATASERVICE_INTROSPECTOR") ? "1:" + AUTHOR_MODEL
					: body.contains("bookService") ? "1:" + BOOK_MODEL : "-1:Destination brokenService has no source class";
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		});
		server.start();
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000), "the workbench did not open");
		String root = "http://127.0.0.1:" + server.getAddress().getPort();
		for (Method m : program.hostClass("ServicesHost").getMethods())
			if (m.getName().equals("connectDestinations"))
				return (Map<String, String>) program.onUiThread(() -> m.invoke(null, serverType, root, "samples", new String[] { serviceId }));
		throw new NoSuchMethodException();
	}

	@Test
	void aRemotingDestinationBecomesAServiceWithItsOperationsAndTypes() throws Exception
	{
		Map<String, String> services = connect("BlazeDS", "remoting-service");

		assertTrue(calls.get(0).contains("ACTION=LCDS_INTROSPECTOR") && calls.get(0).endsWith("DISCOVER"), calls.toString());
		assertTrue(calls.stream().anyMatch(c -> c.contains("INTROSPECT") && c.contains("bookService")), calls.toString());
		String book = services.get("BookService");
		assertTrue(book != null && book.startsWith("BlazeDS RemoteObject [getBook, getBooks]"), services.toString());
		assertTrue(book.contains("Book[id, title]"), book);
		assertEquals("Destination brokenService has no source class", services.get("!brokenService"), services.toString());
	}

	@Test
	void aDataManagementDestinationBecomesTheManagedServiceOfItsEntity() throws Exception
	{
		Map<String, String> services = connect("LCDS", "data-service");

		assertTrue(calls.stream().anyMatch(c -> c.contains("ACTION=LCDS_DATASERVICE_INTROSPECTOR") && c.contains("authors.Author")), calls.toString());
		assertEquals(1, services.size(), services.toString());
		String author = services.values().iterator().next();
		assertTrue(author.contains(" DataService [create, delete, get, getAll, update]"), services.toString());
		assertTrue(author.contains("Author[id, name]"), author);
	}
}
