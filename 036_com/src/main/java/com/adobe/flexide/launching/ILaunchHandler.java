package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexide.launching.air.ParameterHandler;

import flash.tools.debugger.Session;

import java.util.ArrayList;
import java.util.Arrays;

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

	/**
	 * The command line parameters this handler launches the application with, for the launch
	 * parameter dialog; null when the handler has none to show.
	 */
	public default ArrayList<ILaunchParameter> getLaunchParameters(
			IFlexLaunchConfiguration flexLaunchConfig, LaunchMode launchMode, boolean includeNotSetValues )
	{
		return null;
	}

	/**
	 * The launch command line with the given standard (or edited) and new parameters.
	 */
	public default String getCommandString( IFlexLaunchConfiguration flexLaunchConfig, LaunchMode launchMode,
			ILaunchParameter[] standardParameters,
			INewLaunchParameter[] newParameters,
			ILaunchParameter[] edittedParameters )
	{
		ArrayList<ILaunchParameter> standard =
			new ArrayList<ILaunchParameter>(Arrays.asList(standardParameters));
		ArrayList<ILaunchParameter> added =
			new ArrayList<ILaunchParameter>(Arrays.asList(newParameters));
		ArrayList<ILaunchParameter> edited =
			new ArrayList<ILaunchParameter>(Arrays.asList(edittedParameters));
		return new ParameterHandler(this, standard, added, edited).getCommandString();
	}
}
