package com.adobe.flexbuilder.codemodel.scanner;

import com.adobe.flexbuilder.codemodel.css.ICSSToken;

import java.io.Reader;

/**
 * Splits CSS text into tokens.
 */
public interface ICSSTokenizer
{
	/**
	 * Takes the CSS text from a reader, such as DocumentReader, instead of a String.
	 */
	public ICSSToken[] getTokens(Reader reader);

	public ICSSToken[] getTokens(String cssString);
}
