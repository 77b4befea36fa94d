/*
 * Orders resources or publish items so that folders come before files and names sort
 * alphabetically, ignoring case.
 */
package com.adobe.flexbuilder.editors.common.sourcepub;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;

/**
 * Used to sort folder members before publish items are built from them.
 */
public class FileFolderComparator implements Comparator
{
	// Compares two files or folders by putting all folders before files and
	// alphabetizing
	public int compare(Object item1, Object item2)
	{
		IResource res1 = getResource(item1);
		IResource res2 = getResource(item2);

		if (res1.getType() == IResource.FOLDER
				&& res2.getType() == IResource.FILE)
			return -1;
		if (res1.getType() == IResource.FILE
				&& res2.getType() == IResource.FOLDER)
			return 1;
		// Two folders, two files, or any other type pair fall through to a case-insensitive name
		// compare. For example, "a.as" sorts before "B.as".
		return res1.getName().compareToIgnoreCase(res2.getName());
	}

	private IResource getResource(Object item)
	{
		if (item instanceof IResource)
			return (IResource)item;
		if (item instanceof ISourcePublishItem)
			return ((ISourcePublishItem)item).getResource();
		assert false;
		return null;
	}
}
