package com.adobe.flexbuilder.mxmlmodel;

/**
 * Class associated with a declarations node<br>
 * 
 * Note: These nodes are hard coded for know since we don't support all parts of the Flex language
 * 
 */
public interface IDeclarations extends IInstanceHolder, IMXMLItem
{
}
