/*
 * XML element and attribute names for project property files. ATT_ constants name attributes and
 * TAG_ constants name elements. Three top-level roots are defined, and each list element is paired
 * with the entry element repeated inside it, such as libraryPath with libraryPathEntry.
 */
package com.adobe.flexbuilder.project.common;

public interface ProjectPropertyTags
{
	//	attributes
	public static final String ATT_VERSION            = "version";
	public static final String ATT_KIND               = "kind";
	public static final String ATT_PATH               = "path";	
	/**
	 * The value is all lower case, unlike the compilerSourcePath tag and the sourcePath attribute
	 * further down, so these three strings are not interchangeable.
	 */
	public static final String ATT_SOURCEPATH         = "sourcepath";	
	public static final String ATT_LINK_TYPE          = "linkType";
	public static final String ATT_RSL_URL            = "rslUrl";
	public static final String ATT_AUTO_EXTRACT       = "autoExtract";

	// top level tags
	public static final String 	TAG_FLEX_PROPERTIES 				   = "flexProperties";
	/**
	 * The library root's value is shortened to flexLibProperties.
	 */
	public static final String 	TAG_ACTION_SCRIPT_PROPERTIES 	   = "actionScriptProperties";
	public static final String 	TAG_FLEX_LIBRARY_PROPERTIES     = "flexLibProperties";
		
	// compiler related tags
	public static final String TAG_COMPILER  = "compiler";
	public static final String TAG_SERVER    = "server";
	
	/**
	 * Each ...Entry tag is the child element repeated inside the list tag of the same name defined
	 * just below.
	 */
	public static final String TAG_SOURCE_PATH_ENTRY  = "compilerSourcePathEntry";
	public static final String TAG_LIBRARYPATH_ENTRY   = "libraryPathEntry";	
	public static final String TAG_SOURCE_ATTACHMENT_PATH_ENTRY = "sourceAttachmentPathEntry";	
	
	/**
	 * These three values are the same strings as the compiler path keys in ProjectDescriptionKeys.
	 */
	public static final String TAG_SOURCE_PATH         = "compilerSourcePath";
	public static final String TAG_LIBRARYPATH         = "libraryPath";	
	public static final String TAG_SOURCE_ATTACHMENT_PATH  = "sourceAttachmentPath";	

	// library tags
	public static final String  TAG_APPLICATIONS                      = "applications";
	public static final String  TAG_APPLICATION                       = "application";
	
	public static final String  TAG_INCLUDE_CLASSES     	  = "includeClasses";
	public static final String  TAG_INCLUDE_CLASSES_ENTRY     = "classEntry";	
	public static final String  TAG_INCLUDE_RESOURCES  	          = "includeResources";
	public static final String  TAG_INCLUDE_RESOURCES_ENTRY   = "resourceEntry";
	/**
	 * The value sourcePath differs only in case from ATT_SOURCEPATH's sourcepath.
	 */
	public static final String  ATT_SOURCE_RESOURCE_PATH      = "sourcePath";
	public static final String  ATT_DEST_RESOURCE_PATH        = "destPath";
	
	// namespace related tags
	public static final String  TAG_NAMESPACE_MANIFEST_PATHS      = "namespaceManifests";
	public static final String  TAG_NAMESPACE_MANIFEST_ENTRY      = "namespaceManifestEntry";
	/**
	 * namespace and manifest are the attribute names grouped with namespaceManifestEntry.
	 */
	public static final String  ATT_NAMESPACE                     = "namespace";
	public static final String  ATT_MANIFEST  	                  = "manifest";
	
	public static final String TAG_BUILD_CSS_FILES = "buildCSSFiles";
	/**
	 * The entry name uses the singular buildCSSFileEntry while the list element is buildCSSFiles.
	 */
	public static final String TAG_BUILD_CSS_FILES_ENTRY = "buildCSSFileEntry";
	
}
