/*
 * Stores the filter and the case flag for concrete matchers, then passes the filter to the
 * subclass hook initFilterString.
 */
package com.adobe.flexide.editorcore.matching;

/**
 * Abstract class to implement common functionality for prefix matchers
 */
public abstract class AbstractFlexNameMatcher implements IFlexNameMatcher {
	private boolean fIsCaseSensitive;
	private String fFilterString;

	public void setFilter(String filter, boolean isCaseSensistive) {
		assert filter != null;		
		// The flag is set before the hook runs so that subclasses can read isCaseSensitve() inside
		// it.
		fIsCaseSensitive = isCaseSensistive;	
		fFilterString=filter;
		initFilterString(filter);		
	}
	
	public String getFilterString(){
		return fFilterString;		
	}

	protected abstract void initFilterString(String filter);

	public final boolean isCaseSensitve() {
		return fIsCaseSensitive;	
	}

}
