package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Creates one kind of index for a project. Factories register with the index registry, and each
 * new project asks every registered factory for its index.
 */
public interface IIndexFactory
{
	/**
	 * @return a newly constructed index for the project
	 */
	public IIndex createIndex(IProject project);
}
