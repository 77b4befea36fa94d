package com.adobe.flexbuilder.services.CFService;

import static com.adobe.flexbuilder.services.ConnectSupport.WIZARD;
import static com.adobe.flexbuilder.services.ConnectSupport.await;
import static com.adobe.flexbuilder.services.ConnectSupport.awaitClosed;
import static com.adobe.flexbuilder.services.ConnectSupport.chooseServiceType;
import static com.adobe.flexbuilder.services.ConnectSupport.connect;
import static com.adobe.flexbuilder.services.ConnectSupport.host;
import static com.adobe.flexbuilder.services.ConnectSupport.login;
import static com.adobe.flexbuilder.services.ConnectSupport.project;
import static com.adobe.flexbuilder.services.ConnectSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * In the running program's window: on the ColdFusion page of the connect wizard (Data >
 * Connect to Data/Service... on a ColdFusion project) the sample link's dialog, switched to the
 * server's data sources, asks for the RDS login in the program's login dialog and lists the data
 * sources, their tables (not views) and the table's key over RDS; OK writes the component for the
 * table with the operations the wizard then types (getAll, paged get, get, create, update, delete,
 * count), the key column as argument and every value passed as a query parameter. Switched back to
 * a plain sample, OK writes the sample without queries. A local endpoint plays the server's RDS
 * database service, answering the right login only.
 */
class SampleComponentGenerationTest
{
	private static final String LOGIN = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));

	/** The RDS database service's answers: command and parameters -> result lines. */
	private static final Map<String, String> DATABASE = Map.of("[0]", "\"library\"\n",
			"[1, library]", "\"library\",\"\",\"books\",\"TABLE\"\n\"library\",\"\",\"recent\",\"VIEW\"\n",
			"[3, library, books]", "\"library\",\"\",\"books\",\"id\"\n",
			"[2, library, books]", "\"id\",\"INT\",4,10,false\n\"title\",\"VARCHAR\",12,80,true\n\"year\",\"INT\",4,10,true\n");

	private HttpServer server;

	@AfterEach
	void stop() throws Exception
	{
		host("closeWindows");
		server.stop(0);
	}

	/** The parameters of an RDS request body ("count:STR:length:value..."). */
	private static List<String> parameters(String body)
	{
		List<String> values = new ArrayList<String>();
		int i = body.indexOf(':') + 1;
		while (body.startsWith("STR:", i))
		{
			int colon = body.indexOf(':', i + 4);
			int length = Integer.parseInt(body.substring(i + 4, colon));
			values.add(body.substring(colon + 1, colon + 1 + length));
			i = colon + 1 + length;
		}
		return values;
	}

	private String startServer()
	{
		try
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
		server.createContext("/CFIDE/main/ide.cfm", exchange -> {
			String key = parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).toString();
			String answer = !LOGIN.equals(exchange.getRequestHeaders().getFirst("Authorization-MX")) ? null
					: exchange.getRequestURI().getQuery().endsWith("ACTION=DBFUNCS") ? DATABASE.get(key) : null;
			byte[] body = (answer == null ? "-1:Access denied" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 403 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static final String DIALOG = "GenerateSampleDialog";

	@SuppressWarnings("unchecked")
	private static String generate() throws Exception
	{
		host("press", DIALOG, "OK");
		await("MessageDialog");
		host("press", "MessageDialog", "OK");
		awaitClosed(DIALOG);
		String location = ((List<String>) host("items", WIZARD, "locationText")).get(0);
		return Files.readString(Path.of(location));
	}

	@Test
	void aTableOfADataSourceGivesAComponentWithItsOperationsAndTheKeyAsArgument() throws Exception
	{
		Path webRoot = Files.createTempDirectory("cfroot");
		Object project = project("CfSampleApp", "ColdFusion", null, webRoot.toString(), startServer(), "", 0);
		connect(project);
		assertEquals("ColdFusionServicePage", chooseServiceType("ColdFusion"));
		host("clickLink", WIZARD, 0);
		await(DIALOG);
		host("set", DIALOG, "useRDSButton", "");
		login("admin", "secret");
		assertTrue(waitFor(() -> List.of("books").equals(host("items", DIALOG, "rdsTableCombo")), 30_000), String.valueOf(host("texts", DIALOG)));
		assertEquals(List.of("library"), host("items", DIALOG, "rdsDataSourceCombo"));
		assertEquals(List.of("id", "title", "year"), host("items", DIALOG, "rdsPrimaryKeyCombo"));

		String cfc = generate();
		for (String op : new String[] { "getAllbooks", "getbooks_paged", "getbooks", "createbooks", "updatebooks", "deletebooks", "count" })
			assertTrue(cfc.contains("<cffunction name=\"" + op + "\""), op + " in\n" + cfc);
		assertTrue(cfc.contains("datasource=\"library\""), cfc);
		assertTrue(cfc.contains("INSERT INTO books (title, year)"), "the integer key is left to the database\n" + cfc);
		assertTrue(cfc.contains("WHERE id = <cfqueryparam value=\"#ARGUMENTS.id#\">"), cfc);
		assertTrue(cfc.contains("<cfargument name=\"id\" type=\"integer\""), cfc);

		host("clickLink", WIZARD, 0);
		await(DIALOG);
		host("set", DIALOG, "useStaticButton", "");
		String plain = generate();
		assertTrue(plain.contains("<cffunction name=\"getAllItems\""), plain);
		assertFalse(plain.contains("cfquery"), plain);
		host("press", WIZARD, "Cancel");
	}
}
