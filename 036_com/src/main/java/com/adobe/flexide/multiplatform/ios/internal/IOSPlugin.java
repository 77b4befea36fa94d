/*
 * Tracks the running plugin instance in a static field that start sets and stop clears. It also
 * offers two helpers: one returns the plugin's instance-scope preferences and the other wraps an
 * error in a CoreException.
 */
package com.adobe.flexide.multiplatform.ios.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * Keeps the reference of the plugin. 
 * Also provides convenience methods for accessing some common functionalities and services
 */
@SuppressWarnings("restriction")
public class IOSPlugin extends Plugin 
{
	/**
	 * The plugin ID
	 */	
	public static final String PLUGIN_ID = "com.adobe.flexide.multiplatform.ios"; //$NON-NLS-1$

	/**
	 * Null before start and after stop; getDefault returns it as it stands.
	 */
	private static IOSPlugin plugin;
	
	@Override
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		// Set only after super.start returns, and cleared before super.stop, so getDefault yields
		// null outside the started period.
		plugin = this;		
	}	
	
	@Override
	public void stop(BundleContext context) throws Exception 
	{
		plugin = null;
		super.stop(context);
	}
	
	public static IOSPlugin getDefault() 
	{
		return plugin;
	}
	
	public IEclipsePreferences getPreferenceStore()
	{		
		// A new InstanceScope is created on each call, and the node is keyed by this bundle's
		// symbolic name.
		return new InstanceScope().getNode(getBundle().getSymbolicName());
	}
	
	public static CoreException createCoreException(String message, Throwable e)
	{
		// The status has ERROR severity and takes its plugin ID from FlexProjectCore's bundle, not
		// from this plugin.
		return new CoreException(new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, message, e));
	}
}
