package com.adobe.flexbuilder.services.httpservice;

import static com.adobe.flexbuilder.services.ConnectSupport.WIZARD;
import static com.adobe.flexbuilder.services.ConnectSupport.chooseServiceType;
import static com.adobe.flexbuilder.services.ConnectSupport.connect;
import static com.adobe.flexbuilder.services.ConnectSupport.finish;
import static com.adobe.flexbuilder.services.ConnectSupport.freePort;
import static com.adobe.flexbuilder.services.ConnectSupport.host;
import static com.adobe.flexbuilder.services.ConnectSupport.project;
import static com.adobe.flexbuilder.services.ConnectSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.internal.invokers.HttpOperationInvoker;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * In the running program's window: Data > Connect to Data/Service... > HTTPService on a Flex
 * project. Operations are entered in the page's table (name, URL; a new row by Add); each takes its
 * parameters from its URL (query parameters sent by GET, {name} parts of the path); an operation
 * name that is no identifier and a URL that is none are refused on the page; Finish adds the
 * service with its operations. Error paths of the HTTP operations, outside the wizard:
 * a call to a server that does not answer, the validation of operations on local files.
 */
class HTTPServiceConnectTest
{
	private static String error() throws Exception
	{
		return texts(WIZARD).get(3);
	}

	@Test
	void operationsEnteredInTheTableTakeTheirParametersFromTheirUrls() throws Exception
	{
		String base = "http://127.0.0.1:" + freePort();
		Object project = project("HttpApp", "none", null, null, null, null, 0);
		connect(project);
		assertEquals("HTTPServicePage", chooseServiceType("HTTPService"));
		host("edit", WIZARD, "opTableViewer", 0, 0, "1getBooks");
		host("edit", WIZARD, "opTableViewer", 0, 3, base + "/books?category=fiction&max=10");
		String badName = error();
		host("edit", WIZARD, "opTableViewer", 0, 0, "getBooks");
		assertNotEquals(badName, error(), "an operation name that is no identifier is refused");

		host("press", WIZARD, "Add");
		host("edit", WIZARD, "opTableViewer", 1, 0, "getBook");
		host("edit", WIZARD, "opTableViewer", 1, 3, "http://[::1/books");
		String badUrl = error();
		host("edit", WIZARD, "opTableViewer", 1, 3, base + "/books/{id}");
		assertNotEquals(badUrl, error(), "a URL that is none is refused");

		host("select", WIZARD, "opTableViewer", 0);
		List<String> page = texts(WIZARD);
		assertTrue(page.contains("category|String|GET") && page.contains("max|String|GET"), page.toString());
		host("select", WIZARD, "opTableViewer", 1);
		page = texts(WIZARD);
		assertTrue(page.contains("id|String|URL"), page.toString());

		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookService");
		assertEquals("error: null", error(), texts(WIZARD).toString());
		Map<String, String> services = finish(project, "BookService");
		assertTrue(services.get("BookService").startsWith("HTTPService HTTPMultiService [getBook, getBooks]"), services.toString());
	}

