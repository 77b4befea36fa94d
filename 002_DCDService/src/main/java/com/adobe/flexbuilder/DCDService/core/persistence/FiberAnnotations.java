package com.adobe.flexbuilder.DCDService.core.persistence;

/**
 * Group and key names for the annotations stored in fml models. The values are written to files
 * and read back, so renaming a value makes existing files unreadable by these keys.
 */
public interface FiberAnnotations {
	
	static final String FUNCTION_INFO_GROUP = "Function Info";

	/**
	 * This annotation exists on a function in cases where a service was analyzed and found to have
	 * it as HTTP compatible. Its value is the name of the analyze group the function is part of.
	 */
	static final String FUNCTION_ANALYZED = "analyzed";

	// Pieces used for reconstructing the URL.
	static final String FUNCTION_SEPARATOR = ",";
	/**
	 * Separates a parameter's parts inside FUNCTION_SEPARATOR-joined lists.
	 */
	static final String FUNCTION_PARAM_SEPARATOR = ":";
	
	// This annotation stores the parameters used in the call to analyze--stored so the user
	// won't have to type them in when reanalyzing.

	static final String FUNCTION_ANALYZED_GROUP = "analyze group";
	/**
	 * These keys belong to FUNCTION_ANALYZED_GROUP.
	 */
	static final String FUNCTION_HTTP_CONTENTTYPE = "contentType";
	static final String FUNCTION_HTTP_URL = "url";
	static final String FUNCTION_HTTP_REST_URL_PARAMETERS = "urlParamNames";
	static final String FUNCTION_HTTP_METHOD = "method";
	static final String FUNCTION_HTTP_COMPLETE_URL = "completeURL";
	
	// This annotation stores the original parameter types on a function. They are stored so after
	// you check/uncheck variable arguments, they return back to the original user-defined state.
	// This annotation is also an encoded field--the parameters are all encoded into one string.
	static final String FUNCTION_ORIGINAL_SIG_GROUP = "original signature";
	/**
	 * These keys belong to FUNCTION_ORIGINAL_SIG_GROUP and hold encoded strings.
	 */
	static final String FUNCTION_ORIGINAL_INPUT_PARAMS = "inputParams";
	static final String FUNCTION_ORIGINAL_INPUT_PARAM_NAMES = "inputParamNames";
	static final String FUNCTION_ORIGINAL_RETURN_TYPE = "returnType";

	// this annotation stores the remote function name that is expected by the server
	static final String FUNCTION_REMOTE_NAME = "remoteFunction";
	
	// This annotation stores the full url of the function.  Fiber may store the
	// url only if it is passed into the service config tag.  If an entire url
	// is passed but does not match the service url, the url is stored here in its
	// full glory and is used by the generator.
	static final String FUNCTION_URL_GROUP = "url group";
	/**
	 * Several group constants share the value "ActionScriptGeneration", so they all name the same
	 * group.
	 */
	static final String FUNCTION_PACKAGE_GROUP = "ActionScriptGeneration";

	// The information in these annotations lets the ServiceType UI know what the types are in the
	// wsdl that represent collections.

	static final String FUNCTION_WSDL_ARRAY_GROUP = "WSDLCollectionTypes";

	/**
	 * Group holding the WSDL operation details below.
	 */
	static final String FUNCTION_WSDL_NAME_GROUP = "WSDLName";

	static final String FUNCTION_WSDL_SOAP_ACTION = "SOAPAction";
	static final String FUNCTION_WSDL_IS_WRAPPED = "IsWrapped";
	
	
	// this annotation specifies the name of the countOperation when pagingEnabled is true
	static final String PAGE_PARAM_COUNT_FUNCTION = "countOperation";
	// Generate paging specific code.
	static final String PAGING_ENABLED = "pagingEnabled";
	/**
	 * Holds the page size used when paging is enabled.
	 */
	static final String PAGE_SIZE = "pageSize";
	
	// set on functions for data management support
	static final String FUNCTION_DATAMANAGEMENT_GROUP = "DataManagement";
	/**
	 * DataManagement function keys that name the collection add and remove operations.
	 */
	static final String ADD_OPERATION = "addItemToCollectionOperation";
	static final String REMOVE_OPERATION = "removeItemFromCollectionOperation";

	// Original name of the entity on the server
	static final String ENTITY_ORIGINAL_NAME_GROUP = "EntityProperties";
	/**
	 * Key in ENTITY_ORIGINAL_NAME_GROUP.
	 */
	static final String ENTITY_ORIGINAL_NAME = "EntityOriginalName";
	
