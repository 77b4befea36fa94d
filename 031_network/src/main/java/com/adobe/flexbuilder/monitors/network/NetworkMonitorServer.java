/*
 * Wraps an RTMP event-capture server and an HTTP intercept server that both write into one store.
 * start(false) may first clear the store, according to the clear-on-start preference. It then
 * builds fresh servers on ports read from the plug-in preference store and starts both.
 * start(true) only resumes the existing event-capture server, so it needs an earlier non-resume
 * start and no stop in between. stop closes both servers and drops them, and suspend acts on event
 * capture alone.
 */
package com.adobe.flexbuilder.monitors.network;

import com.adobe.flexbuilder.monitors.network.httpproxy.HTTPInterceptServer;
import com.adobe.flexbuilder.monitors.network.httpproxy.RTMPServer;
import com.adobe.flexbuilder.monitors.network.preferences.NetworkMonitorPreference;
import com.adobe.flexbuilder.monitors.network.store.INetmonStoreInput;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class encapsulates the network monitor servers
 * 
 */
public class NetworkMonitorServer {

	private INetmonStoreInput store;
	private RTMPServer eventCapture;
	private HTTPInterceptServer httpInterceptor;


	/**
	 * Protected constructor
	 * @param aStore
	 */
	protected NetworkMonitorServer(INetmonStoreInput aStore ) {
		store = aStore;
	}

	/**
	 * Starts both event capture monitor as well as HTTP intercept server
	 * @param resume
	 * @throws NetworkMonitorException
	 */
	public void start(boolean resume)  throws NetworkMonitorException {

		// Clear only when not resuming
		if ((! resume) && isClearOnStart()) {
			// Skipped when resuming, so entries captured before a suspend stay in the store.
			store.clear();
		}

		startServers(resume);
	}

	/**
	 * Stops both event capture and HTTP intercept server
	 * @throws NetworkMonitorException
	 */
	public void stop() throws NetworkMonitorException {
			try {
			if (eventCapture != null) {
				eventCapture.stop(); 
			}

			if (httpInterceptor != null) {
				httpInterceptor.stop();
			}
		} catch (IOException ex) {
			throw new NetworkMonitorException(ex);		
		}
		// Dropping the references makes isRunning report false, and the next non-resume start
		// builds new server objects.
		eventCapture = null; 
		httpInterceptor = null;
		try {
			// An interrupt during this half-second pause is swallowed, so stop still returns
			// normally.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// ignore 
		}
	}

	public void suspend() throws NetworkMonitorException {
		if (eventCapture != null) {
			try {
				eventCapture.suspend();
			} catch (IOException ex) {
				throw new NetworkMonitorException(ex);		
			}
		}
	}


	public boolean isRunning() {
		// All three references must be set and at least one server must report running; after stop
		// this is false.
		return (eventCapture != null && httpInterceptor != null && store != null)
			&&  (eventCapture.isRunning() || httpInterceptor.isRunning());
	}

	private void startServers(boolean resume) throws NetworkMonitorException {

		// Create only when needed
		if (! resume) {
			// The suspend-on-start preference is handed to the event-capture server, so it can
			// begin in a suspended state.
			eventCapture = new RTMPServer(getEventCapturePort(), store, isSuspendOnStart());
			httpInterceptor = new HTTPInterceptServer(getHTTPInterceptorPort(), store);
		}

		try {
			if (resume) {
				eventCapture.resume();
			} else {
				// If event capture fails to start, the exception is wrapped and the HTTP
				// interceptor is never started.
				eventCapture.start();
				httpInterceptor.start();
			}
		} catch (IOException ex) {
			throw new NetworkMonitorException(ex);
		}
	}

	private boolean isClearOnStart() {
		return NetworkMonitorPlugin.getDefault().getPreferenceStore().getBoolean(NetworkMonitorPreference.CLEAR_ON_START.getName());
	}

	private boolean isSuspendOnStart() {
		return NetworkMonitorPlugin.getDefault().getPreferenceStore().getBoolean(NetworkMonitorPreference.SUSPEND_ON_START.getName());
	}

	private int getEventCapturePort() {
		String portStr = getPreferenceStore().getString(NetworkMonitorPreference.EVENT_PORT.getName());

		// A non-numeric port preference makes parseInt throw NumberFormatException, which is not
		// wrapped in NetworkMonitorException.
		return Integer.parseInt(portStr);
	}
	
	private int getHTTPInterceptorPort() {
		String portStr = getPreferenceStore().getString(NetworkMonitorPreference.HTTP_PORT.getName());

		return Integer.parseInt(portStr);
	}


	private IPreferenceStore getPreferenceStore () {
		return NetworkMonitorPlugin.getDefault().getPreferenceStore();
	}
	
	public static class NetworkMonitorException extends Exception {
		private static final long serialVersionUID = -4031298358130886799L;
		
		public NetworkMonitorException(String message) {
			super (message);
		}

		public NetworkMonitorException(Throwable e) {
			super (e);
		}
	} 
}
