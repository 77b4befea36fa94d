package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;

/**
 * 
 *  MXML 4.0 specific information and analysis.
 *
 */
public interface IMXML4Language extends IMXMLCoreLanguage
{
	/**
	 * Core MXML 4 namespace; IMXML5Language redeclares NAMESPACE, so code reading this constant
	 * through the 5 interface gets the newer URI.
	 */
	public static final String NAMESPACE = "http://ns.adobe.com/mxml/2009";
	public static final String GRAPHICS_NAMESPACE = "library://ns.adobe.com/flex/spark";
	public static final String DEFAULT_LANGUAGE_PREFIX = "fx";

	/**
	 * Each resolve method returns the qualified name of a language tag in this language's
	 * namespace.
	 */
	public XMLName resolveDeclarations();
	public XMLName resolveLibrary();
	public XMLName resolveDefinition();
	public XMLName resolveDesignLayer();
	public XMLName resolvePrivate();
	public XMLName resolveReparent();
	public XMLName resolveVector();
	
	/**
	 * Returns the meta data id attribute corresponding to the language.
	 */
	public XMLName resolveIdProperty();
	
}
