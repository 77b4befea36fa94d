package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Performs application deployment to a specified device.
 *
 */
public interface IMultiPlatformDeployer
{
	
	/**
	 * Deploy the application to a target.
	 * 
	 * @throws CoreException
	 */
	void deploy(IMultiPlatformActionScriptProject project, IPath appPackage, String target, IDevice device, boolean update, IProgressMonitor monitor) throws CoreException;
	
}
