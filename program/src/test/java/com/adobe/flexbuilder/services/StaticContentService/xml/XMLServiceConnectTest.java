package com.adobe.flexbuilder.services.StaticContentService.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J130: connecting an XML (static content) service from a local file. The wizard's model
 * (XMLService) introspects the file, picks the repeated element as return type and builds the
 * service with one operation.
 */
class XMLServiceConnectTest
{
	@TempDir
	Path dir;

	/** Records what the wizard page would show. */
	static class Host implements IServiceHost
	{
		final List<String> errors = new ArrayList<String>();
		boolean complete = true;

		public void setMessage(String message, int type)
		{
			if (type == 3)
				errors.add(message);
		}

		public void setPageComplete(boolean complete)
		{
			this.complete = complete;
		}
	}

	private XMLService newWizardModel(Host host)
	{
		HashMap<ProjectConfigParams, String> settings = new HashMap<ProjectConfigParams, String>();
		settings.put(ProjectConfigParams.PROJECT_LOCATION, dir.toString());
		settings.put(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER, dir.resolve("bin-debug").toString());
		IFlexService newService = new XMLServiceModel(null, dir.resolve("model.fml").toString()).getFlexService();
		XMLService xml = new XMLService(newService, null, settings);
		xml.setHost(host);
		return xml;
	}

	@Test
	void localXmlFileGivesAnOperationAndItsTypes() throws Exception
	{
		Path file = dir.resolve("books.xml");
		Files.writeString(file, "<catalog><book id=\"1\"><title>Dune</title><price>9.5</price></book>"
				+ "<book id=\"2\"><title>Emma</title><price>7</price></book></catalog>");
		Host host = new Host();
		XMLService xml = newWizardModel(host);
		xml.setLocal(true);
		xml.setLocation(file.toString());
		xml.setDisplayLocation(file.toString());
		xml.introspectSyncronous();

		assertEquals("catalog", xml.getRootNode().getName());
		assertNotNull(xml.getSelectedNode());
		xml.setServiceName("catalogService");
		xml.setPackageName("services.catalogservice");
		xml.setEntityPackageName("valueObjects");
		xml.updateFlexService();

		IFlexService service = xml.getFlexService();
		assertEquals("CatalogService", service.getName());
		assertEquals("XML", service.getServerType());
		assertEquals(1, service.getOperations().size());
		IFlexServiceOperation op = service.getOperations().get(0);
		assertTrue(op.getReturnType() instanceof IComplexType, String.valueOf(op.getReturnType()));
		IComplexType returned = (IComplexType) op.getReturnType();
		assertNotNull(returned.getProperty("title"), returned.getPropertyMap().toString());
		assertNotNull(returned.getProperty("id"), returned.getPropertyMap().toString());
	}

	@Test
	void wizardRefusesAnEmptyNameAndBadLocations()
	{
		Host host = new Host();
		XMLService xml = newWizardModel(host);
		assertFalse(xml.validateServiceName(""));
		assertFalse(xml.validateBrowseLocation(""));
		assertFalse(xml.validateURL_internal("https://localhost/data.xml"));
		assertFalse(xml.validateURL_internal("http://[::1/data.xml"));
		assertEquals(4, host.errors.size(), host.errors.toString());
		assertFalse(host.complete);
	}
}
