package com.adobe.flexbuilder.project.ui.listeners;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.ActionScriptWorker;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil;

import java.util.ArrayList;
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
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

/**
 * This class implements a resource listener which manages changes involving
 * Worker classes.
 * <ul>
 * <li>If a worker file (either embedded or shared) is moved to a different
 * location in the project, the worker settings are updated</li>
 * <li>If a worker file is moved outside of the source path, then the worker
 * will be removed from the worker list</li>
 * <li>If a worker file is deleted, it will be removed from the worker list</li>
 * </ul>
 */
public class WorkerResourceListener implements IResourceChangeListener 
{
	/**
	 * Worker files of the project last looked up; cleared at the start of every event and rebuilt
	 * when the visitor enters a project, so deltas from one project are matched only against that
	 * project's workers.
	 */
	private Set<IFile> workerFiles;
	
	public void resourceChanged(IResourceChangeEvent event)
	{
		if(event.getType()==IResourceChangeEvent.POST_CHANGE)
		{
			// Reset so that the first REMOVED or CHANGED delta of this event rebuilds the set
			// instead of reusing files from an earlier event.
			workerFiles = null;
			IResourceDelta deltaRoot = event.getDelta();
			// Deltas of removed worker files grouped by project, so each project gets a single
			// settings job however many of its workers changed.
			final Map<IProject, Set<IResourceDelta>> workerChanges = new HashMap<IProject, Set<IResourceDelta>>();
			
			try 
			{
				deltaRoot.accept(new IResourceDeltaVisitor()
				{
					public boolean visit(IResourceDelta delta) throws CoreException
					{
						final int deltaKind = delta.getKind();

						if(deltaKind == IResourceDelta.REMOVED || deltaKind == IResourceDelta.CHANGED)
						{
							IResource resource = delta.getResource();
							
							// If we haven't retrieved the worker files of the project, look them up now
							if(workerFiles==null || resource instanceof IProject)
							{
								workerFiles = new HashSet<IFile>();
								IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
								if(asProject!=null && !(asProject instanceof IFlexLibraryProject))
								{
									IFile[] files = asProject.getWorkerFiles();
									for(int i=0; i<files.length; i++)
									{
										workerFiles.add(files[i]);
									}
								}
							}
							
							// Descend into containers unless they are derived
							if(resource instanceof IContainer)
							{
								// Returning true lets the visitor descend into the container;
								// derived folders such as build output are skipped along with
								// everything below them.
								return !resource.isDerived();
							}
							
							// A worker file was removed (deleted or moved)
							if ((resource instanceof IFile) && deltaKind == IResourceDelta.REMOVED) 
							{
								IFile file = (IFile)resource;
								if(workerFiles.contains(file))
								{
									WorkerResourceListener.this.put(workerChanges, resource.getProject(), delta);
								}
							}
							
							// Was the worker manager file removed (deleted or moved)?
							if (resource instanceof IFile && deltaKind == IResourceDelta.REMOVED && resource.getFileExtension() != null && resource.getFileExtension().equalsIgnoreCase("as"))
							{
								IFile file = (IFile)resource;
								
								IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
								if(asProject!=null)
								{
									String cairngormPath = asProject.getProjectSettings().getWorkerManagerFilePath();
									if(cairngormPath!=null && cairngormPath.length()>0)
									{
										IPath path = new Path(cairngormPath);
										IPath filePath = file.getProjectRelativePath();
										if(path.equals(filePath))
										{
											updateWorkerManagerPath(asProject, file, delta);
										}
									}									
								}								
							}
							
						}
						// Files have no children and deltas of any other kind are not of interest,
						// so there is nothing to descend into.
						return false;
					}				
				});
			}
			catch (CoreException e)
			{
				FlexProjectCore.log(e.getStatus());
			}
			
			// Jobs are scheduled rather than run here because the workspace cannot be modified
			// while a resource change is being notified.
			if (!workerChanges.isEmpty())
				createJobs(workerChanges);
		}
	}
	
