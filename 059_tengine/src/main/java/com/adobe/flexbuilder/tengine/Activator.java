package com.adobe.flexbuilder.tengine;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the template engine plug-in: its bundle holds the templates; it initializes the
 * engine when the plug-in starts.
 */
public class Activator extends Plugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.tengine"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public Activator()
	{
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set before TEngine.init, so anything init reaches through getDefault() finds this
		// instance.
		plugin = this;
		// the engine reads its macros from this bundle (see TEngine.init)
		TEngine.init();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// getDefault() returns null from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault()
	{
		return plugin;
	}
}
