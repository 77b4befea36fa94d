/*
 * Word detector that treats the quote and equals characters as one-character symbols inside tags.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * MXML Tag Symbol Detector
 */
public class MXMLTagSymbolDetector implements IWordDetector
{
	protected static String fStartSymbols = "\"=";

	public MXMLTagSymbolDetector()
	{
	}
	
	public boolean isWordPart(char c)
	{
		// No character continues a word, so each detected word is exactly one start symbol long.
		return false;
	}
	
	public boolean isWordStart(char c)
	{
		if(fStartSymbols.indexOf(c) != -1)
			return true;
			
		return false;
	}
}
