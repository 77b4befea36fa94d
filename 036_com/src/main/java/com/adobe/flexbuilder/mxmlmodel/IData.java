package com.adobe.flexbuilder.mxmlmodel;

/**
 * Represents a <mx:Data> tag in the mxml
 * 
 */
public interface IData extends IMXMLItem
{
}
