/*
 * Tells the user, in a modal error dialog on the display thread, that the chosen launch method
 * does not apply to the current mode. The source object is passed to Messages.format as the
 * message argument, and the caller is blocked until the dialog closes.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.status_handlers;

import com.adobe.flashbuilder.launching.multiplatform.ui.Messages;
import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Simple message box to let users know that an inappropriate launch method was chosen for a specific profile/device
 * type
 * 
 */
public class LaunchMethodNotApplicableForModeStatusHandler implements IStatusHandler {

    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(MultiPlatformLaunchingUIPlugin.getShell(), Messages
                        .getString("LaunchMethodNotApplicableForModeStatusHandler.dialog.title"), // $NON-NLS-1$
                        Messages.format("LaunchMethodNotApplicableForModeStatusHandler.dialog.message", source)); // $NON-NLS-1$
            }
        });

        // Boolean false is returned in every case, as the dialog offers no choice.
        return false;
    }

}
