/*
 * Preference keys, the values they may hold and their defaults, shared by the plugin's preference
 * initializer and anything that reads its preference store. Each key is the string name a value is
 * stored under, so changing one leaves values saved under the old name unread.
 */
package com.adobe.flexbuilder.project.preferences;

/**
 * An interface that is used to make it easier for other plugins to interface
 * with the Eclipse preferences.
 *
 */
public interface IProjectPreferenceConstants 
{	
	public static final String EDITOR_TAB_SIZE = "tabSize";
	public static final String EDITOR_INDENT_SIZE = "indentSize";
	public static final String EDITOR_INDENT_TYPE = "indentType";
	
	public static final String FB_VERSIONID = "fbBuildID";
	
	public static final String EDITOR_MAX_LINE_WIDTH = "maxLineWidth";

	/**
	 * Key for a random UUID string that PreferenceInitializer writes once, when the stored value
	 * is empty.
	 */
	public static final String WORKSPACE_FXP_UUID = "workspaceFXPUUID";
	
	/**
	 * Value stored under EDITOR_INDENT_TYPE; INDENT_USING_SPACES is the only other value defined
	 * here.
	 */
	public static final int INDENT_USING_TABS = 1;
	
	public static final int INDENT_USING_SPACES = 2;
	
	public static final String WARN_BEFORE_UPGRADING_PROJECTS = "warnBeforeUpgradingProjects";
	
	//--------------------------------------
	//Defaults for the above preferences
	//--------------------------------------
	public static final int DEFAULT_TAB_SIZE = 4;
	
	public static final int DEFAULT_INDENT_SIZE = 4;
	
	public static final int DEFAULT_INDENT_TYPE = INDENT_USING_TABS;
	
	public static final int DEFAULT_MAX_LINE_WIDTH = 100;
	
	public static final boolean DEFAULT_WARN_BEFORE_UPGRADING_PROJECTS = true;

	// UI Authoring Variants Support
	public static final String UI_AUTHORING_CHOICE = "uiAuthroingCategory";
	public static final String DEFAULT_UI_AUTHORING_CHOICE = "Default";
	
	public static final String ENABLE_SERVICE_MANAGER = "enableServiceManager";
	public static final boolean DEFAULT_ENABLE_SERVICE_MANAGER = false;
}
