package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASEditorTest.MAIN;
import static com.adobe.flexide.as.core.ASEditorTest.PROJECT;
import static com.adobe.flexide.as.core.ASEditorTest.SHAPE;
import static com.adobe.flexide.as.core.ASProgramSupport.await;
import static com.adobe.flexide.as.core.ASProgramSupport.awaitDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.caret;
import static com.adobe.flexide.as.core.ASProgramSupport.runLater;
import static com.adobe.flexide.as.core.ASProgramSupport.openAS;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.program;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.type;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.ui.InProgram;

/**
 * Open Type, Find References, the call hierarchy, the outline, Organize Imports and the
 * help on a symbol, run from the ActionScript editor's own actions on the files of a project.
 */
class ASNavigationTest
{
	Object editor;

	@BeforeEach
	void open() throws Exception
	{
		source(PROJECT, "shapes/Shape.as", SHAPE);
		editor = openAS(PROJECT, "app/Main.as", MAIN);
	}

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	@Test
	void findReferencesListsEveryUseInTheProject() throws Exception
	{
		int offset = MAIN.indexOf("radius") + 1;
		Object query = ui(() -> {
			caret(editor, offset);
			call(call(editor, "getAction", "com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction"), "run");
			Object[] queries = (Object[])callStatic("org.eclipse.search.ui.NewSearchUI", "getQueries");
			return queries[0];
		});
		Object result = await(() -> (Boolean)callStatic("org.eclipse.search.ui.NewSearchUI", "isQueryRunning", query)
				? null : call(query, "getSearchResult"));
		// The two uses in area() of Shape.as, the use in Main.as.
		assertEquals(3, call(result, "getMatchCount"));
		assertEquals(2, ((Object[])call(result, "getElements")).length);
	}

