/*
 * Shared base for project indices: block-operation and close hooks do nothing by default, and two
 * helpers use a HashMap of LinkedLists as a string-keyed multimap.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.project.IProjectListener;

import java.util.HashMap;
import java.util.LinkedList;

public abstract class BaseIndex implements IIndex, IProjectListener
{
	abstract public String getIndexID();
	abstract public void beforeReset();
	
	public void beforeBlockOperation() {}
	public void afterBlockOperation() {}
	public void beforeClose() {}
	
	/**
	 * Creates the list on first use; duplicates are kept, so adding a value twice stores it twice.
	 */
	protected void addToLinkedListInHashMap(HashMap hashMap, String key, Object value)
	{
    	LinkedList matchingValues = (LinkedList)hashMap.get(key);
    	if (matchingValues == null) matchingValues = new LinkedList();
    	matchingValues.add(value);
    	hashMap.put(key, matchingValues);	    	
	}
	
	/**
	 * Removes one occurrence and drops the key once its list empties, so lookups never see an
	 * empty list; an unknown key is ignored.
	 */
	protected void removeFromLinkedListInHashMap(HashMap hashMap, String key, Object value)
	{
		LinkedList matchingValues = (LinkedList)hashMap.get(key);
		if (matchingValues != null)
		{
			matchingValues.remove(value);
			if (matchingValues.isEmpty()) 
			{
				hashMap.remove(key);
			}
			else
			{
				hashMap.put(key, matchingValues);
			}
		}	
	}	
	
}
