package com.adobe.flexide.multiplatform.ios;

import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;

import org.eclipse.core.runtime.IPath;

/**
 * Changes the iOS settings of a mobile build target.
 */
public class IOSMutableBuildTargetSettingsWrapper extends IOSBuildTargetSettingsWrapper
{
	public IOSMutableBuildTargetSettingsWrapper(IMutableMultiPlatformBuildTargetSettings settings)
	{
		super(settings);
	}

	/**
	 * The cast holds because the only constructor takes mutable settings. The portable form keeps
	 * forward slashes on every system. A null path is stored as null, which the getter reads as an
	 * empty path.
	 */
	public void setProvisioningPath(IPath path)
	{
		((IMutableMultiPlatformBuildTargetSettings)settings).setStringSetting(ATTR_PROVISIONING_FILE,
				path != null ? path.toPortableString() : null);
	}

	/**
	 * Stores name(), the form getReleasePackageType matches.
	 */
	public void setReleasePackageType(IOSPackageType packageType)
	{
		((IMutableMultiPlatformBuildTargetSettings)settings).setStringSetting(ATTR_RELEASE_PACKAGE_TYPE,
				packageType != null ? packageType.name() : null);
	}
}
