package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointStatus;
import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpoint;
import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpointCache;
import com.adobe.flexbuilder.debug.breakpoints.IFlexWatchpoint;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.IFlexMemberVariable;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.ui.breakpoints.FlexWatchpointsNotAllowedOnGettersDialog;

import flash.tools.debugger.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action to toggle watchpoints on variables in the debug view
 *
 */
public class ToggleWatchpointAction implements IObjectActionDelegate
{
	/**
	 * Current selection, set by <code>selectionChanged</code>
	 */
	private ISelection m_selection;

	/**
	 * Active debug view part, which can be view or editor. Set by <code>setActivePart</code>
	 */
	private IWorkbenchPart m_activePart;
	
    /**
     * Called by the workbench before run(IAction); run uses this part's shell for dialogs, so it
     * must be set first.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        m_activePart = targetPart;
    }

    /**
     * Returns the variables which are suitable to have watchpoints places on them from a set of debugger selections 
     * @param selection Debugger selections which may not contain any members
     * @return Variables corresponding to selections which are members
     * @throws CoreException If the selections contain an invalid watchpoint variable
     */
    static public IFlexVariable[] getVariablesFromSelection(ISelection selection) throws CoreException
    {
        // Elements that are neither expressions nor Flex variables are silently dropped, so an
        // empty or non-structured selection yields an empty array rather than an error.
        List<IFlexVariable> memberVarsToToggle = new ArrayList<IFlexVariable>();
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection ss = (IStructuredSelection)selection;
            for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();)
            {
                Object selectedElement = iterator.next();
                // If the selected element is an IExpression, it will get converted to
                // a corresponding IVariable by the following code. The reason we call
                // IExpression "selectedElement" is because this value may have originally
                // been an IExpression, but will actually eventually be an IVariable.
                if (selectedElement instanceof IExpression)
                {
                    IValue value = ((IExpression)selectedElement).getValue();
                    if (value instanceof IFlexValue)
                    {
                        // An expression whose value has no Flex variable behind it cannot be
                        // watched, so it fails the whole selection instead of being skipped.
                        selectedElement = ((IFlexValue)value).getFlexVariable();
                        if (!(selectedElement instanceof IFlexVariable))
                        {
                            throw new CoreException(FlexBreakpointStatus.ERROR_WATCHPOINTS_ON_MEMBERS_ONLY);
                        }
                    }
                }

                // Expressions whose value is not an IFlexValue remain IExpression here and are
                // skipped by this test.
                if (selectedElement instanceof IFlexVariable)
                {
                    memberVarsToToggle.add((IFlexVariable)selectedElement);
                }
            }
        }
        return memberVarsToToggle.toArray(new IFlexVariable[0]);
    }

    /**
     * Toggles watchpoints for <code>selection</code>: an existing watchpoint on a selected variable is removed,
     * otherwise a new one is added to the breakpoint manager.
     * @param part Active part (from debug view)  
     * @param selection Selections which may not actually be members
     * @throws CoreException For an invalid selection (not a member) or if the debugger session doesn't
     * support watchpoints
     */
    static public void run(IWorkbenchPart part, ISelection selection) throws CoreException
    {
        IFlexVariable[] selectedVars = getVariablesFromSelection(selection);
        
        // Only the first variable's target is checked, on the assumption that all selected
        // variables share one debug session.
        if (selectedVars.length > 0)
        {
            // Verify that the watchpoint "capable" debugger is currently running. 
            IDebugTarget debugTarget = selectedVars[0].getDebugTarget();
            
            if (debugTarget instanceof FlexDebugTarget)
            {
                FlexDebugTarget flexDebugTarget = (FlexDebugTarget)debugTarget;
                Session session = flexDebugTarget.getSession();
                // A non-Flex debug target is not checked here; such variables are left to the
                // compatibility check below.
                if (!session.supportsWatchpoints())
                {
                    throw new CoreException(FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_SUPPORTED);
                }
            }
        }

        // If it is already known that the variable is going to be unsuitable for watchpoints for some reason, let the user
        // auto-correct for this by selecting a suitable neighbor and prompting them (this scenario is possible when the user
        // tries adding an (invalid) getter based watchpoint).
        
        for (int i = 0; i < selectedVars.length; ++i)
        {
            IFlexVariable var = selectedVars[i];
            // Every variable is checked before any watchpoint is toggled, so a failure on a later
            // variable leaves nothing half applied.
            IStatus status = FlexWatchpoint.getWatchpointCompatibilityStatus(var, FlexWatchpoint.MessageLength.Verbose); 
            if (!status.isOK())
            {
                // 104: watchpoint requested on a getter
                if (status.getCode() == 104)
                {
                    FlexWatchpointsNotAllowedOnGettersDialog dlg = 
                        new FlexWatchpointsNotAllowedOnGettersDialog(part.getSite().getShell(), selectedVars[i]);
                    // The replacement is written back into the array so the toggle loop below uses
                    // the variable chosen in the dialog.
                    if (dlg.open() == Window.OK)
                    {
                        IFlexVariable replacementVar = dlg.getSelectedVariable();
                        selectedVars[i] = replacementVar;
                    }
                    else
                    {
                        // Cancelling the dialog abandons the whole operation, including variables
                        // that already passed the check.
                        return;
                    }
                }
                else
                {
                    throw new CoreException(status);
                }
            }
        }
        
        for (IFlexVariable var : selectedVars)
        {
        	// Toggling happens per variable: one that already has a watchpoint loses it, others
        	// gain one, so a mixed selection is not made uniform.
        	try
        	{
        		// The adapter result is passed to the cache and watchpoint unchecked; non-member
        		// variables are expected to have been rejected by the compatibility check above.
        		IFlexMemberVariable memberVar = var.getAdapter(IFlexMemberVariable.class);
	        	IFlexWatchpoint existingWp = FlexWatchpointCache.getDefault().getVariableWatchpoint(memberVar);
	        	IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
	            if (existingWp != null)
	            {
	                breakpointManager.removeBreakpoint(existingWp, true);
	            }
	            else
	            {
	                FlexWatchpoint watchpoint = new FlexWatchpoint(memberVar);
	                breakpointManager.addBreakpoint(watchpoint);
	            }
        	}
        	catch(DebugElementNoLongerExistsException deneex)
        	{
        		// The selected variable no longer exists in the model; skip it
        	}
        }
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        // Any CoreException from validation is shown to the user instead of propagating to the
        // workbench.
        try
        {
            ToggleWatchpointAction.run(m_activePart, m_selection);
        }
        catch (CoreException e)
        {
            // Display error dialog
            ErrorDialog.openError(m_activePart.getSite().getShell(), 
                Messages.getString("ToggleWatchpointAction.error"), //$NON-NLS-1$
                Messages.getString("ToggleWatchpointAction.operationFailed"), //$NON-NLS-1$
                e.getStatus());
        }
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        m_selection = selection;
    }
}