	/** A search cancelled while it still waits for the workspace leaves its thread holding no rule. */
	@Test
	void aSearchCancelledWhileWaitingForTheWorkspaceHoldsNoRule() throws Exception
	{
		Object jobs = callStatic("org.eclipse.core.runtime.jobs.Job", "getJobManager");
		Object root = call(callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace"), "getRoot");
		CountDownLatch held = new CountDownLatch(1), searched = new CountDownLatch(1);
		Thread builder = new Thread(() -> {
			try
			{
				call(jobs, "beginRule", root, null);
				held.countDown();
				searched.await();
				call(jobs, "endRule", root);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		builder.start();
		held.await();
		Object monitor = create("org.eclipse.core.runtime.NullProgressMonitor");
		call(monitor, "setCanceled", true);
		Object query = create("com.adobe.flexide.as.core.search.FindAllReferencesQuery", null, null, null);
		InvocationTargetException cancelled;
		try
		{
			cancelled = assertThrows(InvocationTargetException.class, () -> call(query, "run", monitor));
		}
		finally
		{
			searched.countDown();
		}
		builder.join();
		assertEquals("OperationCanceledException", cancelled.getCause().getClass().getSimpleName());
		assertNull(call(jobs, "currentRule"));
	}

	@Test
	void openTypeOpensTheChosenType() throws Exception
	{
		// The dialog opens on the active shell: the workbench window's, as after a menu click.
		ui(() -> call(call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell"),
				"forceActive"));
		runLater(type("com.adobe.flexbuilder.as.editor.ui.actions.OpenTypeAction").getConstructor().newInstance(), (Object)null);
		Object dialog = awaitDialog(".SmartOpenTypeDialog");
		ui(() -> call(field(dialog, "pattern"), "setText", "Shap"));
		await(() -> ((Object[])call(call(dialog, "getSelectedItems"), "toArray")).length == 1 ? Boolean.TRUE : null);
		ui(() -> call(dialog, "okPressed"));
		await(() -> "Shape.as".equals(call(call(call(activePage(), "getActiveEditor"), "getEditorInput"), "getName")) ? Boolean.TRUE : null);
	}

	@Test
	void outlineShowsTheMembersOfTheClass() throws Exception
	{
		Object page = ui(() -> {
			Object outline = call(editor, "getAdapter", type("org.eclipse.ui.views.contentoutline.IContentOutlinePage"));
			call(activePage(), "showView", "org.eclipse.ui.views.ContentOutline");
			return outline;
		});
		assertNotNull(page);
		String tree = await(() -> {
			Object view = call(activePage(), "findView", "org.eclipse.ui.views.ContentOutline");
			Object current = call(view, "getCurrentPage");
			if (current == null || !current.getClass().getSimpleName().equals("ActionScriptOutliner"))
				return null;
			Object control = call(call(current, "getTreeViewer"), "getTree");
			call(call(current, "getTreeViewer"), "expandAll");
			StringBuilder out = new StringBuilder();
			for (Object item : (Object[])call(control, "getItems"))
				append(item, out);
			return out.length() == 0 ? null : out.toString();
		});
		assertTrue(tree.contains("Main"), tree);
		assertTrue(tree.contains("run"), tree);
	}

	private static void append(Object item, StringBuilder out) throws Exception
	{
		out.append(call(item, "getText")).append('\n');
		for (Object child : (Object[])call(item, "getItems"))
			append(child, out);
	}

	@Test
	void organizeImportsDropsTheUnusedImport() throws Exception
	{
		String text = "package app {\n\timport flash.display.Sprite;\n\timport shapes.Shape;\n\tpublic class Other {\n\t\tpublic var s:Shape;\n\t}\n}\n";
		Object other = openAS(PROJECT, "app/Other.as", text);
		String organized = ui(() -> {
			call(call(other, "getAction", "com.adobe.flexbuilder.as.editor.organize.imports.action"), "run");
			return (String)call(call(call(other, "getDocumentProvider"), "getDocument", call(other, "getEditorInput")), "get");
		});
		assertTrue(organized.contains("import shapes.Shape;"), organized);
		assertFalse(organized.contains("flash.display.Sprite"), organized);
	}

	@Test
	void callHierarchyListsTheCallers() throws Exception
	{
		source(PROJECT, "app/User.as", "package app {\n\timport shapes.Shape;\n\tpublic class User {\n"
				+ "\t\tpublic function measure():Number { return new Shape().area(); }\n"
				+ "\t\tpublic function twice(s:Shape):Number { return s.area() * 2; }\n\t}\n}\n");
		Object shape = openAS(PROJECT, "shapes/Shape.as", SHAPE);
		Object view = ui(() -> {
			caret(shape, SHAPE.indexOf("area") + 1);
			call(call(shape, "getAction", "com.adobe.flexbuilder.as.editor.ui.OpenCallHierarchyAction"), "run");
			return call(activePage(), "findView", "com.adobe.flexbuilder.as.editor.CallHierarchyView");
		});
		Object[] callers = await(() -> (Object[])call(field(view, "fRoot"), "getChildren"));
		StringBuilder names = new StringBuilder();
		for (Object caller : callers)
			names.append(call(caller, "getName")).append(' ');
		assertEquals(2, callers.length, names.toString());
		assertTrue(names.toString().contains("measure") && names.toString().contains("twice"), names.toString());
	}

	/**
	 * The editor's help command on a symbol runs the help launch command with the symbol's
	 * page (the community help plug-in's stand-in hands its address to the help system, whose
	 * browser here is a local program that only writes the addresses down); with no symbol at the
	 * caret (in a comment) the class summary page is asked for.
	 */
	@Test
	void helpOnASymbolAsksTheHelpSystemForItsPage() throws Exception
	{
		Path dir = Files.createTempDirectory("browser");
		Path log = dir.resolve("opened.txt");
		Path browser = dir.resolve("browser.sh");
		Files.writeString(browser, "#!/bin/sh\necho \"$1\" >> '" + log + "'\n");
		browser.toFile().setExecutable(true);
		InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "useHelpBrowser", browser.toString());
		try
		{
			List<String> opened = new ArrayList<String>();
			for (String at : new String[] { "Shape()", "radius = 2", "a comment" })
			{
				int before = opened.size();
				ui(() -> {
					caret(editor, MAIN.indexOf(at) + 1);
					Object window = call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow");
					return call(call(window, "getService", type("org.eclipse.ui.handlers.IHandlerService")), "executeCommand",
							"com.adobe.flexbuilder.as.editor.show.help", null);
				});
				opened = await(() -> Files.exists(log) && Files.readAllLines(log).size() > before ? Files.readAllLines(log) : null);
			}
			String base = "http://localhost/communityhelp/?productHelpConfig=FlashBuilder_4.6&pageID=";
			assertEquals(List.of(base + "shapes_Shape", base + "shapes_Shape_radius", base + "class-summary.html"), opened);
		}
		finally
		{
			InProgram.ui("com.adobe.flexbuilder.ui.inside.HelpSteps", "useHelpBrowser", (Object)null);
		}
	}

}
