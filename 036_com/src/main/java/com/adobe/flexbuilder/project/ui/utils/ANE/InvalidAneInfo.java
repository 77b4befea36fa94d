package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

/**
 * Holds one invalid ANE with the display contexts, platforms and working copy in which it is
 * invalid. All fields start as null until set.
 */
public class InvalidAneInfo
{
	private IPath anePath;
	private ArrayList<ANEpathControl.DisplayContext> displayContexts;
	private ArrayList<String> platforms;
	private ANEInfoWorkingCopy workingCopyObject;
	
	/**
	 * Return the IPath object containing the path of the invalid ane
	 * @return IPath anePath
	 */
	public IPath getAnePath()
	{
		return anePath;
	}
	
	/**
	 * Set the path of the invalid ane
	 * @param anePath
	 */
	public void setAnePath(IPath anePath)
	{
		this.anePath = anePath;
	}
	
	/**
	 * The array of displayContext in which ane is invalid
	 * @return ArrayList<DisplayContext> displayContexts
	 */
	public ArrayList<ANEpathControl.DisplayContext> getDisplayContexts()
	{
		return displayContexts;
	}
	
	/**
	 *  Set the array of displayContext in which the ane is invalid
	 * @param displayContexts
	 */
	public void setDisplayContexts(ArrayList<ANEpathControl.DisplayContext> displayContexts)
	{
		this.displayContexts = displayContexts;
	}
	
	/**
	 * 	Return the platforms in which the ane is invalid.
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getCurrentPlatform()
	{
		// Null until addCurrentPlatform has been called at least once.
		return platforms;
	}
	
	/**
	 * Add the name of a platform in which ane is invalid
	 * @param currentPlatform
	 */
	public void addCurrentPlatform(String currentPlatform)
	{
		// The list is created lazily and keeps each platform name once, in first-added order.
		if(platforms == null)
		{
			platforms = new ArrayList<String>();
		}
		if(!platforms.contains(currentPlatform))
		{
			platforms.add(currentPlatform);
		}
		
	}
	
	/**
	 * Returns the associated ANEInfoWorkingCopy
	 * @return workingCopyObject
	 */
	public ANEInfoWorkingCopy getWorkingCopyObject()
	{
		return this.workingCopyObject;
	}
	
	/**
	 * Set the ANEInfoWorkingCopy
	 * @param workingCopyObject
	 */
	public void setWorkingCopyObject(ANEInfoWorkingCopy workingCopyObject)
	{
		this.workingCopyObject = workingCopyObject;
	}
}
