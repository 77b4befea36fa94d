package com.adobe.flexbuilder.project.ui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The project property pages (build path, compiler, applications, modules,
 * server, workers, theme): each is opened from the project's Properties dialog on an
 * application project made on the test SDK, shows its settings and is closed with OK, which
 * writes them back (performOk accepts them); the settings pages' own tests are in
 * SettingsPagesTest. The certificate of a desktop project's Build Packaging page, and native extension files added on the desktop
 * project's Build Path page (its "Add ANE" dialog) are kept in the project's settings.
 */
class ProjectPropertyPagesTest {

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@Test
	void eachPropertyPageOfAnApplicationProjectOpensAndAcceptsItsSettings() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Props1");
		host("WizardsHost", "window");
		List<String> failed = new ArrayList<>();
		for (String page : new String[] { "FlexBuildPathsPropertyPage", "CompilerPropertyPage", "ApplicationsPropertyPage",
				"ModulesPropertyPage", "FlexServerPropertyPage", "ASWorkersPropertyPage", "FlexThemePropertyPage" }) {
			try {
				Object p = host("WizardsHost", "openPropertyPage", "Props1", "com.adobe.flexbuilder.project.ui." + page);
				if (p == null || !p.getClass().getName().endsWith("PropertyPage"))
					failed.add(page + ": " + p);
				else if (!(Boolean) host("WizardsHost", "closePreferencePage", p, true))
					failed.add(page + ": not accepted");
			} catch (Exception e) {
				failed.add(page + ": " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		assertEquals(List.of(), failed);
	}

	/**
	 * OK on the server page of a project with no server takes the services option out of the
	 * additional compiler arguments, with the closing quote of its path at their end.
	 */
	@Test
	void serverPageTakesAQuotedServicesPathAtTheEndOutOfTheCompilerArguments() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("SrvArgs1");
		host("WizardsHost", "window");
		RunningProgram program = RunningProgram.get();
		Method byName = program.load("com.adobe.flexbuilder.project.FlexProjectManager").getMethod("getFlexProjectByName", String.class);
		Object project = byName.invoke(null, "SrvArgs1");
		Object settings = RunningProgram.call(project, "getFlexProjectSettingsClone");
		RunningProgram.call(settings, "setAdditionalCompilerArgs", "-locale en_US -services \"/srv/services-config.xml\"");
		Object monitor = program.load("org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance();
		program.onUiThread(() -> RunningProgram.call(project, "setProjectDescription", settings, monitor));
		Object page = host("WizardsHost", "openPropertyPage", "SrvArgs1", "com.adobe.flexbuilder.project.ui.FlexServerPropertyPage");
		assertTrue((Boolean) host("WizardsHost", "closePreferencePage", page, true));
		Object saved = RunningProgram.call(byName.invoke(null, "SrvArgs1"), "getFlexProjectSettings");
		assertEquals("-locale en_US", ((String) RunningProgram.call(saved, "getAdditionalCompilerArgs")).trim());
	}

	/** A desktop project, made by the application project wizard with the desktop kind. */
	private static void desktopProject(String name) throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		host("WizardsHost", "window");
		host("WizardsHost", "openWizard", "new", "com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject", null);
		host("WizardsHost", "type", 0, name);
		assertTrue((Boolean) host("WizardsHost", "click", "Air"));
		assertTrue((Boolean) host("WizardsHost", "nextUntilFinish"));
		assertTrue((Boolean) host("WizardsHost", "finish"));
	}

	/**
	 * On a desktop project: the signing certificate typed on its Build Packaging page is kept
	 * in the default build target; a certificate file that does not exist is refused.
	 */
	@Test
	void buildPackagingPageOfADesktopProjectKeepsTheCertificateAndRefusesAMissingOne() throws Exception {
		desktopProject("DeskProps1");
		Path p12 = Files.createTempDirectory("signing").resolve("desktop.p12");
		try (java.io.InputStream in = getClass().getResourceAsStream("/com/adobe/flexbuilder/project/air/signing.p12")) {
			Files.copy(in, p12);
		}
		Object p = host("WizardsHost", "openPropertyPage", "DeskProps1", "com.adobe.flexbuilder.project.ui.BuildPackagingPropertyPage");
		host("SettingsHost", "type", p, "certificateCombo", p12.resolveSibling("missing.p12").toString());
		String missing = (String) RunningProgram.get().load("com.adobe.flexbuilder.project.ui.utils.Messages").getMethod("getString", String.class)
				.invoke(null, "ExportSigningPage.noCertExist");
		assertEquals("invalid, OK disabled: " + missing, host("SettingsHost", "state", p));
		host("SettingsHost", "type", p, "certificateCombo", p12.toString());
		assertEquals("valid, OK enabled: null", host("SettingsHost", "state", p));
		assertTrue((Boolean) host("SettingsHost", "ok", p));
		String settings = (String) host("JobsHost", "text", "DeskProps1", ".actionScriptProperties");
		assertTrue(settings.contains("airCertificatePath=\"" + p12 + "\"") && !settings.contains("missing.p12"), settings);
	}

	/** A native extension file: a zip with the extension descriptor META-INF/ANE/extension.xml. */
	private static Path ane(Path dir, String id) throws Exception {
		Path file = dir.resolve(id + ".ane");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("META-INF/ANE/extension.xml"));
			zip.write(("<extension xmlns=\"http://ns.adobe.com/air/extension/3.1\"><id>com.example." + id + "</id>"
					+ "<versionNumber>1.0</versionNumber><platforms><platform name=\"default\"><applicationDeployment/>"
					+ "</platform></platforms></extension>").getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	@SuppressWarnings("unchecked")
	@Test
	void nativeExtensionsAreAddedToTheBuildPathOfADesktopProjectAndAnEmptyPathIsRefused() throws Exception {
		desktopProject("AneApp1");
		Path dir = Files.createTempDirectory("ane");
		List<String> result = (List<String>) host("JobsHost", "addNativeExtensions", "AneApp1",
				new String[] { "", ane(dir, "Vibrate").toString(), ane(dir, "Share").toString() });
		assertEquals(List.of("refused", "accepted", "accepted"), result.subList(0, Math.min(3, result.size())), result.toString());
		String settings = result.get(3);
		assertTrue(settings.contains("Vibrate.ane") && settings.contains("Share.ane"), settings);
	}
}
