package com.adobe.flexbuilder.monitors.network.httpproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.monitors.network.store.INetmonStoreInput;
import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPRequestInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPResponseInterceptEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J116/J117: the network monitor's interception proxy relays an application's HTTP request to a
 * local HTTP server and records the request and the response; the rules it rests on (the two
 * request-line forms, the supported methods, an unreachable host).
 */
class NetworkMonitorProxyTest
{
	/** The monitor's store, as the proxy feeds it. */
	static class CapturingStore implements INetmonStoreInput
	{
		final List<INetmonEvent> events = new ArrayList<INetmonEvent>();

		public synchronized void addEvent(INetmonEvent event)
		{
			events.add(event);
			notifyAll();
		}

		public synchronized void clear()
		{
			events.clear();
		}

		synchronized <T> T await(Class<T> type) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end)
			{
				for (INetmonEvent e : events)
					if (type.isInstance(e))
						return type.cast(e);
				wait(200);
			}
			return null;
		}
	}

	private HttpServer server;
	private int serverPort;
	private final List<String> served = new ArrayList<String>();
	private HTTPInterceptServer proxy;
	private CapturingStore store;

	@BeforeEach
	void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data", exchange -> {
			synchronized (served)
			{
				served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			}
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
		store = new CapturingStore();
	}

	@AfterEach
	void stop() throws Exception
	{
		if (proxy != null)
			proxy.stop();
		server.stop(0);
	}

	private int startProxy(int mode) throws Exception
	{
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		proxy = new HTTPInterceptServer(mode, port, store);
		proxy.start();
		return port;
	}

	private static String send(int port, String request) throws Exception
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			s.setSoTimeout(10000);
			s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			s.getOutputStream().flush();
			InputStream in = s.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				answer.write(buf, 0, n);
			return answer.toString(StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void proxyRelaysAGetToTheServerAndRecordsRequestAndResponse() throws Exception
	{
		int port = startProxy(HTTPInterceptServer.PROXY_SERVER_MODE);
		String answer = send(port, "GET http://127.0.0.1:" + serverPort + "/data?user=ann HTTP/1.1\r\n"
				+ "Host: 127.0.0.1:" + serverPort + "\r\n" + "correlationId: 17\r\n\r\n");

		assertTrue(answer.startsWith("HTTP/1.1 200"), answer);
		assertTrue(answer.endsWith("{\"items\":[1,2]}"), answer);
		assertEquals(List.of("GET /data?user=ann"), served);

		HTTPRequestInterceptEvent request = store.await(HTTPRequestInterceptEvent.class);
		assertNotNull(request);
		assertEquals("17", request.getID());
		assertEquals("GET", request.getHTTPMethod());
		assertEquals("http://127.0.0.1:" + serverPort + "/data?user=ann", request.getURL());
		assertNull(request.getError());

		HTTPResponseInterceptEvent response = store.await(HTTPResponseInterceptEvent.class);
		assertNotNull(response);
		assertEquals("17", response.getID());
		assertEquals("{\"items\":[1,2]}", new String(response.getData(), StandardCharsets.UTF_8));
		assertEquals("application/json", response.getHeaders().get("Content-Type"));
	}

	@Test
	void urlSuffixFormTakesHostIdAndParametersFromTheRequestLine() throws Exception
	{
		int port = startProxy(HTTPInterceptServer.URL_SUFFIX_MODE);
		String answer = send(port, "GET /data?user=bob&page=2?hostport=127.0.0.1:" + serverPort
				+ "&https=N&id=42 HTTP/1.1\r\nHost: localhost\r\n\r\n");

		assertTrue(answer.startsWith("HTTP/1.1 200"), answer);
		HTTPRequestInterceptEvent request = store.await(HTTPRequestInterceptEvent.class);
		assertEquals("42", request.getID());
		assertEquals("bob", request.getParameters().get("user"));
		assertEquals("2", request.getParameters().get("page"));
		assertEquals("http://127.0.0.1:" + serverPort + "/data?user=bob&page=2", request.getURL());
	}

	/** Sends a request and waits for the proxy's request event while the connection stays open. */
	private HTTPRequestInterceptEvent sendAndAwaitRequest(int port, String request) throws Exception
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port))
		{
			s.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
			s.getOutputStream().flush();
			return store.await(HTTPRequestInterceptEvent.class);
		}
	}

	@Test
	void unsupportedMethodAndUnreachableHostAreRecordedAsErrors() throws Exception
	{
		int port = startProxy(HTTPInterceptServer.PROXY_SERVER_MODE);
		HTTPRequestInterceptEvent put = sendAndAwaitRequest(port,
				"PUT http://127.0.0.1:" + serverPort + "/data HTTP/1.1\r\nHost: x\r\ncorrelationId: 1\r\n\r\n");
		assertNotNull(put);
		assertNotNull(put.getError());
		assertTrue(put.getError().contains("GET and POST"), put.getError());
		assertTrue(served.isEmpty());

		store.clear();
		int closed;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			closed = free.getLocalPort();
		}
		HTTPRequestInterceptEvent unreachable = sendAndAwaitRequest(port,
				"GET http://127.0.0.1:" + closed + "/data HTTP/1.1\r\nHost: x\r\ncorrelationId: 2\r\n\r\n");
		assertEquals("2", unreachable.getID());
		assertNotNull(unreachable.getError());
	}
}
