package com.adobe.flexbuilder.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The help of the user's language, missing from the help plug-in, offered at start and
 * downloaded from the help server (a server on this machine, named by the setting
 * com.adobe.flexbuilder.help.url). The first test starts the UI plug-in, so it runs first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LocalizedHelpTest
{
	private static final String STEPS = "com.adobe.flexbuilder.ui.inside.LocalizedHelpSteps";

	private static final byte[] DOC = zip("index.html", "<html>Hilfe</html>".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$

	@Test
	@Order(1)
	void theMissingHelpIsOfferedAtStartAndDownloadedIntoTheHelpPlugIn() throws Exception
	{
		InProgram.workbench();
		assertNotEquals(32, InProgram.run(STEPS, "forgetChoice"), "the UI plug-in started before the test"); //$NON-NLS-1$
		Path folder = Paths.get((String) InProgram.run(STEPS, "helpFolder")); //$NON-NLS-1$
		Files.deleteIfExists(folder.resolve("doc.zip")); //$NON-NLS-1$
		List<String> requests = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0); //$NON-NLS-1$
		server.createContext("/", exchange -> { //$NON-NLS-1$
			requests.add(exchange.getRequestURI().toString());
			byte[] body = zip("doc.zip", DOC); //$NON-NLS-1$
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			System.setProperty("com.adobe.flexbuilder.help.url", //$NON-NLS-1$
					"http://localhost:" + server.getAddress().getPort() + "/go/fb_eclipse_help"); //$NON-NLS-1$ //$NON-NLS-2$
			@SuppressWarnings("unchecked")
			List<String> seen = (List<String>) InProgram.ui(STEPS, "answer", false, true, 0); //$NON-NLS-1$
			assertEquals("Localized Help", seen.get(0), seen.toString()); //$NON-NLS-1$
			assertEquals(List.of("/go/fb_eclipse_help"), requests); //$NON-NLS-1$
			assertArrayEquals(DOC, Files.readAllBytes(folder.resolve("doc.zip"))); //$NON-NLS-1$
			assertFalse(seen.contains("temp.zip"), seen.toString()); //$NON-NLS-1$
			assertTrue(seen.contains("UIPlugin.DownloadLocalizedHelp=false"), seen.toString()); //$NON-NLS-1$
		}
		finally
		{
			server.stop(0);
			Files.deleteIfExists(folder.resolve("doc.zip")); //$NON-NLS-1$
		}
	}

	@Test
	@Order(2)
	void aFailedDownloadIsOfferedAgainAndADeclinedOneCanBeKeptFromAskingAgain() throws Exception
	{
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		System.setProperty("com.adobe.flexbuilder.help.url", "http://localhost:" + closedPort + "/go/fb_eclipse_help"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		@SuppressWarnings("unchecked")
		List<String> failed = (List<String>) InProgram.ui(STEPS, "answer", false, true, 1); //$NON-NLS-1$
		assertEquals(List.of("Localized Help", "Help Download Failed", "Help Download Failed"), failed.subList(0, 3), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				failed.toString());
		assertFalse(failed.contains("doc.zip") || failed.contains("temp.zip"), failed.toString()); //$NON-NLS-1$ //$NON-NLS-2$

		@SuppressWarnings("unchecked")
		List<String> declined = (List<String>) InProgram.ui(STEPS, "answer", true, false, 0); //$NON-NLS-1$
		assertEquals("Localized Help", declined.get(0), declined.toString()); //$NON-NLS-1$
		assertFalse(declined.contains("Help Download Failed") || declined.contains("doc.zip"), declined.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(declined.contains("UIPlugin.DownloadLocalizedHelp=true"), declined.toString()); //$NON-NLS-1$
	}

	private static byte[] zip(String name, byte[] contents)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			zip.putNextEntry(new ZipEntry(name));
			zip.write(contents);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}
}
