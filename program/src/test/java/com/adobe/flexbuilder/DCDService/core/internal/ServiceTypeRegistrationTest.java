package com.adobe.flexbuilder.DCDService.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The service types that plug-ins register through the data-service extension points bring
 * their introspectors, service classes and validators (the connect wizard's offer of the types is
 * ConnectServiceWizardTest's); the registrations are read when the data-service plug-in starts in
 * the running program.
 */
class ServiceTypeRegistrationTest
{
	private static RunningProgram program;

	@BeforeAll
	static void start() throws Exception
	{
		program = RunningProgram.get();
		// the first use of the data-service plug-in starts it
		program.load("com.adobe.flexbuilder.DCDService.DCDServicePlugin").getMethod("getDefault").invoke(null);
	}

	private static Object extensionManager() throws Exception
	{
		return program.load("com.adobe.flexbuilder.DCDService.core.internal.ExtensionManager").getMethod("getInstance").invoke(null);
	}

	@Test
	void serviceTypesBringTheirIntrospectorAndServiceClasses() throws Exception
	{
		Object manager = extensionManager();
		List<String> introspected = List.of("BlazeDS", "LCDS", "ColdFusion", "PHP", "HTTPService", "XML", "WebService");
		for (String type : introspected)
			assertNotNull(RunningProgram.call(manager, "getIntrospectorForServerType", type), type);
		Object http = RunningProgram.call(manager, "getServiceForExtensionType", "HTTPService");
		assertEquals("com.adobe.flexbuilder.DCDService.core.HTTPFlexService", http.getClass().getName());
		Object lcds = RunningProgram.call(manager, "getServiceForExtensionType", "LCDS");
		assertEquals("com.adobe.flexbuilder.services.j2eeservice.J2EEFlexService", lcds.getClass().getName());
	}

	@Test
	void eachServiceTypeIsValidatedByItsOwnValidator() throws Exception
	{
		Class<?> factory = program.load("com.adobe.flexbuilder.DCDService.core.ServicesFactory");
		Class<?> validations = program.load("com.adobe.flexbuilder.DCDService.core.FlexServiceValidationsFactory");
		Class<?> iproject = program.load("org.eclipse.core.resources.IProject");
		for (String[] pair : new String[][] { { "XML", "XMLServiceValidator" }, { "HTTPService", "HttpServiceValidator" },
				{ "WebService", "WEBServiceValidator" }, { "PHP", "PHPServiceValidator" }, { "ColdFusion", "CFServiceValidator" } })
		{
			Object service = factory.getMethod("newFlexService", String.class, iproject, String.class).invoke(null, "S", null, "/tmp/m.fml");
			RunningProgram.call(service, "setServerType", pair[0]);
			List<?> found = (List<?>) validations.getMethod("getValidators", program.load("com.adobe.flexbuilder.DCDService.core.IFlexService"))
					.invoke(null, service);
			assertEquals(1, found.size(), pair[0]);
			assertEquals(pair[1], found.get(0).getClass().getSimpleName());
		}
	}
}
