/*
 * Keeps one debug or profile session per player across Flex launches. Before launching, it finds
 * the player the URL (plus AIR launch info for AIR configurations) would use and asks the plugin's
 * PlayerLaunchListener whether a live FlexDebugTarget already holds that player. preLaunchCheck
 * only reports such a conflict, while beforeLaunch in debug mode terminates that target and waits
 * until it is gone. beforeLaunch also resets the profiler player configuration, prepares the
 * network monitor and, in profile mode, hands the launch to the profiler; afterLaunch wraps a
 * debug session in a FlexProcess.
 */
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
import com.adobe.flexide.launching.IFlexLaunchEvents;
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

public class FlexBuilderLaunchEvents implements IFlexLaunchEvents {

	@Override
	public IStatus preLaunchCheck(String launchURL, LaunchMode launchMode, IFlexLaunchConfiguration flexLaunchConfiguration,
			IProgressMonitor monitor) throws CoreException {    
		return checkSingleInstancePlayer(flexLaunchConfiguration, launchURL, launchMode, monitor);
	}

	/**
	 * In run mode the conflict lookup is skipped and OK is returned; in debug or profile mode a
	 * player already held by a debug target yields LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH.
	 */
	private IStatus checkSingleInstancePlayer(IFlexLaunchConfiguration flexLaunchConfiguration,
			String launchURL, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException {
		SessionManager manager = FlexLaunchUtils.getSessionManager();
		
		AIRLaunchInfo launchInfo = null;
		// Only AIR configurations supply launch info; for any other configuration playerForUri
		// receives null.
		if (flexLaunchConfiguration instanceof IApolloLaunchConfiguration) {
			launchInfo = LaunchingUtils.getAIRLaunchInfo((IApolloLaunchConfiguration)flexLaunchConfiguration, launchMode);
		}

        Player player = manager.playerForUri(launchURL, launchInfo);
        
		if (launchMode == LaunchMode.DEBUG || launchMode == LaunchMode.PROFILE) {
			// Check to see if player is already being used.  If it is, report that the existing launch will be terminated.
			PlayerLaunchListener playerLaunchListener = FlexDebugPlugin.getDefault().getPlayerLaunchListener();
			FlexDebugTarget conflictingDebugTarget = playerLaunchListener.getConflictingPlayerDebugTarget(player, launchURL);
			if (conflictingDebugTarget != null) {
				return FlexLaunchStatus.LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH;
			}
		}
		
		return Status.OK_STATUS;
	}

	@Override
	public IStatus beforeLaunch(SessionManager mgr, String url, IProgressMonitor monitor,
			LaunchMode launchMode, IFlexLaunchConfiguration flexLaunchConfiguration,
			ILaunchConfigurationDelegate delegate) throws CoreException {
		
		/* Restore profiler default configurations. */
		PlayerConfiguration playerConfig = new PlayerConfiguration();
		// This runs before the mode branches, so profiler settings are reset for run and debug
		// launches as well as profile ones.
		playerConfig.unconfigure();
		
		// Set the launched Project only when a project is associated
		// with the launch configuration
		IActionScriptProject asProject = flexLaunchConfiguration.getProject();
		if(asProject != null){
			NetworkMonitor.getInstance().setLaunchedProject(asProject);
			if (asProject.getProjectSettings().isIncludeNetmonSwc()) {
				NetworkMonitor.getInstance().startMonitorServers();
			}
			else {
				NetworkMonitor.getInstance().disableActionButtons();
			}
		}
		
		// Debug mode blocks here until no debug target still holds the player. Profile mode
		// returns the profiler's status directly instead of the OK below.
		if (launchMode == LaunchMode.DEBUG) {
			// Terminate any players that would be reused.
			terminatePlayers(mgr, flexLaunchConfiguration, launchMode, monitor);
		}
		else if(launchMode == LaunchMode.PROFILE){
			return ProfilerPlugin.getDefault().profile(url,asProject);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Acts on the conflict that checkSingleInstancePlayer only reports: it terminates the target,
	 * then blocks until the listener stops reporting it. The URL comes from the configuration's
	 * getLaunchURL, not from beforeLaunch's url argument.
	 */
	private void terminatePlayers(SessionManager mgr, IFlexLaunchConfiguration flexLaunchConfig, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException {
		String url = flexLaunchConfig.getLaunchURL(launchMode, false);
		
		AIRLaunchInfo launchInfo = null;
		if (flexLaunchConfig instanceof IApolloLaunchConfiguration) {
			launchInfo = LaunchingUtils.getAIRLaunchInfo((IApolloLaunchConfiguration)flexLaunchConfig, launchMode);
		}

        Player player = mgr.playerForUri(url, launchInfo);
        
		PlayerLaunchListener playerLaunchListener = FlexDebugPlugin.getDefault().getPlayerLaunchListener();
		FlexDebugTarget conflictingDebugTarget = playerLaunchListener.getConflictingPlayerDebugTarget(player, url);
		 
		if (conflictingDebugTarget != null) {
			monitor.beginTask(Messages.getString("FlexBuilderLaunchEvents.terminatingExistingDebuggingSession"), 1);  // $NON-NLS-1$ 
			try {
				// Wait to make sure the existing target associated with the launch
				// is fully terminated.
				conflictingDebugTarget.terminate();
				
				// wait requires holding the listener's monitor. The 100 ms timeout makes the loop
				// recheck even without a notify, and each pass checks for cancellation.
				synchronized(playerLaunchListener) {
					while (playerLaunchListener.getConflictingPlayerDebugTarget(player, url) != null) {
						 try {
							if (monitor.isCanceled()) {
								throw new OperationCanceledException();
							}
							playerLaunchListener.wait(100);
						} catch (InterruptedException e) {
						}
					}
				}				
			}
			finally {
				// Runs whether the wait ends normally or by cancellation, so the progress task
				// begun above is always closed.
				monitor.done();
			}
		}
	}

	@Override
	public IStatus afterLaunch(LaunchMode launchMode, Session session, ILaunch launch,
			String url, ILaunchConfigurationDelegate delegate, IProgressMonitor monitor)
			throws CoreException {
		// The instance is not stored: its constructor registers it with the launch and builds the
		// FlexDebugTarget itself.
		if (launchMode.equals(LaunchMode.DEBUG)) {
			 new FlexProcess(
					session, 
					launch, 
					url, 
					monitor);
		}
		return Status.OK_STATUS;
	}
}
