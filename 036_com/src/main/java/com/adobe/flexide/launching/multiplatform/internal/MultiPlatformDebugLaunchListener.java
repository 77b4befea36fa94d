package com.adobe.flexide.launching.multiplatform.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.IFlexDebugTarget;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchStatus;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;

import flash.tools.debugger.NoResponseException;

import java.net.SocketException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;

/**
 * A simple listener to warn user about a disrupted debugging session over Wifi.
 * 
 */
public class MultiPlatformDebugLaunchListener implements IDebugEventSetListener {

	/**
	 * Registers with the global debug plugin on construction; dispose() must be called to
	 * unregister it.
	 */
	public MultiPlatformDebugLaunchListener() {
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	public void dispose() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			int debugEventKind = event.getKind();

			switch (debugEventKind) {
			// Only terminations matter: the disconnect cause is known only after the session ends.
			case DebugEvent.TERMINATE:
				Object source = event.getSource();
				if (source instanceof IFlexDebugTarget) {
					IFlexDebugTarget flexDebugTarget = (IFlexDebugTarget) source;

					ILaunch launch = flexDebugTarget.getLaunch();

					ILaunchConfiguration launchConfig = launch
							.getLaunchConfiguration();

					// If the Launch Mode is not debug, it can not be a debug
					// session.
					boolean isDebugMode = launch.getLaunchMode().equals(
							LaunchMode.DEBUG.getModeIdentifier());

					if (isDebugMode && isWifiDebugLaunch(launchConfig)) {
						// Holds this object's monitor while warning, and notifyAll() afterwards
						// wakes any thread waiting on the listener for the check to finish.
						synchronized (this) {
							warnIfWifiDisrupted(flexDebugTarget);
							this.notifyAll();
						}
					}
				}
			}
		}
	}

	protected boolean isWifiDebugLaunch(ILaunchConfiguration launchConfig) {
		IMultiPlatformLaunchConfiguration platformConfig = new MultiPlatformLaunchConfiguration(
				launchConfig);

		IMultiPlatformLaunchHandler launchHandler = platformConfig
				.getLaunchHandler();

		// We're checking that we're really launching on a device ...
		// and also that we're NOT doing it over USB.
		// If we are, then this a Wifi launch.
		if (launchHandler != null && launchHandler.isLaunchOnDevice()
				&& !launchHandler.isDebugConnectionReversed()) {
			return true;
		} else {
			return false;
		}
	}

	private void warnIfWifiDisrupted(IFlexDebugTarget flexDebugTarget) {
		Exception ex = flexDebugTarget.getDisconnectCause();

		// This is something we can only detect after the fact. We check the
		// exception, and if it was
		// caused by a SocketException or a NoResponseException, we assume the
		// network wasn't stable.
		// This isn't 100% accurate by any means, but it is better than nothing.
		if (ex instanceof SocketException || ex instanceof NoResponseException) {

			boolean showWarning = false;

			// For SocketExceptions, we need to know the cause. The exception
			// thrown for
			// an explicit termination contains the message "software caused
			// abort" (Windows)
			// or "Broken pipe" (OSX). If we detect that message here, we'll
			// check that
			// we were launched on a remote device via Wifi ...
			if (ex instanceof SocketException) {
				String errMessage = ex.getMessage();
				// getMessage() may be null, and this line would then throw NullPointerException.
				if (errMessage.indexOf("abort") > -1
						|| errMessage.indexOf("Broken pipe") > -1) {
					showWarning = true;
				}
			} else {
				// Any NoResponseException is taken as a sign of network trouble.
				showWarning = true;
			}

			if (showWarning) {
				IStatusHandler prompter = DebugPlugin.getDefault()
						.getStatusHandler(
								MultiPlatformLaunchStatus.WIFI_CONNECTION_DISRUPTED);
				// With no status handler registered, the warning is skipped quietly.
				if (prompter != null) {
					try {
						prompter.handleStatus(
								MultiPlatformLaunchStatus.WIFI_CONNECTION_DISRUPTED,
								flexDebugTarget);
					} catch (CoreException e) {
						GlobalLog
								.log("Error while warning user about Wifi disruption:",
										e);
					}
				}
			}
		}

		// We should always clear the disconnect cause.
		if (ex != null) {
			flexDebugTarget.clearDisconnectCause();
		}
	}

}
