package com.adobe.flexbuilder.monitors.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The monitor library's side of the network monitor's event port, as an application built with
 * the library talks to the IDE (the messages RTMPConnection reads): it reports the service calls
 * the application makes and is told to suspend and resume.
 */
public final class MonitorLibrarySession implements AutoCloseable
{
	private final Socket socket;
	private final DataOutputStream out;

	public MonitorLibrarySession(int port) throws IOException
	{
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		socket.setSoTimeout(20000);
		out = new DataOutputStream(socket.getOutputStream());
	}

	/** An HTTP service call (invocation message): its ID, operation, URL and one parameter (an AMF 3 array). */
	public void call(String id, String operation, String url, String parameter) throws IOException
	{
		out.write(4);
		out.writeUTF("HTTPService");
		out.writeUTF("src/Main.mxml");
		out.writeInt(12);
		out.writeUTF(id);
		byte[] p = parameter.getBytes(StandardCharsets.UTF_8);
		out.write(new byte[] { 0x09, 0x03, 0x01, 0x06, (byte) (p.length << 1 | 1) });
		out.write(p);
		out.writeUTF("");
		out.writeUTF(operation);
		out.writeUTF(url);
		out.writeUTF("");
		out.flush();
	}

	/** The next message the monitor sends (5: suspend, 6: resume). */
	public int read() throws IOException
	{
		return socket.getInputStream().read();
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}
}
