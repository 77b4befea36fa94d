/*
 * Reads and writes two boolean iOS launch attributes: whether to package for the device and
 * whether to use quick packaging.
 */
package com.adobe.flexide.multiplatform.ios.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSLaunchConfiguration extends MultiPlatformLaunchConfiguration 
{
	protected static final String ATTR_PACKAGE_FOR_ON_DEVICE = "com.adobe.flexbuilder.debug.ATTR_PACKAGE_FOR_ON_DEVICE"; //$NON-NLS-1$
	protected static final String ATTR_QUICK_PACKAGING = "com.adobe.flexbuilder.debug.ATTR_QUICK_PACKAGING"; //$NON-NLS-1$
	
	public IOSLaunchConfiguration(ILaunchConfiguration launchConfiguration) 
	{
		super(launchConfiguration);
	}
	
	public boolean isPackageApplication()
	{
		try
		{
			// Defaults to true when the attribute is unset; a read failure is only logged and also
			// yields true.
			return getLaunchConfiguration().getAttribute(ATTR_PACKAGE_FOR_ON_DEVICE, true);
		}
		catch(CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage());
		}
		return true;
	}
	
	/**
	 * Both setters cast the wrapped configuration to a working copy. They may only be called on a
	 * configuration opened for editing, or a ClassCastException results.
	 */
	public void setPackageApplication(boolean shouldPackage)
	{
		((ILaunchConfigurationWorkingCopy)getLaunchConfiguration()).setAttribute(ATTR_PACKAGE_FOR_ON_DEVICE, shouldPackage);
		
	}
	
	public boolean isQuickPackaging()
	{
		try
		{
			// Defaults to false, both when unset and on a logged read failure. The launch handler
			// reads it to choose the interpreter package types and to skip the
			// packaging-in-progress prompt.
			return getLaunchConfiguration().getAttribute(ATTR_QUICK_PACKAGING, false);
		}
		catch(CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage());
		}	
		
		return false;
	}
	
	public void setQuickPackaging(boolean isQuickPackage)
	{
		((ILaunchConfigurationWorkingCopy)getLaunchConfiguration()).setAttribute(ATTR_QUICK_PACKAGING, isQuickPackage);
	}
}
