/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.IOException;

/** Starts players and hands out the debug sessions they open. */
public interface SessionManager
{
	void setPreference(String pref, int value);

	void setPreference(String pref, String value);

	int getPreference(String pref);

	void startListening() throws IOException;

	void stopListening() throws IOException;

	boolean isListening();

	Session launch(String uri, AIRLaunchInfo airLaunchInfo, boolean forDebugging, IProgress waitReporter, ILaunchNotification launchNotification) throws IOException;

	Player playerForUri(String uri, AIRLaunchInfo airLaunchInfo);

	Player playerForUri(String uri);

	Session accept(IProgress waitReporter) throws IOException;

	Session connect(int port, IProgress waitReporter) throws IOException;

	void stopConnecting() throws IOException;

	boolean isConnecting();

	void setDebuggerCallbacks(DebuggerCallbacks debuggerCallbacks);

	DebuggerCallbacks getDebuggerCallbacks();
}
