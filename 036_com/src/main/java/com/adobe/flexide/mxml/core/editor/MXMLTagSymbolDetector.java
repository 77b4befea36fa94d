/*
 * Detects a lone double quote or equals sign as a one-character word, since isWordPart never
 * accepts a following character.
 */
package com.adobe.flexide.mxml.core.editor;

import org.eclipse.jface.text.rules.IWordDetector;

public class MXMLTagSymbolDetector implements IWordDetector {

	protected static String fStartSymbols = "\"=";

	public boolean isWordPart(char ch) {
		return false;
	}

	public boolean isWordStart(char c) {
		if (fStartSymbols.indexOf(c) != -1) { 
			return true;
		}
		return false;
	}

}
