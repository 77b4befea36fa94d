package com.adobe.flexbuilder.editors.common;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class of the <code>com.adobe.flexbuilder.editors.common</code> bundle: the
 * code shared by the Flex editors and the project user interface.
 */
public class CommonPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.editors.common"; //$NON-NLS-1$

	/** The shared instance */
	private static CommonPlugin plugin;

	public CommonPlugin()
	{
		super();
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception
	{
		try
		{
			// Saving is in try so that super.stop runs even when saving fails.
			savePluginPreferences();
		}
		finally
		{
			super.stop(context);
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static CommonPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Logs a message and an optional exception to the product log.
	 */
	public static void log(String message, Throwable e)
	{
		GlobalLog.log(message, e);
	}
}
