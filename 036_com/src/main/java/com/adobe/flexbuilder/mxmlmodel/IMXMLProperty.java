package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IProperty;

/**
 * Represents a subtag of a single-tag declaration that initializes its property. 
 * Design items may have one or more of these. Only one may exist for each
 * property of the subtag. Each property may have only one value. These can be
 * metadata. And, therefore, may have property children or be language tags.
 * This interface may be accompanied by an ITagInfo interface. And, as such, will
 * delegate some ITagInfo method calls.
 * 
 */
public interface IMXMLProperty extends IProperty, IMXMLItem
{
		
	/**
	 * Returns the name of this property, without any prefixes
	 * 
	 */
	public String getPropertyName();
	
	/**
	 * If this property has a component instance, return it.  Otherwise return null.
	 * 
	 */
	public IComponentInstance getComponent();
	
	/**
	 * If this property has a IPropertyHolder object, return it.  Otherwise return null.
	 * This is better than doing getParent().getParent(), since that property
	 * may not have a parent unless the property is added to the IPropertyHolder
	 */
	public IPropertyHolder getPropertyHolder();

    /**
     * Similar method in ITagInfo returns the value for all localNames if it 
     * has children.  IMXMLProperty should return the value of its children 
     * instead.
     * 
     * TODO: Rename IProperty's one string method getStringValue() to this method
     */
    public String getFilteredStringValue();

    /**
     * Returns whether the property is a Color.  This comes from this properties
     * code model property.
     */
    public boolean isColor();
    
}
