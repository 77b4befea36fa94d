/*
 * Template for RSL adaptors: getProjectRSLCompilerInfo builds the project's RSL list through one
 * subclass hook and then hands it, with the used-SWC set, to a second hook that filters it. By
 * default no entries are reported as excluded.
 */
package com.adobe.flexbuilder.multisdk.compiler.rsls;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.util.List;
import java.util.Set;

/**
 * Provides a default implementation of some of the IFlashBuilderRSLAdaptor 
 * methods.
 * 
 * */
public abstract class AbstractFlashBuilderRSLAdaptor 
						implements IFlashBuilderRSLAdaptor
{
	public List<RSLCompilerInfo> getProjectRSLCompilerInfo(
										IActionScriptProjectSettings projectSettings, 
										boolean releaseBuild, 
										Set<String> filterRSLSwcs)
	{
		List<RSLCompilerInfo> rslCompilerInfo = 
			buildProjectRSLCompilerInfo(projectSettings, releaseBuild);

		return filterRSLCompilerInfo(rslCompilerInfo, filterRSLSwcs);
	}
	
	public List<RSLCompilerInfo> getExcludedRSLCompilerInfo()
	{
		// Null means nothing was excluded, so MoxieConfiguration adds no external libraries.
		return null;
	}
	
	protected abstract List<RSLCompilerInfo> 
					buildProjectRSLCompilerInfo(
										IActionScriptProjectSettings projectSettings, 
										boolean releaseBuild);

	protected abstract List<RSLCompilerInfo> 
						filterRSLCompilerInfo(
										List<RSLCompilerInfo> rslNames, 
										Set<String> usedRSLSwcs); 

}
