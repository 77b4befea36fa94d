/*
 * Starts an installed Android app by running adb shell am start with the MAIN action against the
 * app's .AppEntry activity, optionally targeting one device by its ID. The adb path comes from the
 * Android platform manager for the project. SDK, I/O and interruption failures are logged and
 * rethrown as CoreExceptions.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformProcessBuilder;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformLauncher;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AndroidApplicationLauncher implements IMultiPlatformLauncher
{
	/**
	 * Example: appId com.example.app and device ID emulator-5554 give: adb -s emulator-5554 shell
	 * am start -a android.intent.action.MAIN -n com.example.app/.AppEntry.
	 */
	public void launch(IMultiPlatformActionScriptProject project, String appId, IDevice device, IProgressMonitor monitor) throws CoreException
	{
		String adbPath = null;
		
		try
		{
			adbPath = AndroidPlatformManager.getManager().getADBPath(project);
		}
		catch (AndroidSDKException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(e.getLocalizedMessage(), e);
		}

		try
		{
			List<String> commandList = new ArrayList<String>();
			
			commandList.add(adbPath);
			
			// With no device, adb runs without -s and uses its own default target.
			if (device != null)
			{
				commandList.add("-s");
				commandList.add(device.getID());
			}
			
			commandList.add("shell");
			commandList.add("am"); 
			commandList.add("start");
			commandList.add("-a");
			commandList.add("android.intent.action.MAIN"); 
			commandList.add("-n");
			// The activity is given relative to the package, so every launched app must expose an
			// AppEntry activity.
			commandList.add(appId + "/" + ".AppEntry");
			
			MultiPlatformProcessBuilder builder = new MultiPlatformProcessBuilder();
			int result = builder.execute(commandList, monitor);
			
			// If the result of running the application is non-zero, an error occurred attempting to
			// launch the application.  Nothing else to do at this point if it wasn't cancelled.
			if (result != 0 && !monitor.isCanceled())
			{
				throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.LaunchingApplicationFailed", builder.getOutput()), null);
			}
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.LaunchingApplicationFailed", e.getLocalizedMessage()), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.LaunchingApplicationFailed", e.getLocalizedMessage()), e);
		}
	}
}
