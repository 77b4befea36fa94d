/*
 * Keeps project settings in step with deleted or moved application and module files. After each
 * workspace change it walks the resource delta and collects removed files that belong to a
 * non-library ActionScript or Flex project, split into application files and module files and
 * grouped by project. For each such project, createJobs edits a clone of its settings. It drops
 * each removed entry, and re-adds it at the new path when the file was moved to a place that still
 * counts as source. It then schedules a background job that saves the clone. The applicationFiles
 * and moduleFiles sets are shared between the visitor's calls and cleared at the start of every
 * event.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ApplicationResourceListener implements IResourceChangeListener
{
	/**
	 * Application files of the project whose delta was visited most recently. The visitor uses it
	 * to decide whether a removed file is an application file.
	 */
	private Set<IFile> applicationFiles;
	private Set<IFile> moduleFiles;
	/**
	 * Selects what createJobs rewrites: application paths for APPLICATIONS, the module list for
	 * MODULES.
	 */
	private static final int APPLICATIONS = 1;
	private static final int MODULES = 2;
	
	public void resourceChanged(IResourceChangeEvent event)
	{
		// Only POST_CHANGE events are handled, when the change has already been applied; all other
		// event types are ignored.
		if (event.getType() == IResourceChangeEvent.POST_CHANGE)
		{
			// Clearing both sets makes the first delta the visitor sees load them again.
			applicationFiles = null;
			moduleFiles = null;
			IResourceDelta deltaRoot = event.getDelta();
			// Removed application-file deltas, grouped by owning project and filled through put.
			// moduleChanges holds the same for module files.
			final Map<IProject, Set<IResourceDelta>> appChanges = new HashMap<IProject, Set<IResourceDelta>>();
			final Map<IProject, Set<IResourceDelta>> moduleChanges = new HashMap<IProject, Set<IResourceDelta>>();
			try
			{
				deltaRoot.accept(new IResourceDeltaVisitor()
				{
					public boolean visit(IResourceDelta delta) throws CoreException
					{
						int kind = delta.getKind();
						if (kind == IResourceDelta.REMOVED || kind == IResourceDelta.CHANGED)
						{
							IResource resource = delta.getResource();
							// The sets are rebuilt on the first delta and again at each project
							// delta, so the file deltas below a project are checked against that
							// project's own files.
							if (applicationFiles == null || moduleFiles == null || resource instanceof IProject)
							{
								applicationFiles = new HashSet<IFile>();
								moduleFiles = new HashSet<IFile>();
								IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
								// Library projects, and resources with no ActionScript project,
								// leave both sets empty, so nothing below them is recorded.
								if (actionScriptProject != null && !(actionScriptProject instanceof IFlexLibraryProject))
								{
									IFile[] files = actionScriptProject.getApplicationFiles();
									for (int i = 0; i < files.length; i++)
										applicationFiles.add(files[i]);
									files = actionScriptProject.getModuleFiles();
									for (int i = 0; i < files.length; i++)
										moduleFiles.add(files[i]);
								}
							}
							// Folders and projects are walked into unless they are derived, so
							// derived folders are never searched for removed files.
							if (resource instanceof IContainer)
								return !resource.isDerived();
							// Only file removals are recorded. A move reaches here as REMOVED on
							// the old file, and createJobs reads its MOVED_TO flag. A removed file
							// found in neither set is ignored.
							if (resource instanceof IFile && kind == IResourceDelta.REMOVED)
							{
								IFile file = (IFile)resource;
								if (applicationFiles.contains(file))
									put(appChanges, resource.getProject(), delta);
								else if (moduleFiles.contains(file))
									put(moduleChanges, resource.getProject(), delta);
							}
						}
						// Files, and added or otherwise changed deltas, have no children to walk.
						return false;
					}
				});
			}
			catch (CoreException e)
			{
				// A failed walk is logged, and whatever changes were collected before it are still
				// applied below.
				FlexProjectCore.log(e.getStatus());
			}
			if (!appChanges.isEmpty())
				createJobs(appChanges, APPLICATIONS);
			if (!moduleChanges.isEmpty())
				createJobs(moduleChanges, MODULES);
		}
	}

	/**
	 * The map's values are module deltas when type is MODULES, despite the parameter name. Each
	 * project gets one job that saves every change found for it.
	 */
	private void createJobs(final Map<IProject, Set<IResourceDelta>> appChanges, int type)
	{
		Iterator<IProject> i = appChanges.keySet().iterator();
		while (i.hasNext())
		{
			IProject project = i.next();
			final IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
			// The project may have become a library project or stopped being an ActionScript
			// project since the event; then it is skipped.
			if (flexProject != null && !(flexProject instanceof IFlexLibraryProject))
			{
				// Edits go to a clone, so the live settings stay unchanged until the job saves
				// them.
				final IMutableActionScriptProjectSettings settings = flexProject.getProjectSettingsClone();
				// Copying into sets lets entries be removed and added by value.
				final Set<IPath> applicationPaths = new HashSet<IPath>(Arrays.asList(settings.getApplicationPaths()));
				final Set<Module> modules = new HashSet<Module>(Arrays.asList(settings.getModules()));
				Set<IResourceDelta> deltas = appChanges.get(project);
				Iterator<IResourceDelta> j = deltas.iterator();
				while (j.hasNext())
				{
					IResourceDelta delta = j.next();
					Module deltaModule = null;
					if (type == APPLICATIONS)
						applicationPaths.remove(flexProject.getMainSourceRelativePath(delta.getResource()));
					else
					{
						// A module is matched by comparing the removed file with the project file
						// at the module's source path. The first match is taken out and kept in
						// deltaModule so a move can re-add it.
						Iterator<Module> iterator = modules.iterator();
						while (iterator.hasNext())
						{
							Module m = iterator.next();
							if (delta.getResource().equals(project.getFile(m.getModuleSource())))
							{
								deltaModule = m;
								modules.remove(m);
								break;
							}
						}
						// The match is checked only when assertions are enabled.
						assert deltaModule != null;
					}
					// For a move, the old file's delta carries MOVED_TO, and getMovedToPath gives
					// the workspace-relative destination.
					if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
					{
						IPath destPath = delta.getMovedToPath();
						IFile movedFile = flexProject.getProject().getWorkspace().getRoot().getFile(delta.getMovedToPath());
						if (type == APPLICATIONS)
						{
							IPath mainSourceFullPath = flexProject.getMainSourceContainer().getFullPath();
							// The destination is inside the main source folder when that folder's
							// path is a prefix of it. With /P/src, 2 segments: /P/src/a/Main.mxml
							// shares 2 first segments and is kept. /P/lib/Main.mxml shares 1, so
							// the entry stays removed.
							if (mainSourceFullPath.matchingFirstSegments(destPath) == mainSourceFullPath.segmentCount())
							{
								IPath path = flexProject.getMainSourceRelativePath(movedFile);
								applicationPaths.add(path);
								// If the moved file was the main application, the main application
								// path moves with it.
								if (flexProject.isMainApplication((IFile)delta.getResource()))
									settings.setMainApplicationPath(path);
							}
						}
						else
						{
							// A moved module is kept only if its destination lies under some
							// source container. Its source becomes the new project-relative path,
							// and its output SWF is reset to the default for that path.
							IContainer[] sourceContainers = flexProject.getSourceContainers();
							for (int k = 0; k < sourceContainers.length; k++)
							{
								if (sourceContainers[k].getFullPath().isPrefixOf(destPath))
								{
									IPath path = movedFile.getProjectRelativePath();
									deltaModule.setModuleSource(path);
									deltaModule.setOutputSwf(Module.getDefaultOutputSwf(path, flexProject));
									modules.add(deltaModule);
									break;
								}
							}
						}
					}
				}
				// A final copy of type for the anonymous Job.
				final int finalType = type;
				Job job = new Job(Messages.getString("ApplicationResourceListener.updatingApplications")) //$NON-NLS-1$
				{
					protected IStatus run(IProgressMonitor monitor)
					{
						// The project may have been deleted before the job runs; then nothing is
						// saved and OK is returned.
						if (flexProject.getProject().exists())
						{
							if (finalType == APPLICATIONS)
								settings.setApplicationPaths(applicationPaths.toArray(new IPath[applicationPaths.size()]));
							else
								settings.setModules(modules.toArray(new Module[modules.size()]));
							try
							{
								flexProject.setProjectDescription(settings, monitor);
							}
							catch (CoreException e)
							{
								// A failed save becomes the job's result status.
								return e.getStatus();
							}
						}
						return Status.OK_STATUS;
					}
				};
				// Runs as a system job; the project as scheduling rule keeps it from running
				// alongside other jobs that hold the project.
				job.setSystem(true);
				job.setRule(flexProject.getProject());
				job.schedule();
			}
		}
	}

	/**
	 * Adds the delta to the project's set, creating the set on first use; a delta already present
	 * is not added twice.
	 */
	private void put(Map<IProject, Set<IResourceDelta>> appChanges, IProject project, IResourceDelta value)
	{
		Set<IResourceDelta> resources = appChanges.get(project);
		if (resources == null)
		{
			resources = new HashSet<IResourceDelta>();
			appChanges.put(project, resources);
		}
		resources.add(value);
	}
}
