package com.adobe.flexide.css.core.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;

import java.util.HashMap;

/**
 * Parameters (file name, ...) filled into the template of a new CSS file.
 */
public class CSSFileTemplatesParameterTable implements IFileTemplatesParameterTable
{
	private HashMap<String, Object> fParametersTable = new HashMap<String, Object>();

	public Object getAttributeValue(String attributeName)
	{
		return fParametersTable.get(attributeName);
	}

	/**
	 * First write wins: once a key is present, later calls for it are ignored.
	 */
	public void setAttributeValue(String attributeName, Object attributeValue)
	{
		// A key stored with a null value still counts as present, so that null can never be
		// replaced.
		if (!fParametersTable.containsKey(attributeName))
			fParametersTable.put(attributeName, attributeValue);
	}
}
