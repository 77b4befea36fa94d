/*
 * Holds one shared, lazily created coloring and styling configuration for the CSS editor. refresh
 * replaces that shared instance, while getTemporaryInstance hands out a separate, unshared one.
 */
package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;

public class CSSColoringAndStylingConfiguration extends AbstractColoringAndStylingConfiguration
{
	private static CSSColoringAndStylingConfiguration instance = null;
	
	public static CSSColoringAndStylingConfiguration getInstance()
	{
		if( instance == null)
		{
			// The first access builds the instance through refresh.
			refresh();
		}
		
		return instance;
	}
	
	public static void refresh()
	{
		instance = new CSSColoringAndStylingConfiguration();
	}
	
	
	@Override
	protected String getEditorName()
	{
		return CSSColoringAndStylingConstants.EDITOR_NAME;
	}

	@Override
	protected AbstractColoringAndStylingConfiguration getTemporaryInstance() 
	{
		return new CSSColoringAndStylingConfiguration();
	}

}
