/*
 * Answers the code model's questions about the Eclipse workspace. It maps workspace paths to
 * filesystem locations and finds the projects that own a file or a source folder. It also builds
 * cache file names per project, adapts search occurrences to resources, and writes to the
 * resources plugin log. Its state location, and so every file placed in it, comes from
 * CMBridgeActivator.
 */
package com.adobe.flexbuilder.codemodel.internal.bridge;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.project.IWorkspaceSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.LocalProjectSource;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSource;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSpecification;
import com.adobe.flexbuilder.codemodel.internal.search.DefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.internal.search.Occurrence;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.codemodel.internal.bridge.CMBridgeActivator;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class WorkspaceSpecification implements IWorkspaceSpecification
{
	public IPath findMember(IPath path)
	{
		IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		// Null when the path names no resource in the workspace or the resource has no local
		// location.
		return res!=null ? res.getLocation() : null;
	}

	/**
	 * A local source is named after its project, so project App gives "local_App_". Any other
	 * source uses its type string and its path's hash code, so type T with a path hashing to 42
	 * gives "T_42_". A null source gives null.
	 */
	public String getProjectCacheFileName(ProjectSource src)
	{
		if(src != null)
		{
			if(src instanceof LocalProjectSource)
			{
				return "local_" + ((LocalProjectSource)src).getProjectName() + "_";
			}
			else
			{
				if(src.getPath() != null)
				{
					String pathHash = String.valueOf(src.getPath().hashCode());
					return src.getType().getStringValue() + "_" + pathHash + "_";
				}
				else
				{
					return "";
				}
			}
		}
		else
		{
			return null;
		}
	}

	public String getProjectCacheFileName(IProjectSpecification pSpec)
	{
		return pSpec.getProjectName();
	}

	/**
	 * Find projects that contain the provided filesystem path.
	 */
	public IPath[] findProjectsContainingPath(IProject ctx, IPath absolutePath)
	{
		HashSet<IPath> rv = new HashSet<IPath>();
		IActionScriptProject[] projects = FlexProjectManager.getActionScriptAndFlexProjects();
		for(int i=0;i<projects.length;i++)
		{
			// Skips the context project, compared by identity with the Eclipse project of ctx's
			// specification, which must be a ProjectSpecification for the cast to succeed.
			if (projects[i].getProject() != ((ProjectSpecification) ctx.getSpecification()).getEclipseProject())
			{
				IContainer[] containers = projects[i].getSourceContainers();

				for(int j=0;j<containers.length;j++)
				{
					// A project matches when PathUtils finds one of its source containers and the
					// workspace container for the path descendant-or-equal; the break stops at the
					// first match, so each project adds its location at most once.
					if(PathUtils.isDescendantOfOrEqual(containers[j], ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(absolutePath), true))
					{
						rv.add(projects[i].getProject().getLocation());
						break;
					}
				}
			}
		}

		return rv.toArray(new IPath[0]);
	}

	public Object getAdapter(Object o, Class c)
	{
		// A DefinitionOccurrence is tested first and resolved through CMFactory. Because of the
		// else-if, it never reaches the file lookup below, even when CMFactory finds nothing.
		if(o instanceof DefinitionOccurrence && c == IResource.class)
		{
			IResource rv = CMFactory.getResourceFromAbsolutePath(((DefinitionOccurrence)o).getPath());
			if(rv != null) return rv;
		}
		else if(o instanceof Occurrence && c == IResource.class)
		{
			IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(((Occurrence)o).getPath()));
			// A location linked into several projects maps to several files, and that case, like
			// no file at all, is left to the platform adapter manager.
			if(files.length == 1) return files[0];
		}
		return Platform.getAdapterManager().getAdapter(o, c);
	}

	public IPath[] getProjectsForLocation(IPath location)
	{
		ArrayList<IPath> rv = new ArrayList<IPath>();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Each file the location maps to adds its project's location, so a file seen through two
		// projects gives two entries and an unknown location gives an empty array.
		IFile[] files = workspace.getRoot().findFilesForLocation(location);
		if(files != null && files.length > 0)
		{
			for(int i=0;i<files.length;i++)
			{
				rv.add(files[i].getProject().getLocation());
			}
		}

		return rv.toArray(new IPath[0]);
	}

	public IPath getFileInStateLocation(String filename)
	{
		// For example, "x.cache" resolves to that name directly under the state location.
		return getStateLocation().append(filename);
	}

	public IPath getStateLocation()
	{
		return CMBridgeActivator.getDefault().getStateLocation();
	}

	public void log(String message, Exception ex)
	{
		try
		{
		// Errors are logged with plugin id "CodeModel", code 1, and the exception attached.
		ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "CodeModel", 1, message, ex));
		}
		catch(Exception e)
		{
			new Exception("CodeModel Error");
			
			ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "CodeModel", 1, message, ex));
		}

	}

	public void warn(String message, Exception ex)
	{
		// Same status shape as log, but with WARNING severity.
		ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.WARNING, "CodeModel", 1, message, ex));
	}
}
