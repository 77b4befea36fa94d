package com.adobe.flexbuilder.debug;

import com.adobe.flexbuilder.debug.djapi.wrappers.ThreadSafeBootstrap;
import com.adobe.flexbuilder.debug.launching.FlexLaunchConfiguration;
import com.adobe.flexbuilder.debug.launching.LaunchCleanupJob;
import com.adobe.flexbuilder.debug.launching.PlayerLaunchListener;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.osgi.framework.BundleContext;

/**
 * FlexDebugPlugin contains context information for the Flex Debugger Plugin.
 * This is a singleton class. It listens for workspace resource changes and
 * plug-in preference changes.
 * 
 */
public class FlexDebugPlugin extends Plugin implements
		IResourceChangeListener, IPropertyChangeListener
{
	// Singleton instance of this plug-in class.
	private static FlexDebugPlugin fDefault = null;

	// Global "debug mode" flag. Controllable via the platform debug options.
	public static boolean DEBUG = false;

	// Global "allow manual flash launch" flag. Controllable via the platform debug options.
	// By default, disabled. If enabled, this flag allows a flash application to
	// be launched manually.
	private boolean fAllowManualFlashLaunch = false;

	// Global "long timeouts" flag. Controllable via the platform debug options.
	// By default, disabled.
	private boolean fLongTimeouts;

	// Global "show messages" flag. Controllable via the platform debug options.
	// By default, disabled. If enabled, debugger internal messages are shown.
	private boolean fShowMessages;

	// The player launch listener.
	private PlayerLaunchListener m_playerLaunchListener;

	public static final String ID_FLEX_DEBUG_MODEL = "com.adobe.flexbuilder.debug";

	/**
	 * Determine if manual flash launch should be allowed.
	 * 
	 * @return if manual flash launch should be allowed.
	 */
	public boolean getAllowManualFlashLaunch()
	{
		return fAllowManualFlashLaunch;
	}

	/**
	 * Determine if long timeouts are active.
	 * 
	 * @return if long timeouts are active.
	 */
	public boolean getLongTimeouts()
	{
		return fLongTimeouts;
	}

	/**
	 * Determine if debugger internal messages should be shown.
	 * 
	 * @return if debugger internal messages should be shown.
	 */
	public boolean getShowMessages()
	{
		return fShowMessages;
	}

	/**
	 * Initialize the plug-in options from the supplied debug options.
	 */
	private void initializeOptions()
	{
		String id = getBundle().getSymbolicName();
		
		// Debugging mode is controlled by this option.
		DEBUG = getDebugOption(id + "/debug", false);
		// Allow manual flash launch.
		fAllowManualFlashLaunch = getDebugOption(id + "/allow_manual_flash_launch", false);
		// Allow longer debugger timeouts.
		fLongTimeouts = getDebugOption(id + "/long_timeouts", false);
		// Show debugger internal messages
		fShowMessages = getDebugOption(id + "/show_messages", false);
	}

	/**
	 * Retrieve the specified debug option.
	 * 
	 * @param option
	 *            the option name.
	 * @param defaultValue
	 *            if the option is unset, then use this value.
	 * @return true only if the option value is exactly "true".
	 */
	private boolean getDebugOption(String option, boolean defaultValue)
	{
		String value = Platform.getDebugOption(option);
		if (value == null)
		{
			return defaultValue;
		}
		// Any value other than exactly "true", including "TRUE" or "1", reads as false.
		return "true".equals(value);
	}

	/**
	 * FlexDebugPlugin constructor.
	 * <p>
	 * Called by Eclipse to instantiate the plug-in.
	 */
	public FlexDebugPlugin()
	{
		super();

		// Set static var pointing to the singleton class instance of this
		// plug-in.
		fDefault = this;
	}

	/**
	 * @return FlexDebugPlugin
	 *         <p>
	 * @return singleton class instance (static)
	 *         <p>
	 */
	public static FlexDebugPlugin getDefault()
	{
		return fDefault;
	}

	/**
	 * @return String
	 *         <p>
	 * @return string containing the unique identifier which is used to
	 *         identify the plugin organization (static)
	 *         <P>
	 */
	public static String getUniqueIdentifier()
	{
		return ID_FLEX_DEBUG_MODEL;
	}

	/**
	 * The error log holds information about failures. They do not go away when
	 * the debugger is shut down. So, when the user is trying to figure out what
	 * is wrong, he looks at the error log. Note this plug-in does not extend
	 * AbstractUIPlugin. A plug-in that extends the AbstractUIPlugin has its own
	 * log method.
	 */
	public static void log(IStatus status)
	{
		int sev = status.getSeverity();
		// OK and INFO statuses are dropped entirely, so only warnings and errors reach stderr or
		// the error log.
		if (sev != IStatus.OK && sev != IStatus.INFO)
		{
			// Print to stderr only when debug mode is enabled.
			if (DEBUG)
			{
				System.err.println(Messages.getString("FlexDebugPlugin.InternalError")); //$NON-NLS-1$
				System.err.println(Messages
						.getString("FlexDebugPlugin.InternalErrorSeverity") + status.getSeverity()); //$NON-NLS-1$
				System.err.println(Messages
						.getString("FlexDebugPlugin.InternalErrorMessage") + status.getMessage()); //$NON-NLS-1$

				Throwable e = status.getException();
				if (e != null)
				{
					e.printStackTrace();
				}
			}
			
			// Log it to the plug-in's error log.
			getDefault().getLog().log(status);
		}
	}

	public static void log(Throwable t)
	{
		// A CoreException already carries a status, so it is logged as-is rather than wrapped in a
		// new error status.
		if (t instanceof CoreException)
		{
			CoreException c = (CoreException) t;
			log(c.getStatus());
		}
		else
		{
			String s = t.getLocalizedMessage();
			log(createStatusError(s, t));
		}
	}

	public static void log(String s)
	{
		log(createStatusError(s, null));
	}

	public static void log(String s, Throwable t)
	{
		log(createStatusError(s, t));
	}

	/**
	 * This method is inherited from plug-in. It is used to startup the debugger
	 * (third party OSGi framework);
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Options are read after super.start so that getBundle() is available.
		initializeOptions();

		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.POST_CHANGE);
		
		// Setup the player launch listener.
		m_playerLaunchListener = new PlayerLaunchListener();
		
		// Push the "execute getters" preference to the debugger session manager.
		setInvokeGetters(getPluginPreferences().getBoolean("executeGetters"));
		// The current preference value is pushed first, and only then is the listener added, so
		// later changes arrive through propertyChange.
		getPluginPreferences().addPropertyChangeListener(this);
	}

	/**
	 * This method is inherited from plug-in. It is used to shutdown the
	 * debugger (third party OSGi framework);
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The finally block always clears the singleton and calls super.stop, even if disposing
		// the listener or shutting down a target throws.
		try
		{
			getPluginPreferences().removePropertyChangeListener(this);
			
			m_playerLaunchListener.dispose();
			
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

			// Go through the debug targets. If any of ours are still around,
			// then shut them down.

			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			IDebugTarget[] targets = launchManager.getDebugTargets();
			for (int i = 0; i < targets.length; i++)
			{
				IDebugTarget t = targets[i];

				if (t instanceof FlexDebugTarget)
				{
					FlexDebugTarget target = (FlexDebugTarget) t;

					// Only FlexDebugTarget instances are shut down; targets from other debug
					// models are left alone.
					target.shutdown();
				}
			}
		}
		finally
		{
			fDefault = null;

			super.stop(context);
		}
	}

	// /////////////////////////////////////////////////////////////////////

	/**
	 * This method creates a new error status based on an error thrown (or null)
	 * in processing a request.
	 * <p>
	 * 
	 * @param message
	 *            - the message passed back to the end user
	 * @param t
	 *            - the exception that is thrown (null, when no exception)
	 * @return new status object
	 */
	public static IStatus createStatusError(String message, Throwable t)
	{
		// Fall back to the exception's message, then to an empty string.
		if (message == null)
		{
			// When message is null, t must be non-null or this throws NullPointerException; an
			// empty string is the last fallback because Status needs a message.
			message = t.getLocalizedMessage();
			if (message == null)
			{
				message = ""; //$NON-NLS-1$
			}
		}

		return new Status(IStatus.ERROR, getUniqueIdentifier(),
				IStatus.ERROR, message, t);
	}

	/**
	 * Throw a CoreException.
	 */
	public static void throwCoreException(String message, Throwable t)
			throws CoreException
	{
		throw new CoreException(createStatusError(message, t));
	}

	public void resourceChanged(IResourceChangeEvent event)
	{
		assert (event.getType() == IResourceChangeEvent.POST_CHANGE);

		// Make certain we care about the resource change

		final IResourceDelta delta = event.getDelta();
		int kind = delta.getKind();

		// ADDED and other top-level kinds are ignored, since only removals can leave stale launch
		// data.
		if (kind != IResourceDelta.CHANGED && kind != IResourceDelta.REMOVED)
		{
			return;
		}

		// Visit the projects contained within this delta.
		// If a project is being removed, then purge the associated
		// launch data.

		try
		{
			// Only project-level deltas matter; the visitor descends from the workspace root and
			// stops at each project.
			delta.accept(new IResourceDeltaVisitor()
			{
				public boolean visit(IResourceDelta delta)
				{
					IResource resource = delta.getResource();
					int resourceType = resource.getType();

					// We are not interested in any details below the
					// project resource type.

					if (resourceType == IResource.ROOT)
					{
						return true; // visit the children
					}

					// May have multiple projects, so we only match on the
					// project resource type.

					if (resourceType == IResource.PROJECT)
					{
						int kind = delta.getKind();

						if (kind == IResourceDelta.REMOVED)
						{
							String projectName = resource.getName();
							String shadowProjectName = null;

							// If the project is being moved, then use the
							// name of its new location.

							int flags = delta.getFlags();
							// A moved project is reported as REMOVED with MOVED_TO set; the
							// destination's last segment is the new project name, so its launches
							// can be carried over instead of dropped.
							if ((flags & IResourceDelta.MOVED_TO) != 0)
							{
								shadowProjectName = delta.getMovedToPath()
										.lastSegment();
							}

							// Create a job that will be executed later to
							// cleanup the launches.

							if (projectName != null && projectName.length() > 0)
							{
								// Cleanup runs as a scheduled job rather than inside the listener,
								// because launch configurations should not be changed during a
								// POST_CHANGE notification.
								Job job = new LaunchCleanupJob(projectName, shadowProjectName);
								job.schedule();
							}
						}

						// Returning false stops descent into folders and files, which never affect
						// launch cleanup.
						return false; // do not visit the children
					}

					return false; // do not visit the children
				}
			});
		}
		catch (CoreException ce)
		{
			log(ce);
		}
	}

	/**
	 * Get the launch manager.
	 */
	public static ILaunchManager getLaunchManager()
	{
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Get the launch configuration type for a flash launch configuration.
	 */
	public static ILaunchConfigurationType getFlashLaunchConfigType()
	{
		return getLaunchManager().getLaunchConfigurationType(
				"com.adobe.flexbuilder.debug.launchConfigurationType.flash");
	}
	
	/**
	 * Finds all launch configurations for the given project and, if given,
	 * application file.
	 * @param projectName		The project name.
	 * @param application		The application file, or null for any.
	 */
	public static List findAllLaunchConfigurations(final String projectName, final IFile application)
	{
		// If the launch manager throws, the immutable empty list is returned, so callers must not
		// add to the result.
		List allConfigs = Collections.EMPTY_LIST;
		
		try
		{
			ILaunchManager launchManager = FlexDebugPlugin.getLaunchManager();
			ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations();
			allConfigs = new ArrayList(configs.length);
			
			for(int i = 0; i < configs.length; ++i)
			{
				ILaunchConfiguration config = configs[i];
				FlexLaunchConfiguration flexLaunchConfig = new FlexLaunchConfiguration(config);
				
				// projectName must be non-null; configurations whose project name is null never
				// match.
				if (projectName.equals(flexLaunchConfig.getProjectName()))
				{
					// We only return those that match the suggested
					// application file, if any.
					if (application != null)
					{
						IFile launchedApplication = flexLaunchConfig.getApplication();
						if (!application.equals(launchedApplication))
							continue;
					}
					
					allConfigs.add(config);
				}
			}
			
		}
		catch (CoreException ex)
		{
			FlexDebugPlugin.log(ex);
		}
		
		return allConfigs;
	}

	/**
	 * Finds all launch configurations for the given project and, if given,
	 * application file.
	 * @param project		The ActionScript project.
	 * @param application		The application file, or null for any.
	 */
	public static List findAllLaunchConfigurations(IActionScriptProject project, final IFile application)
	{
		return findAllLaunchConfigurations(project.getProjectSettings().getProjectName(), application);
	}
	
	/**
	 * Gets the player launch listener.
	 * 
	 * @return The player launch listener.
	 */
	public PlayerLaunchListener getPlayerLaunchListener()
	{
		return m_playerLaunchListener;
	}
	
	/**
	 * Plugin preference property changed.
	 * 
	 * @param event The property change event.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		if ("executeGetters".equals(event.getProperty()))
		{
			boolean oldValue = toBoolean(event.getOldValue());
			boolean newValue = toBoolean(event.getNewValue());

			// setInvokeGetters is called only on a real change, to avoid redundant calls into the
			// session manager.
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
		return getPluginPreferences().getDefaultBoolean("executeGetters");
	}

	/**
	 * Set the value of the invoke getters in the remote session.
	 * 
	 * @param newValue The invoke getters value.
	 */
	public static void setInvokeGetters(boolean newValue)
	{
		// The session manager takes this preference as an int, 1 for true and 0 for false.
		ThreadSafeBootstrap.sessionManager().setPreference("$invokegetters", newValue ? 1 : 0);
	}
}
