/*
 * Gathers identifier strings that the ActionScript editor plugin uses for actions, an action set,
 * wizards, preference pages, editor and view parts, a context and one preference key. It adds them
 * to those inherited from the core interface of the same simple name. Each value is an opaque
 * identifier. Renaming a constant leaves its value unchanged, while editing a value changes the
 * identifier itself. Many features also have a constant in IActionScriptUIDefinitions holding a
 * different string.
 */
package com.adobe.flexbuilder.as.editor.ui;

/**
 * Because this extends the core constants interface, code that refers to this type also sees the
 * core constants.
 */
public interface IActionScriptUIConstants extends com.adobe.flexide.as.core.ui.IActionScriptUIConstants {
	public static final String OPEN_TYPE_ACTION 					= "com.adobe.flexbuilder.as.editor.ui.OpenTypeAction";
	public static final String GO_TO_DEFINITION_ACTION				= "com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction";
	public static final String MARK_REFERENCES_ACTION				= "com.adobe.flexbuilder.as.editor.ui.MarkReferencesAction";
	public static final String FIND_REFERENCES_IN_PROJECT_ACTION	= "com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction";
	public static final String FIND_REFERENCES_IN_WORKSPACE_ACTION	= "com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction";
	public static final String FIND_REFERENCES_IN_FILE_ACTION		= "com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction";
	public static final String FIND_DECLARATIONS_IN_PROJECT_ACTION		= "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction";
	public static final String FIND_DECLARATIONS_IN_WORKSPACE_ACTION	= "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction";
	public static final String FIND_DECLARATIONS_IN_FILE_ACTION		= "com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction";
	/**
	 * Unlike the neighbouring action IDs, this one has no .ui segment. It also differs from
	 * SHOW_IN_ASDOC_DEFINITION_ID, which ends in showInASDocDef.
	 */
	public static final String SHOW_IN_ASDOC_ACTION					= "com.adobe.flexbuilder.as.editor.showInASDoc";
	public static final String OPEN_CALL_HIERARCHY_ACTION			= "com.adobe.flexbuilder.as.editor.ui.OpenCallHierarchyAction";
	public static final String RENAME_ELEMENT_ACTION 				= "com.adobe.flexbuilder.as.editor.ui.RenameElementAction";
	public static final String MOVE_ELEMENT_ACTION 					= "com.adobe.flexbuilder.as.editor.ui.MoveElementAction";
	public static final String QUICK_OUTLINE_ACTION 				= "com.adobe.flexbuilder.as.editor.quickoutline";
	public static final String GO_TO_MATCHING_BRACE_ACTION 			= "com.adobe.flexbuilder.as.editor.gotobrace";
	public static final String ORGANIZE_IMPORTS_ACTION				= "com.adobe.flexbuilder.as.editor.organize.imports.action";
	public static final String BLOCK_COMMENT_ACTION					= "com.adobe.flexbuilder.as.editor.block.comment.action";
	public static final String FLEX_NAVIGATION_ACTION_SET			= "com.adobe.flexbuilder.as.editor.ui.NavigationActions";
	public static final String ID_NEW_ACTIONSCRIPT_FILE_WIZARD		= "com.adobe.flexbuilder.as.editor.wizards.NewActionScriptFile.flex";
	public static final String ID_NEW_ACTIONSCRIPT_CLASS_WIZARD		= "com.adobe.flexbuilder.as.editor.classWizard.flex";
	public static final String ID_NEW_TESTCASE_CLASS_WIZARD		= "com.adobe.flexbuilder.as.editor.flexUnitClassWizard.flex";
	public static final String ID_NEW_ACTIONSCRIPT_INTERFACE_WIZARD	= "com.adobe.flexbuilder.as.editor.interfaceWizard.flex";
	public static final String ID_NEW_PACKAGE_WIZARD 				= "com.adobe.flexbuilder.as.editor.packageWizard.flex";
	public static final String GENERATE_GETTERS_SETTERS_ACTION 		= "com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction";
	public static final String AUTO_INDENT_ACTION					= "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction";
	/**
	 * The value names MXMLFormatterAction even though the constant is named for the auto
	 * formatter, so use the string exactly as written.
	 */
	public static final String AUTO_FORMATTER_ACTION				= "com.adobe.flexbuilder.as.editor.ui.actions.organize.MXMLFormatterAction"; 
	/**
	 * Only this ID, and OVERRIDE_IMPLEMENT_METHODS_ID in the definitions interface, use the
	 * com.adobe.flashbuilder prefix instead of com.adobe.flexbuilder.
	 */
	public static final String OVERRIDE_IMPLEMENT_METHODS_ACTION   = "com.adobe.flashbuilder.as.editor.ui.actions.OverrideImplementMethodsAction";
	
