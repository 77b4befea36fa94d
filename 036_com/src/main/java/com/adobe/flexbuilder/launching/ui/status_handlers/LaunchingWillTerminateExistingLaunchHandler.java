package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;

/**
 * Handler for asking the user whether they want to continue with the launch
 * even though a prior active launch will be terminated.
 */
public class LaunchingWillTerminateExistingLaunchHandler extends AbstractStatusHandler
{
	//--------------------------------------------------------------------------
	//
	// Constants
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Plugin Preference key for storing whether or not to display a warning
	 * dialog when launching if an existing launch will be terminated.<br/>
	 * 
	 * Value - {@value #WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY}
	 */
	public static final String WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY = 
		"com.adobe.flexbuilder.launching.ui.warnLaunchingWillTerminateExistingLaunch";
	
	//--------------------------------------------------------------------------
	//
	// Public Methods
	//
	//--------------------------------------------------------------------------
	
	/** {@inheritDoc} */
	public Object handleStatus(final IStatus status, final Object source)
		throws CoreException
	{
		// The store is shared plugin-wide, so turning the warning off here also turns it off for
		// every later launch.
		final IPreferenceStore preferenceStore = getPreferenceStore();
		
		final boolean shouldShowWarning = preferenceStore.getBoolean(
			WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY );
		
		// if they have already chosen not to be warned...
		if( !shouldShowWarning )
		{
			// just return TRUE and don't show a warning
			return Boolean.TRUE;
		}
		
		final String title = com.adobe.flexbuilder.launching.ui.Messages.getString(
			"LaunchingWillTerminateExistingLaunchHandler.title" );
			
		final String message = com.adobe.flexbuilder.launching.ui.Messages.getString(
			"LaunchingWillTerminateExistingLaunchHandler.message" );
		
		// The toggle starts unchecked, so the user must opt out explicitly each time the dialog is
		// shown.
		final MessageDialogWithToggle messageDialog = new MessageDialogWithToggle(
			FlexLaunchingUIPlugin.getShell(),
			title,
			null,
			message,
			MessageDialog.INFORMATION,
			new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
			0, // ok button is default
			com.adobe.flexbuilder.launching.ui.Messages.getString( "LaunchingWillTerminateExistingLaunchHandler.dontShowMeAgainCheckbox" ),
			false );
		messageDialog.open();
		
		final int returnValue = messageDialog.getReturnCode();
		
		// Only OK with the toggle checked persists the opt-out; Cancel, or closing the dialog,
		// leaves the warning on even if the box was ticked.
		if( returnValue == Window.OK )
		{
			if( messageDialog.getToggleState() )
			{
				preferenceStore.setValue(
					WARN_LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH_PREFERENCE_KEY, false );
			}
			
			// TRUE lets the launch go ahead and end the earlier one; FALSE stops this launch.
			return Boolean.TRUE;
		}
		else
		{
			return Boolean.FALSE;
		}
	}
	
	//--------------------------------------------------------------------------
	//
	// Public Static Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Gets the preference store for the Flex Launching UI Plugin.
	 * @return The preference store for the Flex Launching UI Plugin.
	 */
	public static IPreferenceStore getPreferenceStore()
	{
		return FlexLaunchingUIPlugin.getDefault().getPreferenceStore();
	}
}
