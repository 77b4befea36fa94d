/*
 * Abstract base that platforms subclass instead of implementing IPlatform2 directly. It
 * re-declares each IPlatform2 and IPlatform method as abstract, so a concrete platform must supply
 * every one of them itself. The one exception is onProjectCreation, which gets a default body
 * here. That method is called for each registered platform when MultiPlatformManager sees a
 * project creation finish.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractPlatform implements IPlatform2
{
    public abstract String getPlatformId();
    
    public abstract String getName();
    
    public abstract int getDeviceChromeHeightDelta();
    
    public abstract int getDeviceChromeWidthDelta();    
    
    public abstract int getDeviceChromeHeightDeltaLandscape();
    
    public abstract int getDeviceChromeWidthDeltaLandscape();
    
    public abstract String getShortName();
    
    public abstract void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings);
    
    public abstract void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings);
    
    public abstract Set<String> getBuildAutoExcludeExtensions();
    
    public abstract IMultiPlatformExportReleaseHandler getExportReleaseHandler();
    
    public abstract String getPackageExtension();
    
    public abstract List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings projectSettings);
    
    public abstract boolean hasPlatformSpecificLibraries();
    
    public abstract IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings);
    
    public abstract boolean validateFileName(String filename);
    
    public abstract IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project, IApplicationXMLModelWriter writer, 
            List<IPlatformPermissions> permissionsList, Object additionalData);
    
    public abstract Object getDefaultAdditionalSettingsData();
    
    public abstract String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String keyword);
    
    public abstract String getNativeExtensionPlatformName();
    
    public abstract boolean doesSupportMultiplePlatformNames();
    
    public abstract String[] getMultipleNativeExtensionPlatformNames();
    /**
     * Default implementation does nothing
     */
    public IStatus onProjectCreation(IMultiPlatformActionScriptProject project)
    {
        // Returning null instead of an IStatus is the only default.
        // MultiPlatformManager.onProjectCreationFinish ignores the returned value, so a subclass
        // needs to override this only when it has real work to do after creation.
        return null;
    }
}
