package com.adobe.flexbuilder.codemodel.common;

/**
 * An interface used in the context of a view to provide MXML definitions
 * to callers. A view's document is also the code model's MXML data provider, so it can be
 * handed to the code model's MXML services as it is.
 */
public interface IMXMLDataProvider extends com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider
{
	/**
	 * Maps each namespace prefix used in the document to its XML namespace.
	 */
	public PrefixMap getPrefixToXmlNamespaceMap();
}
