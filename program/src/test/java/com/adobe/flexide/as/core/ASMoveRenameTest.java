package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.await;
import static com.adobe.flexide.as.core.ASProgramSupport.cmProject;
import static com.adobe.flexide.as.core.ASProgramSupport.later;
import static com.adobe.flexide.as.core.ASProgramSupport.openDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.as.core.ASProgramSupport.sourceFolder;
import static com.adobe.flexide.as.core.ASProgramSupport.startUiPlugin;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.program;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J81, J82: move a class to another package (a drop in the package explorer) and rename a package
 * (the package explorer's Rename): the files move, their package statements and every import of
 * the project follow.
 */
class ASMoveRenameTest
{
	/** The refactoring wizard's dialog (RefactoringWizardDialog or ...Dialog2), or null. */
	private static Object wizardDialog() throws Exception
	{
		Object dialog = openDialog("RefactoringWizardDialog");
		return dialog != null ? dialog : openDialog("RefactoringWizardDialog2");
	}

	/** Presses Finish (OK) of the wizard, then Continue on each warning, until the file exists; its text. */
	private static String finish(Object dialog, Object file) throws Exception
	{
		String ok = dialog.getClass().getSimpleName().endsWith("2") ? "okPressed" : "finishPressed";
		later(() -> call(dialog, ok));
		java.util.Set<Object> pressed = new java.util.HashSet<Object>();
		for (int i = 0; i < 150; i++)
		{
			String text = ui(() -> {
				Object warning = openDialog("RefactoringStatusDialog");
				Object page = call(dialog, "getShell") == null ? null : call(dialog, "getCurrentPage");
				if (warning != null)
					call(warning, "buttonPressed", 0);
				// The warnings shown on the wizard's own error page: the user goes on (once); a fatal error stops.
				else if (page != null && page.getClass().getSimpleName().equals("ErrorWizardPage") && pressed.add(page))
				{
					Object status = field(page, "fStatus");
					if (status != null && (Boolean)call(status, "hasFatalError"))
						throw new AssertionError("refused: " + status);
					later(() -> call(dialog, ok));
				}
				return (Boolean)call(file, "exists") ? contents(file) : null;
			});
			if (text != null)
				return text;
			Thread.sleep(400);
		}
		StringBuilder open = new StringBuilder();
		for (Object shell : ui(() -> (Object[])call(program().display(), "getShells")))
			open.append(ui(() -> call(shell, "getText") + " " + call(shell, "getData"))).append("; ");
		open.append(ui(() -> call(dialog, "getShell") == null ? "" : call(dialog, "getCurrentPage") + " " + call(call(dialog, "getCurrentPage"), "getErrorMessage")));
		throw new AssertionError("not made: " + open);
	}

	private static Object file(String project, String path) throws Exception
	{
		return call(sourceFolder(project), "getFile", create("org.eclipse.core.runtime.Path", path));
	}

	@Test
	void movingAClassUpdatesItsPackageAndImports() throws Exception
	{
		String p = "asMove";
		Object shape = source(p, "shapes/Shape.as", ASEditorTest.SHAPE);
		Object main = source(p, "app/Main.as", ASEditorTest.MAIN);
		source(p, "geo/Point.as", "package geo {\n\tpublic class Point {\n\t}\n}\n");
		cmProject(p);
		startUiPlugin();
		Object geo = call(sourceFolder(p), "getFolder", create("org.eclipse.core.runtime.Path", "geo"));
		// What the package explorer's drop of Shape.as on the geo package does.
		later(() -> callStatic("com.adobe.flexbuilder.as.editor.ui.navigator.FlexPackageExplorerMoveAction", "doMove",
				create("org.eclipse.jface.viewers.StructuredSelection", shape),
				create("com.adobe.flexide.refactoring.core.PackageFolder", geo)));
		String moved = finish(await(ASMoveRenameTest::wizardDialog), file(p, "geo/Shape.as"));
		assertTrue(moved.contains("package geo"), moved);
		assertFalse((Boolean)call(shape, "exists"));
		assertTrue(contents(main).contains("import geo.Shape;"), contents(main));
	}

	@Test
	void renamingAPackageUpdatesItsFilesAndImports() throws Exception
	{
		String p = "asRenamePackage";
		source(p, "shapes/Shape.as", ASEditorTest.SHAPE);
		Object main = source(p, "app/Main.as", ASEditorTest.MAIN);
		cmProject(p);
		startUiPlugin();
		Object rename = ui(() -> {
			Object view = call(activePage(), "showView", "com.adobe.flexbuilder.packageexplorer");
			Object viewer = call(view, "getTreeViewer");
			call(viewer, "expandAll");
			Object pkg = null;
			for (Object item : (Object[])call(call(viewer, "getTree"), "getItems"))
				if (p.equals(call(item, "getText")))
					pkg = find(item, "shapes");
			call(viewer, "setSelection", create("org.eclipse.jface.viewers.StructuredSelection", pkg), true);
			return call(call(call(view, "getViewSite"), "getActionBars"), "getGlobalActionHandler", "rename");
		});
		later(() -> call(rename, "run"));
		Object dialog = await(ASMoveRenameTest::wizardDialog);
		Object text = ui(() -> field(call(dialog, "getCurrentPage"), "fNewPackageName"));
		boolean refused = ui(() -> {
			type(text, "9shapes");
			return !(Boolean)call(call(dialog, "getCurrentPage"), "isPageComplete");
		});
		assertTrue(refused, "9shapes is no package name");
		ui(() -> type(text, "forms"));
		String renamed = finish(dialog, file(p, "forms/Shape.as"));
		assertTrue(renamed.contains("package forms"), renamed);
		assertTrue(contents(main).contains("import forms.Shape;"), contents(main));
		assertEquals(Boolean.FALSE, call(file(p, "shapes/Shape.as"), "exists"));
	}



	/** Types the text into the field: the page reads it when a key is released (SWT.KeyUp). */
	private static Object type(Object text, String value) throws Exception
	{
		call(text, "setText", value);
		call(text, "notifyListeners", 2, create("org.eclipse.swt.widgets.Event"));
		return null;
	}

	/** The package element of the package explorer's tree named so, or null. */
	private static Object find(Object parent, String name) throws Exception
	{
		for (Object item : (Object[])call(parent, "getItems"))
		{
			Object data = call(item, "getData");
			if (data != null && data.getClass().getSimpleName().equals("FlexPackageExplorerPackage") && name.equals(call(item, "getText")))
				return data;
			Object found = find(item, name);
			if (found != null)
				return found;
		}
		return null;
	}
}
