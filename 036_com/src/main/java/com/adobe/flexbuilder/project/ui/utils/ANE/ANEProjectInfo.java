/*
 * Observable per-project record that holds the project's ANE list, its native-extension classpath
 * entries, the last analysed file and token, and native SDK paths keyed by string. It is tied to
 * one project by name: isProjectApplicable checks a project against that name, and isEntryNeeded
 * filters classpath entries down to ANE file entries.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

public class ANEProjectInfo extends Observable
{
	protected ArrayList<ANEInfo> aneList;
	protected ArrayList<IClassPathEntry> anePathEntryList;
	protected String projectName;
	protected String lastAnalysedFilePath;
	protected int lastAnalysedToken = -1;
	protected HashMap<String, String> nativeSDKPaths;
		
	public ANEProjectInfo(String projectName)
	{
		this.projectName = projectName;
	}
		
	/**
	 * True only for a non-null AIR-based project whose underlying project name equals projectName;
	 * any other project is logged and gets false.
	 */
	protected boolean isProjectApplicable(IActionScriptProject project)
	{
		boolean status= false;
		if(project != null && project instanceof IAIRBasedProject && project.getProject().getName().equals(projectName) )
			status = true;
		if(!status)
			GlobalLog.log("Project passed and current object does not match");
		return status;
	}

	//Only native extension entries are needed
	public boolean isEntryNeeded(IClassPathEntry entry)
	{
		boolean result = false;
		switch (entry.getKind())
		{
			// Only native extension classpath entries are kept; every other kind is rejected.
			case	IClassPathEntry.KIND_FLEX_ANE_FILE:
				result = true;
				break;
			default:
				break;
		}
		return result;
	}
}
