package com.adobe.flashbuilder.launching.multiplatform.ui.internal;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the launch configuration dialog on a configuration, so the user can correct it before
 * launching.
 */
public class MultiPlatformLaunchDialogHelper
{
	/**
	 * Opens the launch configuration dialog of the given launch group with the configuration
	 * selected. Runs on the UI thread.
	 * 
	 * @param config the configuration to show
	 * @param groupId the launch group (run, debug or profile)
	 */
	public void openLaunchConfigDialog(final ILaunchConfiguration config, final String groupId)
	{
		// syncExec blocks the calling thread until the modal dialog closes, so a non-UI caller
		// waits for the user.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				DebugUITools.openLaunchConfigurationDialogOnGroup(MultiPlatformLaunchingUIPlugin.getShell(),
						new StructuredSelection(config), groupId);
			}
		});
	}
}
