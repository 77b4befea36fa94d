/*
 * Marker type for style items; it adds no members to IMXMLItem.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IStyle  extends IMXMLItem{
}
