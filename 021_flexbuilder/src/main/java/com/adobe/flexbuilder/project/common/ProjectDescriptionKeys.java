/*
 * String constants naming the entries of a project description. They are grouped as project
 * identity, compiler settings, HTML generation, extra compiler arguments, compiler paths, server
 * settings, applications, namespaces and library compiler options. The interface has no methods,
 * only these names. Some values are identical to tag names in ProjectPropertyTags, so the two must
 * be kept in step.
 */
package com.adobe.flexbuilder.project.common;

public interface ProjectDescriptionKeys
{
	// common project description keys
	public static final String FLEX_SERVER_TYPE = "flexServerType";
	public static final String PROJECT_ROOT = "projectRoot";
	public static final String PROJECT_NAME = "projectName";
	public static final String MAIN_APPLICATION_PATH = "mainApplicationPath";

	// common compiler settings keys
	public static final String TOOL_COMPILE = "toolCompile";
	/**
	 * The constant name and its value differ: COMPILER_OUTPUT_FOLDER maps to outputFolderPath, and
	 * the _LOCATION key below is a separate entry.
	 */
	public static final String COMPILER_OUTPUT_FOLDER = "outputFolderPath";
	public static final String COMPILER_OUTPUT_FOLDER_LOCATION = "outputFolderLocation";	
	public static final String COMPILER_ROOT_URL = "rootURL";
	/**
	 * The value ends in Path even though the constant name does not.
	 */
	public static final String COMPILER_SOURCE_FOLDER = "sourceFolderPath";
	public static final String COMPILER_COPY_DEPENDENT_FILES = "copyDependentFiles";
	
	public static final String COMPILER_GENERATE_ACCESSIBLE = "generateAccessible";
	public static final String COMPILER_STRICT = "strict";
	/**
	 * The value is the short string warn, not warnings.
	 */
	public static final String COMPILER_WARNINGS = "warn";
	
	// html generation keys
	public static final String HTML_GENERATE = "htmlGenerate";
	public static final String HTML_PLAYER_VERSION_CHECK = "htmlPlayerVersionCheck";
	public static final String HTML_PLAYER_VERSION = "htmlPlayerVersion";
	public static final String HTML_EXPRESS_INSTALL = "htmlExpressInstall";
	public static final String HTML_HISTORY_MANAGEMENT = "htmlHistoryManagement";
	public static final String HTML_OPTIONS_MISSING = "htmlOptionsMissing";
	
	// additional compiler arguments key
	public static final String COMPILER_ADDITIONAL_COMPILER_ARGUMENTS = "additionalCompilerArguments";
	
	// compiler path keys. note that these are also the xml tags
	public static final String COMPILER_SOURCEPATH = "compilerSourcePath";
	/**
	 * libraryPath and sourceAttachmentPath equal TAG_LIBRARYPATH and TAG_SOURCE_ATTACHMENT_PATH,
	 * and compilerSourcePath equals TAG_SOURCE_PATH. Changing one side alone breaks that match.
	 */
	public static final String COMPILER_LIBRARYPATH = "libraryPath";
	public static final String COMPILER_SOURCE_ATTACHMENT_PATH = "sourceAttachmentPath";
	// server keys
	public static final String SERVER_ROOT = "serverRoot";
	public static final String SERVER_ROOT_URL = "serverRootURL";
	public static final String SERVER_CONTEXT_ROOT = "serverContextRoot";
	
	// applications path
	public static final String COMPILER_APPLICATIONS = "applications";
	// namespaces
	public static final String COMPILER_NAMESPACE_MANIFEST = "namespaceManifest";	
	// library compiler options arguments
	public static final String LIB_COMPILER_INCLUDE_CLASSES = "includeClasses";
	/**
	 * includeClasses also matches ProjectPropertyTags.TAG_INCLUDE_CLASSES, and applications above
	 * matches TAG_APPLICATIONS. includeFiles has no tag with the same value; the tag side uses
	 * includeResources instead.
	 */
	public static final String LIB_COMPILER_INCLUDE_FILES = "includeFiles";
	
}
