package com.adobe.flexide.launching;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * @purpose Class that defines status marker codes for use in the plug-in.
 */
public class FlexLaunchStatus extends Status
{
	//--------------------------------------------------------------------------
	//
	//  Class methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Creates a new status marker code.
	 * 
	 * @param severity The status severity level.
	 * @param code The marker code number.
	 * @param msg The marker message.
	 */
	private FlexLaunchStatus(int severity, int code, String msg)
	{
		// Plugin ID is fixed here; codes 201 to 209 below must stay unique within it.
		super(severity, "com.adobe.flexide.launching", code, msg, null); //$NON-NLS-1$
	}
	
	//--------------------------------------------------------------------------
	//
	//  Class constants
	//
	//--------------------------------------------------------------------------
	/**
	 * SWF file was not compiled for debugging.
	 */
	public static final IStatus SWF_NOT_DEBUGGABLE = new FlexLaunchStatus(IStatus.WARNING,201, Messages.getString("FlexLaunchStatus.swfNotCompiledForDebugging")); //$NON-NLS-1$

	/**
	 * Unknown launch failure.
	 */
	public static final IStatus LAUNCH_FAILED = new FlexLaunchStatus(IStatus.ERROR,202, Messages.getString("FlexLaunchStatus.launchFailed")); //$NON-NLS-1$
	
	/**
	 * An old version of the Flash debugger player is installed.
	 */
	public static final IStatus FLASH_PLAYER_TOO_OLD = new FlexLaunchStatus(IStatus.WARNING,203, Messages.getString("FlexLaunchStatus.installedFlashPlayerIsOldVersion")); //$NON-NLS-1$

	/**
	 * The currently installed Flash player is not a debugger version.
	 */
	public static final IStatus FLASH_PLAYER_NOT_DEBUGGER = new FlexLaunchStatus(IStatus.WARNING,204, Messages.getString("FlexLaunchStatus.installedFlashPlayerIsNotADebugger")); //$NON-NLS-1$

	/**
	 * The Flash player is not installed.
	 */
	public static final IStatus FLASH_PLAYER_NOT_FOUND = new FlexLaunchStatus(IStatus.WARNING,205, Messages.getString("FlexLaunchStatus.flashPlayerNotFound")); //$NON-NLS-1$
	
	/**
	 * Launching this configuration will terminate the selected existing launch.
	 */
	public static final IStatus LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH = new FlexLaunchStatus(IStatus.WARNING,206, Messages.getString("FlexLaunchStatus.launchingWillTerminateExistingLaunch")); //$NON-NLS-1$

	/**
	 * This version of the debugger is older than the SDK used to compile this application.
	 */
	public static final IStatus FLASH_PLAYER_TOO_OLD_FOR_THIS_PROJECT = new FlexLaunchStatus(IStatus.WARNING,207, Messages.getString("FlexLaunchStatus.installedPlayerTooOldForThisProject")); //$NON-NLS-1$
	
	/**
	 * The Flash player may show a security error; the message depends on the platform.
	 */
	public static final IStatus FLASH_PLAYER_MAY_SHOW_SECURITY_ERROR = new FlexLaunchStatus(IStatus.WARNING,208, "win32".equals(Platform.getOS()) ? //$NON-NLS-1$
	Messages.getString("FlexLaunchStatus.flashPlayerMayShowSecurityError_Windows") : //$NON-NLS-1$
	Messages.getString("FlexLaunchStatus.flashPlayerMayShowSecurityError_Mac")); //$NON-NLS-1$
	
	/**
	 * Localhost warning.
	 */
	public static final IStatus LOCALHOST_WARNING = new FlexLaunchStatus(IStatus.WARNING,209, Messages.getString("FlexLaunchStatus.localHostWarning")); //$NON-NLS-1$
}
