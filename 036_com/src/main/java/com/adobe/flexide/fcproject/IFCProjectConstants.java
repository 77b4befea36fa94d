package com.adobe.flexide.fcproject;

/**
 * Constants used by Flash Catalyst project model. 
 */
public interface IFCProjectConstants
{
    /**
     * Limit on max states in a view.
     */
	public static final int MAX_STATES = 20;
	
	/** the name used to identify the wireframe theme */
	public static String WIREFRAME_THEME_NAME = "wireframe";
}
