package com.adobe.flexbuilder.exportimport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Export Release Build (J149), from File > Export on an application project made on the test SDK:
 * an empty export folder is refused; Finish builds the release, and the failed build (no SDK
 * compiler; after the refused licence the build is cancelled) is reported in an error dialog while
 * the wizard stays open.
 */
class ReleaseBuildExportTest {

	private static Object host(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void exportReleaseBuildReportsTheFailedReleaseBuild() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		Object project = TestProjects.flexProject("Release1");
		host("window");
		host("openWizard", "export", "com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionWizard", project);
		// An empty export folder must keep Finish disabled.
		host("type", 0, "");
		assertFalse((Boolean) host("canFinish"), (String) host("pageState"));
		host("type", 0, "bin-release");
		assertTrue((Boolean) host("nextUntilFinish"), (String) host("pageState"));
		// Dialogs are counted before Finish, so any dialog the failed build opens raises the
		// count.
		int shown = ((List<String>) host("dialogs")).size();
		// finish returning false means the wizard stayed open after the failed build.
		assertFalse((Boolean) host("finish"), "the wizard stays open");
		List<String> dialogs = (List<String>) host("dialogs");
		assertTrue(dialogs.size() > shown, dialogs.toString());
		// The open wizard is cancelled so that it does not remain in the workbench.
		host("cancel");
	}
}
