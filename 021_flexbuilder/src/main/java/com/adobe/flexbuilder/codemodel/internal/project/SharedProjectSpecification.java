package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import org.eclipse.core.runtime.IPath;

/**
 * Represents a phantom Project Specification for the shared code model tree.  This Project Specification
 * has no relationship to an Eclipse Project, it is purely used as a container for the shared, 'external'
 * tree.  Therefore it returns some null values and empty values for the unsupported behavior such as the
 * class path and the source path, since they don't really have a meaning to the Shared Project.
 */
public class SharedProjectSpecification extends BaseProjectSpecification {
	
	/**
	 * Any two shared specifications count as equal, whatever their instances.
	 */
	public boolean equals(IProjectSpecification projectSpec) {
		// this is a "singleton"
		return (projectSpec instanceof SharedProjectSpecification);
	}

	public boolean isShared(IPath absolutePath) {
		return false;
	}

	public String getProjectName() {
		// A fixed name stands for the shared tree in place of an Eclipse project name.
		return "____SharedProject";
	}

	public IPath[] getClassPaths()	{
		return new IPath[0];
	}

	public boolean isInOutputFolder(IPath path)	{
		return false;
	}

	public String getApplicationRootName()
	{
		return "";
	}

	/**
	 * Unlike ProjectSpecification, this returns a null source path, so callers that take it must
	 * allow for null.
	 */
	protected ProjectSource getSourcePathSource()
	{
		return null;
	}
	
	protected ProjectSource[] getClassPathSources()
	{
		return new ProjectSource[0];
	}
}
