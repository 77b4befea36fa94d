package com.adobe.flexbuilder.services.StaticContentService;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class StaticContentServicePlugin extends AbstractUIPlugin {

	/**
	 * Logging uses the symbolic name from the bundle's manifest, not this constant.
	 */
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.services.StaticContentService";

	// The shared instance
	private static StaticContentServicePlugin plugin;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so getDefault() is null until start has completed.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first: from here on getDefault() is null, and a log call would throw
		// NullPointerException.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static StaticContentServicePlugin getDefault() {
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

		if (message == null)
			message = "";

		// Needs a started plug-in, since getDefault() is dereferenced. The status code is always
		// 1; entries differ only by severity and message.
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

		// The severity is passed on unchanged; use a Status constant such as Status.WARNING.
		if (message == null)
			message = "";

		getDefault().getLog().log(
				new Status(severity, getDefault().getBundle()
						.getSymbolicName(), 1, message, e));
	}	
}
