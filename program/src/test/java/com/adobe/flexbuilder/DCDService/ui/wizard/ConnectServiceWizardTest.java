package com.adobe.flexbuilder.DCDService.ui.wizard;

import static com.adobe.flexbuilder.services.ConnectSupport.WIZARD;
import static com.adobe.flexbuilder.services.ConnectSupport.await;
import static com.adobe.flexbuilder.services.ConnectSupport.awaitClosed;
import static com.adobe.flexbuilder.services.ConnectSupport.chooseServiceType;
import static com.adobe.flexbuilder.services.ConnectSupport.connect;
import static com.adobe.flexbuilder.services.ConnectSupport.host;
import static com.adobe.flexbuilder.services.ConnectSupport.project;
import static com.adobe.flexbuilder.services.ConnectSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.services.ConnectSupport;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * In the running program's window: Data > Connect to Data/Service... on the project selected
 * in the Package Explorer opens the connect wizard for it, offering the registered service types
 * its server allows (all of them on a project without a server, only PHP of the server types on a
 * PHP project); choosing a type that needs a server on a project without one asks for the server
 * first and keeps the wizard on its first page; a chosen type leads to that type's page. On a
 * project that is not a Flex project the command only reports that no Flex project is active.
 */
class ConnectServiceWizardTest
{
	private static List<String> offered() throws Exception
	{
		return new ArrayList<String>(new TreeSet<String>((List<String>) host("offeredServiceTypes")));
	}

	@Test
	void theDataMenuOpensTheWizardWithTheTypesTheProjectsServerAllows() throws Exception
	{
		Object plain = project("DataMenuApp", "none", null, null, null, null, 0);
		List<String> wizard = connect(plain);
		assertEquals("Connect to Data/Service (DataMenuApp)", wizard.get(0), wizard.toString());
		assertEquals(List.of("BlazeDS", "ColdFusion", "HTTPService", "LCDS", "PHP", "WebService", "XML"), offered());

		// a PHP service needs the project's PHP server: the wizard asks for it and stays
		host("chooseServiceType", "PHP");
		host("press", WIZARD, "Next >");
		List<String> question = await("MessageDialog");
		host("press", "MessageDialog", "No");
		awaitClosed("MessageDialog");
		assertEquals("DataServicesMainPage", texts(WIZARD).get(1), question.toString());

		assertEquals("StaticServicePage", chooseServiceType("XML"));
		host("press", WIZARD, "Cancel");
		awaitClosed(WIZARD);

		String root = Files.createTempDirectory("webroot").toString();
		Object php = project("PhpServerApp", "PHP", null, root, "http://127.0.0.1:" + ConnectSupport.freePort() + "/", "", 0);
		assertEquals("Connect to Data/Service (PhpServerApp)", connect(php).get(0));
		assertEquals(List.of("HTTPService", "PHP", "WebService", "XML"), offered());
		host("press", WIZARD, "Cancel");
		awaitClosed(WIZARD);
	}

	@Test
	void onAProjectThatIsNotAFlexProjectTheCommandOnlyReportsIt() throws Exception
	{
		Object notes = project("Notes", null, null, null, null, null, 0);
		assertEquals(null, host("selectProject", notes));
		host("clickDataMenu", ConnectSupport.CONNECT);
		List<String> error = await("MessageDialog");
		host("press", "MessageDialog", "OK");
		awaitClosed("MessageDialog");
		assertEquals("No Active Project", error.get(0), error.toString());
		assertTrue(((List<?>) host("windows")).isEmpty(), "no wizard follows the error");
	}
}
