/*
 * Supplies the user-interface side of the launch shortcut: when several configurations match, a
 * modal single-choice list lets the user pick one, and a failure while creating a configuration is
 * shown in an error dialog. The two overridden hooks only forward to public static helpers, so
 * other code can reuse the same dialogs.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexide.launching.AbstractFlexLaunchShortcut;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Adds some convenience methods for subclasses.
 */
public abstract class AbstractUIFlexLaunchShortcut extends AbstractFlexLaunchShortcut {
	/**
	 * @see AbstractFlexLaunchShortcut#chooseFlexLaunchConfiguration(List, String)
	 */
	@Override
	protected ILaunchConfiguration chooseFlexLaunchConfiguration(List<ILaunchConfiguration> configList, String mode) {
		return chooseConfiguration(configList, mode);
	}

	/**
	 * @see AbstractFlexLaunchShortcut#handleProblemCreatingConfiguration(CoreException)
	 */
	@Override
	protected void handleProblemCreatingConfiguration(CoreException e) {
		reportCreatingConfiguration(e);
	}

	/**
	 * Prompts the user to choose a configuration eligible for relaunch.
	 *
	 * @param configList
	 *            list of configurations to choose from
	 * @param mode
	 *            the launch mode that has been requested {@link ILaunchManager#RUN_MODE} or
	 *            {@link ILaunchManager#DEBUG_MODE}
	 * @return result configuration to relaunch
	 */
	public static ILaunchConfiguration chooseConfiguration(List<ILaunchConfiguration> configList, String mode) {
		// The presentation labels the configurations in the list and is disposed as soon as the
		// dialog closes, before the result is read.
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(FlexLaunchingUIPlugin.getShell(), labelProvider);
		dialog.setElements(configList.toArray());
		dialog.setTitle(Messages.getString("FlexLaunchShortcut.ChooseConfigurationDialogTtle")); //$NON-NLS-1$
		// Any mode other than debug, including run, gets the run prompt; mode must be non-null or
		// equals throws.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			dialog.setMessage(Messages.getString("FlexLaunchShortcut.ChooseConfigurationToDebugLabel")); //$NON-NLS-1$
		} else {
			dialog.setMessage(Messages.getString("FlexLaunchShortcut.ChooseConfigurationToRunLabel")); //$NON-NLS-1$
		}
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		labelProvider.dispose();
		// Cancel or closing the dialog yields null, so callers must handle the case where nothing
		// was chosen.
		if (result == Window.OK) {
			return (ILaunchConfiguration) dialog.getFirstResult();
		}
		return null;
	}

	public static void reportCreatingConfiguration(final CoreException exception) {
		// asyncExec queues the dialog on the UI thread, so this may be called from any thread and
		// returns before the dialog appears.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The exception's status supplies the detail shown beneath the main message.
				ErrorDialog.openError(FlexLaunchingUIPlugin.getShell(),
					Messages.getString("FlexLaunchShortcut.ErrorCreatingLaunchConfiguration_MessageTitle"), //$NON-NLS-1$
					Messages.getString("FlexLaunchShortcut.ErrorCreatingLaunchConfiguration_MainMessage"),//$NON-NLS-1$
					exception.getStatus());
			}
		});
	}
}
