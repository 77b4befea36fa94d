package com.adobe.flexbuilder.services.j2eeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo;
import com.adobe.rds.core.RDSServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J126/J127: the destinations of a BlazeDS/LCDS server are discovered over RDS (the DISCOVER call
 * of the server's introspection servlet). A local endpoint answers the RDS call with the
 * destinations of a services configuration: one remoting and two proxy destinations.
 */
class DestinationDiscoveryTest
{
	private static final String DISCOVERED = "<services>"
			+ "<service type=\"flex.messaging.services.RemotingService\" id=\"remoting-service\"><destinations>"
			+ destination("bookService", "demo.BookService", "") + "</destinations></service>"
			+ "<service type=\"flex.messaging.services.HTTPProxyService\" id=\"proxy-service\"><destinations>"
			+ destination("weather", "", "http://{server.name}:{server.port}/{context.root}/weather?wsdl")
			+ destination("plainProxy", "", "") + "</destinations></service></services>";

	private HttpServer server;
	private final List<String> calls = new ArrayList<String>();

	private static String destination(String id, String source, String wsdl)
	{
		return "<destination><id>" + id + "</id><destinationClassType>c</destinationClassType><destinationSource>"
				+ (source.isEmpty() ? "-" : source) + "</destinationSource><factoryType>f</factoryType><adapterId>a</adapterId>"
				+ "<adapterName>n</adapterName><endPointUrl>http://{server.name}:{server.port}/{context.root}/messagebroker/amf</endPointUrl>"
				+ (wsdl.isEmpty() ? "" : "<properties><wsdl>" + wsdl + "</wsdl></properties>") + "</destination>";
	}

	private RDSServer startServer(String answer)
	{
		try
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
		server.createContext("/samples/CFIDE/main/ide.cfm", exchange -> {
			calls.add(exchange.getRequestURI().getQuery() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return new RDSServer("127.0.0.1", "ColdFusion", server.getAddress().getPort(), "/samples");
	}

	@AfterEach
	void stop()
	{
		if (server != null)
			server.stop(0);
	}

	private HashMap<ProjectConfigParams, String> settings()
	{
		HashMap<ProjectConfigParams, String> settings = new HashMap<ProjectConfigParams, String>();
		settings.put(ProjectConfigParams.SERVER_ROOT_URL, "http://127.0.0.1:" + server.getAddress().getPort());
		settings.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, "samples");
		return settings;
	}

	@Test
	void proxyDestinationsWithAWsdlAreOfferedWithTheirAddress() throws Exception
	{
		RDSServer rds = startServer(DISCOVERED);
		Map<String, DestinationInfo> wsdls = J2EEServiceUtil.getProxyWSDLMap(rds, settings());

		assertEquals(1, calls.size());
		assertTrue(calls.get(0).contains("ACTION=LCDS_INTROSPECTOR"), calls.get(0));
		assertTrue(calls.get(0).endsWith("DISCOVER"), calls.get(0));
		assertEquals(List.of("weather"), new ArrayList<String>(wsdls.keySet()));
		assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/samples/weather?wsdl", wsdls.get("weather").absoluteWSDLUri);
		assertEquals("proxy-service", wsdls.get("weather").serviceInfo.getServiceId());
	}

	@Test
	void aServerErrorInsteadOfDestinationsIsReportedWithItsMessage()
	{
		RDSServer rds = startServer("-1:Introspection is disabled on this server");
		Exception e = assertThrows(Exception.class, () -> J2EEServiceUtil.getProxyWSDLMap(rds, settings()));
		assertEquals("Introspection is disabled on this server", e.getMessage());
	}
}
