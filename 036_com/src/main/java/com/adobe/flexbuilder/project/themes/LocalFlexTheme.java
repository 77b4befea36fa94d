package com.adobe.flexbuilder.project.themes;

/**
 * Implementation of a theme based on content that lives on the user's local
 * system.
 * 
 */

public class LocalFlexTheme extends FlexTheme
{

	public LocalFlexTheme()
	{
		super();
	}
	
	public LocalFlexTheme(FlexTheme source)
	{
		super(source);
	}

	/**
	 * Always true for this type.
	 */
	public boolean isLocal(){
		return true;
	}
	
}
