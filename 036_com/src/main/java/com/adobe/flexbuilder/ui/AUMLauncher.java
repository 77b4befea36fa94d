/*
 * Starts an external updater process from a workbench window action. Running the action calls
 * checkForUpdates with UIPlugin.url and the command "manual". That method builds an aum folder
 * under the URL's path and picks an executable and an updater library for the current OS. It then
 * hands executable, command, library path and folder path to Runtime.exec. The other callbacks
 * keep no state, and failures are swallowed, so the user gets no feedback either way.
 */
package com.adobe.flexbuilder.ui;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AUMLauncher implements IWorkbenchWindowActionDelegate
{
	public AUMLauncher(){}
	
	@Override
	public void dispose()
	{
	}

	@Override
	public void init(IWorkbenchWindow window)
	{
	}

	@Override
	public void run(IAction action)
	{
		try
		{
			checkForUpdates(UIPlugin.url, "manual");
		}
		catch (Exception e){}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	/**
	 * Launches the platform's updater executable with the given command.
	 * Does nothing on platforms other than Windows and Mac OS X.
	 */
	public static void checkForUpdates(URL url, String sCommand)
	{
		try
		{
			IPath aumexepath = null;
			IPath aumlibpath = null;
			IPath aumprodpath = null;
			
			
			String[] cmd = new String[4];

			// Only the URL's path component is used, so a URL whose path is /opt/fb gives the
			// folder /opt/fb/aum.
			aumprodpath = new Path(url.getPath() + "/aum");
						
			if (Platform.getOS().equals(Platform.OS_WIN32))
			{
				aumexepath = new Path(aumprodpath + "/win32/aum.flexbuilder.win.exe");
				aumlibpath = new Path(aumprodpath + "/win32/AdobeUpdater.dll");
			}
			else if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				aumexepath = new Path(aumprodpath + "/osx/aum.flexbuilder.osx");
				aumlibpath = new Path(aumprodpath + "/osx/AdobeUpdater.framework/Versions/Current/AdobeUpdater");								
			}
			else
				return;
			
			// The array form of exec passes each element as one argument, so spaces inside these
			// paths are not split. The updater receives command, library and folder in positions 1
			// to 3.
			cmd[0] = aumexepath.toOSString();
			cmd[1] = sCommand;
			cmd[2] = aumlibpath.toOSString();
			cmd[3] = aumprodpath.toOSString();
			
			Runtime runtime = Runtime.getRuntime();
			// The returned Process is discarded, so the call returns without waiting for the
			// updater or reading its output.
			runtime.exec(cmd);
		}
		catch (java.lang.Throwable e){}
	}
}
