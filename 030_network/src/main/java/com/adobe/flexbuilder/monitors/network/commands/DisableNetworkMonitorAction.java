/*
 * Handles a command whose parameters say whether the app was launched on a device, which project
 * it belongs to and where that project's output folder is. On a device launch it asks the
 * packaging contributor plugin to enable the network monitor's debug utility for the project.
 * Otherwise it disables the utility and tries to clean it out of the output folder, and if that
 * cleanup reports nothing removed it writes an "on_device" value of "false" as a data node file in
 * that folder.
 */
package com.adobe.flexbuilder.monitors.network.commands;

import com.adobe.flashbuilder.launching.multiplatform.contributor.CreateXMLUtility;
import com.adobe.flashbuilder.launching.multiplatform.contributor.MultiPlatformPackagingContributorPlugin;
import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DisableNetworkMonitorAction implements IHandler
{
	private static final String isLaunchedOnDeviceParam = "com.adobe.flexbuilder.monitors.network.isLaunchedOnDevice";
	private static final String projectNameParam = "com.adobe.flexbuilder.monitors.network.project";
	private static final String outputFolderPathParam = "com.adobe.flexbuilder.monitors.network.path";
	
	public void addHandlerListener( IHandlerListener handlerListener )
	{

	}

	public void dispose()
	{

	}

	public Object execute( ExecutionEvent event )
	throws ExecutionException
	{
		// Boolean.parseBoolean yields false for a missing parameter, so an absent flag takes the
		// disable branch.
		boolean isLaunchedOnDevice = Boolean.parseBoolean( event.getParameter( isLaunchedOnDeviceParam ) );
		String projectName = event.getParameter( projectNameParam );
		IPath outputFolderPath  = new Path( ( event.getParameter( outputFolderPathParam ) ) );
		
		if ( isLaunchedOnDevice )
		{
			//call enable to add the debug utility
			MultiPlatformPackagingContributorPlugin.getDefault().enableDebugUtility( NetworkMonitorPlugin.PLUGIN_ID, projectName );
			
		}
		else
		{	
			//call disable to remove the debug utility
		MultiPlatformPackagingContributorPlugin.getDefault().disableDebugUtility( NetworkMonitorPlugin.PLUGIN_ID, projectName );
		boolean wasDebugUtilityRemoved = MultiPlatformPackagingContributorPlugin.getDefault().cleanUpDebugUtility( projectName, outputFolderPath );

		// When cleanup removed nothing, the off-device state is recorded instead: the node is
		// added and persisted before writeFile puts it under the output folder.
		if(!wasDebugUtilityRemoved)
		{
			CreateXMLUtility.getInstance().addDataNode( "on_device", "false" );
			CreateXMLUtility.getInstance().persistDataNodes();
			CreateXMLUtility.getInstance().writeFile( outputFolderPath );
			
		}
		}
		
		return null;

	}

	/**
	 * The handler always reports itself enabled and handled, and listener registration does
	 * nothing, so it never signals a state change.
	 */
	public boolean isEnabled()
	{
		return true;

	}

	public boolean isHandled()
	{
		return true;

	}

	public void removeHandlerListener( IHandlerListener handlerListener )
	{

	}

}
