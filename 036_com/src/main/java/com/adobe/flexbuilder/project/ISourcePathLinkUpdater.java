package com.adobe.flexbuilder.project;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Keeps the linked folders of a project in step with the external entries of its source path.
 */
public interface ISourcePathLinkUpdater extends IActionScriptProjectListener
{
	/**
	 * Update the links for the source path stored in the given project's settings.
	 */
	public void updateSourcePathLinks(IActionScriptProject actionScriptProject, IProgressMonitor monitor);

	/**
	 * Update the links of the given project for the given source path.
	 */
	public void updateSourcePathLinks(IActionScriptProject actionScriptProject, IClassPathEntry[] newSourcePath, IProgressMonitor monitor);

	/**
	 * @return true if the folder is a link this updater made for a source path entry.
	 */
	public boolean isSourcePathLink(IFolder folder);
}
