package com.adobe.flexbuilder.codemodel.metadata;

import org.eclipse.core.resources.IProject;

/**
 * 
 * A utility interface to get MetaDataTags for the given IProject
 * 
 */
public interface IMetadataManager
{

	/**
	 * Returns the IProjectMetaTags corresponding to the
	 * given IProject
	 * 
	 * @param project
	 * @return The set of MetaData Tags for this IProject
	 */
	public IProjectMetaTags getMetadataInfo(IProject project);

}
