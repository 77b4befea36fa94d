/*
 * Holds a second set of identifier strings, mostly under com.adobe.flexbuilder.as.editor and using
 * short dotted suffixes such as go.to.definition rather than class-like names. Each constant here
 * has a counterpart for the same feature in IActionScriptUIConstants, and the two hold different
 * values. Code must therefore pick the constant that matches the kind of ID it needs.
 */
package com.adobe.flexbuilder.as.editor.ui;

/**
 * This interface contains the IDs for different actions.
 * 
 */
public interface IActionScriptUIDefinitions {
	public static final String GO_TO_DEFINITION_ID = 
		"com.adobe.flexbuilder.as.editor.go.to.definition";

	public static final String MARK_REFERENCES_ID = 
		"com.adobe.flexbuilder.as.editor.mark.references";

	public static final String FIND_ALL_REFERENCES_IN_PROJECT_ID = 
		"com.adobe.flexbuilder.as.editor.find.all.references.in.project";
	
	public static final String FIND_ALL_REFERENCES_IN_WORKSPACE_ID = 
		"com.adobe.flexbuilder.as.editor.find.all.references.in.workspace";

	public static final String FIND_ALL_REFERENCES_IN_FILE_ID =
		"com.adobe.flexbuilder.as.editor.find.all.references.in.file";
	public static final String FIND_ALL_DECLARATIONS_IN_PROJECT_ID = 
		"com.adobe.flexbuilder.as.editor.find.all.declarations.in.project";

	public static final String FIND_ALL_DECLARATIONS_IN_WORKSPACE_ID = 
		"com.adobe.flexbuilder.as.editor.find.all.declarations.in.workspace";
	
    public static final String FIND_ALL_DECLARATIONS_IN_FILE_ID = 
		"com.adobe.flexbuilder.as.editor.find.all.declarations.in.file";

	public static final String RENAME_ELEMENT_ID = 
		"com.adobe.flexbuilder.as.editor.rename.element";
	
	public static final String MOVE_ELEMENT_ID = 
		"com.adobe.flexbuilder.as.editor.move.element";

	public static final String GO_TO_MATCHING_BRACE_ID = 
		"com.adobe.flexbuilder.as.editor.go.to.brace";

	/**
	 * This is named OPEN_TYPE_DEFINITION_ID here but OPEN_TYPE_ACTION in the constants interface,
	 * and the two hold separate strings.
	 */
	public static final String OPEN_TYPE_DEFINITION_ID = 
		"com.adobe.flexbuilder.as.editor.open.type";

	public static final String QUICK_OUTLINE_DEFINITION_ID = 
		"com.adobe.flexbuilder.as.editor.quick.outline";
	
	public static final String ORGANIZE_IMPORTS_DEFINITION_ID = 
		"com.adobe.flexbuilder.as.editor.organize.imports";
	
	public static final String SHOW_HELP_DEFINITION_ID = 
		"com.adobe.flexbuilder.as.editor.show.help";
	
	public static final String GENERATE_GETTERS_SETTERS_ID = 
		"com.adobe.flexbuilder.as.editor.generate.gettersetter";
	
	public static final String AUTO_INDENT_ID = 
		"com.adobe.flexbuilder.as.editor.organize.autoindent";
	
	/**
	 * The value ends in autoformat, whereas the matching action ID in IActionScriptUIConstants
	 * names MXMLFormatterAction.
	 */
	public static final String AUTO_FORMATTER_ID = 
        "com.adobe.flexbuilder.as.editor.organize.autoformat";
	
	/**
	 * This uses the com.adobe.flashbuilder prefix, as does OVERRIDE_IMPLEMENT_METHODS_ACTION.
	 * Every other ID here starts with com.adobe.flexbuilder.
	 */
	public static final String OVERRIDE_IMPLEMENT_METHODS_ID =  
        "com.adobe.flashbuilder.as.editor.generate.overrideimplementmethods";
	
	/**
	 * The showInASDocDef suffix keeps this ID distinct from SHOW_IN_ASDOC_ACTION, whose value ends
	 * in showInASDoc.
	 */
	public static final String SHOW_IN_ASDOC_DEFINITION_ID = 
		"com.adobe.flexbuilder.as.editor.showInASDocDef";
	
	public static final String FOLDING_ENABLE_DEFINITION_ID =
		"com.adobe.flexbuilder.as.editor.folding.enable";

	/**
	 * This value leaves out the toggle segment that the comments and functions toggle IDs below
	 * include.
	 */
	public static final String FOLDING_TOGGLE_ASDOC_DEFINITION_ID =
		"com.adobe.flexbuilder.as.editor.folding.asdoc";
	
	public static final String FOLDING_TOGGLE_COMMENTS_DEFINITION_ID =
		"com.adobe.flexbuilder.as.editor.folding.toggle.comments";
	
	public static final String FOLDING_TOGGLE_FUNCTIONS_DEFINITION_ID =
		"com.adobe.flexbuilder.as.editor.folding.toggle.functions";
	
	public static final String OPEN_CALL_HIERARCHY_ID= 
		"com.adobe.flexbuilder.as.editor.open.callhierarchy";
}
