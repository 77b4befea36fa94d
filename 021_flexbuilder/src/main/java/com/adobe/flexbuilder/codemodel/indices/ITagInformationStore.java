package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.HashMap;

/**
 * This interface is designed to specify some extra tags to analyze
 * for underlying code changes
 *
 */
public interface ITagInformationStore
{
	/**
	 * This gets the ITagInformation associated with the
	 * given tag. Uses namespace and fileName to properly
	 * match the correct tag and to narrow down any potential
	 * possible namesakes
	 * @param localName
	 * @param namespace
	 * @param dataProvider
	 * @return
	 */
	public ITagInformation getTagInformation(String localName, IMXMLDataProvider dataProvider);
	/**
	 * Like the two-argument form, but the namespace is given explicitly instead of being resolved
	 * through the data provider.
	 */
	public ITagInformation getTagInformation(String namespace, String localName, IMXMLDataProvider dataProvider);

	/**
	 * use this if you want to get the ITagInformation without giving it a
	 * context
	 * @param name
	 * @return
	 */
	public ITagInformation getTagInformation(XMLName name);
	
	/**
	 * This returns all the tag names visible from the input file
	 * @param dataProvider
	 * @return
	 */
	public String[] getTagNames(IMXMLDataProvider dataProvider);

	/**
	 * Gets the ITagInformation for the child tag which is contained
	 * within name. This is useful for namespaces which have multiple components
	 * @param name
	 * @param parentName
	 * @return
	 */
	public ITagInformation getTagInformation(XMLName name, XMLName parentName);
	
	/**
	 * Returns a HashMap which maps the known prefixes to XML Namespaces
	 * @param dataProvider
	 * @return
	 */
	public HashMap getPrefixToXmlNamespaceMap(IMXMLDataProvider dataProvider);
}
