/*
 * Collects identifier strings as interface constants for perspectives, views, new-file and
 * new-project wizards, action sets and a preference category. Every value is a plain literal
 * except ECLIPSE_LAUNCH_ACTION_SET, which is taken from the Eclipse debug UI's IDebugUIConstants;
 * that constant is the only reason this interface imports the class. The //$NON-NLS-1$ markers
 * tell Eclipse's string-externalization tooling that a literal is not meant for translation.
 */
package com.adobe.flexbuilder.ui;

import org.eclipse.debug.ui.IDebugUIConstants;

/**
 * UI Constants
 */
public interface IZornIDs
{
	/**
	 * The three view IDs here are separate strings from the help IDs for the same views in
	 * IZornHelpIDs, and no shared constant links them.
	 */
	public static final String ID_DEBUG_PERSPECTIVE = "com.adobe.flexbuilder.debug.ui.perspectives.debug"; //$NON-NLS-1$
	public static final String ID_VIEW_COMPONENTS = "com.adobe.flexbuilder.editors.mxml.components.ComponentsView"; //$NON-NLS-1$
	public static final String ID_VIEW_STATES = "com.adobe.flexbuilder.editors.mxml.states.StatesView"; //$NON-NLS-1$
	public static final String ID_VIEW_PROPERTIES = "com.adobe.flexbuilder.editors.mxml.inspector.view.PropertiesView"; //$NON-NLS-1$
	public static final String ID_DEVELOPMENT_PERSPECTIVE = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development"; //$NON-NLS-1$
		
	public static final String ID_NEW_MXML_APPLICATION_WIZARD = "com.adobe.flexbuilder.editors.mxml.ui.wizards.NewMXMLApplication"; //$NON-NLS-1$
	public static final String ID_NEW_MXML_COMPONENT_WIZARD = "com.adobe.flexbuilder.editors.mxml.ui.wizards.NewMXMLComponent"; //$NON-NLS-1$
	/**
	 * This ID and the ActionScript class and interface wizard IDs below end in ".flex", unlike the
	 * other new-file wizard IDs, so the value must match exactly, suffix included, wherever it is
	 * looked up.
	 */
	public static final String ID_NEW_ACTIONSCRIPT_FILE_WIZARD = "com.adobe.flexbuilder.editors.actionscript.wizards.NewActionScriptFile.flex"; //$NON-NLS-1$
	public static final String ID_NEW_CSS_FILE_WIZARD = "com.adobe.flexbuilder.editors.css.wizards.NewCSSFile"; //$NON-NLS-1$
	
	public static final String ID_NEW_ACTIONSCRIPT_CLASS_WIZARD = 
		"com.adobe.flexbuilder.editors.actionscript.classWizard.flex"; //$NON-NLS-1$
	public static final String ID_NEW_ACTIONSCRIPT_INTERFACE_WIZARD = 
		"com.adobe.flexbuilder.editors.actionscript.interfaceWizard.flex"; //$NON-NLS-1$
	
	/**
	 * Aliases the platform's own launch action set ID so that callers can use it next to the
	 * FLEXBUILDER_ action sets below without importing the debug UI constants themselves.
	 */
	public static final String ECLIPSE_LAUNCH_ACTION_SET = IDebugUIConstants.LAUNCH_ACTION_SET;
	
	public static final String ID_FLEXBUILDER_PREFERENCES_CATEGORY = 
		"com.adobe.flexbuilder.ui.preferences.general"; //$NON-NLS-1$
	
	/**
	 * Four action-set IDs share a "standalone" prefix and are distinct from the platform launch
	 * set above.
	 */
	public static final String FLEXBUILDER_LAUNCH_ACTION_SET = "com.adobe.flexbuilder.standalone.launch";
	public static final String FLEXBUILDER_DEBUG_ACTION_SET = "com.adobe.flexbuilder.standalone.debug";
	public static final String FLEXBUILDER_BREAKPOINT_ACTION_SET = "com.adobe.flexbuilder.standalone.breakpoint";
	public static final String FLEXBUILDER_NAVIGATE_ACTION_SET = "com.adobe.flexbuilder.standalone.navigate";
	
	// Wizards
	public static final String WIZARD_NEW_FLEX_PROJECT = 
		"com.adobe.flexbuilder.editors.common.ui.project.wizards.newproject";
	/**
	 * The project wizard IDs share one package prefix but differ in naming style (lowercase
	 * "newproject" versus class-style names), so each value has to be copied exactly.
	 */
	public static final String WIZARD_NEW_ACTION_SCRIPT_PROJECT = 
		"com.adobe.flexbuilder.editors.common.ui.project.wizards.NewActionScriptProjectWizard";
	public static final String WIZARD_NEW_FLEX_LIBRARY_PROJECT = 
		"com.adobe.flexbuilder.editors.common.ui.project.wizards.FlexLibraryProjectWizard";
}
