package com.adobe.flashbuilder.multiplatform.ios.ui.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the iOS user interface (build packaging pages, launch prompts).
 */
public class IOSUIPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.adobe.flashbuilder.multiplatform.ios.ui"; //$NON-NLS-1$

    private static IOSUIPlugin plugin;

    public static IOSUIPlugin getDefault()
    {
        return plugin;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // getDefault is null before start and after stop.
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    /**
     * @return the shell of the active workbench window, or null
     */
    public static Shell getShell()
    {
        // getActiveWorkbenchWindow returns null off the UI thread or when no window is active,
        // hence the check.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window != null ? window.getShell() : null;
    }
}
