/*
 * Describes the Android build target of a multi-platform ActionScript project. It supplies fixed
 * identifiers, default and upgraded settings, simulator chrome offsets, the "apk" package
 * extension and file-name checks. Descriptor writing and app XML validation are handed to the
 * shared AndroidPlatformManager. When descriptor writing needs both color depth and permissions,
 * their statuses are merged into one result.
 */
package com.adobe.flexide.multiplatform.android;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloConstants;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.multiplatform.android.exportrelease.AndroidExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.AbstractPlatform;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform3;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class AndroidPlatform extends AbstractPlatform implements IPlatform3
{
	public static final String ANDROID_PLATFORM_ID = "com.adobe.flexide.multiplatform.android.platform"; //$NON-NLS-1$

	/**
	 * Current settings schema version; onProjectLoaded raises any lower stored value to this one.
	 */
	public static final int ANDROID_SETTINGS_VERSION = 1;
	public static final String ANDROID_SETTINGS_VERSION_KEY = "androidSettingsVersion"; //$NON-NLS-1$
	public static final String AIR_DOWNLOAD_URL_KEY = "airDownloadURL"; //$NON-NLS-1$
	
	private static final int DEVICE_CHROME_HEIGHT_DELTA = 38;
	private static final int DEVICE_CHROME_WIDTH_DELTA = 0;
	/**
	 * Landscape deltas reuse the portrait constants, so changing a portrait value also changes
	 * landscape.
	 */
	private static final int DEVICE_CHROME_HEIGHT_DELTA_LANDSCAPE = DEVICE_CHROME_HEIGHT_DELTA;
	private static final int DEVICE_CHROME_WIDTH_DELTA_LANDSCAPE = DEVICE_CHROME_WIDTH_DELTA;


	/**
	 * Stored in mixed case but reported through getNativeExtensionPlatformName as "android-arm".
	 */
	private static final String NATIVE_EXTENSION_PLATFORM = "Android-ARM"; //$NON-NLS-1$

	@Override
	public String getName()
	{
		return Messages.getString("AndroidPlatform.Name"); //$NON-NLS-1$
	}

	@Override
	public String getPlatformId()
	{
		return ANDROID_PLATFORM_ID;
	}

	@Override
	public String getShortName()
	{
		return "Android"; //$NON-NLS-1$
	}

	@Override
	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings)
	{
		// Stamps new settings with the current version so onProjectLoaded leaves them unchanged,
		// and sets the download URL entry to an empty string rather than leaving it unset.
		settings.setIntSetting(ANDROID_SETTINGS_VERSION_KEY, ANDROID_SETTINGS_VERSION);
		settings.setStringSetting(AIR_DOWNLOAD_URL_KEY, ""); //$NON-NLS-1$
	}
        
        @Override
        public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings)
        {
            // Only raises the version: a stored 0 becomes 1, while a stored 1 or higher is left as
            // is and never lowered.
            Integer settingsVersion = settings.getIntSetting(ANDROID_SETTINGS_VERSION_KEY);
            
            if (settingsVersion < ANDROID_SETTINGS_VERSION)
                settings.setIntSetting(ANDROID_SETTINGS_VERSION_KEY, ANDROID_SETTINGS_VERSION);
        }

	@Override
	public int getDeviceChromeHeightDelta()
	{
		return DEVICE_CHROME_HEIGHT_DELTA;
	}

	@Override
	public int getDeviceChromeWidthDelta()
	{
		return DEVICE_CHROME_WIDTH_DELTA;
	}

	@Override
	public int getDeviceChromeHeightDeltaLandscape()
	{
		return DEVICE_CHROME_HEIGHT_DELTA_LANDSCAPE;
	}

	@Override
	public int getDeviceChromeWidthDeltaLandscape()
	{
		return DEVICE_CHROME_WIDTH_DELTA_LANDSCAPE;
	}

	@Override
	public Set<String> getBuildAutoExcludeExtensions()
	{
		// A fresh set is built on every call, so a caller that edits it cannot affect later
		// callers; capacity 1 fits the single entry.
		Set<String> excludeExtensions = new HashSet<String>(1);

		excludeExtensions.add("apk"); //$NON-NLS-1$

		return excludeExtensions;
	}
	
	@Override
	public boolean hasPlatformSpecificLibraries()
	{
		return false;
	}

	@Override
	public List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings context)
	{
		// Returning null matches hasPlatformSpecificLibraries reporting false.
		return null;
	}
	
	@Override
	public IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings)
	{
		return Status.OK_STATUS;
	}
	
	@Override
	public boolean validateFileName(String fileName)
	{
		// A null name throws NullPointerException here, and an empty name is rejected on the next
		// line.
		int length = fileName.length();
		
		if (length == 0)
			return false;
		
		// make sure none of the characters are invalid ('/', ':', '\', '<', '>', '|' and '&')
		for (int i = 0; i < length; i++)
		{
			char c = fileName.charAt(i);
			
			// Characters are checked one at a time: "my:app" fails at ':', while "my app" passes
			// because spaces are not tested.
			if (c == '/' || c == '\\' || c == ':' || c == '<' || c == '>' || c == '|' || c == '&')
				return false;
		}
		
		return true;
	}

	@Override
	public IMultiPlatformExportReleaseHandler getExportReleaseHandler()
	{
		// Each call returns a new handler instance, so no handler state is shared between calls.
		return new AndroidExportReleaseHandler();
	}

	@Override
	public String getPackageExtension()
	{
		return "apk"; //$NON-NLS-1$
	}

	@Override
	public Object getDefaultAdditionalSettingsData()
	{
		return null;
	}

	@Override
	public IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter appXmlModelWriter, List<IPlatformPermissions> permissions, Object additionalSettings)
	{
		AndroidPlatformManager manager = AndroidPlatformManager.getManager();
		
		// Color depth is written only for IApolloProject projects whose AIR SDK is version 3 or
		// later; with AIR 2.7, or a null SDK version, only permissions are written.
		boolean isColorDepthNeeded = project instanceof IApolloProject;
		
		Version sdkVersion = project.getAirSDKVersion();

		if (sdkVersion != null)
			isColorDepthNeeded = isColorDepthNeeded && sdkVersion.compareTo(IApolloConstants.AIR_VERSION_3) >= 0;
		else
			isColorDepthNeeded = false;
		
		IStatus statusDepth = Status.OK_STATUS;
		
		if (isColorDepthNeeded)
			statusDepth = manager.writeColorDepth(appXmlModelWriter);
		
		// Permissions are written in every case, after the color depth step when that step runs.
		IStatus statusPermissions = manager.writePermissions(appXmlModelWriter, permissions);
		
		// When no color depth was written, the permission status is returned unchanged.
		if (!isColorDepthNeeded)
			return statusPermissions;
			
		// Failure messages are joined with a blank line when both steps fail, then re-wrapped as
		// an error status; if both succeed, the OK permission status is returned.
		StringBuilder messages = new StringBuilder();
		boolean isErr = false;
		
		if (!statusDepth.isOK())
		{
			messages.append(statusDepth.getMessage());
			isErr = true;
		}
		
		if (!statusPermissions.isOK())
		{
			if (isErr)
				messages.append("\n\n"); //$NON-NLS-1$
			else
				isErr = true;
			
			messages.append(statusPermissions.getMessage());
		}
		
		if (isErr)
			return FlexProjectCore.createErrorStatus(messages.toString(), null);
		else
			return statusPermissions;
	}
	
	@Override
	public String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String id)
	{
		// The help id is appended to a fixed base address, and the result is passed through the
		// localization helper.
		String url = "http://www.adobe.com/go/".concat(id); //$NON-NLS-1$
		return LocalizationUtil.localizeGoURL(url);
	}
	
	@Override
	public String getNativeExtensionPlatformName()
	{
		// the platform name is returned in lower case
		return NATIVE_EXTENSION_PLATFORM.toLowerCase();
	}

	@Override
	public boolean doesSupportMultiplePlatformNames()
	{
		// Because this returns false, getMultipleNativeExtensionPlatformNames returns null and the
		// single lowercase name is the one to use.
		return false;
	}
	
	@Override
	public String[] getMultipleNativeExtensionPlatformNames()
	{
		return null;
	}
	
	@Override
	public void validateAppXml(IMultiPlatformActionScriptProject project, IFile application, IApolloXMLBuilderContext2 context)
	{
		// Validation is wholly delegated; any problems go through the manager into the given
		// builder context.
		AndroidPlatformManager manager = AndroidPlatformManager.getManager();
		
		manager.validateAppXml(project, application, context);
	}
}
