package com.adobe.flexbuilder.monitors.network.httpproxy;

import com.adobe.flexbuilder.monitors.network.store.INetmonStoreInput;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * A specialization of InterceptServer that intercepts HTTP proxy requests
 * and puts them into the Network Monitor.
 *
 */

public class HTTPInterceptServer extends InterceptServer {
	/**
	 * MODE:  If the HTTPServer is running in this mode, the given url+suffix
	 * will be passed through the proxy and additionally, the response will be 
	 * stored in the network monitor
	 */
	public static final int URL_SUFFIX_MODE = 0; 

	/**
	 * MODE:  If the HTTPServer is running in this mode, the given url+header 
	 * and parameteres are used to pass along the request.  That is, url is
	 * assumed to be already rewritten to the appropriate URL and suffix is not 
	 * appended.
	 */
	public static final int PROXY_SERVER_MODE = 1; 

	/**
	 * MODE:  If the HTTPServer is running in this mode, it means that HTTP
	 * proxy/bridge is being used to pass through the request and response
	 * of the request to network monitor.
	 */
	public static final int NETMON_MODE = 2;
	 
	private int mode;
	private INetmonStoreInput store;
	
	/**
	 * The two-argument form always uses URL_SUFFIX_MODE.
	 */
	public HTTPInterceptServer(int port, INetmonStoreInput store) {
		this(URL_SUFFIX_MODE, port, store);
	}
	
	public HTTPInterceptServer( int aMode, int aPort, INetmonStoreInput store) {
		super("HTTP", aPort);
		mode = aMode;
		this.store = store;
	}
	
	// true only for the first connection
	private boolean relaunch = true; 
	
	public void connect(ServerSocket ss, Socket s) {
		// Only the first connection accepted by this server gets relaunch=true; every later one
		// gets false.
		HTTPProxyConnection conn = new HTTPProxyConnection(ss, s, mode, store, relaunch);
		conn.init(); 

		// ensure this is false 
		relaunch = false; 
	}
}
