/*
 * Scanner rule that matches a run of one or more characters from a fixed set and returns the given
 * token, or returns Token.UNDEFINED after restoring the scanner position.
 */
package com.adobe.flexide.editorcore.color;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Defines a simple rule that scans for characters and
 * returns a token if found.
 */
public class CharacterSetRule implements IRule {
	 
	char[] characters;
	IToken token;
	
	public CharacterSetRule(char[] characters, IToken token) {
		this.characters = characters;
		this.token = token;
	}

	/**
	 * Example with set {'+','-'} and input "+-x": both signs are consumed, x is read then unread,
	 * and the token is returned.
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		char c = (char)scanner.read();
		if (isMatch(c)) {
			while (isMatch(c = (char)scanner.read())) {
			}
			scanner.unread();
			return token;
		}
		scanner.unread();
		return Token.UNDEFINED;
	}
	
	protected boolean isMatch(char c) {
		for (int i = 0; i < characters.length; i++) {
			if (c == characters[i]) {
				return true;
			}
		}
		return false;
	}
}
