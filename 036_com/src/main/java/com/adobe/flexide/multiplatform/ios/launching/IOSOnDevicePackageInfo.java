/*
 * Holds the IPA path, app name and launch progress monitor. The iOS launch handler builds it once
 * per launch and passes it as the data argument to its status handlers; its fields are set only in
 * the constructor.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Info passed from the launch handler to the status handlers.
 */
public class IOSOnDevicePackageInfo 
{
	private IPath fPackagePath;
	private String fAppName;
	private IProgressMonitor fProgressMonitor;
	
	public IOSOnDevicePackageInfo(IPath packagePath, String appName, IProgressMonitor monitor)
	{
		fPackagePath = packagePath;
		fAppName = appName;
		fProgressMonitor = monitor;
	}
	
	public IPath getPackagePath()
	{
		return fPackagePath;
	}
	
	public String getAppName()
	{
		return fAppName;
	}
	
	public IProgressMonitor getProgressMonitor()
	{
		return fProgressMonitor;
	}
}
