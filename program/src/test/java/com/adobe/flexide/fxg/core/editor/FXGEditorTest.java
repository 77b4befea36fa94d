package com.adobe.flexide.fxg.core.editor;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * FXG graphics files in their source editor: an .fxg file opens in the FXG editor on an FXG
 * document, and what is typed there is saved to the file.
 */
class FXGEditorTest
{
	private static final String GRAPHIC =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<Graphic version=\"2.0\" xmlns=\"http://ns.adobe.com/fxg/2008\">\n"
		+ "\t<Rect width=\"10\" height=\"10\"/>\n"
		+ "</Graphic>\n";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	@Test
	void fxgFileIsEditedAndSavedInTheFXGEditor() throws Exception
	{
		Object file = projectFile("fxgEditing", "shape.fxg", GRAPHIC);

		Object editor = openEditor(file, "com.adobe.flexide.fxg.core.editor.FXGCoreEditor");
		assertEquals("com.adobe.flexide.fxg.core.editor.FXGCoreEditor", editor.getClass().getName());
		Object document = ui(() -> call(editor, "getCurrentActiveDocument"));
		assertEquals("com.adobe.flexide.fxg.core.document.FXGDocument", document.getClass().getName());

		int rect = GRAPHIC.indexOf("width=\"10\"");
		ui(() -> {
			call(document, "replace", rect, "width=\"10\"".length(), "width=\"25\"");
			call(editor, "doSave", (Object) null);
			return null;
		});

		assertTrue(contents(file).contains("<Rect width=\"25\" height=\"10\"/>"), contents(file));
		assertEquals(Boolean.FALSE, ui(() -> call(editor, "isDirty")));
	}

	/** After an edit the FXG document is still one FXG partition, also where the text changed. */
	@Test
	void anEditedFXGDocumentKeepsItsFXGPartition() throws Exception
	{
		Object file = projectFile("fxgEditing", "partitions.fxg", GRAPHIC);
		Object editor = openEditor(file, "com.adobe.flexide.fxg.core.editor.FXGCoreEditor");
		Object document = ui(() -> call(editor, "getCurrentActiveDocument"));

		int rect = GRAPHIC.indexOf("<Rect");
		Object type = ui(() -> {
			call(document, "replace", rect, 0, "\t");
			return call(document, "getContentType", rect);
		});

		assertEquals("fxg_generic", type);
	}
}
