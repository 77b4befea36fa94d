/*
 * Decides whether a launch that ends an existing one may go ahead, returning Boolean.TRUE to
 * continue and Boolean.FALSE to cancel. The preference key, defaulted to true by
 * LaunchPreferenceInitializer, decides whether the user is asked at all. Once the user confirms
 * with the don't-show-again box ticked, the key is stored as false and later calls return TRUE
 * with no dialog.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.launching.ui.status_handlers.AbstractStatusHandler;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;

public class LaunchingWillTerminateExistingLaunchHandler extends AbstractStatusHandler
{
	public static final String WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY = "com.adobe.flexbuilder.debug.ui.launching.warnLaunchingWillTerminateExistingLaunch"; //$NON-NLS-1$
	
	public Object handleStatus(IStatus status, Object source) throws CoreException
	{
		IPreferenceStore store = FlexDebugUIPlugin.getDefault().getPreferenceStore();

		// if user has specified NOT to get warning message, run launch directly
		boolean warnPreferenceExists = store.getBoolean(LaunchingWillTerminateExistingLaunchHandler.WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY);
		if( ! warnPreferenceExists) return Boolean.TRUE; // will skip warning and launch

		String title = Messages.getString("LaunchingWillTerminateExistingLaunchHandler.title"); //$NON-NLS-1$
		String message;
		// Mac OS X gets its own message; every other operating system uses the Windows text.
		String operatingSystem = Platform.getOS();
		if (Platform.OS_MACOSX.equals(operatingSystem))
		{
			message = Messages.getString("LaunchingWillTerminateExistingLaunchHandlerMac.message"); //$NON-NLS-1$
		}
		else 
		{
			message = Messages.getString("LaunchingWillTerminateExistingLaunchHandlerWindows.message"); //$NON-NLS-1$
		}
		MessageDialogWithToggle dialog = new MessageDialogWithToggle(FlexDebugUIPlugin.getShell(),
				title, null, message, MessageDialog.INFORMATION, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
				0, Messages.getString("LaunchingWillTerminateExistingLaunchHandler.dontShowMeAgainCheckbox"), false); //$NON-NLS-1$
		dialog.open();

		// Code 0 is OK, the first button in the array; Cancel or closing the dialog gives another
		// code and cancels. The toggle is saved only on OK, so ticking it and then cancelling
		// keeps the warning on.
		if (dialog.getReturnCode() == 0)
		{
			if (dialog.getToggleState())
			{
				store.setValue(WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY, false);
			}
			return Boolean.TRUE;
		}
		
		return Boolean.FALSE;
	}	
}
