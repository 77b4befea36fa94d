package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.activePage;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.callStatic;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.field;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.projectFile;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.source;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.type;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;
import com.adobe.flexide.mxml.core.MXMLTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A global style set in the Appearance view is written to the application. The MXML editor is
 * opened before the UI plug-in's licence check has run (MXMLTestSupport.openEditor), so the view
 * builds its controls.
 */
class AppearanceViewTest
{
	static final String APP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<mx:Application xmlns:mx=\"library://ns.test.example/mx\" layout=\"absolute\">\n"
		+ "\t<mx:Button id=\"b1\" label=\"One\" x=\"10\" y=\"10\"/>\n"
		+ "</mx:Application>\n";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** The global color cell of the Appearance view for the style, or null. */
	static Object colorCell(String style) throws Exception
	{
		return ui(() -> {
			java.lang.reflect.Field f = type("com.adobe.flexbuilder.mxml.editor.views.appearance.AppearanceView").getDeclaredField("fStyleContent");
			f.setAccessible(true);
			Object content = f.get(null);
			if (content != null)
				for (Object p : (List<?>) field(content, "fProperties"))
					if (p.getClass().getSimpleName().equals("GlobalColorProperty") && style.equals(call(p, "getId")))
						return p;
			return null;
		});
	}

	/** The global alpha cell of the Appearance view for the style, or null. */
	static Object alphaCell(String style) throws Exception
	{
		return ui(() -> {
			java.lang.reflect.Field f = type("com.adobe.flexbuilder.mxml.editor.views.appearance.AppearanceView").getDeclaredField("fStyleContent");
			f.setAccessible(true);
			Object content = f.get(null);
			if (content != null)
				for (Object p : (List<?>) field(content, "fProperties"))
					if (p.getClass().getSimpleName().equals("GlobalAlphaProperty") && style.equals(call(p, "getId")))
						return p;
			return null;
		});
	}

	@Test
	void globalStyleIsWrittenToTheApplication() throws Exception
	{
		DesignViewTestSupport.program();
		// the workspace does not build on its own: a build loads the UI plug-in (its file exclusion
		// list), whose licence check would then run before the editor opens
		Object workspace = callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
		Object description = call(workspace, "getDescription");
		call(description, "setAutoBuilding", false);
		call(workspace, "setDescription", description);
		// the application's components: the small framework library of the test data, in the
		// project's libs folder (the test SDK's own framework library holds no definitions)
		Object root = call(workspace, "getRoot");
		Path libs = Paths.get(call(root, "getLocation").toString(), "look", "libs");
		Files.createDirectories(libs);
		Files.copy(Paths.get("src/test/resources/sdks/flex_sdk_3.6.0/frameworks/libs/framework.swc"), libs.resolve("framework.swc"));
		TestProjects.flexProject("look");
		Object editor = openInDesignMode(projectFile("look", "src/Look.mxml", APP));
		ui(() -> call(activePage(), "showView", "com.adobe.flexbuilder.mxml.editor.AppearanceView"));
		ui(() -> call(activePage(), "activate", editor));
		assertTrue(waitFor(() -> colorCell("chromeColor") != null, 10_000), "the Appearance view shows no global colors");

		// a color as the player writes it (0x...), which the view turns into CSS; a second style
		ui(() -> call(colorCell("chromeColor"), "updateAttribute", "0xFF0000"));
		ui(() -> call(colorCell("symbolColor"), "updateAttribute", "#00FF00"));

		// the global styles go into a new style sheet of the application, which the application names
		Object css = call(call(call(root, "getProject", "look"), "getFolder", "src"), "getFile", "Look.css");
		assertTrue(waitFor(() -> (Boolean) call(css, "exists"), 10_000), "no style sheet was made");
		String sheet = MXMLTestSupport.contents(css);
		assertTrue(sheet.matches("(?s).*global\\s*\\{\\s*chrome-color: #FF0000;\\s*symbol-color: #00FF00;\\s*\\}.*"), sheet);
		assertTrue(waitFor(() -> source(editor).contains("<fx:Style source=\"Look.css\"/>"), 10_000), source(editor));
		String text = source(editor);
		assertEquals(text.indexOf("<fx:Style"), text.lastIndexOf("<fx:Style"), text);
		assertTrue(text.indexOf("<fx:Style") < text.indexOf("<mx:Button id=\"b1\""), text);
	}

