/*
 * Builds a JSFL argument list from a project's FlashPro files and sends a "publishMovie" call from
 * flashExport.jsfl to Flash Professional over BridgeTalk. publishFilesCore gathers the existing
 * files, optionally skipping the default one. For incremental builds it also adds an output folder
 * and a publish profile path for each file. Instance fields keep the last file list, the default
 * index and the script that was sent. A static set records which files already have an incremental
 * profile; the code here only reads that set.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.ide.IDE;

public class FlashProFilePublisher
{
	private String[] flashProFiles = null;
	private int defaultIndex = -1;
	private String script = "";
	
	/**
	 * Shared by all publishers. A file found in this set gets an empty output URI, so its existing
	 * profile output is not overwritten.
	 */
	private static HashSet<String> incrBuildProfilesInited = new HashSet<String>();

	/**
	 * Publishes the files listed as part of the flashProFiles metadata scheme.
	 * 
	 * @param skipDefault true to leave out the default file
	 */
	public boolean publishFiles(IProject project, IActionScriptProject asProject, boolean skipDefault
		,boolean incremental, boolean saveEditors)
	{	
		// Publishes with the mobile-settings flag set to false.
		return publishFilesCore(project, asProject, skipDefault, incremental, saveEditors, false);
	}
	
	public boolean publishFilesCore(IProject project, IActionScriptProject asProject, boolean skipDefault
		,boolean incremental, boolean saveEditors, boolean showMobileSettings)
	{	
		if (project == null || asProject == null)
			return false;
		
		if (saveEditors)
		{
			IResource[] resourceRoots = new IResource[] {project};
			// If saving is cancelled or fails, nothing is published and false is returned.
			if (!IDE.saveAllEditors(resourceRoots, true))
			{
				return false;
			}
		}
		
		flashProFiles = FlashProProjectUtils.getFlashProFiles(project, true);
		defaultIndex = FlashProProjectUtils.getFlashProFilesDefaultIndex(project);
	
		// Three bracketed lists are built side by side: file URIs, output URIs (incremental only,
		// so it stays "[" otherwise) and profile URIs.
		String args = "[";
		String outputURIArgs = "[";
		String profileURIArgs = "[";
		boolean hasFirstEntry = false;
		// Counts repeated base names so that each file gets a distinct profile name.
		HashMap<String, Integer> profileNames = new HashMap<String, Integer>();
		
		String projectLocation = getProjectLocation(project);
		
		String outputPath = getOutputPath(asProject);
		// If no output folder is set, the project location is used instead.
		if (outputPath.length() == 0)
		{
			outputPath = projectLocation;
		}
		
		for (int i = 0; i < flashProFiles.length; ++i)
		{
			if (skipDefault && i == defaultIndex)
				continue;
			
			String flashProFile = flashProFiles[i]; 
			
			// Files that do not exist are ignored.
			if (!FlashProProjectUtils.targetFLAExists(flashProFile,false))
				continue;
			
			// Separators are added only between entries that were actually written, so skipped
			// files leave no empty slot.
			if (hasFirstEntry)
			{
				args += ", ";
				profileURIArgs += ", ";
				
				if (incremental)
				{
					outputURIArgs += ", ";
				}
			}
			else
			{
				hasFirstEntry = true;
			}
			
			// Each file URI is escaped and wrapped in single quotes as a script string literal.
			args += "'" + FlashProProjectUtils.escapeScriptString(FlashProProjectUtils.getFileURI(flashProFile)) + "'";
			
			// build options
			if (incremental)
			{
				boolean pubProfileInited = incrBuildProfilesInited.contains(flashProFile);
				
				// Duplicate base names get numbered profile names; see getPubProfileName.
				String profileName = getPubProfileName(flashProFile, profileNames);
				if (!pubProfileInited)
				{
					String curOutputPath = outputPath + "/" + profileName;
					outputURIArgs += "\"" + FlashProProjectUtils.getFileURI(curOutputPath) + "\"";	
				}
				else
				{
					// An empty string tells the script to keep the output folder that is already
					// in the profile.
					outputURIArgs += "\"\""; // don't overwrite
				}
				
				profileURIArgs += "\"" + FlashProProjectUtils.getFileURI(
					getPubProfilePath(projectLocation, profileName)) + "\"";
			}
			else
			{
				// filler - these will not be used for production builds
				profileURIArgs += "''";
			}
		}
		
		// If no file survived the filters, no script is sent and false is returned.
		if (!hasFirstEntry)
		{
			return false;
		}
		
		// Stays the script literal null when the default file is skipped.
		String projectName = "null";
		if (!skipDefault)
		{
			// Escape the name so it stays a single script string literal
			projectName = "'" + project.getName().replace("\\", "\\\\").replace("'", "\\'") + "'";
			if (projectName == null || projectName.length() == 0)
			{
				return false;
			}
		}
		
		boolean mobileSettingsParamAvailable = false;
		String versionStr = FlashProProjectUtils.getFlashProRunningVersion();
		
		if (versionStr == null || versionStr.length() == 0)
		{
			// Fall back to the latest installed version
			versionStr = BridgeTalkInterface.GetInstalledAppLatestVersion("flash");
		}
		// The mobile-settings argument is passed only for Flash Professional version 11.5 or
		// later.
		if (versionStr != null && versionStr.length() > 0 
			&& FlashProProjectUtils.flashProVersionIsValid(versionStr, 11.5))
		{
			mobileSettingsParamAvailable = true;
		}
		// Final order of arguments: file array, incremental flag, output URI array, profile URI
		// array, mobile flag or null, project name; for example "['…/Main.fla'], true, ["…/Main"],
		// ["…/Main_publishProfile.xml"], false, 'Proj'".
		args += "]";
		args += ", ";
		args += incremental ? "true" : "false";
		args += ", ";
		args += outputURIArgs;
		args += "], ";
		args += profileURIArgs;
		args += "], ";
		if (mobileSettingsParamAvailable)
		{
			args += showMobileSettings ? "true, " : "false, ";
		}
		else
		{
			args += "null, ";
		}
		args += projectName;
		
		// The SWF export is marked as started for this project before the script is sent.
		FlashBridgePlugin.getDefault().startSWFExport(asProject, true);
		
		script = FlashProProjectUtils.getFlashScript(FlashProProjectUtils.getScriptURL("flashExport.jsfl"), "publishMovie", args);
		FlashBridgePlugin.getDefault().sendBridgeTalkScript(script, true, false);
		
		return true;
	}
	
	private String getProjectLocation(IProject project)
	{
		IPath loc = project.getLocation();
		return loc.toOSString();
	}
	
	private String getPubProfileName(String targetFLA, HashMap<String, Integer> profileNames)
	{
		IPath targetFLAPath = new Path(targetFLA);
		// Paths with fewer than two segments get an empty profile name.
		if (targetFLAPath.segmentCount() > 1)
		{
			targetFLAPath = targetFLAPath.removeFileExtension();
			String targetFLABase = targetFLAPath.lastSegment();
			String profileName = targetFLABase;
			// For example, "/a/Main.fla" gives "Main", a second "/b/Main.fla" gives "Main1" and a
			// third gives "Main2", because the stored count is incremented each time.
			Integer id = 0;
			if (profileNames.containsKey(targetFLABase))
			{
				id = profileNames.get(targetFLABase);
				id++;
				profileName += id.toString();
			}
			
			profileNames.put(targetFLABase, id);
			
			return profileName; 
		}
		
		return "";
	}
	
	private String getPubProfilePath(String projectLoc, String profileName)
	{
		// For example, "/ws/Proj" and "Main" give "/ws/Proj/.settings/Main_publishProfile.xml".
		return projectLoc + "/.settings/" + profileName + "_publishProfile.xml";
	}
	
	private String getOutputPath(IActionScriptProject asProject)
	{
		IActionScriptProjectSettings asProjectSettings = asProject.getProjectSettings();
		
		if (asProjectSettings == null)
			return "";
		
		// Returns the absolute output folder in OS form, or an empty string when settings or the
		// folder are missing.
		IPath outputPath = asProjectSettings.getAbsoluteOutputFolder();
		if (outputPath != null)
			return outputPath.toOSString();
		
		return "";
	}
}
