package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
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

/**
 * A project's "applicationPaths"  option lists all the files in the source tree that
 * are Flex applications. We need to keep this property in sync when users remove/move 
 * Flex files in their source tree. This resource listener is to detect when application
 * IFiles are removed or moved in the source tree, and to update the applicationPaths option.
 */
public class ApplicationResourceListener implements IResourceChangeListener {

    /*
     * Application files of the project whose resources are currently being visited.
     */
    private Set/*<IFile>*/ applicationFiles;

    public ApplicationResourceListener() { }
    
    /**
     * Only POST_CHANGE deltas are handled; other event types carry no delta worth visiting, so the
     * listener returns at once.
     */
    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getType() != IResourceChangeEvent.POST_CHANGE)
            return;
        
        // The cached set belongs to one project and one event, so it is dropped here before each
        // new walk.
        applicationFiles = null;
        IResourceDelta delta = event.getDelta();

        // Map from projects that need work to sets of deltas of removed/moved application files
        final Map/* <IProject, Set<IResourceDelta> */addersMovers = new HashMap();
        try {
            delta.accept(new IResourceDeltaVisitor() {
                
                public boolean visit(IResourceDelta delta) throws CoreException {
                    int kind = delta.getKind();
                    // Only REMOVED and CHANGED deltas are examined; an ADDED delta falls through
                    // to the final return false, so nothing beneath it is visited.
                    if (kind == IResourceDelta.REMOVED || kind == IResourceDelta.CHANGED) {
                        IResource resource = delta.getResource();
                        // don't build applicationFiles until we actually need it
                        if (applicationFiles == null || resource instanceof IProject) {
                            applicationFiles = new HashSet();
                            IActionScriptProject project =
                                FlexProjectManager.getActionScriptOrFlexProject(resource);
                            // Library projects keep an empty set, so none of their removed files
                            // are ever recorded.
                            if (project != null && !(project instanceof IFlexLibraryProject)) {
                                IFile[] files = project.getApplicationFiles();
                                for(int i = 0; i < files.length; i++)
                                    applicationFiles.add(files[i]);
                            }
                        }

                        // Containers never reach the file check below; returning true lets the
                        // walk continue into their children, while derived folders are pruned.
                        if (resource instanceof IContainer) {
                            // Descend only into non-derived containers
                            return !resource.isDerived();
                        }

                        // We're looking for application IFiles that have been removed from the tree
                        if (resource instanceof IFile && kind == IResourceDelta.REMOVED) {
                            IFile file = (IFile)resource;
                            // A moved file is reported to the old location as REMOVED with a
                            // MOVED_TO flag, so moves are caught here as well as deletions.
                            if (applicationFiles.contains(file))
                                put(addersMovers, resource.getProject(), delta);
                        }
                    }
                    // Files have no children, and unmatched kinds are not descended.
                    return false;
                }
            });
        
        }
        catch (CoreException e) {
            FlexProjectCore.log(e.getStatus());
        }

        // No job is scheduled unless at least one application file was removed or moved.
        if (!addersMovers.isEmpty())
            createJobs(addersMovers);
    }

    /**
     * Builds one background job per project that edits a clone of its settings and then writes it
     * back, so the resource-change callback itself changes no settings.
     */
    private void createJobs(final Map addersMovers) {
        for(Iterator projectIter = addersMovers.keySet().iterator(); projectIter.hasNext();) {
            final IProject project = (IProject)projectIter.next();
            final IActionScriptProject as3project =
                FlexProjectManager.getActionScriptOrFlexProject(project);
            
            // Skip Flex library projects.
            if (as3project != null && !(as3project instanceof IFlexLibraryProject) )
            {
	            final IMutableActionScriptProjectSettings settings =
	                as3project.getProjectSettingsClone();
	            
	            final Set applicationPaths = new HashSet(Arrays.asList(settings.getApplicationPaths()));
	            for(Iterator iter = ((Set)addersMovers.get(project)).iterator(); iter.hasNext();) {
	                IResourceDelta delta = (IResourceDelta)iter.next();
	                // The old path is removed whether the file was deleted or moved.
	                applicationPaths.remove(as3project.getSourceRelativePath(delta.getResource()));
	
	                if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
	                    // This is the parent folder of the new location, despite the variable
	                    // name.
	                    IPath movedFromRelativePath = delta.getMovedToPath().removeLastSegments(1);
	                    
	                    // A moved application is kept only when it lands directly in the source
	                    // folder; moving it into a subfolder or out of the tree drops it from the
	                    // list.
	                    if (movedFromRelativePath.equals(as3project.getSourceContainer().getFullPath())) {
	                        // The full path is made source-relative by dropping the source
	                        // folder's segments: /proj/src/App.mxml becomes App.mxml.
	                        IPath newPath = delta.getMovedToPath().removeFirstSegments(movedFromRelativePath.segmentCount());
	                        applicationPaths.add(newPath);
	                        // If the moved file was the main application, the main path follows it
	                        // so the project does not point at a file that no longer exists.
	                        if (as3project.isMainApplication((IFile)delta.getResource()))
	                            settings.setMainApplicationPath(newPath);
	                    }
	                }
	            }
	
	            // Apply the new settings in a background job
	            final Job job = new Job(Messages.getString("ApplicationResourceListener.updatingApplications")) { //$NON-NLS-1$
	            	protected IStatus run(IProgressMonitor monitor) {
	                    // The set is converted here, inside the job, so the array reflects every
	                    // change made to it above.
	                    settings.setApplicationPaths((IPath[])applicationPaths.toArray(new IPath[applicationPaths.size()]));
	                    try {
	                        as3project.setProjectDescription(settings, monitor);
	                    }
	                    catch (CoreException e) {
	                        return e.getStatus();
	                    }
	                    return Status.OK_STATUS;
	                }
	            };
	            // System jobs are hidden from the progress view, since this update runs without
	            // any user action.
	            job.setSystem(true);
	            job.schedule();
            }
        }
    }


    private void put(Map map, IProject project, Object object) {
        Set list = (Set) map.get(project);
        if (list == null) {
            list = new HashSet();
            map.put(project, list);
        }
        list.add(object);
    }
}
