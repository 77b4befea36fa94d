package com.adobe.flexbuilder.axis2;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Axis2Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.axis2"; //$NON-NLS-1$

	// The shared instance
	private static Axis2Activator plugin;

	/**
	 * The constructor
	 */
	public Axis2Activator() {
	    // The framework creates the activator once; the instance is published here so static
	    // helpers can reach the bundle's log and name.
	    plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
	    plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Axis2Activator getDefault() {
		return plugin;
	}
	
	public static Status createErrorStatus(String message, Exception ex) {
        // Needs an active bundle: getDefault() is null before construction and after stop, so this
        // throws then. The plug-in code is always 1.
        return new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), 1, message, ex);
    }
	
	public static void log(String message, Exception ex)
	{
	    // A null message becomes the empty string so the logged status still carries text.
	    if (message == null) { message = ""; }
	        
	    getDefault().getLog().log(createErrorStatus(message, ex));
	}
}
