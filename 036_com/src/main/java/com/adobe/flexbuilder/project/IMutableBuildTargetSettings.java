/*
 * Gives write access to build target settings, with one setter for each value type, each keyed by
 * a setting name, plus setters that take whole attribute and tag setting objects.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.net.URL;

import org.eclipse.core.runtime.IPath;

public interface IMutableBuildTargetSettings extends IBuildTargetSettings {
	
    void setBooleanSetting(String name, boolean value);
    void setIntSetting(String name, int value);
    void setLongSetting(String name, long value);
    void setStringSetting(String name, String value);
    void setPathSetting(String name, IPath value);
    void setPathArraySetting(String name, IPath[] value);
    void setClassPathSetting(String name, IClassPathEntry[] value);
    void setURLSetting(String name, URL value);
    
    /**
     * Unlike the typed setters above, these take one setting object instead of a name and a value.
     */
    void setAttrSetting(AttrSetting attrSetting);
    void setTagSetting(TagSetting tagSetting);
}
