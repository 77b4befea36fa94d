package com.adobe.flexbuilder.monitors.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexbuilder.ui.InProgram;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The network monitor in the workbench of the running program: its preferences; the view's
 * actions and the monitor and the on-device monitoring of a mobile project. The view
 * and the monitor's start stay behind the edition check, which the licence manager refuses: the
 * program's code that follows the check is run.
 */
@SuppressWarnings("unchecked")
class NetworkMonitorWorkbenchTest
{
	private static final String STEPS = "com.adobe.flexbuilder.monitors.network.inside.NetmonSteps";
	private static final String DEBUG_STEPS = "com.adobe.flexbuilder.debug.inside.DebugSteps";
	private static final String PLUGIN = "com.adobe.flexbuilder.monitors.network";

	@Test
	void preferencesStoreClearAndSuspendOnStart() throws Exception
	{
		List<?> page = (List<?>) InProgram.ui(DEBUG_STEPS, "preferencePage",
				"com.adobe.flexbuilder.monitors.network.preferences.NetworkMonitorPreferencePage",
				Map.of("Clear entries", true, "Suspend monitoring", true, "Ignore SSL", false), null);
		assertEquals("true", page.get(0), page.toString());
		assertEquals("true", InProgram.run(DEBUG_STEPS, "preference", PLUGIN, "CLEAR_ON_START"));
		assertEquals("true", InProgram.run(DEBUG_STEPS, "preference", PLUGIN, "SUSPEND_ON_START"));

		InProgram.ui(DEBUG_STEPS, "preferencePage", "com.adobe.flexbuilder.monitors.network.preferences.NetworkMonitorPreferencePage",
				Map.of("Suspend monitoring", false), null);
		assertEquals("false", InProgram.run(DEBUG_STEPS, "preference", PLUGIN, "SUSPEND_ON_START"));
	}

	@AfterEach
	void closeView() throws Exception
	{
		InProgram.ui(STEPS, "closeView");
	}

	/** Opens the monitor's view (its edition check refuses, then its content is made) and selects the project as its launch does. */
	private static void openViewOn(String project) throws Exception
	{
		List<String> view = (List<String>) InProgram.ui(STEPS, "openView");
		assertTrue(view.stream().anyMatch(t -> t.contains("Premium edition")), "the view's edition check refuses: " + view);
		assertTrue(view.containsAll(List.of("Suspend", "Clear", "Save")), "the view's actions: " + view);
		// launched without the monitor library in its build: the view's actions are switched off
		assertEquals("DISABLED", InProgram.ui(STEPS, "launch", project, freePort(), freePort()));
	}

	/** The view's action: the monitor's status and the action's tool tip; the view's status line has its text. */
	private static List<String> click(String action) throws Exception
	{
		List<String> result = (List<String>) InProgram.ui(STEPS, "click", action);
		assertTrue(!result.get(2).startsWith("!"), result.toString());
		return result.subList(0, 2);
	}

