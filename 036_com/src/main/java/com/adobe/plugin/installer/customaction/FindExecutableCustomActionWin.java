/*
 * Finds the launcher in the folder held by $USER_MAGIC_FOLDER_3$ by pairing an .exe with an .ini
 * of the same base name, and stores its full path in $USER_EXECUTABLE_NAME$. install lists both
 * kinds of entry and takes the first .exe that has a partner. It logs through Util.logError when
 * none is found or an exception occurs, and uninstall does nothing.
 */
package com.adobe.plugin.installer.customaction;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import com.zerog.ia.installer.util.magicfolders.UserMagicFolder3MF;

import java.io.File;
import java.io.FilenameFilter;

public class FindExecutableCustomActionWin extends CustomCodeAction
{
	private static final char DOT = '.';
	private static final String INI = ".ini";
	private static final String EXE = ".exe";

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
			String[] exeList = file.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.contains(EXE)) {
						return true;
					}
					return false;
				}});
			String[] iniList = file.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.contains(INI)) {
						return true;
					}
					return false;
				}});

			String executableName = null;

			for (String name : exeList)
			{
				int exeDotIndex = name.indexOf(DOT);
				String exeName = name.substring(0, exeDotIndex);
				for(String iniName : iniList)
				{
					int dotIndex = iniName.indexOf(DOT);
					// Base names are the text before the first dot and are compared
					// case-sensitively, so eclipse.exe pairs with eclipse.ini but not with
					// Eclipse.ini.
					String ini = iniName.substring(0, dotIndex);
					if(ini.equals(exeName))
					{
						executableName = name;
						break;
					}
				}
				if(executableName != null)
				{
					break;
				}
			}


			// Unlike the Mac action, a missing match is logged, and the variable stays unset.
			if (executableName == null)
				Util.logError(ip, "FindExecutableCustomAction", 97, "Unable to find executable at " + userEclipseFir);
			else
			{
				// Only the bare entry name was kept, so the folder path is prefixed here, giving
				// folder/eclipse.exe.
				executableName = userEclipseFir + File.separator + executableName;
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
