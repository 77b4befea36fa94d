package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.asProject;
import static com.adobe.flexide.as.core.ASProgramSupport.newWizardDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.sourceFolder;
import static com.adobe.flexide.as.core.ASProgramSupport.startUiPlugin;
import static com.adobe.flexide.as.core.ASProgramSupport.typeInto;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.licenceIndicator;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The new ActionScript class, interface, file, package and skinnable component wizards, opened from the
 * workbench's new-wizard registry on the source folder of an ActionScript project; a name the
 * wizard rejects keeps the page incomplete with an error.
 */
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.OrderAnnotation.class)
class ASWizardsTest
{
	private static final String PROJECT = "asWizards";

	@org.junit.jupiter.api.BeforeAll
	static void sdk() throws Exception
	{
		com.adobe.flexbuilder.testing.TestProjects.installSdk(); // projects are made on an installed SDK
	}

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/**
	 * Fills the page, checks a bad name first, then finishes; returns the created file's text.
	 * The finish opens the new file in the program's editor, which builds no viewer once the
	 * licence check has refused (the wizard started the UI plug-in): its reveal then fails after
	 * the file is made. That is the licence rule in force; what runs before it is checked here.
	 */
	private static String finish(String wizardId, String nameField, String badName, String name, String packageName,
			String path) throws Exception
	{
		startUiPlugin();
		return finish(sourceFolder(PROJECT), wizardId, nameField, badName, name, packageName, path);
	}

	private static String finish(Object folder, String wizardId, String nameField, String badName, String name, String packageName,
			String path) throws Exception
	{
		Object[] seen = ui(() -> {
			Object dialog = newWizardDialog(wizardId, folder);
			Object page = call(dialog, "getCurrentPage");
			assertNotNull(field(page, nameField), page.getClass().getName());
			if (packageName != null)
				typeInto(page, "fPackageName", packageName);
			typeInto(page, nameField, badName);
			// The page tells a bad name as its message, of the error type (3).
			Object[] out = { call(page, "isPageComplete"), call(page, "getMessageType"), null, null, null };
			typeInto(page, nameField, name);
			out[3] = call(page, "isPageComplete");
			out[2] = call(page, "getErrorMessage") + "/" + call(page, "getMessage");
			try
			{
				call(dialog, "finishPressed");
			}
			catch (java.lang.reflect.InvocationTargetException e)
			{
				out[4] = e.getCause();
			}
			return out;
		});
		assertEquals(Boolean.FALSE, seen[0], badName);
		assertEquals(3, seen[1], badName);
		assertEquals(Boolean.TRUE, seen[3], String.valueOf(seen[2]));
		Object file = call(folder, "getFile", create(path));
		assertEquals(Boolean.TRUE, call(file, "exists"), path);
		assertTrue(seen[4] == null || (licenceIndicator() >= 2 && seen[4] instanceof NullPointerException), String.valueOf(seen[4]));
		return contents(file);
	}

	@Test
	void newPackage() throws Exception
	{
		asProject(PROJECT);
		startUiPlugin();
		Object folder = sourceFolder(PROJECT);
		Object[] seen = ui(() -> {
			Object dialog = newWizardDialog("com.adobe.flexbuilder.as.editor.packageWizard.flex", folder);
			Object page = call(dialog, "getCurrentPage");
			call(field(page, "fPackageDialogField"), "setText", "9shapes.round");
			Object[] out = { call(page, "isPageComplete"), call(page, "getErrorMessage") + "/" + call(page, "getMessage"), null };
			call(field(page, "fPackageDialogField"), "setText", "shapes.round");
			out[2] = call(page, "isPageComplete");
			call(dialog, "finishPressed");
			return out;
		});
		assertEquals(Boolean.FALSE, seen[0]);
		assertTrue(!"null/null".equals(seen[1]), String.valueOf(seen[1]));
		assertEquals(Boolean.TRUE, seen[2]);
		assertEquals(Boolean.TRUE, call(call(folder, "getFolder", create("shapes/round")), "exists"));
	}

	private static Object create(String path) throws Exception
	{
		return com.adobe.flexide.mxml.core.MXMLTestSupport.create("org.eclipse.core.runtime.Path", path);
	}

	@Test
	void newClass() throws Exception
	{
		String text = finish("com.adobe.flexbuilder.as.editor.classWizard.flex", "fClassName", "9Circle", "Circle", "shapes",
				"shapes/Circle.as");
		assertTrue(text.contains("package shapes"), text);
		assertTrue(text.contains("public class Circle"), text);
	}

	@Test
	void newInterface() throws Exception
	{
		String text = finish("com.adobe.flexbuilder.as.editor.interfaceWizard.flex", "fInterfaceName", "I-Shape", "IShape",
				"shapes", "shapes/IShape.as");
		assertTrue(text.contains("public interface IShape"), text);
	}

	@Test
	void newFile() throws Exception
	{
		String text = finish("com.adobe.flexbuilder.as.editor.wizards.NewActionScriptFile.flex", "fFilename", "bad name?",
				"helpers", null, "helpers.as");
		assertTrue(text.contains("ActionScript file"), text);
	}


