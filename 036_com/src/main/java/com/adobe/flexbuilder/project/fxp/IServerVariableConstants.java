/*
 * Names of ${...} variables that stand in for server paths and URLs in an exported project, the
 * pattern that finds them, and related file names and defaults.
 */
package com.adobe.flexbuilder.project.fxp;

public interface IServerVariableConstants {

	// matches a ${NAME} style variable
	String VARIABLE_PATTERN = "\\$\\{[[a-zA-Z]*_*[a-zA-Z0-9]*_*]*\\}";

	String FLEX_WTP_PLACEHOLDER = "FLEX_WTP_PLACEHOLDER";

	String README_FILE = "readme_flex_export.txt";

	String WEB_URI = "WEB_URI";

	String FLEX_SERVER_ROOT = "FLEX_SERVER_ROOT";

	String CFROOT_FLEX = "CFROOT_FLEX";

	String ROOT_URL_VARIABLE = "WEB_URI";

	String OUTPUT_VARIABLE = "OUTPUT_FOLDER";

	String SERVICES_CONFIG_FILE = "services-config.xml";
	
	String DEFAULT_WEB_URI = "http://localhost/";
}
