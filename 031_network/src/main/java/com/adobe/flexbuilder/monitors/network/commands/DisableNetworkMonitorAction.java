/*
 * Handles a command whose string parameter says whether the application was launched on a device.
 * When it parses to true, the shared network monitor disables its action buttons and view.
 * Otherwise the monitor view is refreshed.
 */
package com.adobe.flexbuilder.monitors.network.commands;

import com.adobe.flexbuilder.monitors.network.NetworkMonitor;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * Disables various action buttons for Network Monitor depending on
 * whether the application was launched on a device.
 */
public class DisableNetworkMonitorAction implements IHandler {
	private static final String isLaunchedOnDeviceParam = "com.adobe.flexbuilder.monitors.network.isLaunchedOnDevice";
	
	public void addHandlerListener(IHandlerListener handlerListener) {
	}

	public void dispose() {	
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		String launchedOnDevice = event.getParameter(isLaunchedOnDeviceParam);	
		// parseBoolean gives false for a missing (null) parameter or any text other than a
		// case-insensitive "true", so those cases take the refresh branch.
		boolean isLaunchedOnDevice = Boolean.parseBoolean(launchedOnDevice);
	
		NetworkMonitor instance = NetworkMonitor.getInstance();
		if(isLaunchedOnDevice) {
			instance.disableActionButtons();
			instance.disableViewOnDeviceLaunch();
		} else {
			instance.updateView();
		}
		return null;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}

	public void removeHandlerListener(IHandlerListener handlerListener) {	
	}

}
