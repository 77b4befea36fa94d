package com.adobe.flexbuilder.standalone.actions;

import com.adobe.flexbuilder.project.LaunchMode;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * This action is responsible for debugging an application.  The action
 * delegate is invoked from the workbench action defined in plugin.xml.
 */
public class DebugAction extends AbstractLaunchAction {

	protected String getLaunchText()
	{
		// The file may be null if the project has no main application. This is only called once
		// the action is enabled.
		IFile file = getLaunchFile();
		return MessageFormat.format(Messages.getString("DebugAction.MenuText"), getApplicationName(file)); //$NON-NLS-1$
	}
	
	protected String getLaunchToolTipText()
	{
		IFile file = getLaunchFile();
		return MessageFormat.format(Messages.getString("DebugAction.0"), getApplicationName(file)); //$NON-NLS-1$
	}
	
	protected String getLaunchMode()
	{
		// Combined with getLaunchGroup, this puts items in the debug launch group's dialog.
		return LaunchMode.DEBUG.getModeIdentifier();
	}
	
	protected String getLaunchGroup()	
	{
		return IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP;
	}
	
}
