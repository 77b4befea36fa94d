/*
 * Stores an array of paths as repeated items, each with one "path" attribute. One shared
 * PathSetting is filled before each item is written and read back after each item is read.
 */
package com.adobe.flexbuilder.project.persist;

import org.eclipse.core.runtime.IPath;

/**
 * ArraySetting for an array of {@link IPath} objects
 * 
 */
public class PathArraySetting extends ArraySetting<IPath> {


	public PathArraySetting(String tagName, String itemName, boolean fIsOptional)
	{
		super(tagName, itemName, fIsOptional);
	}
	
	protected AttrSetting[] getAttributes() 
	{
		return new AttrSetting[]{ itemPath };
	}

	/**
	 * mayBeNull is false, so an item without a path attribute makes read throw.
	 */
	PathSetting itemPath = new PathSetting("path", false);

	protected IPath[] createArray(int size) 
	{
		return new IPath[size];
	}

	protected void beforeWriteItem(int index) 
	{
		itemPath.value = value[index];
	}

	protected void afterReadItem(int index) 
	{
		value[index] = itemPath.value;
	}
}
