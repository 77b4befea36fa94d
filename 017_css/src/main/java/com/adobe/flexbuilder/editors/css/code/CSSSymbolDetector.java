/*
 * Matches CSS punctuation: a word starts with any character from fStartSymbols and has no further
 * parts, so exactly one character matches.
 */
package com.adobe.flexbuilder.editors.css.code;

import org.eclipse.jface.text.rules.IWordDetector;

public class CSSSymbolDetector implements IWordDetector 
{
	public CSSSymbolDetector() 
	{
	}

	public boolean isWordPart(char c) 
	{
		return false;
	}

	protected static String fStartSymbols= ":;\"',{}()";
	public boolean isWordStart(char c) 
	{
		if(fStartSymbols.indexOf(c) != -1)
			return true;
		else
			return false;
	}


}
