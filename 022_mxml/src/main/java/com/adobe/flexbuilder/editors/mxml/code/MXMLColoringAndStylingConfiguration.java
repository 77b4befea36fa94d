package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;

public class MXMLColoringAndStylingConfiguration extends
		AbstractColoringAndStylingConfiguration {

	
	/**
	 * Not synchronized, so concurrent first calls may each create an instance.
	 */
	private static MXMLColoringAndStylingConfiguration instance;
	
	/**
	 * Static method to access the shared coloring and styling configuration.
	 * The instance is created on first use.
	 */
	public static MXMLColoringAndStylingConfiguration getInstance(){
		if(instance == null){
			refresh();
		}
		return instance;
	}
	
	/**
	 * This method will refresh the "source" of the coloring and styling information
	 * by replacing the shared instance with a new one.
	 */
	public static void refresh(){
		// Replaces the shared instance; callers that kept the old reference keep the old settings.
		instance = new MXMLColoringAndStylingConfiguration();
	}
	
	
	
	/**
	 * Returns the editor name used for the coloring and styling page.
	 */
	protected String getEditorName(){
		return "MXML";
	}
	
	/**
	 * Gives a separate instance, leaving the shared one untouched until refresh.
	 */
	protected AbstractColoringAndStylingConfiguration getTemporaryInstance(){
		return new MXMLColoringAndStylingConfiguration();
	}


	
}
