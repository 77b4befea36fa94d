package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.await;
import static com.adobe.flexide.as.core.ASProgramSupport.awaitDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.runLater;
import static com.adobe.flexide.as.core.ASProgramSupport.caret;
import static com.adobe.flexide.as.core.ASProgramSupport.openAS;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The ActionScript editor's own actions on the caret: mark occurrences, create
 * an ASDoc comment above a function, override an inherited method, add a block comment at the caret.
 */
class ASEditingTest
{
	private static final String PROJECT = "asEditingActions";

	Object editor;

	@BeforeEach
	void open() throws Exception
	{
		source(PROJECT, "shapes/Shape.as", ASEditorTest.SHAPE);
		editor = openAS(PROJECT, "app/Main.as", ASEditorTest.MAIN);
	}

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	private String runAt(int offset, String actionId) throws Exception
	{
		return ui(() -> {
			Object viewer = caret(editor, offset);
			call(call(editor, "getAction", actionId), "run");
			return (String)call(call(viewer, "getDocument"), "get");
		});
	}

	@Test
	void markOccurrencesAnnotatesEveryUseOfTheVariable() throws Exception
	{
		int offset = ASEditorTest.MAIN.indexOf("s.radius");
		ui(() -> {
			Object action = call(editor, "getAction", "com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction");
			caret(editor, offset);
			call(action, "setChecked", true);
			return call(action, "run");
		});
		// var s (declaration) and s.radius
		Integer marks = await(() -> {
			Object model = call(call(editor, "getSourceViewer"), "getAnnotationModel");
			int n = 0;
			for (Iterator<?> it = (Iterator<?>)call(model, "getAnnotationIterator"); it.hasNext();)
				if ("com.adobe.flexide.as.core.occurencesType".equals(call(it.next(), "getType")))
					n++;
			return n == 0 ? null : n;
		});
		assertEquals(2, marks);
	}

	@Test
	void createASDocAddsACommentAboveTheFunction() throws Exception
	{
		String text = runAt(ASEditorTest.MAIN.indexOf("var s:Shape"), "com.adobe.flexbuilder.as.editor.create.asdoc.action");
		int comment = text.indexOf("/**");
		assertTrue(comment > 0 && comment < text.indexOf("public function run"), text);
	}

	@Test
	void blockCommentWrapsTheCode() throws Exception
	{
		String text = runAt(ASEditorTest.MAIN.indexOf("s.radius"), "com.adobe.flexbuilder.as.editor.block.comment.action");
		assertTrue(text.contains("/**/s.radius = 2;"), text);
	}

	/** Shifting commented lines left, whitespace kept, with an empty line among them: each commented line loses its prefix. */
	@Test
	void shiftingCommentedLinesLeftPassesOverAnEmptyLine() throws Exception
	{
		String text = ui(() -> {
			Object viewer = call(editor, "getSourceViewer");
			Object document = call(viewer, "getDocument");
			call(document, "set", "//a\n\n//b\n");
			call(viewer, "setSelectedRange", 0, 7);
			call(viewer, "shift", field(viewer, "fCommentPrefixMap"), false, false);
			return (String)call(document, "get");
		});
		assertEquals("a\n\nb\n", text);
	}

	@Test
	void enableFoldingTurnsFoldingBackOnInAnEditorOpenedWithFoldingOff() throws Exception
	{
		Object store = ui(() -> call(callStatic("com.adobe.flexide.editorcore.EditorCore", "getDefault"), "getPreferenceStore"));
		ui(() -> call(store, "setValue", "foldingMode", false));
		try
		{
			Object shape = openAS(PROJECT, "shapes/Shape.as", ASEditorTest.SHAPE);
			Object action = ui(() -> call(shape, "getAction", "com.adobe.flexbuilder.as.editor.folding.enable.action"));
			assertEquals(Boolean.TRUE, ui(() -> call(action, "isEnabled")));
			ui(() -> call(action, "run"));
			assertEquals(Boolean.TRUE, ui(() -> call(store, "getBoolean", "foldingMode")));
		}
		finally
		{
			ui(() -> call(store, "setToDefault", "foldingMode"));
		}
	}

	@Test
	void overrideAddsTheChosenInheritedMethod() throws Exception
	{
		String text = "package shapes {\n\tpublic class Circle extends Shape {\n\t\tpublic function Circle() {\n\t\t}\n\t}\n}\n";
		Object circle = openAS(PROJECT, "shapes/Circle.as", text);
		Object action = ui(() -> {
			call(call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell"), "forceActive");
			caret(circle, text.indexOf("Circle()"));
			return call(circle, "getAction", "com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction");
		});
		runLater(action);
		Object dialog = awaitDialog("OverrideMethodsDialog");
		ui(() -> {
			Object viewer = call(dialog, "getTreeViewer");
			// The first node is the direct base class, Shape, with its area().
			Object shape = ((Object[])call(call(viewer, "getContentProvider"), "getElements", call(viewer, "getInput")))[0];
			call(viewer, "setSubtreeChecked", shape, true);
			return call(dialog, "okPressed");
		});
		String result = await(() -> {
			String now = (String)call(call(call(circle, "getSourceViewer"), "getDocument"), "get");
			return now.contains("function area") ? now : null;
		});
		assertTrue(result.contains("override public function area():Number"), result);
	}
}
