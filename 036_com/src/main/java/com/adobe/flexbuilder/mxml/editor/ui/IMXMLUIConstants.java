package com.adobe.flexbuilder.mxml.editor.ui;

/**
 * Ids shared with plugin declarations. Changing a value here breaks lookups of views, commands,
 * menus and preference pages registered under the old id.
 */
public interface IMXMLUIConstants
{	
	/**
	 * ID of the Components view 
	 */
	String ID_VIEW_COMPONENTS = "com.adobe.flexbuilder.mxml.editor.components.ComponentsView";
	/**
	 * ID of the States view
	 */
	String ID_VIEW_STATES = "com.adobe.flexbuilder.mxml.editor.states.StatesViewer";
	/**
	 * ID of the Properties view 
	 */
	String ID_VIEW_PROPERTIES = "com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView";

	String ID_VIEW_APPEARANCE = "com.adobe.flexbuilder.mxml.editor.AppearanceView";
	
	String ID_DEVELOPMENT_PERSPECTIVE = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";

	String ID_VIEW_OUTLINER = "org.eclipse.ui.views.ContentOutline";
	
	String ID_VIEW_DESIGNMODE_PROBLEMS_VIEW = "com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.DesignModeProblemsView";
	
	String ID_MENU_SOURCE = "com.adobe.flexbuilder.mxml.editor.source";
	
	/**
	 * The 'add cdata' command id
	 */
	String BLOCK_CDATA_ACTION = "com.adobe.flexbuilder.mxml.editor.add.cdata.action";
	
	/**
	 * The 'add comment' command id
	 */
	String BLOCK_COMMENT_ACTION = "com.adobe.flexbuilder.mxml.editor.add.comment.action";
	/**
	 * Command ID of Rename Component Action
	 */
	String RENAME_ELEMENT_ACTION = "com.adobe.flexbuilder.mxml.editor.ui.RenameElementAction";

	/**
	 * Command ID of Move Component Action
	 */
	String MOVE_ELEMENT_ACTION = "com.adobe.flexbuilder.mxml.editor.ui.MoveElementAction";
	/**
	 * Command ID of Show Next State
	 */
	String SHOW_NEXT_STATE_ACTION = "com.adobe.flexbuilder.mxml.editor.ShowNextState";

	/**
	 * Command ID of Show Next State
	 */
	String SHOW_NEXT_STATE_COMMAND_ID = "com.adobe.flexbuilder.mxml.editor.ShowNextStateCommand";
	/**
	 * Command ID of Show Previous State
	 */
	String SHOW_PREVIOUS_STATE_ACTION = "com.adobe.flexbuilder.mxml.editor.PreviousNextState";
	/**
	 * Command ID of Show Previous State
	 */
	String SHOW_PREVIOUS_STATE_COMMAND_ID = "com.adobe.flexbuilder.mxml.editor.ShowPreviousStateCommand";
	/**
	 * Command ID of Toggle State Visualization
	 */
	String TOGGLE_STATE_ACTION = "com.adobe.flexbuilder.mxml.editor.ToggleStateVisualization";
	/**
	 * Command ID of Toggle State Visualization
	 */	
	String TOGGLE_STATE_COMMAND_ID = "com.adobe.flexbuilder.mxml.editor.ToggleStateCommand";
	/**
	 * ID of the MXML General Preferences Page
	 */
	String ID_MXML_PREFERENCES_GENERAL = "com.adobe.flexbuilder.mxml.editor.preferences.general";
    /**
	 * ID of the MXML Code Assist Preferences Page
	 */
	String ID_MXML_PREFERENCES_CODE_ASSIST = "com.adobe.flexbuilder.mxml.editor.preferences.codeassist";
	
	/**
	 * The MXML editor id and the code editor id differ in their package prefix. Each must match
	 * its own registration.
	 */
	String MXML_EDITOR_ID = "com.adobe.flexbuilder.editors.mxml.MXMLEditor"; //$NON-NLS-1$
	
	String MXML_CODE_EDITOR_ID = "com.adobe.flexbuilder.mxml.editor.MXMLCodeEditor"; //$NON-NLS-1$
		
	/**
	 * The id of the source code editor ruler context menu (value 
	 * <code>"#com.adobe.flexbuilder.mxml.editor.MXMLCodeRulerContext"</code>).
	 */
	String MXML_CODE_EDITOR_CONTEXT_RULER_MENU_ID = "#com.adobe.flexbuilder.mxml.editor.MXMLCodeRulerContext"; //$NON-NLS-1$
	/**
	 * The id of the source code editor context menu (value <code>"#com.adobe.flexbuilder.mxml.editor.MXMLCodeContext"</code>).
	 */
	String MXML_CODE_EDITOR_CONTEXT_MENU_ID = "#com.adobe.flexbuilder.mxml.editor.MXMLCodeContext"; //$NON-NLS-1$
	
	/**
	 * The id for the go to skin definition action (value <code>"com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction"</code>).
	 */
	String GO_TO_SKIN_DEFITION_ACTION= "com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction"; //$NON-NLS-1$ 
	/**
	 * Two different ids exist for the same skin action: one is the action class name and the other
	 * is the command id.
	 */
	String GO_TO_SKIN_DEFITION_ACTION_ID= "com.adobe.flexbuilder.mxml.editor.ui.actions.gotoskindefinition"; //$NON-NLS-1$ 
	
}
