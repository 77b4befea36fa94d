package com.adobe.flexide.launching.internal.playertrust;

import com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent;
import com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexbuilder.utils.osnative.PROCESSENTRY32;
import com.adobe.flexide.launching.FlexLaunchUtils;

import flash.tools.debugger.Browser;
import flash.tools.debugger.Player;
import flash.tools.debugger.threadsafe.ThreadSafeSessionManager;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Keeps track for which directories a warning should be displayed at
 * launch time.
 */
public class PlayerTrustWarningTracker implements IPlayerTrustListener
{

	/**
	 * The application names of the Mac browsers to look for.
	 */
	private static final String[] MAC_BROWSERS = new String[]
	{
		"Safari.app", //$NON-NLS-1$
		"Firefox.app",   //$NON-NLS-1$
		"Camino.app",   //$NON-NLS-1$
		"Opera.app",   //$NON-NLS-1$
		"Chrome.app",   //$NON-NLS-1$
		"Chromium.app",   //$NON-NLS-1$
		"Google Chrome.app",   //$NON-NLS-1$		
	};
	
	/**
	 * The names of the browsers on Windows that can only have one instance
	 * running at a time.
	 * <p>
	 * Note: the names of these executables are all lowercase.
	 */
	private static final String[] WINDOWS_SINGLE_INSTANCE_BROWSERS = new String[]
	{
		"firefox.exe", //$NON-NLS-1$
		"chrome.exe", //$NON-NLS-1$
		"safari.exe", //$NON-NLS-1$
		"opera.exe", //$NON-NLS-1$
	};
	
	/**
	 * A grep command line to detect a listening browser from the ps command.
	 */
	private static final String MAC_PS_GREP = buildMacPsGrepCommandLine();
	
	/**
	 * Create the grep command line with the correct escaping
	 * @return The grep command line.
	 */
	private static String buildMacPsGrepCommandLine()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ps -xww -ocomm | grep -i >/dev/null 2>&1 '"); //$NON-NLS-1$
		
		boolean first = true;
		for (String browser : MAC_BROWSERS)
		{
			// Escape non-alphanumeric characters.
			browser = browser.replaceAll("([^a-zA-Z0-9])", "\\\\$1"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// "\|" is alternation in grep basic regular expressions, which joins the browser
			// patterns.
			if (!first) sb.append("\\|"); //$NON-NLS-1$
			
			// Pad the string to avoid matching the middle of an unrelated command
			sb.append("/"); //$NON-NLS-1$
			
			sb.append(browser);
			
			// Pad the string to avoid matching the middle of an unrelated command
			sb.append("/"); //$NON-NLS-1$
			
			first = false;
		}
		
		// The whole pattern sits in single quotes so /bin/sh passes it to grep unchanged; grep
		// exits with 0 if any line matches.
		sb.append("'"); //$NON-NLS-1$
		return sb.toString();
	}
	
	/**
	 * A set of the browsers that only allow one instance. In lower case for convenience.
	 */
	private static final Set<String> WINDOWS_SINGLE_INSTANCE_BROWSER_SET = buildWindowsSingleInstanceBrowserSet();
	
	/**
	 * Put the Windows browser names in a HashSet for faster membership testing 
	 * @return The HashSet of the Windows browser names.
	 */
	private static Set<String> buildWindowsSingleInstanceBrowserSet()
	{
		Set<String> retval = new HashSet<String>();
	
		for (String browser : WINDOWS_SINGLE_INSTANCE_BROWSERS)
		{
			// Lowercasing here matches the lowercased file name used in the lookup in
			// doIsPlayerAlreadyLoaded.
			retval.add(browser.toLowerCase());
		}
		
		return retval;
	}
	
	/**
	 * Singleton instance
	 */
	private static PlayerTrustWarningTracker s_instance = new PlayerTrustWarningTracker();
	
	/**
	 * The Set of <code>IPath</code>s which have been added via playerTrustAdded
	 * while a player is already loaded.
	 */
	Set<IPath> m_directoriesThatNeedWarning = new HashSet<IPath>();

	/**
	 * The Set of <code>IPath</code>s which have been removed via playerTrustRemoved
	 * while a player is already loaded.
	 */	
	Set<IPath> m_directoriesRecentlyRemovedFromFlashPlayerTrustFile = new HashSet<IPath>();	

