package com.adobe.flexbuilder.editors.css;

import org.eclipse.jface.text.rules.IWordDetector;

public class CSSSymbolDetector implements IWordDetector 
{
    /** Start symbols */
    protected static String  fStartSymbols= ":;\"',{}()";
	
    
	public CSSSymbolDetector() {}
	
	/*
	 * @see IWordDetector#isWordStart
	*/
	public boolean isWordStart(char c) 
	{
		// Each listed character is a complete one-character word; since isWordPart is always
		// false, a word never grows past its first character.
		if( fStartSymbols.indexOf(c) != -1 )
			return true;

		return false;
	}

	/*
	 * @see IWordDetector#isWordPart
	*/
	public boolean isWordPart(char c) 
	{
		return false; //we don't want any of the word parts
	}
}
