/*
 * A single action delegate serves four contributions told apart by action id, adding a nature to
 * an existing project. selectionChanged sets enablement from the selected projects. run passes the
 * id to addNature under a busy cursor. addNature resolves the project from the first selected
 * element and dispatches by id. The Flex path opens a setup wizard on the UI thread. The
 * ActionScript and library paths build settings and create the project through
 * ActionScriptCore.ProjectCreator. The AIR path schedules a UI job that opens a dialog.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexNatureFDSSetupWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.UIJob;

/**
 * This action is used to add a Flex, ActionScript, Flex library or AIR nature
 * to an existing project. The enablement of this action is updated based on
 * the selection.
 */
public class AddFlexNatureAction implements IObjectActionDelegate
{

    /**
     * These must equal the ids of the contributed actions. addNature and selectionChanged compare
     * action.getId() against them, and an id matching none of them does nothing.
     */
    private static final String FLEX_ACTION_ID = "com.adobe.flexbuilder.project.ui.addFlexNature"; //$NON-NLS-1$
    private static final String AS_ACTION_ID = "com.adobe.flexbuilder.project.ui.addActionScriptNature"; //$NON-NLS-1$
    private static final String FLEX_LIB_ACTION_ID = "com.adobe.flexbuilder.project.ui.addFlexLibNature"; //$NON-NLS-1$
    private static final String AIR_ACTION_ID = "com.adobe.flexbuilder.project.ui.addAirNature"; //$NON-NLS-1$

    /**
     * Constructor
     */
    public AddFlexNatureAction()
    {
        super();
    }

    /**
     * Set the active selection for this action.
     * 
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction,
     * IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(IAction)
     */
    public void run(IAction action)
    {
        // ensure that we have a selection
        if (selection.isEmpty())
        {
            // An empty selection returns before any progress UI is shown.
            return;
        }

        IWorkbench workbench = PlatformUI.getWorkbench();
        IProgressService progressService = workbench.getProgressService();
        // The id is copied into a final local because the anonymous runnable, which runs outside
        // the UI thread, needs it.
        final String actionID = action.getId();

        try
        {
            progressService.busyCursorWhile(new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException
                {
                    IStatus status = addNature(actionID, monitor);

                    if (!status.isOK())
                    {
                        // A non-OK status from addNature is only logged, not shown to the user.
                        FlexProjectCore.log(status);
                    }
                }
            });
        }

        catch (InvocationTargetException e)
        {
            // Exceptions thrown inside the runnable arrive wrapped here and are logged.
            FlexProjectCore.log("Encountered problems while adding flex nature", e); //$NON-NLS-1$
        }

