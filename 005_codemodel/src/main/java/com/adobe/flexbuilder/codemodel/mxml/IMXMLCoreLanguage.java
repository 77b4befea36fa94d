package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * 
 * Describes MXML Language specific information: builtins,
 * builtin elements, and the core namespace
 *
 */
public interface IMXMLCoreLanguage extends IFlexInformationStore
{
	/**
	 * @return returns all language built ins, e.g., Array, XML, String, etc.
	 */
	public XMLName[] getAllLanguageBuiltIns(); //needs new name
	
	/**
	 * @return language elements, e.g., Script, Component, etc
	 */
	public XMLName[] getAllLanguageElements(); //needs new name
	
	/**
	 * Namespace URI that identifies this language's core tags, such as Script and Component.
	 */
	public String getCoreLanguageURI(); 

	/**
	 * @return returns the namespace uri string for the MXML graphics namespace,
	 * may be used to define graphic elements.
	 */
	public String getGraphicsNamespaceURI();
	
	/**
	 * Returns the default prefix map for this language.
	 */
	public PrefixMap getDefaultPrefixMap();

	/**
	 * Each resolve method returns the built-in tag name qualified with this language's core
	 * namespace.
	 */
	public XMLName resolveArray();
	public XMLName resolveBinding();
	public XMLName resolveBoolean();
	public XMLName resolveClass();
	public XMLName resolveComponent();
	public XMLName resolveDate();
	public XMLName resolveFunction();
	public XMLName resolveInt();
	public XMLName resolveMetadata();
	public XMLName resolveModel();
	public XMLName resolveNumber();
	public XMLName resolveObject();
	public XMLName resolveScript();
	public XMLName resolveString();
	public XMLName resolveStyle();
	public XMLName resolveUint();
	public XMLName resolveXML();
	public XMLName resolveXMLList();

	/**
	 * Returns true if the tag tag belongs to the 
	 * language specific tags (e.g., fx:id, fx:Component)
	 */
	public boolean isLanguageTag( XMLName tag ); 
	
	/**
	 * Returns true if the tag tag belongs to the 
	 * language specific tags (e.g., fx:id, fx:Component)
	 */
	public boolean isLanguageTag( String tag );

	/**
	 * Returns true if the tag tag belongs to the 
	 * language specific data types (e.g. Array, XML)
	 */
	public boolean isCoreDataType( String tag );
	
	/**
	 * Returns true if the tag tag belongs to the 
	 * language specific data types (e.g. Array, XML)
	 */
	public boolean isCoreDataType( XMLName tag );

	/**
	 * The overload without a parent tag behaves as if no parent restricts the resolved tag.
	 */
	public IMXMLChildTagResolver getResolver( IMXMLDataProvider dataProvider, XMLName resolvedTag, IProject project );
	public IMXMLChildTagResolver getResolver( IMXMLDataProvider dataProvider, XMLName resolvedTag, XMLName parentTag, IProject project );
	/**
	 * True if a file whose namespaces include namespace1 can be handled by this language.
	 */
	public boolean isCompatible( String namespace1 );
}
