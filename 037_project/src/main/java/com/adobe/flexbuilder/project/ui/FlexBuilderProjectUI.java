package com.adobe.flexbuilder.project.ui;

import com.adobe.flexbuilder.project.ui.listeners.WorkerResourceListener;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Base class to represent the entire Flex Builder plug-in
 * Access to the plug-in, logging, etc can be done through this class.
 */
public class FlexBuilderProjectUI extends AbstractUIPlugin
{
	/**
	 * Plug-in ID
	 */
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.project.ui";
	
	/**
	 * Global reference to this plugin
	 */
	private static FlexBuilderProjectUI plugin;
	
	/**
	 * Global workspace resource listener for ActionScript Workers.
	 */
	private WorkerResourceListener workerResourceListener;

	/* start (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		// The framework start runs first so the bundle is usable before this instance is published
		// through getDefault().
		super.start(context);
		// Published before the listener is registered, so listener callbacks can already reach the
		// plug-in through getDefault().
		plugin = this;
		workerResourceListener = new WorkerResourceListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(workerResourceListener);
	}

	/* stop (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Cleared first, so anything calling getDefault() during shutdown sees null rather than a
		// stopping instance.
		plugin = null;
		// Null when start failed before the listener was created.
		if (workerResourceListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(workerResourceListener);
		// Runs last, after the workspace listener is detached.
		super.stop(context);
	}

	/**
	 * Retrieve the global instance of the plug-in
	 */
	public static FlexBuilderProjectUI getDefault() 
	{
		return plugin;
	}
	
	/**
	 * Write message to log file.  
	 */
	public static void log(String message, Exception e)
	{
		// Log this through our global log
		GlobalLog.log(message, e);
	}
	
	/**
	 * Create an error status object that can be returned from a function 
	 */
	public static Status createErrorStatus(String message, Exception e)
	{
		// Only valid while the plug-in is started, because getDefault() is null before start and
		// after stop.
		return new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), 1, message, e);
	}
	
	/**
	 * Simple method to construct a core exception
	 */
	public static CoreException createCoreException(String message, Exception e)
	{
		return new CoreException(createErrorStatus(message, e));
	}
	
}
