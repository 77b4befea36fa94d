package com.adobe.flexbuilder.mxmlmodel;

/**
 * Represents a tag which is not known in the current library / project
 * 
 */
public interface IUnknownTag extends IMXMLItem
{

}
