package com.adobe.flexbuilder.project.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature of Flex library projects. It only marks the project: the ActionScript nature, which such a
 * project always has too, puts the builder into the build spec.
 */
public class FlexLibraryNature implements IProjectNature
{
	public static final String NATURE_ID = "com.adobe.flexbuilder.project.flexlibnature"; //$NON-NLS-1$

	private IProject project;

	public FlexLibraryNature()
	{
	}

	/**
	 * Left empty: the builder comes with the ActionScript nature, so adding or removing this
	 * nature does not touch the build spec.
	 */
	public void configure() throws CoreException
	{
	}

	public void deconfigure() throws CoreException
	{
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
