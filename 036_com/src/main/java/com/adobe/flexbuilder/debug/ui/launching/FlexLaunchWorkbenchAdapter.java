/*
 * Supplies the workbench with a FlexLaunch's label, image, children and parent: the children are
 * its debug targets, and the parent of any element is the launch manager.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.FlexLaunch;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FlexLaunchWorkbenchAdapter implements IWorkbenchAdapter
{
	public Object[] getChildren(Object o)
	{
		// Only FlexLaunch objects are expected; any other type throws ClassCastException.
		return ((FlexLaunch) o).getDebugTargets();
	}

	public ImageDescriptor getImageDescriptor(Object o)
	{
		return DebugUITools.getDefaultImageDescriptor(o);
	}

	public String getLabel(Object o)
	{
		ILaunch launch= (ILaunch) o;
		if (launch.getLaunchConfiguration() == null)
			return Messages.getString("FlexLaunchWorkbenchAdapter.labelForFlashLaunchInDebugView"); //$NON-NLS-1$

		// A saved or working-copy configuration gives "name [type]", e.g. "Main [Flex
		// Application]"; if the type cannot be read it is logged and the label becomes "Main []".
		// A deleted configuration gets the generic label.
		if (launch.getLaunchConfiguration().exists() || launch.getLaunchConfiguration().isWorkingCopy())
		{
			ILaunchConfiguration configuration = launch.getLaunchConfiguration();
			StringBuffer sb = new StringBuffer(configuration.getName());
			sb.append(" ["); //$NON-NLS-1$
			try
			{
				sb.append(configuration.getType().getName());
			}
			catch (CoreException e)
			{
				FlexDebugUIPlugin.log(e);
			}
			sb.append("]"); //$NON-NLS-1$
			return sb.toString();
		}
		return Messages.getString("FlexLaunchWorkbenchAdapter.labelForFlashLaunchInDebugView"); //$NON-NLS-1$
	}

	public Object getParent(Object o)
	{
		return DebugPlugin.getDefault().getLaunchManager();
	}
}
