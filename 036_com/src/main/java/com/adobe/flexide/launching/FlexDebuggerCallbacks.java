package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexbuilder.utils.osnative.PROCESSENTRY32;
import com.adobe.flexbuilder.utils.osnative.VS_FIXEDFILEINFO;
import com.adobe.flexbuilder.utils.osnative.WindowsHandle;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import flash.tools.debugger.DefaultDebuggerCallbacks;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class FlexDebuggerCallbacks extends DefaultDebuggerCallbacks
{
    /** Value forced into <code>file.encoding</code> while launching on Mac */
    private static final String MAC_ROMAN = "MacRoman"; //$NON-NLS-1$
    /** <code>file.encoding</code> property */
    private static final String FILE_ENCODING = "file.encoding"; //$NON-NLS-1$
    /** True if running on Mac OS. */
    private static final boolean m_isMac = Platform.getOS().equals( "macosx" );

    /**
     * Package-visible and unsynchronized; getAndClearLastLaunchedCommand returns each recorded
     * command once, then null.
     */
    String m_lastLaunchedCommand;

    /**
	 * Return the last command launched by debugger and clear it.
	 * 
	 * @return last launched command
	 */
	public String getAndClearLastLaunchedCommand()
	{
		String cmd = m_lastLaunchedCommand;
		m_lastLaunchedCommand = null;
		return cmd;
	}
	
	/**
	 * Same behavior as the superclass, but changes the file.encoding property on Mac
	 * and then restores it after the command has been executed.
	 */
	@Override
	public Process launchDebugTarget(String[] cmd) throws IOException
	{
		// The command is recorded before launching, so it is available even if the launch throws.
		m_lastLaunchedCommand = generateCommandLine(cmd);
		String fileEncoding = null;
		if (m_isMac)
		{
			// On Mac, force file.encoding to MacRoman while the command is executed.
			fileEncoding = System.getProperty( FILE_ENCODING );
			// file.encoding is changed only when it differs from MacRoman; otherwise fileEncoding
			// is cleared so nothing is restored.
			if (fileEncoding != null && !fileEncoding.equals( MAC_ROMAN ))
			{
				System.setProperty( FILE_ENCODING, MAC_ROMAN );
			}
			else
			{
				fileEncoding = null; // no need to restore afterwards
			}
		}
		// If this throws, the original encoding is not restored because there is no finally block.
		Process proc = super.launchDebugTarget(cmd);
		if (m_isMac && fileEncoding != null)
		{
			System.setProperty( FILE_ENCODING, fileEncoding );
		}
		return proc;
	}
	
	/**
	 * Kill the given process
	 * 
	 * @param process process to kill
	 */
	@Override
	public void terminateDebugTarget(Process process)
			throws IOException
	{
		// Child handles are collected before the parent is killed, because once the parent is gone
		// they can no longer be matched by parent pid.
		WindowsHandle[] childIEProcesses = null;

		// On Windows, find the iexplore.exe processes that are children of this process
		// and kill them off after the target process is terminated
		if ("win32".equals(Platform.getOS()))
			childIEProcesses = getWindowsChildIEProcesses(process);
				
		try
		{
			super.terminateDebugTarget(process);
		}
		catch (Throwable e)
		{
			// Children are killed even when terminating the parent fails, and the original error
			// is then rethrown.
			if (childIEProcesses != null)
			{
				for (WindowsHandle hProcess : childIEProcesses)
				{
					OSNative.TerminateProcess(hProcess.handle, 0);
					hProcess.close();
				}
			}
			throw e;
		}
		
		// Now terminate the children
		if (childIEProcesses != null)
		{
			for (WindowsHandle hProcess : childIEProcesses)
			{
				OSNative.TerminateProcess(hProcess.handle, 0);
				hProcess.close();
			}
		}
	}
	
	/**
	 * Return all child iexplore.exe that is spawned by the given process.
	 * This method should only be called on Windows.
	 * 
	 * @param process parent process
	 * @return list of all child processes
	 */
	private WindowsHandle[] getWindowsChildIEProcesses(Process process)
	{
		final int pid = OSNative.getWindowsPidFromJavaProcess(process);
		// A pid of 0 means the Windows pid could not be obtained; no child processes are
		// collected.
		if (pid == 0)	// assert that we got a valid pid
			return null;
		
		List<WindowsHandle> pids = new ArrayList<WindowsHandle>();
		for (PROCESSENTRY32 pe : OSNative.enumProcesses())
		{
			// The executable name match ignores case, so "IEXPLORE.EXE" also matches.
			if (pe.th32ParentProcessID == pid
				&& pe.szExeFile.equalsIgnoreCase("iexplore.exe"))
			{
				// 0x1FFFFF: PROCESS_ALL_ACCESS
				WindowsHandle hProcess = OSNative.OpenProcess(
					0x1FFFFF, false, pe.th32ProcessID);
				pids.add(hProcess);
			}
		}
		// The caller owns the returned handles and must close them.
		return pids.toArray(new WindowsHandle[0]);
	}

	private String generateCommandLine(String[] commandLine)
	{
		// An empty command becomes an empty string.
		if(commandLine.length == 0)
		{
			return "";
		}
		else
		{
			StringBuilder buf = new StringBuilder();
			boolean isWindows = "win32".equals(Platform.getOS());
			//arguments containing spaces are wrapped in quotes;
			//on mac and linux single quotes are used
			char quoteChar, escapeChar;
			if(isWindows)
			{
				quoteChar = '"';
				escapeChar = '^';
			}
			else
			{
				quoteChar = '\'';
				escapeChar = '\\';
			}
			for(int i = 0; i < commandLine.length; i++) {
				if(i > 0) {
					buf.append(' ');
				}
				char[] characters = commandLine[i].toCharArray();
				StringBuffer command = new StringBuffer();
				boolean containsSpace = false;
				for(int j = 0; j < characters.length; j++) {
					char character = characters[j];
					// On Windows a double quote becomes ^", e.g. a"b gives a^"b; elsewhere '
					// becomes \'.
					if(character == quoteChar) {
						command.append(escapeChar);
					} else if(character == ' ') {
						containsSpace = true;
					}
	
					command.append(character);
				}
	
				// Only arguments containing a space are quoted, e.g. "my file" gives 'my file' off
				// Windows; tabs do not trigger quoting.
				if(containsSpace) {
					buf.append(quoteChar);
					buf.append(command);
					buf.append(quoteChar);
				} else {
					buf.append(command);
				}
			}
			
			return buf.toString();
		}
	}

	/**
	 * Override the behavior of the super class so that we can retrieve the registered browser
	 * extension. If no extension provides a browser, the superclass is asked instead.
	 * 
	 * @return browser executable
	 */
	@Override
	public synchronized File getHttpExe()
	{
		File retval = null;
		IBrowser[] browsers = loadBrowserExtensions();
		// The first browser extension that returns a non-null executable wins and is remembered
		// for getBrowserParameters.
		for (int i = 0; i < browsers.length; i++)
		{
			retval = browsers[i].getBrowser();
			if (retval != null)
			{
				m_queriedBrowser = browsers[i];
				break;
			}
		}
		
		if (retval == null)
		{
			retval = super.getHttpExe();
		}

		return retval;
	}
	
	private String[] splitCommandToArgs(String commandArgs)
	{
		if (commandArgs != null)
		{
			ArrayList<String> tokens = new ArrayList<String>();
			// Quoted runs are matched before bare tokens, e.g. -a 'x y' "z" gives [-a, x y, z].
			String regex = "'.*?'|\".*?\"|\\S+"; //$NON-NLS-1$
			Pattern pattern = Pattern.compile( regex );
			Matcher matcher = pattern.matcher( commandArgs );
			while (matcher.find())
			{
				String match = matcher.group();
				
				if ( match.startsWith( "'" ) && match.endsWith( "'" ) )
				{
					// Every quote character of that kind is removed, not just the outer pair.
					match = match.replaceAll( "'", "" );
				}
				
				if ( match.startsWith( "\"" ) && match.endsWith( "\"" ) )
				{
					match = match.replaceAll( "\"", "" );
				}
				
				tokens.add(match);
			}
			return tokens.toArray( new String[0] );
		}
		else
			return null;
	}

	/**
	 * Returns the parameters to use with the browser just queried.
	 */
	public String[] getBrowserParameters(String uri)
	{
		// Only works after getHttpExe picked an extension browser; otherwise null is returned.
		if (m_queriedBrowser == null)
			return null;
		
		String param = m_queriedBrowser.getParameters(uri);
		if (param == null)
			return null;
		
		// Split the string according to the shell specifications but Java have no means to do it
		// Using regular expresion to get it working for most of the cases.
		// Process the tokenized values using the regex
		return splitCommandToArgs(param);
	}

    String m_userPlayerPath;
    String m_bundledPlayerPath;
    IBrowser m_queriedBrowser;
	
	/**
	 * If we're running as the bundled FlexBuilder then we'd like to launch the bundled version of FP
	 * @return The path to the built-in std alone flash player debugger (may be null).
	 */
	private String getBundledFlashPlayerPath()
	{
		IPath osPath = getResolvedPluginPath();
		if (osPath == null)
		{
			return null;
		}
		// Assumes the player folder sits three levels above the resolved plugin directory.
		osPath = osPath.removeLastSegments(3);
		
		// Any OS other than Windows is treated as Mac for the bundled player layout.
		boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$
		
        osPath = osPath.append("player");
		// We will append the stand alone location.
		if (isWindows)
		{
			osPath = osPath.append("win");
		}
		else
		{
			osPath = osPath.append("mac");
		}
		
		String playerVersionDir = findLatestPlayerInDirectory(osPath.toOSString());
		
		if (playerVersionDir == null)
		{
			return null;
		}
		osPath = osPath.append(playerVersionDir);
		
		if (isWindows)
		{
			osPath = osPath.append("FlashPlayerDebugger.exe");
		}
		else
		{
			osPath = osPath.append("Flash Player Debugger.app");
		}
		
		String finalPlayerPath = osPath.toOSString();
		// Outside dev builds a missing executable is logged; null lets getPlayerExe fall through
		// to the registry and the superclass.
		if (!(new File(finalPlayerPath)).exists())
		{
			if (!FlexBuilderInstallation.isDevBuild())
			{
				logError("Could not find flash player executable, letting the OS determine one:" + finalPlayerPath, //$NON-NLS-1$
						null);
			}
			return null;
		}
		return finalPlayerPath;
	}

	private void logError(String msg, Exception e) {
		FlexLaunchingPlugin.getDefault().getLog().log(new Status(Status.ERROR, FlexLaunchingPlugin.getDefault().getBundle().getSymbolicName(), 1, msg, e));
	}
	
    /**
     * A player directory can have the nomenclature of "10, 10.1" etc etc.
     * This method finds the latest player installed in the given dir
     * @param osString - The fully qualified path to the directory
     */
	private String findLatestPlayerInDirectory(String osString)
	{
		File playerDir = new File(osString);
		if (!playerDir.exists())
		{
			if (!FlexBuilderInstallation.isDevBuild())
				logError("Player directory does not exist: " + osString, null);
			return null;
		}
		
        // First level - Use the first 'version' of the player
		String[] folderNames = playerDir.list();
		if (folderNames == null || folderNames.length <= 0)
		{
			return null;
		}
		
		// With a single entry its name is returned even if it is not numeric.
		if (folderNames.length > 1)
		{
			List<Double> versions = new ArrayList<Double>();
			for (int i = 0; i < folderNames.length; i++)
			{
				try
                {
					// Create the version equivalent out of the string
	                double folderVersion = Double.parseDouble(folderNames[i]);
	                versions.add(folderVersion);
                } 
				catch (NumberFormatException e)
                {
                	// The folder is not a number, ignore the folder
	                continue;
                }
			}
			
			if (versions.size() == 0)
			{
				logError("Did not find any folder with numeric names in " + osString, null);
				return null;
			}
			// The sort is ascending, so the last element is the highest version.
			Double[] versionArray = versions.toArray(new Double[1]);
			Arrays.sort(versionArray);
			double latestVersion = versionArray[versionArray.length - 1];
			// Return the folder's own name, as "10" would otherwise become "10.0"
			for (int i = 0; i < folderNames.length; i++)
			{
				try
				{
					// The folder's own spelling is returned, e.g. "10" rather than "10.0".
					if (Double.parseDouble(folderNames[i]) == latestVersion)
						return folderNames[i];
				}
				catch (NumberFormatException e)
				{
					continue;
				}
			}
			// Reached only if no name matches the parsed maximum; the number is returned as a
			// string, e.g. 10.0 gives "10.0".
			return String.valueOf(versionArray[versionArray.length - 1]);
		}
		
		return folderNames[0];
	}
	
	private IPath getResolvedPluginPath() {
		// Retrieve the real file system path of the plugin
		try
		{
			Bundle bundle = FlexLaunchingPlugin.getDefault().getBundle();
			URL bundleUrl = FileLocator.find(bundle, new Path(""), null);
			if (bundleUrl == null)
			{
				return null;
			}
			String path = FileLocator.resolve(bundleUrl).toExternalForm();
			// Converts a file URL to an OS path; on Windows "file:/C:/x" gives "C:/x", elsewhere
			// "file:/opt/x" gives "/opt/x".
			String preSearch = "file:/";
			if (Platform.getOS().equals(Platform.OS_WIN32))
			{
				path = path.replaceFirst(preSearch, "");
			}
			else
			{
				path = path.replaceFirst(preSearch, "/");
			}
			return new Path(path);
		}
		catch (Exception e)
		{
			logError("Exception while resolving plugin path: ", e);
		}
		return null;
	}
	
	/**
	 * Sets a user-defined standalone player path, which getPlayerExe prefers over
	 * any other player.
	 */
	public void setUserStandalonePath(String value)
	{
		
	    m_userPlayerPath = value;
		
	}

	/**
	 * Returns the user-defined player, else the bundled player, else the player
	 * registered for .swf files, else the value returned by the superclass.
	 */
	@Override
	public synchronized File getPlayerExe()
	{
		// The user path is returned without checking that the file exists.
		if (m_userPlayerPath != null)
		{
			// If the user defined a standalone player path
			return new File(m_userPlayerPath);
		}

		String bundledPlayer = m_bundledPlayerPath;
		// A found bundled path is cached; a failed lookup is not, so it is repeated on every call.
		if (bundledPlayer == null
				&& FlexBuilderInstallation.isFlexBuilder())
		{
			// If we are running inside FlexBuilder, look for the bundled version of the player
			bundledPlayer = getBundledFlashPlayerPath();
		}
		
		if (bundledPlayer != null)
		{
			m_bundledPlayerPath = bundledPlayer;
			return new File(bundledPlayer);
		}

		File result = getPlayerFromRegistry();
		if (result != null)
		{
			return result;
		}
		
		return super.getPlayerExe();
	}

	private File getPlayerFromRegistry()
	{
    	// retrieve the flash player path from the registry
    	if (System.getProperty("os.name").toLowerCase().startsWith("windows")) //$NON-NLS-1$ //$NON-NLS-2$
    	{
      		String hkeyClassesRoot = "HKEY_CLASSES_ROOT\\"; //$NON-NLS-1$

			// Get the mapping for .SWF
     		String dotSwfValue = queryWindowsRegistry(hkeyClassesRoot+".swf", null); //$NON-NLS-1$
     		// Follows the .swf mapping: the file type name, then its default shell verb (or
     		// "open"), then that verb's command line.
     		if (dotSwfValue != null && dotSwfValue.length() > 0)
     		{
         		// Now, get the appropriate value for the default command
     			String defaultcmd = queryWindowsRegistry(hkeyClassesRoot+dotSwfValue+"\\shell", null); //$NON-NLS-1$
     			if (defaultcmd == null || defaultcmd.length() == 0)
     				defaultcmd = "open";//$NON-NLS-1$

     			// Then, get the launch command from the open key
     			String swfLaunchCmd = queryWindowsRegistry(hkeyClassesRoot+dotSwfValue+"\\shell\\"+defaultcmd+"\\command", null); //$NON-NLS-1$ //$NON-NLS-2$
     			if (swfLaunchCmd != null && swfLaunchCmd.length() > 0)
     			{
     				// Now, extract the executable name from the command
     				swfLaunchCmd = extractExenameFromCommandString(swfLaunchCmd);
     				if (swfLaunchCmd != null && swfLaunchCmd.length() > 0)
     				{
     					return new File(swfLaunchCmd);
     				}
     			}
     		}
    	}
    	return null;
	}
	
	/**
	 * Loads the browser extensions located using the browsers extension point.
	 * 
	 * @return the browser extensions
	 */
	private IBrowser[] loadBrowserExtensions()
	{
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.adobe.flexide.launching",
				"browsers");
		IConfigurationElement[] configurationElements = ep.getConfigurationElements();
		
		List<IBrowser> browsers = new ArrayList<IBrowser>(configurationElements.length);
		for (int i = 0; i < configurationElements.length; i++)
		{
			IConfigurationElement element = configurationElements[i];
			try
			{
				// A faulty extension, or one not implementing IBrowser, is logged and skipped so
				// the other browsers still load.
				IBrowser browser = (IBrowser)element.createExecutableExtension("class"); //$NON-NLS-1$
				browsers.add(browser);
			}
			catch (CoreException e)
			{
                GlobalLog.log( null, e );
			}
			catch (ClassCastException e)
			{
                GlobalLog.log( null, e );
			}
		}
		
		return browsers.toArray(new IBrowser[browsers.size()]);
	}


	/**
	 * Returns the given registry value as a string, or null if not found.
	 */
	public String queryWindowsRegistry(String key, String value)
	{
		Object o = OSNative.queryWindowsRegistry(key, value);
		if (o != null)
			return o.toString();
		return null;
	}
	
	public int[] getAppVersion(File application)
	{
		if ("win32".equals(Platform.getOS()))
		{
			final String filename = application.toString();
			final byte[] verInfo = OSNative.GetFileVersionInfo(filename);
			if (verInfo != null)
			{
				VS_FIXEDFILEINFO ffi = OSNative.VerQueryValue_RootBlock(verInfo);
				// The high 16 bits of the product version are the major number and the low 16 the
				// minor, e.g. 0x000A0001 gives {10, 1}.
				int major = (ffi.dwProductVersionMS >> 16) & 0xFFFF;
				int minor = ffi.dwProductVersionMS & 0xFFFF;
				return new int[] { major, minor };
			}
		}
		// Returns null off Windows or when the file has no version resource.
		return null;
	}
}
