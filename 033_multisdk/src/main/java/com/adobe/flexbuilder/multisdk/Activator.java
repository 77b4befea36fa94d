package com.adobe.flexbuilder.multisdk;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the SDK dependent code plug-in. Its class loader is the one the SDK class
 * loader (FlexClassLoader) reads the SDK dependent implementations through.
 */
public class Activator extends Plugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.multisdk"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public Activator()
	{
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The instance is set only after super.start returns, so getDefault is null before start
		// and after stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// The instance is cleared before super.stop, so callers already see null while the plug-in
		// stops.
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
