/*
 * Shows a line breakpoint condition's error message and status in an error dialog whose two
 * buttons let the user either go edit the condition or cancel.
 */
package com.adobe.flexbuilder.debug.ui.breakpoints;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class FlexConditionalBreakpointDialog extends ErrorDialog {

    public FlexConditionalBreakpointDialog(Shell shell, String message, IStatus status)
    {
        super(shell, Messages.getString("FlexLineBreakpointConditions.ErrorMessage.Title_0"), message, status, IStatus.ERROR); //$NON-NLS-1$
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // The OK button gets the edit-condition label and is the default, so pressing Enter also
        // returns OK_ID, which callers read as a request to edit.
        createButton(parent, IDialogConstants.OK_ID, Messages.getString("FlexLineBreakpointConditions.EditCondition"), true); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
