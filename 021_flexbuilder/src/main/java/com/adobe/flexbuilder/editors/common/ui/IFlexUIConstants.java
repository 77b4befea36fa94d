package com.adobe.flexbuilder.editors.common.ui;

/**
 * This interface should not be implemented
 * 
 */
public interface IFlexUIConstants {

	/** Action id for quick fix */
	public static final String QUICK_FIX_ACTION= "com.adobe.flexbuilder.editors.common.quickfix.action";
	
	/** Action id for toggle comment */
	public static final String TOGGLE_COMMENT_ACTION = "com.adobe.flexbuilder.common.toggle.comment.action";

	/**
	 * Context id for key bindings active in Flex editors.
	 */
	public static final String FLEX_EDITOR_SCOPE = "com.adobe.flexbuilder.editors.common.flexEditorScope";
	
	/**
	 * Id of the action set grouping the source coding actions.
	 */
	public static final String FLEX_SOURCE_ACTION_SET = "com.adobe.flexbuilder.editors.common.ui.CodingSet";
		
	/**
	 * Read by FlexBraceIndentStrategy; when false, no automatic newline indentation is applied by
	 * that strategy.
	 */
	public static final String PREF_AUTO_INSERT_BRACE = "autoInsert";
	/**
	 * Preference keys are short names stored in the plugin preference store; renaming one loses
	 * the user's saved value.
	 */
	public static final String PREF_OUTDENT_CLOSE_BRACE = "outdentCloseBrace";
	public static final String PREF_HIGHLIGHT_BRACES = "highlightBraces";
	public static final String PREF_DEFAULT_SUPPORT_MATCH = "supportMatch";
	public static final String PREF_DEFAULT_SUPPORT_MATCH_COLOR = "defaultColorForMatch";
	public static final String PREF_DEFAULT_SUPPORT_CURRENT_LINE = "defaultCurrentLine";
	public static final String PREF_DEFAULT_SUPPORT_CURRENT_LINE_COLOR = "defaultCurrentLineColor";

	/**
	 * Boolean type preference for setting of whether or not to enable hyperlinks by default.
	 */
	public static final String PREF_HYPERLINK_ENABLED = "enableLinks";
	
	/**
	 * Definition id to retrieve the color used to render hyperlinks
	 */
	public static final String PREF_HYPERLINK_COLOR= "hyperlinkColor";

	/**
	 * Key for the code folding mode preference.
	 */
	public static final String PREF_FOLDING_MODE = "foldingMode";

	/**
	 * Content-assist auto-activation settings: on or off, delay, and trigger characters.
	 */
	public static final String PREF_AUTO_ACTIVATION_ENABLE = "autoEnable";
	public static final String PREF_AUTO_ACTIVATION_DELAY = "autoDelay";
	public static final String PREF_AUTO_ACTIVATION_CHARS = "autoChars";
	
	/** Preference ID for showing the 'no project' wizard dialog. */
	public static final String PREF_SHOW_NO_PROJECT_DIALOG = "prefDialogNoProject";
	/** Preference ID for showing the 'need to refresh' dialog for Design View. */
	public static final String PREF_SHOW_REFRESH_DV_DIALOG = "prefDialogRefreshDV";

	/** Source group */
	public static final String GROUP_SOURCE = "source.contextmenu"; //$NON-NLS-1$
	
	/** source menu id */
	public static final String MENU_SOURCE = "com.adobe.flexbuilder.editors.common.source.menu";
}
