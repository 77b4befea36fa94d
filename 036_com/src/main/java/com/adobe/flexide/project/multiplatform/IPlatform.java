package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface must be implemented by any platform that wants to 
 * offer multi-build support in Flex projects.
 *
 */
public interface IPlatform
{	
    /**
     * The ID used by MultiPlatformManager.getPlatformByID and getPlatformSettings.
     */
    public String getPlatformId();    
	/**
	 * Matched exactly by getPlatformByName and used as the source of the menu mnemonic.
	 */
	public String getName();	
	
	public int getDeviceChromeHeightDelta(); //difference in pixels between full screen height and app height that includes OS controls/chrome (e.g. on iOS status bar, back button)
	/**
	 * Width counterpart of the portrait chrome height delta.
	 */
	public int getDeviceChromeWidthDelta();
    public int getDeviceChromeHeightDeltaLandscape(); //difference in pixels between full screen height and app height that includes OS controls/chrome -- for landscape mode
    public int getDeviceChromeWidthDeltaLandscape();    
    
	/**
	 * Matched case-insensitively by getPlatformByShortName.
	 */
	public String getShortName();
	/**
	 * Called with this platform's own build target settings.
	 */
	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings platformSettings);
	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings platformSettings);
	public Set<String> getBuildAutoExcludeExtensions(); //files to exclude when building the project
	public IMultiPlatformExportReleaseHandler getExportReleaseHandler();
	public String getPackageExtension();
	public List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings settings); //e.g. sdk platform act. lib
	public boolean hasPlatformSpecificLibraries();
	
	/**
	 * Validates the project settings.
	 * @param settings Input settings
	 * @return status corresponding to result of validation (OK, Warning, or Error)
	 */
	public IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings);
	
	/**
	 * Validates a filename (usually from the Run configuration).
	 * @param filename Input filename
	 * @return true/false for whether the filename is valid
	 */
	public boolean validateFileName(String filename);
	
	/**
	 * A hook used to modify the application XML used.
	 * @param project The multi-platform project 
	 * @param writer User-editable Object representation of the application XML file
	 * @param platformPerms List of platform specific permissions to be added
	 * @param additionalData Single Object that can contain all other platform-specific data (e.g. tablet icons)
	 * @return IStatus corresponding to success (OK), warning, or error; some method implementations use it only for warnings.
	 */
    public IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project,
    		IApplicationXMLModelWriter writer, List<IPlatformPermissions> platformPerms, Object additionalData);
    
    /**
     * Passed back to onApplicationDescriptorCreation as its additionalData argument.
     */
    public Object getDefaultAdditionalSettingsData(); //object that contains any data needed for onApplicationDescriptorCreation (other than permissions)

    /**
     * A null or empty result makes the manager fall back to the generic help URL.
     */
    public String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String keyword);
    
	/**
	 * Hook to do any additional steps once the project has been created.
	 * @param project The multi-platform project
	 * @return IStatus corresponding to success (OK), warning, or error; some method implementations use it only for warnings.
	 */
	public IStatus onProjectCreation(IMultiPlatformActionScriptProject project);
}
