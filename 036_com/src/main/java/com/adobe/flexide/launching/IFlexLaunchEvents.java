package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;

import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Implementations are contributed through EXTENSION_POINT_ID, with the implementing class named by
 * CLASS_ATTR. A launch calls preLaunchCheck, then beforeLaunch once the debugger accepts
 * connections, then afterLaunch. Each call returns an IStatus or throws CoreException.
 */
public interface IFlexLaunchEvents
{
	/** Launch events extension point id */
	public final String EXTENSION_POINT_ID = "com.adobe.flexide.launching.flexLaunchEvents"; //$NON-NLS-1$
	
	/** Class used to implement the extension */
	public final String CLASS_ATTR = "class"; //$NON-NLS-1$
	
	/**
	 * Perform this action when a launch is starting.  This will be performed before the user
	 * has chosen which session to connect to, but its a good place to do such things cleaning
	 * up resources or changing the state of the compilable, etc.
	 * @param launchType
	 * @param launchMode
	 * @param launchConfiguration
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public IStatus preLaunchCheck( String launchType,
								   LaunchMode launchMode,
								   IFlexLaunchConfiguration launchConfiguration,
								   IProgressMonitor monitor )
		throws CoreException;
	
	/**
	 * Perform this action <b>after</b> the launch id determined to be valid
	 * and the debugger is ready to accept connections but before the launch
	 * sequence continues.  All user dialogs should be performed here.
	 * @param sessionManager
	 * @param launchType
	 * @param monitor
	 * @param launchMode
	 * @param launchConfiguration
	 * @param delegate
	 * @return
	 * @throws CoreException
	 */
	public IStatus beforeLaunch( SessionManager sessionManager,
								String launchType,
								IProgressMonitor monitor,
								LaunchMode launchMode,
								IFlexLaunchConfiguration launchConfiguration,
								ILaunchConfigurationDelegate delegate )
		throws CoreException;
	
	/**
	 * Perform this action <b>the end</b> the of a launch.
	 * @param launchMode
	 * @param session
	 * @param launch
	 * @param launchType
	 * @param delegate
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	public IStatus afterLaunch( LaunchMode launchMode,
								Session session,
								ILaunch launch,
								String launchType,
								ILaunchConfigurationDelegate delegate,
								IProgressMonitor monitor )
		throws CoreException;
}
