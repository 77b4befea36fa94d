package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import java.util.ArrayList;
import java.util.List;

/**
 * A collector that keeps every occurrence found, in the order found.
 */
public class SearchCollector extends CollectorAdapter
{
	private final List<IOccurrence> fResults = new ArrayList<IOccurrence>();

	@Override
	public boolean addOccurrence(IOccurrence result)
	{
		fResults.add(result);
		// Every occurrence is kept; none is ever rejected.
		return true;
	}

	/**
	 * @return the occurrences found so far
	 */
	public IOccurrence[] getResults()
	{
		// A copy: occurrences added later do not change the returned array.
		return fResults.toArray(new IOccurrence[fResults.size()]);
	}
}
