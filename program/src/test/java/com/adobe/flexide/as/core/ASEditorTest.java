package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.caret;
import static com.adobe.flexide.as.core.ASProgramSupport.openAS;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An ActionScript file of a project in the ActionScript editor: colouring, the hover of
 * a member and go to definition (the editor's F3 action).
 */
class ASEditorTest
{
	static final String PROJECT = "asEditing";

	static final String SHAPE =
		"package shapes {\n" +
		"\t/** A round shape. */\n" +
		"\tpublic class Shape {\n" +
		"\t\t/** The radius. */\n" +
		"\t\tpublic var radius:Number;\n" +
		"\t\tpublic function area():Number { return radius * radius; }\n" +
		"\t}\n" +
		"}\n";

	static final String MAIN =
		"package app {\n" +
		"\timport shapes.Shape;\n" +
		"\tpublic class Main {\n" +
		"\t\tpublic function run():void {\n" +
		"\t\t\tvar s:Shape = new Shape();\n" +
		"\t\t\ts.radius = 2;\n" +
		"\t\t\t// a comment\n" +
		"\t\t\tvar t:String = \"text\";\n" +
		"\t\t}\n" +
		"\t}\n" +
		"}\n";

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
	void keywordsCommentsAndStringsAreColouredApart() throws Exception
	{
		List<Object> colours = ASProgramSupport.await(() -> {
			Object text = call(call(editor, "getSourceViewer"), "getTextWidget");
			Object keyword = call(text, "getStyleRangeAtOffset", MAIN.indexOf("public") + 1);
			if (keyword == null || field(keyword, "foreground") == null)
				return null; // not presented yet
			List<Object> out = new ArrayList<Object>();
			for (String at : new String[] { "public", "// a comment", "\"text\"" })
			{
				Object range = call(text, "getStyleRangeAtOffset", MAIN.indexOf(at) + 1);
				out.add(range == null ? null : field(range, "foreground"));
			}
			return out;
		});
		// Keywords get their colour; comments and strings another one.
		assertNotEquals(colours.get(0), colours.get(1));
		assertNotEquals(colours.get(0), colours.get(2));
	}

	/** Recolouring a range that starts inside the file: the whitespace before its first token stays in place. */
	@Test
	void aRangeInsideTheFileIsColouredWhereItStarts() throws Exception
	{
		int start = MAIN.indexOf("\t\t\ts.radius");
		Object offset = ui(() -> {
			Object scanner = create("com.adobe.flexide.as.core.color.FastActionScriptScanner", call(editor, "getGraphicsManager"));
			call(scanner, "setRange", call(call(editor, "getSourceViewer"), "getDocument"), start, "\t\t\ts.radius".length());
			call(scanner, "nextToken");
			return call(scanner, "getTokenOffset");
		});
		assertEquals(start, offset);
	}

	/** The code's partition has no opening or closing region: an offset in the code lies in none of its regions. */
	@Test
	void anOffsetInTheCodeLiesInNoRegionOfItsPartition() throws Exception
	{
		int at = MAIN.indexOf("s.radius");
		assertEquals(Boolean.FALSE, ui(() -> {
			Object partition = call(call(call(editor, "getSourceViewer"), "getDocument"), "getPartition", at);
			return call(partition, "offsetInRegions", at, 1);
		}));
	}

	@Test
	void hoverShowsTheDefinition() throws Exception
	{
		int offset = MAIN.indexOf("radius") + 1;
		String info = ui(() -> {
			Object viewer = call(editor, "getSourceViewer");
			Object hover = create("com.adobe.flexide.as.core.ActionScriptInfoHover");
			return (String)call(hover, "getHoverInfo", viewer, call(hover, "getHoverRegion", viewer, offset));
		});
		assertTrue(info.contains("radius:Number"), info);
		// On a keyword there is nothing to show.
		assertEquals("", ui(() -> {
			Object viewer = call(editor, "getSourceViewer");
			Object hover = create("com.adobe.flexide.as.core.ActionScriptInfoHover");
			return call(hover, "getHoverInfo", viewer, call(hover, "getHoverRegion", viewer, MAIN.indexOf("package") + 1));
		}));
	}

	/** The hover showing a folded region's code gives back the colours of its code when it is closed. */
	@Test
	void theFoldedCodeHoverDisposesItsColoursWhenClosed() throws Exception
	{
		assertEquals(Boolean.TRUE, ui(() -> {
			Object shell = call(call(editor, "getSite"), "getShell");
			Object control = create("com.adobe.flexide.as.core.ActionScriptInformationControl", shell, "org.eclipse.jface.textfont");
			call(control, "setInformation", MAIN);
			Object text = call(field(control, "fViewer"), "getTextWidget");
			Object colour = field(call(text, "getStyleRangeAtOffset", MAIN.indexOf("public") + 1), "foreground");
			call(control, "dispose");
			return call(colour, "isDisposed");
		}));
	}

	@Test
	void goToDefinitionOpensTheDeclaringFile() throws Exception
	{
		int offset = MAIN.indexOf("radius") + 1;
		Object[] where = ui(() -> {
			caret(editor, offset);
			call(call(editor, "getAction", "com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction"), "run");
			Object active = call(activePage(), "getActiveEditor");
			Object selection = call(call(active, "getSelectionProvider"), "getSelection");
			return new Object[] { call(call(active, "getEditorInput"), "getName"), call(selection, "getOffset") };
		});
		assertEquals("Shape.as", where[0]);
		assertEquals(SHAPE.indexOf("radius:Number"), where[1]);
	}

	/**
	 * The ActionScript editor on a file opened from outside the workspace (not file-backed, so the editor makes no
	 * comment actions): the ruler's context menu is still built, with its Folding submenu.
	 */
	@Test
	void theRulerMenuOfAFileOutsideTheWorkspaceOffersFolding() throws Exception
	{
		java.nio.file.Path outside = java.nio.file.Files.createTempDirectory("outside").resolve("Loose.as");
		java.nio.file.Files.writeString(outside, SHAPE);
		Object store = call(com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic("org.eclipse.core.filesystem.EFS", "getLocalFileSystem"), "getStore", outside.toUri());
		Object input = create("org.eclipse.ui.ide.FileStoreEditorInput", store);
		Object loose = ui(() -> call(activePage(), "openEditor", input, ASProgramSupport.EDITOR_ID));
		List<Object> items = ui(() -> {
			Object menu = field(loose, "fRulerContextMenu");
			call(menu, "notifyListeners", 22, create("org.eclipse.swt.widgets.Event")); // SWT.Show, as a right-click does
			List<Object> texts = new ArrayList<Object>();
			for (Object item : (Object[])call(menu, "getItems"))
				texts.add(call(item, "getText"));
			return texts;
		});
		assertTrue(items.contains("Folding"), items.toString());
	}
}
