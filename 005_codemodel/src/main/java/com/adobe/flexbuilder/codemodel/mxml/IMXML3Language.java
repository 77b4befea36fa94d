package com.adobe.flexbuilder.codemodel.mxml;

/**
 * The MXML 2006 language (Flex 3), where the language tags and the Flex 3 components share one
 * namespace.
 */
public interface IMXML3Language extends IMXMLCoreLanguage
{
	public static final String NAMESPACE = "http://www.adobe.com/2006/mxml";
	/**
	 * The prefix usually bound to NAMESPACE, as in mx:Button.
	 */
	public static final String DEFAULT_LANGUAGE_PREFIX = "mx";
}
