package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.exportimport.FlashCatalystSession;
import com.adobe.flexbuilder.project.ProjectLockUtility;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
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
import org.eclipse.ui.progress.UIJob;

/**
 * Cancel edit an fxp project. this is the menu item
 * in project explorer.
 *
 */
public class CancelEditingCatalystProjectAction implements IWorkbenchWindowActionDelegate,
														   IObjectActionDelegate
{
	// members
	private IWorkbenchWindow myWindow;
	private IProject project;

	private ProgressMonitorDialog progressDialog;

	/**
	 * Execute the action
	 * @param project
	 */
	public void execute(IProject project)
	{
		this.myWindow     = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		this.project      = project;
		
		// A null action is passed; run never reads it, so this path works without a menu item.
		this.run(null);
	}

	/**
	 * Dispose when workbench exists
	 */
	public void dispose()
	{

	}

	/**
	 * Remember the selected window
	 * @param window
	 */
	public void init(IWorkbenchWindow window)
	{
		myWindow = window;
	}

	/**
	 * The run method executes the action
	 * @param action
	 */
	public void run(IAction action)
	{
		if (myWindow == null)
			return;
		
		//Run the cancel edit in a modal dialog		
        this.progressDialog = new ProgressMonitorDialog(myWindow.getShell()) {
    		// Left empty so the dialog stays open after the runnable returns; the session answer
    		// arrives later and closes it.
    		protected void finishedRun(){}; // do not close automatically when the run finishes
    		
    		@Override
    		public boolean close() {
    			// The dialog is still nested from run, so the depth is lowered first or the base
    			// close would refuse to close it.
    			this.decrementNestingDepth(); // force close
    			return super.close();
    		}
    	   	
    	   	@Override
    	   	protected void cancelPressed() {
    	   		super.cancelPressed();
    	   		// Closes at once on cancel rather than waiting for the session, which may never
    	   		// reply.
    	   		close();
    	   	}

		};
		
		// Run the command in a modal progress dialog.
		try
		{
			// Not forked, so the runnable runs on the UI thread and only sends the request; the
			// result comes later through the callback.
			this.progressDialog.run(false /*fork*/, true /*cancelable*/,
					new IRunnableWithProgress()
					{
						public void run(final IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException
						{
							monitor.beginTask(FlexProjectUI.getString("FBFCStatusMessage.waitingforcatalyst.operation"), 100); //$NON-NLS-1$
			                monitor.worked(30);
			                FlashCatalystSession cancelSession = new FlashCatalystSession();
			                
			                FlashCatalystSession.SessionStateCallback cb = new FlashCatalystSession.SessionStateCallback() 
			                {
								public void handleState(final FlashCatalystSession.SessionState state) 
								{
									
									// Session callbacks may come from another thread, so the
									// monitor, dialogs and project updates are moved to the UI
									// thread.
									Display.getDefault().asyncExec(new Runnable() 
									{
										
										public void run() 
										{
											
											// If the user already cancelled, the later session
											// reply is ignored and the project stays locked.
											if(monitor.isCanceled())
											{
												monitor.done();
												return;
											}
											requestAppInFront();

											switch(state)
											{
											case ST_CANCEL_OK:											
													// Adds to the 30 reported at the start, so a
													// successful cancel fills the 100 units of the task.
													monitor.worked(70);
													cancelEdit();
													monitor.done();
													progressDialog.close();
												
												break;
											case ST_CANCEL_CANCELLED :
												monitor.done();
												// The other side declined the cancel, so the project
												// stays locked and the error dialog also closes the
												// progress dialog.
												showProjectEditCancelErrorDialog(FlexProjectUI.getString("CancelEditProjectFromCatalystMessageDialog.cancelled.catalyst")); //$NON-NLS-1$
												break;
											default:
												break;
											}
										}
									});
								}

								public void handleSessionError(FlashCatalystSession.SessionError errorState) {
									
								}
							};
			                cancelSession.addListener(cb);
			                
			                String projectName = project.getName();
			                // The cancel request names the project by its temporary location
			                // derived from the project name, not by its workspace path.
			                IPath sourcePath = ProjectLockUtility.getTemporaryProjectLocation(projectName);
			                cancelSession.requestCancelEdit(sourcePath.toOSString());	

						}

					});
		
		}
		catch (Exception e) 
		{
			GlobalLog.log("Error occured while canceling edit", e); //$NON-NLS-1$
		}
	}

	/**
	 * Brings the Adobe Flash Builder Application to the front.
	 */
	private void requestAppInFront()
	{		
		UIJob job = new UIJob("Bringing Flash Builder to front...") { //$NON-NLS-1$
            public IStatus runInUIThread(IProgressMonitor monitor) {
                BridgeTalkInterface.BringToFront(null);
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
	}
	
	/**
	 * Cancel the edit
	 */
	private void cancelEdit()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				if (project != null)
				{
					// unlock the project
					ProjectLockUtility.unlockProject(project);
					
					fireSelectionChangeEvent(myWindow, project);
					}	
			}
		};

		Display display = Display.getCurrent();
		// Unlike run in AutoValidateCompatibilityAction, this goes through syncExec when a display
		// is current, which runs the runnable on the UI thread and waits for it.
		if (display != null )
		{
			PlatformUI.getWorkbench().getDisplay().syncExec(r);
		}
		else
		{
			r.run();
		}
}
	
	/**
	 * Shows an error dialog.
	 *
	 * @param message the message
	 */
	private void showProjectEditCancelErrorDialog(String message)
	{
		// close the progress dialog.
		if(this.progressDialog != null){
			this.progressDialog.close();
		}
		
		MessageDialog.openError(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				FlexProjectUI.getString("CancelEditProjectFromCatalystMessageDialog.title"), //$NON-NLS-1$
				message);

	}
	
	/**
	 * Change the state of the menu item based on the selected project
	 * @param action
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// Cleared first so a selection that is not a project leaves no earlier project behind.
		this.project = null;
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object firstElement = structuredSelection.getFirstElement();
			if (firstElement instanceof IProject)
				this.project = (IProject)firstElement;
		}

		// Cancelling an edit only makes sense for a locked project, so the item stays disabled
		// otherwise.
		action.setEnabled(this.project != null && ProjectLockUtility.isLocked(project));
	}
	
	/**
	 * From IObjectActionDelegate
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		myWindow = targetPart.getSite().getWorkbenchWindow();
	}

	/**
	 * Notifies the pkg explorer
	 * @param myWindow
	 */
	private void fireSelectionChangeEvent(IWorkbenchWindow myWindow, IProject myProject){
		
		// The package explorer view may not be open on the active page; nothing is notified then,
		// otherwise the result is cast to FlexPackageExplorer.
		IViewPart viewPart = myWindow.getActivePage().findView("com.adobe.flexbuilder.packageexplorer");	
		if (viewPart == null)
			return;
		
		FlexPackageExplorer explorer = (FlexPackageExplorer) viewPart;
		explorer.getViewer().setSelection(new StructuredSelection(myProject));
	}
}
