package com.adobe.flexbuilder.project.ui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The settings pages (build path, modules, theme, iOS packaging of a mobile
 * project, network interface for on-device debugging), opened as the program registers them
 * (the project's Properties dialog, Window > Preferences): a setting changed through the page's
 * own controls, OK pressed and what the program stored read back (the project's
 * .actionScriptProperties, the preference store's file); once per page a value the page or its
 * dialog refuses, with the message the program computes. The pages run behind the licence check
 * (refused, the program runs on in the host workbench, as every workbench test here): none of
 * them asks for a licence.
 */
class SettingsPagesTest {

	private static final String UI = "com.adobe.flexbuilder.project.ui.FlexProjectUI";

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	private static Object page(String name, Object... args) throws Exception {
		return host("SettingsHost", name, args);
	}

	private static Object open(String project, String pageId) throws Exception {
		return host("WizardsHost", "openPropertyPage", project, pageId);
	}

	private static String settings(String project) throws Exception {
		return (String) host("JobsHost", "text", project, ".actionScriptProperties");
	}

	/** A text of the program's messages, as the program computes it (class with a static getString). */
	private static String text(String messages, String key) throws Exception {
		return (String) RunningProgram.get().load(messages).getMethod("getString", String.class).invoke(null, key);
	}

	/** A source folder added with the Build Path page's Add dialog and the output folder typed are kept. */
	@Test
	void buildPathPageKeepsAnAddedSourceFolderAndTheOutputFolderAndRefusesAMissingFolderAndABadRootUrl() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Paths1");
		host("WizardsHost", "window");
		host("JobsHost", "file", "Paths1", "lib-src/Util.as", "package { public class Util {} }\n");
		Object p = open("Paths1", "com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage");
		String add = text(UI, "FlexClasspathControl.add.desc");
		assertEquals("refused: [" + text(UI, "FlexClasspathDialog.error.invalidPath") + "]",
				page("clickAndAnswer", p, add, new String[] { "no-such-folder" }));
		assertEquals("accepted", page("clickAndAnswer", p, add, new String[] { "lib-src" }));
		// the page's text fields: main source folder, output folder, root URL
		page("type", p, 1, "bin-out");
		page("type", p, 2, "not a url");
		String malformed = null;
		try {
			new URL("not a url");
		} catch (MalformedURLException e) {
			malformed = e.getLocalizedMessage();
		}
		assertEquals("invalid, OK disabled: " + text("com.adobe.flexbuilder.project.actionscript.internal.Messages",
				"ActionScriptProjectDescription.invalidRootURL") + " " + malformed, page("state", p));
		page("type", p, 2, "");
		assertEquals("valid, OK enabled: null", page("state", p));
		assertTrue((Boolean) page("ok", p));
		String s = settings("Paths1");
		assertTrue(s.contains("<compilerSourcePathEntry kind=\"1\" linkType=\"1\" path=\"lib-src\"/>")
				&& s.contains("outputFolderPath=\"bin-out\"") && !s.contains("no-such-folder") && !s.contains("not a url"), s);
	}

	/** Changes the settings of a Flex project made by TestProjects.flexProject, as its property pages store them. */
	private static void change(String project, String setter, Object value, Class<?> type) throws Exception {
		RunningProgram program = RunningProgram.get();
		Object p = program.load("com.adobe.flexbuilder.project.FlexProjectManager").getMethod("getFlexProjectByName", String.class).invoke(null, project);
		Object settings = RunningProgram.call(p, "getFlexProjectSettingsClone");
		Method set = settings.getClass().getMethod(setter, type);
		set.setAccessible(true);
		set.invoke(settings, value);
		Object monitor = program.load("org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance();
		program.onUiThread(() -> RunningProgram.call(p, "setProjectDescription", settings, monitor));
	}

	/** The Build Path page on a J2EE server project: the source folder typed key by key, cleared and typed again moves the WTP component's one source entry. */
	@Test
	void buildPathPageOfAJ2eeProjectMovesTheDeployedSourceFolderAsItIsRetyped() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Wtp1");
		host("WizardsHost", "window");
		Class<?> server = RunningProgram.get().load("com.adobe.flexbuilder.project.FlexServerType");
		change("Wtp1", "setFlexServerType", server.getField("J2EE_SERVER").get(null), server);
		// its sources in src/, as the new project wizard makes it
		change("Wtp1", "setMainSourceFolder", RunningProgram.get().load("org.eclipse.core.runtime.Path").getConstructor(String.class).newInstance("src"),
				RunningProgram.get().load("org.eclipse.core.runtime.IPath"));
		String component = ".settings/org.eclipse.wst.common.component";
		host("JobsHost", "file", "Wtp1", component, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project-modules id=\"moduleCoreId\">"
				+ "<wb-module deploy-name=\"Wtp1\"><wb-resource deploy-path=\"/\" source-path=\"/src\"/></wb-module></project-modules>\n");
		Object p = open("Wtp1", "com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage");
		for (String typed : new String[] { "sr", "s", "", "a", "ap", "app" })
			page("type", p, 0, typed);
		String s = (String) host("JobsHost", "text", "Wtp1", component);
		assertTrue(s.contains("source-path=\"/app\"") && s.indexOf("source-path") == s.lastIndexOf("source-path"), s);
		host("WizardsHost", "closePreferencePage", p, false);
	}

	/** The Build Path page opens for a project whose SDK is not installed (no SDK configured). */
	@Test
	void buildPathPageOpensForAProjectWhoseSdkIsNotInstalled() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("NoSdk1");
		host("WizardsHost", "window");
		change("NoSdk1", "setFlexSDKName", "Flex SDK Not Installed", String.class);
		Object p = open("NoSdk1", "com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage");
		assertTrue(!((List<?>) page("combos", p)).isEmpty(), "the library path's default link type combo is built");
		host("WizardsHost", "closePreferencePage", p, false);
	}

	/** Switching a project in Flex 3 compatibility mode to Spark only, confirmed, turns the compatibility mode off. */
	@Test
	void buildPathPageTurnsFlex3CompatibilityOffForAConfirmedSwitchToSparkOnly() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("SparkOnly1");
		host("WizardsHost", "window");
		change("SparkOnly1", "setFlex3CompatibilityMode", true, boolean.class);
		Object p = open("SparkOnly1", "com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage");
		host("WizardsHost", "setAnswer", 0); // the Compatibility question: OK
		try {
			assertTrue((Boolean) page("click", p, text(UI, "BuildPathsPropertyPage.sparkOnly")));
		} finally {
			host("WizardsHost", "setAnswer", -1);
		}
		assertTrue((Boolean) page("ok", p));
		Object saved = RunningProgram.call(RunningProgram.get().load("com.adobe.flexbuilder.project.FlexProjectManager")
				.getMethod("getFlexProjectByName", String.class).invoke(null, "SparkOnly1"), "getFlexProjectSettings");
		assertEquals(false, RunningProgram.call(saved, "isFlex3CompatibilityMode"));
	}

	/** Modules added with the Modules page's Add dialog are kept; a second module of the same output SWF is refused. */
	@Test
	void modulesPageKeepsAddedModulesAndRefusesASecondModuleOfTheSameOutput() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Mods1");
		host("WizardsHost", "window");
		String module = "<?xml version=\"1.0\"?>\n<mx:Module xmlns:mx=\"http://www.adobe.com/2006/mxml\"/>\n";
		host("JobsHost", "file", "Mods1", "src/Chart.mxml", module);
		host("JobsHost", "file", "Mods1", "src/Grid.mxml", module);
		Object p = open("Mods1", "com.adobe.flexbuilder.project.ui.ModulesPropertyPage");
		String add = text(UI, "ModulesPropertyPage.add");
		assertEquals("accepted", page("clickAndAnswer", p, add, new String[] { "src/Chart.mxml" }));
		assertEquals("accepted", page("clickAndAnswer", p, add, new String[] { "src/Grid.mxml" }));
		String again = (String) page("clickAndAnswer", p, add, new String[] { "src/Chart.mxml" });
		assertTrue(again.startsWith("refused: ") && again.contains(text(UI, "ModuleDialog.outputInUse")), again);
		assertEquals(List.of("src/Chart.mxml | src/Chart.swf | Mods1.mxml", "src/Grid.mxml | src/Grid.swf | Mods1.mxml"),
				host("JobsHost", "tableRows", p));
		assertTrue((Boolean) page("ok", p));
		String s = settings("Mods1");
		assertTrue(s.contains("<module application=\"Mods1.mxml\" destPath=\"src/Chart.swf\" optimize=\"true\" sourcePath=\"src/Chart.mxml\"/>")
				&& s.contains("<module application=\"Mods1.mxml\" destPath=\"src/Grid.swf\" optimize=\"true\" sourcePath=\"src/Grid.mxml\"/>"), s);
	}

	/** The Modules page's Add dialog refuses a module whose output SWF the user cleared. */
	@Test
	void modulesPageRefusesAModuleWhoseOutputIsCleared() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Mods2");
		host("WizardsHost", "window");
		host("JobsHost", "file", "Mods2", "src/ChartModule.as", "package { import mx.modules.Module; public class ChartModule extends Module {} }\n");
		Object p = open("Mods2", "com.adobe.flexbuilder.project.ui.ModulesPropertyPage");
		String refused = (String) page("clickAndAnswer", p, text(UI, "ModulesPropertyPage.add"), new String[] { "src/ChartModule.as", "" });
		assertTrue(refused.startsWith("refused: ") && refused.contains(text(UI, "ModuleDialog.outputInvalidPath")), refused);
		assertEquals(List.of(), host("JobsHost", "tableRows", p));
		host("WizardsHost", "closePreferencePage", p, false);
	}

	/**
	 * A web application project of MX and Spark components, on a copy of the test SDK with Spark
	 * and MX libraries (both the SDK's themes apply to it); the test SDK stays the default SDK.
	 */
	private static void sparkProject(String name) throws Exception {
		Path spark = Files.createTempDirectory("sparksdk").resolve("flex_sdk_4.6.0");
		try (Stream<Path> files = Files.walk(TestProjects.sdkFolder())) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, spark.resolve(TestProjects.sdkFolder().relativize(f).toString()));
		}
		Files.copy(Paths.get("src/test/resources/sdks/spark_4.6.0/frameworks/libs/spark.swc"), spark.resolve("frameworks/libs/spark.swc"));
		// and an MX library (the test framework.swc under the MX library's name) on its library path
		Files.copy(spark.resolve("frameworks/libs/framework.swc"), Files.createDirectories(spark.resolve("frameworks/libs/mx")).resolve("mx.swc"));
		Path config = spark.resolve("frameworks/flex-config.xml");
		Files.writeString(config, Files.readString(config).replace("<path-element>libs</path-element>",
				"<path-element>libs</path-element><path-element>libs/mx</path-element>"));
		TestProjects.installSdk();
		RunningProgram program = RunningProgram.get();
		assertEquals("OK", program.hostClass("ProjectsHost").getMethod("installSdk", String.class, String.class)
				.invoke(null, "Spark SDK 4.6.0", spark.toString()));
		Object sdks = RunningProgram.call(RunningProgram.call(program.load("com.adobe.flexbuilder.project.internal.FlexProjectCore")
				.getMethod("getDefault").invoke(null), "getFlexSDKPreferences"), "getWorkingCopy");
		RunningProgram.call(sdks, "setDefaultFlexSDK", TestProjects.SDK_NAME);
		RunningProgram.call(sdks, "commit");
		// as the new project wizard makes it with another SDK than the default chosen
		Class<?> manager = program.load("com.adobe.flexbuilder.project.FlexProjectManager");
		Class<?> server = program.load("com.adobe.flexbuilder.project.FlexServerType");
		Object location = program.load("com.adobe.flexbuilder.project.actionscript.ActionScriptCore")
				.getMethod("getDefaultProjectLocation", String.class).invoke(null, name);
		Object settings = manager.getMethod("createFlexProjectDescription", String.class, program.load("org.eclipse.core.runtime.IPath"),
				boolean.class, server).invoke(null, name, location, false, server.getField("NO_SERVER").get(null));
		RunningProgram.call(settings, "setFlexSDKName", "Spark SDK 4.6.0");
		for (Method m : manager.getMethods())
			if (m.getName().equals("createFlexProject") && m.getParameterCount() == 3)
				m.invoke(null, settings, true, program.load("org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance());
	}

	/** A theme chosen on the Theme page is kept; the Import dialog refuses a theme name not starting with a letter. */
	@SuppressWarnings("unchecked")
	@Test
	void themePageKeepsTheChosenThemeAndRefusesAnImportedThemeNameNotStartingWithALetter() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		sparkProject("Themes1");
		host("WizardsHost", "window");
		Object p = open("Themes1", "com.adobe.flexbuilder.project.ui.FlexThemePropertyPage");
		List<String> themes = (List<String>) page("gallery", p);
		// the SDK's themes of its category (Spark, the default), the Halo themes
		assertEquals(List.of(text(UI, "ThemePropertiesPane.haloThemes") + "/Halo", "Flex/Spark (" + text(UI, "ThemePropertyPage.default") + ")"),
				themes);

		Path css = Files.writeString(Files.createDirectories(Files.createTempDirectory("theme").resolve("Ocean")).resolve("ocean.css"),
				"global { color: #003366; }\n");
		String refused = (String) page("clickAndAnswer", p, text(UI, "ThemePropertyPage.importThemes"), new String[] { css.toString(), "2Ocean" });
		String expected = text("com.adobe.flexbuilder.project.themes.Messages", "AddFlexThemeDialog.flexThemeName.errorMessage.startwithAlpha");
		assertTrue(refused.startsWith("refused: ") && refused.contains(expected), refused);
		assertEquals(themes, page("gallery", p));

		assertTrue((Boolean) page("pick", p, "Halo"));
		assertTrue((Boolean) page("ok", p));
		String s = settings("Themes1");
		assertTrue(s.contains("themeLocation=\"${SDK_THEMES_DIR}/frameworks/themes/Halo\"") && !s.contains("Ocean"), s);
	}

	/** A theme whose SDK bound is an empty string (no bound) applies to an SDK within its other bound. */
	@Test
	void aThemeWithAnEmptyMaximumSdkAppliesFromItsMinimumOn() throws Exception {
		RunningProgram program = RunningProgram.get();
		Object theme = program.load("com.adobe.flexbuilder.project.themes.LocalFlexTheme").getConstructor().newInstance();
		RunningProgram.call(theme, "setMinSDK", "4.0.0");
		RunningProgram.call(theme, "setMaxSDK", "4.5.0");
		RunningProgram.call(theme, "setMaxSDK", new String(""));
		Class<?> version = program.load("org.osgi.framework.Version");
		Object sdk = version.getConstructor(String.class).newInstance("4.6.0");
		assertEquals(true, program.load("com.adobe.flexbuilder.project.themes.FlexThemeUtility")
				.getMethod("isApplicable", program.load("com.adobe.flexbuilder.project.themes.IFlexTheme"), version).invoke(null, theme, sdk));
	}

	/** Certificate and provisioning file of a mobile project's iOS packaging page are kept; a missing provisioning file is refused. */
	@Test
	void iosPackagingPageKeepsTheCertificateAndProvisioningFileAndRefusesAMissingProvisioningFile() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		assertEquals("OK", TestProjects.installSdk());
		host("WizardsHost", "window");
		host("WizardsHost", "openWizard", "new", "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard", null);
		host("WizardsHost", "type", 0, "Mobile2");
		assertTrue((Boolean) host("WizardsHost", "nextUntilFinish"), (String) host("WizardsHost", "pageState"));
		assertTrue((Boolean) host("WizardsHost", "finish"));
		Path dir = Files.createTempDirectory("signing");
		Path p12 = dir.resolve("signing.p12");
		try (InputStream in = SettingsPagesTest.class.getResourceAsStream("/com/adobe/flexbuilder/project/air/signing.p12")) {
			Files.copy(in, p12);
		}
		Path profile = Files.writeString(dir.resolve("dev.mobileprovision"), "profile");
		Path missing = dir.resolve("missing.mobileprovision");

		Object p = open("Mobile2", "com.adobe.flashbuilder.multiplatform.ios.ui.properties.IOSBuildPackagingPropertyPage");
		page("type", p, "certificateCombo", p12.toString());
		page("type", p, "provisioningCombo", missing.toString());
		assertEquals("invalid, OK disabled: " + text("com.adobe.flashbuilder.multiplatform.ios.ui.properties.Messages",
				"IOSBuildPackagingUI.noProvisioningExist"), page("state", p));
		page("type", p, "provisioningCombo", profile.toString());
		assertEquals("valid, OK enabled: null", page("state", p));
		assertTrue((Boolean) page("ok", p));
		String s = settings("Mobile2");
		String ios = s.substring(s.indexOf("platformId=\"com.adobe.flexide.multiplatform.ios.platform\""));
		ios = ios.substring(0, ios.indexOf("</buildTarget>"));
		assertTrue(ios.contains("provisioningFile=\"" + profile + "\"") && ios.contains("airCertificatePath=\"" + p12 + "\"")
				&& !s.contains(missing.toString()), ios);
	}

	/** The value the program's preference store holds for the on-device debugging interface (null: none). */
	private static String preferredInterface() throws Exception {
		Path file = RunningProgram.get().workspace()
				.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings/com.adobe.flexide.project.multiplatform.prefs");
		Properties stored = new Properties();
		if (Files.exists(file))
			try (InputStream in = Files.newInputStream(file)) {
				stored.load(in);
			}
		return stored.getProperty("preferredNetworkInterace");
	}

	/** The network interface chosen on Window > Preferences > Mobile is kept; Automatic forgets it. */
	@SuppressWarnings("unchecked")
	@Test
	void mobilePreferencePageKeepsTheChosenNetworkInterfaceAndForgetsItForAutomatic() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		host("WizardsHost", "window");
		String id = "com.adobe.flashbuilder.multiplatform.preferences";
		Object p = host("WizardsHost", "openPreferencePage", id);
		String[] items = ((List<String>) page("combos", p)).get(0).split("=")[0].split("\\|");
		// "Automatic", then each interface of this machine with an address: "display name (address)"
		assertTrue(items.length >= 2, String.join(", ", items));
		String item = items[items.length - 1];
		String name = null;
		for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces()))
			if (item.startsWith(i.getDisplayName() + " ("))
				name = i.getName();
		assertNotNull(name, item);
		page("select", p, 0, items.length - 1);
		assertTrue((Boolean) page("ok", p));
		assertEquals(name, preferredInterface());

		p = host("WizardsHost", "openPreferencePage", id);
		String shown = ((List<String>) page("combos", p)).get(0);
		assertTrue(shown.endsWith("=" + item), shown);
		page("select", p, 0, 0);
		assertTrue((Boolean) page("ok", p));
		assertNull(preferredInterface());
	}

	/** An interface chosen again after Restore Defaults on the same Mobile page is kept. */
	@SuppressWarnings("unchecked")
	@Test
	void mobilePreferencePageKeepsAnInterfaceChosenAgainAfterRestoreDefaults() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		host("WizardsHost", "window");
		String id = "com.adobe.flashbuilder.multiplatform.preferences";
		Object p = host("WizardsHost", "openPreferencePage", id);
		int last = ((List<String>) page("combos", p)).get(0).split("=")[0].split("\\|").length - 1;
		assertTrue(last >= 1);
		page("select", p, 0, last);
		assertTrue((Boolean) page("ok", p));
		String name = preferredInterface();
		assertNotNull(name);

		p = host("WizardsHost", "openPreferencePage", id);
		assertTrue((Boolean) page("click", p, text("org.eclipse.jface.resource.JFaceResources", "defaults")));
		assertNull(preferredInterface());
		page("select", p, 0, last);
		assertTrue((Boolean) page("ok", p));
		assertEquals(name, preferredInterface());
	}
}
