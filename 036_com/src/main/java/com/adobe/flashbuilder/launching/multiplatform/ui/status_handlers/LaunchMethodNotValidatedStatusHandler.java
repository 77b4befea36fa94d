/*
 * When validation of a launch configuration fails, reopens the launch configuration dialog on the
 * failing configuration. Only a LaunchConfigurationNotValidInfo source is acted on; any other
 * source is ignored without a dialog, and the return value is always false.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui.status_handlers;

import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchDialogHelper;
import com.adobe.flexide.launching.LaunchConfigurationNotValidInfo;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.swt.widgets.Display;

public class LaunchMethodNotValidatedStatusHandler implements IStatusHandler {

    /**
     * show the launch config dialog when validation of the launch config fails
     */
    public Object handleStatus( final IStatus status, final Object source ) throws CoreException {

        if (source instanceof LaunchConfigurationNotValidInfo) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {

                    LaunchConfigurationNotValidInfo info = (LaunchConfigurationNotValidInfo) source;
                    // The launch group is found from the configuration and its launch mode, and
                    // its identifier selects which group of the dialog the helper opens.
                    ILaunchGroup group = DebugUITools.getLaunchGroup(info.getLaunchConfiguration(), info
                            .getLaunchMode());

                    // A new helper is made for each call; syncExec keeps the caller waiting until
                    // openLaunchConfigDialog returns.
                    MultiPlatformLaunchDialogHelper helper = new MultiPlatformLaunchDialogHelper();
                    helper.openLaunchConfigDialog(info.getLaunchConfiguration(), group.getIdentifier());
                }
            });

        }

        return false;
    }
}
