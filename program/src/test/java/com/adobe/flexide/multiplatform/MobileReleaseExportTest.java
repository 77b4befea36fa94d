package com.adobe.flexide.multiplatform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * Export Release Build of a mobile project: a project made by the mobile project wizard,
 * File > Export > Release Build on it: Next builds the release before the platform packaging
 * pages; the build fails here (no SDK compiler; after the refused licence builds are cancelled), the
 * error is reported and the wizard stays on its first page.
 */
class MobileReleaseExportTest {

	private static Object host(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@Test
	void mobileReleaseExportNeedsACertificateBeforeFinish() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		assertEquals("OK", TestProjects.installSdk());
		host("window");
		host("openWizard", "new", "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard", null);
		host("type", 0, "MobileRelease1");
		assertTrue((Boolean) host("nextUntilFinish"), (String) host("pageState"));
		assertTrue((Boolean) host("finish"));

		RunningProgram program = RunningProgram.get();
		Object project = program.onUiThread(() -> program.load("org.eclipse.core.resources.ResourcesPlugin")
				.getMethod("getWorkspace").invoke(null));
		project = RunningProgram.call(RunningProgram.call(project, "getRoot"), "getProject", "MobileRelease1");
		host("openWizard", "export", "com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionWizard", project);
		int shown = ((java.util.List<?>) host("dialogs")).size();
		// Next builds the release first (before the platform packaging pages): the failed build is
		// reported and the wizard stays on its first page with Finish disabled
		host("nextUntilFinish");
		String state = (String) host("pageState");
		java.util.List<?> dialogs = (java.util.List<?>) host("dialogs");
		assertTrue(dialogs.size() > shown && dialogs.get(shown).equals("Export release version wizard"), state);
		assertTrue(state.contains("ExportReleaseVersionProjectAndLocationPage"), state);
		assertFalse((Boolean) host("canFinish"), state);
		host("cancel");
	}
}
