package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.caret;
import static com.adobe.flexide.as.core.ASProgramSupport.openAS;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The quick fixes and quick assists the ActionScript editor offers at the caret (its
 * quick assist assistant, Ctrl+1), applied to the document.
 */
class ASQuickAssistTest
{
	private static final String PROJECT = "asQuickAssist";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** Offers the proposals at the offset, applies the first whose label starts so; returns the text. */
	private static String apply(Object editor, int offset, String label) throws Exception
	{
		return ui(() -> {
			Object viewer = caret(editor, offset);
			Object processor = call(call(viewer, "getQuickAssistAssistant"), "getQuickAssistProcessor");
			Object context = create("org.eclipse.jface.text.source.TextInvocationContext", viewer, offset, 0);
			List<String> labels = new ArrayList<String>();
			for (Object proposal : (Object[])call(processor, "computeQuickAssistProposals", context))
			{
				String display = (String)call(proposal, "getDisplayString");
				labels.add(display);
				if (display.startsWith(label))
				{
					Object document = call(viewer, "getDocument");
					call(proposal, "apply", document);
					return (String)call(document, "get");
				}
			}
			throw new AssertionError(label + " not in " + labels);
		});
	}

	@Test
	void quickFixImportsAnUnknownType() throws Exception
	{
		source(PROJECT, "shapes/Shape.as", ASEditorTest.SHAPE);
		String text = "package app {\n\tpublic class Holder {\n\t\tpublic var held:Shape;\n\t}\n}\n";
		Object editor = openAS(PROJECT, "app/Holder.as", text);
		String fixed = apply(editor, text.indexOf("Shape;") + 2, "Add import");
		assertTrue(fixed.contains("import shapes.Shape;"), fixed);
	}

	@Test
	void quickAssistSplitsADeclaration() throws Exception
	{
		source(PROJECT, "shapes/Shape.as", ASEditorTest.SHAPE);
		Object editor = openAS(PROJECT, "app/Main.as", ASEditorTest.MAIN);
		String split = apply(editor, ASEditorTest.MAIN.indexOf("var t") + 5, "Split variable");
		assertTrue(split.contains("t = \"text\";"), split);
		assertTrue(split.contains("var t:String;"), split);
	}

	@Test
	void quickAssistSplitsALoopDeclarationOfAQualifiedVector() throws Exception
	{
		String text = "package app {\n\tpublic class Route {\n\t\tpublic function run():void {\n"
			+ "\t\t\tfor (var points:Vector.<flash.geom.Point> = null; points != null; ) {\n\t\t\t}\n\t\t}\n\t}\n}\n";
		Object editor = openAS(PROJECT, "app/Route.as", text);
		String split = apply(editor, text.indexOf("var points") + 5, "Split variable");
		assertTrue(split.contains("var points:Vector.<flash.geom.Point>;"), split);
	}
}