	/** The worker's default superclass flash.display.Sprite is found in the SDK's playerglobal.swc through the code model. */
	@Test
	void newWorker() throws Exception
	{
		ASProgramSupport.cmProject(PROJECT);
		String text = finish("com.adobe.flexbuilder.as.editor.workerWizard.flex", "fClassName", "9Worker", "BackWorker", "workers",
				"workers/BackWorker.as");
		assertTrue(text.contains("public class BackWorker extends Sprite"), text);
	}

	/** The worker's superclass browser (SubClassDataProvider) offers Sprite subclasses only, each one checked. */
	@Test
	void workerSuperclassChoicesAreAllSprites() throws Exception
	{
		ASProgramSupport.source(PROJECT, "workers/Pane.as", "package workers {\n\timport flash.display.Sprite;\n\tpublic class Pane extends Sprite {\n\t}\n}\n");
		ASProgramSupport.source(PROJECT, "workers/Plain.as", "package workers {\n\tpublic class Plain {\n\t}\n}\n");
		Object project = ASProgramSupport.cmProject(PROJECT);
		Object provider = com.adobe.flexide.mxml.core.MXMLTestSupport.create("com.adobe.flexide.as.core.ui.dialogs.SubClassDataProvider", "flash.display.Sprite");
		java.util.List<Object> names = new java.util.ArrayList<Object>();
		synchronized (com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic("com.adobe.flexbuilder.codemodel.common.CMFactory", "getLockObject"))
		{
			for (Object type : (Object[])call(provider, "getDefinitions", call(project, "getSpecification")))
			{
				names.add(call(type, "getQualifiedName"));
				Object compilerProject = com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic("com.adobe.flexbuilder.codemodel.CodeModelSupport", "findCompilerProjectForDefinition", type);
				assertEquals(Boolean.TRUE, call(type, "isInstanceOf", "flash.display.Sprite", compilerProject), String.valueOf(names));
			}
		}
		assertTrue(names.contains("workers.Pane") && !names.contains("workers.Plain"), String.valueOf(names));
	}

	/** The skinnable component takes a Flex 4 project with Spark: with none, the wizard says so and offers the project wizard. */
	@Test
	@org.junit.jupiter.api.Order(1)
	void newSkinnableComponentNeedsASparkProject() throws Exception
	{
		asProject(PROJECT);
		startUiPlugin();
		Object folder = sourceFolder(PROJECT);
		ASProgramSupport.later(() -> newWizardDialog("com.adobe.flexbuilder.as.editor.skinnableComponentWizard.flex", folder));
		Object notice = ASProgramSupport.awaitDialog(".MessageDialog");
		ui(() -> call(notice, "close"));
		// on a busy machine another notice may still be queued before the wizard: the user closes it too
		Object dialog = ASProgramSupport.await(() -> {
			Object wizard = ASProgramSupport.openDialog(".WizardDialog");
			Object more = wizard == null ? ASProgramSupport.openDialog(".MessageDialog") : null;
			if (more != null)
				call(more, "close");
			return wizard;
		});
		String delegate = ui(() -> call(call(dialog, "getWizard"), "getWizardDelegate").getClass().getSimpleName());
		ui(() -> call(dialog, "close"));
		assertEquals("FlexApolloProjectWizard", delegate);
	}

	private static final String SKINNABLE = "com.adobe.flexbuilder.as.editor.skinnableComponentWizard.flex";

	/**
	 * The skinnable component wizard on a Flex 4 project with Spark (test spark.swc): the superclass must extend SkinnableComponent
	 * (a Skin is refused); with the default one, Gauge and Dial are made as .as files.
	 */
	@Test
	@org.junit.jupiter.api.Order(Integer.MAX_VALUE) // last: the other wizards keep to the workspace without a Spark project
	void newSkinnableComponentOnASparkProject() throws Exception
	{
		startUiPlugin();
		Object src = com.adobe.flexbuilder.mxml.editor.ui.wizards.NewFlexFileWizardsTest.sparkSrc();
		ASProgramSupport.cmProject((String)call(call(src, "getProject"), "getName"));
		String refused = ui(() -> {
			Object dialog = newWizardDialog(SKINNABLE, src);
			Object page = call(dialog, "getCurrentPage");
			typeInto(page, "fClassName", "Knob");
			typeInto(page, "fSuperClass", "spark.components.supportClasses.Skin");
			String out = call(page, "isPageComplete") + " " + call(page, "getErrorMessage") + "/" + call(page, "getMessage");
			call(dialog, "close");
			return out;
		});
		assertTrue(refused.startsWith("false ") && refused.contains("Super class not skinnable component: spark.components.supportClasses.Skin"), refused);
		for (String name : new String[] { "Gauge", "Dial" })
		{
			String text = finish(src, SKINNABLE, "fClassName", "9" + name, name, "controls", "controls/" + name + ".as");
			assertTrue(text.contains("package controls") && text.contains("public class " + name + " extends "), text);
			assertTrue(text.contains("SkinnableComponent"), text);
		}
	}
}
