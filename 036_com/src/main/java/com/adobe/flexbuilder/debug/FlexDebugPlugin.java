package com.adobe.flexbuilder.debug;

import com.adobe.flexbuilder.debug.breakpoints.FlexWatchpointCache;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.preferences.IFlexDebugUIPreferences;
import com.adobe.flexbuilder.project.dotnet.DotNetServerManager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchMigrator;
import com.adobe.flexide.launching.FlexLaunchUtils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class.
 */
public class FlexDebugPlugin extends Plugin implements Preferences.IPropertyChangeListener
{
    // The shared instance.
    private static FlexDebugPlugin fDefault = null;

    /**
     * Created in start and disposed in stop; it is null before start, so getPlayerLaunchListener
     * callers rely on the plugin having started.
     */
    private PlayerLaunchListener m_playerLaunchListener;

    /**
     * The constructor.
     */
    public FlexDebugPlugin()
    {
        // The framework constructs one instance per bundle activation; getDefault returns null
        // after stop clears it.
        fDefault = this;
    }

    /**
     * Returns the shared instance.
     */
    public static FlexDebugPlugin getDefault()
    {
        return fDefault;
    }

    /**
     * Returns the plugin's unique indentifier.
     * 
     * @return
     */
    public static String getUniqueIdentifier()
    {
        return "com.adobe.flexbuilder.debug"; //$NON-NLS-1$
    }

    /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
    */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);

        // The listener must exist before any launch so CREATE events of new debug targets are
        // recorded for conflict checks.
        m_playerLaunchListener = new PlayerLaunchListener();

        // force player invoke getters preference to match Eclipse preference
        setInvokeGetters(getPluginPreferences().getBoolean("executeGetters")); //$NON-NLS-1$
        // bring the player into sync with changes to Eclipse preferences
        getPluginPreferences().addPropertyChangeListener(this);

        //Try to migrate debug launch configurations
        FlexLaunchMigrator.migrateLaunchConfigurations("com.adobe.flexbuilder.debug.launchConfigurationType.flash"); //$NON-NLS-1$
        FlexLaunchMigrator.migrateLaunchConfigurations("com.adobe.flexbuilder.debug.launchConfigurationType.apollo"); //$NON-NLS-1$

        FlexWatchpointCache.start();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        // Each shutdown step runs inside try so that the shared instance is cleared and super.stop
        // runs even if one step throws.
        try
        {
            FlexWatchpointCache.stop();
            getPluginPreferences().removePropertyChangeListener(this);

            m_playerLaunchListener.dispose();

            //Shut down any active Flex debug targets.
            ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
            IDebugTarget[] debugTargets = launchManager.getDebugTargets();
            // Only Flex debug targets are shut down; other debug models' targets in the same
            // launch manager are left alone.
            for (IDebugTarget target : debugTargets)
            {
                if (target instanceof FlexDebugTarget)
                {
                    ((FlexDebugTarget) target).shutdown();
                }
            }

            //Make sure we stop any running .NET server instances
            DotNetServerManager.getInstance().stopAllInstances();
        }
        finally
        {
            fDefault = null;
            super.stop(context);
        }
    }

    /**
     * Creates a new status with the given fields and 'this' plugin's unique ID
     * 
     * @param msg
     *            A message describing the status
     * @param exception
     *            Any associated exception
     * @return A new <CODE>IStatus</CODE> with the given fields
     */
    public static IStatus createStatusError(String msg, Throwable exception)
    {
        // A null message falls back to the exception's localized message, then to an empty string;
        // a null message with a null exception throws NullPointerException.
        if (msg == null)
        {
            msg = exception.getLocalizedMessage();
            if (msg == null)
                msg = ""; //$NON-NLS-1$
        }
        return new Status(IStatus.ERROR, FlexDebugPlugin.getUniqueIdentifier(), IStatus.ERROR, msg,
                exception);
    }

    /**
     * Throws a new exception with the given fields and 'this' plugin's unique ID
     * 
     * @param msg
     *            A message describing the error
     * @param exception
     *            Any associated exception
     * @throws CoreException
     *             A new <CODE>CoreException</CODE> with the given fields
     */
    public static void throwCoreException(String msg, Throwable exception) throws CoreException
    {
        throw new CoreException(createStatusError(msg, exception));
    }

    /**
     * Return the {@link PlayerLaunchListener}.. Used to check whether launching is going to trigger a conflict.
     * 
     * @return the inited {@link PlayerLaunchListener}
     */
    public PlayerLaunchListener getPlayerLaunchListener()
    {
        return m_playerLaunchListener;
    }

    public void propertyChange(Preferences.PropertyChangeEvent event)
    {
        // Only the executeGetters preference is forwarded to the session manager; other preference
        // changes are ignored.
        if ("executeGetters".equals(event.getProperty())) //$NON-NLS-1$
        {
            boolean oldValue = toBoolean(event.getOldValue());
            boolean newValue = toBoolean(event.getNewValue());
            if (newValue != oldValue)
            {
                setInvokeGetters(newValue);
            }
        }
    }

    /**
     * Read an "executeGetters" change value, which may be a Boolean, a String or null.
     */
    private boolean toBoolean(Object value)
    {
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        if (value instanceof String)
            return Boolean.valueOf((String) value).booleanValue();
        return getPluginPreferences().getDefaultBoolean("executeGetters"); //$NON-NLS-1$
    }

    public static void setInvokeGetters(boolean value)
    {
        // The session manager takes an integer preference, so true maps to 1 and false to 0.
        FlexLaunchUtils.getSessionManager().setPreference("$invokegetters", value ? 1 : 0); //$NON-NLS-1$
    }

    public static IFlexDebugUIPreferences getFlexDebugUIPreferences()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IConfigurationElement[] elements = registry
                .getConfigurationElementsFor(getUniqueIdentifier(), "debugUIPreferences"); //$NON-NLS-1$

        // Only the first contributed extension is used; with none, or if creating it fails,
        // callers get null.
        if (elements.length > 0)
        {
            try
            {
                return (IFlexDebugUIPreferences) elements[0].createExecutableExtension("class"); //$NON-NLS-1$
            }
            catch (CoreException e)
            {
                GlobalLog.log("Error getting Flex Debug UI preferences", e); //$NON-NLS-1$
                return null;
            }
        }

        return null;
    }


    /**
     * Logs an error of the debugger to the error log.
     */
    public static void log(Throwable t)
    {
        GlobalLog.log(t.getLocalizedMessage(), t);
    }

    /**
     * Logs an error of the debugger, with a message, to the error log.
     */
    public static void log(String message, Throwable t)
    {
        GlobalLog.log(message, t);
    }
}
