/*
 * Collects the string IDs the UI uses to find its views, perspectives, new-file and new-project
 * wizards, action sets, a help search command and a context. Each value must match the ID under
 * which that element is contributed, because workbench lookups compare IDs as exact strings and a
 * mismatch makes the lookup fail. The fields carry no modifiers, but interface fields are
 * implicitly public static final. All of them are therefore compile-time constants copied into the
 * classes that use them.
 */
package com.adobe.flexbuilder.ui;

/**
 * Defines string identifiers for resources used by the FlashBuilder Workbench.
 */
public interface IZornIDs
{
	// View IDs
	String ID_VIEW_APPEARANCE = "com.adobe.flexbuilder.mxml.editor.AppearanceView";		
	/**
	 * This ID is a short dotted name and does not end in a class name, unlike the view IDs below.
	 */
	String ID_FLEX_PACKAGE_EXPLORER = "com.adobe.flexbuilder.packageexplorer";
	String ID_DEBUG_PERSPECTIVE = "com.adobe.flexbuilder.debug.ui.perspectives.debug";
	/**
	 * Uses the com.adobe.flash.profiler namespace rather than com.adobe.flexbuilder, unlike the
	 * debug perspective above.
	 */
	String ID_PROFILE_PERSPECTIVE = "com.adobe.flash.profiler.ui.ProfilingPerspective";
	
	/**
	 * These three view IDs end in a class-like name under the mxml.editor namespace.
	 */
	String ID_VIEW_COMPONENTS = "com.adobe.flexbuilder.mxml.editor.components.ComponentsView";
	String ID_VIEW_STATES = "com.adobe.flexbuilder.mxml.editor.states.StatesViewer";
	String ID_VIEW_PROPERTIES = "com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView";
	
	// Development Perspective
	String ID_DEVELOPMENT_PERSPECTIVE = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";
	
	// MXML Wizard IDs
	String ID_NEW_MXML_APPLICATION_WIZARD = "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLApplication";
	String ID_NEW_MXML_COMPONENT_WIZARD = "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLComponent";
	String ID_NEW_MXML_ITEM_RENDERER_WIZARD = "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLItemRenderer";
	String ID_NEW_MXML_MODULE_WIZARD = "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLModule";
	String ID_NEW_MXML_SKIN_WIZARD = "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLSkin";
	
	// ActionScript Wizard IDs
	String ID_NEW_ACTIONSCRIPT_FILE_WIZARD = "com.adobe.flexbuilder.as.editor.wizards.NewActionScriptFile.flex";
	/**
	 * The ActionScript wizard IDs end in .flex, while the CSS wizard ID below does not, so copy
	 * each string exactly.
	 */
	String ID_NEW_PACKAGE_WIZARD = "com.adobe.flexbuilder.as.editor.packageWizard.flex";
	String ID_NEW_CSS_FILE_WIZARD = "com.adobe.flexbuilder.css.editor.wizards.NewCSSFile";
	
	String ID_NEW_ACTIONSCRIPT_CLASS_WIZARD = "com.adobe.flexbuilder.as.editor.classWizard.flex";
	String ID_NEW_ACTIONSCRIPT_INTERFACE_WIZARD = "com.adobe.flexbuilder.as.editor.interfaceWizard.flex";
	String ID_NEW_ACTIONSCRIPT_SKINNABLE_COMP_WIZARD = "com.adobe.flexbuilder.as.editor.skinnableComponentWizard.flex";
	
	// Launch Action Set:
	String ECLIPSE_LAUNCH_ACTION_SET = "org.eclipse.debug.ui.launchActionSet";
	/**
	 * Both ECLIPSE_ constants name action sets in the org.eclipse.debug.ui namespace; the
	 * FLEXBUILDER_ ones below name Flash Builder's own standalone sets.
	 */
	String ECLIPSE_PROFILE_ACTION_SET = "org.eclipse.debug.ui.profileActionSet";
	String FLEXBUILDER_LAUNCH_ACTION_SET = "com.adobe.flexbuilder.standalone.launch";
	String FLEXBUILDER_DEBUG_ACTION_SET = "com.adobe.flexbuilder.standalone.debug";
	String FLEXBUILDER_BREAKPOINT_ACTION_SET = "com.adobe.flexbuilder.standalone.breakpoint";
	String FLEXBUILDER_NAVIGATE_ACTION_SET = "com.adobe.flexbuilder.standalone.navigate";
	
	// Project Wizard IDs
	String WIZARD_NEW_FLEX_PROJECT = "com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject";
	/**
	 * Shares the editorcore namespace with WIZARD_NEW_FLEX_PROJECT, while the wizards below use
	 * project.ui or multiplatform namespaces.
	 */
	String WIZARD_NEW_FLASHCATALST_PROJECT = "com.adobe.flexbuilder.editorcore.ui.project.wizards.newflashcatalystproject";
	
	// Flex Builder specifics
	String WIZARD_NEW_ACTION_SCRIPT_PROJECT = "com.adobe.flexbuilder.project.ui.wizards.NewActionScriptProjectWizard";
	String WIZARD_NEW_FLEX_LIBRARY_PROJECT = "com.adobe.flexbuilder.project.ui.wizards.FlexLibraryProjectWizard";
	/**
	 * The two multi-platform wizard IDs live under com.adobe.flashbuilder rather than
	 * com.adobe.flexbuilder.
	 */
	String WIZARD_NEW_FLEX_MULTI_PLATFORM_PROJECT = "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard";
	String WIZARD_NEW_AS_MULTI_PLATFORM_PROJECT = "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformActionScriptProjectWizard";

	// FlexUnit code generation wizard
	String ID_NEW_TESTCASE_CLASS_WIZARD = "com.adobe.flexbuilder.as.editor.flexUnitClassWizard.flex";
	/**
	 * Like the ActionScript wizards, both FlexUnit wizard IDs end in .flex.
	 */
	String ID_NEW_TESTSUITE_CLASS_WIZARD = "com.adobe.flexbuilder.as.editor.flexUnitTestSuiteClassWizard.flex";
	
	// Flex Debugging
	String ID_FLEX_DEBUGGING_ACTION_SET = "com.adobe.flexbuilder.debug.ui.flexDebuggingActionSet";
	
	// Search Help command and parameter
	String SEARCH_HELP_COMMAND_ID = "com.adobe.flexide.communityhelp.searchHelp";
	/**
	 * Names the parameter of SEARCH_HELP_COMMAND_ID that carries the query text when that command
	 * is executed with parameters.
	 */
	String SEARCH_HELP_QUERY_PARAM_ID = "com.adobe.flexide.communityhelp.searchHelpQuery"; 

	// Global scope context
	String GLOBAL_SCOPE_CONTEXT = "com.adobe.flexbuilder.ui.globalScopeContext";
		
}
