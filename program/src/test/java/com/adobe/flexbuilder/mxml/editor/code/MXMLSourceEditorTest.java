package com.adobe.flexbuilder.mxml.editor.code;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.APPLICATION;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.licenceIndicator;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MXML source editor opened on an .mxml file of a project, as the user opens it.
 * Every test runs behind the licence gate: the editor opens before the program's UI plug-in (its
 * licence check) has started, and nothing here starts that plug-in.
 */
class MXMLSourceEditorTest
{
	static final String EDITOR = "com.adobe.flexbuilder.editors.mxml.MXMLEditor";
	/** A project on the Spark test SDK. */
	static final String SPARK = "sparkEditing";

	@BeforeAll
	static void project() throws Exception
	{
		EditingProjects.spark(SPARK);
	}

	@AfterEach
	void close() throws Exception
	{
		assertEquals(0, licenceIndicator(), "the licence check has not run");
		closeAll();
	}

	/** Opens the text in the MXML editor; returns the editor and its code page. */
	static Object[] open(String name, String text) throws Exception
	{
		return open("mxmlEditing", name, text);
	}

	static Object[] open(String project, String name, String text) throws Exception
	{
		Object editor = openEditor(projectFile(project, name, text), EDITOR);
		assertEquals("com.adobe.flexbuilder.mxml.editor.MXMLEditor", editor.getClass().getName());
		Object code = ui(() -> call(editor, "getCodeEditor"));
		assertEquals("com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor", code.getClass().getName());
		return new Object[] { editor, code };
	}

	/** The proposals the editor's content assist processor for the partition at the offset computes. */
	static Object[] proposals(Object code, int offset) throws Exception
	{
		return ui(() -> {
			Object viewer = call(code, "getSourceViewer");
			Object doc = call(viewer, "getDocument");
			Object assistant = call(call(code, "getSourceViewerConfiguration"), "getContentAssistant", viewer);
			Object processor = call(assistant, "getContentAssistProcessor", call(doc, "getContentType", offset));
			Object[] found = (Object[]) call(processor, "computeCompletionProposals", viewer, offset);
			return found == null ? new Object[0] : found;
		});
	}

	static List<String> names(Object[] proposals) throws Exception
	{
		List<String> names = new ArrayList<>();
		for (Object p : proposals)
			names.add((String) call(p, "getDisplayString"));
		return names;
	}

