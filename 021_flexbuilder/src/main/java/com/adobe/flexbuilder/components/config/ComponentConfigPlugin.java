package com.adobe.flexbuilder.components.config;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The plug-in holding the component configuration files (the categories and components of the
 * Components view).
 */
public class ComponentConfigPlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.components.config"; //$NON-NLS-1$

	//The shared instance.
	private static ComponentConfigPlugin plugin;

	public ComponentConfigPlugin()
	{
		super();
		// Set in the constructor, so getDefault works as soon as the instance exists, even before
		// start runs.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
		// After stop, getDefault returns null and log must not be called, since it dereferences
		// the shared instance.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ComponentConfigPlugin getDefault()
	{
		return plugin;
	}

	public static void log(String message, Throwable exception)
	{
		// The severity is ERROR; IStatus.OK is only the plug-in specific code.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, exception));
	}
}
