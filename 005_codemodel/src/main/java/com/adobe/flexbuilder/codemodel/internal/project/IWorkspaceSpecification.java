package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import org.eclipse.core.runtime.IPath;

/**
 * What the code model needs from the workspace it runs in: where files and projects are, where it
 * may keep its caches, how to adapt search results to workspace resources, and where to log.
 * The product bridge supplies the implementation.
 */
public interface IWorkspaceSpecification
{
	/**
	 * @return the workspace path of the resource at the given location, or null if the workspace
	 * holds none there
	 */
	public IPath findMember(IPath path);

	/**
	 * @return the name of the cache file of a project source
	 */
	public String getProjectCacheFileName(ProjectSource src);

	/**
	 * @return the name of the cache file of a project
	 */
	public String getProjectCacheFileName(IProjectSpecification pSpec);

	/**
	 * @return the paths of the projects whose source paths hold the given file, the context
	 * project first
	 */
	public IPath[] findProjectsContainingPath(IProject ctx, IPath absolutePath);

	/**
	 * @return the given object adapted to the given class (an occurrence to its resource), or null
	 */
	public Object getAdapter(Object o, Class c);

	/**
	 * @return the paths of the projects at the given location
	 */
	public IPath[] getProjectsForLocation(IPath location);

	/**
	 * @return the path of the given file in the code model's state location
	 */
	public IPath getFileInStateLocation(String filename);

	/**
	 * @return the folder where the code model keeps its state (caches, indices)
	 */
	public IPath getStateLocation();

	/**
	 * Logs an error.
	 */
	public void log(String message, Exception ex);

	/**
	 * Logs a warning.
	 */
	public void warn(String message, Exception ex);
}
