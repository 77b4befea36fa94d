package com.adobe.flexbuilder.monitors.network.httpproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.monitors.network.MonitorLibrarySession;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An application launched from the IDE sends its HTTP request through the network monitor's
 * interception proxy, which the monitor starts for the launch (in the form the monitor library
 * rewrites the request to: the real host, port and the request's ID after the path); the proxy
 * relays it to a local HTTP server and records request and response in the monitor's store, whose
 * records the Network Monitor view shows. The view and the monitor's start stay behind the
 * refused edition check: the program's code that follows the check is run. Then the rules the
 * recording rests on: methods other than GET and POST, an unreachable host.
 */
@SuppressWarnings("unchecked")
class NetworkMonitorProxyTest
{
	private static final String STEPS = "com.adobe.flexbuilder.monitors.network.inside.NetmonSteps";
	private static final String PROJECT = "NetmonProxy";

	private static HttpServer server;
	private static int serverPort;
	private static int proxyPort;
	private static int eventPort;
	private static final List<String> served = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void launch() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data", exchange -> {
			served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] body = "{\"items\":[1,2]}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		serverPort = server.getAddress().getPort();

		InProgram.workbench();
		TestProjects.flexProject(PROJECT);
		List<?> view = (List<?>) InProgram.ui(STEPS, "openView");
		assertTrue(view.stream().anyMatch(t -> ((String) t).contains("Premium edition")), "the view's edition check refuses: " + view);
		proxyPort = freePort();
		eventPort = freePort();
		// the monitor is enabled for the project (its build gets the monitor library), then launched
		assertEquals("DISABLED", InProgram.ui(STEPS, "launch", PROJECT, eventPort, proxyPort));
		assertEquals("ENABLED", ((List<?>) InProgram.ui(STEPS, "click", "enableAction")).get(0));
		assertEquals("STARTED", InProgram.ui(STEPS, "launch", PROJECT, eventPort, proxyPort));
	}

	@AfterAll
	static void stopServer()
	{
		server.stop(0);
	}

	static int freePort() throws Exception
	{
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return free.getLocalPort();
		}
	}

	/** The request line as the monitor library rewrites it for the proxy. */
	private static Socket open(String method, int port, String path, String id) throws Exception
	{
		String request = method + " " + path + "?hostport=127.0.0.1:" + port + "&https=N&id=" + id
				+ " HTTP/1.1\r\nHost: localhost\r\n\r\n";
		Socket s = new Socket(InetAddress.getLoopbackAddress(), proxyPort);
		s.setSoTimeout(20000);
		s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
		s.getOutputStream().flush();
		return s;
	}

	private static String send(String method, int port, String path, String id) throws Exception
	{
		try (Socket s = open(method, port, path, id))
		{
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/** The step's list once the condition holds (the view's table follows the store on the UI thread). */
	static List<String> await(String step, Predicate<List<String>> condition, Object... args) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		List<String> value;
		do
		{
			value = (List<String>) InProgram.ui(STEPS, step, args);
			if (condition.test(value))
				return value;
			Thread.sleep(100);
		}
		while (System.currentTimeMillis() < end);
		return value;
	}

	/**
	 * The application's call as the monitor library reports it (ID, operation, parameter) and its
	 * request through the proxy, with the same ID: one record, shown in the view's table and, once
	 * the row is clicked, in the detail pane (the parameter; the JSON response decoded).
	 */
	@Test
	void requestThroughTheProxyIsRecordedAndShownInTheView() throws Exception
	{
		String url = "http://127.0.0.1:" + serverPort + "/data?user=ann";
		String answer;
		try (MonitorLibrarySession app = new MonitorLibrarySession(eventPort))
		{
			app.call("17", "send", url, "ann");
			answer = send("GET", serverPort, "/data?user=ann", "17");
		}

		assertTrue(answer.startsWith("HTTP/1.1 200"), answer);
		assertTrue(answer.endsWith("{\"items\":[1,2]}"), answer);
		assertTrue(served.contains("GET /data?user=ann"), served.toString());

		List<String> rows = await("rows", r -> r.stream().anyMatch(row -> row.contains(url)));
		assertEquals(1, rows.stream().filter(row -> row.contains(url) && row.contains("HTTPService")).count(), rows.toString());
		List<String> records = await("records", r -> r.stream().anyMatch(e -> e.startsWith("17 ") && e.endsWith("[1,2]}")), PROJECT);
		assertTrue(records.contains("17 GET " + url + " HTTPService GET OK [] {\"items\":[1,2]}"), records.toString());

		List<String> details = (List<String>) InProgram.ui(STEPS, "details", url);
		int response = details.indexOf("response:");
		assertTrue(response > 0 && details.subList(0, response).stream().anyMatch(d -> d.trim().endsWith("=ann")), details.toString());
		List<String> decoded = details.subList(response, details.size()).stream().map(String::trim).toList();
		assertTrue(decoded.containsAll(List.of("items=", "[0]=1", "[1]=2")), details.toString());
	}

	/** A method other than GET and POST is refused; an unreachable host: both recorded as errors. */
	@Test
	void unsupportedMethodAndUnreachableHostAreRecordedAsErrors() throws Exception
	{
		int closed = freePort();
		List<String> records;
		try (Socket put = open("PUT", serverPort, "/data", "21"); Socket unreachable = open("GET", closed, "/data", "22"))
		{
			records = await("records", r -> r.stream().filter(e -> e.startsWith("21 ") || e.startsWith("22 ")).count() == 2, PROJECT);
		}
		String put = records.stream().filter(e -> e.startsWith("21 ")).findFirst().orElse("");
		String unreachable = records.stream().filter(e -> e.startsWith("22 ")).findFirst().orElse("");
		assertTrue(put.startsWith("21 PUT http://127.0.0.1:" + serverPort + "/data HTTPService PUT Error [")
				&& put.contains("GET and POST"), records.toString());
		assertTrue(unreachable.startsWith("22 GET http://127.0.0.1:" + closed + "/data HTTPService GET Error [")
				&& !unreachable.contains("Error []"), records.toString());
		assertTrue(served.stream().noneMatch(r -> r.startsWith("PUT")), served.toString());

		List<String> rows = await("rows", r -> r.stream().anyMatch(row -> row.contains("127.0.0.1:" + closed + "/data")));
		assertTrue(rows.stream().anyMatch(row -> row.contains("127.0.0.1:" + closed + "/data")), rows.toString());
		assertTrue(rows.stream().anyMatch(row -> row.contains("127.0.0.1:" + serverPort + "/data |")), rows.toString());
	}

	/**
	 * A chunked response whose server closes the connection after a chunk, before the last (empty)
	 * one: the proxy relays what came, ends the answer to the application and records the body.
	 */
	@Test
	void chunkedResponseEndedByTheServerIsRelayedAndRecorded() throws Exception
	{
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Thread server = new Thread(() -> {
				try (Socket s = cut.accept())
				{
					InputStream in = s.getInputStream();
					for (int ends = 0, b; ends < 4 && (b = in.read()) != -1;)
						ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n"
							+ "Transfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n").getBytes(StandardCharsets.ISO_8859_1));
				}
				catch (Exception e)
				{
					// the test's assertions tell
				}
			});
			server.start();
			String answer = send("GET", cut.getLocalPort(), "/cut", "31");
			assertTrue(answer.startsWith("HTTP/1.1 200") && answer.endsWith("\r\n\r\n5\r\nhello\r\n"), answer);
		}
		List<String> records = await("records", r -> r.stream().anyMatch(e -> e.startsWith("31 ") && e.endsWith(" hello")), PROJECT);
		assertTrue(records.stream().anyMatch(e -> e.startsWith("31 GET ") && e.endsWith(" hello")), records.toString());
	}

	/** The policy file lets a host given without a port reach every port, as it does the host "*". */
	@Test
	void aHostGivenWithoutAPortIsAllowedEveryPort()
	{
		String policy = Strings.buildPolicyFile(new String[] { "example.com" }, false);
		assertTrue(policy.contains("<allow-access-from domain=\"example.com\" to-ports=\"*\" />"), policy);
	}
}
