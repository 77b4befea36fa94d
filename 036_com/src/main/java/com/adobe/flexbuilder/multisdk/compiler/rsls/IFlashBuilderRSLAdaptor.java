package com.adobe.flexbuilder.multisdk.compiler.rsls;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.util.List;
import java.util.Set;

/**
 * Provides a set of methods to allow clients to configure the builder 
 * with the appropriate RSL values.
 * 
 * */
public interface IFlashBuilderRSLAdaptor
{
	/**
	 * Returns the RSL compiler infos of the project, filtered by the
	 * given set of swc names. Local debug RSL swfs are used only if the
	 * project asks for them and this is not a release build.
	 */
	List<RSLCompilerInfo> getProjectRSLCompilerInfo(
									IActionScriptProjectSettings projectSettings,
									boolean releaseBuild,
									Set<String> usedRSLs);

	// So that the libraries excluded by the rsl filtering can be added to the
	// external library list.
	List<RSLCompilerInfo> getExcludedRSLCompilerInfo();
	
	/**
	 * Returns true if the SDK supports setting Application domain
	 * targeting for RSLs.
	 * */
	boolean isApplicationDomainTargetEnabled();

	/**
	 * Returns true if the SDK supports setting force RSL load
	 * flags for RSLs.
	 * */
	boolean isForceLoadEnabled();
}
