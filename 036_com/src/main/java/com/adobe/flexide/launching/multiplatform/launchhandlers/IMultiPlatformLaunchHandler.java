package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Launch handler for multi-platform projects.
 */


public interface IMultiPlatformLaunchHandler extends ILaunchHandler
{	
	/**
	 * Returns if application data can be cleared for this launch handler. 
	 * @return True or false based on whether application should be cleared or not. 
	 */
	public boolean canClearApplicationData();
	
	/**
	 * Returns the list of devices that this launch handler supports.
	 */
	public IDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor progressMonitor) throws CoreException;
		
	/**
	 * Returns if device launch for this launch handler. 
	 */
	public boolean isLaunchOnDevice();
	
	/**
	 * Returns if the debug connection is reversed or not. Basically,
	 * do we connect from device to desktop. For simulated launches, we do
	 * not reverse the connection, while for devices, we do. 
	 * 
	 * @return true if the handler is using a reverse connection
	 */
	public boolean isDebugConnectionReversed();
	
	/**
	 * Return the starting port that the debug daemon will listen to connections from.
	 */
	public int getDebugPort();
}
