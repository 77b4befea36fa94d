package com.adobe.flexbuilder.editors.derived;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class of the <code>com.adobe.flexbuilder.editors.derived</code> bundle.
 */
public class DerivedPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.editors.derived"; //$NON-NLS-1$

	/** The shared instance */
	private static DerivedPlugin plugin;

	public DerivedPlugin() {
		super();
		// Set in the constructor, so getDefault works once the platform has created the plugin,
		// even before start.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static DerivedPlugin getDefault() {
		// Null until the platform has created the plugin.
		return plugin;
	}
}
