package com.adobe.flexbuilder.monitors.network;

/**
 * Told when the status of the network monitor changes.
 */
public interface INetworkMonitorListener
{
	/**
	 * Receives the status the monitor has changed to.
	 */
	public void statusChange(NetworkMonitor.Status status);
}
