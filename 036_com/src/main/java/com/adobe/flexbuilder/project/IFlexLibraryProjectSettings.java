package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public interface IFlexLibraryProjectSettings extends IActionScriptProjectSettings
{
	/**
	 * Returns the manifest paths as specified in the library project's descriptor.
	 * @return the manifest paths for this library.
	 */
	public XMLNamespaceManifestPath[] getManifestPaths();
	
	/**
	 * Classes that are explicitly included in the library build.
	 */
	public String[] getIncludeClasses();
	
	/**
	 * Maps each included file to its path inside the library.
	 */
	public Map<IPath, IPath> getIncludeFiles();
	
	public boolean isIncludeAllClasses();
	
    /**
     * The descriptor file from which these library settings are read.
     */
    public File getFlexLibraryProjectDescriptionFile();
	
	public boolean useMultiPlatformConfig();
	/**
	 * @return true for an ActionScript library project, which builds without the Flex framework
	 */
	public boolean isAsOnlyLibraryProject();
}
