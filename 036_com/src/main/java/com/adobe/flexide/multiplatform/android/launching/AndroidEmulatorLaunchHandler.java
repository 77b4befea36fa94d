/*
 * Launch handler that targets Android emulators, built on the adb launch behaviour of its parent.
 * getDevices asks the device finder for emulators, and getDevice narrows that list to one. A
 * single device that validates OK is returned at once. A device with a warning, an empty list or
 * several devices leads to a prompt through a registered Eclipse status handler. It throws when no
 * selection handler is registered. It keeps no selected child handler, so the selection methods
 * only satisfy the multi-platform launch interface.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.LaunchingUtils;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.multiplatform.android.devices.AndroidDeviceFinder;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.android.internal.AndroidPlugin;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;

@SuppressWarnings("restriction")
public class AndroidEmulatorLaunchHandler extends ADBLaunchHandler implements IMultiPlatformLaunchHandler2
{
    /**
     * Fixed identifier returned by getId, separate from the localized display name from getName.
     */
    private static final String ID = "com.adobe.flexide.multiplatform.android.launching.AndroidEmulatorLaunchHandler"; //$NON-NLS-1$
    private String parentClass;

	@Override
    public String getName()
	{
		return Messages.getString("AndroidEmulatorLaunchHandler.Name"); //$NON-NLS-1$
	}

	@Override
    public IAndroidDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException
	{
		// device type 2 (emulator), execution target 3
		return new AndroidDeviceFinder(project).getDevices(2, 3, monitor);
	}

	public String getId()
    {
        return ID;
    }
	
	@Override
	public IAndroidDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException
	{
		IAndroidDevice[] devices = getDevices(project, monitor);
		
		// A cancelled device search returns null before any prompt is shown.
		if (monitor.isCanceled())
		{
			return null;
		}
		
		// Only a lone device is picked automatically. A lone device whose status is an error falls
		// through to the selection prompt, just like an empty or multi-device list.
		if (devices != null && devices.length == 1)
		{
			IStatus status = devices[0].validate();
			if (status.isOK())
			{
				return devices[0];
			}
			else if (status.getSeverity() == IStatus.WARNING)
			{
				IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AndroidLaunchStatus.DEVICE_HAS_WARNING);
				if (prompter != null)
				{
					// The cast requires the warning handler to answer with a Boolean. False aborts
					// with null.
					Boolean continueLaunch = (Boolean) prompter.handleStatus(AndroidLaunchStatus.DEVICE_HAS_WARNING, devices[0]);
					if (!continueLaunch.booleanValue())
					{
						return null;
					}
				}
				
				// Also reached when no warning handler is registered, so the warned device is then
				// used without asking.
				return devices[0];
			}
		}
		
		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AndroidLaunchStatus.SELECT_TARGET_DEVICE);
		if (prompter != null)
		{
			// Passes true here, where the on-device handler passes false. Whatever the handler
			// returns is used as the device.
			return (IAndroidDevice) prompter.handleStatus(AndroidLaunchStatus.SELECT_TARGET_DEVICE, new AndroidSelectDeviceInfo(project, devices, true));
		}
		
	    // Reached only when no handler for the selection status is registered.
	    throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.DetermineDeviceFailed"), null); //$NON-NLS-1$
	}
	
	@Override
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
	{
		// The localhost-server warning is raised only after the parent's checks pass.
		boolean check =  super.preLaunchCheck(launchConfiguration, launchMode, monitor);
		if (check)
		{
			LaunchingUtils.warnLocalHostServer( launchConfiguration );
		}
		return check;
	}

	/**
	 * A positive debugPort, inherited from the parent, means the debug connection is reversed. 0
	 * or a negative value means it is not.
	 */
	public boolean isDebugConnectionReversed()
	{
		if(debugPort >0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

    public void setParentClass(String parentClass) {
        this.parentClass = parentClass;
    }
    public String getParentClass() {
        return parentClass;
    }

    /**
     * No-op: the name is not stored, and the getter below returns null.
     */
    public void setSelectedLaunchHandlerName(String launchHandlerName) {
    }
    public String getSelectedLaunchHandlerName() {
        return null;
    }

    /**
     * With no selected child, the handler's own mode check decides.
     */
    public boolean isSelectedHandlerEnabledForLaunchMode(String mode) {
        //used by launch configuration to determine if a run/debug icon should be enabled
        return isEnabledForLaunchMode(mode);
    }
}
