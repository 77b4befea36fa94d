/*
 * Tells the user in a modal error dialog that no attached device was found, ignoring status and
 * source. The dialog runs on the display thread through syncExec, and the calling thread waits
 * until it is closed.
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
 * A simple message box to let users know that no attached device could be found
 * 
 */
public class NoAttachedDeviceFoundStatusHandler implements IStatusHandler {

    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(MultiPlatformLaunchingUIPlugin.getShell(), Messages
                        .getString("NoAttachedDeviceFoundStatusHandler.dialog.title"), //$NON-NLS-1$
                        Messages.getString("NoAttachedDeviceFoundStatusHandler.dialog.message")); //$NON-NLS-1$
            }
        });

        // Boolean false is returned whatever the user does.
        return false;
    }

}
