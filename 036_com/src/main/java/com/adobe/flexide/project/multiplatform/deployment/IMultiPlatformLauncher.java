package com.adobe.flexide.project.multiplatform.deployment;

import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Performs application launch to a specified device.
 *
 */
public interface IMultiPlatformLauncher
{
	/**
	 * Launch the application on an actual device or emulator.
	 * @throws CoreException
	 */
	void launch(IMultiPlatformActionScriptProject project, String target, IDevice device, IProgressMonitor monitor) throws CoreException;
}
