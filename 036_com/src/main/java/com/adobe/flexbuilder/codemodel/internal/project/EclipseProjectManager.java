package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.project.IEclipseProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Implementation of the Eclipse project manager
 */
public class EclipseProjectManager extends ProjectManager implements IEclipseProjectManager
{
	// Gets the CM version of the project associated with the specified Eclipse project
	public IProject getProjectFor( org.eclipse.core.resources.IProject eclipseProject)
	{
		// Projects are looked up by file-system location, not by the Eclipse project handle.
		return getProjectFor(eclipseProject.getLocation());
	}
}
