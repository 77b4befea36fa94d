/*
 * Asks the Android Debug Bridge to forward a host TCP port to a device port. It first resolves the
 * adb executable for the project, then builds an "adb [-s id] forward tcp:src tcp:dest" command
 * line and runs it through the process builder. An SDK lookup failure, an I/O error, an
 * interruption or a non-zero exit each becomes a CoreException, and all but the exit case are also
 * logged.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformProcessBuilder;
import com.adobe.flexide.multiplatform.android.AndroidPlatformManager;
import com.adobe.flexide.multiplatform.android.AndroidSDKException;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class AndroidPortForwarder
{
	public void forwardPort(IMultiPlatformActionScriptProject project, IDevice device, int sourcePort, int destPort, IProgressMonitor monitor) throws CoreException
	{
		String adbPath = null;
		try
		{
			// If the SDK lookup fails, the error is logged and rethrown at once, so no command is
			// ever built without an adb path.
			adbPath = AndroidPlatformManager.getManager().getADBPath(project);
		}
		catch (AndroidSDKException ase)
		{
			GlobalLog.log(ase.getLocalizedMessage(), ase);
			throw AndroidPlugin.createCoreException(ase.getLocalizedMessage(), ase);
		}
		try
		{
			List<String> commands = new ArrayList<String>();
			
			//add the port forwarding
			commands = new ArrayList<String>();
			commands.add(adbPath);
			// A null device leaves out "-s", so adb chooses the target device itself.
			if (device != null)
			{
				commands.add("-s");
				commands.add(device.getID());
			}
			commands.add("forward");
			// With sourcePort 8000 and destPort 9000 the arguments end "forward tcp:8000
			// tcp:9000", which maps the host side to the device side.
			commands.add("tcp:" + sourcePort);
			commands.add("tcp:" + destPort);
			MultiPlatformProcessBuilder process = new MultiPlatformProcessBuilder();
			int exitCode = process.execute(commands, monitor);
			// The monitor must not be null here. A failing exit is ignored once the user has
			// cancelled, so a cancel is not reported as a forwarding error. Otherwise the process
			// output is placed in the message.
			if(exitCode != 0 && !monitor.isCanceled())
			{
				String msg = Messages.format("ADBLaunchHandler.PortForwardingFailed", process.getOutput());
				throw AndroidPlugin.createCoreException(msg, null);
			}
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			String msg = Messages.format("ADBLaunchHandler.PortForwardingFailed", e.getLocalizedMessage());
			throw AndroidPlugin.createCoreException(msg, e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			String msg = Messages.format("ADBLaunchHandler.PortForwardingFailed", e.getLocalizedMessage());
			throw AndroidPlugin.createCoreException(msg, e);
		}
	}
}
