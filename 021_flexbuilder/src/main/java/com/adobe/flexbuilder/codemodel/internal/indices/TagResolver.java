package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TagResolver
{

	/**
	 * Returns the document's map of xmlNamespaces indexed by prefix, making sure
	 * the MXML namespace is mapped.
	 *
	 * @param	document				The document to which these tags belong
	 *
	 * @return	HashMap 				map with xmlnamespaces indexed by prefix
	 *
	 */
	public static HashMap getPrefixToXmlNamespaceMap(IMXMLDataProvider document)
	{
		HashMap prefixToXmlNamespaceMap = null;
		if(document != null)
			prefixToXmlNamespaceMap = document.getPrefixToXmlNamespaceMap();
		else
			prefixToXmlNamespaceMap = new HashMap();
		
		// The MXML namespace is checked by value, so any prefix already mapped to it is kept;
		// otherwise "mx" is added, overwriting an existing "mx" entry. The document's own map is
		// modified when one is given.
		if(!prefixToXmlNamespaceMap.containsValue("http://www.adobe.com/2006/mxml"))
			prefixToXmlNamespaceMap.put("mx", ("http://www.adobe.com/2006/mxml"));

		return prefixToXmlNamespaceMap;
	}

	/**
	 * Builds the display names of the tags, prefixed with every prefix mapped
	 * to the tag's namespace.
	 *
	 * @param	tags					Array of XMLNames for which we want to resolve the display names
	 * @param	prefixToXmlNamespaceMap	Map of xmlNamepaces, indexed by prefixes
	 *
	 * @return	String[] 				array of tag names used in displays and hover text
	 *
	 */	
	public static String[] buildTagsWithPrefixes(XMLName[] tags, HashMap prefixToXmlNamespaceMap)
	{
		ArrayList allTags = new ArrayList();
		
		// Output order follows the map's key iteration, not the order of the tags, and a tag
		// mapped under several prefixes appears once per prefix.
		Iterator prefixes = prefixToXmlNamespaceMap.keySet().iterator();
		while (prefixes.hasNext())
		{
			String prefix = (String) prefixes.next();
			String xmlNamespace = (String) prefixToXmlNamespaceMap.get(prefix);
			for (int i = 0; i < tags.length; i++)
			{			
				// Only add tags in the namespace
				if (tags[i].getXmlNamespace().equals(xmlNamespace))
				{
					// The empty prefix stands for the default namespace, so its tags carry no
					// "prefix:".
					if (prefix.length() > 0)
						allTags.add(prefix + ":" + tags[i].getName());
					else
						allTags.add(tags[i].getName());
				}
			}
		}
		
		String[] dispStrs = new String[allTags.size()];
		for (int i = 0; i < allTags.size(); i++)
		{
			dispStrs[i] = (String) allTags.get(i);
		}
		
		return dispStrs;
	}
}
