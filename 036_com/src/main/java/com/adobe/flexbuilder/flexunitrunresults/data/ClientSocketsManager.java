/*
 * Accepts connections on a server socket and hands each one to a ClientSocket on its own new
 * thread. startServer opens the socket and returns null on any failure. startListening stores the
 * socket, sets active and starts the accept loop on a new thread. stopListening clears active and
 * closes the socket.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class ClientSocketsManager implements Runnable
{

	private int							port;

	private volatile boolean			active;
	private volatile ServerSocket		server;
	private static ClientSocketsManager	clientSocketsManager	= null;

	public int getPort()
	{
		return port;
	}

	public boolean isActive()
	{
		return active;
	}

	public static ClientSocketsManager getInstance()
	{
		if (clientSocketsManager == null)
		{
			clientSocketsManager = new ClientSocketsManager();
		}
		return clientSocketsManager;
	}

	public void listen()
	{
		try
		{
			while (active)
			{
				try
				{
					// Closing the socket in stopListening makes a blocked accept throw
					// SocketException, which is caught below; the loop then checks active again.
					final Socket client = server.accept();
					final ClientSocket logReceiver = new ClientSocket(client, this);
					final Thread logListenerThread = new Thread(logReceiver);
					logListenerThread.start();
				}
				catch (final SocketException e)
				{
				}
			}
			active = false;
		}
		catch (final IOException e)
		{
			GlobalLog.log("Error en SocketClientRecevier 87", e);
		}
	}

	public ServerSocket startServer(final int port)
	{
		try
		{
			final ServerSocket server = new ServerSocket(port);
			return server;
		}
		catch (final Exception e)
		{
			// Any failure, such as the port already being in use, yields null instead of an
			// exception.
			return null;
		}
	}

	@Override
	public void run()
	{
		listen();
	}

	public synchronized void startListening(final ServerSocket server, final int port)
	{
		this.server = server;
		this.port = port;
		active = true;
		final Thread t = new Thread(getInstance());
		t.start();
	}

	public synchronized void stopListening()
	{
		active = false;
		if (server != null)
			try
			{
				server.close();
			}
			catch (final IOException e)
			{
			}
		server = null;

	}
}
