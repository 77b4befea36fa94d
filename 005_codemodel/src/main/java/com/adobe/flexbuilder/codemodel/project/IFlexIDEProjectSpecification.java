package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.runtime.IPath;

/**
 * Flex IDE-specific project methods.
 */
public interface IFlexIDEProjectSpecification
{
	/**
	 * @return The Eclipse IProject represented by this object.
	 */
	public org.eclipse.core.resources.IProject getEclipseProject();
	
	/**
	 * @return The IPath for the compiler specified to be used in this project.
	 */
	public IPath getSDKPath();
	
	
	/**
	 * This is the the resolved path to the application, document or component being built,
	 * not the Eclipse IResource
	 * 
	 * @return the workspace root relative path to the application being built with this project.
	 */
	public IPath getApplicationRoot();

}
