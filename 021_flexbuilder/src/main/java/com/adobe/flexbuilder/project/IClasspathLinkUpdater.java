package com.adobe.flexbuilder.project;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Keeps the project-level linked folders in sync with the source path entries of an ActionScript project.
 */
public interface IClasspathLinkUpdater
{
	public void updateClasspathLinks(IActionScriptProject project, IProgressMonitor monitor);

	public void updateClasspathLinks(IActionScriptProject project, IClassPathEntry oldClasspathEntries[], IProgressMonitor monitor);

	public void projectDescriptionChanged(IActionScriptProject actionScriptProject);

	public boolean isClasspathLink(IFolder folder);
}
