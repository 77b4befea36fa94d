/*
 * Sends the selected Flex project to Flash Catalyst. run checks the installed Catalyst version and
 * then, on the UI thread, saves editors and runs build and compatibility checks for an unlocked
 * project. It asks the user about any problems and opens a progress dialog that drives
 * startCatalystSessionAndEdit. That method starts a Catalyst session and, when Catalyst reports it
 * is opening the file, exports the project to a temporary FXP and locks it. On a session error it
 * unlocks the project again unless it was already locked at the start. selectionChanged must run
 * before run because it sets the shared project field, and progressDialog is shared by run, the
 * session callbacks and showProjectOpenErrorDialog.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.exportimport.FlashCatalystSession;
import com.adobe.flexbuilder.exportimport.exportwizard.ExportModel;
import com.adobe.flexbuilder.exportimport.exportwizard.ExportProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.ProjectLockUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogWithToggle;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

/**
 * Action used for edit project in flash catalyst
 */
public class EditProjectInFlashCatalystAction implements
		IWorkbenchWindowActionDelegate, IObjectActionDelegate {

	private IWorkbenchWindow workbenchWindow;
	/**
	 * Static, so the user's "don't show again" choice applies to every instance of this action,
	 * and it is held only in memory.
	 */
	private static boolean dontShowWarningDialogAgain = false;
	/**
	 * Set by selectionChanged from the first selected element, and null when that element is not
	 * an IProject; startCatalystSessionAndEdit then returns without doing anything.
	 */
	private IProject project;
	/**
	 * Replaced on each run, and closed by the session callbacks on FC_FXP_OPENED or through
	 * showProjectOpenErrorDialog on errors.
	 */
	protected ProgressMonitorDialog progressDialog;
	
	public void dispose() {		
	}

	public void init(IWorkbenchWindow window) {
		workbenchWindow = window;
	}

	public void run(IAction action) {		
		// Checked first, so no save, build or dialog happens when the installed Catalyst cannot be
		// used.
		if(!FlashCatalystSession.isCompatibleVersionOfFCInstalled())
		{
			showProjectOpenErrorDialog(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.fcversionincompatible")); //$NON-NLS-1$
			return;
		}
		
		if(workbenchWindow != null)
		{
			Runnable r = new Runnable() {
				
				public void run() {
					// Final so the dialog subclass below can read it in cancelPressed; true means
					// the project was already locked, so this is a reopen and no new export or
					// lock is done.
					final boolean reditFlow;
					boolean projectHasCompatibilityIssues = true;
					boolean projectHasBuildIssues = false;
					
					if(ProjectLockUtility.isLocked(project))		// If project is locked, no need of build and compatibility check
					{
						reditFlow = true;
						projectHasCompatibilityIssues = false;		// if project is opened in FC, no need to do compatibility check
					}
					else
					{					
						reditFlow = false;
					
						IResource[] resourceRoots = new IResource[]{project};
											
						// With confirmation on, the user may cancel the save prompt; then
						// saveAllEditors returns false and the whole action stops.
						if(IDE.saveAllEditors(resourceRoots,true))		// Run compatibility checker only after having saved all editors
						{
							IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(project);
							projectHasCompatibilityIssues = FCWorkflowUtility.runBuildAndCompatCheckerInSync(workbenchWindow, actionScriptProject);
							projectHasBuildIssues = FCWorkflowUtility.projecthasProblems(actionScriptProject);
						}
						else 
							return;
					}
					
					
					// Build problems block the edit outright, while compatibility problems below
					// only ask the user whether to continue.
					if(projectHasBuildIssues)
					{
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
								FlexProjectUI.getString("EditProjectInCatalystMessageDialog.title"),  //$NON-NLS-1$
								FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.projecthasproblems")); //$NON-NLS-1$
						return;
					}
										
					if(projectHasCompatibilityIssues)
					{
						boolean ignoreAndContinue = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
								FlexProjectUI.getString("EditProjectInCatalystMessageDialog.title"), //$NON-NLS-1$
								FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.compatibilityfailed")); //$NON-NLS-1$
						
						if(ignoreAndContinue == false)
							return;
					}
							
					showFCEditMessageDialog();
				
					// In JFace, finishedRun normally closes the dialog as soon as the runnable
					// returns. It is emptied here because the session reports progress later
					// through callbacks, and close takes over the nesting-depth decrement instead.
					progressDialog = new ProgressMonitorDialog(workbenchWindow.getShell()) 
				    {
			            protected void finishedRun() {		                
			                // empty impl for this dialog
			            }	
			            
			            public boolean close()
			            {
			            	decrementNestingDepth();
			            	return super.close();
			            }
			            
			            protected void cancelPressed()
			            {
			            	super.cancelPressed();
			            	// If the user cancels after this run has already locked the project
			            	// (not a reopen), the lock is released so the project does not stay
			            	// marked as open in Catalyst.
			            	if(!reditFlow && ProjectLockUtility.isLocked(project))		// Cancel has been pressed when project is open in FC
			            		ProjectLockUtility.unlockProject(project);
			            }
				    };	
				    
				    try 
				    {
				    	// fork is false, so the runnable runs on the UI thread, and cancelable is
				    	// true until FC_FXP_OPENING turns it off.
				    	progressDialog.run(false, true, new IRunnableWithProgress() 
				    	{
				            public void run(IProgressMonitor monitor)
				                    throws InvocationTargetException, InterruptedException 
				            {                    
				            	startCatalystSessionAndEdit(monitor);
				            }
				        });
				    } 
				    catch (Exception e) 
				    {
				    	GlobalLog.log("Error occured while opening file in catalyst",e); //$NON-NLS-1$
				    }
				}

			};
			
			// getCurrent is non-null only on a UI thread; from any other thread the work is sent
			// to the workbench display with syncExec, which blocks until it finishes.
			Display display = Display.getCurrent();
			if (display == null) 
			{
				PlatformUI.getWorkbench().getDisplay().syncExec(r);
			} 
			else 
			{
				r.run();
			}

		}
	}

	/**
	 * The project field and label are reset on every call, so a stale project never carries over
	 * to a non-project selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		project = null;
		boolean enable = false;
		action.setText(FlexProjectUI.getString("FlashCatalyst.EditInFlashCatalystAction.default")); //$NON-NLS-1$
		
		if (selection instanceof IStructuredSelection) 
		{
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object firstElement=structuredSelection.getFirstElement();
			if (firstElement instanceof IProject) 
			{				
				project = (IProject)firstElement;
				
				// A locked project stays enabled even if it is closed, and the label switches to
				// the reopen text.
				if(ProjectLockUtility.isLocked(project))			// If project is locked, feature is enabled
				{
					enable = true;
					action.setText(FlexProjectUI.getString("FlashCatalyst.EditInFlashCatalystAction.reopen")); //$NON-NLS-1$
				}
				else if(project.isOpen())
				{
					// Only Flex projects enable the action; a project that is only ActionScript
					// leaves it disabled.
					IActionScriptProject actionScriptProject = FCWorkflowUtility.getProjectFromSelection(structuredSelection);
					if (actionScriptProject != null) 
					{
						if(actionScriptProject instanceof IFlexProject)
							enable = true;
					} 
				}
			}
		} 
		
		action.setEnabled(enable);
	}
	
	private void startCatalystSessionAndEdit(IProgressMonitor mainmonitor)
	{
		if(project == null)
			return;
		
		mainmonitor.beginTask(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.startingcatalyst"), 100); //$NON-NLS-1$
		
		// Captured before this run locks anything, so the error handlers unlock only a project
		// that was unlocked at the start.
		final boolean reeditFlow = ProjectLockUtility.isLocked(project);

		final String projectName = project.getName();
		// The same path is the export target and the file Catalyst is asked to open.
		final IPath projectFxpPath = ProjectLockUtility.getTemporaryProjectLocation(projectName);
		
		final FlashCatalystSession session = new FlashCatalystSession();
		session.addListener(new FlashCatalystSession.SessionStateCallback() {
			private IProgressMonitor monitor = mainmonitor;
			
			public void handleState(final FlashCatalystSession.SessionState state) {
				// syncExec moves handling onto the UI thread, which the monitor and progress
				// dialog need, and waits for it to finish.
				Display.getDefault().syncExec(new Runnable() {
					
					public void run() {
						
						// After the user cancels, every later state is ignored.
						if(monitor.isCanceled())
						{
							return;
						}
						switch(state)
						{
							case FC_STARTING:
								monitor.setTaskName(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.waitingforcatalysttostart")); //$NON-NLS-1$
								monitor.worked(30);
								
								break;
							case FC_STARTED:
								monitor.setTaskName(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.waitingforcatalysttoopenfile")); //$NON-NLS-1$
								monitor.worked(60);
								
								break;
							
							case FC_FXP_OPENING:
								// Cancel is turned off once Catalyst starts opening the file, so
								// export and locking cannot be interrupted halfway.
								progressDialog.setCancelable(false);
								monitor.setTaskName(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.waitingforcatalysttoopenfile")); //$NON-NLS-1$
								monitor.worked(60);
								
								// Export and lock happen only on the first edit; on a reopen the
								// existing lock is kept and nothing is exported.
								if(!ProjectLockUtility.isLocked(project))	
								{
									IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(project);
									ExportModel model = new ExportModel();
									model.setDefaultProject(projectName);
									model.setFilePath(projectFxpPath);
									model.setProject(actionScriptProject);
									model.setIncludeServerSettings(true);
									
									try 
									{
										//Export the project to fxp file and lock the project
										ExportProject exportProject = new ExportProject(model);
										exportProject.export(monitor);
										monitor.worked(80);
																				
										ProjectLockUtility.lockProject(project, null);
										// Reselecting the project in the package explorer re-runs
										// selectionChanged, so the label changes to the reopen
										// text.
										fireSelectionChangeEvent(workbenchWindow, project);
										monitor.worked(90);
									}
									catch(Exception ex)							
									{
										// A failed export or lock is only logged; the session
										// keeps running and the dialog waits for the next state.
										GlobalLog.log("Error occured while locking the project",ex); //$NON-NLS-1$							
									}
								}
								
								break;
								
							case FC_FXP_OPENED:
								monitor.done();
								progressDialog.close();
								
								break;
						}
					}

				});							
			}

			public void handleSessionError(final FlashCatalystSession.SessionError errorState) {
				// Unlike handleState, errors are handled with asyncExec, so the callback thread
				// does not wait for the error dialog to close.
				Display.getDefault().asyncExec(new Runnable() {
					
					public void run() {
						if(monitor.isCanceled())
						{
							return;
						}
						
						monitor.done();
						// Brings Flash Builder forward so the error dialog is visible over
						// Catalyst.
						requestAppInFront();
						
						switch(errorState)
						{
							case FC_STARTING_FAILED:
								if(!reeditFlow)							// If not in reedit flow, unlock the project
									ProjectLockUtility.unlockProject(project);								
								showProjectOpenErrorDialog(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.fcfailedtostart")); //$NON-NLS-1$
								break;
								
							case FC_VERSION_INCOMPATIBLE:
								if(!reeditFlow)							// If not in reedit flow, unlock the project
									ProjectLockUtility.unlockProject(project);
								showProjectOpenErrorDialog(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.fcversionincompatible")); //$NON-NLS-1$
								break;
								
							case FC_OPEN_FXP_FAILED:
								if(!reeditFlow)							// If not in reedit flow, unlock the project
									ProjectLockUtility.unlockProject(project);
								showProjectOpenErrorDialog(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.fxp.openfailed")); //$NON-NLS-1$
								break;
								
							case FC_OPEN_FXP_CANCELED:
								if(!reeditFlow)							// If not in reedit flow, unlock the project
									ProjectLockUtility.unlockProject(project);
								showProjectOpenErrorDialog(FlexProjectUI.getString("EditProjectInCatalystMessageDialog.status.fxp.opencanceled")); //$NON-NLS-1$
								
						}

						// Reselecting after an unlock refreshes the action's label and enablement.
						fireSelectionChangeEvent(workbenchWindow, project);
					}
				});
			}
		});
		
		// Catalyst is given the FXP path before the export runs; the file is written only when
		// FC_FXP_OPENING arrives through the listener.
		session.openApplication(projectFxpPath.toOSString());		
	}
	
	private void showProjectOpenErrorDialog(String message)
	{
		// Closes any progress dialog that is still open so the error dialog is not hidden behind
		// it.
		if(progressDialog != null)
			progressDialog.close();
		
		MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				FlexProjectUI.getString("EditProjectInCatalystMessageDialog.title"),  //$NON-NLS-1$
				message);
	}

	private void showFCEditMessageDialog()
	{
		if(dontShowWarningDialogAgain)
			return;
		
		String title = FlexProjectUI.getString("EditProjectInCatalystMessageDialog.title"); //$NON-NLS-1$
		String message = FlexProjectUI.getString("EditProjectInCatalystMessageDialog.message"); //$NON-NLS-1$
		String preferenceMessage = FlexProjectUI.getString("EditProjectInCatalystMessageDialog.preferenceMessage"); //$NON-NLS-1$
		MessageDialogWithToggle dialog = new MessageDialogWithToggle(Display.getCurrent().getActiveShell(), title, null,
		        message, null,null, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0,
		        preferenceMessage, false);
		
		dialog.open();
		// The toggle is read after the dialog closes and, once set, suppresses the dialog for the
		// rest of the session.
		dontShowWarningDialogAgain = dialog.getToggleState();		
	}
	
	
	private void requestAppInFront()
	{
		UIJob job = new UIJob("Bringing Flash Builder to front...") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{ 
				BridgeTalkInterface.BringToFront(null);
				return Status.OK_STATUS;
			}	
		};
		
		// A system job is not shown in the progress UI, and as a UIJob it calls BringToFront on
		// the UI thread.
		job.setSystem(true);
		job.schedule();
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// For object contributions, the window comes from the active part instead of init.
		workbenchWindow = targetPart.getSite().getWorkbenchWindow();		
	}

	private void fireSelectionChangeEvent(IWorkbenchWindow window, IProject projectParam)
	{
		// When the package explorer view is not open on the active page, viewPart is null and no
		// selection is set.
		IViewPart  viewPart = window.getActivePage().findView("com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$
		if (viewPart == null)
			return;
		// The cast assumes the view registered under this id is a FlexPackageExplorer.
		FlexPackageExplorer explorer = (FlexPackageExplorer) viewPart;
		explorer.getViewer().setSelection(new StructuredSelection(projectParam));
	}
}
