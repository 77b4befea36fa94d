package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/**
 * Comparing two ActionScript files: the viewer the compare plug-in takes for .as files
 * partitions both sides as ActionScript and colours keywords.
 */
class ASCompareViewerTest
{
	@Test
	void bothSidesArePartitionedAndColouredAsActionScript() throws Exception
	{
		Object left = source("asCompare", "Left.as", ASEditorTest.SHAPE);
		Object right = source("asCompare", "Right.as", ASEditorTest.SHAPE.replace("radius *", "2 *"));

		Object[] seen = ui(() -> {
			Object shell = create("org.eclipse.swt.widgets.Shell", callStatic("org.eclipse.swt.widgets.Display", "getDefault"));
			Object viewer = call(create("com.adobe.flexide.as.core.ui.compare.ASCompareViewerCreator"), "createViewer", shell,
					create("org.eclipse.compare.CompareConfiguration"));
			call(viewer, "setInput", create("org.eclipse.compare.structuremergeviewer.DiffNode",
					create("org.eclipse.compare.ResourceNode", left), create("org.eclipse.compare.ResourceNode", right)));
			Object sourceViewer = call(field(viewer, "fLeft"), "getSourceViewer");
			Object document = call(sourceViewer, "getDocument");
			Object text = call(sourceViewer, "getTextWidget");
			int keyword = ASEditorTest.SHAPE.indexOf("public");
			int comment = ASEditorTest.SHAPE.indexOf("A round");
			Object[] out = { call(document, "getContentType", keyword), call(document, "getContentType", comment),
					field(call(text, "getStyleRangeAtOffset", keyword), "foreground"),
					field(call(text, "getStyleRangeAtOffset", comment), "foreground") };
			call(shell, "dispose");
			return out;
		});
		// ActionScript partitioning on both; keywords coloured apart from comments.
		assertEquals("ag", seen[0]);
		assertEquals("ag", seen[1]);
		assertNotEquals(seen[2], seen[3]);
	}
}
