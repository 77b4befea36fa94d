package com.adobe.flexbuilder.utils.osnative;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The constructor stores the instance in a static field, so getDefault returns null until the
 * platform has created the plugin.
 */
public class OSNativePlugin extends AbstractUIPlugin {
    public OSNativePlugin() {
        plugin = this;
    }
    
    private static OSNativePlugin plugin;

    public static OSNativePlugin getDefault() {
        return plugin;
    }

    /** Utility method to log an error from this plugin.  You may pass null to "message"
     * and the error log will notate the exception's localized message (or if that's null
     * then it will just notate the fact that something has gone wrong into the log.)
     * 
     * @param message The message to notate in the log.
     * @param e The nature of the error.
     */
    public static void log(String message, Throwable e) {
        // If the plugin hasn't been created yet, plug is null and the call on it fails.
        OSNativePlugin plug = OSNativePlugin.getDefault();
        if (message == null) {
            if (e != null) {
                message = e.getLocalizedMessage();
            } else {
                message = "Error";
            }
        }

        plug.getLog().log(new Status(IStatus.ERROR, plug.getBundle().getSymbolicName(), message, e));
    }
    
}
