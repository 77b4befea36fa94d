/*
 * Carries the project, the candidate Android devices and an emulator flag when a launch is being
 * prepared. All values are set once in the constructor and the getters return them unchanged,
 * including the same device array.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

/**
 * The launch-prep info for android
 *
 */
public class AndroidSelectDeviceInfo
{
	private IMultiPlatformActionScriptProject fProject;
	private IAndroidDevice[] fDevices;
	/**
	 * Tells whether the devices describe an emulator launch.
	 */
	private boolean fIsEmulator;
	public AndroidSelectDeviceInfo(IMultiPlatformActionScriptProject project,IAndroidDevice[] devices,
			boolean isEmulator)
	{
		fProject = project;
		fDevices = devices;
		fIsEmulator = isEmulator;
	}
	
	public IMultiPlatformActionScriptProject getProject()
	{
		return fProject;
	}
	
	public IAndroidDevice[] getDevices()
	{
		return fDevices;
	}
	
	public boolean isEmulator()
	{
		return fIsEmulator;
	}
}
