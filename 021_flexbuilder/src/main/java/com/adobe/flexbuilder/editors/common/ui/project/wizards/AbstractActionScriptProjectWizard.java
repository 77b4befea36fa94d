package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Base wizard for creating ActionScript-based projects. Subclasses add their
 * own pages and implement the actual project creation.
 * 
 */
public abstract class AbstractActionScriptProjectWizard extends FlexBuilderWizard implements INewWizard 
{
	/**
	 * Stays null until createProject succeeds; a non-null value makes doCreateProject and
	 * getActionScriptProject return it without creating again.
	 */
	protected IActionScriptProject project;
	
	/**
	 * Whether the project folder was already on disk before creation. Removal then restores
	 * settings files instead of deleting the whole folder.
	 */
	private boolean oldProjectExists;
	private boolean fOldAutoBuild;
	/**
	 * Kept in the same order as ActionScript settings file names. A null entry marks a settings
	 * file that did not exist and must be deleted on restore.
	 */
	private ArrayList backupSettingsFiles;
	private boolean doDeleteSettingsFolder;
	private boolean doDeleteHtmlTemplatesFolder;
	private boolean shouldDeleteOldProject;
	
    public AbstractActionScriptProjectWizard(String windowTitle) 
    {
        super(windowTitle);
        setNeedsProgressMonitor(true);
        shouldDeleteOldProject = true;
    }

    public void setDeleteOldProject(boolean val) 
    {
    	shouldDeleteOldProject = val;
    }
    
    abstract public IMutableActionScriptProjectSettings createProjectSettings();
    
