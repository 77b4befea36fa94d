package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class DirectoryCreator {
	
	IActionScriptProject project;
	
	public DirectoryCreator(IActionScriptProject project)
	{
		this.project = project;
	}
	
    /**
     * Create the output directory
     * 
     * @param monitor the progress monitor
     */
    public void createOutputDirectory(IProgressMonitor monitor) 
    {
        if (monitor == null)
            monitor = new NullProgressMonitor();

        // One unit of work, handed in full to the submonitor below.
        monitor.beginTask(null, 1);
        try 
        {
            IPath outputFolder = project.getProjectSettings().getOutputFolder();
            if (outputFolder == null) {
                // output location must be set
                return;
            }

            // An output path with zero segments is the project root itself, so nothing is created.
            if (outputFolder.segmentCount() > 0) 
            {
                doOutputDirectoryCreate(new SubProgressMonitor(monitor, 1));
            }
        } 
        finally 
        {
            monitor.done();
        }

    }

    /**
     * <i>Actually </i> create the output directory.
     * <p>
     * Requires that the output path is non-null. Creates the output folder (or a link
     * to it, if it lies outside the project) and marks it as derived.
     * 
     * @param monitor the progress monitor
     */
    protected void doOutputDirectoryCreate(final IProgressMonitor monitor) 
    {
        // Callers must check for a null output path first, as createOutputDirectory does.
        assert project.getProjectSettings().getOutputFolder() != null;

        final IFolder folder = project.getProject().getFolder(project.getProjectSettings().getOutputFolder());
        final IPath outputFolderLocation = project.getProjectSettings().getAbsoluteOutputFolder();

        IWorkspaceRunnable action = new IWorkspaceRunnable() {
            public void run(IProgressMonitor pm) throws CoreException {
                try 
                {
                	// If we're creating the project shell, do nothing
                	if ( !project.getProject().exists() )
                		return;
                	
                	boolean isOutputLocal = ((ActionScriptProjectSettings) project.getProjectSettings()).isLocalOutputFolder();
                	// A local output folder that already exists only needs the derived flag. An
                	// external one has to go on so its link can be checked.
                	if ( folder.exists() && isOutputLocal )
                	{
                	    folder.setDerived(true);
                        return;
                	}
                	
                	// pm may be null; every submonitor below is made with subMonitor() so a null
                	// pm stays null.
                	if ( pm != null )
                		pm.beginTask(com.adobe.flexbuilder.project.internal.Messages.getString("ActionScriptProject.creatingOutputDirectory"), 10); //$NON-NLS-1$

                    // Create ancestors
                    createAncestors(folder, subMonitor(pm, 4), isOutputLocal);

                    if ( isOutputLocal )
                    {
	                    if (!folder.exists())
	                        folder.create(true, true, subMonitor(pm, 3));
                    }
                    else
                    {
                        // If the output location doesn't exist on the local file system, create it.
                        File linkToFolder = outputFolderLocation.toFile();
                        if ( !linkToFolder.exists() ) {
                            // Use the File API to create the folders outside of the Workspace.
                            linkToFolder.mkdirs();
                        }

                        IPath linkToPath = outputFolderLocation;
                        IPath unresolvedPath = project.getProjectSettings().getUnresolvedOutputFolderPath();
                        unresolvedPath = PathVariableResolver.unwrapPath( unresolvedPath, project.getProjectSettings());
                        // The link is created with the unresolved path whenever it differs from
                        // the resolved one, so the link stays relative to its path variable rather
                        // than to a fixed absolute location.
                        if(!PathUtils.arePathsEqual(unresolvedPath, outputFolderLocation))
                        {
                        	linkToPath = unresolvedPath;
                        }

                        // Delete the output folder if it exists and is not a valid link
                        if(folder.exists())
                        {
	                        boolean isLinked = folder.isLinked();
							// A folder that isn't linked, or whose link points somewhere other
							// than the resolved output location, is deleted and linked again. A
							// linked folder whose location can't be resolved is kept as it is.
							if( !isLinked || (folder.getLocation() != null && !PathUtils.arePathsEqual(outputFolderLocation, folder.getLocation())))
							{
								folder.delete(true, true, subMonitor(pm, 3));
							}
	                    }

                        if(!folder.exists())
                        {
                        	folder.createLink(linkToPath, IResource.FORCE, subMonitor(pm, 3));
                        }
                    }
                    
                    // Mark the output folder as derived
                    folder.setDerived(true);
                } 
                finally
                {
                	if ( pm != null )
                		pm.done();
                }
            }
        };
        

        try 
        {
            ISchedulingRule rule = folder.getWorkspace().getRuleFactory().createRule(folder); 
            // When the resource tree is locked, workspace changes can't run right away, so the
            // work moves into a system job that runs later under the same rule; the caller then
            // returns before the folder exists.
            if (folder.getWorkspace().isTreeLocked())
            {
                final ISchedulingRule schedRule = rule;
                Job job = new Job(com.adobe.flexbuilder.project.internal.Messages.getString("ActionScriptProject.creatingOutputDirectory")) //$NON-NLS-1$
                {
                    protected IStatus run(IProgressMonitor monitor)
                    {
                        try
                        {
                            FlexWorkspaceRunner.run(action, schedRule, 
            	                    IWorkspace.AVOID_UPDATE, monitor);
                            return Status.OK_STATUS;
                        }
                        catch (CoreException ex)
                        {
                            // Failures inside the deferred job show up only as an ERROR status on
                            // that job, never in the catch below.
                            return new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, "Error creating output folder.", ex); //$NON-NLS-1$
                        }
                    }
                };
                job.setSystem(true);
                job.setRule(rule);
                job.schedule();
            }
            else
    	        FlexWorkspaceRunner.run(action, rule, 
	                    IWorkspace.AVOID_UPDATE, 
	                    monitor);
        }
        catch (CoreException ex)
        {
            // Only failures from a synchronous run are logged here.
            GlobalLog.log("Error creating output folder: " + outputFolderLocation.toOSString(), ex); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns null for a null parent so a missing monitor passes through the creation calls.
     */
    protected static IProgressMonitor subMonitor(IProgressMonitor pm, int amt)
    {   
        if (pm == null)
            return null;
        return new SubProgressMonitor(pm, amt);
    }
    
    /**
     * Ensure that the parent of an IFolder exists. If any of the IFolder's
     * ancestors do not exist, then they are created as well.
     * 
     * @param folder the folder we're interested in creating ancestors for
     * @param monitor the progress monitor
     * @param inWorkbench create the ancestors as workspace folders; otherwise only
     *                    the parent directory is created on disk
     * @throws CoreException if we run into trouble
     */
    public static void createAncestors(final IFolder folder, 
            IProgressMonitor monitor, boolean inWorkbench) throws CoreException 
    {
    	if( inWorkbench )
    	{
    		List<IFolder> nonexistingFolders = new ArrayList<IFolder>();
            IContainer parentContainer = folder.getParent();
            // Walks up until it reaches an existing container or a non-folder such as the project,
            // putting each missing folder at the front so parents are created before their
            // children.
            while (parentContainer instanceof IFolder && !parentContainer.exists()) 
            {
            	nonexistingFolders.add(0, (IFolder)parentContainer);
                parentContainer = parentContainer.getParent();
            }
            createFolders(nonexistingFolders, monitor);
    	}
    	else
    	{
    		IContainer parentContainer = folder.getParent();
            if (parentContainer instanceof IFolder && !parentContainer.exists() ) 
            {
                // When the folder isn't in the workbench, only the direct parent is made on disk
                // with mkdirs, which also makes any missing ancestors; none of them are registered
                // as workspace folders.
                File parent = parentContainer.getLocation().toFile();
                parent.mkdirs();
            }
    	}
    }

	private static void createFolders(final List<IFolder> nonexistingFolders,
			IProgressMonitor monitor) throws CoreException {
		if(monitor != null)
			monitor.beginTask(com.adobe.flexbuilder.project.internal.Messages.getString("ActionScriptProject.creatingFolders"), nonexistingFolders.size()); //$NON-NLS-1$
        try
        {

			for(IFolder folder : nonexistingFolders)
			{
			    // On cancel the loop stops and leaves any remaining folders uncreated, without an
			    // error.
			    if (monitor != null && monitor.isCanceled())
			        break;
			    
			    // Each folder takes one tick, with the submonitor told to prepend its main task
			    // name.
			    SubProgressMonitor subMonitor = (monitor == null) ? null : new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			    folder.create(true, true, subMonitor);
			}
		}
		finally
		{
			if(monitor != null)
				monitor.done();
		}
	}
	
    /**
     * Ensure that the parent of a resource exists.  If any of the resource's
     * ancestors do not exist, then they are created as well.
     * 
     * @param resource the resource we're interested in creating ancestors for
     * @param monitor the progress monitor
     * @throws CoreException if we run into trouble
     */
    public static void createParents(IResource resource, IProgressMonitor monitor) throws CoreException 
    {
    	// A container counts as its own first candidate. The walk stops at the first existing
    	// ancestor, and the workspace root always exists, so the loop ends.
    	IContainer parentContainer = (resource instanceof IContainer)? (IContainer)resource : resource.getParent();
		List<IFolder> nonexistingFolders = new ArrayList<IFolder>();
        while (!parentContainer.exists()) 
        {
        	if(parentContainer instanceof IFolder)
				nonexistingFolders.add(0, (IFolder)parentContainer);
			
            parentContainer = parentContainer.getParent();
        }
        
        createFolders(nonexistingFolders, monitor);
    }

}