	/**
	 * With the view's actions and the monitor: enabled for the project (its build gets the
	 * monitor library), launched; saving before anything is recorded writes no file; a request of
	 * the application recorded; suspended and resumed (the application's monitor library is told
	 * so); saved to a file that holds the request; cleared; disabled again.
	 */
	@Test
	void enableSuspendResumeClearAndSaveThroughTheViewsActions(@TempDir Path dir) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/orders", exchange -> {
			byte[] body = "<orders><order id=\"7\"/></orders>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		try
		{
			InProgram.workbench();
			TestProjects.flexProject("NetmonActions");
			openViewOn("NetmonActions");
			assertEquals(List.of("ENABLED", "Disable"), click("enableAction"));
			assertEquals("true false", InProgram.ui(STEPS, "settings", "NetmonActions"));
			int eventPort = freePort();
			int httpPort = freePort();
			assertEquals("STARTED", InProgram.ui(STEPS, "launch", "NetmonActions", eventPort, httpPort));

			// nothing recorded for the project yet: no file is written
			File early = dir.resolve("early.xml").toFile();
			assertEquals("STARTED", InProgram.ui(STEPS, "save", early.toString()));
			assertTrue(!early.exists());

			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/orders";
			try (MonitorLibrarySession app = new MonitorLibrarySession(eventPort))
			{
				app.call("41", "send", url, "7");
				assertTrue(request(httpPort, server.getAddress().getPort(), "41").endsWith("<orders><order id=\"7\"/></orders>"));
				assertTrue(await("rows", r -> r.size() == 1 && r.get(0).contains(url)).get(0).contains(url));

				assertEquals(List.of("SUSPENDED", "Resume"), click("suspendResumeAction"));
				assertEquals(5, app.read(), "the library is told to suspend");
				assertEquals("true true", InProgram.ui(STEPS, "settings", "NetmonActions"), "the next launch starts suspended");
				assertEquals(List.of("STARTED", "Suspend"), click("suspendResumeAction"));
				assertEquals(6, app.read(), "the library is told to resume");
				assertEquals("true false", InProgram.ui(STEPS, "settings", "NetmonActions"));
			}

			File saved = dir.resolve("saved.xml").toFile();
			assertEquals("STARTED", InProgram.ui(STEPS, "save", saved.toString()));
			String xml = Files.readString(saved.toPath());
			assertTrue(xml.startsWith("<Records><Record_1 status=\"OK\" >") && xml.contains("<Url><![CDATA[" + url + "]]></Url>")
					&& xml.contains("<Source_Code>src/Main.mxml</Source_Code>") && xml.contains("<Body><![CDATA[<orders><order id=\"7\"/></orders>]]></Body>")
					&& !xml.contains("<Record_2"), xml);

			assertEquals(List.of("STARTED", "Clear"), click("clearAction"));
			assertEquals(List.of(), InProgram.ui(STEPS, "records", "NetmonActions"));
			assertEquals(List.of(), await("rows", List::isEmpty));
			File cleared = dir.resolve("cleared.xml").toFile();
			InProgram.ui(STEPS, "save", cleared.toString());
			assertEquals("<Records></Records>", Files.readString(cleared.toPath()));

			assertEquals(List.of("DISABLED", "Enable"), click("enableAction"));
			assertEquals("false false", InProgram.ui(STEPS, "settings", "NetmonActions"));
		}
		finally
		{
			server.stop(0);
		}
	}

	private static List<String> await(String step, Predicate<List<String>> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		List<String> value;
		do
		{
			value = (List<String>) InProgram.ui(STEPS, step);
			if (condition.test(value))
				return value;
			Thread.sleep(100);
		}
		while (System.currentTimeMillis() < end);
		return value;
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return free.getLocalPort();
		}
	}

	/** An application's request as the monitor library sends it through the monitor's proxy. */
	private static String request(int proxyPort, int serverPort, String id) throws Exception
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), proxyPort))
		{
			s.setSoTimeout(20000);
			s.getOutputStream().write(("GET /orders?hostport=127.0.0.1:" + serverPort + "&https=N&id=" + id
					+ " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	private static Object wizards(String name, Object... args) throws Exception
	{
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/**
	 * A mobile project (made by the mobile project wizard) with the monitor enabled by the
	 * view's action: its build resolves the on-device monitor library and the device utility
	 * libraries; a launch on the device enables the debug utility, so the packaging after the
	 * build adds the debug host file (this machine's address, on device) to the package, once
	 * even when the package already lists it; a launch on the desktop removes it.
	 */
	@Test
	void onDeviceMonitoringOfAMobileProject() throws Exception
	{
		InProgram.workbench();
		assertEquals("OK", TestProjects.installSdk());
		wizards("window");
		wizards("openWizard", "new", "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard", null);
		wizards("type", 0, "NetmonMobile");
		assertTrue((Boolean) wizards("nextUntilFinish"), (String) wizards("pageState"));
		assertTrue((Boolean) wizards("finish"));
		wizards("waitForJobs");
		openViewOn("NetmonMobile");
		assertEquals(List.of("ENABLED", "Disable"), click("enableAction"));
		assertEquals("true false", InProgram.ui(STEPS, "settings", "NetmonMobile"));

		String device = (String) InProgram.run(STEPS, "resolve", "NetmonMobile", "${NETMON_DEVICE_LIB_LOCATION}");
		String desktop = (String) InProgram.run(STEPS, "resolve", "NetmonMobile", "${NETMON_LIB_LOCATION}");
		assertTrue(device.contains("com.adobe.flexbuilder.monitors.network") && device.endsWith("/netmonlibrary/libs/netmon_device.swc"), device);
		assertEquals(desktop.replace("netmon.swc", "netmon_device.swc"), device);
		String util = (String) InProgram.run(STEPS, "resolve", "NetmonMobile", "${DEVICE_DEBUG_UTIL}");
		assertTrue(util.contains("com.adobe.flashbuilder.launching.multiplatform.contributor") && util.endsWith("/utilswcs/libs"), util);
		String locale = (String) InProgram.run(STEPS, "resolve", "NetmonMobile", "${DEVICE_DEBUG_LOCALE_UTIL}");
		assertEquals(util.replace("/libs", "/locale"), locale);

		List<String> onDevice = (List<String>) InProgram.ui(STEPS, "mobileLaunch", "NetmonMobile", true, List.of());
		assertEquals(2, onDevice.size(), onDevice.toString());
		String host = onDevice.get(0);
		assertTrue(host.startsWith("DebugHostInfo.xml: ") && host.contains("<on_device>true</on_device>"), host);
		String ip = host.substring(host.indexOf("<host_ip>") + 9, host.indexOf("</host_ip>"));
		assertTrue(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)) != null, "an address of this machine: " + ip);
		assertEquals("host file: true", onDevice.get(1));

		List<String> again = (List<String>) InProgram.ui(STEPS, "mobileLaunch", "NetmonMobile", true, List.of("DebugHostInfo.xml"));
		assertEquals(List.of(host, "host file: true"), again);

		assertEquals(List.of("host file: false"), InProgram.ui(STEPS, "mobileLaunch", "NetmonMobile", false, List.of()));
	}

	/**
	 * With another locale than en_US in the compiler arguments and no language pack of the
	 * device utility installed, its locale library is left unresolved instead of failing.
	 */
	@Test
	void theDeviceUtilityLocaleOfALocaleWithoutLanguagePackStaysUnresolved() throws Exception
	{
		InProgram.workbench();
		TestProjects.flexProject("NetmonLocale");
		InProgram.run(STEPS, "compilerArguments", "NetmonLocale", "-locale fr_FR");
		assertEquals("${DEVICE_DEBUG_LOCALE_UTIL}", InProgram.run(STEPS, "resolve", "NetmonLocale", "${DEVICE_DEBUG_LOCALE_UTIL}"));
	}
}
