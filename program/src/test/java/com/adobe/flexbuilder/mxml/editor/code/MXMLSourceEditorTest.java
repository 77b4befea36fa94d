package com.adobe.flexbuilder.mxml.editor.code;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.APPLICATION;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.type;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The MXML source editor (J46-J50) opened on an .mxml file of a project, as the user opens it.
 */
class MXMLSourceEditorTest
{
	static final String EDITOR = "com.adobe.flexbuilder.editors.mxml.MXMLEditor";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	static void p(Object s) { System.out.println("PROBE " + s); }

	/** Opens the text in the MXML editor; returns the editor and its code page. */
	static Object[] open(String name, String text) throws Exception
	{
		Object editor = openEditor(projectFile("mxmlEditing", name, text), EDITOR);
		assertEquals("com.adobe.flexbuilder.mxml.editor.MXMLEditor", editor.getClass().getName());
		Object code = ui(() -> call(editor, "getCodeEditor"));
		assertEquals("com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor", code.getClass().getName());
		return new Object[] { editor, code };
	}

	static String proposals(Object code, int offset) throws Exception
	{
		return ui(() -> {
			Object viewer = call(code, "getSourceViewer");
			Object doc = call(viewer, "getDocument");
			Object assistant = call(call(code, "getSourceViewerConfiguration"), "getContentAssistant", viewer);
			Object processor = call(assistant, "getContentAssistProcessor", call(doc, "getContentType", offset));
			StringBuilder sb = new StringBuilder(String.valueOf(call(doc, "getContentType", offset)));
			Object[] found = processor == null ? null : (Object[]) call(processor, "computeCompletionProposals", viewer, offset);
			for (int i = 0; found != null && i < found.length; i++)
				sb.append(" | ").append(call(found[i], "getDisplayString"));
			return sb.toString();
		});
	}

	static String text(Object code) throws Exception
	{
		return ui(() -> (String) call(call(call(code, "getSourceViewer"), "getDocument"), "get"));
	}

	@Test
	void contentAssistAndColoring() throws Exception
	{
		Object[] e = open("Main.mxml", APPLICATION);
		p("tag assist " + proposals(e[1], APPLICATION.indexOf("\t<s:Button") + 1));
		p("attr assist " + proposals(e[1], APPLICATION.indexOf("label=")));
		String tag = ui(() -> String.valueOf(call(call(call(e[1], "getSourceViewer"), "getTextWidget"), "getStyleRangeAtOffset", APPLICATION.indexOf("s:Button"))));
		String value = ui(() -> String.valueOf(call(call(call(e[1], "getSourceViewer"), "getTextWidget"), "getStyleRangeAtOffset", APPLICATION.indexOf("One"))));
		p("style " + tag + " / " + value);
		assertEquals("com.adobe.flexide.mxml.core.document.MXMLDocument", ui(() -> call(e[1], "getCurrentActiveDocument")).getClass().getName());
		assertTrue(tag.contains("foreground") && !tag.equals(value), tag + " / " + value);
	}

	@Test
	void indentationAndBlocks() throws Exception
	{
		String messy = "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n<s:Button   id=\"b\"    label=\"x\"/>\n      <s:Label/>\n</s:Application>\n";
		Object[] e = open("Messy.mxml", messy);
		String indented = ui(() -> {
			call(call(e[1], "getSelectionProvider"), "setSelection", create("org.eclipse.jface.text.TextSelection", 0, messy.length() - 1));
			call(call(e[1], "getAction", "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction"), "run");
			return text(e[1]);
		});
		assertTrue(indented.contains(">\n\t<s:Button") && indented.contains("\n\t<s:Label/>\n</s:Application>"), indented);
		p("cdata [" + ui(() -> {
			String t = text(e[1]);
			call(call(e[1], "getSelectionProvider"), "setSelection", create("org.eclipse.jface.text.TextSelection", t.indexOf("<s:Label"), 0));
			call(call(e[1], "getAction", "com.adobe.flexbuilder.mxml.editor.add.cdata.action"), "run");
			String a = text(e[1]);
			call(call(e[1], "getAction", "com.adobe.flexbuilder.mxml.editor.add.comment.action"), "run");
			return a + "=====" + text(e[1]);
		}) + "]");
		String blocks = text(e[1]);
		assertTrue(blocks.contains("<![CDATA[") && blocks.contains("]]>"), blocks);
	}

	@Test
	void outline() throws Exception
	{
		Object[] e = open("Outlined.mxml", APPLICATION);
		String outlineText = ui(() -> {
			Object page = call(call(call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getActivePage"),
				"showView", "org.eclipse.ui.views.ContentOutline"), "getCurrentPage");
			StringBuilder sb = new StringBuilder(page.getClass().getName());
			Object tree = call(call(page, "getTreeViewer"), "getTree");
			call(call(page, "getTreeViewer"), "expandAll");
			for (Object item : (Object[]) call(tree, "getItems"))
			{
				sb.append(" / ").append(call(item, "getText"));
				for (Object child : (Object[]) call(item, "getItems"))
					sb.append(" // ").append(call(child, "getText"));
			}
			return sb.toString();
		});
		p("outline " + outlineText);
		p("quick outline " + ui(() -> call(e[1], "getAction", "com.adobe.flexbuilder.as.editor.quickoutline")));
		assertTrue(outlineText.startsWith("com.adobe.flexbuilder.mxml.editor.ui.outliner.MXMLOutliner / "), outlineText);
	}

	@Test
	void statesAndQuickAssist() throws Exception
	{
		String states = "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
			+ "\t<s:states><s:State name=\"login\"/><s:State name=\"shop\"/></s:states>\n"
			+ "\t<s:Button label.login=\"In\" label.shop=\"Buy\" click=\"buy()\"/>\n</s:Application>\n";
		Object[] e = open("States.mxml", states);
		p("states " + ui(() -> {
			Object combo = field(e[0], "m_EditorStatesCombo");
			if (combo == null)
				return "no combo";
			call(combo, "checkVisibility");
			return Arrays.toString((Object[]) call(call(combo, "getCombo"), "getItems")) + " bridge " + call(call(e[1], "getCurrentActiveDocument"), "getClassBridge");
		}));
		p("quick assist " + ui(() -> {
			Object viewer = call(e[1], "getSourceViewer");
			Object context = create("org.eclipse.jface.text.source.TextInvocationContext", viewer, states.indexOf("buy()") + 1, 0);
			StringBuilder sb = new StringBuilder();
			for (Object o : (Object[]) call(create("com.adobe.flexbuilder.mxml.editor.code.quickassist.MXMLQuickAssistProcessor"), "computeQuickAssistProposals", context))
				sb.append(call(o, "getDisplayString")).append(" | ");
			return sb.toString();
		}));
		String menu = ui(() -> {
			Object mm = call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getMenuManager");
			Object source = call(mm, "find", "com.adobe.flexbuilder.mxml.editor.source");
			return source == null ? null : Arrays.toString((Object[]) call(source, "getItems"));
		});
		assertTrue(menu != null && menu.contains("com.adobe.flexbuilder.as.editor.organize.autoformat"), menu);
		p("dialogs " + com.adobe.flexide.mxml.core.MXMLTestSupport.DIALOGS + " type " + type("org.eclipse.ui.IEditorPart"));
	}
}
