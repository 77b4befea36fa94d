/*
 * Caches per-tag design facts (default property name, whitespace collapsing, number type, Java
 * class, whether a property exists) in five hash maps that reset replaces with empty ones. Getters
 * return null when nothing has been stored for a key, which lets a caller tell an unknown entry
 * from a stored false.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.internal.indices.TransientIndex;

import java.util.HashMap;
import java.util.Map;

public class DesignModelInfoIndex extends TransientIndex implements IDesignModelInfoIndex{

	private Map defaultPropertyIndex;
	private Map collapseWhitespaceIndex;
	private Map isNumberTypeIndex;
	private Map javaClassForTagIndex;
	private Map hasPropertyIndex;
	
	@Override
	protected void reset() {
		defaultPropertyIndex = new HashMap();
		collapseWhitespaceIndex = new HashMap();
		isNumberTypeIndex = new HashMap();
		javaClassForTagIndex = new HashMap();
		hasPropertyIndex = new HashMap();
	}
	
	public String getIndexID() {
		// Fixed identifier for this index.
		return "designModelInfo";
	}
	
	public String getDefaultProperty(XMLName tagName) {
		// Keyed by the XMLName object itself, so lookups depend on its equals and hashCode.
		return (String) defaultPropertyIndex.get(tagName);
	}

	public void setDefaultProperty(XMLName tagName, String defaultPropertyName) {
		defaultPropertyIndex.put(tagName, defaultPropertyName);
	}

	public Boolean getCollapseWhiteSpace(XMLName tagName, String propertyName) {
		// The key is String.valueOf(tagName) followed by the property name with no separator, so a
		// tag whose string form is "a" with property "bc" shares a key with a tag "ab" and
		// property "c".
		return (Boolean) collapseWhitespaceIndex.get(tagName + propertyName);
	}

	public void setCollapseWhiteSpace(XMLName tagName, String propertyName,
			boolean collapseWhiteSpace) {
		collapseWhitespaceIndex.put(tagName + propertyName, new Boolean(
				collapseWhiteSpace));
	}

	public Boolean getIsNumberType(XMLName tagName, String propertyName) {

		return (Boolean) isNumberTypeIndex.get(tagName + propertyName);
	}

	public void setIsNumberType(XMLName tagName, String propertyName,
			boolean isNumberType) {
		isNumberTypeIndex.put(tagName + propertyName, new Boolean(isNumberType));
	}

	public Class getJavaClassForTag(XMLName name) {
		// Returns null for a tag with no stored class.
		return (Class) javaClassForTagIndex.get(name);
	}

	public void setJavaClassForTag(XMLName name, Class aClass) {
		javaClassForTagIndex.put(name, aClass);
	}

	public Boolean hasProperty(XMLName tagName, String propertyName) {
		// Returns null, not false, when no answer has been stored for this tag and property.
		return (Boolean) hasPropertyIndex.get(tagName + propertyName);
	}

	public void setHasProperty(XMLName tagName, String propertyName,
			boolean hasProperty) {
		hasPropertyIndex.put(tagName + propertyName,
				new Boolean(hasProperty));
	}

}
