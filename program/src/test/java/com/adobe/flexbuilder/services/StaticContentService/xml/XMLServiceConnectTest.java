package com.adobe.flexbuilder.services.StaticContentService.xml;

import static com.adobe.flexbuilder.services.ConnectSupport.WIZARD;
import static com.adobe.flexbuilder.services.ConnectSupport.chooseServiceType;
import static com.adobe.flexbuilder.services.ConnectSupport.connect;
import static com.adobe.flexbuilder.services.ConnectSupport.finish;
import static com.adobe.flexbuilder.services.ConnectSupport.host;
import static com.adobe.flexbuilder.services.ConnectSupport.project;
import static com.adobe.flexbuilder.services.ConnectSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.services.StaticContentService.xml.exportimport.XMLServiceValidator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * In the running program's window: Data > Connect to Data/Service... > XML on a Flex project.
 * The XML page reads the local file as its location is typed, names the service after the file and
 * picks the repeated element as the operation's return type; Finish adds the service with its
 * operation and type to the project. A missing file, an empty service name and an https address
 * are refused on the page.
 */
class XMLServiceConnectTest
{
	@TempDir
	Path dir;

	private static String error() throws Exception
	{
		return texts(WIZARD).get(3);
	}

	@Test
	void aLocalXmlFileBecomesAServiceWithItsOperationAndType() throws Exception
	{
		Path file = Files.writeString(dir.resolve("catalog.xml"), "<catalog><book id=\"1\"><title>Dune</title><price>9.5</price></book>"
				+ "<book id=\"2\"><title>Emma</title><price>7</price></book></catalog>");
		Object project = project("XmlApp", "none", null, null, null, null, 0);
		connect(project);
		assertEquals("StaticServicePage", chooseServiceType("XML"));

		host("set", WIZARD, "_serviceLocation", dir.resolve("missing.xml").toString());
		assertTrue(!error().equals("error: null"), "a missing file is refused: " + texts(WIZARD));
		host("set", WIZARD, "_serviceLocation", file.toString());
		assertEquals("error: null", error(), texts(WIZARD).toString());
		assertEquals(List.of("Catalog"), host("items", WIZARD, "serviceDetailsComposite.fServiceNameText"));
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "");
		assertTrue(!error().equals("error: null"), "an empty service name is refused");
		host("set", WIZARD, "serviceDetailsComposite.fServiceNameText", "Catalog");

		Map<String, String> services = finish(project, "Catalog");
		assertTrue(services.get("Catalog").startsWith("XML "), services.toString());
		assertTrue(services.get("Catalog").contains("[id, price, title]"), services.toString());
	}

	/** An XML service whose settings name no linked file is still validated: its missing local file is reported. */
	@Test
	void validationWithoutALinkedFileReportsTheMissingLocalFile() throws Exception
	{
		XMLServiceModel model = new XMLServiceModel(null, dir.resolve("model.fml").toString());
		HTTPServiceOperation op = model.getNewOperation();
		op.setRelativeUrl(dir.resolve("missing.xml").toString());
		op.setCompleteUrl(dir.resolve("missing.xml").toString());
		model.getFlexService().addOperation(op);
		FlexServiceValidationContext context = new FlexServiceValidationContext();
		new XMLServiceValidator().validate(model.getFlexService(), null, new ServerConfiguration(), context);
		assertEquals(1, context.getExceptions().size());
	}

	@Test
	void anHttpsAddressIsRefused() throws Exception
	{
		Object project = project("XmlUrlApp", "none", null, null, null, null, 0);
		connect(project);
		chooseServiceType("XML");
		host("set", WIZARD, "remoteURL", "");
		host("set", WIZARD, "_serviceLocation", "https://localhost/data.xml");
		assertTrue(!error().equals("error: null"), texts(WIZARD).toString());
		host("press", WIZARD, "Cancel");
	}
}
