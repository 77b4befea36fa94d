package com.adobe.flexbuilder.ajaxbridge;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in that makes JavaScript bridges for applications (its preferences and resources).
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.adobe.flexbuilder.ajaxbridge"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
		// The instance is set in the constructor, so getDefault is non-null from construction,
		// before start runs.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
