package com.adobe.flexbuilder.DCDService.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * J121 (and J130 through it), in the running program's workbench: the generic connect wizard,
 * opened as the Data menu's launcher opens it, offers every registered service type; choosing XML
 * and a local XML file (a missing one is reported first) and pressing Finish gives the service
 * with its operation and type. The Data menu's "Connect to Data/Service..." action opens that wizard
 * for the active Flex project; with no active project it only reports it.
 */
class ConnectServiceWizardTest
{
	private static final String CONNECT = "com.adobe.flexbuilder.dcrad.actions.connectToDataService";

	private static Object host(String name, Object... args) throws Exception
	{
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000), "the workbench did not open");
		for (Method m : program.hostClass("ServicesHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/** Waits until a dialog is open (the UI thread running in between); its texts. */
	@SuppressWarnings("unchecked")
	private static List<String> awaitDialog() throws Exception
	{
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end && host("dialog") == null)
			Thread.sleep(200);
		return (List<String>) host("dialogTexts");
	}

	@Test
	void theWizardOffersEveryServiceTypeAndConnectsALocalXmlFile() throws Exception
	{
		Path folder = Files.createTempDirectory("ConnectApp");
		Files.createDirectories(folder.resolve(".model"));
		Path xml = Files.writeString(folder.resolve("books.xml"),
				"<books><book><id>1</id><title>Dune</title></book><book><id>2</id><title>Emma</title></book></books>");
		host("openConnectWizard", "ConnectApp", folder.toString());
		List<String> texts = awaitDialog();
		assertTrue(texts.get(0).contains("ConnectApp"), texts.toString());
		assertEquals(List.of("BlazeDS", "ColdFusion", "HTTPService", "LCDS", "PHP", "WebService", "XML"),
				new ArrayList<Object>(new TreeSet<Object>((List<?>) host("offeredServiceTypes"))));

		assertEquals("StaticServicePage", host("chooseServiceType", "XML"));
		host("typeInto", "_serviceLocation", folder.resolve("missing.xml").toString());
		assertNotNull(host("pageError"), "a missing file is reported");
		host("typeInto", "_serviceLocation", xml.toString());
		assertNull(host("pageError"));
		host("finish");

		String connected = null;
		for (int i = 0; i < 300 && connected == null; i++, Thread.sleep(200))
			connected = (String) RunningProgram.get().hostClass("ServicesHost").getField("connected").get(null);
		assertTrue(connected != null && connected.startsWith("Books XML [") && connected.contains("[id, title]"), connected);
	}

	@Test
	void withNoActiveProjectTheConnectCommandOnlyReportsIt() throws Exception
	{
		host("activate", (Object) null);
		host("runDataMenuAction", CONNECT);
		List<String> texts = awaitDialog();
		host("closeDialog");
		assertEquals("No Active Project", texts.get(0), texts.toString());
		assertNull(host("dialog"), "no wizard follows the error");
	}

	@Test
	void withAFlexProjectActiveTheConnectCommandOpensTheWizardForIt() throws Exception
	{
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000), "the workbench did not open");
		TestProjects.installSdk();
		Method make = RunningProgram.get().hostClass("DataServicesHost").getMethod("flexProject", String.class);
		Object project = RunningProgram.get().onUiThread(() -> make.invoke(null, "DataMenuApp"));
		host("activate", project);
		host("runDataMenuAction", CONNECT);
		List<String> texts = awaitDialog();
		List<?> types = (List<?>) host("offeredServiceTypes");
		host("closeDialog");
		assertEquals("Connect to Data/Service (DataMenuApp)", texts.get(0), texts.toString());
		assertEquals(List.of("BlazeDS", "ColdFusion", "HTTPService", "LCDS", "PHP", "WebService", "XML"),
				new ArrayList<Object>(new TreeSet<Object>(types)));
	}
}
