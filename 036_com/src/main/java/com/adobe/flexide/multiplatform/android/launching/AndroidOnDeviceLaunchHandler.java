/*
 * Launch handler that targets physical Android devices, built on the parent's adb launch support.
 * getDevices asks the device finder for physical devices. getDevice returns a lone device that
 * validates OK directly. It prompts through an Eclipse status handler when that device has a
 * warning, or when the list is empty, holds several devices or holds one with an error. It throws
 * when no selection handler is registered. A localhost-server warning follows a passing parent
 * pre-launch check, and no child handler selection is kept.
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
public class AndroidOnDeviceLaunchHandler extends ADBLaunchHandler implements IMultiPlatformLaunchHandler2
{
	/**
	 * Fixed identifier for the launch framework; getName supplies the localized label instead.
	 */
	private static final String ID = "com.adobe.flexide.multiplatform.android.launching.AndroidOnDeviceLaunchHandler"; //$NON-NLS-1$
	private String parentClass;
	
	public String getId()
    {
        return ID;
    }
	
	@Override
    public String getName()
	{
		return Messages.getString("AndroidOnDeviceLaunchHandler.Name"); //$NON-NLS-1$
	}
	
	@Override
    public IAndroidDevice[] getDevices(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException 
	{
	    // device type 1 (physical device), execution target 3
	    return new AndroidDeviceFinder(project).getDevices(1, 3, monitor);
	}
	
	@Override
	public IAndroidDevice getDevice(IMultiPlatformActionScriptProject project, IProgressMonitor monitor) throws CoreException
	{
		IAndroidDevice[] devices = getDevices(project, monitor);
		
		// Cancelled while searching: no device is returned and no prompt is shown.
		if (monitor.isCanceled())
		{
			return null;
		}
		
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
					// The warning handler's answer is cast to Boolean. False stops the launch by
					// returning null.
					Boolean continueLaunch = (Boolean) prompter.handleStatus(AndroidLaunchStatus.DEVICE_HAS_WARNING, devices[0]);
					if (!continueLaunch.booleanValue())
					{
						return null;
					}
				}
				
				// Also reached when no warning handler is registered, so the device is then used
				// without asking.
				return devices[0];
			}
		}
		
		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AndroidLaunchStatus.SELECT_TARGET_DEVICE);
		if (prompter != null)
		{
			// Passes false here, where the emulator handler passes true. The handler's answer is
			// returned directly as the device.
			return (IAndroidDevice) prompter.handleStatus(AndroidLaunchStatus.SELECT_TARGET_DEVICE, new AndroidSelectDeviceInfo(project, devices, false));
		}
		
	    // Thrown only when no handler for the selection status is registered.
	    throw AndroidPlugin.createCoreException(Messages.getString("ADBLaunchHandler.DetermineDeviceFailed"), null); //$NON-NLS-1$
	}

	@Override
	public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
	{
		boolean check = super.preLaunchCheck(launchConfiguration, launchMode, monitor);
		if (check)
		{
			LaunchingUtils.warnLocalHostServer( launchConfiguration );
		}
		return check;
	}
	
	public boolean isDebugConnectionReversed()
	{
		// A positive inherited debugPort means the connection is reversed. 0 or a negative value
		// means it is not.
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
     * Ignored: no child selection is kept, which matches the null returned by the getter.
     */
    public void setSelectedLaunchHandlerName(String launchHandlerName) {
        return;
    }

    public String getSelectedLaunchHandlerName() {
        return null;
    }
    
    /**
     * There is no child to defer to, so this handler's own mode rules decide.
     */
    public boolean isSelectedHandlerEnabledForLaunchMode( String mode )
    {
        //used by launch configuration to determine if a run/debug icon should be enabled
        return isEnabledForLaunchMode( mode );
    }
}
