/*
 * Manages the Android multiplatform plugin's lifecycle. start stores the singleton, creates the
 * debug launch listener (which registers itself for debug events) and reads the USB debugging
 * option. stop clears the singleton and disposes the listener before the superclass shuts down.
 * The listener and the option live in static fields read through static accessors, so the listener
 * is null until start has run and the option reads false until it is loaded.
 */
package com.adobe.flexide.multiplatform.android.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class AndroidPlugin extends Plugin
{
    public static final String PLUGIN_ID = "com.adobe.flexide.multiplatform.android";
    
    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;
        
        fDebugListener = new AndroidDebugLaunchListener();

        readOptionsFile();
    }
    
    /**
     * Reads the boolean option keyed by the bundle's symbolic name plus
     * "/enableUSBDebuggingWithoutPackaging", defaulting to false; any exception is logged and
     * leaves the flag at its previous value.
     */
    private void readOptionsFile()
    {
        try
        {
            PluginProperties pluginProperties = new PluginProperties(getBundle());
            String pluginID = getBundle().getSymbolicName();
            fEnableUSBDebuggingWithoutPackaging = 
                pluginProperties.getBooleanOption(pluginID + "/enableUSBDebuggingWithoutPackaging", false);
        }
        catch (Exception ex)
        {
            GlobalLog.log(ex.getLocalizedMessage(), ex);
        }
    }
    
    @Override
    public void stop(BundleContext context) throws Exception
    {
        // Because the singleton is cleared first, getDefault already returns null while the
        // listener is being unregistered.
        plugin = null;

        fDebugListener.dispose();

        super.stop(context);
    }

    public static AndroidPlugin getDefault()
    {
        return plugin;
    }

    public IEclipsePreferences getPreferenceStore()
    {
        // Preferences are stored per workspace instance, under a node named after this bundle's
        // symbolic name.
        IScopeContext instanceScope = new InstanceScope();
        return instanceScope.getNode(getBundle().getSymbolicName());
    }
    
    /**
     * Builds an error status under the FlexProjectCore bundle's symbolic name rather than this
     * plugin's, with code 43, the given message and the given cause.
     */
    public static CoreException createCoreException(String message,
            Throwable cause)
    {
        return new CoreException(new Status(
                IStatus.ERROR,
                FlexProjectCore.getDefault().getBundle()
                        .getSymbolicName(), 43, message, cause));
    }
    
    public static AndroidDebugLaunchListener getDebugLaunchListener()
    {
        return AndroidPlugin.fDebugListener;
    }

    public static boolean isUSBDebuggingWithoutPackagingEnabled()
    {
        return AndroidPlugin.fEnableUSBDebuggingWithoutPackaging;
    }

    private static AndroidPlugin plugin;
    private static AndroidDebugLaunchListener fDebugListener;
    private static boolean fEnableUSBDebuggingWithoutPackaging = false;
}
