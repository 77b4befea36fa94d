/*
 * Holds a second set of identifier strings for editor commands, kept separate from the action
 * identifiers in IActionScriptUIConstants.
 */
package com.adobe.flexbuilder.editors.actionscript.ui;

public interface IActionScriptUIDefinitions {

	/**
	 * These values differ from the matching action ids in IActionScriptUIConstants. For example,
	 * this one ends in "go.to.definition" while the action id ends in "ui.GotoDefinitionAction",
	 * so the two sets cannot be swapped for each other.
	 */
	public static final String GO_TO_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.go.to.definition"; //$NON-NLS-1$
	public static final String GO_TO_MATCHING_BRACE_ID = "com.adobe.flexbuilder.editors.actionscript.go.to.brace"; //$NON-NLS-1$
	public static final String OPEN_TYPE_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.open.type"; //$NON-NLS-1$
	public static final String QUICK_OUTLINE_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.quick.outline"; //$NON-NLS-1$
	public static final String ORGANIZE_IMPORTS_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.organize.imports"; //$NON-NLS-1$
	public static final String SHOW_HELP_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.show.help"; //$NON-NLS-1$
	public static final String FOLDING_ENABLE_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.folding.enable"; //$NON-NLS-1$
	/**
	 * Unlike the two toggle entries below it, this id has no "toggle" segment and ends in
	 * "folding.asdoc".
	 */
	public static final String FOLDING_TOGGLE_ASDOC_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.folding.asdoc"; //$NON-NLS-1$
	public static final String FOLDING_TOGGLE_COMMENTS_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.folding.toggle.comments"; //$NON-NLS-1$
	public static final String FOLDING_TOGGLE_FUNCTIONS_DEFINITION_ID = "com.adobe.flexbuilder.editors.actionscript.folding.toggle.functions"; //$NON-NLS-1$
	
}
