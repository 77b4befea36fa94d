package com.adobe.flexide.project.multiplatform.devices;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Status that also carries the device it refers to
 */
public class DeviceStatus extends Status
{
	/**
	 * May be null; nothing in this class checks it.
	 */
	private IDevice fDevice;
	
	/**
	 * Creates a new status object.
	 * @param device The device this status refers to
	 * @param severity The severity level
	 * @param pluginId The unique identifier of the relevant plug-in
	 * @param message A human-readable message
	 */
	public DeviceStatus(IDevice device, int severity, String pluginId, String message)
	{
		super(severity, pluginId, message);
		fDevice = device;
	}
	
	/**
	 * Creates a new status object from the severity, plug-in and message of an existing status.
	 */
	public DeviceStatus(IDevice device, IStatus status)
	{
		super(status.getSeverity(), status.getPlugin(), status.getMessage());
		fDevice = device;
	}
	
	
	public IDevice getDevice()
	{
		return fDevice;
	}
}
