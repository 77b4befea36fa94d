/*
 * Ties the plug-in lifecycle to OWL: start initializes it after the platform start, stop
 * terminates it before releasing the static instance, and log reports errors through that
 * instance.
 */
package com.adobe.flexide.embeddedplayer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin
{
	private static Activator ourPlugin;
	
	public Activator()
	{
		ourPlugin = this;
	}

	@Override
	public void start(BundleContext inContext)
		throws Exception
	{
		super.start(inContext);
		OWL.initialize();
	}

	@Override
	public void stop(BundleContext inContext)
		throws Exception
	{
		OWL.terminate();
		ourPlugin = null;
		super.stop(inContext);
	}

	/**
	 * Works only while ourPlugin is set, between construction and stop, which clears it.
	 */
	public static void log(String inMessage, Throwable inError)
	{
		ourPlugin.getLog().log(
			new Status(IStatus.ERROR, ourPlugin.getBundle().getSymbolicName(),
				1, inMessage, inError));
	}
}
