/*
 * Holds a single id string constant for the CSS toggle-comment definition.
 */
package com.adobe.flexbuilder.editors.css.ui;

public class ICSSDefinitionIds
{
	
	public static final String TOGGLE_COMMENT = "com.adobe.flexbuilder.editors.css.toggle.comment";
	
}
