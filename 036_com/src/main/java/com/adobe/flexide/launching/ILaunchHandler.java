package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;

import flash.tools.debugger.Session;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunch;

/**
 * Called after the launch is deemed "valid" and we are ready to launch!
 */
public interface ILaunchHandler
{
	/**
	 * @return the unique ID for this launch type
	 */
	public String getId();
	
	/**
	 * @return the non-whitespace name of this launch, for reporting back to the user
	 */
	public String getName();

	/**
	 * Determines if we care if this is being launched in this mode
	 * @param mode the launch mode (run, debug, profile)
	 * @return true if we should be called when being launched in this mode
	 */
	public boolean isEnabledForLaunchMode( String mode );

	/**
	 * @return true if we launch should call our launch method
	 */
	public boolean isLaunchNeeded( IFlexLaunchConfiguration flexLaunchConfig,
								   String mode );

	/**
	 * Launch this feature
	 * @param flexLaunchConfig
	 * @param runInDebugMode
	 * @param launch
	 * @param monitor
	 * @return the debugger session, or null for non-fdb sessions
	 * @throws CoreException 
	 */
	public Session launch( final IFlexLaunchConfiguration flexLaunchConfig,
						   LaunchMode runInDebugMode,
						   final ILaunch launch,
						   final IProgressMonitor monitor )
		throws CoreException;

	/**
	 * Perform any pre-launch checking.  This is the early point in the launch
	 * sequence where you can abort the user.
	 * @throws CoreException with user-friendly error
	 */
	public boolean preLaunchCheck( IFlexLaunchConfiguration flexLaunchConfig,
								   LaunchMode runInDebugMode,
								   IProgressMonitor monitor )
		throws CoreException;

	/**
	 * Receives notification that FDB is ready to accept connections.
	 */
	public void debuggerWaitingForConnection( IFlexLaunchConfiguration flexLaunchConfig,
											  IProgressMonitor monitor )
		throws CoreException;

	/**
	 * Validate this launch handler based off the current settings in the launch configuration.
	 */
	public IStatus validate( IFlexLaunchConfiguration flexLaunchConfig );
	
	/**
	 * @return the system process that was launched by this launch handler, or null
	 * if not launched as a system process.
	 */
	public Process getSystemProcess();
}
