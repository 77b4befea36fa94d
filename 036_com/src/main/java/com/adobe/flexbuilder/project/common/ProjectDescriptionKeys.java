package com.adobe.flexbuilder.project.common;

/**
 * Keys for project description values; each string is a stored key, so renaming a value breaks
 * reading existing projects even if the constant name stays.
 */
public interface ProjectDescriptionKeys
{
	String FLEX_SERVER_TYPE = "flexServerType";
	String FLEX_SERVER_FEATURES = "flexServerFeatures";
	String PROJECT_ROOT = "projectRoot";
	String PROJECT_NAME = "projectName";
	String MAIN_APPLICATION_PATH = "mainApplicationPath";
	String TOOL_COMPILE = "toolCompile";
	String USE_SERVER_FLEX_SDK = "useServerFlexSDK";
	
	// Compiler Tab
	String COMPILER_OUTPUT_FOLDER = "outputFolderPath";
	/**
	 * Separate from COMPILER_OUTPUT_FOLDER; both keys exist side by side.
	 */
	String COMPILER_OUTPUT_FOLDER_LOCATION = "outputFolderLocation";
	String COMPILER_ROOT_URL = "rootURL";
	String COMPILER_SOURCE_FOLDER = "sourceFolderPath";
	String COMPILER_COPY_DEPENDENT_FILES = "copyDependentFiles";
	String COMPILER_FTE_IN_MX_COMPONENTS = "fteInMXComponents";
	String COMPILER_GENERATE_ACCESSIBLE = "generateAccessible";	
	String COMPILER_STRICT = "strict";
	String COMPILER_WARNINGS = "warn";
	String INCLUDE_NETMON = "includeNetmonSwc";
	String COMPILER_VERIFY_DIGESTS = "verifyDigests";
	String COMPILER_REMOVE_UNUSED_RSL = "removeUnusedRSL";
	String COMPILER_FLEX3_COMPAT_MODE = "flex3CompatMode";	
	String USE_DEBUG_RSL_SWFS = "useDebugRSLSwfs";
	String AUTO_RSL_ORDERING = "autoRSLOrdering";
	String COMPILER_TARGET_PLAYER_VERSION = "targetPlayerVersion";
	
	// HTML Wrapper Settings
	String HTML_GENERATE = "htmlGenerate";
	String HTML_PLAYER_VERSION_CHECK = "htmlPlayerVersionCheck";
	String HTML_PLAYER_VERSION = "htmlPlayerVersion";
	String HTML_EXPRESS_INSTALL = "htmlExpressInstall";
	String HTML_HISTORY_MANAGEMENT = "htmlHistoryManagement";
	String HTML_OPTIONS_MISSING = "htmlOptionsMissing";
	
	// Compiler Arguments
	String COMPILER_ADDITIONAL_COMPILER_ARGUMENTS = "additionalCompilerArguments";
	
	// Compiler SourcePath
	String COMPILER_SOURCEPATH = "compilerSourcePath";
	
	// Compiler Library Path	
	String COMPILER_LIBRARYPATH = "libraryPath";
	
	// Compiler Theme Path
	String COMPILER_THEMEPATH = "themePath";
	
	// Compiler Source Attachement Path
	String COMPILER_SOURCE_ATTACHMENT_PATH = "sourceAttachmentPath";
	
	// Run/Debug Server Settings
	// Server where application will be run/debugged
	String SERVER_ROOT = "serverRoot";
	/**
	 * These server keys describe where the application is run or debugged, not the Flex server
	 * settings below.
	 */
	String SERVER_ROOT_URL = "serverRootURL";
	String SERVER_CONTEXT_ROOT = "serverContextRoot";
	
	// Run/Debug Applications
	String COMPILER_APPLICATIONS = "applications";
	
	// Namespace Manifest for Flex Projects
	String COMPILER_NAMESPACE_MANIFEST = "namespaceManifest";
	
	// Flex SDK associated with the project
	String COMPILER_FLEX_SDK = "flexSDK";
	
    // Air config
    String COMPILER_USE_AIR_CONFIG = "useApolloConfig";
    
    // RSL Library unloading
    String ENABLE_MODULE_DEBUG = "enableModuleDebug";
    
	// Library Compiler
	String LIB_COMPILER_INCLUDE_CLASSES = "includeClasses";
	String LIB_COMPILER_INCLUDE_FILES = "includeFiles";
	String LIB_COMPILER_INCLUDE_ALL_CLASSES = "includeAllClasses";
	
    // Flex Library Multi-platform Config
    String LIB_MULTI_PLATFORM_CONFIG = "useMultiPlatformConfig";
	
	// Flex Server Settings
	String FLEX_WAR_LOCATION = "flexWarLocation";
	String ASP_USE_IIS = "aspUseIIS";
	String CF_ROOT = "CFRoot";
	String FML_DATAMODEL_LOCATION = "fmlDataModelLocation";
	
	// Build configuration
	String BUILD_TARGET_NAME = "buildTargetName";		// Name of recently built configuration
	/**
	 * This is a value, not a key: the build target name used when no other is chosen.
	 */
	String DEFAULT_BUILD_TARGET_NAME = "default";		// Name of default build target
	
	String VALIDATE_FLASHCATALYST_COMPATIBILITY = "validateFlashCatalystCompatibility"; // True if should validate FlashCatalyst compatibility
}