    /**
     * Set the current project description of an existing wizard.  
     * 
     * @return boolean <code>true</code> if the operation completed successfully.
     */
    public boolean setProjectDescription()
    {
    	// This is a one-element array because the anonymous runnable cannot assign a local
    	// variable. It stays true unless setting the description throws a CoreException.
    	final boolean[] result = { true }; 
    	ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
    	
		try 
		{
			// Runs in the UI thread and cannot be cancelled. An InvocationTargetException or
			// InterruptedException is only logged, so the method still returns true.
			dialog.run(false, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					try 
					{
						runSetProjectDescription(monitor);
					} 
					catch (CoreException e) 
					{
						FlexProjectCore.log("Could not set project description", e);
						result[0] = false;
					}
				}
			});
		} 
		catch (InvocationTargetException e)
		{
			FlexProjectCore.log("Error creating project from wizard", e);
		}
		catch (InterruptedException e) 
		{
			FlexProjectCore.log("Error creating project from wizard", e);
		}
		
		return result[0];
    }
    
	protected void runSetProjectDescription(IProgressMonitor monitor) throws CoreException
	{
		project.setProjectDescription(createProjectSettings(), monitor);
	}
	
    /**
	 * Validates whether the wizard can be exited.
	 * 
	 * @return IStatus to indicate if the wizard can exit normally.
	 */
	public IStatus validate()
	{
		// No external pages to validate
		return Status.OK_STATUS;
	}

    private ProjectLocationPage locationPage;
    private String projectName;
    private IPath projectLocation;

    protected void addProjectLocationPage(ProjectLocationPage locationPage){
    	this.locationPage = locationPage;
    	addPage(locationPage);
    }

    public ProjectLocationPage getProjectLocationPage()
    {
    	return locationPage;
    }
    
    protected IPath getProjectLocation() {
        return projectLocation;
    }

    protected void setProjectLocation(IPath location) {
        this.projectLocation = location;
    }

    protected void setProjectName(String name) {
        this.projectName = name;
    }

    protected String getProjectName() {
        return this.projectName;
    }

    /**
     * If no explicit location is set, this falls back to the workspace root plus the project name.
     * With an empty or null name it is the workspace root itself.
     */
    protected IPath getCurrentProjectLocation() {
        IPath projectPath = getProjectLocation();
        if (projectPath == null) {
            String name = getProjectName();
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            projectPath = workspace.getRoot().getLocation();
            if (name != null && name.length() > 0) {
                projectPath = projectPath.append(name);
            }
        }
        return projectPath;
    }
    
    protected boolean runAfterProjectCreationEffects()
    {
    	FlexProjectUI.runAfterProjectCreationEffects(project, true, null, null);
    	return true;
    }
    
    /**
     * Report an exception that occurred while creating the project
     */
    protected void reportError(InvocationTargetException e){
        // The cause is assumed to be non-null. Its message is used when present, otherwise a
        // generic message.
        Throwable cause = e.getCause();
        String message = cause.getLocalizedMessage();
        if(message == null || message.length() == 0){
            message = FlexProjectUI.getString("NewActionScriptProjectWizard.couldNotCreateProject");
        }
        if (FlexProjectCore.DEBUG) {
            cause.printStackTrace();
        }
        ErrorDialog.openError(getShell(), FlexProjectUI.getString("NewActionScriptProjectWizard.errorDialogTitle"), 
                FlexProjectUI.getString("NewActionScriptProjectWizard.errorDialogMessage"),
                new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, message, cause));
    }

    protected abstract boolean createProject(IProgressMonitor monitor);

    /**
     * Creates the ActionScript project in the workspace if it doesn't exist yet
     * 
     * @return The project that has been created or modified, or <code>null</code> if it's invalid
     */
    public IActionScriptProject getActionScriptProject(boolean create)
    {
    	if (project != null)
    	{
    		return project;
    	}
    	
    	if (create && doCreateProject())
		{
    		return project;
		}
    	
    	return null;
    }

	/**
	 * Failures are only logged; doCreateProject then stops and creates no project.
	 */
	private boolean preCreateProject()
	{
		IPath projectPath = getCurrentProjectLocation();
		// This is checked before creation, so it reflects only files that existed before this
		// wizard wrote anything.
		oldProjectExists = projectPath.toFile().exists();
		try
		{
			if (oldProjectExists)
			{
				cleanupOldProjectFiles(projectPath);
			}
			
			// Turn off auto build while the project is being created
			fOldAutoBuild = FlexProjectUI.setAutoBuild(false);
			return true;
		}
		catch (CoreException e)
		{
			FlexProjectCore.log(e.getStatus());
		}
		
		return false;
	}
    
    public boolean performFinish() 
    {
    	if (getProjectLocationPage() != null)
    	{
    		getProjectLocationPage().rememberState();
    	}
    	
    	// This is recorded before doCreateProject, because afterwards the project is always
    	// non-null. It is true only when an earlier page already created the project.
    	boolean setDescription = false;
    	if (project != null)
    	{
    		setDescription = true;
    	}
    	
        // Creation can fail here; auto build is restored before returning false.
        if (!doCreateProject()) 
        {
            try
            {
                FlexProjectUI.setAutoBuild(fOldAutoBuild);
            } catch (CoreException e)
            {
                CommonPlugin.log("Failed to reset auto build option.", e);
            }
            return false;
        }
        
        try
        {
    		// Set the build state back to what it was before project creation
			FlexProjectUI.setAutoBuild(fOldAutoBuild);
        } catch (CoreException e)
        {
        	CommonPlugin.log("Failed to reset auto build option.", e);
        }
        
		// The project already existed, so apply the current settings to it
		if (setDescription)
		{
			setProjectDescription();
		}

		doCreateMainApplication();
        return runAfterProjectCreationEffects();
    }  
    
    public boolean doCreateProject() 
    {
    	if (project != null)
    	{
    		return true;
    	}
    	
    	if (!preCreateProject())
    	{
    		return false;
    	}
    	
        final boolean[] result = new boolean[1];
        // The workspace modify operation batches resource changes from createProject into one
        // workspace operation.
        WorkspaceModifyOperation op = new WorkspaceModifyOperation(){
            protected void execute(IProgressMonitor monitor) throws CoreException {
                result[0] = createProject(monitor);
            }
        };
        
        try 
        {
            getContainer().run(false, true, op);
        } catch (InterruptedException e) 
        {
            return false;
        } catch (InvocationTargetException e) 
        {
            reportError(e);
            return false;
        }
        
        if (!result[0])
        {
        	return false;
        }

        return true;
    }
    
    protected void doCreateMainApplication() 
    {
        WorkspaceModifyOperation op = new WorkspaceModifyOperation(){
            protected void execute(IProgressMonitor monitor) throws CoreException {
                project.createMainApplication(monitor);
            }
        };
        
        try
		{
			getContainer().run(false, true, op);
		} catch (InterruptedException ie)
		{
		} catch (InvocationTargetException ite)
		{
			// Report error creating main app file
			reportError(ite);
		}
    }
    
	public boolean performCancel()
	{
		if (project != null)
		{
			removeProject();
		}
		
		return true;
	}
	
	protected void removeProject()
	{
        if (project != null && project.getProject().exists()) 
        {
        	IRunnableWithProgress op = new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
                {
                    doRemoveProject(monitor);
                }
            };
        	
            try 
            {
                // This is forked and cancellable, unlike creation, which runs in the UI thread.
                getContainer().run(true, true, new WorkspaceModifyDelegatingOperation(op));
            } catch (InvocationTargetException e) 
            {
            	CommonPlugin.log("Error removing temp project", e);
            } catch (InterruptedException e) 
            {
            	
            }

        }
	}
	
    /**
     * Removes the project from the workspace
     * 
     * @param monitor the progress monitor to show visual progress with, or <code>null</code> to not report progress
     * 
     * @throws InvocationTargetException if the delay operation execution failed
     */
	final void doRemoveProject(IProgressMonitor monitor) throws InvocationTargetException
	{
        if (monitor == null) 
        {
            monitor = new NullProgressMonitor();
        }
        
        IProject currProject = project.getProject();
        
        monitor.beginTask(FlexProjectUI.getString("NewActionScriptProjectWizard.removingProject"), 3);
        
        try 
        {
        	try
        	{
	        	File projectLocation = currProject.getLocation().toFile();
	        	
	        	// Delete all of the derived files from the directory
	        	// so that we can clear it out
	        	removeDerivedFiles();
	            // Content is deleted with the project only for a folder the wizard made itself. It
	            // is also skipped if the resource tree is out of sync with disk, and then
	            // deleteDir below removes the files directly.
	            boolean removeContent = !oldProjectExists && currProject.isSynchronized(IResource.DEPTH_INFINITE);
	            currProject.delete(removeContent, false, monitor);
	            
	            // For a folder that already existed, only the files the wizard touched are
	            // reverted, so the user's own files survive.
	            if (oldProjectExists)
	            {
	            	cleanupWizardProjectFiles(projectLocation);
	            }
	            else
	            {
	            	deleteDir(projectLocation);
	            }
        	}
        	finally
        	{
				// Set the build state back to what it was before project creation
				FlexProjectUI.setAutoBuild(fOldAutoBuild);
        	}
        } catch (CoreException e) 
        {
            throw new InvocationTargetException(e);
        } 
        finally 
        {
            monitor.done();
            
            // This is cleared even on failure, so a later performFinish creates the project again
            // instead of reusing a deleted one.
            this.project = null;
            oldProjectExists = false;
        }
	}

	/**
	 * Removes all derived files from the wizard project
	 */
	protected void removeDerivedFiles()
	{
		// Paranoid checks
		if (project == null || project.getProject() == null)
		{
			return;
		}
		
		// Will be used to remove all of the files that we added
		try
		{
			List deleteList = new ArrayList();
			
			IResourceVisitor visitor = new IResourceVisitor()
			{										
				// The project root is entered. A derived folder is deleted whole without
				// descending, and a linked resource is never followed, so files outside the
				// project location are not deleted.
				public boolean visit(IResource resource) throws CoreException
				{
					if (resource instanceof IProject)
					{
						return true;
					}
					
					// Remove from the file system all derived folders
					if (resource instanceof IFolder)
					{
						// Linked folders are skipped entirely
						IFolder folder = (IFolder)resource;
						if (folder.isLinked())
						{
							return false;							
						}
						
						// A derived folder is deleted as a whole; other
						// folders are searched for derived contents
						if (folder.isDerived())
						{
							deleteList.add(resource);
							return false;
						}
						
						return true;
					}
					
					// Remove all derived files
					if (resource instanceof IFile)
					{
						IFile file = (IFile)resource;
						if (file.isLinked())
						{
							return false;
						}
						
						if (file.isDerived())
						{
							deleteList.add(resource);
						}
					}
					
					// Files and other resource types have no children, so nothing below them is
					// visited.
					return false;
				}				
			};
			
			project.getProject().accept(visitor);
			
			// Delete all of the files
			Iterator i = deleteList.iterator();
			while (i.hasNext())
			{
				IResource resource = (IResource)i.next();
				// The removal works on the file system through java.io instead of through
				// workspace APIs, so the workspace tree is not changed here.
				File theFile = resource.getLocation().toFile();
				
				// Only delete file if it exists
				if (!theFile.exists())
				{
					continue;
				}
				
				if (theFile.isDirectory())
				{
					deleteDir(theFile);
				}
				else
				{
					theFile.delete();
				}
			}
		}
		catch (CoreException ce)
		{
			// We tried our best to cleanup, log the error and move on
			FlexProjectCore.log("Failed to cleanup temporary project files.", ce);
		}
		
	}

	/**
	 * Backs up and removes the settings files of an existing project and
	 * remembers which folders did not exist before, so they can be removed again
	 * 
	 * @param projectLocation root of the project
	 * 
	 * @throws CoreException thrown if there's a problem backing up the old project
	 */
	protected void cleanupOldProjectFiles(IPath projectLocation) throws CoreException
	{
		File file = projectLocation.toFile();
		assert file.exists();
		
		// When false, the existing settings files are left in place and backupSettingsFiles stays
		// null. cleanupWizardProjectFiles makes the matching check before reading the list.
		if (shouldDeleteOldProject) 
		{
	        // Back up settings information and remove old settings files
	        backupSettingsFiles = new ArrayList();
	        List<String> settingsFileNames = ActionScriptCore.getSettingsFileNames();
	        for (int i = 0; i < settingsFileNames.size(); i++) 
	        {
	            String fileName = settingsFileNames.get(i);
	            File projectFile = new File(file, fileName);
	            if (projectFile.exists()) {
	                // The file is copied to a temp file before deletion, so a failed backup throws
	                // before anything is removed.
	                backupSettingsFiles.add(backupFile(projectFile, fileName + "-backup"));
	                projectFile.delete();
	            } 
	            else 
	            {
	                backupSettingsFiles.add(null);
	            }
	        }
		}
        
        // Do we delete the html-template output folders?
        File htmlTemplates = new File(file, "html-template");
        // The folder is marked for deletion only if it did not exist before, so a folder the user
        // already had is never removed.
        doDeleteHtmlTemplatesFolder = !htmlTemplates.exists();
		
        File settingsFolder = new File(file, ".settings");
        doDeleteSettingsFolder = !settingsFolder.exists();
	}

    /**
     * Restore the old settings files
     */
	protected void cleanupWizardProjectFiles(File projectLocation) throws CoreException
	{
		if (shouldDeleteOldProject) 
		{
			// Restore the old settings files
			List settingsFileNames = ActionScriptCore.getSettingsFileNames();
			for (int i = 0; i < settingsFileNames.size(); i++) 
			{
			    String fileName = (String)settingsFileNames.get(i);
			    File projectFile = new File(projectLocation, fileName);
			    // Indexes line up with cleanupOldProjectFiles only if getSettingsFileNames returns
			    // the same list both times.
			    File backupProjectFile = (File)backupSettingsFiles.get(i);
			    if (backupProjectFile == null) {
			        projectFile.delete();
			    } else {
			        try {
			            this.copyFile(backupProjectFile, projectFile);
			        } catch (IOException ie) {
			            // Failed to copy the settings back.
			            String msg = "Failed to restore old settings file " + backupProjectFile;
			            CommonPlugin.log(msg, ie);
			            IStatus err = new Status(
			                IStatus.ERROR, "com.adobe.flexbuilder.editors.common", 4, msg, ie
			            );				           
			            throw new CoreException(err);				           
			        }
			    }
			}
		} 
        if (doDeleteHtmlTemplatesFolder)
        {
            File htmlTemplates = new File(projectLocation, "html-template");
			deleteDir(htmlTemplates);
        }
        if (doDeleteSettingsFolder)
        {
            File settingsFolder = new File(projectLocation, ".settings");
			deleteDir(settingsFolder);
        }
    }

    /**
     * Backup the specified file to a temp folder
     * @param file File to backup.
     * @param name Name of the backup file, just in case we want to look at it for
     * debugging.
     * @return The copy of the file that was made.
     * @throws CoreException 
     */
    protected File backupFile(File file, String name) throws CoreException {
        try {
            // The temp file gets a prefix of "mm-" plus the name, for example
            // "mm-.project-backup…bak".
            File bak = File.createTempFile("mm-" + name, ".bak");
            copyFile(file, bak);
            return bak;
        } catch (IOException e) {
            String msg = MessageFormat.format("Failed to backup file: {0}", name);
            IStatus err = new Status(IStatus.ERROR, "com.adobe.flexbuilder.editors.common", 4, msg, e);
            throw new CoreException(err);
        }
    }

	protected void copyFile(File file, File targ) throws IOException
	{
		// If opening the output fails, the input stream is not closed. The nested finally closes
		// the output even when closing the input throws.
		FileInputStream is = new FileInputStream(file);
		FileOutputStream os = new FileOutputStream(targ);
		try {
			final int bufferSize = 8192;
			byte[] b = new byte[bufferSize];
			int bytesRead = 0;
			while ((bytesRead = is.read(b)) != -1) {
				os.write(b, 0, bytesRead);
			}
		}
		finally
		{
			try
			{
				is.close();
			}
			finally
			{
				os.close();
			}
		}
	}
    
    /**
     * Deletes the files and directories under the directory and the
     * directory itself.
     * @param path Directory to delete.
     * @return True if the delete succeeded.
     */
    protected boolean deleteDir(File path)
    {
        if (path.exists()) {
            // listFiles returns null for a plain file, so this should be called only on
            // directories. The final delete on a non-empty directory fails if any child could not
            // be deleted.
            File[] children = path.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDir(children[i]);
                } else {
                    children[i].delete();
                }
            }
        }
        return path.delete();
    }  
}
