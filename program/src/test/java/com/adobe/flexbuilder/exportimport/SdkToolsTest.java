package com.adobe.flexbuilder.exportimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Packaging a desktop application from File > Export > Release Build: the export's first
 * step (the view-source URL set in the main MXML through the code model, on the test SDK's AIR
 * library) runs, then the release build, which the program loads from the SDK through its SDK
 * class loader, is cancelled once the licence check has refused (licence rule, stays in force):
 * the packager of the chosen kind is not reached and the wizard stays open. Runs in the surefire
 * execution "sdk-tools-tests" (program/pom.xml), as project.SdkToolsTest does.
 */
class SdkToolsTest {

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/** The workspace project of that name (org.eclipse.core.resources.IProject of the runtime). */
	private static Object project(String name) throws Exception {
		Class<?> resources = Class.forName("org.eclipse.core.resources.ResourcesPlugin", true,
				RunningProgram.get().hostClass("JobsHost").getClassLoader());
		Object root = RunningProgram.call(resources.getMethod("getWorkspace").invoke(null), "getRoot");
		return RunningProgram.call(root, "getProject", name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void desktopPackageExportRunsUpToTheCancelledReleaseBuild() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		host("WizardsHost", "window");
		host("WizardsHost", "openWizard", "new", "com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject", null);
		host("WizardsHost", "type", 0, "DeskPack1");
		assertTrue((Boolean) host("WizardsHost", "click", "Air"));
		assertTrue((Boolean) host("WizardsHost", "nextUntilFinish"));
		assertTrue((Boolean) host("WizardsHost", "finish"));
		// the desktop application, its root tag in the test SDK's namespace
		host("JobsHost", "reopenWith", "DeskPack1", "src/DeskPack1.mxml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<mx:WindowedApplication xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:mx=\"library://ns.test.example/mx\">\n"
				+ "</mx:WindowedApplication>\n");
		host("WizardsHost", "answerDialogs");
		host("WizardsHost", "openWizard", "export", "com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionWizard",
				project("DeskPack1"));
		// a base file name with a folder in it is refused
		assertNotNull(host("WizardsHost", "type", 1, "out/DeskPack1"), (String) host("WizardsHost", "pageState"));
		host("WizardsHost", "type", 1, "DeskPack1");
		assertTrue((Boolean) host("WizardsHost", "click", "Publish source and add view source"));
		int shown = ((List<String>) host("WizardsHost", "dialogs")).size();
		StringBuilder kinds = new StringBuilder();
		for (String kind : new String[] { "Export to air", "Export to native", "Export to airi" }) {
			assertTrue((Boolean) host("WizardsHost", "click", kind), kind);
			boolean canFinish = (Boolean) host("WizardsHost", "canFinish");
			kinds.append(kind).append(": ").append(host("WizardsHost", "pageState")).append(" finish=")
					.append(canFinish ? host("WizardsHost", "finish") : "disabled").append('\n');
		}
		String text = (String) host("JobsHost", "text", "DeskPack1", "src/DeskPack1.mxml");
		List<String> messages = (List<String>) host("WizardsHost", "messages");
		System.out.println("N7 " + kinds + " " + messages + " " + text);
		// the view-source step found the application's root tag (no "Publish source error")
		assertFalse(messages.toString().contains("Publish source"), messages.toString());
		// the build was cancelled, not failed: no error is shown, the wizard stays open, no package
		assertEquals(shown, ((List<String>) host("WizardsHost", "dialogs")).size(), messages.toString());
		assertFalse(kinds.toString().contains("finish=true"), kinds.toString());
		assertFalse((Boolean) host("JobsHost", "exists", "DeskPack1", "DeskPack1.air"));
		host("WizardsHost", "cancel");
	}
}
