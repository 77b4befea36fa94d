package com.adobe.flexbuilder.css.editor;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The CSS editor in source mode and the CSS compare viewer, on style sheets of a
 * project.
 */
class CSSEditorTest
{
	static final String CSS = "@namespace s \"library://ns.adobe.com/flex/spark\";\n.big { fontSize: 20; }\ns|Button { color: #ff0000; }\n";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	static Object sheet(String name, String text) throws Exception
	{
		return projectFile("cssEditing", name, text);
	}

	static String text(Object editor) throws Exception
	{
		return ui(() -> (String) call(call(call(call(editor, "getCodeEditor"), "getSourceViewer"), "getDocument"), "get"));
	}

	@Test
	void sourceModeTogglesCommentsAndShowsTheOutline() throws Exception
	{
		Object editor = openEditor(sheet("styles.css", CSS), "com.adobe.flexbuilder.css.editor.CSSEditor");
		assertEquals("com.adobe.flexbuilder.css.editor.CSSEditor", editor.getClass().getName());
		Object outline = ui(() -> call(call(activePage(), "showView", "org.eclipse.ui.views.ContentOutline"), "getCurrentPage"));
		assertEquals("com.adobe.flexbuilder.css.editor.ui.outliner.CSSFBOutliner", outline.getClass().getName());

		ui(() -> {
			Object code = call(editor, "getCodeEditor");
			call(call(code, "getSelectionProvider"), "setSelection", create("org.eclipse.jface.text.TextSelection", CSS.indexOf(".big"), 3));
			call(call(code, "getAction", "com.adobe.flexbuilder.css.editor.toggle.comment.action"), "run");
			return null;
		});
		assertTrue(text(editor).contains("/*.big { fontSize: 20; }*/\ns|Button"), text(editor));
	}

	/** A selector inside an @media block with a media query is colored as a selector, not as a property name. */
	@Test
	void selectorInsideMediaBlockIsColoredAsASelector() throws Exception
	{
		String media = CSS + "@media (application-dpi: 240) {\n\ts|Label { fontSize: 20; }\n}\n";
		Object editor = openEditor(sheet("media.css", media), "com.adobe.flexbuilder.css.editor.CSSEditor");
		boolean[] seen = ui(() -> {
			Object styled = call(call(call(editor, "getCodeEditor"), "getSourceViewer"), "getTextWidget");
			Object selector = call(styled, "getStyleRangeAtOffset", media.indexOf("s|Button"));
			Object inner = call(styled, "getStyleRangeAtOffset", media.indexOf("s|Label"));
			Object property = call(styled, "getStyleRangeAtOffset", media.indexOf("fontSize"));
			return new boolean[] { (Boolean) call(inner, "similarTo", selector), (Boolean) call(inner, "similarTo", property) };
		});
		assertTrue(seen[0] && !seen[1], "selector in @media colored as selector: " + seen[0] + ", as property: " + seen[1]);
	}

	/**
	 * A rule typed at the end, its brace not closed yet, then one character more: the rule before
	 * it keeps the selector color.
	 */
	@Test
	void typingAnOpenRuleKeepsTheSelectorColorBeforeIt() throws Exception
	{
		String text = ".big { fontSize: 20; }\n";
		Object editor = openEditor(sheet("typing.css", text), "com.adobe.flexbuilder.css.editor.CSSEditor");
		boolean[] seen = ui(() -> {
			Object viewer = call(call(editor, "getCodeEditor"), "getSourceViewer");
			Object styled = call(viewer, "getTextWidget");
			Object selector = call(styled, "getStyleRangeAtOffset", 0);
			Object property = call(styled, "getStyleRangeAtOffset", text.indexOf("fontSize"));
			Object document = call(viewer, "getDocument");
			call(document, "replace", text.length(), 0, ".loud {");
			call(document, "replace", text.length() + 7, 0, " ");
			Object big = call(styled, "getStyleRangeAtOffset", 0);
			return new boolean[] { (Boolean) call(big, "similarTo", selector), (Boolean) call(big, "similarTo", property) };
		});
		assertTrue(seen[0] && !seen[1], ".big colored as selector: " + seen[0] + ", as property: " + seen[1]);
	}

	@Test
	void compareViewerColorsBothStyleSheets() throws Exception
	{
		Object left = sheet("left.css", CSS);
		Object right = sheet("right.css", CSS.replace("20", "24"));
		String[] seen = ui(() -> {
			Object shell = create("org.eclipse.swt.widgets.Shell", callStatic("org.eclipse.swt.widgets.Display", "getDefault"));
			Object viewer = call(create("com.adobe.flexbuilder.editors.css.code.CSSCompareViewerCreator"), "createViewer", shell,
				create("org.eclipse.compare.CompareConfiguration"));
			call(viewer, "setInput", create("org.eclipse.compare.structuremergeviewer.DiffNode",
				create("org.eclipse.compare.ResourceNode", left), create("org.eclipse.compare.ResourceNode", right)));
			Object sourceViewer = call(field(viewer, "fRight"), "getSourceViewer");
			Object styled = call(sourceViewer, "getTextWidget");
			String[] r = { viewer.getClass().getName(), (String) call(call(sourceViewer, "getDocument"), "get"),
				String.valueOf(call(styled, "getStyleRangeAtOffset", CSS.indexOf("fontSize"))),
				String.valueOf(call(styled, "getStyleRangeAtOffset", CSS.indexOf("{ fontSize"))) };
			call(shell, "dispose");
			return r;
		});
		assertEquals("com.adobe.flexbuilder.editors.css.code.CSSCompareViewer", seen[0]);
		assertEquals(contents(right), seen[1]);
		assertTrue(seen[2].contains("foreground"), seen[2]);
		assertTrue(!seen[2].equals(seen[3]), "property name and brace are colored apart: " + seen[2]);
	}
}
