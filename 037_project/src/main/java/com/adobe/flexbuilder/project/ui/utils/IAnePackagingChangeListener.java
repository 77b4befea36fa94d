package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import org.eclipse.core.runtime.IPath;

/**
 * Clients who wish to receive notifications of changes to native
 * extension packaging information should implement this interface. 
 */
public interface IAnePackagingChangeListener
{

    /**
     * Notification of a change in the packaging of a native extension.
     * 
     * @param natProject - The project which owns the native extensions
     * @param location - Location of the native extensions
     * @param dirName - The name of the directory which points at an unpackaged extension (.e.g extension.ane)
     * @param optDirName - The name of the directory which points at the preferred target ane/unpackaged location
     */
    public void anePackagingChanged(IAIRBasedProject natProject, IPath location, String dirName, String optDirName);
   
    
    /**
     * Notification of changes in the packaging errors handling.
     * 
     * @param natProject - The project which owns the native extensions
     * @param id - id of the ane the check applies to
     * @param enabledChecks - whether packaging error checks are enabled
     * @param code - the error code
     * @param errorMessage - the error message
     */
    public void anePackagingErrorsIgnored(IAIRBasedProject natProject,String id, boolean enabledChecks,String code, String errorMessage);

}
