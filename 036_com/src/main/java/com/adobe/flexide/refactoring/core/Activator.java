package com.adobe.flexide.refactoring.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the refactoring core plug-in life cycle
 */
public class Activator extends Plugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexide.refactoring.core"; //$NON-NLS-1$

	// The plug-in singleton
	private static Activator ourPlugin;

	/**
	 * The constructor
	 */
	public Activator()
	{
		// Set in the constructor, so getDefault returns this instance even before start runs.
		ourPlugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the superclass stops, so getDefault returns null from here on and log has
		// no instance to write to.
		ourPlugin = null;
		super.stop(context);
	}

	/**
	 * Returns the plug-in instance.
	 * 
	 * @return the plug-in instance
	 */
	public static Activator getDefault()
	{
		return ourPlugin;
	}

	/**
	 * Logs an error to the plug-in's log.
	 * @param inMessage A simple message explaining the problem.
	 * @param inError The exception that occurred.  Can be null. 
	 */
	public static void log(String inMessage, Throwable inError)
	{
		ourPlugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, 1, inMessage, inError));
	}
}
