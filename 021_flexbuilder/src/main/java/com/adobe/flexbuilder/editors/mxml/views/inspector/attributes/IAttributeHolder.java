/*
 * Lets an object hand out the AttributeItem it holds through one getter.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

public interface IAttributeHolder
{
	AttributeItem getAttribute();
}
