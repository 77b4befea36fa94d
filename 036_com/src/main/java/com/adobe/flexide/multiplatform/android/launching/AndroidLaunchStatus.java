/*
 * Defines two shared status constants used as keys for finding Eclipse status handlers: one asks
 * the user to pick a target device, the other flags a device with a warning. The private
 * constructor fixes the plugin ID and leaves the exception null.
 */
package com.adobe.flexide.multiplatform.android.launching;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AndroidLaunchStatus extends Status
{
	private AndroidLaunchStatus(int severity, int code, final String message)
	{
		super(severity, "com.adobe.flexide.multiplatform.android", code, message, null); //$NON-NLS-1$
	}

	public static final IStatus SELECT_TARGET_DEVICE = new AndroidLaunchStatus(IStatus.INFO, 401, Messages.getString("AndroidLaunchStatus.selectTargetDevice")); //$NON-NLS-1$
	public static final IStatus DEVICE_HAS_WARNING = new AndroidLaunchStatus(IStatus.WARNING, 402, Messages.getString("AndroidLaunchStatus.selectTargetDevice")); //$NON-NLS-1$
}
