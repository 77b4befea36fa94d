/*
 * Holds shared string constants for the script editor: action identifiers, wizard identifiers,
 * preference keys, preference page identifiers, and the editor and context menu identifiers.
 * PREF_WRAP_LITERALS and PREF_AUTO_INSERT_BRACKET are the names under which the editor preference
 * page and the preference initializer read and write values in the plugin preference store.
 * Changing either string leaves values saved under the old name unread.
 */
package com.adobe.flexbuilder.editors.actionscript.ui;

public interface IActionScriptUIConstants {
	
	/**
	 * Action identifiers are plain strings, so the compiler cannot check them against the places
	 * that look them up.
	 */
	public static final String OPEN_TYPE_ACTION = "com.adobe.flexbuilder.editors.actionscript.ui.OpenTypeAction"; //$NON-NLS-1$
	public static final String GO_TO_DEFINITION_ACTION = "com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction"; //$NON-NLS-1$
	public static final String QUICK_OUTLINE_ACTION = "com.adobe.flexbuilder.editors.actionscript.quickoutline"; //$NON-NLS-1$
	public static final String GO_TO_MATCHING_BRACE_ACTION = "com.adobe.flexbuilder.editors.actionscript.ui.GotoMatchingBraceAction"; //$NON-NLS-1$
	public static final String ORGANIZE_IMPORTS_ACTION = "com.adobe.flexbuilder.editors.actionscript.organize.imports.action"; //$NON-NLS-1$
	public static final String BLOCK_COMMENT_ACTION = "com.adobe.flexbuilder.editors.actionscript.block.comment.action"; //$NON-NLS-1$
	public static final String FLEX_NAVIGATION_ACTION_SET = "com.adobe.flexbuilder.editors.actionscript.ui.NavigationActions"; //$NON-NLS-1$
	/**
	 * Wizard identifiers; each one ends in ".flex".
	 */
	public static final String ID_NEW_ACTIONSCRIPT_FILE_WIZARD = "com.adobe.flexbuilder.editors.actionscript.wizards.NewActionScriptFile.flex"; //$NON-NLS-1$
	public static final String ID_NEW_ACTIONSCRIPT_CLASS_WIZARD = "com.adobe.flexbuilder.editors.actionscript.classWizard.flex"; //$NON-NLS-1$
	public static final String ID_NEW_ACTIONSCRIPT_INTERFACE_WIZARD = "com.adobe.flexbuilder.editors.actionscript.interfaceWizard.flex"; //$NON-NLS-1$
	/**
	 * Store key for the wrap-strings check box; PreferenceInitalizer sets its default to true.
	 */
	public static final String PREF_WRAP_LITERALS = "wrapLiterals"; //$NON-NLS-1$
	/**
	 * Store key for the automatic brace insertion check box; its default is also true.
	 */
	public static final String PREF_AUTO_INSERT_BRACKET = "autoBracket"; //$NON-NLS-1$
	
	/**
	 * The code-assist page id is the main page id with ".contentassist" appended.
	 */
	public static final String PREF_PAGE_MAIN_ID = "com.adobe.flexbuilder.editors.actionscript.preferences"; //$NON-NLS-1$
	public static final String PREF_PAGE_CODE_ASSIST_ID = "com.adobe.flexbuilder.editors.actionscript.preferences.contentassist"; //$NON-NLS-1$
	
	public static final String ADD_ASDOC_COMMENT_ACTION = "com.adobe.flexbuilder.editors.actionscript.create.asdoc.action";	 //$NON-NLS-1$
	
	public static final String SHOW_HELP_ACTION = "com.adobe.flexbuilder.editors.actionscript.show.help.action"; //$NON-NLS-1$
	
	/**
	 * Folding action identifiers; these differ from the folding definition ids in
	 * IActionScriptUIDefinitions, which do not end in ".action".
	 */
	public static final String FOLDING_ENABLE_ACTION = "com.adobe.flexbuilder.editors.actionscript.folding.enable.action"; //$NON-NLS-1$
	public static final String FOLDING_TOGGLE_ASDOC_ACTION = "com.adobe.flexbuilder.editors.actionscript.folding.toggle.asdoc.action"; //$NON-NLS-1$
	public static final String FOLDING_TOGGLE_COMMENTS_ACTION = "com.adobe.flexbuilder.editors.actionscript.folding.toggle.comments.action";  //$NON-NLS-1$
	public static final String FOLDING_TOGGLE_FUNCTIONS_ACTION = "com.adobe.flexbuilder.editors.actionscript.folding.toggle.functions.action"; //$NON-NLS-1$
	
	// Editor and context menu constants
	public static final String ACTIONSCRIPT_EDITOR_ID = "com.adobe.flexbuilder.editors.actionscript.ActionScriptEditor"; //$NON-NLS-1$
	/**
	 * The leading '#' is part of each of these two menu identifier strings.
	 */
	public static final String ACTIONSCRIPT_EDITOR_CONTEXT_MENU_ID = "#com.adobe.flexbuilder.editors.actionscript.ContextMenuContext"; //$NON-NLS-1$
	public static final String ACTIONSCRIPT_EDITOR_RULER_CONTEXT_MENU_ID = "#com.adobe.flexbuilder.editors.actionscript.RulerContext"; //$NON-NLS-1$
	
}
