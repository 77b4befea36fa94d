/*
 * Groups the matches of one package for the search tree, splitting them into MatchContainers keyed
 * by each match's qualified name; identity is the package name alone.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.search.ActionScriptMatch;

import java.util.HashMap;

import org.eclipse.search.ui.text.Match;

public class PackageContainer {

	/**
	 * Keyed by qualified name; every container in it holds at least one match, since containers
	 * are created only inside addMatch.
	 */
	private HashMap<String, MatchContainer> fMatches;
	private String fName;
	private String fContext;
	
	
	public PackageContainer(String fPackageName, String context) {
		fName = fPackageName;
		fContext = context;
		fMatches = new HashMap<String, MatchContainer>();
	}

	public String getName() {
		return fName;
	}
	
	public String getContext()
	{
		return fContext;
	}
	
	@Override
	public int hashCode()
	{
		return fName.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof PackageContainer)
		{
			if(fName.compareTo(((PackageContainer)obj).fName) == 0)
				return true;
			return false;
		}
		return super.equals(obj);
	}

	public int getChildCount()
	{
		return fMatches.size();
	}
	
	public void addMatch(Match match)
	{
		// Every match passed here must be an ActionScriptMatch, or the cast throws
		// ClassCastException.
		String name = ((ActionScriptMatch)match).getQualifiedName();
		Object existing = fMatches.get(name);
		if(existing == null)
		{
			// The first match for a name fixes the container's type and image; later matches with
			// that name are only appended.
			MatchContainer container = new MatchContainer(((ActionScriptMatch)match).getQualifiedName());
			container.setType(((ActionScriptMatch)match).getContainingDefinitionType());
			container.setImage(((ActionScriptMatch)match).getImage());
			container.addMatch(match);
			fMatches.put(name, container);
		}
		else
		{
			((MatchContainer)existing).addMatch(match);
		}
	}
	
	public MatchContainer[] getMatchContainers() {
		// HashMap values come back in no defined order.
		return fMatches.values().toArray(new MatchContainer[0]);
	}

}