	/**
	 * Our last known check for the status of the player (i.e. is the player running
	 * in a browser?)
	 */	
	private long m_timeOfLastBrowserCheck = 0;
	/**
	 * Only meaningful once m_timeOfLastBrowserCheck is nonzero; the initial 0 forces a real check
	 * on the first call.
	 */
	private boolean m_resultOfLastBrowserCheck;
	
	/**
	 * Constructor - singleton
	 */
	private PlayerTrustWarningTracker()
	{
		
	}
	
	/**
	 * Gets the instance of the singleton
	 * @return The singleton instance
	 */
	public static PlayerTrustWarningTracker getInstance()
	{
		return s_instance;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener#playerTrustAdded(com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent)
	 */
	public void playerTrustAdded(IPlayerTrustEvent event)
	{
		if (isPlayerAlreadyLoaded())
		{
			// Only if the player is running are we potentially interested.
			Path directory = new Path(event.getPath());
			
			// A removal followed by an add of the same path while the player is loaded cancels the
			// warning and uses up the removal marker.
			if (!m_directoriesRecentlyRemovedFromFlashPlayerTrustFile.remove(directory))
			{
				// Nobody removed the directory from the trust file, so
				// this is an unflagged addition at the same time a browser
				// is running.  Mark this directory as requiring a warning.
				m_directoriesThatNeedWarning.add(directory);
			}
			// else we don't flag the directory as needing a warning because
			// it's likely that an automated tool removed the folder and
			// re-added it.
		}
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener#playerTrustRemoved(com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent)
	 */
	public void playerTrustRemoved(IPlayerTrustEvent event)
	{
		Path directory = new Path(event.getPath());
		
		// If we are removing this directory, then we don't need to track the
		// need to warn about it.
		removeDirectoryFromWarningList(directory);
		
		// Removals are only recorded while the player is loaded; otherwise a later add is not
		// flagged at all.
		if (isPlayerAlreadyLoaded())
		{
			// Only if the player is running are we interested in the
			// removal, in case the add follows at the same time as
			// potentially missing a browser instance running.
			m_directoriesRecentlyRemovedFromFlashPlayerTrustFile.add(directory);
		}
	}
	
	/**
	 * Checks to see if there is a pending warning for the given directory.
	 * @param directory The directory that would be trusted.
	 * @return true if a warning should be issued when a debug session is launched.
	 */
	public boolean doesDirectoryNeedWarning(IPath directory)
	{
		return m_directoriesThatNeedWarning.contains(directory);
	}
	
	/**
	 * Removes from the set of directories that should generate a warning.
	 * @param directory The directory to be removed from the set.
	 */
	public void removeDirectoryFromWarningList(IPath directory)
	{
		m_directoriesThatNeedWarning.remove(directory);
	}
	
	/**
	 * Checks whether a player is already loaded, reusing the last result
	 * for up to a second.
	 * @return true if a player is considered already loaded.
	 */
	public boolean isPlayerAlreadyLoaded()
	{
		// Rate limit the actual check because the check forks and executes host
		// commands when running on Mac.
		if (System.currentTimeMillis() > m_timeOfLastBrowserCheck + 1000)
		{
			// The time is taken after the check, so the one-second window starts when the slow
			// check finishes.
			m_resultOfLastBrowserCheck = doIsPlayerAlreadyLoaded();
			m_timeOfLastBrowserCheck = System.currentTimeMillis();
		}
		
		return m_resultOfLastBrowserCheck;
	}
	
	/**
	 * Performs the actual check whether a player is already loaded.
	 * @return true if a player is considered already loaded.
	 */
	private boolean doIsPlayerAlreadyLoaded()
	{
		// Generate a dummy URI for the call to playerForUri.  We use an HTML file on the home
		// directory because we know it should not match to any real trust path.
		String uri = new File(System.getProperty("user.home"), "index.html").toURI().toString(); //$NON-NLS-1$ //$NON-NLS-2$
		
		ThreadSafeSessionManager sessionManager = FlexLaunchUtils.getSessionManager();
		
		Player player = sessionManager.playerForUri(uri, null);
		
		// A null player or type 1 means nothing is loaded, and no process check is run.
		if (player == null || player.getType() == 1)
		{
			return false;
		}
		else
		{
			try
			{
				final String os = Platform.getOS();
				
				if (Platform.OS_MACOSX.equals(os))
				{
					// On Mac, only type 2 players lead to a process check; any other type counts
					// as loaded.
					if (player.getType()!=2) return true;
					
					return isBrowserRunning( new Callable<Boolean>() { public Boolean call() throws Exception {
						// The shell is needed so the pipe and redirections in MAC_PS_GREP take
						// effect; exit code 0 means a browser was found.
						if ( exec("/bin/sh", "-c", MAC_PS_GREP)==0 ) //$NON-NLS-1$ //$NON-NLS-2$
							return true;
						else
							return false;
					} } );
				}
				else if (Platform.OS_WIN32.equals(os))
				{
					// On Windows, type 3 counts as not loaded and types other than 2 count as
					// loaded.
					if (player.getType() == 3)
					{
						return false;
					}
					else if (player.getType() != 2)
					{
						return true;
					}
					else
					{
						Browser browser = player.getBrowser();
						// With no browser or browser path known, the code assumes the player is
						// loaded.
						if (browser == null) return true;
						File browserPath = browser.getPath();
						if (browserPath == null) return true;
						final String filename = browserPath.getName().toLowerCase();
						// Browsers outside the single-instance set are assumed to be still
						// running.
						if (!WINDOWS_SINGLE_INSTANCE_BROWSER_SET.contains(filename))
						{
							return true;
						}

						return isBrowserRunning( new Callable<Boolean>() { public Boolean call() throws Exception {
							return doesWindowsProcessExist(filename);
						} } );
						
					}
				}
				else
				{
					// not yet supported
					throw new RuntimeException("Linux not yet supported"); //$NON-NLS-1$
				}
			}
			catch (InterruptedException e)
			{
				// The interrupt flag is restored so callers further up can still see the
				// interruption.
				Thread.currentThread().interrupt();
				GlobalLog.log(null, e);
			}
			catch (Exception e)
			{
				GlobalLog.log(null, e);
			}
			
			// Any failure, including the unsupported-OS exception, is treated as the player being
			// loaded.
			return true;
		}
	}
	
	/**
	 * Checks whether a process with the given executable name is running.
	 * @param filename The executable name.
	 * @return true if such a process exists.
	 */
	private boolean doesWindowsProcessExist(String filename)
	{
		for (PROCESSENTRY32 process : OSNative.enumProcesses())
		{
			// The process name is compared without regard to case, so "Firefox.exe" matches
			// "firefox.exe".
			if (filename.equalsIgnoreCase(process.szExeFile)) return true;
		}
		return false;
	}
	
	/**
	 * Factor out the non-native browser handling.  Algorithm:
	 * <ul>
	 * <li> Is the player a browser instance?
	 * <li> Is the browser running?
	 * </ul>
	 * @param checkBrowserRunning If the debug session is attached to a browser instance, this method
	 * is executed to see if an instance of that browser is still running.
	 * @return true if the debug session is not associated with a browser instance and/or
	 * there is a browser instance running.
	 * @throws Exception if something goes wrong.
	 */
	private boolean isBrowserRunning(Callable<Boolean> checkBrowserRunning) throws Exception
	{
		boolean isBrowserRunning = checkBrowserRunning.call();
		
		if (!isBrowserRunning)
		{
			// No browser is running, so no pending warning applies any more.
			m_directoriesThatNeedWarning.clear();
		}
		
		return isBrowserRunning;
	}
	
	/**
	 * Executes a command line and returns the exit code.
	 * Only useful for commands that are likely to be on the system PATH.
	 * @param cmd Command line to execute.  First element is executable.
	 * @return Exit code of the executable.
	 * @throws IOException if the command wasn't found or can't be executed.
	 * @throws InterruptedException if the calling thread is interrupted while waiting for the executable to complete.
	 */
	private int exec(String ... cmd) throws IOException, InterruptedException
	{
		Process process = Runtime.getRuntime().exec(cmd);
		// This blocks until the command exits; the process's output is never read.
		return process.waitFor();
	}
}
