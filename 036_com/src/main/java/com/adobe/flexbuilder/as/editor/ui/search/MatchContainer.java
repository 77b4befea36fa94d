/*
 * Groups the matches that share one qualified name for the search tree, keeps them sorted by
 * offset and supplies the node's name, icon and child count.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.TreeSet;

import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.graphics.Image;

public class MatchContainer {

	/**
	 * Sorted by ActionScriptMatchComparator, so matches with the same offset collapse into one
	 * entry.
	 */
	private TreeSet<Match> fMatches;
	private String fName;
	private ASType fType;
	private Image fImage;
	
	
	public MatchContainer(String fPackageName) 
	{
		fName = fPackageName;
		fMatches = new TreeSet<Match>(new ActionScriptMatchComparator());
	}

	public ASType getType() {
		return fType;
	}

	public void setType(ASType fType) {
		this.fType = fType;
	}

	public void setImage(Image image)
	{
		fImage  = image;
	}
	public Image getImage()
	{
		// Class and interface types use shared images looked up by key; any other type, including
		// a null type, falls back to the image set through setImage.
		if(fType == ASType.CLASS)
		{
			return FlexImageDatabase.get("class");
		}
		else if(fType == ASType.INTERFACE)
		{
			return FlexImageDatabase.get("interface");
		}
		return fImage;
	}
	
	public String getName() {
		return fName;
	}
	
	@Override
	public int hashCode()
	{
		return fName.hashCode();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Equality is by name only, matching hashCode, so two containers with the same name count
		// as one in hash-based collections.
		if(obj instanceof MatchContainer)
		{
			if(fName.compareTo(((MatchContainer)obj).fName) == 0)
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
		fMatches.add(match);
	}
	
	public Match[] getMatches()
	{
		// Returns a new array in offset order; adding to it does not change the container.
		return fMatches.toArray(new Match[0]);
	}
}