	// Remote Class related annotations
	static final String SERVER_PROPERTIES_GROUP = "ServerProperties";
	
	/**
	 * Key in SERVER_PROPERTIES_GROUP.
	 */
	static final String SERVER_PROPERTIES_REMOTE_CLASS = "RemoteClass";	
	
	/**
	 * Also a SERVER_PROPERTIES_GROUP key.
	 */
	static final String INCLUDE_EMPTY_REMOTE_CLASS = "IncludeRemoteClass";

	
	//CRUD support 
    static final String ENTITY_SERVICE_GROUP = "service Group";
    /**
     * Key in ENTITY_SERVICE_GROUP.
     */
    static final String ENTITY_SERVICE = "service";
    // Pieces used for reconstructing the service fields.
	static final String ENTITY_SERVICE_SEPARATOR = ",";
	/**
	 * Has the same value as ENTITY_SERVICE_SEPARATOR, so a reader cannot tell the two separators
	 * apart by character.
	 */
	static final String ENTITY_FUNCTION_SEPARATOR = ",";

	//end CRUD
	static final String ENTITY_MANAGED = "managed";
	/**
	 * Values are stored as the strings "true" and "false", not as booleans.
	 */
	static final String ENTITY_MANAGED_TRUE = "true";
	static final String ENTITY_MANAGED_FALSE = "false";	

	// The entity type group contains the annotations that are used
	// by the UI of the complex type.
	static final String ENTITY_INFO_GROUP = "Entity Info";
	static final String ENTITY_PACKAGE_GROUP = "ActionScriptGeneration";
	static final String ENTITY_WSDL_ARRAY_GROUP = "WSDLCollectionTypes";
	/**
	 * Has the same value as SERVICE_PACKAGE.
	 */
	static final String ENTITY_PACKAGE = "Package";

	static final String IMPLICIT_SERVICE_PACKAGE = "ImplicitServicePackage";

	static final String ENTITY_DATAMANAGEMENT_GROUP = "DataManagement";
	/**
	 * ENTITY_DATAMANAGEMENT_GROUP keys that name the operations for each role.
	 */
	static final String ENTITY_MANAGING_SERVICE = "managingService";
	static final String ENTITY_CREATE = "create";
	static final String ENTITY_UPDATE = "update";
	static final String ENTITY_DELETE = "delete";
	static final String ENTITY_GET = "get";
	static final String ENTITY_FILL = "fillFunc";
	static final String ENTITY_FINDITEM = "findItem";
	static final String ENTITY_PROPERTY_SPECIFIER = "propertySpecifier";
	/**
	 * Alias marker used for non-empty remote classes.
	 */
	static final String ENTITY_REMOTECLASS_NONEMPTY_ALIAS = "nonempty";
	
	static final String DMS_DATASOURCE = "datasource";
	//Table Name
	static final String DMS_TABLE = "Table";
	//Column Name
	static final String DMS_COLUMN_NAME = "ColumnName";
	// To Introspect Columns
	static final String RDS_INTROSPECTED_COLUMNS = "introspectedColumns";

	/**
	 * Suffix for an array type expression. replaceTypeOccurances matches name+ARRAY, so "Item[]"
	 * is an array of Item.
	 */
	static final String ARRAY = "[]";

	// Mark the services with this so we can get the service info from the services
	static final String SERVICE_TYPE_GROUP = "ServiceTypeGroup";
	/**
	 * Keys in SERVICE_TYPE_GROUP.
	 */
	static final String SERVICE_TYPE = "ServiceType";
	static final String SERVICE_BACKEND_TYPE = "ServiceBackendType";
	// Mark the Services with the packages that should be used
	static final String SERVICE_CONFIG_GROUP = "ServiceConfig";
	static final String SERVICE_PACKAGE_GROUP = "ActionScriptGeneration";
	/**
	 * Key in SERVICE_PACKAGE_GROUP.
	 */
	static final String SERVICE_PACKAGE = "Package";
	static final String SERVICE_WRAPPER = "ServiceWrapper";
	
	static final String SERVICE_WSDL_MAP_GROUP = "ASGenerationWSDLTypeMap";

	static final String SERVICE_WSDL_ARRAY_GROUP = "WSDLCollectionElementTypes";
	
	static final String SERVICE_WSDL_COLLECTION_GROUP = "ASGenerationWSDLCollectionTypes";

