package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexbuilder.ui.dialogs.FormTextMessageDialog;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogForPotentiallyVeryWideMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Show the user the message describing why a launch failed.
 */
public class LaunchFailedMessageStatusHandler extends AbstractStatusHandler
{
    /** {@inheritDoc} */
    public Object handleStatus(IStatus incomingStatus, Object source) throws CoreException
    {
        // Unlike the other handlers this returns null, not a Boolean, both without a shell and
        // after showing the dialog.
        Shell shell = FlexLaunchingUIPlugin.getShell();
        
        // Nothing to show without a shell
        if (shell == null)
            return null;
        
        // The source should be a string already, but just to be sure
        String message = source.toString();
        
        String dialogMessage = com.adobe.flexbuilder.launching.ui.Messages.getString("LaunchFailedMessageStatusHandler.DialogTitle");    //$NON-NLS-1$
        
        // Messages beginning with "<form>" are shown as form text markup; everything else goes to
        // the dialog that copes with very wide messages.
        if (message != null && message.startsWith("<form>")) //$NON-NLS-1$
        {
            MessageDialog messageDialog = new FormTextMessageDialog(shell, dialogMessage, null,
                    message, MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
            messageDialog.open();
        }
        else
        {
			MessageDialog messageDialog = new MessageDialogForPotentiallyVeryWideMessages(shell, dialogMessage, null,
                    message, MessageDialog.ERROR, new String[] {IDialogConstants.OK_LABEL}, 0);
            messageDialog.open();
        }
 
        // Return nothing - no errors.
        return null;
    }
}
