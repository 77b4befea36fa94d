/*
 * Reads one accepted connection as UTF-8 text, splits it into messages at zero characters and
 * passes each message to the plugin's test result listener, after first sending it startMessage. A
 * message that starts with a policy-file request stops reading, and the client gets a one-line
 * cross-domain policy reply. The streams and the socket are closed however the run ends.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.Socket;

public class ClientSocket implements Runnable
{

	private Socket		client;
	private boolean		active;
	public static final String startMessage = "Connect Start";

	public ClientSocket(final Socket pSocket, final ClientSocketsManager socketClientReceiver)
	{
		client = pSocket;
	}

	@Override
	public void run()
	{
		listenToClient();
	}

	private void listenToClient()
	{
		Reader in = null;
		PrintWriter out = null;
		boolean policyRequestRecieved = false;
		try
		{
			active = true;
			in = new InputStreamReader(client.getInputStream(), "UTF8");
			// After reading data from client, it calls to listener's method .testResultDetails
			final ITestResultListener listener = FlexUnitPlugin.getDefault().getTestResultListener();
			if (active)
				listener.testResultDetails(startMessage);
			while (active)
			{
				final StringBuilder result = new StringBuilder();
				int i = 0;
				// messages are terminated by a zero character
				while (active && (i = in.read()) != 0 && i != -1)
				{
					result.append((char)i);
				}
				// The client closed the stream, so any text read since the last zero is dropped
				// rather than delivered.
				if (i == -1)
				{
					break;
				}
				// Policy Extraction
				if (result.indexOf("<policy-file-request") == 0)
				{
					// Reading stops here, so nothing sent after the request reaches the listener.
					policyRequestRecieved = true;
					break;
				}
				else
					listener.testResultDetails(result.toString());
			}
			if (policyRequestRecieved)
			{
				// Autoflush makes println send the policy at once.
				out = new PrintWriter(client.getOutputStream(), true);
				String policyPermissionDetails = "<cross-domain-policy> ";
				policyPermissionDetails += "<allow-access-from  domain=\"*\" to-ports=\"8765\" />  ";
				policyPermissionDetails += "</cross-domain-policy>";
				out.println(policyPermissionDetails);
			}
		}
		catch (final Exception e)
		{
			// Errors are logged only while a test run is in progress.
			if (FlexUnitUtil.isTestRunning())
				GlobalLog.log("Error en ClientSocket 106", e);
		}
		finally
		{
			// out is still null unless a policy reply was written.
			FlexUnitUtil.closeStreamIgnoringException(out);
			FlexUnitUtil.closeStreamIgnoringException(in);
			if (client != null)
			{
				try
				{
					client.close();
				}
				catch (final IOException e)
				{
					GlobalLog.log("Error en ClientSocket 106", e);
				}
			}
		}
	}
}
