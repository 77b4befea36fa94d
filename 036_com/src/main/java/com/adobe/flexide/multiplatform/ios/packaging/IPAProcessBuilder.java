/*
 * Runs a packaging command like its parent, but on Windows kills a process by running taskkill on
 * the process's Windows PID, so that processes started by the launched java end with it; other
 * systems use the parent's kill.
 */
package com.adobe.flexide.multiplatform.ios.packaging;

import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexide.launching.multiplatform.MultiPlatformProcessBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;

public class IPAProcessBuilder extends MultiPlatformProcessBuilder
{
	public IPAProcessBuilder(IPath workingDirectory)
	{
		super(workingDirectory);
	}

	@Override
	protected void killProcess(Process process)
	{
		if (Platform.getOS().equals(Platform.OS_WIN32))
		{
			// Windows: kill the process tree using its Windows PID.
			String winPid = String.valueOf(OSNative.getWindowsPidFromJavaProcess(process));
			try
			{
			    List<String> commands = new ArrayList<String>();
			    commands.add("taskkill.exe");
			    commands.add("/F");
			    commands.add("/PID");
			    commands.add(winPid);
			    // /T extends the kill to every child of that PID and /F forces it; errors from
			    // taskkill are caught here.
			    commands.add("/T");
			    
			    MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();
			    pb.execute(commands, new NullProgressMonitor());
			}
			catch (Exception ex) {}
		}
		else
		{
			super.killProcess(process);
		}
	}
}