        catch (InterruptedException e)
        {
        }
    }

    /**
     * Add the nature to the project
     * 
     * @param actionID
     * @param monitor
     * @return The status.
     */
    protected IStatus addNature(String actionID, IProgressMonitor monitor)
    {
        // Only the first selected element is used. It may be an IProject itself, or anything that
        // adapts to IProject.
        IProject project = null;
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Object firstElement = structuredSelection.getFirstElement();
            if (firstElement instanceof IProject)
            {
                project = (IProject) firstElement;
            }
            else if (firstElement instanceof IAdaptable)
            {
                project = ((IAdaptable) firstElement).getAdapter(IProject.class);
            }
        }

        if (project == null)
        {
            // With no resolvable project the call succeeds without changing anything.
            return Status.OK_STATUS;
        }
        
        if(actionID.equals(FLEX_ACTION_ID))
        {
            // Each branch hands the monitor on. The chosen method calls beginTask and done on it,
            // except the AIR path, which does not use it.
            return addFlexNature(project, monitor);
        }
        else if (actionID.equals(AS_ACTION_ID))
        {
            return addActionScriptNature(project, monitor);
        }
        else if (actionID.equals(AIR_ACTION_ID) && false)
        {
            return Status.OK_STATUS;
        }
        else if (actionID.equals(FLEX_LIB_ACTION_ID))
        {
            return addFlexLibNature(project, monitor);
        }
        else if (actionID.equals(AIR_ACTION_ID))
        {
            return addAirNature(project, monitor);
        }
        
        // unknown action id
        return Status.OK_STATUS;        
    }

    /**
     * Reports a one-unit task and opens the setup wizard. It returns OK whatever the wizard's
     * outcome, because the dialog's return code is ignored.
     */
    protected IStatus addFlexNature(IProject project, IProgressMonitor monitor)
    {
        if (monitor != null)
        {
            monitor.beginTask(
                    FlexProjectUI.getString("AddFlexNatureAction.addingFlexNatureFDS"), //$NON-NLS-1$
                    1);
        }

        try
        {
            final IProject aProject = project;
            Runnable r = new Runnable()
            {

                public void run()
                {
                    // Getting the current display here is non-null, because the runnable always
                    // runs on the UI thread.
                    Display display = Display.getCurrent();                

                    Shell shell = display.getActiveShell();
                    WizardDialog dlg = new WizardDialog(shell, new FlexNatureFDSSetupWizard(aProject));
                    dlg.open();
                }
                
            };
            
            // A null current display means the caller is not on the UI thread. In that case the
            // wizard is run through the workbench display.
            Display display = Display.getCurrent();   
            
            // If display is null then this thread is not the UI thread.
            if (display == null)
            {
                // have to use sync so job status isn't reported until 
                // wizard is done
                PlatformUI.getWorkbench().getDisplay().syncExec(r);
            }
            else
            {
                // we're already in the UI thread, just run it
                r.run();            
            }
            
            // OK is returned only after the wizard closes, because both branches above block until
            // it does.
            return Status.OK_STATUS;            
        }
        finally
        {
            if (monitor != null)
            {
                // The monitor is closed in finally, so it is also closed if opening the wizard
                // throws.
                monitor.done();
            }
        }
    }

    protected IStatus addActionScriptNature(final IProject project, IProgressMonitor monitor)
    {
        if (monitor != null)
        {
            monitor.beginTask(FlexProjectUI
                    .getString("AddFlexNatureAction.addingActionScriptNature"), 1); //$NON-NLS-1$
        }

        try
        {
            // Precondition: the project has no ActionScript project yet. This is checked only when
            // assertions are enabled.
            assert ActionScriptCore.getProject(project) == null;
            final IMutableActionScriptProjectSettings actionScriptSettings = ActionScriptCore
                    .createProjectDescription(project.getName(), project.getLocation(), false);

            try
            {
                // safeGetOrCreate receives the project, and this subclass supplies doCreate to
                // build it from the settings made above.
                new ActionScriptCore.ProjectCreator()
                {
                    @Override
                    protected IActionScriptProject doCreate() throws CoreException
                    {
                        // The new project gets one tick of the outer monitor, or null when no
                        // monitor was given.
                        return new ActionScriptProject(actionScriptSettings, project,
                                monitor == null ? null : new SubProgressMonitor(monitor, 1,
                                        SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                    }
                }.safeGetOrCreate(project);
            }

            catch (CoreException e)
            {
                // A creation failure is returned as its status, which run then logs.
                return e.getStatus();
            }
            return Status.OK_STATUS;
        }

        finally
        {
            if (monitor != null)
            {
                monitor.done();
            }
        }
    }

    protected IStatus addFlexLibNature(final IProject project, IProgressMonitor monitor)
    {
        if (monitor != null)
        {
            monitor.beginTask(FlexProjectUI
                    .getString("AddFlexNatureAction.addingFlexLibNature"), 1); //$NON-NLS-1$
        }

        try
        {
            // It asserts that ActionScriptCore has no project for this project, the same check as
            // the ActionScript path.
            assert ActionScriptCore.getProject(project) == null;
            final IMutableFlexLibraryProjectSettings flexLibSettings = FlexLibraryCore
                    .createProjectDescription(project.getName(), project.getLocation(), false, false, false, false);

            try
            {
                new ActionScriptCore.ProjectCreator()
                {
                    @Override
                    protected IActionScriptProject doCreate() throws CoreException
                    {
                        // Built like the ActionScript path, but from library settings.
                        return new FlexLibraryProject(flexLibSettings, project,
                                monitor == null ? null : new SubProgressMonitor(monitor, 1,
                                        SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                    }
                }.safeGetOrCreate(project);
            }

            catch (CoreException e)
            {
                return e.getStatus();
            }
            return Status.OK_STATUS;
        }

        finally
        {
            if (monitor != null)
            {
                monitor.done();
            }
        }
    }
    
    /**
     * Schedules a UI job and returns OK at once, so run's busy cursor ends before the dialog
     * appears. The dialog's result never reaches the returned status, and the monitor passed in is
     * not used.
     */
    protected IStatus addAirNature(final IProject project, IProgressMonitor monitor)
    {
        UIJob addAirNatureJob = new UIJob(FlexProjectUI.getString("AddFlexNatureAction.addingAirNature")) //$NON-NLS-1$
            {                
                // This monitor parameter hides the outer one. The dialog receives the job's own
                // monitor.
                public IStatus runInUIThread(IProgressMonitor monitor)
                {
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    AddAirNatureDialog dialog = new AddAirNatureDialog(window.getShell(), project, monitor);
                    dialog.open();
    
                    return Status.OK_STATUS;
                }
            };            
        addAirNatureJob.schedule();
        
        return Status.OK_STATUS;
    }    
    
    /**
     * Accepts only direct IProject instances, unlike addNature, which also adapts elements.
     * Enablement can therefore differ from what addNature resolves.
     */
    protected IProject getProjectFor(Object element)
    {
        if (element instanceof IProject)
        {
            return (IProject) element;
        }

        return null;
    }

    /**
     * Written by selectionChanged, then read by run and addNature.
     */
    private ISelection selection;

    public void selectionChanged(IAction action, ISelection selection)
    {
        this.selection = selection;
        // Each project element sets the enablement again, so with several projects the last one
        // decides. Non-project elements and selections that are not a StructuredSelection leave it
        // unchanged.
        if (selection instanceof StructuredSelection)
        {
            StructuredSelection structuredSelection = (StructuredSelection) selection;

            Iterator i = structuredSelection.iterator();
            while (i.hasNext())
            {
                Object element = i.next();
                IProject project = getProjectFor(element);
                if (project != null)
                {
                    if (action.getId().equals(AIR_ACTION_ID))
                    {
                        IFlexProject flexProject = FlexProjectManager.getFlexProject(project);
                        // The AIR action is enabled only for an existing Flex project that is not
                        // already an IApolloProject.
                        if (flexProject != null && !(flexProject instanceof IApolloProject))
                        {
                            action.setEnabled(true);
                        }
                        else
                        {
                            action.setEnabled(false);
                        }
                    }
                    else if(FlexProjectManager.getActionScriptOrFlexProject(project) != null)
                    {
                        action.setEnabled(false);
                    }
                    else
                    {
                        action.setEnabled(true);
                    }
                }
            }
        }
    }
}
