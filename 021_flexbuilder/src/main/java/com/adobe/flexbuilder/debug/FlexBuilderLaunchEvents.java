/*
 * Prepares the debugger side of a Flex launch and finishes it afterwards, with calls expected in
 * the order preLaunchCheck, beforeLaunch, then afterLaunch or afterRunLaunch. preLaunchCheck only
 * reports whether an existing player launch conflicts with the new one. beforeLaunch acts on that:
 * it undoes a profiler setup left from an earlier profile launch, prepares the NetworkMonitor
 * singleton, and then either terminates a conflicting player (debug or run) or hands off to the
 * profiler. The after-launch step clears the NetworkMonitor launching flag and wraps debug
 * sessions, and run sessions that have a system process, in a FlexProcess. State is shared through
 * the plugin's PlayerLaunchListener, its profiler-launch flag and the NetworkMonitor singleton.
 */
package com.adobe.flexbuilder.debug;

import com.adobe.flash.profiler.ui.ProfilerPlugin;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.monitors.network.NetworkMonitor;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PlayerConfiguration;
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
import flash.tools.debugger.threadsafe.ThreadSafeSessionManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class FlexBuilderLaunchEvents implements IFlexLaunchEvents2
{
	/**
	 * @see com.adobe.flexide.launching.IFlexLaunchEvents2#preLaunchCheck(String, LaunchMode, IFlexLaunchConfiguration, IProgressMonitor)
	 */
	@Override
	public IStatus preLaunchCheck( String launchURL, LaunchMode launchMode, IFlexLaunchConfiguration flexLaunchConfiguration,
								   IProgressMonitor monitor ) throws CoreException
	{
		// run mode never needs the single instance check
		if ( launchMode == LaunchMode.RUN )
		{
			// Run mode gets no conflict status here, though beforeLaunch still terminates a
			// conflicting player for run launches.
			return Status.OK_STATUS;
		}
		return checkSingleInstancePlayer( flexLaunchConfiguration, launchURL, launchMode, monitor );
	}

	/**
	 * Check to see if there is an existing player to shutdown before launching the new one.
	 */
	private IStatus checkSingleInstancePlayer( IFlexLaunchConfiguration flexLaunchConfiguration, String launchURL, LaunchMode launchMode, IProgressMonitor monitor )
			throws CoreException
	{
		// Check with the PlayerLaunchListener to see if there are any existing launches for this player
		ThreadSafeSessionManager sessionManager = FlexLaunchUtils.getSessionManager();
		// AIR launch info is only built for AIR configurations; for any other configuration null
		// is passed to playerForUri.
		AIRLaunchInfo airLaunchInfo = null;
		if ( flexLaunchConfiguration instanceof IApolloLaunchConfiguration )
		{
			airLaunchInfo = LaunchingUtils.getAIRLaunchInfo( (IApolloLaunchConfiguration)flexLaunchConfiguration, launchMode );
		}
		Player player = ((SessionManager)sessionManager).playerForUri( launchURL, airLaunchInfo );
		if ((launchMode == LaunchMode.DEBUG) || launchMode == LaunchMode.RUN || launchMode == LaunchMode.PROFILE)
		{
			PlayerLaunchListener playerLaunchListener = FlexDebugPlugin.getDefault().getPlayerLaunchListener();
			// A non-null target means an existing launch of this player and URL; the conflict is
			// only reported here, and the termination happens later in terminatePlayers.
			if (playerLaunchListener.getConflictingPlayerDebugTarget( player, launchURL) != null)
			{
				return FlexLaunchStatus.LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH;
			}
		}
		return Status.OK_STATUS;
	}

	/** 
	 * @see com.adobe.flexide.launching.IFlexLaunchEvents#beforeLaunch(flash.tools.debugger.SessionManager, java.lang.String, org.eclipse.core.runtime.IProgressMonitor, com.adobe.flexbuilder.project.LaunchMode, com.adobe.flexide.launching.IFlexLaunchConfiguration, org.eclipse.debug.core.model.ILaunchConfigurationDelegate)
	 */
	public IStatus beforeLaunch( SessionManager mgr, String url, IProgressMonitor monitor, LaunchMode launchMode, IFlexLaunchConfiguration flexLaunchConfiguration, ILaunchConfigurationDelegate delegate ) throws CoreException
	{
		// If system is configured for profiler then unconfigure 
		boolean profilerLaunchedBefore = FlexDebugPlugin.getDefault().checkProfilerLaunch();
		if (profilerLaunchedBefore)
		{
			PlayerConfiguration pc = new PlayerConfiguration();
			pc.unconfigure();
			FlexDebugPlugin.getDefault().setProfilerLaunch(false);
		}

		IActionScriptProject as3Project = flexLaunchConfiguration.getProject();
		// The network monitor is only updated when the configuration has a project.
		if(as3Project != null){
			NetworkMonitor.getInstance().setLaunchedProject(as3Project);
			// Monitor servers start only when the project settings include the netmon SWC;
			// otherwise the monitor's action buttons are disabled.
			if (as3Project.getProjectSettings().isIncludeNetmonSwc()) {
				NetworkMonitor.getInstance().startMonitorServers();
			} else {
				NetworkMonitor.getInstance().disableActionButtons();
			}
			// This launching flag is set to false again in afterRunLaunch.
			NetworkMonitor.getInstance().setLaunching(true);
		}

		// terminatePlayers blocks until any conflicting debug target is gone, so the new player
		// starts only after the old one is released.
		if ((launchMode == LaunchMode.DEBUG) || (launchMode == LaunchMode.RUN))
		{
			// stop any conflicting player before starting the new one
			terminatePlayers(mgr, flexLaunchConfiguration, launchMode, monitor);
		}
		else if (launchMode == LaunchMode.PROFILE)
		{
			// Profile mode skips terminatePlayers and returns the profiler's status directly.
			FlexDebugPlugin.getDefault().setProfilerLaunch(true);
			return ProfilerPlugin.getDefault().profile(url, as3Project);
		}

		return Status.OK_STATUS;
	}

	private void terminatePlayers( SessionManager mgr, IFlexLaunchConfiguration flexLaunchConfig, LaunchMode launchMode, IProgressMonitor monitor ) throws CoreException
	{
		// The URL comes from the configuration, not from the url argument passed to beforeLaunch.
		String url = flexLaunchConfig.getLaunchURL(launchMode, false);
		AIRLaunchInfo airLaunchInfo = null;
		if ( flexLaunchConfig instanceof IApolloLaunchConfiguration )
		{
			airLaunchInfo = LaunchingUtils.getAIRLaunchInfo( (IApolloLaunchConfiguration)flexLaunchConfig, launchMode );
		}

		/*
		* Check with the PlayerLaunchListener to see if there are any existing launches for this player
		*/
		Player player = mgr.playerForUri(url, airLaunchInfo);
		PlayerLaunchListener playerLaunchListener = FlexDebugPlugin.getDefault().getPlayerLaunchListener();
		FlexDebugTarget target = playerLaunchListener.getConflictingPlayerDebugTarget( player, url);
		
		// Only debug and run reach this method, so run gets the run-session text and debug gets
		// the debugging-session text.
		String terminateDebugTargetTaskMessage = launchMode == LaunchMode.RUN 
				? Messages.getString("FlexBuilderLaunchEvents.terminatingExistingRunSession")
				: Messages.getString("FlexBuilderLaunchEvents.terminatingExistingDebuggingSession");

		// if we found an existing target, terminate the player
		if (target != null)
		{
			// The task has one unit of work, and the finally block calls done even if terminate
			// throws or the wait is cancelled.
			monitor.beginTask(terminateDebugTargetTaskMessage, 1);
			try
			{
				target.terminate();
		
				// Wait for the PlayerLaunchListener to remove reference to the player
				synchronized (playerLaunchListener)
				{
					// wait until notified from the PlayerLaunchListener and check to make sure we have to wait still
					while (playerLaunchListener.getConflictingPlayerDebugTarget(player, url) != null)
					{
						// An InterruptedException only ends the current wait, and the loop tests
						// for a conflicting target again.
						try
						{
							// Cancelling the monitor throws OperationCanceledException out of the
							// loop, which aborts the launch.
							if (monitor.isCanceled())
								throw new OperationCanceledException();
							// wait a little bit
							playerLaunchListener.wait(100);							
						}
						catch (InterruptedException e)
						{
						}					
					}
				}
			}
			finally	// Ensure we mark the monitor as done
			{
				monitor.done();
			}
		}
	}

	/** 
	 * @see com.adobe.flexide.launching.IFlexLaunchEvents#afterLaunch(com.adobe.flexbuilder.project.LaunchMode, flash.tools.debugger.Session, org.eclipse.debug.core.ILaunch, java.lang.String, org.eclipse.debug.core.model.ILaunchConfigurationDelegate, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus afterLaunch( LaunchMode launchMode, Session session, ILaunch launch, String url, ILaunchConfigurationDelegate delegate, IProgressMonitor monitor ) throws CoreException
	{
		// A null process is passed, so among calls through this path only debug mode gets a
		// FlexProcess.
		return afterRunLaunch(launchMode, session, null, launch, url, delegate, monitor);
	}

	/**
	 * @see com.adobe.flexide.launching.IFlexLaunchEvents2#afterRunLaunch(com.adobe.flexbuilder.project.LaunchMode, flash.tools.debugger.Session, java.lang.Process, org.eclipse.debug.core.ILaunch, java.lang.String, org.eclipse.debug.core.model.ILaunchConfigurationDelegate, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus afterRunLaunch( LaunchMode launchMode, Session session, Process systemProcess, ILaunch launch, String url, ILaunchConfigurationDelegate delegate, IProgressMonitor monitor )
			throws CoreException
	{
		// Cleared for every mode, even when beforeLaunch never set it because the project was
		// null.
		NetworkMonitor.getInstance().setLaunching(false);
		// Because && binds tighter than ||, the test is DEBUG, or RUN with a non-null process. For
		// example, RUN with a null process creates nothing, and PROFILE never creates a
		// FlexProcess.
		if (launchMode.equals(LaunchMode.DEBUG)  ||
			launchMode.equals(LaunchMode.RUN) && systemProcess != null)
		{
			new FlexProcess( session, systemProcess, launch, url, monitor );
		}
		return Status.OK_STATUS;
	}
}
