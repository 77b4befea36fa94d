package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The new MXML application, component, module, item renderer and skin wizards and the
 * new CSS file wizard, opened from the workbench's New wizard registry (File > New) on the
 * source folder of a Flex project made on the test SDK: a name the page refuses first, then a
 * good name and Finish; the file made in the source folder with its template's text. Finish then
 * reveals the caret in the new file's Flex editor, which after the licence refusal opens empty
 * (NullPointerException of the wizard, accepted here). The item renderer and skin wizards
 * take Spark projects only: they refuse the project of the test SDK (no spark.swc: MX only) and
 * make their files in a project on a copy of it with the test spark.swc (sdks/spark_4.6.0).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class NewFlexFileWizardsTest {

	private static final String W = "com.adobe.flexbuilder.mxml.editor.ui.wizards.";

	private static final String P = "FileWizards1";

	private static final String P2 = "SparkWizards1";

	private static final String SPARK = "Test Spark SDK 4.6.0";

	private static Object src;

	private static Object sparkSrc;

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	private static Object wizards(String name, Object... args) throws Exception {
		return host("WizardsHost", name, args);
	}

	/** A Flex project on the test SDK with "src" as its main source folder, as the New Flex Project wizard makes it. */
	private static Object flexProjectWithSrc(String name, String sdk) throws Exception {
		RunningProgram program = RunningProgram.get();
		Class<?> manager = program.load("com.adobe.flexbuilder.project.FlexProjectManager");
		Class<?> server = program.load("com.adobe.flexbuilder.project.FlexServerType");
		Class<?> path = program.load("org.eclipse.core.runtime.IPath");
		Object location = program.load("com.adobe.flexbuilder.project.actionscript.ActionScriptCore")
				.getMethod("getDefaultProjectLocation", String.class).invoke(null, name);
		Object settings = manager.getMethod("createFlexProjectDescription", String.class, path, boolean.class, server)
				.invoke(null, name, location, false, server.getField("NO_SERVER").get(null));
		RunningProgram.call(settings, "setFlexSDKName", sdk);
		RunningProgram.call(settings, "setMainSourceFolder", program.load("org.eclipse.core.runtime.Path").getConstructor(String.class).newInstance("src"));
		for (Method m : manager.getMethods())
			if (m.getName().equals("createFlexProject") && m.getParameterCount() == 3)
				return RunningProgram.call(m.invoke(null, settings, true, program.load("org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance()), "getProject");
		throw new NoSuchMethodException("createFlexProject");
	}

	@BeforeAll
	static void flexProject() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		Object project = flexProjectWithSrc(P, TestProjects.SDK_NAME);
		wizards("window");
		wizards("waitForJobs");
		// a class of the project, the base of the new component
		host("JobsHost", "file", P, "src/Base1.as", "package\n{\n\tpublic class Base1\n\t{\n\t}\n}\n");
		wizards("waitForJobs");
		src = RunningProgram.call(project, "getFolder", "src");
	}

	/**
	 * The src folder of a second project, on a Flex 4 SDK with Spark: the test SDK with the test
	 * spark.swc in its libraries. Made after the MX-only refusal (Order): with a Spark project in
	 * the workspace the Spark-only wizards take that one instead of telling there is none.
	 */
	public static synchronized Object sparkSrc() throws Exception {
		if (sparkSrc != null)
			return sparkSrc;
		java.nio.file.Path spark = java.nio.file.Files.createTempDirectory("sparksdk").resolve("flex_sdk_4.6.0");
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(TestProjects.sdkFolder())) {
			for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator)
				java.nio.file.Files.copy(f, spark.resolve(TestProjects.sdkFolder().relativize(f).toString()));
		}
		java.nio.file.Files.copy(java.nio.file.Paths.get("src/test/resources/sdks/spark_4.6.0/frameworks/libs/spark.swc"),
				spark.resolve("frameworks/libs/spark.swc"));
		host("ProjectsHost", "installSdk", SPARK, spark.toString());
		Object sparkProject = flexProjectWithSrc(P2, SPARK);
		wizards("waitForJobs");
		// the test SDK stays the default SDK (installing the Spark one made it the default)
		Object sdks = RunningProgram.call(RunningProgram.call(RunningProgram.get().load("com.adobe.flexbuilder.project.internal.FlexProjectCore")
				.getMethod("getDefault").invoke(null), "getFlexSDKPreferences"), "getWorkingCopy");
		RunningProgram.call(sdks, "setDefaultFlexSDK", TestProjects.SDK_NAME);
		RunningProgram.call(sdks, "commit");
		sparkSrc = RunningProgram.call(sparkProject, "getFolder", "src");
		return sparkSrc;
	}

	/** The index among the page's text fields of the one after the label (its own or its row's) starting with that text, else -1. */
	private static int field(String label) throws Exception {
		Object[] texts = (Object[]) wizards("texts");
		return RunningProgram.get().onUiThread(() -> {
			for (int i = 0; i < texts.length; i++) {
				Object c = texts[i];
				for (int up = 0; up < 2; up++, c = RunningProgram.call(c, "getParent")) {
					Object[] siblings = (Object[]) RunningProgram.call(RunningProgram.call(c, "getParent"), "getChildren");
					int at = java.util.Arrays.asList(siblings).indexOf(c);
					if (at > 0 && siblings[at - 1].getClass().getSimpleName().equals("Label")
							&& ((String) RunningProgram.call(siblings[at - 1], "getText")).replace("&", "").startsWith(label))
						return i;
				}
			}
			return -1;
		});
	}

	/** Runs the wizard on the source folder: the refusal of the bad name, then Finish; the file's text. */
	private static String create(String wizardId, String bad, String name, String file) throws Exception {
		return create(wizardId, bad, name, file, P, src);
	}

	private static String create(String wizardId, String bad, String name, String file, String project, Object folder) throws Exception {
		wizards("openWizard", "new", wizardId, folder);
		int nameField = Math.max(field("Name"), field("Abstract new MXML file"));
		assertTrue(nameField >= 0, (String) wizards("pageState"));
		int hostComponent = field("Host component");
		if (hostComponent >= 0)
			wizards("type", hostComponent, "spark.components.Button");
		int base = field("Base component");
		if (base >= 0) {
			wizards("type", base, "Base1");
			if (String.valueOf(wizards("pageState")).contains("Base component invalid"))
				wizards("type", base, P);
		}
		if (bad.isEmpty())
			wizards("type", nameField, name);
		String refused = (String) wizards("type", nameField, bad);
		assertNotNull(refused, "the name \"" + bad + "\" is refused: " + wizards("pageState"));
		wizards("type", nameField, name);
		assertTrue((Boolean) wizards("canFinish"), "Finish is enabled for " + name + ": " + wizards("pageState"));
		try {
			wizards("finish");
		} catch (java.lang.reflect.InvocationTargetException e) {
			// the new file is opened, and then revealed in the active Flex editor; after the
			// licence refusal the Flex editors open empty and there is none (NullPointerException)
			Throwable cause = e;
			while (cause.getCause() != null)
				cause = cause.getCause();
			assertTrue(String.valueOf(cause).contains("selectAndRevealInCodeView"), String.valueOf(cause));
			wizards("cancel");
		}
		assertTrue((Boolean) host("JobsHost", "exists", project, "src/" + file), file + " made: " + wizards("dialogs"));
		return (String) host("JobsHost", "text", project, "src/" + file);
	}

	/** A Spark-only wizard on the project of the test SDK (no spark.swc: MX only): it tells there is no project for it and the project wizard stands in. */
	@SuppressWarnings("unchecked")
	private static void refusesTheMxOnlyProject(String wizardId) throws Exception {
		int before = ((List<String>) wizards("dialogs")).size();
		wizards("openWizard", "new", wizardId, src);
		String state = (String) wizards("pageState");
		wizards("cancel");
		List<String> dialogs = (List<String>) wizards("dialogs");
		assertTrue(dialogs.size() == before + 1 && dialogs.get(before).equals("No Project"), dialogs.toString());
		assertTrue(state.contains("ProjectLocationPage"), state);
	}

	@Test
	void applicationWizardMakesAnApplication() throws Exception {
		String text = create(W + "NewMXMLApplication", "1App", "SecondApp", "SecondApp.mxml");
		// the web application template (its Application tag needs the framework's definitions, which the test SDK lacks)
		assertTrue(text.contains("xmlns:fx=\"http://ns.adobe.com/mxml/2009\"") && text.contains("<fx:Declarations>"), text);
		assertTrue(String.valueOf(host("JobsHost", "applications", P)).contains("SecondApp.mxml"), "set as an application of the project");
	}

	@Test
	void componentWizardMakesAComponent() throws Exception {
		String text = create(W + "NewMXMLComponent", "1Comp", "MyPanel", "MyPanel.mxml");
		assertTrue(text.contains("Base1") || text.contains(P), text);
	}

	@Test
	void moduleWizardMakesAModule() throws Exception {
		String text = create(W + "NewMXMLModule", "1Mod", "MyModule", "MyModule.mxml");
		assertTrue(text.contains("<mx:Module xmlns:mx=\"http://www.adobe.com/2006/mxml\" width=\"400\" height=\"300\">"), text);
		javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(text)));
	}

	@Test
	@Order(1)
	void itemRendererAndSkinWizardsNeedASparkProject() throws Exception {
		refusesTheMxOnlyProject(W + "NewMXMLItemRenderer");
		refusesTheMxOnlyProject(W + "NewMXMLSkin");
	}

	@Test
	@Order(2)
	void itemRendererWizardMakesARenderer() throws Exception {
		String text = create(W + "NewMXMLItemRenderer", "1Renderer", "MyRenderer", "MyRenderer.mxml", P2, sparkSrc());
		assertTrue(text.contains("<s:ItemRenderer ") && text.contains("xmlns:s=\"library://ns.adobe.com/flex/spark\"") && text.contains("<fx:Declarations>"), text);
	}

	@Test
	@Order(2)
	void skinWizardMakesASkin() throws Exception {
		String text = create(W + "NewMXMLSkin", "1Skin", "MySkin", "MySkin.mxml", P2, sparkSrc());
		assertTrue(text.contains("[HostComponent(\"spark.components.Button\")]") && text.contains(":Skin "), text);
	}

	@Test
	void cssFileWizardMakesAStyleSheet() throws Exception {
		String text = create("com.adobe.flexbuilder.css.editor.wizards.NewCSSFile", "", "styles", "styles.css");
		assertTrue(text.contains("/* CSS file */"), text);
	}

	/** The item renderer wizard opened from code with a default name (NewMXMLItemRendererWizardDialog.show) fills its Name field with it. */
	@Test
	void itemRendererWizardTakesItsDefaultName() throws Exception {
		RunningProgram program = RunningProgram.get();
		Class<?> type = program.load(W + "NewMXMLItemRendererWizard");
		Object wizard = type.getConstructor(String.class, String.class, boolean.class).newInstance("ListRenderer", null, false);
		Method page = type.getDeclaredMethod("createMainWizardPage", String.class, program.load("org.eclipse.jface.viewers.IStructuredSelection"));
		page.setAccessible(true);
		Object selection = program.load("org.eclipse.jface.viewers.StructuredSelection").getConstructor(Object.class).newInstance(src);
		assertEquals("ListRenderer.mxml", RunningProgram.call(program.onUiThread(() -> page.invoke(wizard, "page", selection)), "getMainFileName"));
	}
}
