package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.runtime.IPath;

/**
 * A Flex SDK classpath entry. 
 */
public interface IFlexSDKClassPathEntry extends IClassPathEntry
{
	/**
	 * Get the resolved Flex config file. The path 
	 * is suitable for creating an IFile.
	 * 
	 * @see #getFlexSDK()
	 * 
	 * @return The path to the resolved Flex config
	 */
	IPath getResolvedFlexConfigPath();

	/**
	 * Get the Flex SDK backing this class path entry.
	 *  
	 * @return The SDK, or null if it can't be resolved.
	 */
	IFlexSDK getFlexSDK();
	
	/**
	 * Add an entry to the exclusion list.
	 * 
	 * @param classPathEntry The entry to exclude
	 */
	public void addToExclusionList(IClassPathEntry classPathEntry);
	
	/**
	 * Remove an entry from the exclusion list.
	 * 
	 * @param classPathEntry The entry to stop excluding
	 */
	public void removeFromExclusionList(IClassPathEntry classPathEntry);
	
	/**
	 * @return The current set of excluded class path entries
	 */
	IClassPathEntry[] getExcludedEntries();

	/**
	 * @param entries The class path entries to exclude
	 */
	public void setExcludedEntries(IClassPathEntry[] entries);

	/**
	 * Return the actual set of entries for the class path container.
	 * All exclusions and inclusions have been considered.
	 */
	IClassPathEntry[] getModifiedEntries();
	
	/**
	 * Given an array of class path entries, return the ones that should 
	 * have their default linkage.
	 * 
	 * @return The entries from the list that should be default
	 */
	IClassPathEntry[] getChildLibrariesWithDefaultLinkage(IClassPathEntry[] entries);
}
