/*
 * Handles a launch status by showing the status message in an error dialog with a single OK
 * button, parented to whichever shell is currently active on the default display.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.launching;

import com.adobe.flexbuilder.ui.dialogs.FormTextMessageDialog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class IOSMissingAirToolsStatusHandler implements IStatusHandler
{
    public Object handleStatus(IStatus status, Object source) throws CoreException
    {
        FormTextMessageDialog dialog = new FormTextMessageDialog(Display
                .getDefault().getActiveShell(),
                Messages.getString( "IOSProvisioningCannotBeReadStatusHandler.Title" ), //$NON-NLS-1$
                null,
                status.getMessage(), MessageDialog.ERROR,
                new String[] { IDialogConstants.OK_LABEL }, 0, true );
        
        dialog.open();
        
        // Returns null whatever way the dialog was closed, so the caller gets no answer back from
        // the user.
        return null;
    }    
}
