/*
 * Stores and returns named values for code template variables.
 */
package com.adobe.flexide.editorcore.codetemplates;

public interface ICodeTemplateVariablesTable
{

	public Object getAttributeValue( String name );

	public void setAttributeValue( String attribute, Object value );

}
