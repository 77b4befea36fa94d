package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;

import flash.tools.debugger.Session;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/** The interface that defines launching events for Flex applications */
public interface IFlexLaunchEvents2 extends IFlexLaunchEvents
{
	/**
	 * Events that should be done <b>after</b> the FDB process has exited.  A
	 * null session means that FDB never started.
	 * @param launchMode
	 * @param session
	 * @param fdbProcess Can be null if FDB process never started
	 * @param launch
	 * @param launchType
	 * @param delegate
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public IStatus afterRunLaunch( LaunchMode launchMode,
								   Session session,
								   Process fdbProcess,
								   ILaunch launch,
								   String launchType,
								   ILaunchConfigurationDelegate delegate,
								   IProgressMonitor monitor )
		throws CoreException;
}
