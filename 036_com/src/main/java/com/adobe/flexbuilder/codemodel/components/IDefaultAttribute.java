/*
 * A named attribute value, with a flag for automatic numbering.
 */
package com.adobe.flexbuilder.codemodel.components;

public interface IDefaultAttribute
{
	public String getName();
	
	public String getValue();
	
	public boolean getAutoNumber();
}
