package com.adobe.flexide.editorcore.matching;

public interface IFlexNameMatchingClient {
	


	public String getMatcherId();

	/**
	 * @param nameMatcher 
	 */
	public boolean matches(IFlexNameMatcher nameMatcher);

	/**
	 * Gets the Name Matcher associated with this object
	 */
	public IFlexNameMatcher getMatcher();

}
