/*
 * Gives debug views the children, icon, label and parent of a Flex launch. The children are its
 * debug targets, the icon is the debug UI default and the parent is the global launch manager. The
 * label is the configuration name with its type name in brackets.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FlexLaunchWorkbenchAdapter implements IWorkbenchAdapter
{

	public FlexLaunchWorkbenchAdapter()
	{
	}

	public Object[] getChildren(Object o)
	{
		// The cast holds when the adapter is reached through FlexLaunchAdapterFactory, which only
		// hands it out for FlexLaunch objects.
		FlexLaunch flashLaunch = (FlexLaunch)o;
		return flashLaunch.getDebugTargets();
	}

	public ImageDescriptor getImageDescriptor(Object o)
	{
		return DebugUITools.getDefaultImageDescriptor(o);
	}

	public String getLabel(Object o)
	{
		ILaunch launch = (ILaunch)o;
		// A missing configuration, or one that no longer exists and is not a working copy, gets a
		// fixed generic label.
		if (launch.getLaunchConfiguration() == null || 
			(!launch.getLaunchConfiguration().exists() && !launch.getLaunchConfiguration().isWorkingCopy()))
			return Messages.getString("FlexLaunchWorkbenchAdapter.labelForFlashLaunchInDebugView"); //$NON-NLS-1$
		
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		StringBuffer buff = new StringBuffer(config.getName());
		buff.append(" ["); //$NON-NLS-1$
		// If the type cannot be read the error is logged and the brackets stay empty, for example
		// "MyApp []".
		try
		{
			buff.append(config.getType().getName());
		}
		catch(CoreException e)
		{
			GlobalLog.log(null, e);
		}
		buff.append("]"); //$NON-NLS-1$
		return buff.toString();
	}

	public Object getParent(Object o)
	{
		return DebugPlugin.getDefault().getLaunchManager();
	}
}
