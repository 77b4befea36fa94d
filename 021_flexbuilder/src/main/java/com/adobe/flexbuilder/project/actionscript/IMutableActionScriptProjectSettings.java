package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Write-side view of the ActionScript project settings; each setter replaces one setting, and
 * validate(boolean) checks the combined result.
 */
public interface IMutableActionScriptProjectSettings extends IActionScriptProjectSettings
{
    
    /**
     * Sets the additional compiler arguments :
     * @param additionalCompilerArgs
     */
    void setAdditionalCompilerArgs(String additionalCompilerArgs);

    /**
     * Sets all known application paths
     * @param paths
     */
    void setApplicationPaths(IPath[] paths);


    /**
     * Sets a new source path
     * 
     * @param classpathEntries
     */
    void setSourcePath(IClassPathEntry[] classpathEntries);

    /**
     * Turns copying of non-embedded dependent files into the output folder on or off.
     */
    void setCopyDependentFiles(boolean enable);

    /**
     * Controls whether the compiled SWF is built with accessibility support.
     */
    void setGenerateAccessibleSWF(boolean generate);

    /**
     * Turns strict compilation on or off.
     */
    void setStrictCompile(boolean enable);

    /**
     * Controls whether compiler warnings are reported.
     */
    void setShowWarnings(boolean value);

    /**
     * Sets the current library path to the given entries
     * 
     * @param libpath
     */
    void setLibraryPath(IClassPathEntry[] libpath);

    
    /**
     * Sets the application compiled by default; it is expected to be one of the paths given to
     * setApplicationPaths.
     */
    void setMainApplicationPath(IPath application); 
    
    /**
     * Sets the output folder relative to the project location. If the output
     * folder is located in an external location, the output folder location
     * will also be updated to match.
     * 
     * @param outputFolder
     */
    void setOutputFolder(IPath outputFolder);

    /**
     * Sets the output folder location (this can be in an external root). The
     * output folder location will be used to normalize all relative paths.
     * 
     * @param outputFolderLocation
     */
    void setOutputFolderLocation(IPath outputFolderLocation);

    /**
     * Replaces the CSS files built alongside the applications; the map is untyped, so callers must
     * match the key and value types the reader expects.
     */
    void setBuildCSSFiles(Map map);

    /**
     * Sets a new URL to be used when launching the application
     * @param url
     */
    void setRootURL(String url);

    /**
     * Sets the root of the source path. Paths of classpath entries are
     * considered relative to this path. 
     * @param sourceFolder
     */
    void setSourceFolder(IPath sourceFolder);


    /**
     * Sets new source attachements array
     * 
     * @param sourceAttachmentPaths
     */
    void setSourceAttachmentPaths(IClassPathEntry[] sourceAttachmentPaths);
    
    
    /**
     * Validates the settings using an already loaded project. Invalid changes are not allowed.
     * 
     * @param isLoaded  Set to true if the I*ProjectLoader interfaces should be used to provide
     * full validation. If set to false, minimal validation is performed. 
     * 
     * @return Returns normal IStatus error codes and includes error and warning messasges as
     * applicable.
     */
    IStatus validate(boolean isLoaded);   

    /**
     * Sets whether the html wrappers should be generated upon compilation 
     * 
     * @param generate
     */
    void setGenerateHTMLWrappers(boolean generate);

    /**
     * Enables the Flash Player version check in the generated HTML wrapper.
     */
    void setHTMLPlayerVersionCheck(boolean value);

    /**
     * Sets the minimum player version the HTML wrapper checks for.
     */
    void setHTMLMinimumPlayerVersion(FlashPlayerVersion value);

    /**
     * Enables Express Install in the HTML wrapper.
     */
    void setHTMLExpressInstall(boolean enable);
    

    /**
     * Set history management
     * 
     * @param enable
     */
    void setEnableHistoryManagement(boolean enable);
}
