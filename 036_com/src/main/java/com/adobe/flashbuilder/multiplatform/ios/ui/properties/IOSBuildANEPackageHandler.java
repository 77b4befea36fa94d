package com.adobe.flashbuilder.multiplatform.ios.ui.properties;

import com.adobe.flexbuilder.project.ui.utils.ANE.AbstractANEPackageHandler;

import org.eclipse.core.runtime.Platform;

/**
 * Packaging handler for the iOS platform: native SDK packaging is refused only when the IDE runs
 * on Windows.
 */
public class IOSBuildANEPackageHandler extends AbstractANEPackageHandler 
{
	@Override
	public String getPlatformId() {
		return "com.adobe.flexide.multiplatform.ios.platform"; //$NON-NLS-1$
	}

	@Override
	public boolean isNativeSDKPackagingSupported() 
	{
		// It's supported on every platform, except Windows
		
		if (Platform.OS_WIN32.equals(Platform.getOS()))
			return false;
		else			
			return true;
	}


	@Override
	public boolean isNativeSDKFolderPathUsageValid(String nativeLibraryFolderPath) 
	{
		// Packaging ANE with iOS native code is not allowed on Windows
		if (nativeLibraryFolderPath != null && nativeLibraryFolderPath.trim().length()>0 &&
			Platform.OS_WIN32.equals(Platform.getOS()))
			return false;
		
		// An empty, blank or null folder path is always accepted, even on Windows.
		return true;
	}
}