	/**
	 * Updates the worker manager file path in the project settings if the
	 * manager file was moved
	 * @param asProject
	 * @param modifiedFile
	 * @param delta
	 */
	private void updateWorkerManagerPath(final IActionScriptProject asProject, IFile modifiedFile, IResourceDelta delta)
	{
		// If the file moved in the project structure, store its new location
		if((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
		{
			final IPath movedToPath = delta.getMovedToPath();
			
			// Create a job
			Job job = new Job(FlexProjectUI.getString("WorkerResourceListener.updatingWorkerManager"))
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					if(asProject!=null)
					{
						try 
						{
							// Update the file path
							IMutableActionScriptProjectSettings newSettings = asProject.getProjectSettingsClone();
							// A workspace path such as "/proj/src/Mgr.as" becomes "src/Mgr.as"
							// relative to "/proj".
							newSettings.setWorkerManagerFilePath(movedToPath.makeRelativeTo(asProject.getProject().getFullPath()).toString());
							asProject.setProjectDescription(newSettings, monitor);
						}
						catch (CoreException e)
						{
							FlexProjectCore.log(null, e);
							return e.getStatus();
						}
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			// Locking the project keeps this settings write from overlapping other writes to the
			// same project.
			job.setRule(asProject.getProject());
			job.schedule();
		}
		
	}
	
	/**
	 * Creates the necessary jobs for the worker resources that were moved,
	 * deleted, or modified
	 * 
	 * @param appChanges
	 *            the mapping containing the projects that need to be updated
	 *            and the resource deltas associated with each project
	 */
	private void createJobs(Map<IProject, Set<IResourceDelta>> appChanges)
	{
		Iterator<IProject> i = appChanges.keySet().iterator();
		while (i.hasNext())
		{
			// Get the project
			final IProject project = i.next();
			// Each project's UIJob gets its own two collections, so it edits only that project's workers.
			final ArrayList<IActionScriptWorker> workersToRemove =  new ArrayList<IActionScriptWorker>();
			final HashMap<IActionScriptWorker,IActionScriptWorker> workersToReplace = new HashMap<IActionScriptWorker, IActionScriptWorker>();
			final IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
			if(flexProject==null || (flexProject instanceof IFlexLibraryProject))
			{
				continue;
			}
			
			// Get the list of workers
			final IMutableActionScriptProjectSettings settings = flexProject.getProjectSettingsClone();
			// Copying into a set lets matched workers be removed and moved ones added back before
			// the settings are written.
			Set<IActionScriptWorker> workers = new HashSet<IActionScriptWorker>(Arrays.asList(settings.getWorkers()));
			
			// Get the associated resource deltas
			Set<IResourceDelta> deltas = appChanges.get(project);
			Iterator<IResourceDelta> j = deltas.iterator();
			while (j.hasNext())
			{
				IResourceDelta delta = j.next();
				ActionScriptWorker deltaWorker = null;
				Iterator<IActionScriptWorker> iterator = workers.iterator();
				while (iterator.hasNext())
				{
					IActionScriptWorker worker = iterator.next();
					if(delta.getResource().equals(project.getFile(worker.getSourcePath())))
					{
						deltaWorker = new ActionScriptWorker(worker.getSourcePath(), worker.isEmbed());
						// The loop stops at this break, so removing from the set during the
						// iteration does no harm.
						workers.remove(worker);
						workersToRemove.add(worker.clone());
						break;
					}
				}
				
				// If a file moved in the project structure, update the worker's source path
				if((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
				{
					IPath destPath = delta.getMovedToPath();
					IFile movedFile = flexProject.getProject().getWorkspace().getRoot().getFile(delta.getMovedToPath());

					if(deltaWorker!=null)
					{
						// The clone keeps the old source path as the key for replacing it in code,
						// because setSourcePath then changes deltaWorker.
						IActionScriptWorker oldWorker = deltaWorker.clone();
						//Do a different  check to see if the path the file moved to is in the source path, if so then keep it in the list otherwise remove it
						IContainer[] sourceContainers = flexProject.getSourceContainers();
						for (int k = 0; k < sourceContainers.length; k++)
						{
							if (sourceContainers[k].getFullPath().isPrefixOf(destPath))
							{
								IPath path = movedFile.getProjectRelativePath();
								deltaWorker.setSourcePath(path);
								workers.add(deltaWorker);
								
								// Need to replace the embedded worker instance in the code
								if (deltaWorker.isEmbed())
									workersToReplace.put(oldWorker, deltaWorker.clone());
								
								break;
							}
						}
					}					
				}	
			}
			
			// From all the changes, create a job to update the worker settings
			Job job = new Job(FlexProjectUI.getString("WorkerResourceListener.updatingWorkers"))
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					// Make sure that the project still exists before trying
					// to change it
					if (flexProject.getProject().exists())
					{
						settings.setWorkers(workers.toArray(new IActionScriptWorker[workers.size()]));
						try
						{
							flexProject.setProjectDescription(settings, monitor);
						}
						catch (CoreException e)
						{
							return e.getStatus();
						}
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.setRule(flexProject.getProject());
			job.schedule();
			
			// Code edits for embedded workers run on the UI thread; they are scheduled without a
			// rule, so they can run before the settings job has finished.
			UIJob uiJob = new UIJob(FlexProjectUI.getString("WorkerResourceListener.updatingWorkers"))
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					for(IActionScriptWorker worker:workersToRemove)
					{
						if(worker.isEmbed())
						{
							boolean workerWasReplaced = false;
							Set<IActionScriptWorker> workersToReplaceKeySet = workersToReplace.keySet();
							// An embedded worker that moved within the source path is replaced in
							// code rather than deleted, so it is skipped here.
							for(IActionScriptWorker replaceWorker:workersToReplaceKeySet)
							{
								if(replaceWorker!=null && replaceWorker.equals(worker))
								{
									workerWasReplaced = true;
								}
							}
							if(!workerWasReplaced)
							{
								// Need to delete the embedded worker instance in the code
								WorkerCreationUtil.deleteWorkerInstance(flexProject, worker);
							}
						}
					}
					
					Set<IActionScriptWorker> keySet = workersToReplace.keySet();
					for (IActionScriptWorker oldWorker: keySet)
					{
						IActionScriptWorker newWorker = workersToReplace.get(oldWorker);
						WorkerCreationUtil.replaceWorkerInstance(flexProject, oldWorker, newWorker);
					}
					
					return Status.OK_STATUS;
				}
			};
			uiJob.schedule();
		}
	}
	
	/**
	 * Puts the resource delta in the proper location within the mapping.
	 * 
	 * @param appChanges
	 *            the mapping containing the projects that need to be updated
	 *            and the resource deltas associated with each project
	 * @param project
	 *            the project for which the resource delta has changed
	 * @param value
	 *            the resource delta
	 */
	private void put(Map<IProject, Set<IResourceDelta>> appChanges,
			IProject project, IResourceDelta value)
	{
		// A set of deltas is created the first time a project is seen.
		Set<IResourceDelta> resources = appChanges.get(project);
		if (resources == null)
		{
			resources = new HashSet<IResourceDelta>();
			appChanges.put(project, resources);
		}

		resources.add(value);
	}

}
