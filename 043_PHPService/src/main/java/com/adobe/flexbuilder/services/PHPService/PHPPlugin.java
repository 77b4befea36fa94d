package com.adobe.flexbuilder.services.PHPService;

import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class PHPPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.adobe.flexbuilder.services.PHPService";

	// The shared instance
	private static PHPPlugin plugin;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start completes, so getDefault is null until then.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop. From then on getDefault is null, and the log methods require
		// a non-null instance.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static PHPPlugin getDefault() {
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

		// A null message is replaced by an empty string.
		if (message == null)
			message = "";

		// The status uses the bundle's symbolic name rather than PLUGIN_ID, at ERROR severity with
		// code 1.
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

		// Same as above, but with the caller's severity and code 1.
		if (message == null)
			message = "";

		getDefault().getLog().log(
				new Status(severity, getDefault().getBundle()
						.getSymbolicName(), 1, message, e));
	}	

	/**
	 * Returns the shell of the active workbench window, or null when no window is active.
	 */
	public static Shell getShell() {
		// getWorkbench throws if the workbench is not running; null is returned only when there is
		// no active window.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}
}
