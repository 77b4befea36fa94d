/*
 * Accepts sockets on one port and gives each one its own RTMPConnection thread, which shares the
 * store and this server socket. start opens the socket if none exists yet and runs the accept loop
 * on a background thread until stop closes the socket and sets ended. suspend and resume send a
 * control byte to every recorded connection and flip the two flags, so later connections start in
 * the same state.
 */
package com.adobe.flexbuilder.monitors.network.httpproxy;

import com.adobe.flexbuilder.monitors.network.store.INetmonStoreInput;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class accepts Socket sessions requests (RTMPConnection) and creates a session on the requests.
 */
public class RTMPServer {
	
	/**
	 * Port used by the RTMPServer object
	 */
	private int port;
	
	/**
	 * Underlying server socket for this object
	 */
	private ServerSocket serverSocket;

	/**
	 * Storage
	 */
	private INetmonStoreInput store;
	
	public RTMPServer(int port, INetmonStoreInput store, boolean suspendDone) {
		this.port = port;
		this.store = store;
		this.sessions = new HashSet<RTMPConnection>();
		this.suspendDone = suspendDone;
	}
	
	
	/**
	 * Boolean indicating if the RTMPServer is running
	 */
	private Boolean running = false;
	

	/**
	 * Boolean flag telling whether connections are suspended
	 */
	private boolean suspendDone;


	private boolean resumeDone = false;
	
	
	/**
	 * Boolean flag to stop accepting connections
	 */
	private boolean ended = false;

	/*
	 * List of sessions
	 */
	private HashSet<RTMPConnection> sessions; 
	


	public void setPort(int p) {
		// Port 7935 is reported and ignored, so the old port stays; a new port only matters before
		// start creates the socket.
		if (p == 7935) {
			System.out.println(" Illegal port");
			return;
		}
		this.port = p;
	}
	

	public void start() throws IOException {
		
		if (this.serverSocket == null) {
			this.serverSocket = new ServerSocket(this.port);
		}

		
		this.running = true;
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				do {
					try {
						// After stop closes the socket, accept throws; the swallowed IOException
						// lets the loop test ended and exit.
						Socket s = serverSocket.accept();
						// The flags are copied when the socket is accepted, so a later suspend or
						// resume reaches this connection only through the sessions set.
						RTMPConnection rtmpConnection = new RTMPConnection(serverSocket, s, store, suspendDone,resumeDone);
						rtmpConnection.init();
						sessions.add(rtmpConnection);
					} catch (IOException e) {
					}
				} while (!ended);
			}
		} ,"RTMP Server Thread");
		t.start();		
	}
	
	public Boolean isRunning() {
		return this.running;
	}
	
	public void stop() throws IOException {
		if (this.serverSocket != null) {
			this.serverSocket.close();
		}
		this.running = false;
		this.ended = true;
	}

	public void suspend() throws IOException {
		if (this.serverSocket != null) {
			Iterator<RTMPConnection> iter = sessions.iterator();
			while (iter.hasNext()) {
				RTMPConnection rtmpConnection = iter.next();
				rtmpConnection.rtmpSuspend();
			}
		} 
		// Recording the state makes connections accepted later send SUSPEND as soon as they start;
		// resume clears it the same way.
		this.suspendDone = true;
		this.resumeDone = false;
		this.running = true;
	}

	public void resume() throws IOException {
		if (this.serverSocket != null) {
			Iterator<RTMPConnection> iter = sessions.iterator();
			while (iter.hasNext()) {
				RTMPConnection rtmpConnection = iter.next();
				rtmpConnection.rtmpResume();
			}
		} 
		this.suspendDone = false;
		this.resumeDone = true;
		this.running = true;
	}

}
