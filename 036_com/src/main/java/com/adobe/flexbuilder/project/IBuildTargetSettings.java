/*
 * Declares typed read access to a build target's options by name, plus validation and lookup of
 * raw attribute and tag settings by name.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public interface IBuildTargetSettings
{
    /**
     * Attribute name for a version value; the other members take their option names as plain
     * strings.
     */
    public static final String ATTR_VERSION = "version";
    
    public Boolean getBooleanSetting(String optionName);
    
    public Integer getIntSetting(String optionName);
    
    public Long getLongSetting(String optionName);
    
    public String getStringSetting(String optionName);
    
    public IPath getPathSetting(String optionName);
    
    public IPath[] getPathArraySetting(String optionName);
    
    public IClassPathEntry[] getClassPathSetting(String optionName);
    
    public URL getURLSetting(String optionName);
    
	public IStatus validate();
	
	public AttrSetting getAttrSetting(String attributeName);

	public TagSetting getTagSetting(String tagName);
}
