package com.adobe.flexbuilder.mxmlmodel;

/**
 * A property of a component, either an attribute or a child element.
 */
public interface IProperty  extends IMXMLItem{
	
	/*
	 * @return null or the static value describing the value of this property, un-normalized
	 * e.g. "foo" for  <foo:bar someProp="foo"/>
	 * returns null for complex or non-static properties
	 */
	public String getStringValue(); // unparsed but may contain entity references
	
	/*
	 * @return null or the static value describing the value of this property
	 */
	public Object getValue();
	/**
	 * Value after filtering, compared with getStringValue, which is unparsed.
	 */
	public String getFilteredStringValue();
	/**
	 * Component that owns this property.
	 */
	public IComponentInstance getComponent();
}
