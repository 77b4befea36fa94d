/*
 * Rule-based scanner that turns TextStyleSpecs into tokens whose colors come from a shared
 * GraphicsManager, and lets subclasses skip ahead in the text.
 */
package com.adobe.flexide.editorcore.color;

import com.adobe.flexbuilder.editors.derived.utils.NamedTextAttribute;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.Color;

public class ManagedRuleBasedScanner extends RuleBasedScanner
{
	private GraphicsManager graphicsManager;

	public ManagedRuleBasedScanner( GraphicsManager graphicsManager )
	{
		this.graphicsManager = graphicsManager;
	}

	/**
	 * A null foreground or background in the spec becomes a null Color; the spec name travels with
	 * the attribute.
	 */
	protected IToken getToken(TextStyleSpec style) {
		Color foreground = graphicsManager.getColor(style.getForeground());
		Color background = graphicsManager.getColor(style.getBackground());
		int swtStyle = style.getSWTStyle();
		return new Token(new NamedTextAttribute(foreground, background, swtStyle, style.getName()));
	}

	// Skips the given number of characters and invalidates the cached column
	protected void readAhead(int chars)
	{
		// RuleBasedScanner treats a column of -1 as undefined, so the next getColumn recounts from
		// the new offset.
		fOffset += chars;
		fColumn = -1;
	}

}
