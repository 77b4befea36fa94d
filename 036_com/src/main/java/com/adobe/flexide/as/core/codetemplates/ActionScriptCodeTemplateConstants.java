/*
 * Names the string ids shared by the ActionScript code template code: the context type ids and
 * their descriptions, the keys stored in ActionScriptCodeTemplateVariableTable, and the ids of the
 * generated templates. The completion processor picks one of the four non-generated context ids
 * for each offset and fills the table using the VARIABLE_ keys.
 */
package com.adobe.flexide.as.core.codetemplates;

/**
 * 
 * Contains the constants related to variables and template names
 * All template names used in the generator classes need to have the string as "com.adobe.flexide.as.core.codetemplates.generated."+"actual_template_name"
 *
 */
public class ActionScriptCodeTemplateConstants
{
	// contextTypes
	public static String AS_CONTEXT_TYPE = "com.adobe.flexide.as.core.codetemplates.action_script";
	
	/**
	 * Allowed inside functions, or in nested scopes within a class.
	 */
	public static String AS_STATEMENT_CONTEXT_TYPE = "com.adobe.flexide.as.core.codetemplates.action_script_statement";
	
	/**
	 * Allowed only when the cursor's nearest scope sits directly in a class body.
	 */
	public static String AS_TYPE_MEMBERS_CONTEXT_TYPE = "com.adobe.flexide.as.core.codetemplates.action_script_type_members";
	
	/**
	 * Allowed inside a package but outside any class or function.
	 */
	public static String AS_PACKAGE_CONTEXT_TYPE = "com.adobe.flexide.as.core.codetemplates.action_script_package";
	
	
	public static String AS_EVENT_HANDLER_CONTEXT_TYPE = "com.adobe.flexide.as.core.codetemplates.generated.action_script_event_handler";
	public static String AS_FUNCTION_CONTEXT_TYPE = "com.adobe.flexide.as.core.codetemplates.generated.action_script_function";
	public static String AS_STATEMENT_GENERATED_CONTEXT_TYPE = "com.adobe.flexide.as.core.codetemplates.generated.action_script_statement";

	public static String AS_STATEMENT_CONTEXT_TYPE_DESCRIPTION = "ActionScript statements";

	public static String AS_TYPE_MEMBERS_CONTEXT_TYPE_DESCRIPTION = "ActionScript type members";

	public static String AS_PACKAGE_CONTEXT_TYPE_DESCRIPTION = "ActionScript package scope";

	public static String AS_CONTEXT_TYPE_DESCRIPTION = "ActionScript";
	
	
	
	/**
	 * The value stored under this key is the IFlexDocument itself, not text.
	 */
	public static final String CURRENT_DOCUMENT = "com.adobe.flexide.as.core.codetemplates.currentDocument";
	
	public static final String VARIABLE_VALUES = "values";
	
	public static final String VARIABLE_INDEX = "index";
	   
	/**
	 * Holds a sorted list of local variable names whose type is a subtype of Array or
	 * ICollectionView.
	 */
	public static final String VARIABLE_ARRAY = "array";
   
	/**
	 * The var, local_var and field values are maps from a qualified type name, or "*", to variable
	 * names. The field value is null outside a class.
	 */
	public static final String VARIABLE_VAR = "var";
   
	public static final String VARIABLE_LOCAL_VAR = "local_var";
   
	public static final String VARIABLE_FIELD = "field";
	
	/**
	 * This is set only when the document has an underlying file.
	 */
	public static final String VARIABLE_FILE_NAME = "file_name";
	
	public static final String VARIABLE_PROJECT_NAME = "project_name";
	
	/**
	 * Holds the enclosing class name if there is one, otherwise the file name without its
	 * extension.
	 */
	public static final String VARIABLE_ENCLOSING_TYPE = "enclosing_type";
	
	public static final String VARIABLE_ENCLOSING_PACKAGE = "enclosing_package";
	
	/**
	 * Holds the package and type joined with a dot, or just the type for the default package.
	 */
	public static final String VARIABLE_ENCLOSING_PACKAGE_AND_TYPE = "enclosing_package_and_type";
	
	/**
	 * The method name, argument and return type keys are set only when the cursor is inside a
	 * function.
	 */
	public static final String VARIABLE_ENCLOSING_METHOD = "enclosing_method";
	   
	public static final String VARIABLE_ENCLOSING_METHOD_ARGUMENTS = "enclosing_method_arguments";
	
	public static final String VARIABLE_RETURN_TYPE = "return_type";
	
	public static final String VARIABLE_IMPORT = "import";
	
	public static final String VARIABLE_BODY_STATEMENT = "body_statement";
	
	public static final String VARIABLE_NAMESPACE = "namespace";
	
	public static final String VARIABLE_MODIFIERS = "modifiers";
	
	public static final String VARIABLE_METHOD_NAME = "method_name";
	
	public static final String VARIABLE_PROPERTY = "property";
	
	public static final String VARIABLE_ARGUMENT_TYPE = "argument_type";
	
	public static final String VARIABLE_METADATA = "metadata";
	
	public static final String VARIABLE_ASDOC = "asdoc";
	
	public static final String VARIABLE_PARAMS = "params";
	
	public static final String VARIABLE_EVENT_NAME = "event_name";
	
	public static final String VARIABLE_EVENT = "event";
	
	public static final String VARIABLE_EVENT_TYPE = "event_type";
	
	public static final String VARIABLE_COMPONENT_ID = "component_id";
	
	public static final String VARIABLE_COMPONENT_NAME = "component_name";	
	
	public static final String VARIABLE_TEMPLATE_ID = "template_id";
	
	/*****
	 * TemplateConstants for code generation templates
	 */
	
	// template IDs
	public static final String GETTER_TEMPLATE_ID = "com.adobe.flexide.as.core.codetemplates.generated.getter";
	
	public static final String SETTER_TEMPLATE_ID = "com.adobe.flexide.as.core.codetemplates.generated.setter";
	
	public static final String GETTER_WITH_EVENT_TEMPLATE_ID = "com.adobe.flexide.as.core.codetemplates.generated.getter_with_custom_event";
	
	public static final String SETTER_WITH_EVENT_TEMPLATE_ID = "com.adobe.flexide.as.core.codetemplates.generated.setter_with_custom_event";
	
	public static final String OVERRIDE_METHOD_TEMPLATE_ID = "com.adobe.flexide.as.core.codetemplates.generated.override";
	
	public static final String NEW_FUNCTION_TEMPLATE_ID = "com.adobe.flexide.as.core.codetemplates.generated.function";
	
	public static final String NEW_EVENT_HANDLER_TEMPLATE_ID = "com.adobe.flexide.as.core.codetemplates.generated.event_handler";
	
}
