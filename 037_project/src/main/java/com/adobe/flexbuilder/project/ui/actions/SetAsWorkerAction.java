/*
 * Provides the Eclipse object-action delegate that turns one selected ActionScript or Flex file
 * into a worker. selectionChanged stores the selection and enables the action from the first
 * element that yields a file: it needs a project of an accepted type, and the file must not
 * already be an application, main application, module or worker. run calls performWorkerAction,
 * which opens a WorkerDialog for the embed choice, checks the file with WorkerCreationUtil and
 * hands off to setAsWorker, which records the worker in the project settings and creates a worker
 * instance when embedding. Failures come back as an IStatus, which run shows and logs.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.internal.ActionScriptWorker;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.dialogs.WorkerDialog;
import com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Actionscript worker file action, used to turn a file into a
 * worker.
 * @see org.eclipse.ui.IObjectActionDelegate
 */
public class SetAsWorkerAction implements IObjectActionDelegate
{
    /**
     * Written by selectionChanged and read by run and performWorkerAction; run dereferences it
     * directly, so selectionChanged must have been called at least once before run.
     */
    private ISelection selection;

    public SetAsWorkerAction()
    {
    }

    /**
	 * The action has been activated. The argument of the
	 * method represents the 'real' action sitting
	 * in the workbench UI.
	 */
    public void run(IAction action)
    {
        // An empty selection makes the action do nothing, with no dialog.
        if (!selection.isEmpty())
        {
            // Passing null makes performWorkerAction substitute a NullProgressMonitor.
            IStatus status = performWorkerAction(null);
            // Any status that is not OK, such as one unwrapped from a CoreException, is shown with
            // its message in an error dialog and then logged.
            if (!status.isOK())
            {
                Shell parentShell = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell();

                MessageDialog.openError(
                    parentShell,
                    FlexProjectUI.getString("SetAsWorkerAction.ErrorCreatingWorkerTitle"), //$NON-NLS-1$
                    status.getMessage());
                FlexProjectCore.log(status);
            }
        }
    }

