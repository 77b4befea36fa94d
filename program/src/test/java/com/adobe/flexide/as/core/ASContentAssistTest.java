package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.await;
import static com.adobe.flexide.as.core.ASProgramSupport.caret;
import static com.adobe.flexide.as.core.ASProgramSupport.openAS;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Content assist in the ActionScript editor: Ctrl+Space after "v." lists the members of v's type
 * (the class's scope answers them by name); an unknown variable offers none of them.
 */
class ASContentAssistTest
{
	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** The entries of the proposal popup that Ctrl+Space (CONTENTASSIST_PROPOSALS) opens at the offset. */
	private static String proposals(Object editor, int offset) throws Exception
	{
		// The operation only starts the popup, which fills in later, so await polls the popup's
		// state.
		ui(() -> call(caret(editor, offset), "doOperation", 13));
		return await(() -> {
			Object popup = field(field(call(editor, "getSourceViewer"), "fContentAssistant"), "fProposalPopup");
			Object shown = field(popup, "fFilteredProposals");
			// A null result keeps await polling: the popup has no filtered proposals yet.
			if (shown == null)
				return null;
			List<String> names = new ArrayList<String>();
			// The filtered proposals may be held as an array or as a list, so both forms are read.
			for (Object proposal : shown instanceof Object[] ? Arrays.asList((Object[])shown) : (List<?>)shown)
				names.add(String.valueOf(call(proposal, "getDisplayString")));
			// Hiding the popup lets the next request at another offset open a fresh one.
			call(popup, "hide");
			return names.toString();
		});
	}

	@Test
	void contentAssistListsTheMembersOfTheType() throws Exception
	{
		source("asAssist", "shapes/Shape.as", ASEditorTest.SHAPE);
		String text = "package app {\n\timport shapes.Shape;\n\tpublic class Main {\n"
				+ "\t\tpublic function run():void {\n\t\t\tvar s:Shape = new Shape();\n"
				+ "\t\t\ts.\n\t\t\tvar a:Number = 1;\n\t\t\tzz.\n\t\t\tvar c:Number = 1;\n\t\t}\n\t}\n}\n";
		Object main = openAS("asAssist", "app/Main.as", text);
		// +3 puts the caret just after "s.": the tab, the s and the dot.
		String shape = proposals(main, text.indexOf("\ts.") + 3);
		assertTrue(shape.contains("radius") && shape.contains("area"), shape);
		// +4 skips the tab, "zz" and the dot; zz is declared nowhere, so Shape's members must not
		// be offered.
		String unknown = proposals(main, text.indexOf("\tzz.") + 4);
		assertTrue(!unknown.contains("radius"), unknown);
	}
}
