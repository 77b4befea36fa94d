/*
 * Warns the user that the wifi connection was disrupted, using a dialog class meant for wide
 * messages, but only when the source is an IFlexDebugTarget. The warning runs on the display
 * thread through syncExec, and the caller waits until it is closed.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.status_handlers;

import com.adobe.flashbuilder.launching.multiplatform.ui.Messages;
import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingUIPlugin;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogForPotentiallyVeryWideMessages;
import com.adobe.flexide.launching.IFlexDebugTarget;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.swt.widgets.Display;

public class WifiDisruptedStatusHandler implements IStatusHandler {

    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {

        // Any other source returns null without a dialog, the same value as after a warning, so
        // the return value does not show whether one appeared.
        if (!(source instanceof IFlexDebugTarget)) {
            return null;
        }

        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                MessageDialogForPotentiallyVeryWideMessages.openWarning(MultiPlatformLaunchingUIPlugin.getShell(),
                        Messages.getString("WifiDisruptedStatusHandler.DialogTitle"), //$NON-NLS-1$
                        Messages.getString("WifiDisruptedStatusHandler.DialogMessage")); //$NON-NLS-1$
            }
        });

        return null;
    }

}
