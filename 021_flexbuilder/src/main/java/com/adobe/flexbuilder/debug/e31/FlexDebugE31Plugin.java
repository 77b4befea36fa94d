/*
 * Eclipse UI plugin class that keeps a static reference to its one instance, set in the
 * constructor and cleared in stop, so getDefault returns null before construction and after stop.
 * Static helpers turn strings and exceptions into ERROR statuses under this plugin's ID and write
 * them to the plugin log, which needs a live instance.
 */
package com.adobe.flexbuilder.debug.e31;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class FlexDebugE31Plugin extends AbstractUIPlugin
{
    /**
     * Bundle ID, used as the plugin ID in every created status and for image lookups.
     */
    public static String ID = "com.adobe.flexbuilder.debug.e31";

    /**
     * plugin instance
     */
    private static FlexDebugE31Plugin plugin;

    public FlexDebugE31Plugin()
    {
        super();
        plugin = this;
    }

    public void start(BundleContext context) throws Exception
    {
        super.start(context);
    }

    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        plugin = null;
    }

    public static FlexDebugE31Plugin getDefault()
    {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(ID, path);
    }

    public static void log(IStatus status)
    {
        int severity = status.getSeverity();
        // OK and INFO statuses are dropped, so only warnings, errors and cancels reach the log.
        if (severity != IStatus.OK && severity != IStatus.INFO)
        {
            getDefault().getLog().log(status);
        }
    }

    public static void log(Exception e)
    {
        // A CoreException already carries a status, so that status is logged unchanged, keeping
        // its own severity and plugin.
        if (e instanceof CoreException)
        {
            CoreException ce = (CoreException)e;
            log(ce.getStatus());
        }
        else
        {
            log(createStatusError(e
                .getLocalizedMessage(), e));
        }
    }

    public static void log(String s)
    {
        log(createStatusError(s, null));
    }

    public static IStatus createStatusError(String message,
            Exception e)
    {
        if (message == null)
        {
            // A null message falls back to the exception's message, then to the empty string,
            // because a status always needs text.
            message = e.getLocalizedMessage();
            if (message == null)
            {
                message = "";
            }
        }
        return new Status(IStatus.ERROR, ID, IStatus.ERROR,
            message, e);
    }

}
