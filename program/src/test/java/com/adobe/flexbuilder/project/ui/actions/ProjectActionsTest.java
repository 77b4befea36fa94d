package com.adobe.flexbuilder.project.ui.actions;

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
 * Project commands of the explorer's context menu, the start page's sample
 * and the device profiles preference page (the network interface page: SettingsPagesTest),
 * run in the workbench on projects made on the test SDK.
 */
class ProjectActionsTest {

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void setAsApplicationAddsTheFilesToTheProjectsApplicationsAndIsDisabledOnAFileThatIsNoApplication() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Apps1");
		host("WizardsHost", "window");
		String app = "<?xml version=\"1.0\"?>\n<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" "
				+ "xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n";
		Object second = host("JobsHost", "file", "Apps1", "Second.mxml", app);
		Object third = host("JobsHost", "file", "Apps1", "Third.mxml", app);
		assertTrue((Boolean) host("JobsHost", "runObjectAction", "com.adobe.flexbuilder.project.ui.actions.SetAsApplicationAction",
				new Object[] { second, third }));
		List<String> apps = (List<String>) host("JobsHost", "applications", "Apps1");
		assertTrue(apps.contains("Second.mxml") && apps.contains("Third.mxml"),
				apps.toString());

		// a file that is no application (not launchable): the action stays disabled and nothing changes
		Object plain = host("JobsHost", "file", "Apps1", "notes.txt", "notes");
		assertFalse((Boolean) host("JobsHost", "runObjectAction", "com.adobe.flexbuilder.project.ui.actions.SetAsApplicationAction",
				new Object[] { plain }));
		assertEquals(apps, host("JobsHost", "applications", "Apps1"));
	}

	/** A file set as application is added to the project's applications; its main application stays. */
	@SuppressWarnings("unchecked")
	@Test
	void setAsApplicationKeepsTheProjectsMainApplication() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Apps2");
		host("WizardsHost", "window");
		List<String> before = (List<String>) host("JobsHost", "applications", "Apps2");
		Object second = host("JobsHost", "file", "Apps2", "Second.mxml", "<?xml version=\"1.0\"?>\n<s:Application "
				+ "xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n");
		assertTrue((Boolean) host("JobsHost", "runObjectAction", "com.adobe.flexbuilder.project.ui.actions.SetAsApplicationAction",
				new Object[] { second }));
		List<String> apps = (List<String>) host("JobsHost", "applications", "Apps2");
		assertTrue(!before.isEmpty() && apps.containsAll(before) && apps.contains("Second.mxml"), before + " -> " + apps);
	}

	@SuppressWarnings("unchecked")
	@Test
	void addActionScriptProjectTypeTurnsAPlainProjectIntoAnActionScriptProject() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		host("WizardsHost", "window");
		Object plain = host("JobsHost", "plainProject", "Plain1");
		String action = "com.adobe.flexbuilder.project.ui.actions.AddFlexNatureAction";
		// the desktop type is offered only for application projects: disabled on the plain project
		assertFalse((Boolean) host("JobsHost", "runObjectAction", action, "com.adobe.flexbuilder.project.ui.addAirNature",
				new Object[] { plain }));
		host("JobsHost", "runObjectAction", action, "com.adobe.flexbuilder.project.ui.addActionScriptNature",
				new Object[] { plain });
		List<String> natures = (List<String>) host("WizardsHost", "natures", "Plain1");
		natures.removeIf(n -> n.startsWith("file:"));
		assertEquals(List.of("com.adobe.flexbuilder.project.actionscriptnature"), natures);
		// once it is an ActionScript project, the entry is disabled
		assertFalse((Boolean) host("JobsHost", "runObjectAction", action,
				"com.adobe.flexbuilder.project.ui.addActionScriptNature", new Object[] { plain }));
	}

	/** The wizard that adds the application type to an existing project (as the action opens it) opens on its location page. */
	@Test
	void addApplicationProjectTypeOpensItsWizardOnAPlainProject() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		Object shell = RunningProgram.call(host("WizardsHost", "window"), "getShell");
		Object plain = host("JobsHost", "plainProject", "Plain2");
		RunningProgram program = RunningProgram.get();
		String page = program.onUiThread(() -> {
			Object wizard = program.load("com.adobe.flexbuilder.project.ui.wizards.FlexNatureFDSSetupWizard")
					.getConstructor(program.load("org.eclipse.core.resources.IProject")).newInstance(plain);
			Object dialog = program.load("org.eclipse.jface.wizard.WizardDialog").getConstructor(program.load("org.eclipse.swt.widgets.Shell"),
					program.load("org.eclipse.jface.wizard.IWizard")).newInstance(shell, wizard);
			RunningProgram.call(dialog, "setBlockOnOpen", false);
			RunningProgram.call(dialog, "open");
			Object current = RunningProgram.call(dialog, "getCurrentPage");
			String shown = current.getClass().getSimpleName() + " " + (RunningProgram.call(current, "getControl") != null);
			RunningProgram.call(dialog, "close");
			return shown;
		});
		assertEquals("FlexNatureProjectLocationPage true", page);
	}

	/** On a plain project that wizard's location page is complete: the project's own name is no clash. */
	@Test
	void addApplicationProjectTypeWizardsLocationPageIsCompleteOnAPlainProject() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		Object shell = RunningProgram.call(host("WizardsHost", "window"), "getShell");
		Object plain = host("JobsHost", "plainProject", "Plain3");
		RunningProgram program = RunningProgram.get();
		Object complete = program.onUiThread(() -> {
			Object wizard = program.load("com.adobe.flexbuilder.project.ui.wizards.FlexNatureFDSSetupWizard")
					.getConstructor(program.load("org.eclipse.core.resources.IProject")).newInstance(plain);
			Object dialog = program.load("org.eclipse.jface.wizard.WizardDialog").getConstructor(program.load("org.eclipse.swt.widgets.Shell"),
					program.load("org.eclipse.jface.wizard.IWizard")).newInstance(shell, wizard);
			RunningProgram.call(dialog, "setBlockOnOpen", false);
			RunningProgram.call(dialog, "open");
			Object isComplete = RunningProgram.call(RunningProgram.call(dialog, "getCurrentPage"), "isPageComplete");
			RunningProgram.call(dialog, "close");
			return isComplete;
		});
		assertEquals(true, complete);
	}

	@Test
	void compileCssToSwfTogglesTheCssFileInTheProjectsBuildAndNeedsOneCssFile() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Css1");
		host("WizardsHost", "window");
		Object one = host("JobsHost", "file", "Css1", "theme.css", "global { color: #333333; }\n");
		Object two = host("JobsHost", "file", "Css1", "other.css", "global { color: #666666; }\n");
		String action = "com.adobe.flexbuilder.project.ui.actions.CompileCSSToSWF";
		assertFalse((Boolean) host("JobsHost", "runObjectAction", action, new Object[] { one, two }), "two CSS files");
		assertTrue((Boolean) host("JobsHost", "runObjectAction", action, new Object[] { one }));
		String on = (String) host("JobsHost", "text", "Css1", ".actionScriptProperties");
		assertTrue(on.contains("theme.css") && !on.contains("other.css"), on);
		host("JobsHost", "runObjectAction", action, new Object[] { one });
		String off = (String) host("JobsHost", "text", "Css1", ".actionScriptProperties");
		assertFalse(off.contains("theme.css"), off);
	}

	/**
	 * The start page's sample project link (the user clicks it in the page): a project of the
	 * sample's name, with the sample of the SDK as its main application; once that project exists,
	 * the link asks for another name (cancelled here) and makes no second project.
	 */
	@SuppressWarnings("unchecked")
	@Test
	void theStartPagesSampleLinkImportsTheSdkSampleAndAsksForAnotherNameWhenTheProjectExists() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		host("WizardsHost", "window");
		String followed = (String) host("JobsHost", "clickStartPageLink", "createSampleProject");
		assertTrue(followed.startsWith("http://org.eclipse.ui.intro/runAction?") && followed.endsWith("&sample=Hello"), followed);
		String sample = Files.readString(TestProjects.sdkFolder().resolve("samples/Hello/Hello.mxml"));
		assertEquals(sample, host("JobsHost", "text", "Hello", "Hello.mxml"));
		assertEquals(List.of("Hello.mxml"), host("JobsHost", "applications", "Hello"));
		List<String> files = (List<String>) host("WizardsHost", "natures", "Hello");
		assertTrue(files.contains("com.adobe.flexbuilder.project.flexnature") && files.contains("file:Hello.mxml"), files.toString());

		int shown = ((List<String>) host("WizardsHost", "dialogs")).size();
		host("JobsHost", "clickStartPageLink", "createSampleProject");
		assertEquals(shown + 1, ((List<String>) host("WizardsHost", "dialogs")).size());
		assertTrue(((List<String>) host("WizardsHost", "natures", "Hello2")).stream().allMatch(n -> n.startsWith("other:")));
		assertEquals(files, host("WizardsHost", "natures", "Hello"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void devicePreferencePageListsTheDeviceProfiles() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		host("WizardsHost", "window");
		Object devices = host("WizardsHost", "openPreferencePage",
				"com.adobe.flashbuilder.project.multiplatform.ui.devices.DevicePreferencePage");
		List<String> rows = (List<String>) host("JobsHost", "tableRows", devices);
		host("WizardsHost", "closePreferencePage", devices, false);
		assertTrue(rows.size() >= 2, rows.toString());
	}

	/** In the add-device dialog, correcting the landscape stage width clears the fullscreen height error it caused. */
	@Test
	void correctingTheLandscapeStageWidthClearsTheFullscreenHeightErrorItCaused() throws Exception {
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000));
		Class<?> type = program.load("com.adobe.flashbuilder.project.multiplatform.ui.devices.AddOrEditDeviceDialog");
		Object prefs = RunningProgram.call(RunningProgram.call(program.load("com.adobe.flexide.project.multiplatform.MultiPlatformPlugin")
				.getMethod("getDefault").invoke(null), "getDevicePreferences"), "getWorkingCopy");
		boolean okEnabled = program.onUiThread(() -> {
			Object dialog = type.getConstructors()[0].newInstance(null, RunningProgram.call(prefs, "addItem"), prefs);
			RunningProgram.call(dialog, "setBlockOnOpen", false);
			RunningProgram.call(dialog, "open");
			try {
				Method estimate = type.getDeclaredMethod("setStageSizeEstimationEnabled", boolean.class);
				estimate.setAccessible(true);
				estimate.invoke(dialog, false);
				String[][] typed = { { "fDeviceName", "Landscape check" }, { "fPPI", "160" }, { "fFullscreenWidth", "480" },
						{ "fUsableWidthPortrait", "460" }, { "fUsableHeightPortrait", "760" }, { "fUsableHeightLandscape", "440" },
						{ "fUsableWidthLandscape", "900" }, { "fFullscreenHeight", "800" }, { "fUsableWidthLandscape", "780" } };
				for (String[] t : typed) {
					java.lang.reflect.Field f = type.getDeclaredField(t[0]);
					f.setAccessible(true);
					RunningProgram.call(f.get(dialog), "setText", t[1]);
				}
				Method button = program.load("org.eclipse.jface.dialogs.Dialog").getDeclaredMethod("getButton", int.class);
				button.setAccessible(true);
				return (Boolean) RunningProgram.call(button.invoke(dialog, 0), "isEnabled");
			} finally {
				RunningProgram.call(dialog, "close");
			}
		});
		assertTrue(okEnabled);
	}
}
