package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.IPreferenceItemWorkingCopy;

import org.eclipse.core.runtime.IPath;

/**
 * An interface to set the necessary details of a local {@link IFlexSDK}.  An
 * {@link IFlexSDK} is used to describe a local Flex SDK installation, which 
 * points to a directory on the user's hard drive.  When a new Flex SDK is
 * added to preferences, the name will appear by default based on its location.
 * It will normally be parsed from the release notes file, but if this file does
 * not exist it will default to the form "Flex (major version)". This name can
 * be changed, although such a change must not cause two Flex SDKs in preferences
 * to have the same name (this isn't allowed). 
 */
public interface IFlexSDKWorkingCopy extends IPreferenceItemWorkingCopy, IFlexSDK
{
	//--------------------------------------------------------------------------
	// 
	// Methods
	// 
	//--------------------------------------------------------------------------
	
	/**
	 * Sets the location of the local Flex SDK installation represented
	 * by this object.  This location must be a valid directory on disk.
	 * 
	 * @param location The location to be set as the Flex SDK installation path
	 */
	void setLocation(IPath location);
	
	/**
	 * Returns the default name of this Flex SDK given its location, in the form:
	 * "Flex (major version)". The name of a particular Flex SDK can be modified.
	 * 
	 * @return Returns the default name of an SDK
	 */
	String getDefaultName();
}
