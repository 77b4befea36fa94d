package com.adobe.flexbuilder.dcrad.views;

import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.bookProject;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.flexProject;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.host;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Services validated when the project's server settings change, and the Data/Services
 * preferences, in the running program's workbench.
 */
class DataServicesSettingsTest
{
	/** The server property page asks this command before the project's server type changes. */
	@Test
	void aServerChangeIsRefusedWhileServicesOfAnotherServerTypeExist() throws Exception
	{
		host("loadPhpService", flexProject("PhpApp"));
		assertEquals(Boolean.TRUE, host("validateServerChange", "PHP", false));
		assertEquals(Boolean.FALSE, host("validateServerChange", "CF", false));
		assertEquals(Boolean.FALSE, host("validateServerChange", "none", false));
		assertEquals(Boolean.FALSE, host("validateServerChange", "FDS", true));
		assertEquals(Boolean.TRUE, host("validateServerChange", "Java", false), "no service type for a plain J2EE server");

		bookProject();
		assertEquals(Boolean.TRUE, host("validateServerChange", "CF", false), "HTTP services fit any server");
	}

	@Test
	void thePreferencePageStoresTheServiceManagerChoiceForTheProjects() throws Exception
	{
		String before = host("preference", "dcrad", "enableServiceManager");
		host("openPreferencesLater", "com.adobe.flexbuilder.dcrad.preferences.general");
		assertTrue(waitFor(() -> host("dialog") != null, 20_000), "no preference dialog");
		List<String> texts = host("dialogTexts");
		assertTrue(texts.contains("Default"), texts.toString());
		host("press", "Enable service manager");
		host("press", "Apply and Close");
		String after = host("preference", "dcrad", "enableServiceManager");
		assertNotEquals(before, after);
		assertEquals(after, host("preference", "project", "enableServiceManager"));
		assertEquals("Default", host("preference", "project", "uiAuthroingCategory"));
	}
}
