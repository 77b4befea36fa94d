/*
 * Holds one project's native-extension state: the extension list, its classpath entries, and
 * per-target native SDK paths and hide-symbol options. The per-target maps are keyed by the
 * combined platform/build-target key from ActionscriptBuildTargetSettingsHelper. Lookups return
 * null or 0 while a map is unset or lacks the key. It extends Observable, so observers can be
 * attached to it.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import org.eclipse.core.runtime.IPath;

public class ANEProjectInfo extends Observable {

	protected String projectName;
	protected ArrayList<ANEInfo> aneList;
	protected ArrayList<IClassPathEntry> anePathEntryList;
	protected String lastAnalysedFilePath;
	protected int lastAnalysedToken = -1;

	/**
	 * Native SDK folder per combined platform/build-target key; stays null until filled, and
	 * getNativeSDKFolderPath then returns null.
	 */
	protected HashMap<String, String> nativeSDKPaths;

	/**
	 * Option value per combined key. A missing key means the option was never set, which
	 * getHideAneLibSymbolOption reports as 0.
	 */
	protected HashMap<String, Integer> hideAneLibSymbols;

	public ANEProjectInfo(String projectName) {
		this.projectName = projectName;
	}

	public String getNativeSDKFolderPath(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if (nativeSDKPaths != null)
			return nativeSDKPaths.get(key);
		return null;
	}

	/**
	 * Return the matching entry for the give classpath entry from the
	 * anePathEntryList
	 * 
	 * @param entry
	 * @return
	 */
	protected IClassPathEntry getMatchingEntry(IClassPathEntry entry) {
		// A null entry yields null; otherwise the match is done on its resolved path.
		if (entry != null) {
			IPath entryPath = entry.getResolvedPath();
			return getMatchingEntry(entryPath);
		}
		return null;
	}

	/**
	 * Return the matching entry for the give classpath entry path from the
	 * anePathEntryList
	 * 
	 * @param nativeExtensionPath
	 *            - classPathEntryPath of Native extension we are trying to
	 *            match
	 * @return
	 */
	protected IClassPathEntry getMatchingEntry(IPath nativeExtensionPath) {
		if (nativeExtensionPath != null && anePathEntryList != null) {
			for (IClassPathEntry classPathEntry : anePathEntryList) {
				// The first entry wins whose resolved path equals the path, or whose raw value
				// equals the path's string form, so entries stored unresolved can still match.
				if (classPathEntry.getResolvedPath().equals(
						nativeExtensionPath)
						|| classPathEntry.getValue().equals(
								nativeExtensionPath.toString()))
					return classPathEntry;

			}

		}
		return null;
	}



	/**
	 * True only for an AIR-based project whose name equals the stored name; every mismatch,
	 * including null, is logged.
	 */
	protected boolean isProjectApplicable(IActionScriptProject project) {
		boolean status = false;
		if (project != null && (project instanceof IAIRBasedProject)) {
			if (project.getProject().getName().equals(projectName))
				status = true;
		}
		if (status == false)
			GlobalLog.log("Project passed and current object does not match");
		return status;
	}
	
	public boolean isEntryNeeded(
			IClassPathEntry entry) {
		boolean result = false;
		// Every other kind falls through with false.
		switch (entry.getKind()) {
		// native extension entry kind
		case  5:
			result = true;
			break;
		}		
		return result;	
	
	}

	public int getHideAneLibSymbolOption(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(hideAneLibSymbols != null && hideAneLibSymbols.containsKey(key))
		{
			return hideAneLibSymbols.get(key).intValue();
		}
		// option not set for this platform and build target
		return 0;
	}

	/**
	 * Tells an unset option apart from a stored 0, which getHideAneLibSymbolOption cannot do.
	 */
	public boolean isHideAneLibSymbolOptionPresent(String platformId, String buildTargetName) {
			String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
			if(hideAneLibSymbols != null && hideAneLibSymbols.containsKey(key))
			{
				return true;
			}
		return false;
	}	

}