	/** Waits (letting the UI thread run in between) until the condition holds; false on timeout. */
	static boolean waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end)
		{
			if (Boolean.TRUE.equals(ui(condition)))
				return true;
			Thread.sleep(200);
		}
		return false;
	}

	static String text(Object code) throws Exception
	{
		return ui(() -> (String) call(call(call(code, "getSourceViewer"), "getDocument"), "get"));
	}

	/** A Spark application with a script block, a button and a tag being typed. */
	static final String SPARK_APP =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
		+ "\t<fx:Script>\n"
		+ "\t\t<![CDATA[\n"
		+ "\t\t\tprivate var count:int;\n"
		+ "\t\t\tprivate var counter:String;\n"
		+ "\t\t\tprivate function total():int { return cou; }\n"
		+ "\t\t]]>\n"
		+ "\t</fx:Script>\n"
		+ "\t<s:Button id=\"b1\" label=\"One\"/>\n"
		+ "\t<s:Unknown id=\"u1\"/>\n"
		+ "\t<s:B\n"
		+ "</s:Application>\n";

	/**
	 * Content assist proposes the Spark tags for a tag being typed, the properties, events
	 * and styles of a tag for its attributes, the script's members inside inline ActionScript;
	 * a tag the code model does not know gets no attributes of a component. Applying the tag
	 * proposal writes the tag; the code is coloured.
	 */
	@Test
	void contentAssistAndColoring() throws Exception
	{
		Object[] e = open(SPARK, "Main.mxml", SPARK_APP);
		int typed = SPARK_APP.indexOf("<s:B\n") + 4;
		Object[] tags = proposals(e[1], typed);
		List<String> tagNames = names(tags);
		assertTrue(tagNames.contains("s:Button") && !tagNames.contains("s:List") && !tagNames.contains("s:Label"), tagNames.toString());

		List<String> attributes = names(proposals(e[1], SPARK_APP.indexOf("label=\"One\"")));
		assertTrue(attributes.containsAll(List.of("label", "click", "color", "fontSize", "id")), attributes.toString());
		assertFalse(attributes.contains("text") || attributes.contains("itemRenderer"), attributes.toString());

		List<String> unknown = names(proposals(e[1], SPARK_APP.indexOf("id=\"u1\"")));
		assertFalse(unknown.contains("label") || unknown.contains("click") || unknown.contains("color"), unknown.toString());

		List<String> script = names(proposals(e[1], SPARK_APP.indexOf("cou;") + 3));
		assertTrue(script.stream().anyMatch(n -> n.startsWith("count")) && script.stream().anyMatch(n -> n.startsWith("counter")), script.toString());
		assertFalse(script.stream().anyMatch(n -> n.startsWith("total")), script.toString());

		String applied = ui(() -> {
			Object viewer = call(e[1], "getSourceViewer");
			call(tags[tagNames.indexOf("s:Button")], "apply", call(viewer, "getDocument"));
			return text(e[1]);
		});
		assertTrue(applied.contains("\t<s:Button id=\"b1\" label=\"One\"/>\n\t<s:Unknown id=\"u1\"/>\n\t<s:Button"), applied);
		assertFalse(applied.contains("<s:B\n"), applied);

		String tag = ui(() -> String.valueOf(call(call(call(e[1], "getSourceViewer"), "getTextWidget"), "getStyleRangeAtOffset", SPARK_APP.indexOf("s:Button"))));
		String value = ui(() -> String.valueOf(call(call(call(e[1], "getSourceViewer"), "getTextWidget"), "getStyleRangeAtOffset", SPARK_APP.indexOf("One"))));
		assertEquals("com.adobe.flexide.mxml.core.document.MXMLDocument", ui(() -> call(e[1], "getCurrentActiveDocument")).getClass().getName());
		assertTrue(tag.contains("foreground") && !tag.equals(value), tag + " / " + value);
	}

	/** The hover showing MXML code gives back the colours of its code when it is closed. */
	@Test
	void theMXMLCodeHoverDisposesItsColoursWhenClosed() throws Exception
	{
		Object[] e = open(SPARK, "Hover.mxml", SPARK_APP);
		assertEquals(Boolean.TRUE, ui(() -> {
			Object shell = call(call(e[0], "getSite"), "getShell");
			Object control = create("com.adobe.flexide.mxml.core.editor.MXMLInformationControl", shell, "org.eclipse.jface.textfont");
			String hover = "<s:Button id=\"b1\" label=\"One\"/>";
			call(control, "setInformation", hover);
			Object text = call(field(control, "fViewer"), "getTextWidget");
			Object colour = field(call(text, "getStyleRangeAtOffset", hover.indexOf("One")), "foreground");
			call(control, "dispose");
			return call(colour, "isDisposed");
		}));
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
		String[] blocks = ui(() -> {
			String t = text(e[1]);
			call(call(e[1], "getSelectionProvider"), "setSelection", create("org.eclipse.jface.text.TextSelection", t.indexOf("<s:Label"), 0));
			call(call(e[1], "getAction", "com.adobe.flexbuilder.mxml.editor.add.cdata.action"), "run");
			String cdata = text(e[1]);
			call(call(e[1], "getAction", "com.adobe.flexbuilder.mxml.editor.add.comment.action"), "run");
			return new String[] { cdata, text(e[1]) };
		});
		assertTrue(blocks[0].contains("<![CDATA[") && blocks[0].contains("]]>"), blocks[0]);
		assertTrue(blocks[1].contains("<!--") && blocks[1].contains("-->"), blocks[1]);
		String menu = ui(() -> {
			Object mm = call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getMenuManager");
			Object source = call(mm, "find", "com.adobe.flexbuilder.mxml.editor.source");
			return source == null ? null : Arrays.toString((Object[]) call(source, "getItems"));
		});
		assertTrue(menu != null && menu.contains("com.adobe.flexbuilder.as.editor.organize.autoformat"), menu);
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
		assertTrue(ui(() -> call(e[1], "getAction", "com.adobe.flexbuilder.as.editor.quickoutline")) != null);
		assertTrue(outlineText.startsWith("com.adobe.flexbuilder.mxml.editor.ui.outliner.MXMLOutliner / "), outlineText);
	}

	/** The texts (trimmed) the state overlays of the code page cover. */
	static List<String> overlays(Object code) throws Exception
	{
		return ui(() -> {
			Object model = call(call(code, "getDocumentProvider"), "getAnnotationModel", call(code, "getEditorInput"));
			List<String> texts = new ArrayList<>();
			for (java.util.Iterator<?> it = (java.util.Iterator<?>) call(model, "getAnnotationIterator"); it.hasNext();)
			{
				Object a = it.next();
				if ("com.adobe.flexide.mxml.core.mxml4State".equals(call(a, "getType")))
					texts.add(((String) call(a, "getText")).trim());
			}
			return texts;
		});
	}

	/** The user picks the item of the editor's states combo. */
	static void choose(Object combo, String item) throws Exception
	{
		ui(() -> {
			Object c = call(combo, "getCombo");
			call(c, "select", Arrays.asList((Object[]) call(c, "getItems")).indexOf(item));
			call(c, "notifyListeners", 13, null); // SWT.Selection
			return null;
		});
	}

	/**
	 * The states combo of the editor lists the document's two states; choosing one shows
	 * that state's code (what is not in it is overlaid); once the states are gone from the
	 * document the combo hides and all code is shown.
	 */
	@Test
	void stateCombo() throws Exception
	{
		String states = "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
			+ "\t<s:states>\n\t\t<s:State name=\"login\"/>\n\t\t<s:State name=\"shop\"/>\n\t</s:states>\n"
			+ "\t<s:Button id=\"b1\" label=\"In\" label.shop=\"Buy\"/>\n"
			+ "\t<s:Label id=\"l1\" text=\"Welcome\" includeIn=\"login\"/>\n"
			+ "\t<s:Label id=\"l2\" text=\"Basket\" includeIn=\"shop\"/>\n"
			+ "</s:Application>\n";
		Object[] e = open(SPARK, "States.mxml", states);
		Object combo = ui(() -> call(e[0], "getEditorStatesCombo"));
		List<String> items = ui(() -> Arrays.asList((String[]) call(call(combo, "getCombo"), "getItems")));
		assertEquals(List.of("All states", "login", "shop"), items);
		assertTrue(ui(() -> (Boolean) call(combo, "isVisible")));

		choose(combo, "shop");
		assertEquals("shop", ui(() -> call(e[1], "getVisualizedState")));
		assertTrue(waitFor(() -> overlays(e[1]).size() == 2), overlays(e[1]).toString());
		assertTrue(overlays(e[1]).containsAll(List.of("label=\"In\"", "<s:Label id=\"l1\" text=\"Welcome\" includeIn=\"login\"/>")), overlays(e[1]).toString());

		choose(combo, "login");
		assertEquals("login", ui(() -> call(e[1], "getVisualizedState")));
		assertTrue(waitFor(() -> overlays(e[1]).containsAll(List.of("label.shop=\"Buy\"", "<s:Label id=\"l2\" text=\"Basket\" includeIn=\"shop\"/>"))),
			overlays(e[1]).toString());
		assertFalse(overlays(e[1]).contains("label=\"In\""), overlays(e[1]).toString());

		// the user deletes the states (and what used them)
		ui(() -> {
			Object doc = call(call(e[1], "getSourceViewer"), "getDocument");
			String t = (String) call(doc, "get");
			int from = t.indexOf("\t<s:states>");
			call(doc, "replace", from, t.indexOf("</s:Application>") - from, "\t<s:Button id=\"b1\" label=\"In\"/>\n");
			return null;
		});
		assertTrue(waitFor(() -> !(Boolean) call(combo, "isVisible")), "the combo hides");
		assertNull(ui(() -> call(e[1], "getVisualizedState")));
		assertTrue(waitFor(() -> overlays(e[1]).isEmpty()), overlays(e[1]).toString());
	}

	/** The quick assist proposals at the offset (as the editor's quick assist assistant asks). */
	static Object[] quickAssist(Object code, int offset) throws Exception
	{
		return ui(() -> {
			Object viewer = call(code, "getSourceViewer");
			Object context = create("org.eclipse.jface.text.source.TextInvocationContext", viewer, offset, 0);
			Object processor = call(call(call(code, "getSourceViewerConfiguration"), "getQuickAssistAssistant", viewer), "getQuickAssistProcessor");
			return (Object[]) call(processor, "computeQuickAssistProposals", context);
		});
	}

	/**
	 * The quick assist on an event attribute naming a function that does not exist yet
	 * generates the handler into the script block (with the event's type) and, for a bare name,
	 * sets the attribute to call it; a handler that exists gets no proposal.
	 */
	@Test
	void generateEventHandler() throws Exception
	{
		String app = "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
			+ "\t<fx:Script>\n\t\t<![CDATA[\n"
			+ "\t\t\tprivate function reset():void {}\n"
			+ "\t\t]]>\n\t</fx:Script>\n"
			+ "\t<s:Button id=\"b1\" click=\"buy\"/>\n"
			+ "\t<s:List id=\"l1\" change=\"pick(event)\"/>\n"
			+ "\t<s:Button id=\"b2\" click=\"reset()\"/>\n"
			+ "</s:Application>\n";
		Object[] e = open(SPARK, "Handlers.mxml", app);

		Object[] onBuy = quickAssist(e[1], app.indexOf("buy") + 1);
		assertEquals(1, onBuy.length);
		assertTrue(onBuy[0].getClass().getName().endsWith(".MXMLEventHandlerProposal"), onBuy[0].getClass().getName());
		String afterBuy = ui(() -> {
			call(onBuy[0], "apply", call(call(e[1], "getSourceViewer"), "getDocument"));
			return text(e[1]);
		});
		assertTrue(afterBuy.contains("<s:Button id=\"b1\" click=\"buy(event)\"/>"), afterBuy);
		String script = afterBuy.substring(afterBuy.indexOf("<![CDATA["), afterBuy.indexOf("]]>"));
		assertTrue(script.contains("protected function buy(event:MouseEvent):void"), afterBuy);

		Object[] onPick = quickAssist(e[1], afterBuy.indexOf("pick") + 2);
		assertEquals(1, onPick.length);
		String afterPick = ui(() -> {
			call(onPick[0], "apply", call(call(e[1], "getSourceViewer"), "getDocument"));
			return text(e[1]);
		});
		script = afterPick.substring(afterPick.indexOf("<![CDATA["), afterPick.indexOf("]]>"));
		assertTrue(script.contains("protected function pick(event:Event):void") && script.contains("protected function buy("), afterPick);
		assertTrue(afterPick.contains("change=\"pick(event)\""), afterPick);

		// reset() is already a function of the script: nothing to generate
		Object[] onReset = quickAssist(e[1], afterPick.indexOf("reset()\"") + 2);
		assertEquals(1, onReset.length);
		assertFalse(onReset[0].getClass().getName().endsWith(".MXMLEventHandlerProposal"), onReset[0].getClass().getName());
		assertEquals(afterPick, text(e[1]));
	}
}
