/*
 * Asks the user in a yes/no dialog whether to upgrade the runtime reported by the launch, and
 * returns the answer as a Boolean. A RuntimeVersionInfo source gives the version text and an
 * emulator flag; any other source is shown through its toString with the flag false. syncExec
 * waits for the dialog, so result holds the answer by the time it is returned.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.status_handlers;

import com.adobe.flashbuilder.launching.multiplatform.ui.Messages;
import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingUIPlugin;
import com.adobe.flexide.launching.multiplatform.RuntimeVersionInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Present a dialog asking if the user wants to upgrade the AIR runtime
 * 
 */
public class UpgradeAIRRuntimeStatusHandler implements IStatusHandler {
    /**
     * A field rather than a local, because the anonymous Runnable cannot assign a local variable
     * of handleStatus.
     */
    private boolean result;

    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                String sourceString;
                boolean isEmulator;

                if (source instanceof RuntimeVersionInfo) {
                    sourceString = ((RuntimeVersionInfo) source).getRuntimeVersion().toString();
                    isEmulator = ((RuntimeVersionInfo) source).getIsEmulator();
                } else {
                    sourceString = source.toString();
                    isEmulator = false;
                }

                String dialogMessage;
                // Emulator targets use a separate message key; both keys take the version text as
                // their only argument.
                if (!isEmulator) {
                    dialogMessage = Messages.format("UpgradeAIRRuntimeStatusHandler.dialog.message", sourceString); //$NON-NLS-1$
                } else {
                    dialogMessage = Messages.format("UpgradeAIRRuntimeStatusHandlerEmulator.dialog.message", //$NON-NLS-1$
                            sourceString);
                }

                // The title uses source.toString while the message uses the version text, so the
                // two can differ for a RuntimeVersionInfo source.
                result = MessageDialog.openQuestion(MultiPlatformLaunchingUIPlugin.getShell(), Messages.format(
                        "UpgradeAIRRuntimeStatusHandler.dialog.title", source.toString()), //$NON-NLS-1$
                        dialogMessage);
            }
        });

        return result;
    }
}
