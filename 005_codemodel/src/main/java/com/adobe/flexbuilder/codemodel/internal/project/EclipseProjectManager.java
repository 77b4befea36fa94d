package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IEclipseProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * This class bridges the ProjectManager class between the Eclipse IProject
 * and the internal project specifications 
 *
 */
public final class EclipseProjectManager extends ProjectManager implements IEclipseProjectManager
{
    //--------------------------------------------------------------------------
	//
	// Overridden methods
	//
	//--------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public IProject getProjectFor(org.eclipse.core.resources.IProject inProject)
    {
        // Look the project up by its file system location.
        return getProjectFor(inProject.getLocation());
    }
    
    /**
     * Gets the singleton instance of the Code Model Manager for Eclipse.
     */
    public static EclipseProjectManager get()
    {
        // The cast fails if the factory manager is another ProjectManager type.
        return (EclipseProjectManager) CMFactoryInternal.getManager();
    }
}
