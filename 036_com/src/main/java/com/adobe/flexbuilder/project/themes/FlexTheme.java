/*
 * Holds the metadata of one theme in mutable protected fields that subclasses such as
 * LocalFlexTheme inherit. The location is stored unresolved, with path variables still in it.
 * getLocation resolves it against project settings on each call and caches the result in
 * m_location. Copies come from two routes: the copy constructor copies fields directly through
 * copyFrom, and the static clone reads any IFlexTheme through its getters. Some setters lock on
 * the instance and others assign without a lock.
 */
package com.adobe.flexbuilder.project.themes;

import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Implementation of the IFlexTheme interface, which represents a designer
 * asset. Since theme information can be obtained from various sources, this
 * implementation strives to separate the destinction between the storage
 * mechanism and the content (see LocalFlexTheme).
 * 
 */

public abstract class FlexTheme implements IFlexTheme
{
	/**
	 * Shared default for both location fields, so they are non-null until a setter or a copy
	 * replaces them.
	 */
	private static final IPath EMPTY_PATH = new Path("");

	protected String m_category = "";

	protected String m_name = "";
	
	protected IPath m_location = EMPTY_PATH;

	protected String m_main = "";

	protected String m_min_sdk = "";

	protected String m_max_sdk = "";

	/**
	 * m_sdk and m_default start false while m_is_ui_visible starts true, so a freshly built theme
	 * is shown in the UI.
	 */
	protected boolean m_sdk = false;

	protected boolean m_default = false;

	protected String m_comp = "";
	protected String source_location = "";
	protected String swc_location = "";
	protected String m_baseTheme = "";
	
	protected IPath m_unresolved_location = EMPTY_PATH;
	protected boolean m_is_ui_visible = true;

	protected FlexTheme()
	{

	}

	public FlexTheme(FlexTheme source)
	{
		super();
		this.copyFrom(source);
	}

	/**
	 * Always builds a LocalFlexTheme, whatever the source's class, and copies ten properties
	 * through the interface getters. The resolved location, the source and swc locations and UI
	 * visibility are not copied, so the result keeps the empty defaults for those paths and is
	 * visible in the UI.
	 */
	public static IFlexTheme clone(IFlexTheme source)
	{
		FlexTheme retval = new LocalFlexTheme();

		retval.setName(source.getName());
		retval.setUnresolvedLocation(source.getUnresolvedLocation());
		retval.setMain(source.getMain());
		retval.setMinSDK(source.getMinSDK());
		retval.setMaxSDK(source.getMaxSDK());
		retval.setDefault(source.isDefault());
		retval.setBaseTheme(source.getBaseTheme());
		retval.setSDK(source.isSDK());
		retval.setCategory(source.getCategory());
		retval.setCompatibility(source.getCompatibility());
		return retval;
	}

	/**
	 * Copies the resolved and unresolved locations but not the base theme, the source and swc
	 * locations or UI visibility.
	 */
	protected void copyFrom(FlexTheme source)
	{

		// Takes this object's lock, the same one the synchronized setters use, so those setters
		// cannot interleave with the copy; the source's lock is not taken.
		synchronized (this)
		{
			m_name = source.m_name;
			m_main = source.m_main;
			m_default = source.m_default;
			m_min_sdk = source.m_min_sdk;
			m_max_sdk = source.m_max_sdk;
			m_sdk = source.m_sdk;
			this.m_location = source.m_location;
			this.m_unresolved_location = source.m_unresolved_location;
			m_category = source.m_category;
			m_comp = source.m_comp;
		}
	}

	public String getCategory()
	{
		return this.m_category;
	}
	
	public String getName()
	{
		return m_name;
	}
	/**
	 * Overwrites m_location on every call, so both the returned path and the cached field reflect
	 * whichever settings were passed last.
	 */
	public IPath getLocation(IActionScriptProjectSettings settings)
	{
		//Resolve path variables such as '${EXTERNAL_THEME_DIR}' in the unresolved location
		this.m_location = PathVariableResolver.resolvePath(this.m_unresolved_location,settings);
		return this.m_location;
	}
	
	public IPath getUnresolvedLocation()
	{
		return this.m_unresolved_location;
	}


	public String getMain()
	{
		return m_main;
	}

	public String getMinSDK()
	{
		return m_min_sdk;
	}

	public String getMaxSDK()
	{
		return m_max_sdk;
	}

	public boolean isDefault()
	{
		return m_default;
	}

	public boolean isSDK()
	{
		return m_sdk;
	}

	public String getCompatibility()
	{
		return m_comp;
	}

	public String getBaseTheme(){
		return m_baseTheme;
	}

	public boolean isUIVisible() {
		return this.m_is_ui_visible;
	}
	
	public void setUnresolvedLocation(IPath location)
	{
		synchronized (this)
		{
			// A null argument is stored as is, so the getter can afterwards return null; setMain,
			// setMinSDK and setMaxSDK follow the same rule.
			if ((location == null) || !location.equals(m_unresolved_location))
			{
				m_unresolved_location = location;
			}
		}
	}

	public String getSourceLocation()
	{
		return source_location;
	}

	public void setSourceLocation(String source_location)
	{
		this.source_location = source_location;
	}
	
	public String getSwcLocation()
	{
		return swc_location;
	}

	public void setSwcLocation(String swc_location)
	{
		this.swc_location = swc_location;
	}
	
	public void setMain(String main)
	{
		synchronized (this)
		{
			if ((main == null) || !main.equals(m_main))
			{
				m_main = main;
			}
		}
	}

	public void setMinSDK(String sdk)
	{
		synchronized (this)
		{
			if ((sdk == null) || !sdk.equals(m_min_sdk))
			{
				m_min_sdk = sdk;
			}
		}
	}

	public void setMaxSDK(String sdk)
	{
		synchronized (this)
		{
			if ((sdk == null) || !sdk.equals(m_max_sdk))
			{
				m_max_sdk = sdk;
			}
		}
	}

	public void setDefault(boolean flag)
	{
		synchronized (this)
		{
			if (flag != m_default)
			{
				m_default = flag;
			}
		}
	}

	public void setSDK(boolean flag)
	{
		synchronized (this)
		{
			if (flag != m_sdk)
			{
				m_sdk = flag;
			}
		}
	}

	public void setCategory(String categoryName)
	{
		this.m_category = categoryName;
	}

	public void setName(String name)
	{
		this.m_name = name;
	}

	public void setCompatibility(String comp)
	{
		m_comp = comp;
	}
	public void setBaseTheme(String base)
	{
		m_baseTheme = base;
	}

	public void setIsUIVisible(boolean isUIVisible) {
		this.m_is_ui_visible = isUIVisible;
	}
}
