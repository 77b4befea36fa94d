package com.adobe.flexbuilder.project.actionscript;

import java.util.HashMap;

/*******************************************************************************
 * The ActionScriptBuildTargetInfo class holds information about the target build. It stores
 *  
 * 	  1. Platform IDs that have the build target name as part of their platformConfig
 * 
 *******************************************************************************/

public class ActionScriptBuildTargetInfo {
	
	// Mapping for storing platform ID and build target name.
	private HashMap<String, String> platformIDTargetNameMapping;
	
	/**
	 * This method adds/updates mapping in the hash map of BuildTargetDetails object.
	 * 
	 * @param platofmrmID
	 * @param buildTargetName
	 */
	public void addBuildTargetDetails(String platofmrmID, String buildTargetName){
		// The map is created lazily on the first add. Until then it stays null, and the lookup and
		// remove methods treat a null map as empty.
		if(platformIDTargetNameMapping == null){
			platformIDTargetNameMapping = new HashMap<String, String>();
		}
		// HashMap put replaces any existing mapping, so each platform ID maps to at most one build
		// target name and the last add wins. Null keys and values are accepted.
		platformIDTargetNameMapping.put(platofmrmID, buildTargetName);
	}
	
	/**
	 * This method retrieves the build target name for a dependent platform id.
	 * 
	 * @param platofmrmID
	 */
	public String getBuildTargetName(String platofmrmID){
		if(platformIDTargetNameMapping != null){
			// Returns null both when the platform ID is absent and when it was mapped to a null
			// name; callers cannot tell the two cases apart.
			return platformIDTargetNameMapping.get(platofmrmID);
		}
		return null;
	}
	
	/**
	 * This method removes a dependent platform id from {@link ActionScriptBuildTargetInfo#platformIDTargetNameMapping}.
	 *  
	 * @param platofmrmID
	 */
	public void removeBuildTargetDetails(String platofmrmID){
		if(platformIDTargetNameMapping != null){
			platformIDTargetNameMapping.remove(platofmrmID);
		}
	}
}
