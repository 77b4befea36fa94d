package com.adobe.flexbuilder.DCDService.introspection.data.internal.xml;

import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;

/**
 * A data node read from an XML element or attribute; it keeps the namespace of that element so the
 * type built from it can be written back with the same namespace.
 */
public class XMLDataNode extends DataNode
{
	/**
	 * Prefix and URI are set independently; nothing here keeps them consistent with each other.
	 */
	private String namespacePrefix;
	private String namespaceURI;

	/**
	 * Leaves prefix and URI null until the setters are called.
	 */
	public XMLDataNode()
	{
	}

	public XMLDataNode(String namespacePrefix, String namespaceURI)
	{
		this.namespacePrefix = namespacePrefix;
		this.namespaceURI = namespaceURI;
	}

	public String getNamespacePrefix()
	{
		return namespacePrefix;
	}

	public void setNamespacePrefix(String namespacePrefix)
	{
		this.namespacePrefix = namespacePrefix;
	}

	public String getNamespaceURI()
	{
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI)
	{
		this.namespaceURI = namespaceURI;
	}
}
