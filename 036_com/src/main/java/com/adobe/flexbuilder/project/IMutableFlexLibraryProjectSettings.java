package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Mutable information about a Flex library project.
 */
public interface IMutableFlexLibraryProjectSettings extends
		IFlexLibraryProjectSettings, IMutableActionScriptProjectSettings {

	/**
	 * Set the manifest paths to place in the SWC. 
	 * 
	 * @param manifestPaths Paths to manifest entries
	 * @throws IllegalArgumentException If the paths aren't valid
	 */
	void setManifestPaths(XMLNamespaceManifestPath[] manifestPaths) throws IllegalArgumentException;
	
	/**
	 * Set the classes to include in the SWC
	 * 
	 * @param classes The classes to include
	 */
	void setIncludeClasses(String[] classes) throws IllegalArgumentException;
	
	/**
	 * Set the files to include in the SWC
	 * 
	 * @param files The list of files to include, relative to their source paths
	 */
	void setIncludeFiles(Map<IPath, IPath> files) throws IllegalArgumentException;
	
	/**
	 * When true, the library project will link in all classes that could be found,
	 * rather than relying on the include list.
	 */
	void setIncludeAllClasses(boolean includeAll);
	
    /**
     * Configure whether this project should be setup for a multiplatform build.
     */
    void setUseMultiPlatformConfig(boolean multiplaformLib);

	public void setIsAsOnlyLibraryProject(boolean isAsOnlyLibraryProject);
}
