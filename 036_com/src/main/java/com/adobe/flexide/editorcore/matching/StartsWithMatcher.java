package com.adobe.flexide.editorcore.matching;

/**
 * Matches filter strings against matching client strings. Returns true if they
 * match. Matching strings are defined as start with the filter string.
 */

public class StartsWithMatcher extends AbstractFlexNameMatcher {

	public static final String ID="StartsWithMatcher";
	private String fPattern;
	
	/**
	 * When matching ignores case, only the input is lowercased here, because initFilterString has
	 * already lowercased the pattern.
	 */
	public boolean matches(String test) {
		if (isCaseSensitve()) {
			return test.startsWith(fPattern);
		} else {
			return test.toLowerCase().startsWith(fPattern);
		}
	}


	public void initFilterString(String filter) {
		fPattern= isCaseSensitve() ? filter : filter.toLowerCase();
		
	}

	
	public String getId() {	
		return ID;
	}	

}
