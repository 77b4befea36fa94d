package com.adobe.flexbuilder.editors.mxml.ui;

import org.eclipse.ui.IPageLayout;

/**
 * Constants used by the Flex UI to identify various
 * pieces, such as actions, editors, and views. 
 */
public interface IMXMLUIConstants
{	
	// Identifiers of our new wizards.
	public static final String ID_NEW_MXML_APPLICATION_WIZARD = "com.adobe.flexbuilder.editors.mxml.ui.wizards.NewMXMLApplication";
	/**
	 * Wizard IDs must match the IDs under which the wizards are registered, or lookups by ID fail.
	 */
	public static final String ID_NEW_MXML_COMPONENT_WIZARD = "com.adobe.flexbuilder.editors.mxml.ui.wizards.NewMXMLComponent";	
		
	/**
	 *	IDs for the views, the development perspective and the block actions.
	 */
	public static final String ID_VIEW_COMPONENTS = "com.adobe.flexbuilder.editors.mxml.components.ComponentsView";
	public static final String ID_VIEW_STATES = "com.adobe.flexbuilder.editors.mxml.states.StatesView";
	public static final String ID_VIEW_PROPERTIES = "com.adobe.flexbuilder.editors.mxml.inspector.view.PropertiesView";
	public static final String ID_DEVELOPMENT_PERSPECTIVE = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";
	/**
	 * The outline view reuses the platform's standard ID, so it is the workbench's shared Outline
	 * view.
	 */
	public static final String ID_VIEW_OUTLINER = IPageLayout.ID_OUTLINE;
	/**
	 * These are the action IDs for the block commands that wrap a selection in CDATA or a comment.
	 */
	public static final String BLOCK_CDATA_ACTION = "com.adobe.flexbuilder.editors.mxml.add.cdata.action";
	public static final String BLOCK_COMMENT_ACTION = "com.adobe.flexbuilder.editors.mxml.add.comment.action";
	
	/**
	 * IDs for the preference pages.
	 */
	public static final String ID_MXML_PREFERENCES_GENERAL = "com.adobe.flexbuilder.editors.mxml.preferences.general";
	/**
	 * Preference page IDs must match the page registrations to open the right page.
	 */
	public static final String ID_MXML_PREFERENCES_CODE_ASSIST = "com.adobe.flexbuilder.editors.mxml.preferences.codeassist";

	/**
	 * The MXML Editor ID.
	 */
	public static final String MXML_EDITOR_ID = "com.adobe.flexbuilder.editors.mxml.MXMLEditor";
	
	
	/**
	 * The MXML Code Editor ID.
	 */
	public static final String MXML_CODE_EDITOR_ID =
	    "com.adobe.flexbuilder.editors.mxml.MXMLCodeEditor";
	
	/**
	 * The menu ID used when constructing the Editor Ruler context menu.
	 */
	public static final String MXML_CODE_EDITOR_CONTEXT_RULER_MENU_ID =
	    "#com.adobe.flexbuilder.editors.mxml.MXMLCodeRulerContext";
	
	/**
	 * The menu ID used when constructing the Editor context menu.
	 */
	public static final String MXML_CODE_EDITOR_CONTEXT_MENU_ID =
	    "#com.adobe.flexbuilder.editors.mxml.MXMLCodeContext";
}
