package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;

/**
 * Base IProjectNature for all Multi-Platform projects.  Adds our builder to the build spec.
 */
public class MultiPlatformNature implements IProjectNature
{
    // The ID for this nature
    public static final String NATURE_ID = "com.adobe.flexide.project.multiplatform.multiplatformnature";

    // ID for the AIR builder
    private static final String BUILDER_ID = "com.adobe.flexbuilder.project.apollobuilder";

    
    // project that this nature is configured for
    private IProject project;

    /**
     * ctor
     */
    public MultiPlatformNature()
    {
    }

    // interface: IProjectNature
    @Override
    public void configure() throws CoreException
    {
        // Get the project description
        IProjectDescription descr = project.getDescription();
        
        // add the builder:
        ActionScriptNature.addBuildSpec(BUILDER_ID, descr);
        
        // Enable edit state for metadata file:
        IFile file = getProject().getFile(".project"); //$NON-NLS-1$
        // Asks the workspace to make .project writable (e.g. checked out under version control)
        // before the description is saved; a null workspace skips this.
        IWorkspace workspace = file.getWorkspace();
        if (workspace != null)
        {
            IFile[] files = { file };
            // Only the .project file is passed, since only the project description is rewritten
            // below.
            workspace.validateEdit(files, FlexProjectCore.getActiveShell());
        }

        // Update the project description
        getProject().setDescription(descr, IResource.KEEP_HISTORY, null);
    }

    // interface: IProjectNature
    @Override
    public void deconfigure() throws CoreException
    {
        // Get the project description
        IProjectDescription descr = project.getDescription();

        // Remove our builder from this descriptor
        ActionScriptNature.removeBuildSpec(BUILDER_ID, descr);
        
        // Update the project description
        getProject().setDescription(descr, IResource.KEEP_HISTORY, null);
    }

    /**
     * Return the project this nature is configured for.
     */    
    @Override
    public IProject getProject()
    {
        // Null until setProject has been called; configure and deconfigure dereference it.
        return project;
    }

    /**
     * Set the project this nature is configured for. Called by the IProject.getNature() mechanism.
     */    
    @Override
    public void setProject(IProject project)
    {
        this.project = project;
    }
}
