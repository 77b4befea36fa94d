package com.adobe.flexide.as.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.apache.flex.compiler.internal.parsing.as.ASToken;
import org.apache.flex.compiler.internal.parsing.as.StreamingASTokenizer;
import org.apache.flex.compiler.internal.tree.as.LiteralNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;

/**
 * Double-clicking in ActionScript code selects the identifier under the caret.
 */
class ActionScriptDoubleClickStrategyTest
{
	/** Double-clicks the text at the offset and returns the selected text, or null. */
	private static String doubleClick(String text, int offset)
	{
		return doubleClick(new Document(text), offset);
	}

	private static String doubleClick(Document document, int offset)
	{
		String text = document.get();
		String[] selected = new String[1];
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
			new Class<?>[] { ITextViewer.class },
			(proxy, method, args) -> {
				switch (method.getName())
				{
					case "getDocument":
						return document;
					case "getSelectedRange":
						return new Point(offset, 0);
					case "setSelectedRange":
						int start = (Integer) args[0];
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
		assertEquals("shoppingCart", doubleClick(code, code.indexOf("ppingC")));
		assertEquals("Cart", doubleClick(code, code.indexOf("Cart =") + 2));
		assertEquals("_items2", doubleClick(code, code.indexOf("items2")));
	}

	/** A document whose offset information finds the string literal of its text. */
	private static class LiteralDocument extends Document implements IASDataProvider
	{
		LiteralDocument(String text)
		{
			super(text);
		}

		public ASOffsetInformation getOffsetInformation(int offset)
		{
			for (ASToken token : new StreamingASTokenizer().getTokens(new StringReader(get())))
				if (token.getText().startsWith("\""))
					return new ASOffsetInformation(offset, new LiteralNode(token, ILiteralNode.LiteralType.STRING));
			return null;
		}

		public ASOffsetInformation getOffsetInformation(int offset, int length)
		{
			return getOffsetInformation(offset);
		}
	}

	@Test
	void aWordOfAStringIsSelectedWithoutItsDelimiters()
	{
		String code = "var s:String = \"ab cd:ef\";";
		assertEquals("cd", doubleClick(new LiteralDocument(code), code.indexOf("cd") + 1));
		assertEquals("ef", doubleClick(new LiteralDocument(code), code.indexOf("ef") + 1));
	}

	@Test
	void aDottedNameIsSelectedOneSegmentAtATime()
	{
		String code = "cart.items.length";
		assertEquals("items", doubleClick(code, code.indexOf("tems")));
		assertEquals("length", doubleClick(code, code.length() - 1));
	}
}