    /**
	 * Selection in the workbench has been changed. We 
	 * can change the state of the 'real' action here
	 * if we want, but this can only happen after 
	 * the delegate has been created.
	 */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // The selection is stored before any checks, so run acts on the latest selection even when
        // the enabled state below is left unchanged.
        this.selection = selection;
        if (selection instanceof StructuredSelection)
        {
            StructuredSelection structuredSelection = (StructuredSelection)selection;
            Iterator iter = structuredSelection.iterator();
            // Only the first element that yields an IFile decides enablement, because every branch
            // below returns. If no element yields a file, the action keeps whatever enabled state
            // it had.
            while (iter.hasNext())
            {
                IFile file = getFileFor(iter.next());
                if (file != null)
                {
                    IActionScriptProject actionScriptProject = FlexProjectManager
                        .getActionScriptOrFlexProject(file);
                    // Files outside any ActionScript or Flex project cannot become workers.
                    if (actionScriptProject == null)
                    {
                        action.setEnabled(false);
                        return;
                    }
                    else if (actionScriptProject.isApplication(file)
                        || actionScriptProject.isWorker(file)
                        || actionScriptProject.isMainApplication(file)
                        || actionScriptProject.isModule(file))
                    { // disable as action if resource is already an application, module or worker
                        action.setEnabled(false);
                        return;
                    }
                    else if (actionScriptProject instanceof ActionScriptProject)
                    {
                        // Only the concrete ActionScriptProject exposes a project type. The type
                        // must be exactly one of the four strings below, compared
                        // case-sensitively.
                        String type = ((ActionScriptProject)actionScriptProject)
                            .getProjectType();
                        if (type.equals("flex") //$NON-NLS-1$
                            || type.equals("apollo") //$NON-NLS-1$
                            || type
                                .equals("actionScript") //$NON-NLS-1$
                            || type
                                .equals("apollo-as")) //$NON-NLS-1$
                        {
                            action.setEnabled(true);
                            return;
                        }
                        else
                        {
                            action.setEnabled(false);
                            return;
                        }
                    }
                    else
                    {
                        // Other IActionScriptProject implementations are always disabled.
                        action.setEnabled(false);
                        return;
                    }
                }
            }
        }
    }

    /**
	 * @see IObjectActionDelegate#setActivePart
	 */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    /**
     * Acts on the first selected element only. If that element yields no file, it returns OK
     * without opening any dialog.
     */
    protected IStatus performWorkerAction(IProgressMonitor monitor)
    {
        IFile file = null;
        if (selection instanceof IStructuredSelection)
        {
        	IStructuredSelection structuredSelection = 
                (IStructuredSelection)selection;
        	Object firstElement = structuredSelection.getFirstElement();
            file = getFileFor(firstElement);
        }
        if (file == null)
        {
            return Status.OK_STATUS;
        }

        if (monitor == null)
            monitor = new NullProgressMonitor();

        IProject project = file.getProject();
        IActionScriptProject asProject = FlexProjectManager
            .getActionScriptOrFlexProject(project);

        // Seeds the dialog with a worker built from the file's project-relative path.
        IActionScriptWorker worker = new ActionScriptWorker(file.getProjectRelativePath(),true);

        // The UI dialog to choose for embed or inline option
        WorkerDialog optionsDialog = new WorkerDialog(null, asProject,null, worker);
        optionsDialog.setTitle(FlexProjectUI
            .getString("SetAsWorkerAction.workerOptionDialogTitle"));
        // JFace returns 0 (Window.OK) when the dialog is confirmed. Any other return code falls
        // through to the final OK status, so dismissing the dialog produces no error.
        int result = optionsDialog.open();
        if (result == 0)
        {
            // The dialog's worker replaces the seed, and only its embed flag is passed on below.
            worker = optionsDialog.getWorker();
            if (worker == null)
                return Status.CANCEL_STATUS;

            // The file's validity is checked only after the user has confirmed the dialog.
            if (WorkerCreationUtil.isFileValidWorker(project, file))
            {
                monitor.beginTask(
                    FlexProjectUI
                        .getString("SetAsWorkerAction.settingWorker"), 1); //$NON-NLS-1$

                // beginTask declared one unit, and the SubProgressMonitor below consumes that unit
                // for setAsWorker.
                try
                {
                    // With no ActionScript project, the try block exits without a return, and the
                    // method ends with the final OK status after done is called.
                    if (asProject != null)
                    {
                        // The subtask takes the single unit of work from beginTask.
                        SubProgressMonitor subMonitor = new SubProgressMonitor(
                            monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
                        return setAsWorker(asProject, file, worker.isEmbed(),
                            subMonitor);
                    }

                }
                catch (CoreException e)
                {
                    return e.getStatus();
                }
                finally
                {
                    // Runs on every exit from the try, including the return and the CoreException
                    // path, so the monitor is always finished.
                    monitor.done();
                }
            }
            else
            {                
              // Invalid worker: the file is not a public class
              MessageDialog.openInformation
              (
                null,
                FlexProjectUI.getString("SetAsWorkerAction.workerSpritePublicErrorTitle"),
                FlexProjectUI.getString("SetAsWorkerAction.workerSpritePublicErrorMessage")
              );
              // An invalid file gets only an information dialog, and OK is returned so run does
              // not also show an error.
              return Status.OK_STATUS;
            }
        }
        return Status.OK_STATUS;
    }

    /**
     * Checks for cancellation once, before any work. It then adds the worker to the project
     * settings and, only when optimiseForEmbed is true, creates a worker instance from the
     * returned worker. A CoreException propagates to performWorkerAction, which turns it into its
     * status.
     */
    private IStatus setAsWorker(IActionScriptProject asProject, IFile file, boolean optimiseForEmbed,
        IProgressMonitor monitor) throws CoreException
    {

        IStatus returnStatus = Status.OK_STATUS;
        if(!monitor.isCanceled())
        {
            IActionScriptWorker worker = WorkerCreationUtil.addWorkerToProjectSettings(asProject, file,optimiseForEmbed, monitor);
            if(optimiseForEmbed)
            {
                WorkerCreationUtil.createWorkerInstance(asProject, worker);
            }
        }
        else
        {
            returnStatus = Status.CANCEL_STATUS;
        }
        return returnStatus;
    }

    /*
     * extract an IFile instance from the object
     */
    protected IFile getFileFor(Object element)
    {
        // Accepts an IFile directly, or asks an adaptable element, such as a tree node in a view,
        // for its IFile adapter. Any other object, including null, yields null.
        if (element instanceof IFile)
            return (IFile)element;
        else if (element instanceof IAdaptable)
            return ((IAdaptable)element).getAdapter(IFile.class);

        return null;
    }

}
