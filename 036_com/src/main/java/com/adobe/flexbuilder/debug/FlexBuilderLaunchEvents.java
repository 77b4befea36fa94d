package com.adobe.flexbuilder.debug;

import com.adobe.flash.profiler.internal.PlayerConfiguration;
import com.adobe.flash.profiler.ui.ProfilerPlugin;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.monitors.network.NetworkMonitor;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.FlexLaunchStatus;
import com.adobe.flexide.launching.FlexLaunchUtils;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.IFlexLaunchEvents2;
import com.adobe.flexide.launching.LaunchingUtils;
import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.Player;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Event interface implementation for launches from FlexBuilder eclipse
 */
public class FlexBuilderLaunchEvents implements IFlexLaunchEvents2
{

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.launching.IFlexLaunchEvents2#preLaunchCheck(java.lang.String, com.adobe.flexbuilder.project.LaunchMode,
     * com.adobe.flexide.launching.IFlexLaunchConfiguration, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus preLaunchCheck(String launchURL, LaunchMode launchMode,
            IFlexLaunchConfiguration flexLaunchConfiguration, IProgressMonitor monitor)
            throws CoreException
    {
        if (launchMode == LaunchMode.RUN)
        {
            // Run launches are not checked for conflicting sessions.
            return Status.OK_STATUS;
        }
        else
        {
            // Debug and profile launches must pass the conflict check; a non-null status other
            // than OK tells the caller that an existing session will be terminated.
            return checkSingleInstancePlayer(flexLaunchConfiguration, launchURL, launchMode,
                    monitor);
        }
    }

