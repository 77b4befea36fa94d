package com.adobe.flexide.editorcore.matching;

import java.util.regex.Pattern;

/**
 * Matches elements against a regular expression. The filter pattern may contain
 * * and ? wildcards
 */
public class RegExMatcher extends StartsWithMatcher {
	public static final String ID = "RegExMatcher";

	private Pattern fPattern;

	public boolean matches(String test) {
		if (fPattern == null) {
			return super.matches(test);
		}
		return fPattern.matcher(test).matches();
	}

	
	/**
	 * Builds a regex from the filter: dots are escaped, runs of '*' become ".*", and runs of '?'
	 * become ".?". ".*" is appended, so "a*b" becomes "a.*b.*".
	 */
	public void initFilterString(String filter) {
		super.initFilterString(filter);
		fPattern = null;
		if (filter.length() > 0) {
			try {
				filter = filter.replaceAll("\\.", "\\\\."); //$NON-NLS-1$ //$NON-NLS-2$
				filter = filter.replaceAll("(\\*)+", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
				filter = filter.replaceAll("(\\?)+", ".?"); //$NON-NLS-1$ //$NON-NLS-2$
				if (!filter.endsWith(".*")) { //$NON-NLS-1$
					filter = filter + ".*"; //$NON-NLS-1$
				}
				fPattern = Pattern.compile(filter, isCaseSensitve() ? 0
						: Pattern.CASE_INSENSITIVE);
			} catch (Exception ex) {
				fPattern = null; // just be safe
			}
		}
	}

	public String getId() {
		return ID;
	}
}
