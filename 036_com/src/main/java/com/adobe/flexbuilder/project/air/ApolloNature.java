/*
 * Eclipse project nature that adds the AIR builder to the project's build spec when configured and
 * removes it when deconfigured. The platform supplies the project through setProject before
 * calling configure or deconfigure, and both methods read that stored project, change its
 * description and write it back.
 */
package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature for Apollo projects.
 */
public class ApolloNature implements IProjectNature
{
	public final static String NATURE_ID = "com.adobe.flexbuilder.project.apollonature";
	public final static String OLD_NATURE_ID = "com.adobe.flexbuilder.apollo.apollonature";
	
	/**
	 * Builder that is added to and removed from the build spec; configure and deconfigure must use
	 * the same ID so that removal finds the entry.
	 */
	private final static String BUILDER_ID = "com.adobe.flexbuilder.project.apollobuilder";

	private IProject project;

	public ApolloNature()
	{
	}

	public void configure() throws CoreException
	{
		IProjectDescription descr = this.project.getDescription();

		ActionScriptNature.addBuildSpec(BUILDER_ID, descr);

		// Request write access to the .project file before changing the description
		IFile file = getProject().getFile(".project"); //$NON-NLS-1$
		IWorkspace workspace = file.getWorkspace();
		if(workspace != null)
		{
			workspace.validateEdit(new IFile[]{file}, FlexProjectCore.getActiveShell());
		}
		
		getProject().setDescription(descr, 2, null);
	}

	public void deconfigure() throws CoreException
	{
		IProjectDescription descr = this.project.getDescription();

		// Removal mirrors configure's addBuildSpec, and the changed description takes effect only
		// once setDescription saves it.
		ActionScriptNature.removeBuildSpec(BUILDER_ID, descr);

		getProject().setDescription(descr, 2, null);
	}

	public IProject getProject()
	{
		return this.project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
