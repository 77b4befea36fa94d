/*
 * Resumes a project that ProjectLockUtility reports as locked. It waits in a progress dialog for a
 * Flash Catalyst session to answer a resume request for the project's temporary location. If the
 * answer is OK, it imports the archive at that location as a new workspace project, deletes the
 * locked original, and renames or moves the import back to the original name and location. Session
 * callbacks are posted to the UI thread. They share the selected project, the window, the progress
 * dialog and resumedProject, which importProject fills in and resumeProject then reads to decide
 * whether to notify import contributors.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.exportimport.FlashCatalystSession;
import com.adobe.flexbuilder.exportimport.importwizard.ArchivedProjectImporter;
import com.adobe.flexbuilder.exportimport.importwizard.ImportDecisions;
import com.adobe.flexbuilder.exportimport.importwizard.ImportError;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.ProjectLockUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.fxp.IImportExportContributor;
import com.adobe.flexbuilder.project.fxp.ImportExportContributorFactory;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.progress.UIJob;

public class ResumeWorkingOnCatalystProjectAction extends Object implements IWorkbenchWindowActionDelegate,
                                                                             IResourceChangeListener,
                                                                             IObjectActionDelegate
{
    /**
     * Set only in init, so it stays null when the action is started through execute or as an
     * object contribution.
     */
    private IWorkspace                                    workspace;
    private IWorkbenchWindow                              workbenchWindow;
    /**
     * The locked project to resume. It is set by selectionChanged or execute and is null when the
     * first selected element is not a project.
     */
    private IProject                                      project;
    /**
     * Created fresh on each run. It is closed by the session callbacks or by
     * showProjectResumeErrorDialog rather than when its runnable returns.
     */
    private ProgressMonitorDialog                         progressDialog;
    /**
     * Reset to null before each import and set only when importProject reaches its final step;
     * resumeProject reads it to decide on contributor notification.
     */
    private IActionScriptProject                          resumedProject;
    /**
     * A new instance per resume, registered on the workspace only while the import operation runs.
     */
    private ProjectRenameListener projectRenameListener;
    

	public ResumeWorkingOnCatalystProjectAction()
    {
    }

    public void dispose()
    {
    }

    /**
     * Window delegate entry point. It registers this object for workspace events with mask 16384,
     * but resourceChanged below ignores every event.
     */
    public void init(IWorkbenchWindow window)
    {
        this.workbenchWindow = window;
        this.workspace = ResourcesPlugin.getWorkspace();
        this.workspace.addResourceChangeListener(this,
                                                 16384);
    }
    
    /**
     * Programmatic entry. It takes the active window instead of one passed to init, and passes a
     * null action, which run never reads.
     */
    public void execute(IProject project)
    {
    	this.workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	this.project = project;
    	run(null);
    }

    /**
     * Does nothing without a window. The runnable only sends the resume request and returns at
     * once, so the dialog stays open until a session callback or the Cancel button closes it.
     */
    public void run(IAction action)
    {
        if (this.workbenchWindow != null)
        {
            progressDialog = new ProgressMonitorDialog(this.workbenchWindow.getShell())
            {
                // The default would close the dialog as soon as the runnable returns, which
                // happens right after the request is sent and long before Catalyst answers.
                protected void finishedRun()
                {
                    // Don't close the dialog when the analysis operation completes.
                    // We'll close it when the resume completes.
                }

                // The overridden finishedRun no longer lowers the dialog's nesting depth, so close
                // does it to keep the run count balanced.
                public boolean close()
                {
                    // Reduce the nesting depth every time the dialog gets closed
                    decrementNestingDepth();
                	return super.close();
                }

                // The default only marks the monitor as canceled, and no running code would notice
                // that, so the dialog is closed here. Later callbacks see isCanceled and do
                // nothing.
                protected void cancelPressed()
                {
                    super.cancelPressed();
                    this.close();
                }
            };

            try
            {
                // fork is false, so the runnable runs on the UI thread; cancelable is true, which
                // enables the Cancel button used above.
                progressDialog.run(false,
                                   true,
                                   new IRunnableWithProgress()
                    {
                        public void run(final IProgressMonitor monitor) throws InvocationTargetException,
                                                                               InterruptedException
                        {
                            // The task has 100 units; 30 are marked at once to show the waiting
                            // phase.
                            monitor.beginTask(FlexProjectUI.getString("FBFCStatusMessage.waitingforcatalyst.operation"),
                                              100);

                            // Let the user know we're waiting for resuming data from Catalyst
                            monitor.worked(30);

                            // Hook up a listener to the session to handle the callbacks 
                            // (the session hides the complexity of when the callback are called).
                            FlashCatalystSession resumeSession = new FlashCatalystSession();
                            // The listener lives only in this session object. Each callback is
                            // posted to the UI thread with asyncExec before it touches the
                            // monitor, the dialog or the workspace.
                            resumeSession.addListener(new FlashCatalystSession.SessionStateCallback()
                            {
                                public void handleState(final FlashCatalystSession.SessionState state)
                                {
                                    Display.getDefault().asyncExec(new Runnable()
                                        {
                                            public void run()
                                            {
                                                // The user cancelled the progress bar; nothing more to do here.
                                                if (monitor.isCanceled())
                                                	return;

                                                // Brought to front before any dialog, so the answer
                                                // is visible while the user may still be in the
                                                // other application.
                                                requestAppInFront();

                                                // Handle the various responses from Catalyst.
                                                switch( state )
                                                {
                                                    // resumeProject runs synchronously here, so the
                                                    // progress dialog stays up with the new task name
                                                    // through the whole import.
                                                    case ST_RESUME_OK:
                                                    {
                                                        monitor.worked(80);
                                                        monitor.setTaskName(FlexProjectUI.getString("ResumeProjectFromCatalystMessageDialog.resuming"));
                                                        resumeProject();
                                                        monitor.done();
                                                        progressDialog.close();
                                                        break;
                                                    }
                                                    // Cancelled on the Catalyst side: the progress
                                                    // dialog is closed and an error dialog explains why.
                                                    case ST_RESUME_CANCEL:
                                                    {
                                                        monitor.done();
                                                        progressDialog.close();
                                                        showProjectResumeErrorDialog(FlexProjectUI.getString("ResumeProjectFromCatalystMessageDialog.cancelled.catalyst"));
                                                        break;
                                                    }
                                                    // Any other state is ignored and leaves the progress
                                                    // dialog open.
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                }

                                public void handleSessionError(final FlashCatalystSession.SessionError errorState)
                                {
                                    Display.getDefault().asyncExec(new Runnable()
                                        {
                                            public void run()
                                            {
												if (monitor.isCanceled())
                                                	return;
 
                                            	requestAppInFront();

                                                // Session errors also need to end the progress monitor and show a message to the user.
                                                switch (errorState)
                                                {
                                                    // Only this error ends the wait; any other error
                                                    // value leaves the dialog open.
                                                    case ERR_RESUME_ERROR:
                                                    {
                                                        monitor.done();
                                                        progressDialog.close();
                                                        showProjectResumeErrorDialog(FlexProjectUI.getString("ResumeProjectFromCatalystMessageDialog.erroroccured.catalyst"));
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                            }
                                        });
                                }
                            });

                            // Do the actual work.
                            String projectName = project.getName();
                            // This is the same temporary path that importProject later imports
                            // from and that deleteTemporaryFile removes.
                            IPath sourcePath = ProjectLockUtility.getTemporaryProjectLocation(projectName);
                            resumeSession.requestResumeFxp(sourcePath.toOSString());
                        }
                    }); // end IRunnableWithProgress
            }
            catch (Exception e)
            {
                // Failures from the dialog run, including InvocationTargetException and
                // InterruptedException, are only logged; no message is shown.
                GlobalLog.log("Error occurred During resume", e);
            }
        }
    }

    /**
     * Contributors are notified one at a time. An exception from one is logged and the rest are
     * still notified.
     */
    private void notifyImportSuccess( IActionScriptProject proj )
    {
        IImportExportContributor[] contributors = ImportExportContributorFactory.getContributors();
        for( IImportExportContributor contributor : contributors )
        {
            try
            {
                contributor.notifyImportSuccess(proj);
            }
            catch (Exception ex)
            {
                GlobalLog.log(" Exception occurred when notifing  "+contributor+" for project "+proj, ex);
            }
        }
    }

    /**
     * Runs importProject as a WorkspaceModifyOperation in the window without forking or cancel.
     * The rename listener is installed only for that span. Afterwards, contributors are notified
     * only for a FlexProject whose settings report a server.
     */
    private void resumeProject()
    {
        if (this.workbenchWindow != null)
        {
            // Cleared so that a result from an earlier resume cannot trigger notification when
            // this import fails.
            resumedProject = null;
            projectRenameListener = new ProjectRenameListener(); 
        	
            final WorkspaceModifyOperation operation =
                new WorkspaceModifyOperation()
                {
                    protected void execute(IProgressMonitor monitor) throws CoreException
                    {
                        importProject(monitor);
                    }
                };

            try
            {
                //Installing a Resource change listener to detect the rename of project
                ResourcesPlugin.getWorkspace().addResourceChangeListener(projectRenameListener, 
                		IResourceChangeEvent.POST_CHANGE);                
                // importProject's return value is not used; success is seen only through
                // resumedProject.
                this.workbenchWindow.run(false, false, operation);
                
                // Once the project is imported, we can notify contributors if needed.
                // See if we at least open the project.
                if ( resumedProject != null)
                {
                	// Projects that are not FlexProject instances are resumed without notifying
                	// contributors.
                	if (resumedProject instanceof FlexProject)
                	{
                		FlexProject pro = (FlexProject)resumedProject;
                		IFlexProjectSettings settings = pro.getFlexProjectSettings();
                		
                		//only notify if there is a server
                		if(settings != null && settings.hasServer())
                		{
		                    try
		                    {
		                        final WorkspaceModifyOperation notifyImportSuccess = new WorkspaceModifyOperation()
		                        {
		                            protected void execute(IProgressMonitor monitor) throws CoreException
		                            {
		                                notifyImportSuccess(resumedProject);
		                            }
		                        };
		        
		                        // Run with a null monitor as its own workspace operation, after
		                        // the import operation has finished.
		                        notifyImportSuccess.run(null);
		                    }
		                    catch (InvocationTargetException e)
		                    {
		                        GlobalLog.logFatal("Programming error", e);
		                    }
		                    catch (InterruptedException e)
		                    {
		                        GlobalLog.log("notifyimportsuccess cancelled", e);
		                    }
                		}
                	}
                }
            }
            catch (Exception e)
            {
                // Only logged here, because importProject already shows its own error dialogs.
                GlobalLog.log("Error occured while opening project",e);
            }
            finally
            {
                //Remove the rename listener on project
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectRenameListener);            	
            }
        }
    }

    /**
     * The progress dialog is closed first so that the modal error box is not stacked under it. The
     * shell comes from the current active window, not from workbenchWindow.
     */
    private void showProjectResumeErrorDialog(String message)
    {
        // Close the progress monitor if you have one.
        if (progressDialog != null)
        {
            progressDialog.close();
        }

        // Show the message in a popup window...
        MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                FlexProjectUI.getString("ResumeProjectFromCatalystMessageDialog.title"), message);
    }

    /**
     * Scheduled as a system UIJob, so it does not show in progress views. It runs later on the UI
     * thread rather than inside the calling runnable.
     */
    private void requestAppInFront()
    {
        // Request the app in front in a system UIJob.
        org.eclipse.ui.progress.UIJob job = new org.eclipse.ui.progress.UIJob("Bringing Flash Builder to front...")
            {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor)
                {
                    BridgeTalkInterface.BringToFront(null);
                    return Status.OK_STATUS;
                }
            };

        job.setSystem(true);
        job.schedule();
    }
    
    /**
     * Only the first element of a structured selection is used. The action is enabled only when
     * that element is a project that ProjectLockUtility reports as locked.
     */
    public void selectionChanged(IAction action,
                                 ISelection selection)
    {
        project = null;
        if (selection instanceof IStructuredSelection)
        {
            final IStructuredSelection structuredSelection =
                (IStructuredSelection) selection;
            final Object firstElement =
                structuredSelection.getFirstElement();
            if (firstElement instanceof IProject)
            {
                project = (IProject) firstElement;
            }
        }

        action.setEnabled(project != null && ProjectLockUtility.isLocked(project));
    }

    /**
     * Steps, in order: turn off auto-build; import the archive into a new folder named
     * newProjectName under the workspace root; unlock and delete the original; rename or move the
     * import; delete the archive; refresh; select the project; set resumedProject. It always
     * returns null, so callers read resumedProject instead.
     */
    private IActionScriptProject importProject(final IProgressMonitor monitor)
    {
        // Make sure there is a project
        if (this.project == null)
        {
            // Nothing is changed, and auto-build is not touched, when there is no project.
            return null;
        }

        // Turn off Core's auto-building while the project is being modified
        // so that we don't additionally re-build.
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription description = workspace.getDescription();
        // Remembered so that the finally block turns auto-build back on only if it was on at the
        // start.
        boolean wasAutoBuilding = description.isAutoBuilding();
        if (wasAutoBuilding)
        {
            description.setAutoBuilding(false);
            try
            {
                // A failure here is only logged, and the import continues with auto-build still
                // on.
                workspace.setDescription(description);
            }
            catch (CoreException e)
            {
                FlexProjectCore.log("Could not turn off auto building", e);
            }
        }

        IActionScriptProject importedProject = null;
        try
        {
            String projectName = project.getName();
            IPath sourcePath = ProjectLockUtility.getTemporaryProjectLocation(projectName);

            // Create an importer for the temporary project
            final ArchivedProjectImporter projectImporter = new ArchivedProjectImporter(sourcePath)
                {
                    // Both overwrite prompts are answered yes so that no confirmation dialog
                    // interrupts the import.
                    protected boolean confirmProjectOverwrites()
                    {
                        return true;
                    }

                    @Override
                    protected boolean confirmFolderOverwrite(IPath[] folders)
                    {
                        return true;
                    }
                };

            // Get the resume project name
            final IPath rootLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
            // The name is based on the locked project's name and the workspace root. It is used
            // both for the destination folder and for the import decision.
            final String newProjectName = getNewProjectName( rootLocation );
            
            // Get the current project location prior to deleting it
            final String originalName = project.getName(); 
            // The parent folder of the original project, for example /ws for a project at
            // /ws/Proj. It is read before the project is deleted below.
            final IPath originalLocation = project.getLocation().removeLastSegments(1);
            
            // Set the properties of the importer
            final IPath destination = rootLocation.append(newProjectName);
            // The import is written to root/newProjectName, for example /ws/Proj2, never over the
            // original folder.
            projectImporter.setDestinationFolder(destination);
            projectImporter.setProjectUUIDs(true);
            projectImporter.setIsFixingFontEmbeds(true);
            // Tells the importer to create a new project named newProjectName rather than merge
            // into an existing one.
            ImportDecisions importDecisions = getImportDecisions(newProjectName);
            projectImporter.setImportDecisions(importDecisions);
            
            
            // Do the actual import.
            importedProject = projectImporter.importFlexProject(monitor);
            // Released right after the import, but the same importer is still used below to delete
            // the old project.
            projectImporter.release();
            // When the import returns null, the locked original and the temporary archive are left
            // as they were.
            if (importedProject == null)
            {
                // Something took place and the project import failed
                showProjectResumeErrorDialog(FlexProjectUI.getString("ResumeProjectFromCatalystMessageDialog.erroroccured.catalyst"));
            }
            else
            {
                // Delete the Catalyst project and rename the resumed project with the proper name.
                boolean projectDeleted = false;
                try
                {
                    // The temporary archive at sourcePath survives the unlock. It is deleted below
                    // only if the rename step does not fail.
                    ProjectLockUtility.unlockProjectWithoutDeletingTempFile(project);
                    // Delete the old project through the importer
                    projectImporter.tryDeleteProject(monitor,
                        sourcePath.toFile(),
                        project);
                    
                    // Reached only when tryDeleteProject returns without throwing.
                    projectDeleted = true;
                }
                catch (ImportError ie)
                {
                    // ImportError and any other Throwable are handled the same way: log, warn with
                    // the imported project's name, and carry on with projectDeleted still false.
                    GlobalLog.log("Error occured while deleting the project", ie);
                    showProjectResumeErrorDialog(FlexProjectUI.formatString("ResumeProjectFromCatalystMessageDialog.erroroccured.project.deleteFailedWarning",
                            new Object[] {importedProject.getProject().getName()}));
                }
                catch (Throwable e)
                {
                    GlobalLog.log("Error occured while deleting the project", e);
                    showProjectResumeErrorDialog(FlexProjectUI.formatString("ResumeProjectFromCatalystMessageDialog.erroroccured.project.deleteFailedWarning",
                            new Object[] {importedProject.getProject().getName()}));
                }
                
                // If we located the new project in its old location, then no need to rename it.
                boolean toMove = (originalLocation.toOSString().compareToIgnoreCase(rootLocation.toOSString()) != 0);
                
                // Renaming or Moving the project also depends on being able to delete the old project above
                // (or If we located the new project in its old location)
                String projectNameForMove = originalName;
                // toMove is true when the original's parent differs from the workspace root,
                // compared as OS strings ignoring case. If the original was not deleted, its name
                // is still in use, so a move keeps newProjectName.
                if( toMove && !projectDeleted )
                	projectNameForMove = newProjectName;

                // If we successfully deleted the project (above) then we can try to rename it.
                boolean renameFailed = false;
                // Deleted and not moving renames in place to originalName. Not deleted but moving
                // goes to originalLocation/newProjectName with the name unchanged. Deleted and
                // moving does both. Not deleted and not moving leaves the import where it is.
                if (projectDeleted || toMove)
                    {
                        // A true return means the move failed; the warning names the imported
                        // project and the archive path that is kept.
                        renameFailed = renameProjectInWorkspace(importedProject.getProject(), projectNameForMove, originalLocation, projectDeleted, toMove);
                        if (renameFailed)
                        {
                            showProjectResumeErrorDialog(FlexProjectUI.formatString("ResumeProjectFromCatalystMessageDialog.erroroccured.project.renameFailedWarning",
                                    new Object[] {importedProject.getProject().getName(), sourcePath.toOSString()}));
                        }
                    }

                // If we failed to rename the project then leave the temp file behind.
                if(!renameFailed)
                    deleteTemporaryFile(sourcePath);

                // Refresh the whole workspace
                ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE,
                                                                      monitor);
                //fire the selection change event so that package explorer triggers a update cycle
                fireSelectionChangeEvent( workbenchWindow,
                                          importedProject.getProject() );
                // Set only on this success path, after the refresh and selection. resumeProject
                // uses it to decide whether to notify contributors.
                resumedProject = importedProject;
            }
        }
        catch (Exception e)
        {
            // Any other exception ends with an error dialog, and resumedProject stays null, so no
            // contributors are notified.
            GlobalLog.log("Error occured while importing the project", e);
            showProjectResumeErrorDialog(FlexProjectUI.getString("ResumeProjectFromCatalystMessageDialog.erroroccured.catalyst"));
        }
        finally
        {
            //If Auto building was unset earlier, restore it back when  you done
            if (wasAutoBuilding)
            {
                // Restores auto-build even when the import threw.
                description.setAutoBuilding(wasAutoBuilding);
                try
                {
                    workspace.setDescription(description);
                }
                catch (CoreException e)
                {
                    FlexProjectCore.log("Could not restore auto building", e);
                }
            }
        }

        // Always null; the imported project is published through resumedProject.
        return null;
    }

    /**
     * The boolean result of File.delete is not checked. Only an exception is logged, and without
     * its details.
     */
    private void deleteTemporaryFile(IPath archivePath)
    {
        // Delete the temporary files
        try
        {
            File fxpFile = archivePath.toFile();
            if (fxpFile.exists())
            {
                fxpFile.delete();
            }
        }
        catch (Exception e)
        {
            // This is probably not important to hear about.
            GlobalLog.log("Could not delete temporary file during resume");
        }
    }
    
    /**
     * Rename the project that is resumed from Catalyst.
     * 
     * @param importedProject
     */
    private boolean renameProjectInWorkspace(final IProject importedProject, final String originalName, final IPath originalLocation, final boolean toRename, final boolean onlyMove)
    {
    	// Returns true on failure. A one-element array is used so that the anonymous operation can
    	// write the result. It starts as true and is cleared only after move returns, so any
    	// exception, cancellation or InvocationTargetException leaves it true.
    	final boolean warningsPresent[] = {true};
        try
        {
            WorkspaceModifyOperation renameOperation = new WorkspaceModifyOperation()
            {
                @Override
                protected void execute(IProgressMonitor monitor)
                                throws CoreException, InvocationTargetException, InterruptedException
                {
                    try
                    {
                        // toRename sets the name. onlyMove sets the location to originalLocation
                        // plus originalName; for example, /other and Proj give /other/Proj.
                        IProjectDescription desc = importedProject.getProject().getDescription();
                        if(toRename)
                        	desc.setName(originalName);
                        if(onlyMove)
                        	desc.setLocation(originalLocation.append(originalName));
                        // The move is forced and runs without a progress monitor.
                        importedProject.move(desc, true, null);                        
                        warningsPresent[0] = false;
                    }
                    catch(Throwable th)
                    {
                        GlobalLog.log("Project rename failed in resume", th);
                    }
                }
            };
            
            renameOperation.run(null);
        }
        catch (InvocationTargetException e)
        {
            GlobalLog.logFatal("Programming error", e);
        }
        catch (InterruptedException e)
        {
            GlobalLog.log("rename cancelled", e);
        }
        return warningsPresent[0];
    }

    /**
     * Find an appropriate name for the resumed project.  
     * This will be similar to the name of the Catalyst project: ie. "FlexProject1".
     * 
     * @param destination  the root of the resumed project
     */
    private String getNewProjectName(IPath destination)
    {
        // Called with the workspace root, so the name is picked among projects under that root.
        return ProjectImportUtility.getAvailableProjectName(destination,
                                                                          project.getName(),
                                                                          true);
    }

    /**
     * Gets the ImportDecisions that import the project as a new project.
     * @param newName
     */
    private ImportDecisions getImportDecisions(String newName)
    {
        // Holds a single decision: import as a new project under newName.
        ImportDecisions decisions = null;

        decisions = new ImportDecisions();
        decisions.addImportAsNewProject(newName);

        return decisions;
    }

    /**
     * Events from the registration in init arrive here and are ignored.
     */
    public void resourceChanged(IResourceChangeEvent event)
    {
    }

    public void setActivePart(IAction action,
                              IWorkbenchPart targetPart)
    {
        // Object contribution path: the window comes from the part's site, replacing any window
        // set by init.
        this.workbenchWindow = targetPart.getSite().getWorkbenchWindow();
    }

    private void fireSelectionChangeEvent(IWorkbenchWindow window,
                                          IProject projectParam)
    {
        // When the package explorer view is not open on the active page, viewPart is null and no
        // selection is set.
        IViewPart viewPart =  window.getActivePage().findView("com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$
        if (viewPart == null)
            return;
        // Assumes the view registered under that ID is a FlexPackageExplorer.
        FlexPackageExplorer explorer = (FlexPackageExplorer)viewPart;
        explorer.getViewer().setSelection(new StructuredSelection(projectParam));        
    }
    
    /**
     * Listens for project changes during the resume so that the nature of
     * a changed project gets updated.
     */
    private static class ProjectRenameListener implements IResourceChangeListener
    {
        /**
         * Holds the key that identifies the ActionScript project in session properties.
         */
        private static final QualifiedName AS_PROJECT_KEY =
            new QualifiedName("com.adobe.flexbuilder", //$NON-NLS-1$
                              "AS_PROJECT_KEY"); //$NON-NLS-1$

        /**
         * Only the top-level children of the delta that are projects are checked. For those whose
         * flags include 0x40000, the ActionScriptProject cached in the session property gets
         * natureUpdated called with the Eclipse project.
         */
        public void resourceChanged(IResourceChangeEvent event)
        {
            IResourceDelta delta = event.getDelta();
            // Some change events have no delta; there is nothing to inspect then.
            if (delta == null)
                return;
            
            IResourceDelta[] children = delta.getAffectedChildren();
            for (int i = 0; i < children.length; i++)
            {
                if ( children[i].getResource().getType() == IResource.PROJECT )
                {
                    IProject eclipseProj = (IProject)children[i].getResource();
                    if ((children[i].getFlags() & 0x40000) > 0)
                    {
                        // update project nature
                        ActionScriptProject project = null;
                        try{
                        	
                        	// A CoreException is swallowed and leaves project null, so that
                        	// project is skipped.
                        	project = ( ActionScriptProject )eclipseProj.getSessionProperty( AS_PROJECT_KEY ); 
                        }catch (CoreException e) {
							// nothing to do
						}
                        if ( project != null )
                        {
                            try 
                            {
                                project.natureUpdated( eclipseProj );
                            }
                            catch (CoreException e) 
                            {
                                // A failed nature update is logged, and the loop goes on to the
                                // next affected project.
                                GlobalLog.log( "Error updating nature during project rename", e ); //$NON-NLS-1$ 
                            }
                        }
                    }
                    
                }
            }
        }
    }    

}
