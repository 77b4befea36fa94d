/*
 * Caches facts about tags and properties, such as default property, whitespace collapsing, number
 * type, color, Java tag class, skin parts, ActionScript class and instance-of results, in separate
 * maps. The Boolean getters return null for a key never set, so callers can tell "not yet
 * computed" apart from false. reset swaps in empty maps, and the constructor calls it so no map is
 * ever null. Most per-property keys are the string form of the XMLName followed directly by the
 * property name.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.HashMap;
import java.util.Map;

public class DesignModelInfoIndex implements IDesignModelInfoIndex
{
	private Map<XMLName, String> defaultPropertyIndex;
    private Map<String, Boolean> collapseWhitespaceIndex;
    private Map<String, Boolean> isNumberTypeIndex;
    private Map<XMLName, Class<? extends Tag>> javaClassForTagIndex;
    private Map<String, Boolean> hasPropertyIndex;
    private Map<String, Boolean> isColorIndex;
    private Map<String, ModelUtils.SkinPartsInfo> skinPartInfoIndex;
    private Map<XMLName, String> asClassInfoIndex;
    private Map<XMLNameAndString, Boolean> instanceOfIndex;
	    
	/**
	 * Composite key for instanceOfIndex; nulls are normalized so that hashing and comparing never
	 * dereference null, and a null part matches an empty one.
	 */
	private static class XMLNameAndString
	{
		private XMLName xmlName;
		private String string;
		
		public XMLNameAndString(XMLName xmlName, String string)
		{
			this.xmlName = xmlName == null ? emptyXMLName : xmlName;
			this.string = string == null ? "" : string;
		}
		
		/**
		 * A shared name with null parts stands in for a null XMLName.
		 */
		private static XMLName emptyXMLName = new XMLName(null, null);
		
		public int hashCode()
		{
			// Built from the same two fields that equals compares, so keys that are equal always
			// hash alike.
			return xmlName.hashCode() + string.hashCode();
		}
		
		public boolean equals(Object obj)
		{
			if (obj instanceof XMLNameAndString && 
					((XMLNameAndString)obj).xmlName.equals(xmlName) &&
					((XMLNameAndString)obj).string.equals(string))
			{
				return true;
			}
			return false;
		}
	
	}
	

    public DesignModelInfoIndex()
    {
        reset();
    }

	/**
	 * Drops every cached entry at once by creating new maps.
	 */
	public void reset()
    {
    	defaultPropertyIndex = new HashMap<XMLName, String>();
        collapseWhitespaceIndex = new HashMap<String, Boolean>();
        isNumberTypeIndex = new HashMap<String, Boolean>();
        javaClassForTagIndex = new HashMap<XMLName, Class<? extends Tag>>();
        hasPropertyIndex = new HashMap<String, Boolean>();
        isColorIndex = new HashMap<String, Boolean>();
        skinPartInfoIndex = new HashMap<String, ModelUtils.SkinPartsInfo>();
        asClassInfoIndex = new HashMap<XMLName, String>();
        instanceOfIndex = new HashMap<XMLNameAndString, Boolean>();
    }

	public String getDefaultProperty(XMLName tagName)
    {
    	return defaultPropertyIndex.get(tagName);
    }

	public void setDefaultProperty(XMLName tagName, String defaultPropertyName)
	{
		defaultPropertyIndex.put(tagName, defaultPropertyName);
	}
	
	public Boolean getCollapseWhiteSpace(XMLName elementName, String propertyName)
    {
    	// The key is the XMLName's string form followed by the property name, with no separator.
    	return collapseWhitespaceIndex.get(elementName+propertyName);
    }
    
    public void setCollapseWhiteSpace(XMLName elementName, String propertyName, boolean val)
    {
    	collapseWhitespaceIndex.put(elementName+propertyName, new Boolean(val));
    }
    
    public Boolean getIsNumberType(XMLName elementName, String propertyName)
    {
    	return isNumberTypeIndex.get(elementName+propertyName);
    }
    
    public void setIsNumberType(XMLName elementName, String propertyName, boolean val)
    {
    	isNumberTypeIndex.put(elementName+propertyName, new Boolean(val));
    }
    
    public Class<? extends Tag> getJavaClassForTag(XMLName name)
    {
    	return javaClassForTagIndex.get(name);
    }
    public void setJavaClassForTag(XMLName qname, Class<? extends Tag> aclass)
    {
    	javaClassForTagIndex.put(qname, aclass);
    }

    public Boolean hasProperty(XMLName tagName, String propertyName)
    {
        return hasPropertyIndex.get(tagName+propertyName);
    }

    public void setHasProperty(XMLName tagName, String propertyName, boolean val)
    {
        hasPropertyIndex.put(tagName+propertyName, new Boolean(val));
    }

   	public Boolean isColor(XMLName elementName, String propertyName)
    {
    	return isColorIndex.get(elementName+propertyName);
    }
    
    public void setIsColor(XMLName elementName, String propertyName, boolean val)
    {
    	isColorIndex.put(elementName + propertyName, val);
    }
    
    public ModelUtils.SkinPartsInfo getSkinParts(String qualifiedClassName)
    {
        return skinPartInfoIndex.get(qualifiedClassName);
    }
    
    public void setSkinParts(String qualifiedClassName, ModelUtils.SkinPartsInfo skinPartsInfo)
    {
        skinPartInfoIndex.put(qualifiedClassName, skinPartsInfo);
    }
    
    public String getAsClass(XMLName xmlName)
    {
        return asClassInfoIndex.get(xmlName);
    }
    
    public void setAsClass(XMLName xmlName, String asClass)
    {
    	asClassInfoIndex.put(xmlName, asClass);
    }
    
    public Boolean isInstanceOf(XMLName xmlName, String qualifiedClassName)
    {
    	// A fresh key object is enough for the lookup because lookups use equals and hashCode, not
    	// identity.
    	return instanceOfIndex.get(new XMLNameAndString(xmlName, qualifiedClassName));
    }
    
    public void setIsInstanceOf(XMLName xmlName, String qualifiedClassName, boolean is)
    {
    	instanceOfIndex.put(new XMLNameAndString(xmlName, qualifiedClassName), is);
    }
}
