/*
 * Decides whether a string may serve as an identifier: it must be non-null, non-empty, not in the
 * shared keyword set, start with '$', '_' or a letter, and continue with '$', '_', letters or
 * digits, all at code points up to 0xff.
 */
package com.adobe.flexbuilder.axis2.utils;

public class DCDServiceKeywordAnalyzer implements IDCDServiceKeywordAnalyzer {

	/***************************************************************************
	 * Methods
	 **************************************************************************/

	public synchronized boolean isKeyword(String identifierName) {
		return IDCDServiceKeywordConstants.KEYWORD_SET.contains(identifierName);
	}

	public synchronized String[] getAllKeywords() {
		// Returns the shared constant array itself, so a caller writing into it changes it for
		// everyone.
		return IDCDServiceKeywordConstants.KEYWORDS;
	}

	public boolean isValidIdentifierPart(char ch) {
		switch (ch) {
		case '$':
		case '_':
			return true;
		default:
			// The 0xff bound keeps only Latin-1 characters: 'é' (0xe9) passes, Greek 'α' (0x3b1)
			// fails.
			if ( Character.isLetterOrDigit(ch) && ch <= 0xff )
			{
				return true;
			}
		}
		return false;
	}

	public boolean isValidIdentiferStart(char ch) {
		switch (ch) {
		case '$':
		case '_':
			return true;
		default:
			if (Character.isLetter(ch) && ch <= 0xff) {
				return true;
			}
		}
		return false;
	}

	public boolean isValidIdentifierName(String identifierName) {
		if (identifierName == null) {
			return false;
		}
		if (identifierName.length() == 0) {
			return false;
		}
		// The keyword lookup is an exact match, so a differently cased spelling is not caught
		// here.
		if (isKeyword(identifierName)) {
			return false;
		}
		if (!isValidIdentiferStart(identifierName.charAt(0))) {
			return false;
		}
		for (int i = 1; i < identifierName.length(); i++) {
			if (!isValidIdentifierPart(identifierName.charAt(i))) {
				return false;
			}
		}
		return true;
	}

}
