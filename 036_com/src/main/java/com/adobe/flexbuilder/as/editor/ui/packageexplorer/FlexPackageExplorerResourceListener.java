/*
 * Keeps the package explorer tree and its cached outline content in step with workspace resource
 * changes. resourceChanged reads the top-level children of each delta: added or removed children
 * queue their parent for refresh, while other changed projects are walked by
 * visitChangedContainers to collect changed containers and newly added files whose top-level class
 * is a Spark or MX Application. The refresh itself runs later on the display thread through one
 * ResourceUpdate, which retries while the viewer is busy and clears cached content for deleted,
 * closed or inaccessible resources. Any applications found are appended to the project's
 * application paths by a background job.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Control;

public class FlexPackageExplorerResourceListener implements IResourceChangeListener
{
	/**
	 * Explorer whose viewer is refreshed; it is read both on the thread delivering resource events
	 * and on the display thread.
	 */
	private FlexPackageExplorer fPackageExplorer;
	
	public FlexPackageExplorerResourceListener(FlexPackageExplorer explorer)
	{
		fPackageExplorer = explorer;
	}

	/**
	 * Used to refresh resources in the viewer.
	 */
	private class ResourceUpdate implements Runnable
	{
		/**
		 * Retry cap: the first run has refreshAttempt 1, and a busy run schedules another while
		 * its attempt is at most 5, so up to six runs happen and the sixth busy one logs instead.
		 */
		static final int MAX_REFRESH_ATTEMPTS = 5;
		/**
		 * Resources to refresh; null entries are skipped.
		 */
		IResource[] resources;
		/**
		 * Event type from IResourceChangeEvent, checked against PRE_DELETE and PRE_CLOSE to decide
		 * whether cached content is cleared.
		 */
		int type;
		private int refreshAttempt = 1;
		
		@Override
		public void run()
		{
			// The viewer may have been disposed between posting and running, so there is nothing
			// to do then.
			TreeViewer viewer = fPackageExplorer.getViewer();
			if (viewer == null || viewer.getControl().isDisposed())
			{
				return;
			}
			// if the viewer is busy, set up one more chance to refresh
			if (viewer.isBusy())
			{
				if (refreshAttempt <= MAX_REFRESH_ATTEMPTS)
				{
					// set up one more chance to refresh
					ResourceUpdate r = new ResourceUpdate();
					r.resources = resources;
					r.type = type;
					r.refreshAttempt = refreshAttempt + 1;
					// The retry copies resources and type so it behaves like this run, only with a
					// higher attempt count.
					viewer.getControl().getDisplay().asyncExec(r);
				}
				else
				{
					GlobalLog.log("FlexPackageExplorerResourceListener failed to refresh resource tree after " + MAX_REFRESH_ATTEMPTS + " attempts.");
				}
				return;
			}

			Control control = viewer.getControl();
			if ( control == null || control.isDisposed())
			{
				return;
			}
			
			// Redraw is suspended so several refreshes are painted once; it is switched back on
			// after the loop.
			viewer.getTree().setRedraw(false);
			for (IResource resource : resources)
			{
				if (resource != null)
				{
					// Only existing resources are refreshed, but missing ones still reach the
					// cache-clearing branches below.
					if (resource.exists())
					{
						Object input = viewer.getInput();
						if (!(input instanceof IWorkspaceRoot))
						{
							// the viewer is not rooted at the workspace, so refresh its whole input
							viewer.refresh(viewer.getInput());
						}
						else
						{
							// moves and changed out side of the package explorer require a change to the package explorer so
							// we need to refresh to the root.
							viewer.refresh(resource);
						}
					}
					// on PRE_DELETE (and PRE_CLOSE for projects and containers) events, or when the
					// resource is no longer accessible, its cached content is cleared
					if (resource instanceof IFile && (type == IResourceChangeEvent.PRE_DELETE || !resource.isAccessible()))
					{
						// A file's cached outline is dropped when it is about to be deleted or can
						// no longer be opened.
						FlexPackageExplorerContentManager.getInstance().clearOutlineContentForFile((IFile)resource);
					}
					else if (resource instanceof IProject)
					{
						// Projects are cleared on deletion, on closing, or when inaccessible.
						if(type == IResourceChangeEvent.PRE_DELETE || (type == IResourceChangeEvent.PRE_CLOSE) || !resource.isAccessible())
						{
							FlexPackageExplorerContentManager.getInstance().clearResourcesForProject((IProject)resource);
						}
					}
					else if (resource instanceof IContainer)
					{
						if(type == IResourceChangeEvent.PRE_DELETE || (type == IResourceChangeEvent.PRE_CLOSE) || !resource.isAccessible())
						{
							FlexPackageExplorerContentManager.getInstance().clearOutlineContentForContainer((IContainer)resource);
						}
					}
				}
			}
			viewer.getTree().setRedraw(true);
		}
	}	
	
    public void resourceChanged(IResourceChangeEvent event)
    {
    	IResourceDelta delta = event.getDelta();
		// Only the direct children of the delta are read here; deeper levels are visited only for
		// changed projects.
		IResourceDelta[] affectedProjects = delta.getAffectedChildren();
		
		TreeViewer viewer = fPackageExplorer.getViewer();
		if (viewer == null
				|| viewer.getControl() == null
				|| viewer.getControl().isDisposed()
				|| (viewer.getControl().getDisplay() == null || viewer
						.getControl().getDisplay().isDisposed()))
		{
			// nothing to update without a live viewer
			return;
		}

		// A set, so a parent shared by several deltas is refreshed once.
		Set<IResource> resourcesToRefresh = new HashSet<IResource>();
    	for (int i = 0; i < affectedProjects.length; i++)
    	{
    		IResource resource = affectedProjects[i].getResource();
    		
    		// if we have an ADDED/REMOVED delta, then the cached package hierarchies are out of date.
    		// In this case, we can simply refresh the container (package) or resource (file)
			int kind = affectedProjects[i].getKind();
			// For an added or removed project the parent is the workspace root, so the root is
			// refreshed.
			if (kind == IResourceDelta.ADDED
					|| kind == IResourceDelta.REMOVED)
			{
				resourcesToRefresh.add(resource.getParent());
			}
    		else if (resource instanceof IProject)
    		{
    			// if it changed in some other way, we need to check if there is a new application
    			// to add in
    			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
    			// Both lists are filled by visitChangedContainers.
    			ArrayList<IContainer> affectedContainers = new ArrayList<IContainer>();
    			ArrayList<IFile> applicationsToAdd = new ArrayList<IFile>();
    			visitChangedContainers(asProject, affectedProjects[i].getAffectedChildren(), affectedContainers, applicationsToAdd);
    			
    			// refresh the projects of the containers that have changed
    			for (IContainer container : affectedContainers)
    			{
    				// Each changed container widens to its whole project; the set collapses them
    				// to one refresh per project.
    				resourcesToRefresh.add(container.getProject());
    			}
    			if (applicationsToAdd.size() > 0)
    			{
    				addApplications(asProject, applicationsToAdd.toArray(new IFile[0]));
    			}
    		}
    	}
    	
    	if (resourcesToRefresh.size() > 0)
    	{
    		// All resources of this event are posted as one batch.
    		ResourceUpdate r = new ResourceUpdate();
    		r.resources = resourcesToRefresh.toArray(new IResource[0]);
    		r.type = event.getType();
    		viewer.getControl().getDisplay().asyncExec(r);
    	}
    }
    
    /**
     * Recursively walks the delta, recording the parent of every affected resource, descending
     * into containers and collecting added files that isApplicationToAdd accepts; the container
     * list may hold duplicates.
     */
    private void visitChangedContainers(IActionScriptProject asProject, IResourceDelta[] delta, ArrayList<IContainer> affectedContainers, ArrayList<IFile> applicationsToAdd)
    {
    	for (int i = 0; i < delta.length; i++)
    	{
    		affectedContainers.add(delta[i].getResource().getParent());
    		
       		if (delta[i].getResource() instanceof IContainer)
    		{
       			visitChangedContainers(asProject, delta[i].getAffectedChildren(), affectedContainers, applicationsToAdd);
    		}
    		else if (delta[i].getResource() instanceof IFile && delta[i].getKind() == IResourceDelta.ADDED)
    		{
    			IFile file = (IFile)delta[i].getResource();
    			if (isApplicationToAdd(asProject, file))
    			{
    				applicationsToAdd.add(file);
    			}
    		}
    	}
    } 
    
    /**
     * True only for a file in a project that is not a Flex library project, located under the main
     * source container, whose top-level class is an instance of a Spark or MX Application.
     */
    private boolean isApplicationToAdd(IActionScriptProject asProject, IFile file)
    {
    	if (asProject == null || asProject instanceof IFlexLibraryProject)
    	{
    		return false;
    	}
    	
    	IContainer sourcePath = asProject.getMainSourceContainer();
    	IPath fileLocation = file.getLocation();
    	
    	// Compares file system locations; with source at /ws/p/src, /ws/p/src/Main.as passes and
    	// /ws/p/lib/X.as does not.
    	if (fileLocation == null || !sourcePath.getLocation().isPrefixOf(fileLocation))
		{
    		return false;
		}
    	
		// Code model lookups are made while holding the shared CMFactory lock.
		synchronized (CMFactory.getLockObject())
		{
			com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(file.getProject());
			if (cmProject == null)
			{
				return false;
			}
			IFileNode fileNode = cmProject.findFileNodeInProject(file.getLocation(), false);
			if (fileNode == null)
			{
				return false;
			}
			
			// Only class definitions among the top-level definitions are checked; any other
			// definition kind is ignored.
			IDefinition[] definitions = fileNode.getTopLevelDefinitions(false, false);
			for (int i = 0; i < definitions.length; i++)
			{
				if (definitions[i] instanceof IClassDefinition)
				{
					// The first class that is an instance of either application type returns true
					// at once.
					if (((ITypeDefinition)definitions[i]).isInstanceOf("spark.components.Application", CodeModelSupport.findCompilerProjectForDefinition(((ITypeDefinition)definitions[i]))) ||
							((ITypeDefinition)definitions[i]).isInstanceOf("mx.core.Application", CodeModelSupport.findCompilerProjectForDefinition(((ITypeDefinition)definitions[i]))))
					{
						return true;
					}
				}
				
			}
			
		}
		
		return false;
    }
       
    /**
     * Schedules a background job that adds the given files to the project's application paths.
     */
    private void addApplications(final IActionScriptProject asProject, final IFile[] files)
    {
    	if (files.length <= 0)
    	{
    		return;
    	}
    	
    	// A closed or missing project gets no settings update.
    	if (!asProject.getProject().isAccessible())
    	{
    		return;
    	}
    	
        final Job settingsUpdateJob = new Job(""){
            protected IStatus run(IProgressMonitor pm){
               try{
	               	IMutableActionScriptProjectSettings projectSettingsClone = asProject.getProjectSettingsClone();
	               	// The current paths are copied into a mutable list so new ones can be
	               	// appended.
	               	ArrayList<IPath> appPath = new ArrayList<IPath>(Arrays.asList(projectSettingsClone.getApplicationPaths()));
	               	for (IFile file : files)
	               	{
	               		if (!file.isAccessible())
	               		{
	               			// One inaccessible file cancels the whole job, and no paths are
	               			// written.
	               			return Status.CANCEL_STATUS;
	               		}
	                	IPath thisAppPath = asProject.makeSourceRelativePath(file);
	                	// Paths already present are not added again, so repeated events do not
	                	// duplicate entries.
	                	if (!appPath.contains(thisAppPath))
	                	{
	                		appPath.add(thisAppPath);
	                	}
	               	}
	               	
	               	projectSettingsClone.setApplicationPaths(appPath.toArray(new IPath[0]));
	               	// The cloned settings are written back to the project.
	               	asProject.setProjectDescription(projectSettingsClone, null);
               	} catch (CoreException e)
	               {
	               	GlobalLog.log(e.getMessage(), e);
	               	return Status.CANCEL_STATUS;
	               }
           return Status.OK_STATUS;
            }
        };
        // Marked as a system job, and the project scheduling rule keeps it from running alongside
        // other jobs holding that project's rule.
        settingsUpdateJob.setSystem( true );
        settingsUpdateJob.setRule( asProject.getProject() );
        settingsUpdateJob.schedule();
    	
    }
}