	/**
	 * WSDL service location keys.
	 */
	static final String SERVICE_WSDL_SERVICE_NAME = "WSDL-service";
	static final String SERVICE_WSDL_PORT = "WSDL-port";
	static final String SERVICE_WSDL_URL = "WSDL";
	static final String SERVICE_WSDL_ENDPOINT = "WSDL-endpoint"; 
	static final String SERVICE_BASE_URL = "rootURL";
	
	/**
	 * The trailing space is part of the stored key.
	 */
	static final String Function_CRUD = "Crud Id ";
	static final String FUNCTION_PROPERTIES_GROUP = "Properties";
	static final String FUNCTION_PROPERTIES_ITEM_XPATH = "xPath";
	static final String FUNCTION_PROPERTY_GROUP = "ValidProperties";
	/**
	 * Has the same value as ENTITY_PROPERTY_SPECIFIER.
	 */
	static final String FUNCTION_PROPERTY = "propertySpecifier";
	static final String FUNCTION_CODEGEN_GROUP = "ActionScriptGeneration";

	//This is for to communicate the serialization filter return type from DCD plugin to codegen plugin
	static final String FUNCTION_RETURN_TYPE = "SerializationFilter";
	/**
	 * Key for the server type.
	 */
	static final String SERVER_TYPE = "ServerType";

    /**
     * Flag key for a custom destination.
     */
    static final String CUSTOM_DESTINATION_FLAG = "CustomDestinationFlag"; 

	// This is for communicating function signature details from analyze wizard to code generator 
	static final String FUNCTION_SIGNATURE_GROUP = "FunctionSignature";
	
	/**
	 * FUNCTION_SIGNATURE_GROUP keys.
	 */
	static final String FUNCTION_VARIABLE_ARGUMENTS = "variableArguments";
	
	static final String FUNCTION_REQUESTBODYPARAMETER = "requestBodyParameter";
	
	// For rest destination
	static final String DESTINATION_AS_GENERATION_GROUP = "Destination";
	//Fb properties
	static final String FB_ENTITY_PROPERTIES_GROUP = "FbEntityProperties";
	
	//The fully qualified name of the DS-generated assembler class
    static final String FB_ENTITY_PROPERTIES_ASSEMBLER_CLASS = "AssemblerClass";
    //DS channel set properties
    static final String AS_CHANNEL_SET_GROUP = "ASChannelSet";
    /**
     * Key in AS_CHANNEL_SET_GROUP.
     */
    static final String CHANNEL_SET = "channel";
    //Implicit Service properties
    static final String IMPLICIT_SERVICE_PROPERTIES_GROUP = "ImplicitServiceProperties";
    //Destination corresponding to this service - used in data services code gen
    static final String IMPLICIT_SERVICE_PROPERTIES_DESTINATION_ID = "Destination";
    //The fully qualified name of the DS-generated assembler class
    static final String IMPLICIT_SERVICE_PROPERTIES_ASSEBLER_CLASS = "AssemblerClass";
    //fb-service properties. These are related to the middle tier service hierarchy
    static final String FB_SERVER_PROPERTIES_SERVER_ROOT_URL = "rootUrl";
    /**
     * fb-service server keys.
     */
    static final String FB_SERVER_PROPERTIES_SERVER_CONTEXT_ROOT = "contextRoot";
    
    /**
     * Annotation key used for opaque type clarification.
     */
    static final String OPAQUE_CLARIFICATION = "OpaqueClarification";
    
    /**
     * Key for return type clarification.
     */
    static final String RETURN_TYPE_CLARIFICATION = "return-type";
    
    // Package associated with an entity for an implicit service
    static final String IMPLICIT_SERVICE_PROPERTIES_ENTITY_PACKAGE = "EntityPackage";
	
	/**
	 * This is the group the persistence manager writes with FULLY_QUALIFY_REFERENCES.
	 */
	static final String ACTION_SCRIPT_GENERATION = "ActionScriptGeneration";

	static final String FULLY_QUALIFY_REFERENCES = "FullyQualifyReferences";
	
	/**
	 * Key in ActionScriptGeneration for weak collection types.
	 */
	static final String USE_WEAK_COLLECTION_TYPES = "UseWeakCollectionTypes";
	
	/**
	 * Key for positional paging parameters.
	 */
	static final String POSITIONAL_PAGING_PARAMETERS = "positionalPagingParameters";
	
	/**
	 * Keys used by static XML services.
	 */
	static interface StaticXMLAnnotations {
		static final String ISURL = "isUrl";
		static final String DISPLAY_URL = "displayUrl";
	}

}
