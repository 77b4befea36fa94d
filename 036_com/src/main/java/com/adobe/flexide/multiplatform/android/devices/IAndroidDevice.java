package com.adobe.flexide.multiplatform.android.devices;

import com.adobe.flexide.project.multiplatform.devices.IDevice;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public interface IAndroidDevice extends IDevice
{
	
	/**
	 * Is the device an emulator?
	 * @return
	 */
	 public boolean isEmulator();
	 
	 /** 
	  * Answers whether the device is available. Returns
	  * 'true' if the device is online.
	  */
	 public boolean getStatus();
	 
	 /**
	  * Gets the AIR version of the device.
	  * @return
	  */
	 public Version getAIRVersion();
	 
	 /**
	  * Gets the OS version of the device.
	  * @return
	  */
	 public String getOSVersion();
	 
	 /**
	  * Verifies whether the device is suitable for execution.
	  *
	  * @return
	  */
	 public IStatus validate();
}
