package com.adobe.flexbuilder.editorcore.ui;

/**
 * Shared ids and preference keys for the Flex editor UI; the scope ids must match the ids used
 * wherever those scopes are declared, so renaming a value breaks the binding silently.
 */
public interface IFlexBuilderEditorUIConstants
{
	/**
	 * The id for the scope used by the css design editor for dialog, toolbar types
	 * and their types also have the same id
	 */
	static final String FLEX_CSS_DESIGN_EDITOR_SCOPE= "com.adobe.flexbuilder.editorcore.flexEditorScope.design.css"; //$NON-NLS-1$ 
	
	/**
	 *  The id for the scope used by the mxml design editor for dialog, toolbar types
	 *  and their types also have the same id
	 */
	static final String FLEX_MXML_DESIGN_EDITOR_SCOPE= "com.adobe.flexbuilder.mxml.editor.flexEditorScope.design.mxml"; //$NON-NLS-1$ 
	
	/**
	 *  The id for the scope used by the ActionScript source editor for dialog, toolbar types
	 *  and their types also have the same id
	 */
	static final String FLEX_AS_EDITOR_SCOPE= "com.adobe.flexide.as.core.flexEditorScope.actionscript"; //$NON-NLS-1$
	
	
	/**
	 *  The id of the action set (CodingSet) holding the Flex source editor bindings.
	 */
	static final String FLEX_SOURCE_ACTION_SET = "com.adobe.flexbuilder.editorcore.ui.CodingSet"; //$NON-NLS-1$
	
	
	/**
	 * Source context menu group and source menu id.
	 */
	static final String GROUP_SOURCE = "source.contextmenu"; //$NON-NLS-1$
	static final String MENU_SOURCE = "com.adobe.flexbuilder.editorcore.source.menu"; //$NON-NLS-1$

	// To register the new refactoring menu 
	static final String GROUP_REFACTORING = "refactoring.contextMenu"; //$NON-NLS-1$
	/**
	 * References and declarations groups sit beside the refactoring group in the same context
	 * menu.
	 */
	static final String GROUP_REFERENCES = "references.contextMenu"; //$NON-NLS-1$
	static final String GROUP_DECLARATIONS = "declarations.contextMenu"; //$NON-NLS-1$
	static final String MENU_REFACTORING = "com.adobe.flexbuilder.editorcore.refactoring.menu";
	
	//preference field
	static final String PREF_SHOW_NO_PROJECT_DIALOG= "prefDialogNoProject";
	
		//preference field
	static final String PREF_SHOW_REFRESH_DV_DIALOG= "prefDialogRefreshDV";
	
	/**
	 * Preference key for whether the views switch automatically.
	 */
	static final String PREF_AUTOSWITCH_VIEWS = "autoswitchViews"; //$NON-NLS-1$
	
	/**
	 * Preference key for whether skins are rendered when a file is opened.
	 */
	static final String PREF_RENDER_SKINS_ON_OPEN = "renderSkinsOnOpen"; //$NON-NLS-1$
	
	/** 
	 * Preference field: whether Outline is the active view in the design view.
     **/
	static final String PREF_OUTLINE_IS_ACTIVE_VIEW = "outlineActive"; //$NON-NLS-1$
	
	/**
	 * Editor type names used to tell the MXML editor from the CSS editor.
	 */
	static final String EDITOR_TYPE_MXML = "mxml"; //$NON-NLS-1$
	static final String EDITOR_TYPE_CSS = "css"; //$NON-NLS-1$
	
	//preference field, it stores the prefix that are used for the member variables 
	static final String PREF_INFERRED_MEMBER_VARIABLE_PREFIX = "prefInferredMemberVariablePrefix"; 
	
	//default prefix of the inferred member variables
	static final String DEFAULT_INFERRED_MEMBER_VARIABLE_PREFIX = "_";
	
	/**
	 * code view preference field: indicates at which location generated getters/setters are placed.
	 */
	static final String PREF_GETTERSETTER_INSERT_LOCATION_INDEX = "prefGetterSetterInsertLocationIndex"; 
	
	/**
	 * code view preference field: whether the DesignView is enabled. 
	 */
	static final String DV_SHOULD_ENABLE_DESIGN_VIEW = "enableDV";
	
	/**
	 * The Design View is enabled unless the user turns it off.
	 */
	static final boolean DEFAULT_DV_SHOULD_ENABLE_DESIGN_VIEW = true;
	
	/*
	 * code view preference field: "don't show again" option of the DesignView pre instantiation dialog for the same file.
	 */
	static final String DV_PRE_INIT_INCODEVIEW_CANCEL_OPTION_DONT_SHOW_AGAIN_FOR_SAME_FILE = "dontShowAgain";
	
	/**
	 * By default the pre instantiation dialog keeps appearing for the same file until the user
	 * opts out.
	 */
	static final boolean DEFAULT_DV_PRE_INIT_INCODEVIEW_CANCEL_OPTION_DONT_SHOW_AGAIN_FOR_SAME_FILE = false;
	
}
