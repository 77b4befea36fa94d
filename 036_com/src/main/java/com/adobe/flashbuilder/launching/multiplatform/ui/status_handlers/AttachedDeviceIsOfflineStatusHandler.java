/*
 * Shows a modal error dialog telling the user that the attached device is offline; the status and
 * source arguments are ignored. syncExec runs the dialog on the display thread and blocks the
 * calling thread until the user closes it.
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
 * a messagebox to show that an attached device is offline
 * 
 */
public class AttachedDeviceIsOfflineStatusHandler implements IStatusHandler {

    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(MultiPlatformLaunchingUIPlugin.getShell(), Messages
                        .getString("AttachedDeviceIsOfflineStatusHandler.dialog.title"), //$NON-NLS-1$
                        Messages.getString("AttachedDeviceIsOfflineStatusHandler.dialog.message")); //$NON-NLS-1$
            }
        });

        // Autoboxed to Boolean false whatever the user does, since the dialog offers no choice.
        return false;
    }

}