    /**
     * Check if there is an active single-instance player session that would conflict with the given launch configuration
     * 
     * @param flexLaunchConfiguration
     * @param launchURL
     * @param mode
     * @param monitor
     * @return Returns a status indicating whether or not it is okay to proceed with the given configuration
     * @throws CoreException
     */
    private IStatus checkSingleInstancePlayer(IFlexLaunchConfiguration flexLaunchConfiguration,
            String launchURL, LaunchMode mode, IProgressMonitor monitor) throws CoreException
    {
        SessionManager sessionManager = FlexLaunchUtils.getSessionManager();
        AIRLaunchInfo airLaunchInfo = null;

        // Only AIR configurations carry AIR launch info; for browser launches it stays null and
        // the player is resolved from the URL alone.
        if (flexLaunchConfiguration instanceof IApolloLaunchConfiguration)
		{
	        IApolloLaunchConfiguration flexLaunchConfig = (IApolloLaunchConfiguration)flexLaunchConfiguration;

			airLaunchInfo = LaunchingUtils.getAIRLaunchInfo(flexLaunchConfig, mode);
		}

        // The player is resolved the same way terminatePlayers resolves it, so the key checked
        // here matches the key used later for termination.
        Player player = sessionManager.playerForUri(launchURL, airLaunchInfo);

        // check if it is okay to create a new player session for the given target;
        // it is okay if the player supports multiple instances or if there is no pre-existing session for this URI and AIR info
        if (mode == LaunchMode.DEBUG || mode == LaunchMode.RUN || mode == LaunchMode.PROFILE)
        {
            // The listener holds the live debug targets keyed by player type and, for AIR, by URL;
            // a Multiple-instance player yields no key and so never conflicts.
            PlayerLaunchListener playerLaunchListener = FlexDebugPlugin.getDefault()
                    .getPlayerLaunchListener();
            FlexDebugTarget existingDebugTarget = playerLaunchListener
                    .getConflictingPlayerDebugTarget(player, launchURL);
            if (existingDebugTarget != null)
            {
                // there is an existing player session and we either do not
                // support multiple instances or the existing instance was for
                // the same URI. Warn them that we will be terminating the
                // previous session.
                return FlexLaunchStatus.LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH;
            }
        }

        return Status.OK_STATUS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.launching.IFlexLaunchEvents2#beforeLaunch
     */
    public IStatus beforeLaunch(SessionManager mgr, String url, IProgressMonitor monitor,
            LaunchMode launchMode, IFlexLaunchConfiguration flexLaunchConfiguration, ILaunchConfigurationDelegate delegate) throws CoreException
    {
        // Any profiler agent configuration left over from a previous profile launch is removed
        // first; the profile branch below sets up its own.
        PlayerConfiguration playerConfig = new PlayerConfiguration();

        playerConfig.unconfigure();

        IActionScriptProject flexProject = flexLaunchConfiguration.getProject();
        // A configuration without a project skips network monitor setup, but conflict termination
        // and profiling still run with a null project.
        if (flexProject != null)
        {
            //Set up Network Monitor
            NetworkMonitor.getInstance().setLaunchedProject(flexProject);

            //check if the project includes netmonitor
            if (flexProject.getProjectSettings().isIncludeNetmonSwc()) {
            NetworkMonitor.getInstance().startMonitorServers();
            }
            else {
                NetworkMonitor.getInstance().disableActionButtons();
            }

            // The launching flag is cleared again in afterRunLaunch; if the launch fails between
            // these calls it stays set.
            NetworkMonitor.getInstance().setLaunching(true);

        }

        // Profile launches do not terminate conflicting sessions here; they return the profiler's
        // status directly.
        if (launchMode == LaunchMode.DEBUG || launchMode == LaunchMode.RUN)
        {
            // Terminate any existing session that conflicts with this launch.
            terminatePlayers(mgr, flexLaunchConfiguration, launchMode, monitor);
        }
        else if (launchMode == LaunchMode.PROFILE)
        {
	        return ProfilerPlugin.getDefault().profile(url, flexProject);
        }

        return Status.OK_STATUS;
    }

    /**
     * Terminates player instances that would conflict with the given launch configuration.
     * 
     * @param flexLaunchConfig
     * @param launchMode
     * @param monitor
     */
    private void terminatePlayers(SessionManager mgr, IFlexLaunchConfiguration flexLaunchConfig,
            LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
    {
        // The URL is rebuilt from the configuration rather than taken from the beforeLaunch
        // argument, so the conflict key follows the configuration's launch URL.
        String url = flexLaunchConfig.getLaunchURL(launchMode, false);
        AIRLaunchInfo airLaunchInfo = null;

        if (flexLaunchConfig instanceof IApolloLaunchConfiguration)
        {
            IApolloLaunchConfiguration flexLaunchConfig2 = (IApolloLaunchConfiguration) flexLaunchConfig;
            airLaunchInfo = LaunchingUtils.getAIRLaunchInfo(flexLaunchConfig2, launchMode);
        }

        Player player = mgr.playerForUri(url, airLaunchInfo);

        // check if it is okay to create a new player session for the given target;
        // it is okay if the player supports multiple instances or if there is no pre-existing session for this URI and AIR info
    	PlayerLaunchListener playerLaunchListener = FlexDebugPlugin.getDefault()
    	.getPlayerLaunchListener();
    	FlexDebugTarget existingDebugTarget = playerLaunchListener.getConflictingPlayerDebugTarget(player, url);


		// The message is chosen before the conflict is known; only RUN gets the run wording, DEBUG
		// and anything else get the debugging wording.
		String progMonMessage = launchMode == LaunchMode.RUN ? Messages
				.getString("FlexBuilderLaunchEvents.terminatingExistingRunSession") //$NON-NLS-1$
				: Messages
						.getString("FlexBuilderLaunchEvents.terminatingExistingDebuggingSession"); //$NON-NLS-1$


        if (existingDebugTarget != null)
        {
            // there is an existing player session;
            // terminate it and wait for the termination before proceeding
            monitor.beginTask(progMonMessage, 1);
        	try
            {
		       	 // terminate() only starts shutdown; the loop below waits until the listener sees
		       	 // the TERMINATE event and drops the target from its map.
		       	 existingDebugTarget.terminate();
		        // Waiting on the listener's monitor pairs with notifyAll in handleDebugEvents, so
		        // a removal wakes this thread; the 100 ms timeout rechecks cancellation even
		        // without an event.
		        synchronized (playerLaunchListener)
		        {
		            while ((existingDebugTarget = playerLaunchListener.getConflictingPlayerDebugTarget(player, url)) != null)
		            {
	                   try
	                    {
	                        // Cancelling throws OperationCanceledException out of the launch; the
	                        // finally block still closes the monitor.
	                        if (monitor.isCanceled())
	                            throw new OperationCanceledException();
	                        // An interrupt is swallowed and the loop just polls again, so only
	                        // cancellation or removal of the target ends the wait.
	                        playerLaunchListener.wait(100);
	                    }
	                    catch (InterruptedException e)
	                    {
	                    }
           		   }
           		   }
            }
			finally
            {
            	monitor.done();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.launching.IFlexLaunchEvents2#afterLaunch
     */
    public IStatus afterLaunch(LaunchMode launchMode, Session session, ILaunch launch, String url,
            ILaunchConfigurationDelegate delegate, IProgressMonitor monitor) throws CoreException
    {
        // Passing a null system process means a RUN launch through this path creates no
        // FlexProcess; only DEBUG does.
        return afterRunLaunch(launchMode, session, null, launch, url, delegate, monitor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexide.launching.IFlexLaunchEvents2#afterRunLaunch
     */
    public IStatus afterRunLaunch(LaunchMode launchMode, Session session, Process systemProcess,
            ILaunch launch, String url, ILaunchConfigurationDelegate delegate,
            IProgressMonitor monitor) throws CoreException
    {
        NetworkMonitor.getInstance().setLaunching(false);

        // Create a Process and Debug Target for debug launches
        // For run launches, also create a Process and Debug Target if we were given a system process
        if (launchMode.equals(LaunchMode.DEBUG) || (launchMode.equals(LaunchMode.RUN)) && (systemProcess != null))
        {
        	//package info into IProcess and IDebugTarget
        	//the ctor handles adding them to the launch
        	new FlexProcess(session, systemProcess, launch, url, monitor);
        }

        return Status.OK_STATUS;
    }

}
