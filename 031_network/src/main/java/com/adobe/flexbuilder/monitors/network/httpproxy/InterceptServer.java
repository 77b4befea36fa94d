package com.adobe.flexbuilder.monitors.network.httpproxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * <p>
 * InterceptServer subclasses a server with a specific connect method. Threads
 * and sockets are set up but the creation of a connection is deferred to a
 * subclass.
 * </p>
 * 
 */
public abstract class InterceptServer {

	private class InterceptServerThread extends Thread {
		public InterceptServerThread(String aName) {
			super(aName);
		}

		/**
		 * Main processing occurs here. 1) create a new connection on each
		 * socket accepted. 2) exit when ended
		 */
		public void run() {

			for (;;) {
				Socket s;
				try {
					// Blocks until a client connects. Closing the socket in stop() makes accept
					// throw, which ends this thread.
					s = serverSocket.accept( );
				}
				catch (IOException e) {
					return;
				}
				// A socket accepted after stop() has begun is not handed to connect().
				if (ended) return;

				// connect runs on the accept thread, so a slow subclass delays accepting the next
				// client.
				connect(serverSocket, s);
			}
		}
	}

	private InterceptServerThread thread;

	/**
	 * Port on which interceptserver is running
	 */
	private int port;

	/**
	 * Set once the server is stopped
	 */
	private volatile boolean ended = false;
	private boolean running = false;

	// Socket accepting connections
	private ServerSocket serverSocket;

	/**
	 * Constructor
	 * 
	 * @param aName
	 * @param aPort
	 */
	public InterceptServer( String aName, int aPort ) {
		// The thread is created once per instance, and Thread.start may only be called once, so a
		// server object can't be restarted after stop.
		thread = new InterceptServerThread(aName + " Intercept Server");
		port = aPort;
	}

	/**
	 * Subclasses must implement this method. It specifies the protocol.
	 */
	public abstract void connect( ServerSocket s, Socket c );

	/**
	 * Opens the server socket and starts accepting connections.
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		// running is set before the bind, so it stays true if binding fails.
		running = true;

		try {
			// Binds only to loopback with a backlog of 50, so only local clients can connect.
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			// port in use
			throw e;
		}

		thread.start();
	}

	/**
	 * tell the interceptServer to stop handling connections
	 * 
	 * @throws IOException
	 */
	public void stop() throws IOException {
		running = false;

		// the flag tells the accept loop to return rather than loop
		ended = true;

		// unblock thread on blocking system call
		if (serverSocket != null) {
			serverSocket.close();
		}

		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
