package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;

import java.util.List;

/**
 * Defines the API used by objects that will expand containers 
 * 
 */

public interface IContainerHandler
{
	/**
	 * Can the container be expanded. 
	 * (Check to make sure you know about this kind of file,
	 *  actual expansion may fail on corrupt version of that file type)
	 * 
	 * @param fileSpecification FileSpec that object has to inspect.
	 * @return true if this object can expand the named container, false otherwise.
	 */
	public boolean canInspectContainer( IFileSpecification fileSpecification );

	/**
	 * Read in and expand the named container. The list must contain
	 * valid file names, it may refer to containers.
	 * 
	 * @param fileSpecification FileSpec that object has to inspect.
	 * @return A list of file specs found in the container or null if it could not be read
	 */
	public List inspectContainer( IFileSpecification fileSpecification );

}
