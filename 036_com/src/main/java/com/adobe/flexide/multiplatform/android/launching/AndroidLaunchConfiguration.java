/*
 * Wraps an Eclipse launch configuration to read and write Android-specific attributes: whether to
 * deploy on a device, which debugging method to use, and the selected child launch handler. Reads
 * fall back to defaults when an attribute is missing or cannot be read. Writes cast the wrapped
 * configuration to ILaunchConfigurationWorkingCopy, so they need a working copy.
 */
package com.adobe.flexide.multiplatform.android.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class AndroidLaunchConfiguration extends MultiPlatformLaunchConfiguration
{
	protected static final String ATTR_DEPLOY_ON_DEVICE = "com.adobe.flexbuilder.debug.ATTR_DEPLOY_ON_DEVICE"; //$NON-NLS-1$
	protected static final String ATTR_DEVICE_DEBUG_METHOD = "com.adobe.flexbuilder.debug.ATTR_DEVICE_DEBUG_METHOD"; //$NON-NLS-1$

    public AndroidLaunchConfiguration(ILaunchConfiguration launchConfiguration)
    {
        super(launchConfiguration);
    }
    
    public boolean isDeployOnDevice()
    {
    	try
        {
    		// Defaults to true when the attribute was never set. A read failure is logged and also
    		// yields true.
    		return this.getLaunchConfiguration().getAttribute(ATTR_DEPLOY_ON_DEVICE, true);
        }
        catch (CoreException e)
        {
        	GlobalLog.log(e.getLocalizedMessage());
        	return true;
        }
    }
    
    public AndroidDeviceDebuggingMethod getDeviceDebuggingMethod()
    {
    	try
        {
    		// The method is stored as the enum constant's name and turned back by valueOf. For
    		// example, the default "USB_DEBUGGING" gives USB_DEBUGGING.
    		String debugMethod = this.getLaunchConfiguration().getAttribute(ATTR_DEVICE_DEBUG_METHOD, AndroidDeviceDebuggingMethod.USB_DEBUGGING.name());
    		return AndroidDeviceDebuggingMethod.valueOf(debugMethod);
        }
        catch (CoreException e)
        {
        	GlobalLog.log(e.getLocalizedMessage());
        	return AndroidDeviceDebuggingMethod.USB_DEBUGGING;
        }
    }
    
    /**
     * Stores name() so that getDeviceDebuggingMethod can restore the constant with valueOf.
     */
    public void setDeviceDebuggingMethod(AndroidDeviceDebuggingMethod debugMethod)
    {
    	((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_DEVICE_DEBUG_METHOD, debugMethod.name());
    }

    public void setDeployOnDevice(boolean shouldDeploy)
    {
    	((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute(ATTR_DEPLOY_ON_DEVICE, shouldDeploy);
    }
    
    /**
     * Stores the child handler ID as a plain string attribute under the selected-child key.
     */
    public void setSelectedChildLaunchHandlerID(String launchHandlerID) {
        ((ILaunchConfigurationWorkingCopy)this.getLaunchConfiguration()).setAttribute("com.adobe.flexbuilder.debug.ATTR_SELECTED_CHILD", launchHandlerID); //$NON-NLS-1$
    }
}
