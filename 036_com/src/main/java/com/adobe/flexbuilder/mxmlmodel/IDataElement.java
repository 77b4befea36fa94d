package com.adobe.flexbuilder.mxmlmodel;

import java.util.List;

/**
 * Class to represent declarations of which artifacts to validate<br>
 * 
 * Note: These nodes are hard coded for know since we don't support all parts of the Flex language
 * 
 */
public interface IDataElement extends IMXMLItem
{
	/**
	 * Attributes on the data element, plus its text body from getCharacterData.
	 */
	List<IAttribute> getAttributes();
	
	String getCharacterData();	
}
