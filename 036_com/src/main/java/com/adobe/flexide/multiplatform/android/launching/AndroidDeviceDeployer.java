/*
 * Installs a packaged application on an Android device or emulator by running the project's adb
 * tool as external processes. The adb path is resolved first. When app data is to be cleared, an
 * uninstall of the package runs before a fresh install; otherwise the install replaces the
 * existing app in place. Success is judged from both the exit code and the captured output. SDK,
 * I/O and interruption failures are logged and rethrown as CoreException.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformProcessBuilder;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.deployment.IMultiPlatformDeployer;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class AndroidDeviceDeployer implements IMultiPlatformDeployer
{
    /**
     * adb can exit with code 0 yet report a rejected install in its output, so output containing
     * this marker is treated as a failure by isProcessSucessful.
     */
    private static final String ADB_FAILURE_TOKEN = "[INSTALL_FAILED_"; //$NON-NLS-1$

	public void deploy(IMultiPlatformActionScriptProject project, IPath application, String appName, IDevice device, boolean clearAppData, IProgressMonitor monitor) throws CoreException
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
			List<String> commands = new ArrayList<String>();
			// Uninstalling first removes the app's stored data. The uninstall's exit code and
			// output are not checked, so a package that is not installed does not stop the
			// install.
			if (clearAppData)
			{
				commands.add(adbPath);
				// A null device leaves out the -s serial option, so adb uses its default target.
				if (device != null)
				{
					commands.add("-s"); //$NON-NLS-1$
					commands.add(device.getID());
				}
				commands.add("uninstall"); //$NON-NLS-1$
				commands.add(appName);
				new MultiPlatformProcessBuilder().execute(commands, monitor);
			}

			// A cancel during the uninstall ends here quietly, with no install and no error.
			if (monitor.isCanceled())
			{
				return;
			}

			commands = new ArrayList<String>();
			commands.add(adbPath);
			if (device != null)
			{
				commands.add("-s"); //$NON-NLS-1$
				commands.add(device.getID());
			}
			commands.add("install"); //$NON-NLS-1$
			// -r reinstalls over an existing copy and keeps its data. After an uninstall it is
			// left out.
			if (!clearAppData)
			{
				commands.add("-r"); //$NON-NLS-1$
			}

			commands.add(PathUtils.adjustUrlForWindowsEncodingProblem(application.toOSString(), true));
			MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
			int exitCode = pb.execute(commands, monitor);
			// A failed result is ignored once the monitor is cancelled, so cancelling never raises
			// a deploy error. Otherwise adb's output goes into the error message.
			if (!isProcessSucessful(exitCode, pb.getOutput()) && !monitor.isCanceled())
			{
				throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.DeployingFailed", pb.getOutput()), null); //$NON-NLS-1$
			}
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.DeployingFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			throw AndroidPlugin.createCoreException(Messages.format("ADBLaunchHandler.DeployingFailed", e.getLocalizedMessage()), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns false for any nonzero exit code. With exit code 0, it returns false only if the
	 * trimmed output contains the failure marker, and true for null or empty output. Example: exit
	 * 0 with output holding "[INSTALL_FAILED_" gives false.
	 */
	private boolean isProcessSucessful(int exitCode, String output)
	{
		if (exitCode != 0)
		{
			return false;
		}
		if (output != null && output.length() > 0)
		{
			return !output.trim().contains(ADB_FAILURE_TOKEN);
		}

		return true;
	}

}
