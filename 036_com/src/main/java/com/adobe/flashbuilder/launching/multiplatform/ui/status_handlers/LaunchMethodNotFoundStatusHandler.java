/*
 * Shows a fixed error dialog saying the launch method could not be found, ignoring both status and
 * source.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.status_handlers;

import com.adobe.flashbuilder.launching.multiplatform.ui.Messages;
import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class LaunchMethodNotFoundStatusHandler implements IStatusHandler {

    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {

        // syncExec allows a call from a background launch thread, which waits until the dialog
        // closes.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(MultiPlatformLaunchingUIPlugin.getShell(),
                        Messages.getString("LaunchMethodNotFoundStatusHandler.dialog.title"), //$NON-NLS-1$
                        Messages.getString("LaunchMethodNotFoundStatusHandler.dialog.message")); //$NON-NLS-1$
            }
        });

        // Always returns Boolean false.
        return false;
    }
}
