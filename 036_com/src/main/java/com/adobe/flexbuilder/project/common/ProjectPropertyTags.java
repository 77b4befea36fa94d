/*
 * Gathers the string names of the tags and attributes used for project properties: constants
 * prefixed ATT_ name attributes and those prefixed TAG_ name tags, often as a container tag
 * followed by its entry tag. As interface fields they are implicitly public static final, so
 * implementing or referencing classes use them directly. Nothing here reads or writes values.
 */
package com.adobe.flexbuilder.project.common;

public interface ProjectPropertyTags
{
	String ATT_VERSION = "version";
	String ATT_KIND = "kind";
	String ATT_PATH = "path";
	/**
	 * Differs only in letter case from ATT_SOURCE_RESOURCE_PATH ("sourcePath"), so a
	 * case-sensitive lookup treats the two as distinct names.
	 */
	String ATT_SOURCEPATH = "sourcepath";	
	String ATT_LINK_TYPE = "linkType";
	/**
	 * These three attributes match the rslUrl, policyFileUrl and autoExtract values held by
	 * CrossDomainRslEntry.
	 */
	String ATT_RSL_URL = "rslUrl";
	String ATT_POLICY_FILE_URL = "policyFileUrl";
	String ATT_AUTO_EXTRACT = "autoExtract";	
	String ATT_FORCE_LOAD = "forceLoad";
	String ATT_APP_DOMAIN = "applicationDomain";
	String ATT_VALUE = "value";	
	String ATT_USE_DEFAULT_LINK_TYPE = "useDefaultLinkType";
	String ATT_DEFAULT_LINK_TYPE = "defaultLinkType";	
	String ATT_LIBRARY_INDEX = "index";
	
	String ATT_THEME_NAME = "themeName";
	String ATT_THEME_MIN_SDK = "themeMinSDK";
	String ATT_THEME_MAX_SDK = "themeMaxSDK";
	String ATT_THEME_MAIN = "themeMain";
	String ATT_THEME_LOCATION = "themeLocation";
	String ATT_THEME_DEFAULT = "themeIsDefault";
	String ATT_THEME_IS_SDK = "themeIsSDK";
	
	String ATT_THEME_SWC = "themeSwcLocation";
	String ATT_THEME_SRC = "themeSourceLocation";
	String ATT_THEME_BASE = "themeBaseTheme";
	String ATT_THEME_CATEGORY = "themeCategory";
	
	// Top-levels tags
	String TAG_FLEX_PROPERTIES = "flexProperties";			// Flex projects	
	String TAG_ACTION_SCRIPT_PROPERTIES = "actionScriptProperties"; // ActionScript projects
	String TAG_FLEX_LIBRARY_PROPERTIES = "flexLibProperties";	// Flex library projects
	String TAG_BUILD_TARGETS = "buildTargets";				// Build target configurations
	String TAG_BUILD_TARGET = "buildTarget";				// Individual build target
	
	String TAG_COMPILER = "compiler";
	String TAG_SERVER = "server";	
	
	String TAG_THEME_ENTRY = "theme";
	String TAG_SOURCE_PATH_ENTRY = "compilerSourcePathEntry";
	String TAG_LIBRARYPATH_ENTRY = "libraryPathEntry";		
	String TAG_MODIFIED_ENTRIES = "modifiedEntries";	
	String TAG_EXCLUDED_ENTRIES = "excludedEntries";
	String TAG_SOURCE_ATTACHMENT_PATH_ENTRY = "sourceAttachmentPathEntry";
	
	/**
	 * Same value as ProjectDescriptionKeys.COMPILER_SOURCEPATH, just as TAG_LIBRARYPATH matches
	 * COMPILER_LIBRARYPATH, so changing one side leaves the two strings different.
	 */
	String TAG_SOURCE_PATH = "compilerSourcePath";		
	String TAG_LIBRARYPATH = "libraryPath";
	
	String TAG_SOURCE_ATTACHMENT_PATH = "sourceAttachmentPath";
	
	/**
	 * Same value as ProjectDescriptionKeys.COMPILER_APPLICATIONS; the "application" string below
	 * also serves as ATT_APPLICATION.
	 */
	String TAG_APPLICATIONS = "applications";
	String TAG_APPLICATION = "application";

	/**
	 * Same value as ProjectDescriptionKeys.LIB_COMPILER_INCLUDE_CLASSES.
	 */
	String TAG_INCLUDE_CLASSES = "includeClasses";
	String TAG_INCLUDE_CLASSES_ENTRY = "classEntry";
	
	String TAG_INCLUDE_RESOURCES = "includeResources";
	String TAG_INCLUDE_RESOURCES_ENTRY = "resourceEntry";
	
	String ATT_SOURCE_RESOURCE_PATH = "sourcePath";
	String ATT_DEST_RESOURCE_PATH = "destPath";
	
	String TAG_NAMESPACE_MANIFEST_PATHS = "namespaceManifests";	
	String TAG_NAMESPACE_MANIFEST_ENTRY = "namespaceManifestEntry";		
	String ATT_NAMESPACE = "namespace";	
	String ATT_MANIFEST = "manifest";
	
	String TAG_BUILD_CSS_FILES = "buildCSSFiles";
	String TAG_BUILD_CSS_FILES_ENTRY = "buildCSSFileEntry";
	
	// Cross-Domain RSLs
	String TAG_CROSS_DOMAIN_RSLS = "crossDomainRsls";	
	String TAG_CROSS_DOMAIN_RSLS_ENTRY = "crossDomainRslEntry";
	
	// Module RSLs
	String TAG_MODULES = "modules";
	String TAG_MODULE = "module";
	
	String ATT_OPTIMIZE = "optimize";
	String ATT_APPLICATION = "application";
	
	String ATT_UUID = "projectUUID";
	
	// AIR excludes
	String TAG_AIR_EXCLUDES = "airExcludes";
	String TAG_AIR_EXCLUDE = "airExclude";

	String TAG_PUBLISH_SOURCE = "publishSource";
	
	String TAG_FLASH_CATALST = "flashCatalyst";
	
	String ATT_FOLDER = "folder";
	
	// Path Includes
	String TAG_SOURCE_PATH_INCLUDES = "sourcePathIncludes";
	String TAG_INCLUDE = "include";
	
	// Path Excludes
	String TAG_SOURCE_EXCLUDES = "sourceExcludes";
	String TAG_EXCLUDE = "exclude";
	
	// Analytics
	String ANALYTICS_ENABLED="analytics";
}
