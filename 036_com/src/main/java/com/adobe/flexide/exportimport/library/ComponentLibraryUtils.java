package com.adobe.flexide.exportimport.library;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Helpers for component library projects.
 */
public class ComponentLibraryUtils
{
	private ComponentLibraryUtils()
	{
	}

	/**
	 * @return the files of the project's source folders: its components (MXML, FXG, ActionScript)
	 *         and the assets they use
	 */
	public static Set<IFile> collectComponentsAndAssets(IProject project)
	{
		// A set, so a file reached through two overlapping source containers appears once.
		final Set<IFile> files = new HashSet<IFile>();
		IActionScriptProject asProject = ActionScriptCore.getProject(project);
		// A project that is not an ActionScript project yields an empty set.
		if (asProject == null)
			return files;
		for (IContainer container : asProject.getSourceContainers())
		{
			try
			{
				container.accept(new IResourceVisitor()
				{
					public boolean visit(IResource resource)
					{
						// Only files are filtered. Derived files and names starting with "." are
						// left out.
						if (resource.getType() == IResource.FILE && !resource.isDerived() && !resource.getName().startsWith(".")) //$NON-NLS-1$
							files.add((IFile)resource);
						// Returning true makes the visitor descend into every folder.
						return true;
					}
				});
			}
			catch (CoreException e)
			{
				// A failing container is logged and skipped, so the result may hold the files of
				// the others only.
				GlobalLog.log(e.getMessage(), e);
			}
		}
		return files;
	}
}
