/*
 * Accepts RTMP client connections on a server socket in a background thread, wraps each one in an
 * RTMPConnection tied to the shared store, and keeps them in a set. suspend and resume walk that
 * set, forward the call to each connection, and record the current mode in two flags. Those flags
 * are passed to every connection accepted afterwards. stop closes the socket and ends the accept
 * loop.
 */
package com.adobe.flexbuilder.monitors.network.httpproxy;

import com.adobe.flexbuilder.monitors.network.store.INetmonStoreInput;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;

public class RTMPServer{


	private int port;
	private ServerSocket serverSocket = null;
	private INetmonStoreInput store;

	private Boolean running = false;
	private boolean suspendDone;
	private boolean resumeDone = false;
	private boolean ended = false;
	private HashSet<RTMPConnection> sessions;

	public RTMPServer(int port,INetmonStoreInput store, boolean suspendOnStart){
		this.port=port;
		this.store=store;
		sessions = new HashSet<RTMPConnection>();
		this.suspendDone = suspendOnStart;
	}

	public void setPort(int p)
	{
		// Port 7935 is refused with a console message and the previous port is kept; a new port
		// only takes effect if it is set before start first creates the socket.
		if(p==7935){
			System.out.println(" Illegal port");
		}
		else{
			port=p;
		}
	}


	public void start() throws IOException{
		// The socket is created only on the first start; later calls reuse the existing object.
		if(this.serverSocket == null){
			this.serverSocket = new ServerSocket(port);
		}
		running = true;
		Thread t = new Thread(new Runnable(){
			public void run(){
				do{
					Socket s;
					// A failed accept, including the one raised when stop closes the socket, is
					// ignored, and the loop exits only once ended is true.
					try {
						s = serverSocket.accept();
						// The current flags are passed in, so a connection accepted while the
						// server is suspended gets suspendDone set to true.
						RTMPConnection rtmpConnection=new RTMPConnection(serverSocket, s,store, suspendDone, resumeDone);
						// Initialize the connection.
						rtmpConnection.init();
						sessions.add(rtmpConnection);
					} catch (IOException e1) {
					}
				}while(! ended);

			}
		}, "RTMP Server Thread");
		t.start();
	}

	public Boolean isRunning(){

		return running;

	}

	public void stop() throws IOException{

		if(this.serverSocket != null) {
			this.serverSocket.close();
		}
		running = false;
		ended = true;
	}

	public void suspend() throws IOException{

		if(this.serverSocket != null) {
			Iterator<RTMPConnection> iter = sessions.iterator();
			while(iter.hasNext())
			{
				RTMPConnection rtmpConnection = iter.next();
				rtmpConnection.rtmpSuspend();
			}
		}
		suspendDone=true;
		resumeDone=false;
		running=true;
	}

	public void resume() throws IOException{

		if(this.serverSocket != null) {
			Iterator<RTMPConnection> iter = sessions.iterator();
			while(iter.hasNext())
			{
				RTMPConnection rtmpConnection = iter.next();
				rtmpConnection.rtmpResume();
			}
		} 
		suspendDone=false;
		resumeDone=true;
		running=true;
	}
}
