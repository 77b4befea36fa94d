/*
 * Holds the ActionScript-specific part of a build target's settings on top of BuildTargetSettings:
 * a format version and an optional output subfolder, which must be a relative path. A new instance
 * starts at version 1 with no subfolder, and the copy constructor, used by createClone, copies
 * both values from another instance. getTags wraps the two values in one container tag before the
 * superclass collects its tags. onProjectLoaded raises older version values and gives targets
 * without a platform id a build target.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.internal.BuildTargetSettings;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ActionScriptBuildTargetSettings extends BuildTargetSettings implements IMutableActionScriptBuildTargetSettings
{
    /**
     * Current format version; onProjectLoaded raises any lower version found at load time to this
     * value.
     */
    private final int ACTION_SCRIPT_BUILD_TARGET_SETTINGS_VERSION = 1;
    
    protected final String TAG_ACTION_SCRIPT_SETTINGS = "actionScriptSettings";

    protected final String ATTR_OUTPUT_SUBFOLDER = "outputSubfolder";

    /**
     * Starts at 0 and is set to 1 by initializeDefaults or copied from another instance.
     */
    private IntSetting versionSetting = new IntSetting("version", 0);

    /**
     * A null value means no subfolder; setOutputSubfolderPath lets through only null or a relative
     * path.
     */
    private PathSetting outputSubfolderSetting = new PathSetting(ATTR_OUTPUT_SUBFOLDER, true);    

    public ActionScriptBuildTargetSettings(String id)
    {
        super(id);
        initializeDefaults(id);
    }

    /**
     * Writes rhs's values into this instance's own setting objects, so the two instances do not
     * share setting fields.
     */
    public ActionScriptBuildTargetSettings(ActionScriptBuildTargetSettings rhs)
    {
        super(rhs);
        rhs.versionSetting.copyTo(this.versionSetting);
        rhs.outputSubfolderSetting.copyTo(this.outputSubfolderSetting);
    }

    @Override
    public ActionScriptBuildTargetSettings createClone()
    {
        return new ActionScriptBuildTargetSettings(this);
    }

    private void initializeDefaults(String id)
    {
        versionSetting.value = ACTION_SCRIPT_BUILD_TARGET_SETTINGS_VERSION;

        // No output subfolder unless the user sets one.
        outputSubfolderSetting.value = null;
    }

    public IPath getOutputSubfolderPath()
    {
        return outputSubfolderSetting.value;
    }

    public void setOutputSubfolderPath(IPath outputSubfolderPath)
            throws IllegalArgumentException
    {
        // An absolute path throws, and the current value stays as it was; null is accepted and
        // clears the subfolder.
        if (outputSubfolderPath != null && outputSubfolderPath.isAbsolute())
        {
            throw new IllegalArgumentException();
        }
        outputSubfolderSetting.value = outputSubfolderPath;
    }

    /**
     * Always reports OK; these settings are not checked here.
     */
    public IStatus validate()
    {
        return Status.OK_STATUS;
    }

    @Override
    public TagSetting[] getTags()
    {
        // The version and the output subfolder are written under the actionScriptSettings tag.
        AttrSetting[] attrSettings =
        {
            versionSetting,
            outputSubfolderSetting,
        };
        // The container tag is rebuilt on every call, so the tags that super.getTags returns carry
        // the values current at this call.
        this.setTagSetting(new ContainerTag(TAG_ACTION_SCRIPT_SETTINGS, attrSettings, new TagSetting[0]));
        return super.getTags();
    }

    @Override
    public void onProjectLoaded()
    {
        // For example, a version of 0 read from an older file becomes 1, and a value of 1 or
        // higher is left unchanged.
        if (versionSetting.value < ACTION_SCRIPT_BUILD_TARGET_SETTINGS_VERSION)
        {
            versionSetting.value = ACTION_SCRIPT_BUILD_TARGET_SETTINGS_VERSION;
        }
        // A target written before build targets had names is named after its platform: it
        // becomes that platform's default build target.
        if (getStringSetting("platformId") == null) //$NON-NLS-1$
        {
            setBuildTarget(getTopLevelPlatformID(), getBuildTargetName(), null);
        }
    }

    /**
     * The tags to read (forRead) or to write; both are the same set.
     */
    public TagSetting[] getTags(boolean forRead)
    {
        // The forRead flag is ignored.
        return getTags();
    }
}
