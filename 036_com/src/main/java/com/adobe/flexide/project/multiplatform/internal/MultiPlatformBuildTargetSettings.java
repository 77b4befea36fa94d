/*
 * Holds the settings of one build target in a multi-platform project and saves them as attributes
 * of a "multiPlatformSettings" tag next to the inherited AIR target settings. A new target uses
 * its name as its platform ID. getPlatform resolves that ID through MultiPlatformManager, and the
 * resolved platform then applies its own defaults. A loaded target is migrated in onProjectLoaded
 * before the platform and the base class get their load hooks. The five setting objects are the
 * shared state: the accessors read and write them, the clone constructor copies them, and getTags
 * hands them to the tag.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.air.internal.ApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public class MultiPlatformBuildTargetSettings extends ApolloBuildTargetSettings implements IMutableMultiPlatformBuildTargetSettings
{
    /**
     * Current persisted format and the version new targets start at. onProjectLoaded compares
     * against and writes the literal 2, so both values must change together.
     */
    private final int MULTI_PLATFORM_BUILD_TARGET_SETTINGS_VERSION = 2;

    // Tag Name
    protected final String TAG_MULTI_PLATFORM_SETTINGS = "multiPlatformSettings";

    
    // >> Settings
    
    /** Attr Name: platformID */
    private StringSetting platformIdSetting = new StringSetting("platformID", null);

    /** Attr Name: version */
    private IntSetting versionSetting = new IntSetting("version", 0);

    /** Attr Name: enabled */
    private BoolSetting enabledSetting = new BoolSetting("enabled", false);
    
    /** Attr Name: includePlatformLibs */
    private BoolSetting includeLibrariesSetting = new BoolSetting("includePlatformLibs", false);
    
    /** Attr Name: nativeSDKPathString */
    private StringSetting nativeSDKPathString = new StringSetting("nativeSDKPathString", null);
    
    
    // << Settings
    
    public MultiPlatformBuildTargetSettings(String name) {
        super(name);
        // Runs after super(name), so the base fields exist before initializePlatformDefaults calls
        // setOutputSubfolderPath and passes this object to the platform.
        this.initializeDefaults(name);
    }
    
    public MultiPlatformBuildTargetSettings(MultiPlatformBuildTargetSettings buildTargetSettings) {
        // The base copy runs first, and the five multi-platform settings are then copied one by
        // one. Any new setting field must be added to this list or clones will lose it.
        super(buildTargetSettings);
        
        // Copy values from 'buildTargetSettings' into this settings object
        buildTargetSettings.platformIdSetting.copyTo(this.platformIdSetting);
        buildTargetSettings.versionSetting.copyTo(this.versionSetting);
        buildTargetSettings.enabledSetting.copyTo(this.enabledSetting);
        buildTargetSettings.includeLibrariesSetting.copyTo(this.includeLibrariesSetting);
        buildTargetSettings.nativeSDKPathString.copyTo(this.nativeSDKPathString);
    }
   
    @Override
    public MultiPlatformBuildTargetSettings createClone()
    {
        return new MultiPlatformBuildTargetSettings(this);
    }
    
    private void initializeDefaults(String targetName) {
        // Stamping the current version here means onProjectLoaded never treats a freshly created
        // target as an old one.
        this.versionSetting.value = MULTI_PLATFORM_BUILD_TARGET_SETTINGS_VERSION;
        // The target name doubles as the platform ID, so initializePlatformDefaults only finds a
        // platform whose ID equals that name.
        this.setPlatformID(targetName);
        this.setEnabled(false);
        this.setIncludePlatformLibraries(false);
        this.initializePlatformDefaults();
    }
    
    @Override
    public IPlatform getPlatform() {
        // Callers in this class treat a null result as "no matching platform" and skip the
        // platform hooks.
        return MultiPlatformManager.getManager().getPlatformByID(this.getPlatformID());
    }
    
    @Override
    public String getPlatformID() {
        return platformIdSetting.value;
    }

    @Override
    public void setPlatformID(String ID) {
        this.platformIdSetting.value = ID;
    }

    @Override
    public boolean getEnabled() {
        return this.enabledSetting.value;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabledSetting.value = enabled;
    }
    
    @Override
    public boolean getIncludePlatformLibraries() {
        return this.includeLibrariesSetting.value;
    }
    
    @Override
    public void setIncludePlatformLibraries(boolean include) {
        this.includeLibrariesSetting.value = include;
    }
    
    @Override
    public String getNativeSDKPathString() {
        return this.nativeSDKPathString.value;
    }
    
    @Override
    public void setNativeSDKPathString(String pathString) {
        this.nativeSDKPathString.value = pathString;
    }
    
    
    @Override
    public TagSetting[] getTags() {
        // The container tag is rebuilt from the current setting objects on every call and stored
        // before the base collects its tags, so the multi-platform attributes are saved with them.
        this.setTagSetting(new ContainerTag(
                TAG_MULTI_PLATFORM_SETTINGS,
                new AttrSetting[] { versionSetting, enabledSetting, platformIdSetting, includeLibrariesSetting, nativeSDKPathString},
                new TagSetting[] {}));
        return super.getTags();
    }

    // Add any initialization that we do to the build target settings for a specific platform
    private void initializePlatformDefaults() {
        IPlatform platform = getPlatform();
        if (platform != null) {
            // Output goes to a subfolder named after the platform's short name. This is set before
            // the platform's own defaults run, so the platform can still change it.
            this.setOutputSubfolderPath(new Path(platform.getShortName()));
            platform.initializeSettingsDefaults(this);
        }
    }

    @Override
    public void onProjectLoaded() {
        // Migration: a target saved at version 0 or 1 becomes enabled and is stamped 2. A target
        // already at 2 keeps its stored enabled flag.
        if (versionSetting.value < 2) {
            // By default, make any settings from buildTargets enabled as older
            // projects would have been
            setEnabled(true);
            
            // We're now at the current version
            versionSetting.value = 2;
        }
        
        // The platform hook runs after migration, so it sees the updated enabled flag, and before
        // the base class's load handling.
        IPlatform platform = getPlatform();
        if (platform != null) {
            platform.onProjectLoaded(this);
        }
        super.onProjectLoaded();
    }


    @Override
    public IStatus validate() {
        return super.validate();
    }
}
