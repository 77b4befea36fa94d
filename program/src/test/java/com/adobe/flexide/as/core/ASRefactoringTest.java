package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.await;
import static com.adobe.flexide.as.core.ASProgramSupport.awaitDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.caret;
import static com.adobe.flexide.as.core.ASProgramSupport.firstText;
import static com.adobe.flexide.as.core.ASProgramSupport.later;
import static com.adobe.flexide.as.core.ASProgramSupport.openDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.openAS;
import static com.adobe.flexide.as.core.ASProgramSupport.runLater;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Rename a member from the ActionScript editor (its Rename action, the rename wizard):
 * the declaration and every reference in the project change; a name that is no identifier
 * keeps the wizard from finishing. Generate a getter and setter for a field.
 */
class ASRefactoringTest
{
	private static final String PROJECT = "asRefactoring";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	@Test
	void renameFieldUpdatesEveryReference() throws Exception
	{
		Object shape = source(PROJECT, "shapes/Shape.as", ASEditorTest.SHAPE);
		Object editor = openAS(PROJECT, "app/Main.as", ASEditorTest.MAIN);
		Object main = ui(() -> call(call(editor, "getEditorInput"), "getFile"));
		int offset = ASEditorTest.MAIN.indexOf("radius") + 1;
		Object action = ui(() -> {
			call(call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell"),
					"forceActive");
			caret(editor, offset);
			return call(editor, "getAction", "com.adobe.flexbuilder.as.editor.ui.RenameElementAction");
		});
		// The action follows the editor's post selection (sent after a short delay).
		await(() -> field(action, "fDefinitionLink"));
		assertEquals(Boolean.TRUE, ui(() -> call(action, "isEnabled")));
		runLater(action);
		Object dialog = awaitDialog("RefactoringWizardDialog2");
		Object text = ui(() -> firstText(call(dialog, "getShell")));
		assertNotNull(text);
		Object page = ui(() -> {
			call(text, "setText", "9size");
			return call(dialog, "getCurrentPage");
		});
		assertFalse((Boolean)ui(() -> call(page, "isPageComplete")));
		ui(() -> call(text, "setText", "size"));
		later(() -> call(dialog, "okPressed"));
		// The project's build has error markers: the rename warns that references may be missed,
		// and the user continues.
		String renamed = await(() -> {
			Object warning = openDialog("RefactoringStatusDialog");
			if (warning != null)
				call(warning, "buttonPressed", 0);
			return contents(shape).contains("public var size:Number") ? contents(shape) : null;
		});
		assertTrue(renamed.contains("return size * size;"), renamed);
		assertTrue(contents(main).contains("s.size = 2;"), contents(main));
	}

	/** An internal field is seen by every file of its package: a rename reaches them too. */
	@Test
	void renameInternalFieldUpdatesItsPackage() throws Exception
	{
		Object dial = source(PROJECT, "kit/Dial.as",
				"package kit {\n\tpublic class Dial {\n\t\tpublic function run(g:Gauge):void { g.level = 2; }\n\t}\n}\n");
		String gauge = "package kit {\n\tpublic class Gauge {\n\t\tinternal var level:Number;\n\t}\n}\n";
		Object editor = openAS(PROJECT, "kit/Gauge.as", gauge);
		Object action = ui(() -> {
			call(call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell"),
					"forceActive");
			caret(editor, gauge.indexOf("level") + 1);
			return call(editor, "getAction", "com.adobe.flexbuilder.as.editor.ui.RenameElementAction");
		});
		await(() -> field(action, "fDefinitionLink"));
		runLater(action);
		Object dialog = awaitDialog("RefactoringWizardDialog2");
		ui(() -> call(firstText(call(dialog, "getShell")), "setText", "depth"));
		later(() -> call(dialog, "okPressed"));
		Object file = ui(() -> call(call(editor, "getEditorInput"), "getFile"));
		await(() -> {
			Object warning = openDialog("RefactoringStatusDialog");
			if (warning != null)
				call(warning, "buttonPressed", 0);
			return contents(file).contains("internal var depth") ? file : null;
		});
		assertTrue(contents(dial).contains("g.depth = 2;"), contents(dial));
	}

	@Test
	void generateGetterSetterWrapsTheField() throws Exception
	{
		Object editor = openAS(PROJECT, "shapes/Shape.as", ASEditorTest.SHAPE);
		Object action = ui(() -> {
			call(call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell"),
					"forceActive");
			caret(editor, ASEditorTest.SHAPE.indexOf("radius:Number") + 1);
			return call(editor, "getAction", "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction");
		});
		runLater(action);
		Object dialog = awaitDialog("RefactoringWizardDialog2");
		later(() -> call(dialog, "okPressed"));
		String text = await(() -> {
			Object warning = openDialog("RefactoringStatusDialog");
			if (warning != null)
				call(warning, "buttonPressed", 0);
			String now = (String)call(call(call(editor, "getSourceViewer"), "getDocument"), "get");
			return now.contains("function get radius") ? now : null;
		});
		assertTrue(text.contains("function set radius"), text);
		assertTrue(text.contains("_radius"), text);
	}
}
