package com.adobe.flexbuilder.standalone;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The plug-in of the standalone application: its splash images, preferences and state location.
 */
public class FlexBuilderApplicationPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.standalone"; //$NON-NLS-1$

	// The shared instance.
	private static FlexBuilderApplicationPlugin plugin;

	public FlexBuilderApplicationPlugin()
	{
		// Cleared in stop; after that log falls back to standard error.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static FlexBuilderApplicationPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * @return the OSGi service registered under the given name, or null when there is none
	 */
	public Object acquireService(String serviceName)
	{
		BundleContext context = getBundle().getBundleContext();
		ServiceReference<?> reference = context.getServiceReference(serviceName);
		if (reference == null)
			return null;
		// getService may also return null when the service was unregistered in between.
		return context.getService(reference);
	}

	/**
	 * Logs an error of this plug-in; without a running plug-in the message goes to standard error.
	 */
	public static void log(String message, Throwable e)
	{
		FlexBuilderApplicationPlugin defaultPlugin = getDefault();
		if (defaultPlugin == null)
		{
			System.err.println(message);
			if (e != null)
				e.printStackTrace();
			return;
		}
		// The severity is ERROR; IStatus.OK is only the plug-in specific code.
		defaultPlugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, e));
	}
}
