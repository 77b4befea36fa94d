package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.mxml.MXMLData;

import java.util.HashMap;

/**
 * An interface used in the context of a view to provide MXML definitions
 * to callers.
 */
public interface IMXMLDataProvider
{
	/**
	 * Returns the MXML data.
	 */
	public MXMLData getMXMLData();
	
	/**
	 * Maps each namespace prefix used in the document to its XML namespace.
	 */
	public HashMap getPrefixToXmlNamespaceMap();
}
