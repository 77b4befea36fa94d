package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptBuildTargetSettings;

import org.eclipse.core.runtime.IPath;

/**
 * Setters for the AIR build target settings; each one replaces the value the read-only interface
 * reports.
 */
public interface IMutableApolloBuildTargetSettings
        extends IApolloBuildTargetSettings, IMutableActionScriptBuildTargetSettings
{
    /** Set the packaging type for the air file */
    void setPackageType(IPackageType packageType);

    /** Set the pathname to a file containing a keystore certificate */
    void setCertificatePath(IPath path);

    /** Enables or disables TSA */
    void setTimestamp(boolean value);

    /** Set the list of absolute paths that should not get bundled into the
        final air file */
    void setAirExcludePaths(IPath[] value);

    /** Set the list of ANE paths */
    void setANEPaths(IPath[] value);
    
    /** Set whether ANE packaging is applied to the application build */
    void setIsANEPacakgeApplied(boolean isANEPacakgeApplied);
	public void setAddedParameters(ILaunchParameter[] parameters, ILaunchParameter.ParameterType type);

	public void setModifiedParameters(ILaunchParameter[] parameters, ILaunchParameter.ParameterType type);
}
