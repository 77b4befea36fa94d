package com.adobe.flexbuilder.codemodel.common;

import java.util.Map;

/**
 * An XML name as written in a document, with its prefix ("mx:Button"): the namespace is the one
 * the prefix stands for in the document. A name without a prefix is in the default namespace
 * (the one of the empty prefix), if the document declares one.
 */
public class PrefixedXMLName extends XMLName
{
	protected String fPrefix;
	protected String fPrefixedName;

	/**
	 * @param prefixedName the name as written, e.g. "mx:Button"
	 * @param prefixMap the prefixes declared in the document; may be null
	 */
	public PrefixedXMLName(String prefixedName, org.apache.flex.compiler.common.PrefixMap prefixMap)
	{
		// The prefix is "" when there is no colon; a map entry for "" gives the default namespace.
		String prefix = prefixOf(prefixedName);
		// With no map, or an undeclared prefix, the namespace is null and init replaces it with
		// IMXMLConstants.emptyString.
		String namespace = (prefixMap != null) ? prefixMap.getNamespaceForPrefix(prefix) : null;
		init(prefixedName, prefix, namespace);
	}

	/**
	 * @param prefixedName the name as written, e.g. "mx:Button"
	 * @param prefixToNamespace the prefixes declared in the document, prefix to namespace; may
	 * be null
	 */
	public PrefixedXMLName(String prefixedName, Map prefixToNamespace)
	{
		String prefix = prefixOf(prefixedName);
		// Values may be any object; toString turns them into the namespace string.
		Object namespace = (prefixToNamespace != null) ? prefixToNamespace.get(prefix) : null;
		init(prefixedName, prefix, namespace != null ? namespace.toString() : null);
	}

	/**
	 * @param prefixedName the name as written, e.g. "mx:Button"
	 * @param provider the document the name is written in
	 */
	public PrefixedXMLName(String prefixedName, IMXMLDataProvider provider)
	{
		// A null provider becomes a null map, so the name gets the IMXMLConstants.emptyString
		// namespace.
		this(prefixedName, provider != null ? provider.getPrefixToXmlNamespaceMap() : null);
	}

	/**
	 * A name read by an XML parser: namespace, local name and the name as written.
	 */
	public PrefixedXMLName(String xmlNamespace, String localName, String prefixedName)
	{
		super(xmlNamespace, localName);
		// Here the namespace comes from the parser rather than a prefix map; only the prefix is
		// split off.
		fPrefix = prefixOf(prefixedName);
		fPrefixedName = prefixedName;
	}

	private void init(String prefixedName, String prefix, String namespace)
	{
		// Splits at the first colon: "mx:Button" gives local name "Button", and "a:b:c" gives
		// "b:c".
		int colon = prefixedName.indexOf(':');
		String localName = (colon == -1) ? prefixedName : prefixedName.substring(colon + 1);
		init(namespace != null ? namespace : IMXMLConstants.emptyString, localName);
		fPrefix = prefix;
		fPrefixedName = prefixedName;
	}

	private static String prefixOf(String prefixedName)
	{
		// A null name counts as unprefixed here.
		int colon = (prefixedName != null) ? prefixedName.indexOf(':') : -1;
		return (colon == -1) ? IMXMLConstants.emptyString : prefixedName.substring(0, colon);
	}

	/**
	 * @return the prefix as written, "" when there is none
	 */
	public String getPrefix()
	{
		return fPrefix;
	}

	/**
	 * @return the name as written, prefix included
	 */
	public String getPrefixedName()
	{
		return fPrefixedName;
	}
}
