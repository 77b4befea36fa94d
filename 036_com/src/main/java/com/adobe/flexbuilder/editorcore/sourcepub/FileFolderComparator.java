package com.adobe.flexbuilder.editorcore.sourcepub;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;

/**
 *   Compare two objects (each of which may be IResource objects or
 * ISourcePublishItem objects).  Folders sort to the top, files to the
 * bottom, and items of the same type are alphabetized.
 */
public class FileFolderComparator implements Comparator<Object>
{
	/**
	 * Folders sort before files. Otherwise names are compared ignoring case. Any other argument
	 * type yields null from getResource and a NullPointerException here.
	 */
	public int compare(Object o1, Object o2)
	{
		// These objects might be ISourcePublishItems instead of IResources...
		IResource r1 = getResource(o1);
		IResource r2 = getResource(o2);

		// Folders always sort to the top
		if (r1.getType() == IResource.FOLDER && r2.getType() == IResource.FILE)
			return -1;
		if (r1.getType() == IResource.FILE && r2.getType() == IResource.FOLDER)
			return 1;
		
		return r1.getName().compareToIgnoreCase(r2.getName());
	}
	
	private IResource getResource(Object obj)
	{
		if (obj instanceof IResource)
			return (IResource)obj;
		else if (obj instanceof ISourcePublishItem)
			return ((ISourcePublishItem)obj).getResource();
		assert(false);
		return null;
	}	
}
