package com.adobe.flexide.launching.multiplatform;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A Status that contains statuses for the multi-platform launching model
 */
public class MultiPlatformLaunchStatus extends Status
{
	/**
	 * Constructor
	 * Private to disallow instantiation of this class outside of this implementation.
	 * Instead, use of the type codes is recommended.
	 */
	private MultiPlatformLaunchStatus(int severity, int code, String message) {
		// The plugin ID and codes 301 to 307, plus 3041, identify these statuses to status
		// handlers registered with the debug plugin.
		super(severity, "com.adobe.flexide.launching.multiplatform", code, message, null); //$NON-NLS-1$
	}

	/**
	 * The status for when a launch method for a launch configuration could not be found.
	 */
	public static final IStatus LAUNCH_METHOD_NOT_FOUND =
										new MultiPlatformLaunchStatus(IStatus.ERROR, 301,
												Messages.getString("MultiPlatformLaunchStatus.launchMethodNotFound")); //$NON-NLS-1$
	
	/**
	 * The status for when a selected launch method is not applicable to the launch mode an application is being
	 * launched under.
	 **/
	public static final IStatus LAUNCH_METHOD_NOT_APPLICABLE_FOR_MODE =
										new MultiPlatformLaunchStatus(IStatus.ERROR, 302,
												Messages.getString("MultiPlatformLaunchStatus.launchMethodNotApplicableForMode")); //$NON-NLS-1$

	/**
	 * The status for when the launch method for an application has had an issue during validation
	 */
	public static final IStatus LAUNCH_METHOD_NOT_VALIDATED =
										new MultiPlatformLaunchStatus(IStatus.ERROR, 303,
												Messages.getString("MultiPlatformLaunchStatus.launchMethodNotValidated")); //$NON-NLS-1$

	/**
	 * The status for when an AIR runtime must be upgraded on a device
	 */
	public static final IStatus UPGRADE_AIR_RUNTIME =
		new MultiPlatformLaunchStatus(IStatus.INFO, 304,
				Messages.getString("MultiPlatformLaunchStatus.upgradeAIRRuntime")); //$NON-NLS-1$
	/**
	 * The status for when an AIR runtime must be installed on a device
	 */
	public static final IStatus INSTALL_AIR_RUNTIME =
		new MultiPlatformLaunchStatus(IStatus.INFO, 3041,
				Messages.getString("MultiPlatformLaunchStatus.installAIRRuntime")); //$NON-NLS-1$
	
	/** The status for when an attached device is set, but the device is not visible */
	public static final IStatus NO_ATTACHED_DEVICE_FOUND = new MultiPlatformLaunchStatus(IStatus.ERROR,
			305, Messages.getString("MultiPlatformLaunchStatus.noAttachedDeviceFound")); //$NON-NLS-1$
	
	/** The status for when an attached device is unplugged or is otherwise offline */
	public static final IStatus ATTACHED_DEVICE_IS_OFFLINE = new MultiPlatformLaunchStatus(
			IStatus.ERROR, 306, Messages
					.getString("MultiPlatformLaunchStatus.deviceIsOffline")); //$NON-NLS-1$
	
	/** The status for a disruption in the WiFi connection to an attached device */
	public static final IStatus WIFI_CONNECTION_DISRUPTED = new MultiPlatformLaunchStatus(
			IStatus.INFO, 307, Messages
					.getString("MultiPlatformLaunchStatus.wifiDisrupted")); //$NON-NLS-1$
}
