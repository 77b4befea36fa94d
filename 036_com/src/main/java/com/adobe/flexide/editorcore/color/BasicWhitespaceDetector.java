/*
 * Any character that Character.isWhitespace accepts counts as whitespace for rule scanners.
 */
package com.adobe.flexide.editorcore.color;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class BasicWhitespaceDetector implements IWhitespaceDetector {
	
	public boolean isWhitespace(char character) {
		return Character.isWhitespace(character);
	}
}
