/*
 * Holds the extension-point IDs, child element names and class attributes that
 * MXMLExtensionPointManager passes to loadExtentionPoint, as one triple for each kind of
 * contribution. In each triple, the point ID selects the registry entry, and the element name
 * filters the configuration elements by tag. The class attribute is then handed to
 * createExecutableExtension to build the contributed object.
 */
package com.adobe.flexbuilder.editors.mxml;

public interface IMXMLExtentionPointConstants {
	
	/**
	 * Every kind reads its class from the same attribute name, "class"; only the point IDs and
	 * element names differ ("provider", "factory", "adapter").
	 */
	final static String QUICKFIX_CLASS					= "class"; //$NON-NLS-1$	
	final static String QUICKFIX_EXTENSION_POINT		= "com.adobe.flexbuilder.editors.mxml.quickFixProvider"; //$NON-NLS-1$
	final static String QUICKFIX_PROVIDER				= "provider"; //$NON-NLS-1$
	
	final static String CONTENTASSIST_EXTENSION_POINT	= "com.adobe.flexbuilder.mxml.actionscript.contentAssistFactories"; //$NON-NLS-1$
	final static String CONTENTASSIST_FACTORY			= "factory"; //$NON-NLS-1$
	final static String CONTENTASSIST_CLASS				= "class"; //$NON-NLS-1$
	
	final static String TEXTHOVER_EXTENSION_POINT		= "com.adobe.flexbuilder.editors.mxml.textHoverFactories"; //$NON-NLS-1$
	final static String TEXTHOVER_FACTORY				= "factory"; //$NON-NLS-1$
	final static String TEXTHOVER_CLASS					= "class"; //$NON-NLS-1$
	
	final static String ADAPTER_EXTENSION_POINT			= "com.adobe.flexbuilder.editors.mxml.editorAdapters"; //$NON-NLS-1$
	final static String ADAPTER_ELEMENT					= "adapter"; //$NON-NLS-1$
	final static String ADAPTER_CLASS					= "class"; //$NON-NLS-1$
	
	final static String FORMATTER_EXTENSION_POINT		= "com.adobe.flexbuilder.editors.mxml.contentFormatter"; //$NON-NLS-1$
	final static String FORMATTER_FACTORY				= "factory"; //$NON-NLS-1$
	final static String FORMATTER_CLASS					= "class"; //$NON-NLS-1$

}
