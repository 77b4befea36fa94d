package com.adobe.flexbuilder.services.j2eeservice;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class J2EEServicePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.adobe.flexbuilder.services.J2EEService";

	// The shared instance
	private static J2EEServicePlugin plugin;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The shared instance is set only after the superclass start succeeds and cleared before
		// stop, so getDefault returns null outside that window.
		plugin = this;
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
	public static J2EEServicePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Method Writes a DCDService Error message to the Eclipse error log
	 * 
	 * @param message
	 *            - Error to write, message needs to be localized
	 * @param e
	 *            - exception log with error message
	 */
	public static void log(String message, Throwable e) {

		// A null message is logged as an empty string; getDefault must be non-null, so logging
		// only works while the plug-in is started.
		if (message == null)
			message = "";

		// Always logged at ERROR severity with status code 1 under this bundle's symbolic name.
		getDefault().getLog().log(
				new Status(Status.ERROR, getDefault().getBundle()
						.getSymbolicName(), 1, message, e));
	}

	/**
	 * Method Writes a DCDService message with the given severity to the Eclipse error log
	 * 
	 * @param severity
	 *            - severity of the status
	 * @param message
	 *            - Error to write, message needs to be localized
	 * @param e
	 *            - exception log with error message
	 */
	public static void log(int severity, String message, Throwable e) {

		if (message == null)
			message = "";

		getDefault().getLog().log(
				new Status(severity, getDefault().getBundle()
						.getSymbolicName(), 1, message, e));
	}	
}
