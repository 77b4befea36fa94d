package com.adobe.flexbuilder.project.themes;

/**
 * Defines a simple interface for fetching Flex Themes
 * 
 */
public interface IFlexThemeFetcher
{

	/**
	 * Retrieves an array of IFlexTheme objects>
	 * 
	 * @return A list of Flex themes.
	 */
	public IFlexTheme[] getThemes();
	
	/**
	 * Find a theme based on a name
	 */
	public IFlexTheme getTheme(String name);

	/**
	 * Retrieves an array of IFlexTheme objects that are located in the current
	 * SDK
	 * 
	 * @return List of IFlexThemes in the SDK
	 */
	public IFlexTheme[] getSDKThemes();

	/**
	 * @return The matching SDK theme
	 */
	public IFlexTheme getSDKTheme(String sdkLocation);
	
	/**
	 * Gets the Halo theme
	 * 
	 * 
	 * @return IFlexTheme of halo theme
	 */
	public IFlexTheme getHaloTheme();
	
	/**
	 * Gets the Spark theme
	 * 
	 * @return IFlexTheme of spark theme
	 */
	public IFlexTheme getSparkTheme();
	
	/**
	 * Gets the Mobile theme 
	 * 
	 * @return IFlexTheme of mobile theme
	 */
	public IFlexTheme getMobileTheme();
}
