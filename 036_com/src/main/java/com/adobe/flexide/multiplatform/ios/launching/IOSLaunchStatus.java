/*
 * Defines fixed Eclipse statuses that the iOS launch handler uses as keys to find debug status
 * handlers for its prompts. They cover packaging in progress and completed, waiting for the
 * debugger, password needed, an unreadable provisioning file and missing AIR for iOS. DebugPlugin
 * matches a handler by plugin ID and code, so each status carries IOSPlugin.PLUGIN_ID and its own
 * code from 501 to 506.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IOSLaunchStatus extends Status 
{
	/*package*/ static final int PACKAGING_IN_PROGRESS_CODE = 501;
	/*package*/ static final int PACKAGING_COMPLETED_CODE = 502;
	/*package*/ static final int WAITING_FOR_DEBUGGER_CODE = 503;
	/*package*/ static final int PASSWORD_NEEDED_CODE = 504;
	/*package*/ static final int PROVISIONING_CANNOT_READ_CODE = 505;
	/*package*/ static final int MISSING_AIR_FOR_IOS = 506;
		
	/**
	 * Private, so the six shared constants below are the only instances, and none of them carries
	 * an exception.
	 */
	private IOSLaunchStatus(int severity, int code, String message) 
	{
		super(severity, IOSPlugin.PLUGIN_ID, code, message, null);
	}
	
	/**
	 * Formatted once at class load with an empty app name, so this message never names the app.
	 * The name reaches handlers only through the IOSOnDevicePackageInfo passed alongside the
	 * status.
	 */
	public static final IStatus PACKAGING_IN_PROGRESS = new IOSLaunchStatus(IStatus.INFO, PACKAGING_IN_PROGRESS_CODE, Messages.format("IOSOnDeviceLaunchHandler.PackagingInfo", "")); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IStatus PACKAGING_COMPLETED = new IOSLaunchStatus(IStatus.INFO, PACKAGING_COMPLETED_CODE, Messages.getString("IOSLaunchStatus.packagingCompleted")); //$NON-NLS-1$
	public static final IStatus WAITING_FOR_DEBUGGER = new IOSLaunchStatus(IStatus.INFO, WAITING_FOR_DEBUGGER_CODE, Messages.getString("IOSLaunchStatus.waitingForDebugger")); //$NON-NLS-1$
	public static final IStatus PASSWORD_NEEDED = new IOSLaunchStatus(IStatus.INFO, PASSWORD_NEEDED_CODE, Messages.getString("IOSLaunchStatus.passwordNeeded")); //$NON-NLS-1$
	/**
	 * The only WARNING among the constants; the other five are four INFO statuses and one ERROR.
	 */
	public static final IStatus PROVISIONING_CANNOT_READ = new IOSLaunchStatus(IStatus.WARNING, PROVISIONING_CANNOT_READ_CODE, Messages.getString("IOSLaunchStatus.provisioningCannotRead")); //$NON-NLS-1$
	public static final IStatus AIR_FOR_IOS_MISSING = new IOSLaunchStatus(IStatus.ERROR, MISSING_AIR_FOR_IOS, Messages.getString("IOSLaunchStatus.missingAirForIOS")); //$NON-NLS-1$
}
