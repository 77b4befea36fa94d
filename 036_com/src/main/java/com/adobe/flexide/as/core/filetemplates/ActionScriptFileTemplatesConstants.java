/*
 * String keys shared by the ActionScript file-template code. The groups are short context-type
 * names, full template ids, and the names of template variables whose values are filled in when a
 * new file is generated. The context type registers a resolver for each variable name it supports,
 * and the provider maps those same names to values.
 */
package com.adobe.flexide.as.core.filetemplates;

public class ActionScriptFileTemplatesConstants {

	/**
	 * Short names are passed to the context-type constructor as its name, which compares them with
	 * equals to pick which variables to add. Each short name is also appended to the provider's id
	 * prefix to build a full template id.
	 */
	public static final String NEW_ACTIONSCRIPT_FILE = "new_actionscript_file";
	public static final String NEW_ACTIONSCRIPT_CLASS = "new_actionscript_class";
	public static final String NEW_ACTIONSCRIPT_INTERFACE = "new_actionscript_interface";
	public static final String NEW_ACTIONSCRIPT_SKINNABE_COMPONENT = "new_as_skinnable_comp";
	public static final String MOBILE_ITEMRENDERER = "mobile_itemrenderer";

	/**
	 * Each full id equals the provider's prefix followed by the matching short name. For example,
	 * the prefix plus "new_actionscript_class" gives the class id. Code may compare against either
	 * form and get the same string.
	 */
	public static final String NEW_ACTIONSCRIPT_FILE_ID = "com.adobe.flexide.as.core.filetemplates.new_actionscript_file";
	public static final String NEW_ACTIONSCRIPT_CLASS_ID = "com.adobe.flexide.as.core.filetemplates.new_actionscript_class";
	public static final String NEW_ACTIONSCRIPT_INTERFACE_ID = "com.adobe.flexide.as.core.filetemplates.new_actionscript_interface";
	public static final String NEW_AS_SKINNABLE_COMP_ID = "com.adobe.flexide.as.core.filetemplates.new_as_skinnable_comp";
	public static final String MOBILE_ITEMRENDERER_ID = "com.adobe.flexide.as.core.filetemplates.mobile_itemrenderer";
	
	/**
	 * Variable names shared by both sides: the context type creates one resolver per name, and the
	 * provider stores a value under the same name. Renaming one here changes both sides together.
	 */
	public static final String VARIABLE_FILE_NAME = "file_name";
	public static final String VARIABLE_PROJECT_NAME = "project_name";
	public static final String VARIABLE_PACKAGE_DECLARATION = "package_declaration";
	public static final String VARIABLE_PACKAGE_NAME = "package_name";
	public static final String VARIABLE_IMPORT_DECLARATION = "import_declaration";
	public static final String VARIABLE_CLASS_NAME = "class_name";
	public static final String VARIABLE_CLASS_DECLARATION = "class_declaration";
	public static final String VARIABLE_CLASS_BODY = "class_body";
	
	public static final String VARIABLE_INTERFACE_DECLARATION = "interface_declaration";
	public static final String VARIABLE_INTERFACE_NAME = "interface_name";
	
	/**
	 * Guidance variables that only the skinnable-component context type and its provider branch
	 * use.
	 */
	public static final String VARIABLE_COMMENTS_GUIDANCE_AS_SKINNABLE_COMP_REF = "comment_guidance_as_skinnnable_component_reference";
	public static final String VARIABLE_COMMENTS_GUIDANCE_AS_SKINSTATE_HELP = "comment_guidance_skinstate_help";
	public static final String VARIABLE_COMMENTS_GUIDANCE_AS_SKINPART = "comment_guidance_skinpart";
	public static final String VARIABLE_COMMENTS_GUIDANCE_AS_GETSKINSTATE = "comment_guidance_getCurrentSkinState";
	public static final String VARIABLE_COMMENTS_GUIDANCE_AS_PARTADDED = "comment_guidance_partAdded";
	public static final String VARIABLE_COMMENTS_GUIDANCE_AS_PARTREMOVED = "comment_guidance_partRemoved";
	
	/**
	 * Guidance variables that only the mobile item renderer context type and its provider branch
	 * use.
	 */
	public static final String VARIABLE_COMMENTS_GUIDANCE_SET_DATA = "comment_guidance_setData";
	public static final String VARIABLE_COMMENTS_GUIDANCE_CREATE_CHILDREN = "comment_guidance_createChildren";
	public static final String VARIABLE_COMMENTS_GUIDANCE_MEASURE = "comment_guidance_measure";
	public static final String VARIABLE_COMMENTS_GUIDANCE_DRAWBACKGROUND = "comment_guidance_drawBackground";
	public static final String VARIABLE_COMMENTS_GUIDANCE_LAYOUT = "comment_guidance_layoutContents";
}
