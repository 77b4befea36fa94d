/*
 * A fixed set of shared launch statuses, each carrying the debug plug-in's identifier, a code from
 * 201 to 206, a localized message and no exception. The constructor is private, so only these
 * constants exist, and callers such as FlexLaunchDelegate compare them by identity. LAUNCH_FAILED
 * has ERROR severity; all the others are WARNING.
 */
package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FlexLaunchStatus extends Status {

	private FlexLaunchStatus(int severity, int code, String message) {
		super(severity, FlexDebugPlugin.getUniqueIdentifier(), code, message, null);
	}

	public static final IStatus SWF_NOT_DEBUGGABLE = new FlexLaunchStatus(
			IStatus.WARNING, 201, Messages.getString("FlexLaunchStatus.swfNotCompiledForDebugging")); //$NON-NLS-1$
	public static final IStatus LAUNCH_FAILED = new FlexLaunchStatus(
			IStatus.ERROR, 202, Messages.getString("FlexLaunchStatus.launchFailed")); //$NON-NLS-1$
	/**
	 * Handlers receive the installed FlashPlayerVersion with this status.
	 */
	public static final IStatus FLASH_PLAYER_TOO_OLD = new FlexLaunchStatus(
			IStatus.WARNING, 203, Messages.getString("FlexLaunchStatus.installedFlashPlayerIsOldVersion")); //$NON-NLS-1$
	public static final IStatus FLASH_PLAYER_NOT_DEBUGGER = new FlexLaunchStatus(
			IStatus.WARNING, 204, Messages.getString("FlexLaunchStatus.installedFlashPlayerIsNotADebugger")); //$NON-NLS-1$
	public static final IStatus FLASH_PLAYER_NOT_FOUND = new FlexLaunchStatus(
			IStatus.WARNING, 205, Messages.getString("FlexLaunchStatus.flashPlayerNotFound")); //$NON-NLS-1$
	public static final IStatus LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH = new FlexLaunchStatus(
			IStatus.WARNING, 206, Messages.getString("FlexLaunchStatus.launchingWillTerminateExistingLaunch")); //$NON-NLS-1$
}