	/** A wrong base URL typed and then switched off again no longer keeps the page from finishing. */
	@Test
	void aWrongBaseUrlSwitchedOffAgainDoesNotStopFinish() throws Exception
	{
		Object project = project("HttpBaseUrlApp", "none", null, null, null, null, 0);
		connect(project);
		chooseServiceType("HTTPService");
		host("edit", WIZARD, "opTableViewer", 0, 0, "getBooks");
		host("edit", WIZARD, "opTableViewer", 0, 3, "http://127.0.0.1:" + freePort() + "/books");
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "BookService");
		host("press", WIZARD, "Base url yes");
		host("set", WIZARD, "baseUrlText", "/no/such/folder");
		host("press", WIZARD, "Base url no");
		assertEquals("error: null", error(), texts(WIZARD).toString());
		assertTrue(finish(project, "BookService").containsKey("BookService"));
	}

	private static HTTPServiceOperation operation(HTTPService http, String name, String url)
	{
		HTTPServiceOperation op = http.getNewOperation();
		op.setName(name);
		op.setRelativeUrl(url);
		op.setCompleteUrl(url);
		http.addOperation(op);
		return op;
	}

	/** An operation whose server does not answer is reported as an invocation error. */
	@Test
	void anUnreachableServerIsReportedAsAnInvocationError() throws Exception
	{
		HTTPServiceOperation op = operation(new HTTPService("new", null, "/tmp/model.fml"), "getBooks", "http://127.0.0.1:" + freePort() + "/books");
		HttpOperationInvoker invoker = new HttpOperationInvoker(op);
		invoker.setIntrospectAutomatically(false);
		assertThrows(InvocationException.class, () -> invoker.invoke(new LinkedList<ArgumentInfo>(), null));
	}

	/** A sample response that is a JSON array after a line break is taken as JSON. */
	@Test
	void aSampleJsonArrayAfterALineBreakIsTakenAsJson() throws Exception
	{
		HTTPServiceOperation op = operation(new HTTPService("new", null, "/tmp/model.fml"), "getBooks", "http://127.0.0.1:" + freePort() + "/books");
		HttpOperationInvoker invoker = new HttpOperationInvoker(op);
		invoker.setIntrospectAutomatically(false);
		invoker.invoke(new LinkedList<ArgumentInfo>(), "\n[{\"id\":1}]");
		assertEquals(HttpOperationInvoker.JSON_SERIALIZER, op.getReturnTypeName());
	}

	/** A server on this machine answering "<books/>" on /index.php, noting each call's query and Authorization header. */
	private static HttpServer booksServer(List<String> seen) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/index.php", exchange -> {
			seen.add(exchange.getRequestURI().getRawQuery());
			seen.add(exchange.getRequestHeaders().getFirst("Authorization"));
			byte[] body = "<books/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** A GET call on a base URL that already holds a query adds the operation's arguments after an '&'. */
	@Test
	void argumentsFollowTheQueryOfTheBaseUrl() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		HttpServer server = booksServer(seen);
		try
		{
			HTTPService http = new HTTPService("new", null, "/tmp/model.fml");
			http.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?route=");
			HttpOperationInvoker invoker = new HttpOperationInvoker(operation(http, "getBooks", "books?max=10"));
			invoker.setIntrospectAutomatically(false);
			ArgumentInfo max = new ArgumentInfo(ServicesFactory.newSimpleType("string"), new OperationTypeInfo("max", false), null);
			max.setArgumentValue("10");
			invoker.invoke(new LinkedList<ArgumentInfo>(List.of(max)), null);
			assertEquals("route=books&max=10", seen.get(0));
		}
		finally
		{
			server.stop(0);
		}
	}

	/** The user name and password entered for a call go out whole as its Basic authorization. */
	@Test
	void theCallSendsTheBasicCredentialsWhole() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		HttpServer server = booksServer(seen);
		try
		{
			HTTPService http = new HTTPService("new", null, "/tmp/model.fml");
			HttpOperationInvoker invoker = new HttpOperationInvoker(operation(http, "getBooks",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/index.php"));
			invoker.setIntrospectAutomatically(false);
			invoker.invoke(new LinkedList<ArgumentInfo>(), null, "admin", "secret", null, null, null);
			assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8)), seen.get(1));
		}
		finally
		{
			server.stop(0);
		}
	}

	/** Validating services when the server settings change reports operations whose local file is gone. */
	@Test
	void validationReportsAnOperationWhoseLocalFileIsMissing() throws Exception
	{
		Path out = Files.createTempDirectory("bin-debug");
		Files.writeString(out.resolve("present.xml"), "<a/>");
		HTTPService http = new HTTPService("new", null, "/tmp/model.fml");
		for (String url : new String[] { "present.xml", "missing.xml", "http://127.0.0.1:" + freePort() + "/books" })
			http.getFlexService().addOperation(operation(http, url.startsWith("http") ? "remote" : url.substring(0, url.indexOf('.')), url));

		ServerConfiguration configuration = new ServerConfiguration();
		configuration.setAbsoluteOutputFolder(out.toString());
		FlexServiceValidationContext context = new FlexServiceValidationContext();
		new HttpServiceValidator().validate(http.getFlexService(), null, configuration, context);

		assertEquals(1, context.getExceptions().size());
		assertTrue(context.getExceptions().get(0).getMessage().contains("missing"), context.getExceptions().get(0).getMessage());
	}
}
