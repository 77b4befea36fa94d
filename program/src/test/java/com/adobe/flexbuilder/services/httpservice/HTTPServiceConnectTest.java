package com.adobe.flexbuilder.services.httpservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.internal.invokers.HttpOperationInvoker;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.internal.xml.XMLIntrospector;
import com.adobe.flexbuilder.DCDService.ui.utils.HTTPServiceEntity;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J128 (connect an HTTP service: operations from URLs, URL and query parameters) and J131/J132
 * (test an operation against a local HTTP endpoint and infer its return type from the response).
 */
class HTTPServiceConnectTest
{
	private HttpServer server;
	private String base;
	private final List<String> requests = new ArrayList<String>();

	static class Host implements IServiceHost
	{
		final List<String> messages = new ArrayList<String>();

		public void setMessage(String message, int type)
		{
			messages.add(message);
		}

		public void setPageComplete(boolean complete)
		{
		}
	}

	@BeforeEach
	void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/books", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = ("<books><book><title>Dune</title><year>1965</year></book>"
					+ "<book><title>Emma</title><year>1815</year></book></books>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer()
	{
		server.stop(0);
	}

	private HTTPService newService(Host host)
	{
		HTTPService http = new HTTPService("new", null, "/tmp/model.fml");
		http.setHost(host);
		http.setProjectSettings(new HashMap<ProjectConfigParams, String>());
		return http;
	}

	private static HTTPServiceOperation operation(HTTPService http, String name, String url)
	{
		HTTPServiceOperation op = http.getNewOperation();
		op.setName(name);
		op.setRelativeUrl(url);
		http.addOperation(op);
		return op;
	}

	@Test
	void operationsTakeTheirParametersFromTheUrls()
	{
		Host host = new Host();
		HTTPService http = newService(host);
		HTTPServiceOperation getBooks = operation(http, "getBooks", base + "/books?category=fiction&max=10");
		HTTPServiceOperation getBook = operation(http, "getBook", base + "/books/{id}");
		http.generateParameters();

		assertTrue(http.validateOperations(), host.messages.toString());
		assertTrue(http.validateOperationUrls(), host.messages.toString());
		assertEquals(2, http.getOperations().size());
		List<HTTPServiceEntity> query = getBooks.getHTTPInputEntities();
		assertEquals(2, query.size());
		assertEquals("category", query.get(0).getName());
		assertEquals("fiction", query.get(0).getValue());
		assertEquals("GET", query.get(0).getParameterType());
		HTTPServiceEntity id = getBook.getHTTPInputEntities().get(0);
		assertEquals("id", id.getName());
		assertEquals(HTTPServiceEntity.PARAM_TYPE_URL, id.getParameterType());
	}

	@Test
	void testingAnOperationCallsTheEndpointAndItsResponseGivesTheReturnType() throws Exception
	{
		HTTPService http = newService(new Host());
		HTTPServiceOperation getBooks = operation(http, "getBooks", base + "/books");
		http.generateParameters();

		HttpOperationInvoker invoker = new HttpOperationInvoker(getBooks);
		invoker.setIntrospectAutomatically(false);
		LinkedList<ArgumentInfo> args = new LinkedList<ArgumentInfo>();
		ArgumentInfo category = new ArgumentInfo(ServicesFactory.newSimpleType("string"), new OperationTypeInfo("category", false), null);
		category.setArgumentValue("sf");
		args.add(category);
		invoker.invoke(args, null);

		assertEquals(List.of("/books?category=sf"), requests);
		assertTrue(invoker.getRawResult().contains("<title>Dune</title>"));

		XMLIntrospector introspector = new XMLIntrospector();
		introspector.setService(getBooks.getService());
		DataNode books = introspector.introspect(getBooks, invoker.getRawResult(), false);
		assertNotNull(books);
		assertTrue(books.getEntity() instanceof IComplexType);
		DataNode book = books.getChildNodes().get(0);
		assertTrue(book.getIsArray(), "repeated <book> elements make an array");
		IComplexType bookType = (IComplexType) book.getEntity();
		assertNotNull(bookType.getProperty("title"));
		assertNotNull(bookType.getProperty("year"));
	}

	@Test
	void anUnreachableServerIsReportedAsAnInvocationError() throws Exception
	{
		int closedPort;
		try (ServerSocket s = new ServerSocket(0))
		{
			closedPort = s.getLocalPort();
		}
		HTTPService http = newService(new Host());
		HTTPServiceOperation op = operation(http, "getBooks", "http://127.0.0.1:" + closedPort + "/books");
		http.generateParameters();
		HttpOperationInvoker invoker = new HttpOperationInvoker(op);
		invoker.setIntrospectAutomatically(false);
		assertThrows(InvocationException.class, () -> invoker.invoke(new LinkedList<ArgumentInfo>(), null));
	}

	@Test
	void badOperationNamesAndUrlsAreRefused()
	{
		Host host = new Host();
		HTTPService http = newService(host);
		operation(http, "1getBooks", base + "/books");
		assertFalse(http.validateOperations());

		HTTPService other = newService(host);
		operation(other, "getBooks", "ht tp://no/such url");
		assertFalse(other.validateOperationUrls());

		HTTPService emptyName = newService(host);
		operation(emptyName, "", base + "/books");
		assertFalse(emptyName.validateOperations());
		assertEquals(3, host.messages.size(), host.messages.toString());
	}

	/** J139: validating services when the server settings change reports operations whose local file is gone. */
	@Test
	void validationReportsAnOperationWhoseLocalFileIsMissing() throws Exception
	{
		java.nio.file.Path out = java.nio.file.Files.createTempDirectory("bin-debug");
		java.nio.file.Files.writeString(out.resolve("present.xml"), "<a/>");
		HTTPService http = newService(new Host());
		operation(http, "present", "present.xml").setCompleteUrl("present.xml");
		operation(http, "missing", "missing.xml").setCompleteUrl("missing.xml");
		operation(http, "remote", base + "/books").setCompleteUrl(base + "/books");
		for (HTTPServiceOperation op : http.getOperations())
			http.getFlexService().addOperation(op);

		ServerConfiguration configuration = new ServerConfiguration();
		configuration.setAbsoluteOutputFolder(out.toString());
		FlexServiceValidationContext context = new FlexServiceValidationContext();
		new HttpServiceValidator().validate(http.getFlexService(), null, configuration, context);

		assertEquals(1, context.getExceptions().size());
		assertTrue(context.getExceptions().get(0).getMessage().contains("missing"), context.getExceptions().get(0).getMessage());
	}
}
