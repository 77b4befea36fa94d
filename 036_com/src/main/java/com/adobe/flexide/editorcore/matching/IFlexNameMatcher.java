package com.adobe.flexide.editorcore.matching;

/**
 * Can calculate whether two strings match. These strings have to be Flex element names
 */

public interface IFlexNameMatcher {
	/**
	 * Names which string of an element is matched.
	 */
	enum MatchType {
		DISPLAY_STRING,
		REPLACEMENT_STRING
	};

	/**
	 * The id reported when no child matcher matched.
	 */
	public static final String ID_NOMATCH = "nomatch";
	
	/**
	 * constant which identifies the matcher, usually which matched in a
	 * composite matcher
	 */
	public String getId();

	/**
	 * Filter string which is used by matcher to match {@link #matches(String)}
	 */	
	public void setFilter(String filter, boolean isCaseSensitive);
	
	/**
	 * Returns the Filter string used by this matcher
	 */
	public String getFilterString();
	
	/**
	 * Determines if the input string matches the filter string
	 * 
	 * @param input
	 *            The string to test against the Filter String
	 * @return true, if the input matches the Filter string
	 */
	public boolean matches(String input);

}
