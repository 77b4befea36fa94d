/*
 * Lets the workbench get an IWorkbenchAdapter for FlexLaunch objects. Every such request is served
 * by one shared FlexLaunchWorkbenchAdapter created on first use, and any other adapter type or
 * object gets null.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.FlexLaunch;

import org.eclipse.core.runtime.IAdapterFactory;

public class FlexLaunchAdapterFactory implements IAdapterFactory
{
	static Class workbenchAdapterClass;
	/**
	 * Built when the class loads, so a missing IWorkbenchAdapter class makes class loading fail
	 * with NoClassDefFoundError.
	 */
	private static final Class[] supported = new Class[] { getWorkbenchAdapter() };
	
	private static Class getWorkbenchAdapter() {
		// After the first lookup by name, the class is cached in the static field.
		if (workbenchAdapterClass == null) {
			try {
				workbenchAdapterClass = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		return workbenchAdapterClass;
	}

	private static FlexLaunchWorkbenchAdapter adapter;
	public FlexLaunchAdapterFactory()
	{
	}
	
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
    	if (adapterType.equals(getWorkbenchAdapter())
    		&& adaptableObject instanceof FlexLaunch)
        {
            return launchAdapter();
        }

        return null;
	}
	
	private synchronized FlexLaunchWorkbenchAdapter launchAdapter() {
		if (adapter == null) {
			adapter = new FlexLaunchWorkbenchAdapter();
		}
		return adapter;
	}

	public Class[] getAdapterList() {
		return supported;
	}
}
