package com.adobe.flexide.editorcore.matching;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;

/**
 * Matches filter strings against matching client strings. Returns true if they
 * match. Matching strings are defined as one whose Camel letters match the
 * filter char for char. When
 * computing matching strings number get a wildcard '*' if they don't match the
 * filter digit exactly. This is in order to make TL characters following a
 * number to be matches by the matcher e.g. "a2tx" should be matched by filter
 * "a2t*" but not by "a2*"
 * 
 */
public class CamelCaseMatcher extends AbstractFlexNameMatcher {

	public static final String ID="CamelCaseMatcher";
	private char[] fPattern;
	
	/**
	 * Matching is always exact by character, whatever the case-sensitivity setting.
	 */
	public void initFilterString(String filter) {
		assert filter != null;
		fPattern = filter.toCharArray();
	}

	public boolean matches(String input) {
		// an empty filter matches no elements
		if (fPattern == null || fPattern.length == 0) {
			return false;
		}
		
		char[] test=input.toCharArray();
		int iPattern = 0;
		int iTest = 0;
		int patternLen = fPattern.length;
		char patternChar;
		int testLen = test.length;
		char testChar;

		IASIdentifierAnalyzer analyzer = CMFactory.getASIdentifierAnalyzer();
		
		// 1. first char has to exactly match our filter pattern
		if (fPattern[iPattern] != test[iTest]) {
			return false;
		}

		// Both indexes advance together. Matching succeeds once every filter character has been
		// used, even if input is left over, so "gT" matches "getText".
		while (true) {

			iPattern++;
			iTest++;
			// did we reach an end of either pattern or test array?
			if (iPattern == patternLen) {
				return true;
			} else if (iTest == testLen) {
				return false;
			} else {
				patternChar = fPattern[iPattern];
				testChar = test[iTest];

				// 2. when filter char does not match element test char
				if (patternChar != testChar) {

					// first, check if current element char is a non identifier char
					if (!analyzer.isValidIdentifierPart(testChar)) {
						return false;
					}

					// skip all upcoming chars and number until a :
					// a) a camelcase letter
					// b) a number or :

					while (true) {
						// did we reach an end of test array?
						if (iTest == testLen) {
							return false;
						}

						// get next upcoming test char
						testChar = test[iTest];

						// when current test char is a number if it matches the
						// filter char
						if (Character.isDigit(testChar)) {
							if (patternChar == testChar) {
								// corresponding char in filter char.
								break;
							}
							// otherwise continue skipping all chars/numbers
							// until we find our filter char again
							iTest++;
						}

						// if test char is uppercase it has to match our pattern
						// char
						else if (!Character.isUpperCase(testChar)) {
							// Current char is not uppercase. Either we have
							// several consecutive uppercase chars
							// (which should be considered a single block word)
							// or a scanned character would have
							// been a match anyway and so we would not have
							// skipped segments to determine the
							// next wouldbe match char.
							iTest++;
						} else if (patternChar != testChar) {
							return false;
						} else {
							break;
						}
					}
				}

			}

		}

	}
	
	public String getId() {
		return ID;
	}
}
