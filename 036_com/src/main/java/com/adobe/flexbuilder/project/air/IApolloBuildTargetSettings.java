package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;

import org.eclipse.core.runtime.IPath;

public interface IApolloBuildTargetSettings extends IActionScriptBuildTargetSettings
{
	/** Packing types for the build. Use these constants when setting or retrieving the package type.*/

	public static final String AIR = "";
	public static final String AIRI = "AIRI"; // The AIR Intermediate
	public static final String NATIVE = "NATIVE";
	public static final String PLATFORM = "PLATFORM";
	public static final String CAPTIVE_RUNTIME_BUNDLE = "CAPTIVE_RUNTIME_BUNDLE";
	
	public enum IPackageType
	{
		AIR,
		AIRI, // The AIR Intermediate
		NATIVE,
		PLATFORM,
		CAPTIVE_RUNTIME_BUNDLE;
	}
	
	/** 
	 * @return the package type of the build
	 */
	public IPackageType getPackageType();
	
	/**
	 * Path to the signing certificate
	 */
	public IPath getCertificatePath();
	
	public boolean getTimestamp();
	
	public IPath[] getAirExcludePaths();
	
	public IPath[] getANEPaths();

	public boolean getIsANEPacakgeApplied();
	/**
	 * @return the parameters the user added to the packaging or launching command line, or null
	 */
	public ILaunchParameter[] getAddedParameters(ILaunchParameter.ParameterType type);

	/**
	 * @return the standard parameters of the packaging or launching command line the user
	 *         changed, or null
	 */
	public ILaunchParameter[] getModifiedParameters(ILaunchParameter.ParameterType type);
}
