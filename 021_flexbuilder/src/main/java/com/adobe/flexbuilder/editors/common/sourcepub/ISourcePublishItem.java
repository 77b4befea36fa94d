/*
 * Node of the tree of resources offered for source publishing: a file or a kind of folder, with
 * its parent, children and a publish flag.
 */
package com.adobe.flexbuilder.editors.common.sourcepub;

import java.util.Iterator;

import org.eclipse.core.resources.IResource;

public interface ISourcePublishItem
{
	// Types of items
	public static final int TYPE_FILE = 1;
	/**
	 * Assigned to a folder that is not itself a classpath folder but contains .as or .mxml files
	 * somewhere below it.
	 */
	public static final int TYPE_PROJECT_PACKAGE_FOLDER = 2;
	public static final int TYPE_CLASSPATH_FOLDER = 3;
	public static final int TYPE_NONSOURCE_FOLDER = 4;

	public IResource getResource();
	public int getType();
	public ISourcePublishItem getParent();
	public boolean getIsFolder();
	public boolean getIsSourceFolder();  
	public boolean getIsClasspathFolder();
	public boolean getShouldPublish();
	public void setShouldPublish(boolean shouldPublish);
	public Iterator getChildIterator();
	public ISourcePublishItem[] getChildren();
	public Iterator getChildFileIterator();
	public Iterator getChildFolderIterator();
}
