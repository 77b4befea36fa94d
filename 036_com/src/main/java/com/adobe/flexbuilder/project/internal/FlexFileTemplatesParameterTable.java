/*
 * Stores named file-template parameters in a map, with three well-known keys for wizard
 * attributes, the container tag and wizard tags.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;

import java.util.HashMap;

public class FlexFileTemplatesParameterTable implements IFileTemplatesParameterTable {

	public static final String WIZARD_ATTRIBUTES = "com.adobe.flexbuilder.project.filetemplates.parameters.wizard_attributes";
	public static final String CONTAINER_TAG = "com.adobe.flexbuilder.project.filetemplates.parameters.container_tag";
	public static final String WIZARD_TAGS = "com.adobe.flexbuilder.project.filetemplates.parameters.wizard_tags";
	
	public Object getAttributeValue(String attributeName) {
		return fParametersTable.get(attributeName);
	}
	
	public void setAttributeValue(String attributeName, Object attributeValue) {
		// The first write wins: a key already present, even one mapped to null, keeps its value,
		// and later sets are ignored.
		if (!fParametersTable.containsKey(attributeName)) {
			fParametersTable.put(attributeName, attributeValue);
		}
	}
	
	private HashMap<String, Object> fParametersTable = new HashMap<String, Object>();
}
