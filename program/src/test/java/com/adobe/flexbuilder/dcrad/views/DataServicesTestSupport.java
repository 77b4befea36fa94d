package com.adobe.flexbuilder.dcrad.views;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.services.ConnectSupport;
import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running program with its workbench, a Flex project holding the "BookService" HTTP service
 * (connected through the Data menu's connect wizard, its return types then given through
 * host.DataServicesHost) and a local HTTP server answering its operations.
 */
final class DataServicesTestSupport
{
	static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
	/** The Authorization headers of the requests that had one. */
	static final List<String> AUTHORIZATIONS = new CopyOnWriteArrayList<String>();
	private static HttpServer server;
	private static Object project;

	private DataServicesTestSupport()
	{
	}

	static RunningProgram program() throws Exception
	{
		RunningProgram rp = RunningProgram.get();
		assertTrue(rp.awaitWorkbenchWindow(180_000), "the workbench did not open");
		return rp;
	}

	static <T> T ui(Callable<T> c) throws Exception
	{
		return program().onUiThread(c);
	}

	/** Calls a static method of host.DataServicesHost on the UI thread. */
	@SuppressWarnings("unchecked")
	static <T> T host(String name, Object... args) throws Exception
	{
		Class<?> host = program().hostClass("DataServicesHost");
		for (Method m : host.getMethods())
			if (m.getName().equals(name) && m.isVarArgs())
				return ui(() -> (T) m.invoke(null, (Object) java.util.Arrays.copyOf(args, args.length, String[].class)));
			else if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return ui(() -> (T) m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/** http://127.0.0.1:port of the local server: /books answers two books as XML. */
	static synchronized String server() throws Exception
	{
		if (server == null)
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/books", exchange -> {
				String authorization = exchange.getRequestHeaders().getFirst("Authorization");
				if (authorization != null)
					AUTHORIZATIONS.add(authorization);
				REQUESTS.add(exchange.getRequestURI().toString());
				byte[] body = ("<books><book><id>1</id><title>Dune</title></book>"
						+ "<book><id>2</id><title>Emma</title></book></books>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/xml");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The Flex project "BooksApp" with BookService connected (made once), active in the program. */
	static synchronized Object bookProject() throws Exception
	{
		if (project == null)
		{
			program();
			Object p = flexProject("BooksApp");
			ConnectSupport.connectBookService(p, server());
			host("typeBookService", p);
			project = p;
		}
		host("activate", project);
		// the view shows the services of the project once it has taken the change
		waitFor(() -> !((List<?>) host("tree")).get(0).equals("no tree:"), 20_000);
		return project;
	}

	/** A Flex project on the test SDK (made with no main application file). */
	static Object flexProject(String name) throws Exception
	{
		TestProjects.installSdk();
		return host("flexProject", name);
	}

	/** Waits (the UI thread runs in between) until the condition (host calls) holds; false on timeout. */
	static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			Boolean ok = condition.call();
			if (ok != null && ok)
				return true;
			Thread.sleep(200);
		}
		return false;
	}
}
