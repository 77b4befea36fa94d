package com.adobe.flexide.as.core.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;

import java.util.HashMap;

/**
 * The ActionScript variable table holds the template variable values, looked up by variable name.
 *
 */
public class ActionScriptCodeTemplateVariableTable implements ICodeTemplateVariablesTable
{
	/**
	 * Values are heterogeneous (String, List, map, document) and callers must cast by key; setting
	 * a key again replaces its value.
	 */
	private HashMap<String, Object> fParametersTable = new HashMap<String, Object>();
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable#getAttributeValue(java.lang.String)
	 */
	public Object getAttributeValue(String attributeName)
	{
		return fParametersTable.get(attributeName);
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable#setAttributeValue(java.lang.String, java.lang.Object)
	 */
	public void setAttributeValue(String attributeName, Object attributeValue)
	{
		// A null value is stored, and a later get cannot tell it apart from an absent key.
		fParametersTable.put(attributeName, attributeValue);
	}
}
