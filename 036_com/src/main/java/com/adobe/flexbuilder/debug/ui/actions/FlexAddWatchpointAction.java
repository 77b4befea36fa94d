/*
 * Adds watchpoints to the running Flex debug session from a toolbar action. On run it finds the
 * Flex stack frame in the current debug context and asks the target's session whether watchpoints
 * are supported. It then opens a dialog listing that frame's variables and registers one
 * watchpoint per chosen variable with the platform breakpoint manager. The window saved by init
 * supplies the shell for every dialog, so init must come before run. A missing frame, a non-Flex
 * target or an unsupported session each ends in a message dialog rather than an exception.
 */
package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointStatus;
import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpoint;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.IFlexMemberVariable;
import com.adobe.flexbuilder.debug.ui.breakpoints.FlexAddWatchpointDialog;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.Session;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 *   Handles the toolbar action for adding a watchpoint.
 * 
 */
public class FlexAddWatchpointAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * The current workbench window
	 */
	private IWorkbenchWindow m_window;

 

    /*************************************************************************
     *
     *
     *  PUBLIC API
     *
     *
     *************************************************************************/


    public void dispose()
    {
    }



    /**
     * Initializes me
     * @param window The current workbench window
     */
    public void init( IWorkbenchWindow window )
    {
        // Kept only for its shell; every dialog in run calls getShell on it, so run needs this set
        // first.
        m_window = window;
    }



    /**
     * Gets the active stack frame.
     * @return Returns the active stack frame.
     */
    protected FlexStackFrame getActiveStackFrame()
    {
    	// Tries a direct cast first, then the adapter mechanism, so context elements that merely
    	// adapt to a Flex frame also work; with no context at all the result is null.
    	IAdaptable obj = DebugUITools.getDebugContext();

        if( obj instanceof FlexStackFrame )
        {
            return ( FlexStackFrame ) obj;
        }

        if( obj != null )
        {
           return obj.getAdapter( FlexStackFrame.class );
        }

        return null;
    }




    /**
     * Deploys a variable as a watch.
     * @param action The action that invoked me
     */
    public void run( IAction action )
    {
    	// A null frame means nothing suitable is selected, and the final else asks the user to
    	// pick a stack frame.
    	FlexStackFrame selectedStackFrame = getActiveStackFrame();

        if(selectedStackFrame != null)
        {
        	IDebugTarget debugTarget = selectedStackFrame.getDebugTarget();
            // A non-Flex target cannot be asked about watchpoint support, so it gets the same
            // select-a-frame message as a missing frame.
            if( (debugTarget != null) && (debugTarget instanceof FlexDebugTarget) )
            {
	            // Stays false if the session no longer exists, so a vanished target falls through
	            // to the not-supported error.
	            boolean supportsWatchpoints = false;

	            try
	            {
	            	Session ds = ( (FlexDebugTarget) debugTarget ).getSession();
	            	supportsWatchpoints = ds.supportsWatchpoints();
	            }
	            catch (DebugElementNoLongerExistsException e)
	            {
	            	// Only logged; the user then sees the not-supported message from the else
	            	// branch.
	            	GlobalLog.log("Add Watchpoint dialog", e);
	            }

	            if (supportsWatchpoints)
	            {
					// Show selectable variable dialog to allow for watching multiple fields at a time.
	            	FlexAddWatchpointDialog dlg = new FlexAddWatchpointDialog(m_window, selectedStackFrame);
	            	// Cancelling the dialog adds nothing and shows nothing.
	            	if (dlg.open() == Window.OK)
	            	{
	                    IVariable[] vars = dlg.getSelectedVariables();
	                    // Holds the failure that ended the loop; both caught exception kinds carry
	                    // a status for the error dialog.
	                    CoreException ce = null;
	                    IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
	                	// One try wraps the whole loop, so the first failing add stops it: earlier
	                	// variables keep their watchpoints and later ones get none.
	                	try
	                	{
	                        // For each selected var, setup a watchpoint
	                         for (IVariable var : vars)
	                         {
	                      	    // Each selected variable must be a member variable for this cast;
	                      	    // the dialog is relied on to offer only those.
	                      	    FlexWatchpoint watchpoint = new FlexWatchpoint((IFlexMemberVariable) var);
	                      	    breakpointManager.addBreakpoint(watchpoint);
	                         }
	                    }
	                    catch (DebugException debugException)
	                    {
	                   		ce = debugException;
	                    }
	                    catch (final CoreException coreException)
	                    {
	                   		ce = coreException;
	                    }
	                    if ( ce != null)
	                    {
	                    	// display errors occured adding watchpoints to user
                            ErrorDialog.openError( 
                                    m_window.getShell( ),
                                    Messages.getString("FlexAddWatchpointAction.addWatchpointMessageTitle"), //$NON-NLS-1$
									Messages.getString("FlexAddWatchpointAction.operationFailed"), //$NON-NLS-1$
                                    ce.getStatus( ) );
                    	}
	            	}
	            }
	            else
	            {
	            	// display error to user that debugger version does not support watchpoints
	                MessageDialog.openError( m_window.getShell(),
											Messages.getString("FlexAddWatchpointAction.addWatchpointMessageTitle"), //$NON-NLS-1$
	                                        FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_SUPPORTED.getMessage()
                       );
                }
            }
            else // no debug target
            {
                MessageDialog.openInformation( m_window.getShell( ),
        									Messages.getString("FlexAddWatchpointAction.addWatchpointMessageTitle"), //$NON-NLS-1$
        									Messages.getString("FlexAddWatchpointAction.selectAStackFrame"));  //$NON-NLS-1$
            }
        }
        else
        {
        	// Same message as for a non-Flex target.
        	MessageDialog.openInformation( m_window.getShell( ),
											Messages.getString("FlexAddWatchpointAction.addWatchpointMessageTitle"), //$NON-NLS-1$
											Messages.getString("FlexAddWatchpointAction.selectAStackFrame"));  //$NON-NLS-1$
        }
    }




	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged( IAction action, ISelection selection )
	{
	}

}
