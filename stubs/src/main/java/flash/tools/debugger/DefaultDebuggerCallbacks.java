/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.File;
import java.io.IOException;

/**
 * Finds the player and browser from the system settings (the PATH and the environment variables
 * FLASH_PLAYER and BROWSER) and starts them as processes.
 */
public class DefaultDebuggerCallbacks implements DebuggerCallbacks
{
	public File getPlayerExe()
	{
		return findExe(System.getenv("FLASH_PLAYER"), new String[] { "flashplayerdebugger", "flashplayer" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public File getHttpExe()
	{
		return findExe(System.getenv("BROWSER"), new String[] { "xdg-open", "firefox" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getHttpExeName()
	{
		File exe = getHttpExe();
		return exe != null ? exe.getName() : null;
	}

	public String[] getBrowserParameters(String uri)
	{
		return null;
	}

	public Process launchDebugTarget(String[] cmd) throws IOException
	{
		return Runtime.getRuntime().exec(cmd);
	}

	public void terminateDebugTarget(Process process) throws IOException
	{
		process.destroy();
	}

	/**
	 * This stub returns null even on Windows, where the real callbacks read the registry.
	 */
	public String queryWindowsRegistry(String key, String value) throws IOException
	{
		// there is no registry outside Windows
		return null;
	}

	public int[] getAppVersion(File application) throws IOException
	{
		return null;
	}

	/**
	 * The program part of a command string: the quoted first word, or the text up to the first
	 * blank that follows an existing file.
	 */
	protected String extractExenameFromCommandString(String command)
	{
		if (command == null)
			return null;
		String cmd = command.trim();
		if (cmd.startsWith("\"")) //$NON-NLS-1$
		{
			int end = cmd.indexOf('"', 1);
			return end > 0 ? cmd.substring(1, end) : cmd.substring(1);
		}
		int blank = cmd.indexOf(' ');
		while (blank > 0)
		{
			String head = cmd.substring(0, blank);
			if (new File(head).isFile())
				return head;
			blank = cmd.indexOf(' ', blank + 1);
		}
		return cmd;
	}

	private static File findExe(String configured, String[] names)
	{
		if (configured != null && configured.length() > 0)
		{
			File f = new File(configured);
			if (f.isFile())
				return f;
		}
		String path = System.getenv("PATH"); //$NON-NLS-1$
		if (path == null)
			return null;
		for (String name : names)
		{
			for (String dir : path.split(File.pathSeparator))
			{
				File f = new File(dir, name);
				if (f.isFile() && f.canExecute())
					return f;
			}
		}
		return null;
	}
}
