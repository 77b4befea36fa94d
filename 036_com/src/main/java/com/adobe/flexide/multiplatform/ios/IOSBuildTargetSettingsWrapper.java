package com.adobe.flexide.multiplatform.ios;

import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The iOS settings of a mobile build target: the provisioning profile and the kind of package a
 * release build makes. They are kept as settings of the build target.
 */
public class IOSBuildTargetSettingsWrapper
{
	/**
	 * IOSMutableBuildTargetSettingsWrapper writes the same keys; after renaming one, values stored
	 * under the old key are no longer read.
	 */
	protected static final String ATTR_PROVISIONING_FILE = "provisioningFile"; //$NON-NLS-1$
	protected static final String ATTR_RELEASE_PACKAGE_TYPE = "releasePackageType"; //$NON-NLS-1$

	/**
	 * The kinds of iOS package; toString gives the packager's target name.
	 */
	public enum IOSPackageType
	{
		TEST("ipa-test"), //$NON-NLS-1$
		DEBUG("ipa-debug"), //$NON-NLS-1$
		ADHOC("ipa-ad-hoc"), //$NON-NLS-1$
		APPSTORE("ipa-app-store"), //$NON-NLS-1$
		TEST_INTERPRETER("ipa-test-interpreter"), //$NON-NLS-1$
		DEBUG_INTERPRETER("ipa-debug-interpreter"); //$NON-NLS-1$

		private final String target;

		private IOSPackageType(String target)
		{
			this.target = target;
		}

		/**
		 * The setting stores name(), not this text, and getReleasePackageType matches on name();
		 * the two forms must not be mixed.
		 */
		public String toString()
		{
			return target;
		}
	}

	protected final IMultiPlatformBuildTargetSettings settings;

	public IOSBuildTargetSettingsWrapper(IMultiPlatformBuildTargetSettings settings)
	{
		this.settings = settings;
	}

	/**
	 * @return the provisioning profile (an empty path when none is set)
	 */
	public IPath getProvisioningPath()
	{
		String path = settings.getStringSetting(ATTR_PROVISIONING_FILE);
		// Never null: a missing setting gives an empty path.
		return new Path(path != null ? path : ""); //$NON-NLS-1$
	}

	/**
	 * @return the kind of package a release build makes, or null when none is chosen
	 */
	public IOSPackageType getReleasePackageType()
	{
		String type = settings.getStringSetting(ATTR_RELEASE_PACKAGE_TYPE);
		if (type == null)
			return null;
		for (IOSPackageType packageType : IOSPackageType.values())
		{
			// Matches the constant name (ADHOC), not the target text (ipa-ad-hoc),
			// case-sensitively; an unknown stored value gives null, as no value does.
			if (packageType.name().equals(type))
				return packageType;
		}
		return null;
	}
}
