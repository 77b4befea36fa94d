/*
 * Tries a list of matchers in the order they were added, and getId reports which one matched on
 * the last matches call.
 */
package com.adobe.flexide.editorcore.matching;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeFlexNameMatcher implements IFlexNameMatcher {

	protected List<IFlexNameMatcher> fMatchers = new LinkedList<IFlexNameMatcher>();;	
	protected String fId;
	protected String fFilter;

	public void addMatcher(IFlexNameMatcher matcher) {
		fMatchers.add(matcher);
	}


	/**
	 * An empty name matches without consulting any matcher and is reported as the
	 * StartsWithMatcher ID. Otherwise the first matcher that matches wins and later ones are not
	 * tried.
	 */
	public boolean matches(String name) {
		assert name != null;
		if (name.length() == 0) {
			fId = StartsWithMatcher.ID;
			return true;
		}

		Iterator<IFlexNameMatcher> i = fMatchers.iterator();
		IFlexNameMatcher matcher;
		while (i.hasNext()) {
			matcher = i.next();
			if (matcher.matches(name)) {
				fId = matcher.getId();
				return true;
			}
		}
		fId = IFlexNameMatcher.ID_NOMATCH;
		return false;
	}

	
	/**
	 * Only matchers already added receive the filter, so matchers must be added before this call.
	 */
	public void setFilter(String filter, boolean isCaseSensitive) {
		this.fFilter=filter;
		for (IFlexNameMatcher matcher : fMatchers) {		
			matcher.setFilter(filter, isCaseSensitive);
		}		

	}



	public String getId() {		
		return fId;
	}
	
	public String getFilterString() {
		return fFilter;
	}
	


}
