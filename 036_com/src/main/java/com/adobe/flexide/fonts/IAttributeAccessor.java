/*
 * Gets and sets named string attributes on the item a font context is pushed for.
 */
package com.adobe.flexide.fonts;

public interface IAttributeAccessor
{
	String getAttributeValue(String name);

	void setAttributeValue(String name, String value);
}
