/*
 * Stores a build target's settings as named, typed setting objects in two maps. Attribute settings
 * hold single values: booleans, numbers, strings, paths and URLs. Tag settings hold arrays of
 * paths or class path entries. Each typed getter looks the name up and returns null when it is
 * missing or stored as another type. Each setter builds a fresh setting object and replaces
 * whatever was stored under the same key. The copy constructor clones every setting, and
 * subclasses provide createClone and a hook for when the project is loaded.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IMutableBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ClassPathSetting;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.LongSetting;
import com.adobe.flexbuilder.project.persist.PathArraySetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.project.persist.URLSetting;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public abstract class BuildTargetSettings implements IMutableBuildTargetSettings
{
	/**
	 * Keys come from the stored setting's toString(), while getters look up the name passed in. A
	 * typed set followed by a get therefore finds the value only when toString() yields the
	 * setting's name.
	 */
	private Map<String, AttrSetting> attrSettings; // attr settings indexed by name
	private Map<String, TagSetting> tagSettings; // tag settings indexed by name
	/**
	 * Element name for each item of a path array; protected so subclasses can build the same kind
	 * of setting.
	 */
	protected static final String TAG_PATH_ITEM_NAME = "pathEntry"; //$NON-NLS-1$
	private static final String TAG_CLASSPATH_ITEM_NAME = "classPathEntry"; //$NON-NLS-1$

	/**
	 * A new target starts with its name and a currentBuildTarget flag, so getAttributes always
	 * returns at least those two.
	 */
	public BuildTargetSettings(String name)
	{
		StringSetting targetName = new StringSetting("buildTargetName", null); //$NON-NLS-1$
		targetName.value = name;

		attrSettings = new HashMap<String, AttrSetting>();
		tagSettings = new HashMap<String, TagSetting>();
		setAttrSetting(targetName);
		setAttrSetting(new BoolSetting("currentBuildTarget")); //$NON-NLS-1$
	}
	
	/**
	 * Clones each setting so that changes to the copy never reach copySettings. A failing clone is
	 * only logged, not rethrown, so the copy may hold only some settings.
	 */
	public BuildTargetSettings (BuildTargetSettings copySettings)
	{
		try
		{
			attrSettings = new HashMap<String, AttrSetting>(copySettings.attrSettings.size());
			for (Map.Entry<String, AttrSetting> entry : copySettings.attrSettings.entrySet())
			{
				AttrSetting newSetting = entry.getValue().clone();
				attrSettings.put(entry.getKey(), newSetting);
			}
			
			tagSettings = new HashMap<String, TagSetting>(copySettings.tagSettings.size());
			for (Map.Entry<String, TagSetting> entry : copySettings.tagSettings.entrySet())
			{
				TagSetting newSetting = entry.getValue().clone();
				tagSettings.put(entry.getKey(), newSetting);
			}
		}
		catch (Exception e)
		{
			FlexProjectCore.log("Failed to clone build target settings", e); //$NON-NLS-1$
		}
	}	
	
	public abstract BuildTargetSettings createClone();
	
	public abstract void onProjectLoaded();
	
	public AttrSetting	getAttrSetting(String name)
	{
		return attrSettings.get(name);
	}
	
	public TagSetting	getTagSetting(String name)
	{
		return tagSettings.get(name);
	}
	
	public String getTargetName()
	{
		return getAttrSetting("buildTargetName").toString(); //$NON-NLS-1$
	}
	/**
	 * Replaces any setting stored under the same key.
	 */
	public void setAttrSetting (AttrSetting setting)
	{
		attrSettings.put(setting.toString(), setting);
	}

	public void setTagSetting (TagSetting tagSetting)
	{
		tagSettings.put(tagSetting.toString(), tagSetting);
	}

	/**
	 * Returns null both when the name is missing and when it holds a non-boolean setting; every
	 * typed getter below follows this rule.
	 */
	public Boolean getBooleanSetting(String name)
	{
		AttrSetting setting = getAttrSetting(name);
		if (setting != null && setting instanceof BoolSetting)
		{
			return ((BoolSetting)setting).value;
		}
		return null;
	}
	
	public void setBooleanSetting(String name, boolean value)
	{
		// A new object is stored each time, so nothing from an earlier setting of that name is
		// kept.
		BoolSetting setting = new BoolSetting(name);
		setting.value = value;
		setAttrSetting(setting);
	}
	
	public Integer getIntSetting(String name)
	{
		AttrSetting setting = getAttrSetting(name);
		if (setting != null && setting instanceof IntSetting )
		{
			return ((IntSetting)setting).value;
		}
		return null;
	}

	public void setIntSetting(String name, int value)
	{
		// The 0 passed to the constructor is overwritten at once by value.
		IntSetting setting = new IntSetting(name, 0);
		setting.value = value;
		setAttrSetting(setting);
	}
	
	public Long getLongSetting(String name)
	{
		AttrSetting setting = getAttrSetting(name);
		if (setting != null && setting instanceof LongSetting )
		{
			return ((LongSetting)setting).value;
		}
		return null;
	}
	
	public void setLongSetting(String name, long value)
	{
		LongSetting setting = new LongSetting(name);
		setting.value = value;
		setAttrSetting(setting);
	}
	
	public String getStringSetting(String name)
	{
		AttrSetting setting = getAttrSetting(name);
		if (setting != null && setting instanceof StringSetting)
		{
			return ((StringSetting)setting).value;
		}
		return null;
	}
	
	public void setStringSetting(String name, String value)
	{
		StringSetting setting = new StringSetting(name, null);
		setting.value = value;
		setAttrSetting(setting);
	}
	
	public IPath getPathSetting(String name)
	{
		AttrSetting setting = getAttrSetting(name);
		if (setting != null && setting instanceof PathSetting)
		{
			return ((PathSetting)setting).value;
		}
		return null;
	}
	
	public void setPathSetting(String name, IPath path)
	{
		// The second constructor argument is true exactly when path is null.
		PathSetting setting = new PathSetting(name, (path == null));
		setting.value = path;
		setAttrSetting(setting);
	}
	
	public IPath[] getPathArraySetting(String name)
	{
		TagSetting setting  = getTagSetting(name);
		if (setting != null && setting instanceof PathArraySetting)
		{
			return ((PathArraySetting)setting).value;
		}
		return null;
	}
	
	public void setPathArraySetting(String name, IPath[] paths)
	{
		// The array is stored by reference, not copied, so later changes to it show in this
		// setting. Its items are written under TAG_PATH_ITEM_NAME.
		PathArraySetting setting = new PathArraySetting(name, TAG_PATH_ITEM_NAME, true);
		setting.value = paths;
		setTagSetting(setting);
	}
	
	public IClassPathEntry[] getClassPathSetting(String name)
	{
		TagSetting setting = getTagSetting(name);
		if (setting != null && setting instanceof ClassPathSetting)
		{
			return ((ClassPathSetting)setting).value;
		}
		return null;
	}

	public void setClassPathSetting(String name, IClassPathEntry[] classPath)
	{
		ClassPathSetting setting = new ClassPathSetting(name, TAG_CLASSPATH_ITEM_NAME, null);
		setting.value = classPath;
		setTagSetting(setting);
	}

	public URL	getURLSetting(String name)
	{
		AttrSetting setting = getAttrSetting(name);
		if (setting != null && setting instanceof URLSetting)
		{
			return ((URLSetting)setting).value;
		}
		return null;
	}

	public void	setURLSetting(String name, URL url)
	{
		URLSetting setting = new URLSetting(name);
		setting.value = url;
		setAttrSetting(setting);
	}

	//	Return the attributes set on this  target
	public AttrSetting[]	getAttributes()
	{
		// The order follows HashMap iteration, not the order in which settings were added; each
		// call returns a new array.
		List<AttrSetting> attrs = new ArrayList<AttrSetting>(attrSettings.size());
		for (Map.Entry<String, AttrSetting> entry : attrSettings.entrySet())
		{
			attrs.add(entry.getValue());
		}
		return attrs.toArray(new AttrSetting[attrs.size()]);		
	}
	
	public TagSetting[]	getTags()
	{
		// As in getAttributes, the order follows HashMap iteration.
		List<TagSetting> tags = new ArrayList<TagSetting>(tagSettings.size());
		for (Map.Entry<String, TagSetting> entry : tagSettings.entrySet())
		{
			tags.add(entry.getValue());
		}
		return tags.toArray(new TagSetting[tags.size()]);		
	}
	/**
	 * Sets which platform this build target belongs to, its name and the standard build target
	 * it is based on.
	 */
	public void setBuildTarget(String platformId, String buildTargetName, String standardBuildTargetName)
	{
		setStringSetting("platformId", platformId); //$NON-NLS-1$
		// Replaces the name setting made by the constructor.
		setStringSetting("buildTargetName", buildTargetName); //$NON-NLS-1$
		setStringSetting("basedOn", standardBuildTargetName); //$NON-NLS-1$
	}

	/**
	 * Settings written before build targets had names only name their platform: for them the
	 * platform is that name.
	 */
	public String getTopLevelPlatformID()
	{
		String platformId = getStringSetting("platformId"); //$NON-NLS-1$
		// Example: with platformId unset and buildTargetName "X", the platform is "X".
		return platformId != null ? platformId : getStringSetting("buildTargetName"); //$NON-NLS-1$
	}

	/**
	 * Settings written before build targets had names get the default name of their platform.
	 */
	public String getBuildTargetName()
	{
		// For such old settings, the default name is looked up for the platform that
		// getTopLevelPlatformID derives.
		if (getStringSetting("platformId") == null) //$NON-NLS-1$
			return ActionscriptBuildTargetSettingsHelper.getDefaultBuildTargetName(getTopLevelPlatformID());
		return getStringSetting("buildTargetName"); //$NON-NLS-1$
	}

	public String getStandardBuildTargetName()
	{
		return getStringSetting("basedOn"); //$NON-NLS-1$
	}

	public boolean isCurrentBuildTarget()
	{
		// A missing flag, or a non-boolean setting under that name, counts as not current.
		Boolean current = getBooleanSetting("currentBuildTarget"); //$NON-NLS-1$
		return current != null && current.booleanValue();
	}

	public void setIsCurrentBuildTarget(boolean current)
	{
		setBooleanSetting("currentBuildTarget", current); //$NON-NLS-1$
	}
}
