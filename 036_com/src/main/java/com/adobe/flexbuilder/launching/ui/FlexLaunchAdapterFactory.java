/*
 * Adapts FlexLaunch objects to IWorkbenchAdapter so the workbench can label and expand them. One
 * shared FlexLaunchWorkbenchAdapter is handed out and created on first request.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexide.launching.FlexLaunch;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FlexLaunchAdapterFactory implements IAdapterFactory
{
	private static final Class<?>[] supported = new Class<?>[]
		{IWorkbenchAdapter.class};

	/**
	 * Static and created lazily, so every factory instance returns the same adapter.
	 */
	private static FlexLaunchWorkbenchAdapter adapter;

	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType)
	{
		return doGetAdapter(adaptableObject, adapterType);
	}

	private Object doGetAdapter(Object adaptableObject, Class<?> adapterType)
	{
		// Any other requested type, or any adaptable that is not a FlexLaunch, yields null,
		// meaning no adapter.
		if (adapterType.equals(IWorkbenchAdapter.class))
		{
            if (adaptableObject instanceof FlexLaunch)
            {
            	return launchAdapter();
            }
		}

		return null;
	}

	private synchronized FlexLaunchWorkbenchAdapter launchAdapter()
	{
		if (adapter == null)
			adapter = new FlexLaunchWorkbenchAdapter();
		return adapter;
	}

	public Class<?>[] getAdapterList()
	{
		return supported;
	}
}
