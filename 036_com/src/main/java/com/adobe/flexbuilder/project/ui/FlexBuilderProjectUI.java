package com.adobe.flexbuilder.project.ui;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class FlexBuilderProjectUI extends AbstractUIPlugin
{

	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.project.ui"; //$NON-NLS-1$

	// The shared instance
	private static FlexBuilderProjectUI plugin;

	/**
	 * The constructor
	 */
	public FlexBuilderProjectUI()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
    public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set only after super.start succeeds, so getDefault() stays null if startup throws.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
    public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop so getDefault() returns null while and after the bundle stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static FlexBuilderProjectUI getDefault()
	{
		return plugin;
	}

	public static void log(String message, Exception ex)
	{
		GlobalLog.log(message, ex);
	}

	public static Status createErrorStatus(String message, Exception ex)
	{
		// Fails with a NullPointerException if called while the plug-in is not started, since
		// getDefault() is then null.
		return new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), 1, message, ex);
	}

	public static CoreException createCoreException(String message, Exception ex)
	{
		return new CoreException(createErrorStatus(message, ex));
	}
}
