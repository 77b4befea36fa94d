package com.adobe.flexbuilder.flexunitrunresults.data;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Accepts connections on a loopback-only server socket and serves each accepted client on a thread
 * of its own.
 */
public class ClientSocketsManager implements Runnable {
	
    private int port;
    private volatile boolean active;
    private ServerSocket server;
    

    
    public ServerSocket getServer() {
        return server;
    }
    
    public ClientSocketsManager(int port) {
        this.port = port;
    }
 
    public void listen() {
    	try {
    		active = true;
    		// Backlog 0 lets the platform choose its default, and binding to loopback keeps the
    		// port closed to other hosts.
    		server = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
    		while (active) {
    			try {
    				Socket client = server.accept();
    				ClientSocket logReceiver = new ClientSocket(client, this);
    				Thread logListenerThread = new Thread(logReceiver);
    				logListenerThread.start();
    			} catch (SocketException e) {
    				if (active) {
    					GlobalLog.log("Error en SocketClientReceiver 69", e);
    				}
    			}
    		}
    		// Reached only once active is false; if close raises an IOException, the outer handler
    		// logs it.
    		server.close();
    	} catch (SocketException se) {
    		GlobalLog.log("Error en SocketClientReceiver 69", se);
    	} catch (IOException e) {
    		GlobalLog.log("Error en SocketClientRecevier 87", e);
    	}
    }
    
    /**
     * This function is responsible for running the thread
     * since every request to the port is attended with a new thread
     * this function must be running at all time.
     */
    public void run() {
    	listen();
    }
    
    /**
     * This function is responsible for closing the socket
     * so the thread that is running could stop listening
     */
    public void stopListening() throws IOException {
    	// Cleared before the close so that the accept loop treats the resulting SocketException as
    	// a requested stop and not as an error.
    	active = false;
    	// Null when listen has not yet created the server socket.
    	if (server != null) server.close();
	}

}
