/*
 * Contract for extensions registered at the launch hook extension point. Each hook's launch method
 * receives a host, AIR launch information, the launch mode, the Flex configuration and a progress
 * monitor, and returns a boolean result.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;

import flash.tools.debugger.AIRLaunchInfo;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILaunchHook
{
	public final String LAUNCHHOOK_CLASS = "class"; //$NON-NLS-1$
	public final String LAUNCHHOOK_PROVIDER = "provider"; //$NON-NLS-1$
	
	/**
	 * The extension point for launching hooks
	 */
	public final String LAUNCHHOOK_EXTENSION_POINT = "com.adobe.flexide.launching.launchHook"; //$NON-NLS-1$

	public boolean launch(String host, AIRLaunchInfo launchInfo, LaunchMode launchMode, final IFlexLaunchConfiguration flexLaunchConfig, 
			final IProgressMonitor monitor);
	
}
