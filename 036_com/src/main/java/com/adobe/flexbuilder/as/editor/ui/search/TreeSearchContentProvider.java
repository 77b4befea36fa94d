/*
 * Builds the tree layout: getElements regroups the result's matches into PackageContainers, each
 * holding MatchContainers of the matches themselves. The provider keeps the current result and a
 * sorted map of package nodes, rebuilt from scratch on each getElements call and emptied on input
 * change and dispose.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.search.ActionScriptMatch;
import com.adobe.flexide.as.core.search.ActionScriptSearchResult;

import java.util.Comparator;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.Match;

public class TreeSearchContentProvider  implements ITreeContentProvider 
{

	/**
	 * Compares package containers by name and string keys as strings; any other pair counts as
	 * equal.
	 */
	private class MatchContainerComparator implements Comparator<Object>
	{
		public int compare(Object o1, Object o2) 
		{
			if(o1 instanceof PackageContainer && o2 instanceof PackageContainer)
			{
				return ((PackageContainer)o1).getName().compareTo(((PackageContainer)o2).getName());
			}
			else if(o1 instanceof String && o2 instanceof String)
			{
				return ((String)o1).compareTo((String)o2);
			}
			
			return 0;
		}
		
	}
	
	private ActionScriptSearchResult fResult;
	/**
	 * Keyed by package name plus package context, so the same package name under two contexts gets
	 * two separate nodes; keys stay sorted by the comparator.
	 */
	private TreeMap<String, PackageContainer> fContainers;
	
	public TreeSearchContentProvider()
	{
		fContainers = new TreeMap<String, PackageContainer>(new MatchContainerComparator());		
	}
	public Object[] getChildren(Object parentElement) 
	{
		if(parentElement instanceof PackageContainer)
		{
			return ((PackageContainer)parentElement).getMatchContainers();
		}
		else if(parentElement instanceof MatchContainer)
		{
			return ((MatchContainer)parentElement).getMatches();
		}
		return new Object[0];
	}

	/**
	 * No parent links are kept, so the viewer cannot walk up from a node.
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Both container kinds always report children; each is created only as a match is added, so it
	 * holds at least one.
	 */
	public boolean hasChildren(Object element) {
		if(element instanceof PackageContainer || element instanceof MatchContainer)
			return true;
		return false;
	}

	public Object[] getElements(Object inputElement) 
	{
		if(inputElement instanceof ActionScriptSearchResult)
		{
			fResult = (ActionScriptSearchResult)inputElement;
			// Rebuilt on every call so stale packages from an earlier result are dropped.
			fContainers.clear();
			Object[] elements = ((ActionScriptSearchResult)inputElement).getElements();
			for(int i=0; i<elements.length; i++)
			{
				Match[] matches = fResult.getMatches(elements[i]);
				for(int t=0; t<matches.length; t++)
				{
					// Each match must be an ActionScriptMatch; its package name and context are
					// joined into the map key.
					String packageName = ((ActionScriptMatch)matches[t]).getPackageName()+((ActionScriptMatch)matches[t]).getPackageContext();
					if(fContainers.containsKey(packageName) == false)
					{
						fContainers.put(packageName, new PackageContainer(((ActionScriptMatch)matches[t]).getPackageName(), ((ActionScriptMatch)matches[t]).getPackageContext()));
					}
					fContainers.get(packageName).addMatch(matches[t]);
				}
			}
			// Package nodes come back sorted by their combined key.
			return fContainers.values().toArray();
		}
		return new Object[0];
	}

	public void dispose() {
		fContainers.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fContainers.clear();
	}

}
