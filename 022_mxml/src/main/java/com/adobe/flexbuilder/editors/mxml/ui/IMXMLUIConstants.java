/*
 * Shared string identifiers for the MXML editor's views, perspective, outline view, actions,
 * preference pages, editors and context menus. They are gathered as interface constants so other
 * code refers to them by name rather than repeating the literals.
 */
package com.adobe.flexbuilder.editors.mxml.ui;

public interface IMXMLUIConstants
{
	// View IDs
	public static final String ID_VIEW_COMPONENTS = "com.adobe.flexbuilder.editors.mxml.components.ComponentsView"; //$NON-NLS-1$
	public static final String ID_VIEW_STATES = "com.adobe.flexbuilder.editors.mxml.states.StatesView"; //$NON-NLS-1$
	public static final String ID_VIEW_PROPERTIES = "com.adobe.flexbuilder.editors.mxml.inspector.view.PropertiesView"; //$NON-NLS-1$
	
	// Perspective IDs 
	public static final String ID_DEVELOPMENT_PERSPECTIVE = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";

	// Outliner
	public static final String ID_VIEW_OUTLINER = "org.eclipse.ui.views.ContentOutline";
	
	// Action IDs
	public static final String BLOCK_CDATA_ACTION = "com.adobe.flexbuilder.editors.mxml.add.cdata.action";
	public static final String BLOCK_COMMENT_ACTION = "com.adobe.flexbuilder.editors.mxml.add.comment.action";
	public static final String RENAME_ELEMENT_ACTION = "com.adobe.flexbuilder.editors.mxml.ui.RenameElementAction";

	// Preference Pages
	public static final String ID_MXML_PREFERENCES_GENERAL = "com.adobe.flexbuilder.editors.mxml.preferences.general";
	public static final String ID_MXML_PREFERENCES_CODE_ASSIST = "com.adobe.flexbuilder.editors.mxml.preferences.codeassist";

	// Editor IDs
	public static final String MXML_EDITOR_ID = "com.adobe.flexbuilder.editors.mxml.MXMLEditor";
	/**
	 * This is a separate ID from MXML_EDITOR_ID, and the two context menu IDs below reuse its name
	 * stem.
	 */
	public static final String MXML_CODE_EDITOR_ID = "com.adobe.flexbuilder.editors.mxml.MXMLCodeEditor";
	
	/**
	 * Both menu IDs start with '#', unlike the editor IDs, and lookups must use the exact string
	 * with that prefix.
	 */
	public static final String MXML_CODE_EDITOR_CONTEXT_RULER_MENU_ID = "#com.adobe.flexbuilder.editors.mxml.MXMLCodeRulerContext";
	public static final String MXML_CODE_EDITOR_CONTEXT_MENU_ID = "#com.adobe.flexbuilder.editors.mxml.MXMLCodeContext";

}
