package com.adobe.flexbuilder.monitors.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.ui.InProgram;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The network monitor in the workbench of the running program: its preferences (J119), the view
 * and its actions, which stay behind the edition check that the licence manager refuses
 * (J116/J117), the monitor libraries a project's build path names (J118).
 */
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

	@Test
	void viewAndItsActionsStayBehindTheRefusedEditionCheck() throws Exception
	{
		List<?> view = (List<?>) InProgram.ui(STEPS, "openView");

		assertTrue(view.contains("This feature requires the Premium edition.\n\nUpgrade to the Premium edition to use this feature. "),
				view.toString());
		assertEquals("actions:", view.get(view.size() - 1), "no monitor actions without the edition: " + view);
	}

	@Test
	void monitorLibrariesResolveFromTheirPathVariables() throws Exception
	{
		String desktop = (String) InProgram.run(STEPS, "resolve", "${NETMON_LIB_LOCATION}");
		String device = (String) InProgram.run(STEPS, "resolve", "${NETMON_DEVICE_LIB_LOCATION}");

		assertTrue(desktop.endsWith("/netmonlibrary/libs/netmon.swc"), desktop);
		assertTrue(device.endsWith("/netmonlibrary/libs/netmon_device.swc"), device);
		assertEquals(desktop.replace("netmon.swc", ""), device.replace("netmon_device.swc", ""));
		assertEquals(desktop + "/en_US", InProgram.run(STEPS, "resolve", "${NETMON_LIB_LOCATION}/en_US"));
		assertEquals("libs/netmon.swc", InProgram.run(STEPS, "resolve", "libs/netmon.swc"));
	}
}
