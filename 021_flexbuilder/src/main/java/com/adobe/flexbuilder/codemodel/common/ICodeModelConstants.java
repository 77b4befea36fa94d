package com.adobe.flexbuilder.codemodel.common;

/**
 * Shared MXML namespace and naming constants.
 */
public interface ICodeModelConstants
{
	/**
	 * The canonical prefix for the core MXML/Flex language namespace.
	 */
	public String FLEX_PREFIX = "mx";
	
	/**
	 * The placeholder for component packages.
	 */
	public String COMPONENT_PACKAGE_PLACEHOLDER = "___MXML_COMPONENT_PKG___";
	
	/**
	 * The prefix for phony types generated for Tag IDs.
	 */
	public static final String PHONY_TYPE_PREFIX = "__flexbuilder__";
	
	/**
	 * The URI for Flex 1.5.
	 */
	public static final String FLEX_15_URI = "http://www.macromedia.com/2003/mxml";

	/**
	 * The URI for Flex 2.0 Beta.
	 */
	public static final String FLEX_20BETA_URI = "http://www.macromedia.com/2005/mxml";

	/**
	 * The URI for Flex 2.
	 */
	public static final String FLEX_URI        = "http://www.adobe.com/2006/mxml";
}
