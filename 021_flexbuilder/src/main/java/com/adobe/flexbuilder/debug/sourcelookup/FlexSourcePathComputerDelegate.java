/*
 * Computes the default source lookup path for a launch. When the launch configuration names an
 * ActionScript project, the path is a single container for that project. Otherwise it holds one
 * container for each workspace project that FlexProjectManager.getFlexProject recognizes, in
 * workspace order. Every container is built with referenced projects left out.
 */
package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexide.launching.FlexLaunchConfiguration;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;

public class FlexSourcePathComputerDelegate implements ISourcePathComputerDelegate {

	/* (non-Javadoc)
	 * @see ISourcePathComputerDelegate#computeSourceContainers(ILaunchConfiguration, IProgressMonitor)
	 */
	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration,
			IProgressMonitor monitor) throws CoreException {

		// Add the specified project (if available) otherwise add all the Flex projects

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Reads the project setting through the Flex wrapper around the launch configuration.
		FlexLaunchConfiguration flexLaunchConfig = new FlexLaunchConfiguration(configuration);
		IActionScriptProject actionScriptProject = flexLaunchConfig.getProject();
		if (actionScriptProject != null)
		{
			return new ISourceContainer[] { new FlexProjectSourceContainer(actionScriptProject.getProject(), false)};
		}
		else
		{
		    List sourceContainers = new ArrayList();
            IProject[] projects = root.getProjects();
			for (int i = 0; i < projects.length; i++)
			{
				// The fallback checks each project with getFlexProject; a project for which it
				// returns null adds nothing.
				actionScriptProject = FlexProjectManager.getFlexProject(projects[i]);
	            if (actionScriptProject != null) {
                    sourceContainers.add(new FlexProjectSourceContainer(actionScriptProject.getProject(), false));
                }
			}
			// A workspace with no such projects gives an empty array.
			return (ISourceContainer[]) sourceContainers.toArray(new ISourceContainer[sourceContainers.size()]);
		}
	}

}
