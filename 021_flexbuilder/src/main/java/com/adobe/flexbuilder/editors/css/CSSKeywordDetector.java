package com.adobe.flexbuilder.editors.css;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects the CSS @-directives (such as @import, @media and @font-face): a word starts with '@'
 * and goes on with letters, digits and '-'.
 */
public class CSSKeywordDetector implements IWordDetector
{
	public boolean isWordStart(char c)
	{
		return c == '@';
	}

	public boolean isWordPart(char c)
	{
		// Letters and digits are Unicode-wide, not ASCII only.
		return Character.isLetterOrDigit(c) || c == '-';
	}
}
