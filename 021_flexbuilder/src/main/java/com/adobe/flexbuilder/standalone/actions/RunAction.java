/*
 * Supplies the run-mode parts of a launch action. These are a menu label and tooltip built from
 * localized patterns with the launch file's application name, the run mode identifier and the run
 * launch group.
 */
package com.adobe.flexbuilder.standalone.actions;

import com.adobe.flexbuilder.project.LaunchMode;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.ui.IDebugUIConstants;

public class RunAction extends AbstractLaunchAction {
	
	@Override
	protected String getLaunchText() {
		IFile file = getLaunchFile();
		// MessageFormat puts the application name into the {0} placeholder of the pattern, and a
		// missing key shows as "!RunAction.MenuText!".
		return MessageFormat.format(Messages.getString("RunAction.MenuText"), new Object[] {getApplicationName(file)}); //$NON-NLS-1$
	
	}
	
	@Override
	protected String getLaunchToolTipText() {
		IFile file = getLaunchFile();
		return MessageFormat.format(Messages.getString("RunAction.0"), new Object[] {getApplicationName(file)}); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.standalone.actions.AbstractLaunchAction#getLaunchMode()
	 */
	@Override
	protected String getLaunchMode() {
		return LaunchMode.RUN.getModeIdentifier();
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.standalone.actions.AbstractLaunchAction#getLaunchGroup()
	 */
	@Override
	protected String getLaunchGroup() {
		// Ties this action to the Run launch group rather than Debug.
		return IDebugUIConstants.ID_RUN_LAUNCH_GROUP;
	}
}
