/*
 * Checks run before a Flash launch. getProbableSwf works out which file a launch will load,
 * replacing the default HTML wrapper page with the compiled SWF for the mode.
 * checkPlayerIsAS3Debugger asks the debugger session manager which player would open a URL and
 * classifies that player with getDebuggerPlayerVersionStatus. When a status handler is registered
 * with the debug plug-in, it then decides whether the launch goes ahead. getApolloLaunchInfo
 * supplies no extra launch information for this launch type.
 */
package com.adobe.flexbuilder.debug.launching;

import flash.tools.debugger.threadsafe.ThreadSafeBootstrap;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.PathOrUri;

import flash.tools.debugger.ApolloLaunchInfo;
import flash.tools.debugger.Player;
import flash.tools.debugger.SessionManager;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;

public class FlexLaunchDelegate extends AbstractFlexLaunchDelegate {

	public static final FlashPlayerVersion MIN_PLAYER_VERSION = new FlashPlayerVersion(9, 0, 0, 0);

	/**
	 * Returns a URL for the SWF behind the default HTML page, or the launch URL unchanged in every
	 * other case. Returns null when the chosen string cannot be turned into a URL, so callers must
	 * handle null.
	 */
	protected URL getProbableSwf(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode)
	{
		// Both URLs are read with variables unresolved, so the comparison below compares them in
		// the same form.
		String launchURL = flexLaunchConfiguration.getLaunchURL(launchMode, false);
		String defaultLaunchURL = flexLaunchConfiguration.getDefaultLaunchURL(launchMode, false);
		String probableSwfString = launchURL;
		
		IActionScriptProject project = flexLaunchConfiguration.getProject();
		IFile application = flexLaunchConfiguration.getApplication();
		// A configuration without an explicit application falls back to the project's main
		// application.
		if (application == null && project != null)
		{
			application = project.getMainApplication();
		}
		
		if (project != null && application != null)
		{
			String launchURLLowerCase = launchURL.toLowerCase();
			// Only the default wrapper page is swapped. For example, a DEBUG default of
			// "bin-debug/Main.html" becomes the location of the debug SWF, while a custom HTML
			// page, even "Main.html", is left unchanged.
			if ((launchURLLowerCase.endsWith(".htm") || launchURLLowerCase.endsWith(".html")) &&
				(launchURL.equalsIgnoreCase(defaultLaunchURL)))
			{
				IFile swf = null; 
				// RUN uses the release SWF. Any other mode leaves swf null, so the launch URL is
				// kept.
				if (launchMode == LaunchMode.DEBUG)
				{
					swf = project.getOutputDebugSWFFile(application);
				}
				else if (launchMode == LaunchMode.RUN)
				{
					swf = project.getOutputReleaseSWFFile(application);
				}			
			
				if (swf != null)
				{
					// This is a file-system path, not a URL; PathOrUri below converts it.
					probableSwfString = swf.getLocation().toOSString();
				}
			}
		}
		
		// Create a URL.
		try 
		{
			// PathOrUri takes either a path or a URI string, so both branches above end up as a
			// URL here.
			URL probableSwf = new PathOrUri(probableSwfString).getURI().toURL();
			return probableSwf;
		}
		catch (MalformedURLException exception)
		{
			return null;
		}		
	}

	/**
	 * Returns true when the launch should go ahead. An empty URL skips all checks and returns
	 * true.
	 */
	public boolean checkPlayerIsAS3Debugger(String launchURL, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException {
		boolean continueLaunch = true;

		// Without a URL there is no player to check.
		if (launchURL.length() == 0)
			return continueLaunch;

		// Find the player that would be used for launchURL.
		SessionManager manager = ThreadSafeBootstrap.sessionManager();
		// player is null when the session manager finds no player for this URI; that case is
		// reported as FLASH_PLAYER_NOT_FOUND.
		Player player = manager.playerForUri(launchURL);

		// Check for error conditions.
		IStatus status;
		FlashPlayerVersion installedPlayerVersion = null;
		if (player != null) {
			File path = player.getPath();
			try {
				// The version is read from the player's file. An IOException while reading it is
				// treated the same as no player being found.
				installedPlayerVersion = new FlashPlayerVersion(path);
				status = getDebuggerPlayerVersionStatus(installedPlayerVersion);
			} catch (IOException ex) {
				status = FlexLaunchStatus.FLASH_PLAYER_NOT_FOUND;
			}
		} else
			status = FlexLaunchStatus.FLASH_PLAYER_NOT_FOUND;

		// Handle the errors below.
		if (status.getSeverity() != IStatus.OK) {
			// The only statuses reachable here are OK_STATUS and the three FLASH_PLAYER warnings,
			// so this branch never stops the launch by itself. Only the prompter's answer can turn
			// continueLaunch false.
			if (status.getSeverity() == IStatus.ERROR)
				continueLaunch = false;
			// promptStatus is inherited. If no handler is registered for it, every warning lets
			// the launch continue.
			IStatusHandler prompter = DebugPlugin.getDefault()
					.getStatusHandler(promptStatus);
			if (prompter != null) {
				if (status == FlexLaunchStatus.FLASH_PLAYER_NOT_FOUND) {
					// The handler receives a null path when no player was found at all.
					File path = player != null ? player.getPath() : null;
					continueLaunch = ((Boolean) prompter.handleStatus(status,
							path)).booleanValue();
				} else if (status == FlexLaunchStatus.FLASH_PLAYER_TOO_OLD) {
					continueLaunch = ((Boolean) prompter.handleStatus(status,
							installedPlayerVersion)).booleanValue();
					if (!continueLaunch)
						return continueLaunch;
				} else if (status == FlexLaunchStatus.FLASH_PLAYER_NOT_DEBUGGER) {
					// A non-debugger player matters only for DEBUG launches. A RUN launch
					// continues without any prompt.
					if (launchMode.equals(LaunchMode.DEBUG)) {
						PlayerIsNotAS3DebuggerInfo info = new PlayerIsNotAS3DebuggerInfo(
								launchURL, player);
						continueLaunch = ((Boolean) prompter.handleStatus(
								status, info)).booleanValue();
					}
				} else {
					assert false;
				}
			}
		}
		return continueLaunch;
	}
	
	protected ApolloLaunchInfo getApolloLaunchInfo(
			ILaunchConfiguration launchConfiguration) {
		// FlexProcess.launch is therefore called with null launch information for this delegate.
		return null;
	}
	
	public static IStatus getDebuggerPlayerVersionStatus(FlashPlayerVersion playerVersion)
	{
		if (playerVersion.compareTo(FlexLaunchDelegate.MIN_PLAYER_VERSION) < 0)
			return FlexLaunchStatus.FLASH_PLAYER_TOO_OLD;

		if (!playerVersion.isDebugger())
			return FlexLaunchStatus.FLASH_PLAYER_NOT_DEBUGGER;

		return Status.OK_STATUS;
	}
}
