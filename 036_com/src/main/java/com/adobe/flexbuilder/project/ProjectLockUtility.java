/*
 * Marks workspace projects as locked and unlocked. A locked project is kept closed. Its name sits
 * in an in-memory set, its status is written to the workbench preference store, and a temporary
 * .fxp file sits under the plugin state folder. On the first public call, initializeLockedProjects
 * rebuilds the set from the stored statuses. A project stays locked only if its temporary file
 * still exists; otherwise its status is reset. Locking adds the name, stores "Locked" and closes
 * the project. Unlocking removes the name, reopens the project and stores "UnLocked". It deletes
 * the temporary file only in unlockProject.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.ui.PlatformUI;

public class ProjectLockUtility 
{
	/**
	 * The preference key is this prefix plus the project name, so project "Shop" is stored under
	 * "project.status.Shop".
	 */
	private static final String PROJECT_STATUS_PREFIX = "project.status."; //$NON-NLS-1$
	private static final String PROJECT_LOCK_STATUS_LOCKED = "Locked"; //$NON-NLS-1$
	private static final String PROJECT_LOCK_STATUS_UN_LOCKED = "UnLocked"; //$NON-NLS-1$
	
	public static final String FC_PROJECTS_DIR = "FCProjects"; //$NON-NLS-1$
	
	/**
	 * Holds project names, not IProject handles. It is filled lazily by initializeLockedProjects,
	 * and the flag below makes that happen only once per class load.
	 */
	private static Set<String> lockedProjects = new HashSet<String>(); 
	private static boolean lockedProjectsInitialized = false;

    /**
     * Saves the store right away when it is persistent and has unsaved changes. A failed save is
     * only logged, so the lock or unlock that called this still goes ahead.
     */
    private static void setLockStatus(IProject project, String status)
    {
        PlatformUI.getPreferenceStore().setValue(PROJECT_STATUS_PREFIX + project.getName(), status);
        
        if(PlatformUI.getPreferenceStore().needsSaving() && 
        		PlatformUI.getPreferenceStore() instanceof IPersistentPreferenceStore)
        {
            IPersistentPreferenceStore persistentPrefs = (IPersistentPreferenceStore) PlatformUI.getPreferenceStore();
            try 
            {
				persistentPrefs.save();
			} 
            catch (IOException e) 
            {
				GlobalLog.logFatal("Unable to flush preferences currently", e); //$NON-NLS-1$
			}
        }
        
    }

    /**
     * The name is recorded and the status stored before the project is closed. If close throws a
     * CoreException, the project is still reported as locked.
     */
    public static void lockProject(IProject project, IProgressMonitor monitor) throws CoreException
    {
    	initializeLockedProjects();
    	//Add Project to lock list
    	String projectName = project.getName();
    	if(!lockedProjects.contains(projectName))
    	{
    		lockedProjects.add(projectName);
    	}
    	
        //set project status to locked 
    	setLockStatus(project, PROJECT_LOCK_STATUS_LOCKED);
        
        //close project
        project.close(monitor);
    }
   
    /**
     * Has a side effect: a locked project found open is closed. A failed close is ignored, and
     * true is still returned.
     */
    public static boolean isLocked(IProject project)
    {
    	assert(project != null);
    	
    	initializeLockedProjects();
    	
    	boolean locked = lockedProjects.contains(project.getName());
    	
    	//a locked project is kept closed
    	if(locked && project.isOpen())
    	{
	    	try 
	    	{
				project.close(null);
			} 
	    	catch (Exception e) 
	    	{
			}
    	}
    	
        return locked; 
    }
    
    /**
     * Same as unlockProject, except the temporary .fxp file is kept on disk.
     */
    public static void unlockProjectWithoutDeletingTempFile(IProject project)
    {
    	initializeLockedProjects();
    	
    	String projectName = project.getName();
    	if(lockedProjects.contains(projectName))
    	{
    		lockedProjects.remove(projectName);
    	}
 
        resetProjectStatus(project);
    }
    
    public static void unlockProject(IProject project)
    {
    	initializeLockedProjects();
    	
    	String projectName = project.getName();
    	if(lockedProjects.contains(projectName))
    	{
    		lockedProjects.remove(projectName);
    	}
    	
    	deleteTemporaryFile(projectName);
        resetProjectStatus(project);
    }

    
    /**
     * Does nothing when no .fxp file exists at the computed location.
     */
    private static void deleteTemporaryFile(String projectName)
    {
    	IPath archivePath = getTemporaryProjectLocation(projectName);
    	
    	File fxpFile = archivePath.toFile();
    	
    	if(fxpFile.exists())
    	{
    		//delete file
    		fxpFile.delete();
    	}
    }
    
    /**
     * Opens the project if it is closed. A failed open is logged, and the status is still set to
     * "UnLocked".
     */
    private static void resetProjectStatus(IProject project)
    {
        //open it 
        if (!project.isOpen()) 
        {
            try 
            {
				project.open(null);
			} 
            catch (CoreException e) 
            {
				GlobalLog.logFatal("unable to open the project " + project.getName(), e);//$NON-NLS-1$
			}
        }
        
        //set project status to unLocked 
        setLockStatus(project, PROJECT_LOCK_STATUS_UN_LOCKED);
    }
    
    
	/**
	 * Rebuilds the lock set from the stored statuses the first time any public method needs it.
	 */
	private static void initializeLockedProjects()
	{
		//return if already initialized 
		if(lockedProjectsInitialized)
			return;
		
		 IPath statePath = FlexProjectCore.getDefault().getStateLocation();
	       
	    
		 IPath fcProjectsPath = statePath.append(FC_PROJECTS_DIR);
		 //create directory if it doesn't exists
		 File fcProjectsDir = fcProjectsPath.toFile();
		 // Stored statuses are read only if the FCProjects folder already exists. When it is
		 // missing, the folder is created instead and no project starts out locked.
		 if(fcProjectsDir.exists())
		 {
			//go thru workspace check all projects 
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject[] projects = root.getProjects();
			for(int i=0; i < projects.length; i++)
			{
				String projectName = projects[i].getName();
				String status = PlatformUI.getPreferenceStore().getString(PROJECT_STATUS_PREFIX + projectName);
				
				// The comparison ignores case, so a stored "locked" counts as locked too.
				if(status != null && status.equalsIgnoreCase(PROJECT_LOCK_STATUS_LOCKED))
				{
					//Check if the temporary file exists 
					//if yes. add it to the locked projects list
					//if no. reset the status.
					IPath fxpFile = getTemporaryProjectLocation(projectName);
					// A project marked locked whose .fxp file is gone is reopened and marked
					// "UnLocked" instead of being added to the set.
					if(fxpFile != null && fxpFile.toFile().exists())
					{
						lockedProjects.add(projectName);
					}
					else
					{
						//the temporary file is missing
						resetProjectStatus(projects[i]);
					}
				}				
			}
		 }
		else
		 {
		  	 boolean success = fcProjectsDir.mkdirs();
		  	 
		  	 if(!success)
		  	 {
		  		 GlobalLog.log("Failed to create directory for exporting Flash Catalyst projects"); //$NON-NLS-1$
		  	 }
		 }
		 
		 // Set even when mkdirs failed, so the folder is not created again later in this session.
		 lockedProjectsInitialized = true;
	}
	
	/**
	 * Only computes the path and never creates it. For example, project "Shop" maps to <state
	 * location>/FCProjects/Shop.fxp.
	 */
	public static IPath getTemporaryProjectLocation(String projectName)
	{
		IPath statePath = FlexProjectCore.getDefault().getStateLocation();
		IPath fcProjectDirPath = statePath.append(FC_PROJECTS_DIR);
		IPath projectPath = fcProjectDirPath.append(projectName + ".fxp"); //$NON-NLS-1$
		return projectPath;
	}
}
