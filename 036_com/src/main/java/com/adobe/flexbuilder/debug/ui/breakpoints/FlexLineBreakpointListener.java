/*
 * Handles a breakpoint condition error by showing the condition error dialog and, if the user
 * chooses to edit, opening the breakpoint properties action for that breakpoint. The dialog work
 * is handed to the display with asyncExec, so it runs later on the UI thread and this method
 * returns at once.
 */
package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpointListener;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.debug.ui.actions.FlexBreakpointPropertiesAction;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

public class FlexLineBreakpointListener implements IFlexLineBreakpointListener
{
    public void notifyForConditionError(final IFlexLineBreakpoint flexLineBreakpoint,
                                        final String errorMessage,
                                        final IStatus status)
    {
        // The parameters are final so the anonymous runnable can capture them for its later run.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                FlexConditionalBreakpointDialog conditionErrorDialog =
                                               new FlexConditionalBreakpointDialog(FlexDebugUIPlugin.getShell(),
                                                                                   errorMessage,
                                                                                   status);
                int result = conditionErrorDialog.open();
                
                // Only the edit-condition button returns OK_ID; cancelling or closing the dialog
                // does nothing more.
                if (result == IDialogConstants.OK_ID)
                {
                    // popup the properties dialog
                    // Run the info popup with a fake selection.
                    FlexBreakpointPropertiesAction bpAction = new FlexBreakpointPropertiesAction();
                    
                    // The breakpoint is set as a one-item selection before run, so the action has
                    // it as its current selection; both calls pass a null action.
                    bpAction.selectionChanged(null, new StructuredSelection(flexLineBreakpoint));                   
                    
                    bpAction.run(null);
                }
            }
        });
    }
}
