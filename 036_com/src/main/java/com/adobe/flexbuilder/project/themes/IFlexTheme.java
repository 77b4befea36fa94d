package com.adobe.flexbuilder.project.themes;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import org.eclipse.core.runtime.IPath;

/**
 * An IFlexTheme represents a Flex theme and contains metadata describing a
 * theme.
 * 
 */
public interface IFlexTheme
{

	/**
	 * Build number used when none is known.
	 */
	public static int UNKNOWN_BUILD = 0;

	public abstract String getName();

	public abstract String getMain();
	
	/**
	 * Returns the theme location with its path variables left unresolved
	 * */ 
	public abstract IPath getUnresolvedLocation();

	/**
	 * Returns the theme location as a fully resolved IPath (must be used with care since it requires project settings as context for resolving the path variables)
	 * */
	public abstract IPath getLocation(IActionScriptProjectSettings settings);

	/**
	 * @return The minimum Flex SDK that is compatible with this theme.
	 */
	public abstract String getMinSDK();

	/**
	 * @return The maximum Flex SDK that is compatible with this theme.
	 */
	public abstract String getMaxSDK();

	/**
	 * Whether this is the default theme.
	 */
	public boolean isDefault();

	/**
	 * Determines whether this theme is included in a SDK or not.
	 * 
	 * @return true if this theme is included in a SDK, false otherwise
	 */
	public boolean isSDK();

	/**
	 * @return Compatibility level required for this theme.
	 */
	public String getCompatibility();
	
	/**
	 * @return the fullpath to the  theme source location.
	 */
	public String getSourceLocation();

	/**
	 * @return the fullpath to the  theme swc location.
	 */
	public String getSwcLocation();
	
	/**
	 * @return base theme.
	 */
	public String getBaseTheme();

	/**
	 * Gets the category name associated with this Flex Theme.
	 */
	public String getCategory();
	
	/**
	 * Gets the visibility of this theme in the UI.
	 */
	public boolean isUIVisible();
}
