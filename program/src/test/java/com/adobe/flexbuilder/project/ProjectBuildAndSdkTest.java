package com.adobe.flexbuilder.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Installed SDKs in the running program, on the test SDK.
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

	/** A folder with the SDK's configuration but no compiler is refused for its missing compiler, not as an old SDK. */
	@Test
	void theSdkCodeRefusesAFolderWithoutACompilerForTheMissingCompiler() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		Path sdk = Files.createTempDirectory("nocompiler");
		Path frameworks = Files.createDirectories(sdk.resolve("frameworks"));
		for (String f : List.of("flex-config.xml", "mxml-manifest.xml"))
			Files.copy(TestProjects.sdkFolder().resolve("frameworks").resolve(f), frameworks.resolve(f));
		String status = (String) host("JobsHost", "sdkStatus", sdk.toString());
		assertTrue(status.contains("mxmlc.jar"), status);
	}
}
