package com.adobe.flexbuilder.project;

import org.eclipse.core.resources.IFile;

/**
 * A Flex library project: it builds a SWC out of its source path.
 */
public interface IFlexLibraryProject extends IFlexBasedProject
{
	/**
	 * @return a non-shared read-write clone of the IFlexLibraryProjectSettings instance 
	 */
	public IMutableFlexLibraryProjectSettings getFlexLibraryProjectSettingsClone();

	/**
	 * @return the Flex library project properties of this project.
	 */
	public IFlexLibraryProjectSettings getFlexLibraryProjectSettings();

	/**
	 * @return the SWC file the debug build writes to the output folder.
	 */
	public IFile getOutputDebugSWCFile();
}
