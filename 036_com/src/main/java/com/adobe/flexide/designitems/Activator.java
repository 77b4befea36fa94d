package com.adobe.flexide.designitems;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin
{
	// The plug-in singleton
	private static Activator ourPlugin;
	
	/**
	 * The constructor
	 */
	public Activator()
	{
		// The platform creates this instance once, so the static field becomes the plug-in
		// singleton.
		ourPlugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop so getDefault returns null once shutdown has begun.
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
		// Throws NullPointerException if called before construction or after stop has cleared the
		// singleton.
		ourPlugin.getLog().log(new Status(IStatus.ERROR, ourPlugin.getBundle().getSymbolicName(), 1, inMessage, inError));
	}
	
}
