/*
 * Lets an implementor hand back the AttributeItem it holds.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

public interface IAttributeHolder 
{
	public AttributeItem getAttribute();
	
}
