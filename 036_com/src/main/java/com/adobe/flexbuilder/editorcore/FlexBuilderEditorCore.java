package com.adobe.flexbuilder.editorcore;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class of the <code>com.adobe.flexbuilder.editorcore</code> bundle, which
 * holds the code-and-design editor base, the property inspector and source publishing.
 */
public class FlexBuilderEditorCore extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.editorcore"; //$NON-NLS-1$

	/**
	 * The shared instance.
	 */
	private static FlexBuilderEditorCore plugin;

	/**
	 * The constructor.
	 */
	public FlexBuilderEditorCore() {
		super();
		// The last instance constructed becomes the shared one. getDefault returns null before the
		// platform constructs the plugin.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped.
	 */
	public void stop(BundleContext context) throws Exception {
		try {
			// Preferences are saved first. The finally block makes sure super.stop still runs when
			// saving throws.
			savePluginPreferences();
		} finally {
			super.stop(context);
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static FlexBuilderEditorCore getDefault() {
		return plugin;
	}

	/**
	 * Logs a message and an optional exception to the product log.
	 */
	public static void log(String message, Throwable e) {
		// This only delegates to the global log, so messages from this plugin carry no plugin id
		// of their own.
		GlobalLog.log(message, e);
	}
}