	/** A global alpha stored as 0.29 is shown again as 29%, not one percent less (AlphaProperty). */
	@Test
	void storedGlobalAlphaIsShownAsItsPercent() throws Exception
	{
		DesignViewTestSupport.program();
		Object workspace = callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
		Object description = call(workspace, "getDescription");
		call(description, "setAutoBuilding", false);
		call(workspace, "setDescription", description);
		Object root = call(workspace, "getRoot");
		Path libs = Paths.get(call(root, "getLocation").toString(), "alphaLook", "libs");
		Files.createDirectories(libs);
		Files.copy(Paths.get("src/test/resources/sdks/flex_sdk_3.6.0/frameworks/libs/framework.swc"), libs.resolve("framework.swc"));
		TestProjects.flexProject("alphaLook");
		Object editor = openInDesignMode(projectFile("alphaLook", "src/Look.mxml", APP));
		ui(() -> call(activePage(), "showView", "com.adobe.flexbuilder.mxml.editor.AppearanceView"));
		ui(() -> call(activePage(), "activate", editor));
		assertTrue(waitFor(() -> alphaCell("contentBackgroundAlpha") != null, 10_000), "the Appearance view shows no global alpha");

		ui(() -> call(alphaCell("contentBackgroundAlpha"), "updateAttribute", "0.29"));
		Object css = call(call(call(root, "getProject", "alphaLook"), "getFolder", "src"), "getFile", "Look.css");
		assertTrue(waitFor(() -> (Boolean) call(css, "exists") && MXMLTestSupport.contents(css).contains("0.29"), 10_000), "the alpha was not stored");
		// the view reads the stored styles again
		ui(() -> callStatic("com.adobe.flexbuilder.mxml.editor.views.appearance.AppearanceView", "refreshUI"));
		assertEquals("29%", ui(() -> call(alphaCell("contentBackgroundAlpha"), "getUserValue")));
	}

	/** A global style set through the view model's attribute path goes into the global style sheet. */
	@Test
	void globalStyleSetAsAnAttributeGoesToTheStyleSheet() throws Exception
	{
		DesignViewTestSupport.program();
		Object workspace = callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
		Object description = call(workspace, "getDescription");
		call(description, "setAutoBuilding", false);
		call(workspace, "setDescription", description);
		Object root = call(workspace, "getRoot");
		Path libs = Paths.get(call(root, "getLocation").toString(), "attrLook", "libs");
		Files.createDirectories(libs);
		Files.copy(Paths.get("src/test/resources/sdks/flex_sdk_3.6.0/frameworks/libs/framework.swc"), libs.resolve("framework.swc"));
		TestProjects.flexProject("attrLook");
		Object editor = openInDesignMode(projectFile("attrLook", "src/Look.mxml", APP));
		ui(() -> call(activePage(), "showView", "com.adobe.flexbuilder.mxml.editor.AppearanceView"));
		ui(() -> call(activePage(), "activate", editor));
		assertTrue(waitFor(() -> colorCell("chromeColor") != null, 10_000), "the Appearance view shows no global colors");

		Object model = field(colorCell("chromeColor"), "fModel");
		Object holder = create("com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property$AttrHolder", call(model, "getAttributeByName", "chromeColor"));
		assertEquals(0, ui(() -> call(model, "setDisplayAttribute", holder, "#0000FF")));
		Object css = call(call(call(root, "getProject", "attrLook"), "getFolder", "src"), "getFile", "Look.css");
		assertTrue(waitFor(() -> (Boolean) call(css, "exists") && MXMLTestSupport.contents(css).contains("#0000FF"), 10_000), source(editor));
		assertEquals("#0000FF", ui(() -> call(call(model, "getAttributeByName", "chromeColor"), "getStringValue")));
	}
}
