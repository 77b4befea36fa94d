/*
 * Collects SWC paths from lists of excluded-SWC info so callers can ask whether a path is
 * excluded. Each call appends to what is already held and keeps duplicates. Null or empty input is
 * ignored.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexide.designitems.types.DesignModeExcludedSWCInfo;

import java.util.ArrayList;

public class DesignModeExcludedSWCDetails
{
	private ArrayList<String> excludedSWCNames;
	
	public DesignModeExcludedSWCDetails()
	{
		excludedSWCNames = new ArrayList<String>();
	}
	
	public void addExcludedSWCDetails(ArrayList<DesignModeExcludedSWCInfo> excludedSWCDetails)
	{
		if(excludedSWCDetails == null || excludedSWCDetails.size() == 0)
			return;
		
		if(excludedSWCNames == null)
			excludedSWCNames = new ArrayList<String>();
		
		for(DesignModeExcludedSWCInfo info : excludedSWCDetails)
		{
			excludedSWCNames.add(info.getSWCPath());
		}
	}
	
	public boolean shouldDesignModeExcludeThisSWC(String itemToCheck)
	{
		// Exact, case-sensitive string match against the stored getSWCPath values.
		return excludedSWCNames.contains(itemToCheck);
	}
}
