/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.File;
import java.io.IOException;

/** How the session manager finds and starts the player and the browser. */
public interface DebuggerCallbacks
{
	File getPlayerExe();

	File getHttpExe();

	String getHttpExeName();

	String[] getBrowserParameters(String uri);

	Process launchDebugTarget(String[] cmd) throws IOException;

	void terminateDebugTarget(Process process) throws IOException;

	String queryWindowsRegistry(String key, String value) throws IOException;

	int[] getAppVersion(File application) throws IOException;
}
