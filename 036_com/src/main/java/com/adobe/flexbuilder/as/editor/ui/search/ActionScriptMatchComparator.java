/*
 * Orders search matches by ascending offset when both are ActionScriptMatch instances; any other
 * pair compares equal, so a TreeSet using this comparator keeps only one of two equal-comparing
 * matches.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.search.ActionScriptMatch;

import java.util.Comparator;

import org.eclipse.search.ui.text.Match;

class ActionScriptMatchComparator implements Comparator<Match>
{
	public int compare(Match o1, Match o2)
	{
		if(o1 instanceof ActionScriptMatch && o2 instanceof ActionScriptMatch)
		{
			if(((ActionScriptMatch)o1).getOffset() > ((ActionScriptMatch)o2).getOffset())
				return 1;
			else if(((ActionScriptMatch)o1).getOffset() < ((ActionScriptMatch)o2).getOffset())
				return -1;
			return 0;
		}
		
		return 0;
	}

}
