package com.adobe.flexbuilder.DCDService.ui.wizard;

/**
 *	A list of parameters that will be used for creating a project. Most of these will
 *	be initialized while running the service wizard. 
 */
public enum ProjectConfigParams
{

	/**
	 * The Name of the project.
	 */
	PROJECT_NAME,

	/**
	 * The Location of the project.
	 */
	PROJECT_LOCATION,

	/**
	 * The type of the data services server; empty when there is none
	 */
	DCDSERVER_TYPE,

	/**
	 * Path of the Root folder.
	 */
	SERVER_ROOT,

	/**
	 * The root URL of the web server
	 */
	ROOT_URL,

	/**
	 * The server root URL
	 */
	SERVER_ROOT_URL,

	/**
	 * The server context root
	 */
	SERVER_CONTEXT_ROOT,

	/**
	 * Specifies the project output folder
	 */
	OUTPUT_FOLDER,

	/**
	 * Absolute output folder
	 */
	ABSOLUTE_OUTPUT_FOLDER,

	/**
	 * Determines whether this project is a Flex project
	 */
	IS_FLEX_PROJECT,

	/**
	 * COLDFUSION_ENDPOINT_FROM_SERVICE_CONFIG
	 */
	COLDFUSION_ENDPOINT_FROM_SERVICE_CONFIG,

	/**
	 * COLDFUSION_METHOD_ACCESS_LEVEL
	 */
	COLDFUSION_METHOD_ACCESS_LEVEL,

	/**
	 * Determines whether or not this is an AIR project.
	 */
	IS_AIR_PROJECT,

	/**
	 * Source Containers for the Project.
	 */
	SOURCE_CONTAINERS,

	/**
	 * Boolean value indicating if the project needs to be SERVER project or not.
	 */
	IS_SERVER_PROJECT,

	/**
	 * Open in browser URL property.
	 */
	LAUNCH_URL,

	/**
	 * The absolute path to the model file
	 */
	MODEL_FILE_LOCATION,

	/**
	 * Name of the RDS server configured for the project, when the project names one.
	 */
	RDS_SERVER_NAME
}
