/*
 * Flattens an ActionScriptSearchResult into one sorted list of matches for the table layout,
 * dropping any match that appears under more than one element.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.search.ActionScriptMatch;
import com.adobe.flexide.as.core.search.ActionScriptSearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.text.Match;

public class TableSearchContentProvider  implements IStructuredContentProvider 
{

	public class MatchComparator implements Comparator<Match>
	{
		/**
		 * The tie branch compares the same qualified names again, so equal names yield 0; a null
		 * name on either side, or a non-ActionScriptMatch, yields -1.
		 */
		public int compare(Match o1, Match o2) 
		{
			if(o1 instanceof ActionScriptMatch && o2 instanceof ActionScriptMatch)
			{
				String packageName = ((ActionScriptMatch)o1).getQualifiedName();
				String otherPackageName = ((ActionScriptMatch)o2).getQualifiedName();
				if(packageName != null && otherPackageName != null)
				{
					int result = packageName.compareTo(otherPackageName);
					switch(result)
					{
					case 0:
						String containerName = ((ActionScriptMatch)o1).getQualifiedName();
						String otherContainerName = ((ActionScriptMatch)o2).getQualifiedName();
						if(containerName != null && otherContainerName != null)
						{
							return containerName.compareTo(otherContainerName);
						}
						return -1;
					default:
						return result;
					}
				}
			}
			return -1;
		}
		
	}
	/**
	 * Tracks matches already listed during one getElements call so a repeated match is added only
	 * once.
	 */
	private HashSet<Match> fElementMap = new HashSet<Match>();
	
	public Object[] getElements(Object inputElement) 
	{
		if(inputElement instanceof ActionScriptSearchResult)
		{
			Object[] elements = ((ActionScriptSearchResult)inputElement).getElements();
			ArrayList<Match> list = new ArrayList<Match>();
			// Cleared on every call so matches from an earlier result cannot hide ones in the new
			// result.
			fElementMap.clear();
			
			for(int i=0; i<elements.length; i++)
			{
				Match[] matches = ((ActionScriptSearchResult)inputElement).getMatches(elements[i]);
				for(int m=0; m<matches.length; m++)
				{
					if(fElementMap.contains(matches[m]) == false)
					{
						list.add(matches[m]);
						fElementMap.add(matches[m]);
					}
				}
			}
			
			// Sorted by qualified name, so the table rows come out in name order.
			Collections.sort(list, new MatchComparator());
			return list.toArray();
		}
		// Any input other than an ActionScriptSearchResult shows an empty table.
		return new Object[0];
	}

	public void dispose() {
		fElementMap.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		fElementMap.clear();
	}

}
