package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

/*
 * In part, this db mirrors what the tools api could provide
 * Actually, the IMetaDataDbValue have been expanded upon, too.
 */
public interface IDesignModelInfoIndex 
{
    
	/**
	 * Get the default property name for a given compoennt tag name
	 * 
	 * @param tag - component tag
	 * @return property name
	 */
	public String getDefaultProperty (XMLName tag);
	/**
	 * Each getter returns a Boolean object, where null means the index holds no answer and true or
	 * false is a stored result; each setter records an answer for later lookups.
	 */
	public void setDefaultProperty (XMLName tag, String prop);
	
	public Boolean getCollapseWhiteSpace(XMLName tag, String prop);
	public void setCollapseWhiteSpace(XMLName tag, String prop, boolean b);
	
	public Boolean getIsNumberType(XMLName tag, String prop);
	public void setIsNumberType(XMLName tag, String prop, boolean b);

	public Class<? extends Tag> getJavaClassForTag( XMLName tag );
	public void setJavaClassForTag( XMLName tag, Class<? extends Tag> cls );

	public Boolean hasProperty(XMLName tag, String prop);
	public void setHasProperty(XMLName tag, String prop, boolean b);
	
	public Boolean isColor(XMLName tag, String prop);
	public void setIsColor(XMLName tag, String prop, boolean b);
	
	/*
	 * diff table keyed on a component type name with the specified Part Info object
	 */
	public ModelUtils.SkinPartsInfo getSkinParts(String qName);
	/**
	 * Stores skin part info under the qualified component name.
	 */
	public void setSkinParts(String qName, ModelUtils.SkinPartsInfo skips);
	
	/*
	 * fetch the as Class for a given tag
	 */
	public String getAsClass(XMLName tag);
	/*
	 * set the as Class for a given tag
	 */
	public void setAsClass(XMLName tag, String className);

	
	/**
	 * Cached result of an instance-of test against className.
	 */
	public Boolean isInstanceOf(XMLName tag, String className);
	public void setIsInstanceOf(XMLName tag, String className, boolean b);

}
