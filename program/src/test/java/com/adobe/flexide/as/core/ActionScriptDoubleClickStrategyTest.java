package com.adobe.flexide.as.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;

/**
 * J62: double-clicking in ActionScript code selects the identifier under the caret.
 */
class ActionScriptDoubleClickStrategyTest
{
	/** Double-clicks the text at the offset and returns the selected text, or null. */
	private static String doubleClick(String text, int offset)
	{
		Document document = new Document(text);
		String[] selected = new String[1];
		// The proxy viewer answers only the three calls the strategy makes. Any other call gets
		// null, which would throw for a primitive return type.
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
			new Class<?>[] { ITextViewer.class },
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "getDocument":
						return document;
					case "getSelectedRange":
						// The caret is an empty selection at the offset.
						return new Point(offset, 0);
					case "setSelectedRange":
						int start = (Integer) args[0];
						// This records the selected text. It stays null if the strategy never
						// selects anything.
						selected[0] = text.substring(start, start + (Integer) args[1]);
						return null;
					default:
						return null;
				}
			});
		new ActionScriptDoubleClickStrategy().doubleClicked(viewer);
		return selected[0];
	}

	@Test
	void theIdentifierUnderTheCaretIsSelected()
	{
		String code = "var shoppingCart:Cart = _items2[0];";
		// With the caret in the middle of a word, the whole word is selected.
		assertEquals("shoppingCart", doubleClick(code, code.indexOf("ppingC")));
		assertEquals("Cart", doubleClick(code, code.indexOf("Cart =") + 2));
		// Underscores and digits belong to the identifier.
		assertEquals("_items2", doubleClick(code, code.indexOf("items2")));
	}

	@Test
	void aDottedNameIsSelectedOneSegmentAtATime()
	{
		String code = "cart.items.length";
		// A dot ends a segment, so only the segment under the caret is selected.
		assertEquals("items", doubleClick(code, code.indexOf("tems")));
		assertEquals("length", doubleClick(code, code.length() - 1));
	}
}
