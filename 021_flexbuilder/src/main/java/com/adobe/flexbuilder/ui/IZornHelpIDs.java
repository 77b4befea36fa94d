/*
 * Holds string identifiers grouped by the workbench element they belong to: views, editors,
 * wizards, custom dialogs, property pages and preference pages. Each value is a shared
 * package-style prefix ending in ".help." followed by exactly the constant's own name, so
 * PropertiesView maps to a string ending in "help.PropertiesView". As interface fields these are
 * implicitly public, static and final compile-time constants. Code that refers to them gets the
 * string inlined, so that code must be recompiled if a value changes.
 */
package com.adobe.flexbuilder.ui;

/**
 * Help Constants
 */
public interface IZornHelpIDs {

	// Views
	public static final String PropertiesView = "com.adobe.flexbuilder.help.PropertiesView";
	public static final String StatesView = "com.adobe.flexbuilder.help.StatesView";
	public static final String ComponentsView = "com.adobe.flexbuilder.help.ComponentsView";
	
	// Editors
	public static final String MXMLEditor = "com.adobe.flexbuilder.help.MXMLEditor";
	public static final String MXMLCodeEditor = "com.adobe.flexbuilder.help.MXMLCodeEditor";
	public static final String ActionScriptEditor = "com.adobe.flexbuilder.help.ActionScriptEditor";
	public static final String CSSEditor = "com.adobe.flexbuilder.help.CSSEditor";
	
	// Wizards
	public static final String NewFlexProjectWizard = "com.adobe.flexbuilder.help.NewFlexProjectWizard"; 
	/**
	 * Each wizard constant in this group has a counterpart wizard ID in IZornIDs with a different
	 * value (for example NewCSSFileWizard versus ID_NEW_CSS_FILE_WIZARD), so the two sets are not
	 * interchangeable.
	 */
	public static final String NewActionScriptProjectWizard = "com.adobe.flexbuilder.help.NewActionScriptProjectWizard";
	public static final String NewFlexLibraryProjectWizard = "com.adobe.flexbuilder.help.NewFlexLibraryProjectWizard";
	public static final String NewMXMLApplicationWizard = "com.adobe.flexbuilder.help.NewMXMLApplicationWizard";
	public static final String NewMXMLComponentWizard = "com.adobe.flexbuilder.help.NewMXMLComponentWizard";
	public static final String NewActionScriptClassWizard = "com.adobe.flexbuilder.help.NewActionScriptClassWizard";
	public static final String NewActionScriptFileWizard = "com.adobe.flexbuilder.help.NewActionScriptFileWizard";
	public static final String NewActionScriptInterfaceWizard = "com.adobe.flexbuilder.help.NewActionScriptInterfaceWizard";
	public static final String NewCSSFileWizard = "com.adobe.flexbuilder.help.NewCSSFileWizard";	

	// Custom Dialogs
	public static final String SerialNumberDialog = "com.adobe.flexbuilder.help.SerialNumberDialog";	
	/**
	 * CreateStateDialog and EditStateDialog are distinct strings, so anything keyed by them keeps
	 * the two dialogs apart.
	 */
	public static final String CreateStateDialog = "com.adobe.flexbuilder.help.CreateStateDialog";
	public static final String EditStateDialog = "com.adobe.flexbuilder.help.EditStateDialog";	
	public static final String ChartInserterDialog = "com.adobe.flexbuilder.help.ChartInserterDialog";	
	public static final String LegendInserterDialog = "com.adobe.flexbuilder.help.LegendInserterDialog";	
	
	// Property Pages
	public static final String ApplicationsPropertyPage = "com.adobe.flexbuilder.help.ApplicationsPropertyPage";
	/**
	 * Constant names are unique within the interface, and each value embeds its name, so no two
	 * constants here share a value.
	 */
	public static final String BuildPathsPropertyPage = "com.adobe.flexbuilder.help.BuildPathsPropertyPage";
	public static final String CompilerPropertyPage = "com.adobe.flexbuilder.help.CompilerPropertyPage";
	public static final String ServerPropertyPage = "com.adobe.flexbuilder.help.ServerPropertyPage";
	
		// Preference Pages
	public static final String FlexDebugPreferencePage = "com.adobe.flexbuilder.help.FlexDebugPreferencePage";
	/**
	 * A new constant should append its own name to the shared prefix so that values stay unique.
	 */
	public static final String EditorPreferencePage = "com.adobe.flexbuilder.help.EditorPreferencePage";
	public static final String ActionScriptEditorPreferencePage = "com.adobe.flexbuilder.help.ActionScriptEditorPreferencePage";
	public static final String MXMLEditorPreferencePage = "com.adobe.flexbuilder.help.MXMLEditorPreferencePage";
	
}
