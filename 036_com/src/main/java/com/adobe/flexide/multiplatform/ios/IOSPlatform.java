package com.adobe.flexide.multiplatform.ios;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.multiplatform.ios.exportrelease.IOSExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.AbstractPlatform;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Apple iOS platform of mobile projects. Its build target settings (provisioning profile,
 * release package type) are read through IOSBuildTargetSettingsWrapper.
 */
public class IOSPlatform extends AbstractPlatform
{
	public static final String IOS_PLATFORM_ID = "com.adobe.flexide.multiplatform.ios.platform"; //$NON-NLS-1$

	/** Height of the status bar. */
	private static final int DEVICE_CHROME_HEIGHT_DELTA = 20;
	/**
	 * No side chrome, so the width delta is 0 in both orientations.
	 */
	private static final int DEVICE_CHROME_WIDTH_DELTA = 0;

	private static final String NATIVE_EXTENSION_PLATFORM = "iPhone-ARM"; //$NON-NLS-1$

	/** The device families IOSPlatformSpecificSettingsUI offers by default: iPhone/iPod Touch and iPad. */
	private static final String[] ALL_DEVICE_FAMILIES = { "1", "2" }; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public String getName()
	{
		return Messages.getString("IOSPlatform.Name"); //$NON-NLS-1$
	}

	@Override
	public String getPlatformId()
	{
		return IOS_PLATFORM_ID;
	}

	@Override
	public String getShortName()
	{
		return "iOS"; //$NON-NLS-1$
	}

	@Override
	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings)
	{
		// No provisioning profile or release package type until the user picks them.
	}

	@Override
	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings)
	{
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

	/**
	 * Landscape uses the same deltas as portrait: the status bar takes 20 in both.
	 */
	@Override
	public int getDeviceChromeHeightDeltaLandscape()
	{
		return DEVICE_CHROME_HEIGHT_DELTA;
	}

	@Override
	public int getDeviceChromeWidthDeltaLandscape()
	{
		return DEVICE_CHROME_WIDTH_DELTA;
	}

	@Override
	public Set<String> getBuildAutoExcludeExtensions()
	{
		// A single entry, the package extension, so built .ipa files are excluded.
		Set<String> excludeExtensions = new HashSet<String>(1);
		excludeExtensions.add(getPackageExtension());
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
		// Null, not an empty list, in line with hasPlatformSpecificLibraries returning false.
		return null;
	}

	@Override
	public IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings)
	{
		// No iOS checks of project settings; always OK.
		return Status.OK_STATUS;
	}

	@Override
	public boolean validateFileName(String fileName)
	{
		// fileName must not be null. An empty name, or one with / \ : < > | or &, is rejected:
		// "a&b" fails, "My App.v2" passes; spaces and dots are allowed.
		int length = fileName.length();
		if (length == 0)
			return false;
		for (int i = 0; i < length; i++)
		{
			char c = fileName.charAt(i);
			if (c == '/' || c == '\\' || c == ':' || c == '<' || c == '>' || c == '|' || c == '&')
				return false;
		}
		return true;
	}

	@Override
	public IMultiPlatformExportReleaseHandler getExportReleaseHandler()
	{
		// A new handler on each call.
		return new IOSExportReleaseHandler();
	}

	@Override
	public String getPackageExtension()
	{
		return "ipa"; //$NON-NLS-1$
	}

	@Override
	public Object getDefaultAdditionalSettingsData()
	{
		// The shared array itself is returned; changing its elements changes the default for every
		// later caller.
		return ALL_DEVICE_FAMILIES;
	}

	/**
	 * iOS has no permissions to write; the device families chosen in IOSPlatformSpecificSettingsUI
	 * (or the default) go into the descriptor's iPhone/InfoAdditions as UIDeviceFamily, unless
	 * InfoAdditions already holds text.
	 */
	@Override
	public IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter appXmlModelWriter, List<IPlatformPermissions> permissions, Object additionalSettings)
	{
		// Any other settings object, null included, writes nothing and still returns OK.
		if (!(additionalSettings instanceof String[]))
			return Status.OK_STATUS;
		Element iPhone = appXmlModelWriter.getOrCreateTag(appXmlModelWriter.getRootElement(), "iPhone"); //$NON-NLS-1$
		Element infoAdditions = appXmlModelWriter.getOrCreateTag(iPhone, "InfoAdditions"); //$NON-NLS-1$
		// Only a CDATA child stops the write; a plain text child does not. A second run therefore
		// adds no second block.
		for (Node child = infoAdditions.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.CDATA_SECTION_NODE)
				return Status.OK_STATUS;
		}
		// Example: { "1", "2" } gives
		// <key>UIDeviceFamily</key><array><string>1</string><string>2</string></array>. Values are
		// appended as given.
		StringBuilder families = new StringBuilder("<key>UIDeviceFamily</key><array>"); //$NON-NLS-1$
		for (String family : (String[])additionalSettings)
			families.append("<string>").append(family).append("</string>"); //$NON-NLS-1$ //$NON-NLS-2$
		families.append("</array>"); //$NON-NLS-1$
		// Added as one CDATA section, so the markup stays text in the DOM and is not parsed into
		// elements.
		infoAdditions.appendChild(appXmlModelWriter.getDocument().createCDATASection(families.toString()));
		return Status.OK_STATUS;
	}

	@Override
	public String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String id)
	{
		String url = "http://www.adobe.com/go/".concat(id); //$NON-NLS-1$
		// The id is appended to the fixed base address and the result is then localized.
		return LocalizationUtil.localizeGoURL(url);
	}

	@Override
	public String getNativeExtensionPlatformName()
	{
		// Always the lower-case form of the constant: iphone-arm.
		return NATIVE_EXTENSION_PLATFORM.toLowerCase();
	}

	@Override
	public boolean doesSupportMultiplePlatformNames()
	{
		return false;
	}

	@Override
	public String[] getMultipleNativeExtensionPlatformNames()
	{
		// Null, in line with doesSupportMultiplePlatformNames returning false.
		return null;
	}
}
