/*
 * Finds a launcher inside a macOS application bundle in the folder held by the
 * $USER_MAGIC_FOLDER_3$ installer variable, and stores its full path in $USER_EXECUTABLE_NAME$.
 * install scans the entries whose names contain .app and looks in each bundle's Contents/MacOS
 * folder for a .ini file whose base name matches the bundle's. It stops at the first match.
 * Exceptions are passed to Util.logError rather than thrown, and uninstall does nothing.
 */
package com.adobe.plugin.installer.customaction;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.installer.util.magicfolders.UserMagicFolder3MF;

import java.io.File;
import java.io.FilenameFilter;

public class FindExecutableCustomActionMac extends CustomCodeAction
{
	private static final char DOT = '.';
	private static final String INI = ".ini";
	/**
	 * Appended to a bundle path to reach the folder that holds its binaries and .ini files.
	 */
	private static final String EXECUTABLE_FOLDER_PATH_FROM_APP = File.separator + "Contents" + File.separator + "MacOS";
	private static final String APP = ".app";
	private static final String EMPTY_STRING = "";

	public String getInstallStatusMessage()
	{
		return null;
	}

	public String getUninstallStatusMessage()
	{
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException
	{
		try
		{

			UserMagicFolder3MF userMagicFolder = (UserMagicFolder3MF)ip.getVariable("$USER_MAGIC_FOLDER_3$");
			String userEclipseFir = userMagicFolder.getPath();
			File file = new File(userEclipseFir);
			String[] list = file.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.contains(APP)) {
						return true;
					}
					return false;
				}});

			String executableName = EMPTY_STRING;

			for (String appFile : list)
			{
				File appFileContents = new File(userEclipseFir + File.separator + appFile + EXECUTABLE_FOLDER_PATH_FROM_APP);
				String[] contentsList = appFileContents.list();
				int dotPostion = appFile.indexOf(DOT);
				// The base name is the text before the first dot, so Eclipse.app gives Eclipse.
				String appFileName = appFile.substring(0, dotPostion);
				for(String files : contentsList)
				{
					String fileName = EMPTY_STRING;
					if(files.contains(INI))
					{
						int iniDotPosition = files.indexOf(DOT);
						fileName = files.substring(0, iniDotPosition);
					}
					// Case is ignored, so eclipse.ini matches Eclipse.app and yields
					// .../Eclipse.app/Contents/MacOS/eclipse; entries without .ini keep an empty
					// name.
					if(fileName.equalsIgnoreCase(appFileName))
					{
						executableName = appFileContents.getAbsolutePath() + File.separator + fileName;
						break;
					}
				}
				if(!executableName.equals(EMPTY_STRING))
				{
					break;
				}
			}

			// With no match the variable is left unset and nothing is logged.
			if(!executableName.equals(EMPTY_STRING)) {
				ip.setVariable("$USER_EXECUTABLE_NAME$", executableName);
			}

		}
		catch (Exception e)
		{
			Util.logError(ip, "FindExecutableCustomAction", 97, e);
		}
	}

	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
	{
	}
}
