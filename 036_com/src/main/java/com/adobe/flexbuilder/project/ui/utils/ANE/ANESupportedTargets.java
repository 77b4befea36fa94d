/*
 * Records which targets a native extension supports and answers questions about them.
 * addSupportedTargetInfo creates the list on first use, and each reader treats a null list as
 * empty. For build-target questions, the id is first mapped through
 * AneUtils.getNativeExtensionPlatformName. The list is then searched in insertion order, and the
 * first entry that reports support for application bundling is used. For display, the BUILDPATH
 * context shows the entries as tree children; any other context shows one yes/no line for the
 * current platform.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;

import com.adobe.flexbuilder.project.ui.utils.ANE.ANEpathControl.DisplayContext;

public class ANESupportedTargets implements IANEDataContributor {
	/**
	 * Stays null until the first addSupportedTargetInfo call; clone copies the null as is.
	 */
	private ArrayList<ANESupportedTargetInfo> supportedTargets;

	/**
	 * Only the setter changes this flag, and clone copies it; nothing here derives it from the
	 * list.
	 */
	private boolean unSupportedTargetPresent = false;

	public boolean isUnSupportedTargetPresent() {
		return unSupportedTargetPresent;
	}

	public void setUnSupportedTargetPresent(boolean unSupportedTargetPresent) {
		this.unSupportedTargetPresent = unSupportedTargetPresent;
	}

	/**
	 * The copy gets a new list holding each entry's own clone(), so the copy and the original do
	 * not share the list itself.
	 */
	public ANESupportedTargets clone()
	{
		ANESupportedTargets obj = new ANESupportedTargets();
		
		if (supportedTargets != null)
		{
			ArrayList<ANESupportedTargetInfo> targetList = new ArrayList<ANESupportedTargetInfo>();
			for (ANESupportedTargetInfo targetInfo : this.supportedTargets)
			{
				targetList.add(targetInfo.clone());
			}
			obj.supportedTargets = targetList;
		}
		
		obj.unSupportedTargetPresent = unSupportedTargetPresent;
				
		return obj;
	}
	
	public void addSupportedTargetInfo(ANESupportedTargetInfo supportedTargetInfo) {
		if (supportedTargets == null)
			supportedTargets = new ArrayList<ANESupportedTargetInfo>();

		supportedTargets.add(supportedTargetInfo);
	}

	/**
	 * The two arguments are parallel lists: position i of the extension names pairs with position
	 * i of the display names. If either is null or their sizes differ, the result is empty. Names
	 * are compared in lower case; for example, supported ["iPhone-ARM"] against required
	 * ["iphone-arm","Android-ARM"] / ["iOS","Android"] yields one entry, Android / Android-ARM.
	 */
	public ArrayList<ANEPlatformInfo> getUnSupportedTargets(ArrayList<String> requiredTargetANEPlatformNames,
			ArrayList<String> requiredTargetPlatformNames) {
		ArrayList<ANEPlatformInfo> unSupportedTargetNames = new ArrayList<ANEPlatformInfo>();

		if (requiredTargetANEPlatformNames != null && requiredTargetPlatformNames != null
				&& requiredTargetPlatformNames.size() == requiredTargetANEPlatformNames.size()) {
			ArrayList<String> supprotedTargetNames = new ArrayList<String>();
			if (supportedTargets != null) {
				Iterator iterator = supportedTargets.iterator();
				while (iterator.hasNext()) {
					ANESupportedTargetInfo targetInfo = (ANESupportedTargetInfo) iterator.next();
					supprotedTargetNames.add(targetInfo.getTargetName().toLowerCase());
				}
			}
			// Position counter used to read the matching display name from the parallel list.
			int index = 0;
			for (String requriedTargetName : requiredTargetANEPlatformNames) {
				if (!supprotedTargetNames.contains(requriedTargetName.toLowerCase())) {
					ANEPlatformInfo infoObj = new ANEPlatformInfo();
					infoObj.setPlatformName(requiredTargetPlatformNames.get(index));
					infoObj.setPlatformANETargetName(requriedTargetName);
					unSupportedTargetNames.add(infoObj);
				}
				index++;
			}
		}
		return unSupportedTargetNames;
	}

	/**
	 * Outside BUILDPATH this returns null rather than an empty list, consistent with hasChildData
	 * returning false there.
	 */
	public ArrayList<Object> getChildDetails(ANEContext aneContext) {
		if (aneContext.getDisplayContext() == DisplayContext.BUILDPATH) {
			ArrayList<Object> childInfo = new ArrayList<Object>();
			if (supportedTargets != null)
				childInfo.addAll(supportedTargets);
			return childInfo;
		}
		return null;
	}
	public boolean hasChildData(ANEContext aneContext) {
		if (aneContext.getDisplayContext() == DisplayContext.BUILDPATH)
			return true;
		else
			return false;
	}

	public Image getImage(ANEContext aneContext) {
		return null;
	}

	public String getText(ANEContext aneContext) {
		if (aneContext.getDisplayContext() == DisplayContext.BUILDPATH) {
			return Messages.getString("ANEINFO.TARGETS");
		}
		// Outside BUILDPATH the text pairs the context's first platform name with a yes/no string
		// for the current platform id.
		String status = (isTargetSupproted(aneContext.getCurrentPlatformId()) == true ? Messages
				.getString("ANE.INFO.YES_STRING") : Messages.getString("ANE.INFO.NO_STRING"));
		return Messages.format("ANEINFO.TARGETS1",
				new String[] { aneContext.getPlatFormNames().get(0), status });
	}

	public boolean isTargetSupproted(String buildTargetId) {
		String nativeExtensionPlatformName = AneUtils.getNativeExtensionPlatformName(buildTargetId);
		return isNativeExtensionPlatformSupproted(nativeExtensionPlatformName);
	}

	/**
	 * Returns true at the first entry whose isSupported check passes. Returns false when the list
	 * or the name is null, or when no entry passes.
	 */
	public boolean isNativeExtensionPlatformSupproted(String nativeExtensionPlatformName) {
		boolean targetSupported = false;
		if (supportedTargets != null && nativeExtensionPlatformName != null) {
			Iterator iterator = supportedTargets.iterator();
			while (iterator.hasNext()) {
				ANESupportedTargetInfo targetInfo = (ANESupportedTargetInfo) iterator.next();
				targetSupported = targetInfo.isSupported(nativeExtensionPlatformName,
						ANESupportedTargetInfo.BundlingType.APPLICATION, true);
				if (targetSupported == true)
					return targetSupported;
			}
		}
		return targetSupported;
	}

	/**
	 * Uses isMatching instead of the bundling-type isSupported check, so the entry found here can
	 * differ from the one getVariableNameName picks. Returns null when nothing matches.
	 */
	public ANESupportedTargetInfo getMatchingTargetInfo(String platformID) {
		String nativeExtensionPlatformName = AneUtils.getNativeExtensionPlatformName(platformID);

		if (supportedTargets != null && nativeExtensionPlatformName != null) {
			Iterator iterator = supportedTargets.iterator();
			while (iterator.hasNext()) {
				ANESupportedTargetInfo targetInfo = (ANESupportedTargetInfo) iterator.next();
				if (targetInfo.isMatching(nativeExtensionPlatformName) == true)
					return targetInfo;
			}
		}
		return null;
	}

	public String getInitializerOrFinalizerClassName(String buildTargetId, boolean intializer) {
		if (intializer == true)
			return getVariableNameName(buildTargetId, 1);
		else
			return getVariableNameName(buildTargetId, 2);
	}

	public String getNativeLibraryName(String buildTargetId) {
		return getVariableNameName(buildTargetId, 3);
	}

	/**
	 * The type code 1, 2 or 3 selects the initializer class, finalizer class or native library
	 * name from the first supported entry. If no entry is supported, or the list or mapped name is
	 * null, the result is "" rather than null.
	 */
	private String getVariableNameName(String buildTargetId, int type) {
		boolean targetSupported = false;
		String nativeExtensionPlatformId = AneUtils.getNativeExtensionPlatformName(buildTargetId);
		if (supportedTargets != null && nativeExtensionPlatformId != null) {
			Iterator iterator = supportedTargets.iterator();
			while (iterator.hasNext()) {
				ANESupportedTargetInfo targetInfo = (ANESupportedTargetInfo) iterator.next();
				targetSupported = targetInfo.isSupported(nativeExtensionPlatformId,
						ANESupportedTargetInfo.BundlingType.APPLICATION, true);
				if (targetSupported == true) { 
					if (type == 1)
						return targetInfo.getInitializerClassName();
					else if (type == 2)
						return targetInfo.getFinalizerClassName();
					else if (type == 3)
						return targetInfo.getNativeLibraryName();
				}
			}

		}
		return "";
	}
	
	/**
	 * Checks support against the fixed native desktop build-target id.
	 */
	public boolean isADLLauchSuportedForCurrentOS() {
		return isTargetSupproted("com.adobe.flexbuilder.project.air.native");
	}

	/**
	 * Returns 0 when no entry matches the platform.
	 */
	public int getNativeSDKRequiredMinVersion(String platformID) {
		ANESupportedTargetInfo matchingTargetInfo = getMatchingTargetInfo(platformID);
		if(matchingTargetInfo != null)
		{
			return matchingTargetInfo.getNativeSDKRequiredMinVersion();
		}
		return 0;
	}

	
}
