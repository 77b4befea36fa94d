package com.adobe.flexide.editorcore.ui;

/**
 * Shared string identifiers for views, actions, preference keys, context menu groups and help
 * commands used by the Flex editor UI. Anything registered or stored under one of these strings is
 * looked up by its exact value, so changing a value breaks those lookups.
 */
public interface IFlexUIConstants
{
	/**
	 * View and action ids must match the ids used where each view or action is registered.
	 */
	public static final String STATES_VIEW_ID                   = "com.adobe.flexbuilder.mxml.editor.views.states.StatesViewer";              //$NON-NLS-1$
	public static final String APPEARANCE_VIEW_ID               = "com.adobe.flexbuilder.mxml.editor.AppearanceView";                          //$NON-NLS-1$
	public static final String FLEX_PACKAGE_EXPLORER_ID         = "com.adobe.flexbuilder.packageexplorer";                           //$NON-NLS-1$
	public static final String QUICK_FIX_ACTION                 = "QuickAssist";                                                               //$NON-NLS-1$
	public static final String TOGGLE_COMMENT_ACTION            = "com.adobe.flexbuilder.common.toggle.comment.action";                        //$NON-NLS-1$
	public static final String SMART_HOME_ACTION                = "com.adobe.flexide.editorcore.smart.home";                                   //$NON-NLS-1$
	public static final String SMART_HOME_SHIFT_ACTION          = "com.adobe.flexide.editorcore.smart.home.shift";                             //$NON-NLS-1$
	public static final String FLEX_PREFERERENCE_CATEGORY       = "com.adobe.flexbuilder.ui.preferences.general";                    //$NON-NLS-1$
	public static final String FLEX_EDITOR_SCOPE                = "com.adobe.flexide.editorcore.flexEditorScope";                              //$NON-NLS-1$
	public static final String FLEX_SOURCE_ACTION_SET           = "com.adobe.flexide.editorcore.ui.CodingSet";                                 //$NON-NLS-1$

	/**
	 * Indentation and brace preference keys. Each string is the name a user's setting is saved
	 * under, so renaming one drops the saved value back to its default.
	 */
	public final static String PREF_SHOW_WHITESPACE_IN_INDENT_PREFS = "showWhitespaceInIndentPrefs"; //$NON-NLS-1$; used to display whitespace in indent preference tab
	public final static String PREF_INDENT_ON_PASTE                 = "indentOnPaste"; 			   //$NON-NLS-1$; used to control if pasted content is indented
	public final static String PREF_INDENT_ON_NEW_LINE              = "autoIndentNewLines"; 		   //$NON-NLS-1$; used to control lines are indented when a new line is pressed in an editor
	public final static String PREF_AUTO_INDENT_BRACES              = "autoIndentBraces";             //$NON-NLS-1$; used to control braces are indented when a new line is pressed in an editor
	public final static String PREF_AUTO_INSERT_CLOSE_BRACES  	    = "autoInsertCloseBraces"; 		   //$NON-NLS-1$; used to control using the open brace character automatically inserts the close brace


	/**
	 * Highlighting, hyperlink, folding and content assist preference keys follow the same rule:
	 * the string itself is the stored key.
	 */
	public final static String PREF_HIGHLIGHT_BRACES = "highlightBraces";                                   //$NON-NLS-1$; key for highlight paired brace preference
	public final static String PREF_DEFAULT_SUPPORT_MATCH = "supportMatchFIDE";                             //$NON-NLS-1$; key for pref for default support Final String for Matching Brackets feature
	public final static String PREF_DEFAULT_SUPPORT_MATCH_COLOR   = "defaultColorForMatchFIDE";             //$NON-NLS-1$; key for pref for "matching bracket" highlight color
	public final static String PREF_THEME_BRACKET_COLOR   = "com.adobe.flexide.editorcore.matchingColor";   //$NON-NLS-1$; key for pref for matching bracket color
	public final static String PREF_DEFAULT_SUPPORT_CURRENT_LINE = "defaultCurrentLine";                    //$NON-NLS-1$; key for pref for default support current line line
	public final static String PREF_DEFAULT_SUPPORT_CURRENT_LINE_COLOR   = "defaultCurrentLineColor";       //$NON-NLS-1$; key for pref for current line highlight color
	public final static String PREF_HYPERLINK_ENABLED = "enableLinks";                                      //$NON-NLS-1$; key for pref for hyperlinking
	public final static String PREF_HYPERLINK_COLOR = "hyperlinkColor";                                     //$NON-NLS-1$; key for pref for hyperlink color
	public final static String PREF_FOLDING_MODE = "foldingMode"; 									//$NON-NLS-1$  key for user preference determines collapsing code sections
	public final static String PREF_AUTO_ACTIVATION_ENABLE = "autoEnable";                                  //$NON-NLS-1$; key for pref for auto activation
	public final static String PREF_AUTO_ACTIVATION_DELAY  = "autoDelay";                                   //$NON-NLS-1$; key for auto activation delay
	public final static String PREF_AUTO_ACTIVATION_CHARS  = "autoChars";                                   //$NON-NLS-1$; key for activation chars for CodeCompletion
	public final static String PREF_CUSTOM_TRIGGER_ENABLE  = "customTriggers";                              //$NON-NLS-1$; key for pref for custom triggers
	public final static String PREF_FILE_TEMPLATES_AUTO_INDENT  = "com.adobe.flexide.editorcore.filetemplates.autoIndent"; //$NON-NLS-1$ key for user preference determines autoIndent preference in file templates.
	public final static String PREF_SHOW_NO_PROJECT_DIALOG = "prefDialogNoProject"; //$NON-NLS-1$

	/**
	 * Context menu group ids. Menu contributions refer to these exact strings to place their
	 * items.
	 */
	public static final String GROUP_SOURCE = "source.contextmenu"; //$NON-NLS-1$
	public static final String GROUP_SHOW = "show.contextmenu"; //$NON-NLS-1$
	
	/**
	 * Identifies the "Generate" context menu group
	 */
	public static final String GROUP_GENERATE = "generate.contextmenu"; //$NON-NLS-1$
	
	/**
	 * Identifies the "Refactoring" context menu group
	 */
	public static final String GROUP_REFACTORING = "refactoring.contextMenu"; //$NON-NLS-1$
	
	/**
	 * Constants representing extension groups in the refactoring group.
	 */
	public static final String GROUP_REFACTORING_EXT1 = "refactorGroup.ext1"; //$NON-NLS-1$
	public static final String GROUP_REFACTORING_EXT2 = "refactorGroup.ext2"; //$NON-NLS-1$
	
	/**
	 * Identifies the "References" context menu group
	 */
	public static final String GROUP_REFERENCES = "references.contextMenu"; //$NON-NLS-1$
	
	/**
	 * Identifies the "Declarations" context menu group
	 */
	public static final String GROUP_DECLARATIONS = "declarations.contextMenu"; //$NON-NLS-1$

	/**
	 * Command id for launching help. LAUNCH_HELP_PAGE_PARAM_ID is the name of the parameter passed
	 * with that command.
	 */
	public static final String LAUNCH_HELP_COMMAND_ID			= 	"com.adobe.flexide.communityhelp.launchHelp"; //$NON-NLS-1$
	
	public static final String LAUNCH_HELP_PAGE_PARAM_ID			= "pageID"; //$NON-NLS-1$

	/* Prefernce for reporting cu problems on type */
	public static final String PREF_REPORT_PROBLEMS_ON_TYPE = "reportProblemsOnType"; //$NON-NLS-1$
	
}
