package com.adobe.flexide.as.core.ui;

/**
 * Defining of some constants used in the ActionScript-UI plugin. 
 */
public interface IActionScriptUIConstants
{
    // Context ID's
	public static final String ACTIONSCRIPT_EDITOR_CONTEXT_MENU_ID = "#com.adobe.flexide.as.core.ContextMenuContext"; //$NON-NLS-1$
	/**
	 * Ids starting with "#" follow the Eclipse text editor convention for context and ruler menu
	 * ids.
	 */
	public static final String ACTIONSCRIPT_EDITOR_RULER_CONTEXT_MENU_ID = "#com.adobe.flexide.as.core.RulerContext";			 //$NON-NLS-1$
	public static final String FLEX_AS_EDITOR_SCOPE = "com.adobe.flexide.as.core.flexEditorScope.actionscript";		 //$NON-NLS-1$

	// Preference keys 
	public static final String PREF_KEEP_IMPORTS_ORGANIZED = "keepImports";	 //$NON-NLS-1$
	public static final String PREF_REMOVE_UNUSED_IMPORTS = "removeUnused";	 //$NON-NLS-1$
	public static final String PREF_WRAP_LITERALS = "wrapLiterals";	 //$NON-NLS-1$
	public static final String PREF_MARK_OCCURENCES = "markASOccurencesVal"; //$NON-NLS-1$
	public static final String PREF_SHOW_RECOMMENDED = "showRecommended";    //$NON-NLS-1$
	public static final String PREF_INDENT_PACKAGE_CONTENTS = "indentPackageContents";	 //$NON-NLS-1$
	public static final String PREF_INDENT_ALIGN_FUNCTION_PARAMS = "indentAlignFunctionParams";	 //$NON-NLS-1$
	public static final String PREF_INDENT_SWITCH_CONTENTS = "indentSwitchContents";	 //$NON-NLS-1$
	public static final String PREF_AUTO_COMPLETION_CHARS = "autoCompletionChars"; //$NON-NLS-1$
	public static final String PREF_AUTO_COMPLETION_ON_SPACE = "autoCompletionOnSpace"; //$NON-NLS-1$
	
	// ASDoc Constants
	public static final String PREF_ASDOC_IN_CODEHINTS = "asdocInHints";	 //$NON-NLS-1$
	public static final String PREF_ASDOC_IN_HOVERS = "asdocInHovers";		 //$NON-NLS-1$
	/** Id for the ASDoc font in preferences */ 
	public static final String AS_DOC_FONT = "com.adobe.flexide.as.core.asdoc_font";	 //$NON-NLS-1$
}
