package com.adobe.flexide.mxml.core.ui.compare;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Comparing two MXML files: the compare viewer the MXML viewer creator makes partitions both
 * sides as MXML and colors them.
 */
class MXMLCompareViewerTest
{
	private static final String LEFT =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
		+ "\t<fx:Script>\n"
		+ "\t\t<![CDATA[\n"
		+ "\t\t\tprivate var count:int = 1;\n"
		+ "\t\t]]>\n"
		+ "\t</fx:Script>\n"
		+ "\t<!-- the button -->\n"
		+ "\t<s:Button id=\"b1\" label=\"One\"/>\n"
		+ "</s:Application>\n";

	@Test
	void bothSidesArePartitionedAndColoredAsMXML() throws Exception
	{
		Object left = projectFile("mxmlCompare", "Left.mxml", LEFT);
		Object right = projectFile("mxmlCompare", "Right.mxml", LEFT.replace("\"One\"", "\"Two\""));

		Object[] result = ui(() -> {
			Object display = callStatic("org.eclipse.swt.widgets.Display", "getDefault");
			Object shell = create("org.eclipse.swt.widgets.Shell", display);
			Object config = create("org.eclipse.compare.CompareConfiguration");
			Object viewer = call(create("com.adobe.flexide.mxml.core.ui.compare.MXMLCompareViewerCreator"),
				"createViewer", shell, config);
			Object input = create("org.eclipse.compare.structuremergeviewer.DiffNode",
				create("org.eclipse.compare.ResourceNode", left), create("org.eclipse.compare.ResourceNode", right));
			call(viewer, "setInput", input);
			Object sourceViewer = call(field(viewer, "fLeft"), "getSourceViewer");
			Object document = call(sourceViewer, "getDocument");
			String text = (String) call(document, "get");
			int tag = text.indexOf("s:Button");
			int comment = text.indexOf("the button");
			int script = text.indexOf("private var");
			Object styled = call(sourceViewer, "getTextWidget");
			Object[] seen = { viewer.getClass().getName(),
				call(document, "getContentType", tag), call(document, "getContentType", comment),
				call(document, "getContentType", script),
				call(call(styled, "getStyleRangeAtOffset", tag), "toString"),
				call(call(styled, "getStyleRangeAtOffset", comment), "toString") };
			call(shell, "dispose");
			return seen;
		});

		assertEquals("com.adobe.flexide.mxml.core.ui.compare.MXMLCompareViewer", result[0]);
		// tag, comment body, CDATA body of a script outside a Flex project
		assertEquals("t", result[1]);
		assertEquals("c", result[2]);
		assertEquals("cd", result[3]);
		String tagStyle = (String) result[4];
		String commentStyle = (String) result[5];
		assertTrue(tagStyle.contains("foreground"), tagStyle);
		assertNotEquals(tagStyle.substring(tagStyle.indexOf("foreground")),
			commentStyle.substring(commentStyle.indexOf("foreground")));
	}

	/**
	 * The user edits the left side, and the compare framework sets that document on the pane
	 * again: the edited text is colored from what it now holds.
	 */
	@Test
	void anEditedSideSetAgainIsColoredFromItsNewText() throws Exception
	{
		Object left = projectFile("mxmlCompare", "Left2.mxml", LEFT);
		Object right = projectFile("mxmlCompare", "Right2.mxml", LEFT.replace("\"One\"", "\"Two\""));

		String[] styles = ui(() -> {
			Object display = callStatic("org.eclipse.swt.widgets.Display", "getDefault");
			Object shell = create("org.eclipse.swt.widgets.Shell", display);
			Object config = create("org.eclipse.compare.CompareConfiguration");
			call(config, "setLeftEditable", true);
			Object viewer = call(create("com.adobe.flexide.mxml.core.ui.compare.MXMLCompareViewerCreator"),
				"createViewer", shell, config);
			call(viewer, "setInput", create("org.eclipse.compare.structuremergeviewer.DiffNode",
				create("org.eclipse.compare.ResourceNode", left), create("org.eclipse.compare.ResourceNode", right)));
			Object sourceViewer = call(field(viewer, "fLeft"), "getSourceViewer");
			Object document = call(sourceViewer, "getDocument");
			call(document, "replace", ((String) call(document, "get")).indexOf("\t<s:Button"), 0, "\t<s:Label id=\"l1\" text=\"A\"/>\n");
			call(sourceViewer, "setDocument", document);
			String text = (String) call(document, "get");
			Object styled = call(sourceViewer, "getTextWidget");
			String[] seen = { String.valueOf(call(styled, "getStyleRangeAtOffset", text.indexOf("s:Label"))),
				String.valueOf(call(styled, "getStyleRangeAtOffset", text.indexOf("s:Button"))) };
			call(shell, "dispose");
			return seen;
		});

		assertTrue(styles[0].contains("foreground"), styles[0]);
		assertTrue(styles[1].contains("foreground"), styles[1]);
	}
}
