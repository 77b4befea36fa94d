package com.adobe.flexbuilder.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Installed SDKs (J34) and building projects (J35) in the running program, on the test SDK. The
 * builder compiles only while the product is licensed: after the licence manager's refusal the
 * multisdk builder cancels every build (ASNBridge product action indicator), which stays in force.
 */
class ProjectBuildAndSdkTest {

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void sdkPreferencePageListsTheInstalledSdkAndTheSdkCodeRefusesAFolderWithoutAnSdk() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		assertEquals("OK", TestProjects.installSdk());
		host("WizardsHost", "window");
		Object page = host("WizardsHost", "openPreferencePage", "com.adobe.flexide.editorcore.ui.FlexSDKPreferences");
		List<String> rows = (List<String>) host("JobsHost", "tableRows", page);
		host("WizardsHost", "closePreferencePage", page, false);
		assertTrue(rows.toString().contains(TestProjects.SDK_NAME), rows.toString());

		String empty = (String) host("JobsHost", "sdkStatus", Files.createTempDirectory("notansdk").toString());
		String missing = (String) host("JobsHost", "sdkStatus", "/no/such/sdk");
		assertTrue(!empty.equals("OK") && !missing.equals("OK") && !empty.equals(missing), empty + " / " + missing);
	}

	@SuppressWarnings("unchecked")
	@Test
	void buildingIsCancelledOnceTheLicenceCheckHasRefused() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		// the UI plug-in's start runs the licence check; the licence manager refuses
		host("WizardsHost", "window");
		TestProjects.flexProject("BuildApp1");
		List<String> problems = (List<String>) host("JobsHost", "build", "BuildApp1");
		assertTrue(problems.contains("cancelled"), problems.toString());
		assertFalse(problems.toString().contains("was not compiled"), problems.toString());
	}
}
