package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IPath;

/**
 * Represents a Flash SWF SystemWorker element 
 */
public interface IActionScriptWorker
{
    /**
     * @return SystemWorker's sourcePath preference.  null indicates no preference.
     */
    public IPath getSourcePath();

    /**
     * @return SystemWorker's embed preference.
     */
    public boolean isEmbed();

    /**
     * @return SystemWorker's name preference.  null indicates no preference.
     */
    public String getName();

    /**
     * @return SystemWorker's package preference.  null indicates no preference.
     */
    public String getPackageName();

    /**
     * Deep clone of this object
     */
    public IActionScriptWorker clone();

}