	/**
	 * Preference page IDs
	 */
	public static final String PREF_PAGE_MAIN_ID 					= "com.adobe.flexbuilder.as.editor.preferences";
	/**
	 * The content assist page ID is the main preference page ID with a .contentassist segment
	 * appended.
	 */
	public static final String PREF_PAGE_CODE_ASSIST_ID				= "com.adobe.flexbuilder.as.editor.preferences.contentassist";
	
	/**
	 * Editor actions 
	 */
	public static final String ADD_ASDOC_COMMENT_ACTION 			= "com.adobe.flexbuilder.as.editor.create.asdoc.action";
	/**
	 * Most editor action IDs end in .action. For show help, folding enable and the comments and
	 * functions folding toggles, dropping that suffix gives the matching definition ID in
	 * IActionScriptUIDefinitions.
	 */
	public static final String SHOW_HELP_ACTION 					= "com.adobe.flexbuilder.as.editor.show.help.action";
	public static final String FOLDING_ENABLE_ACTION				= "com.adobe.flexbuilder.as.editor.folding.enable.action";
	/**
	 * Dropping .action here does not give FOLDING_TOGGLE_ASDOC_DEFINITION_ID, because that value
	 * has no toggle segment.
	 */
	public static final String FOLDING_TOGGLE_ASDOC_ACTION			= "com.adobe.flexbuilder.as.editor.folding.toggle.asdoc.action";
	public static final String FOLDING_TOGGLE_COMMENTS_ACTION		= "com.adobe.flexbuilder.as.editor.folding.toggle.comments.action";
	public static final String FOLDING_TOGGLE_FUNCTIONS_ACTION		= "com.adobe.flexbuilder.as.editor.folding.toggle.functions.action";
	
	/**
	 * The IDs from here down name the editor, the navigator, the package explorer and several
	 * views. Two of them use dcrad and monitors segments rather than as.editor.
	 */
	public static final String ACTIONSCRIPT_EDITOR_ID				= "com.adobe.flexbuilder.editors.actionscript.ActionScriptEditor";
	public static final String FLEX_NAVIGATOR_ID					= "com.adobe.flexbuilder.navigator";
	public static final String FLEX_PACKAGE_EXPLORER_ID				= "com.adobe.flexbuilder.packageexplorer";
	public static final String ASDOC_VIEWER_ID						= "com.adobe.flexbuilder.as.editor.asdocviewer";
	public static final String SERVICES_VIEW_ID						= "com.adobe.flexbuilder.dcrad.views.DataServicesView";
    public static final String NETMON_VIEW_ID   = "com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView";
    
	// Preference constants
	public static final String PREF_LINK_ASDOC_VIEW = "linkASDocView"; //$NON-NLS-1$
	
	// Package explorer context ID
	public static final String PACKAGE_EXPLORER_CONTEXT_ID = "com.adobe.flexbuilder.as.editor.context.packageexplorer";

	/**
	 * The NON-NLS marker tells Eclipse string-externalization tooling to leave this literal alone.
	 * In this interface only PREF_LINK_ASDOC_VIEW, this constant and CALL_HIERARCHY_VIEW_ID carry
	 * it.
	 */
	public static final String FLEXUNIT_RESULTVIEW_ID = "com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitResultListView"; //$NON-NLS-1$

    /**
     * This is separate from OPEN_CALL_HIERARCHY_ACTION and OPEN_CALL_HIERARCHY_ID, which hold
     * different strings.
     */
    public static final String CALL_HIERARCHY_VIEW_ID = "com.adobe.flexbuilder.as.editor.CallHierarchyView"; //$NON-NLS-1$

}
