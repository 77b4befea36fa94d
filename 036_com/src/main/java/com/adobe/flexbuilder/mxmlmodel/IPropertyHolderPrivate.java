package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * A private extension to IPropertyHolder to allow down-casting to
 * methods that should be usable by those creating/parsing IModels, but
 * not used by Designer.
 * 
 */
public interface IPropertyHolderPrivate extends IPropertyHolder
{
    /**
     * Like setProperty, with isCDATA choosing whether the value is written as a CDATA section.
     */
    public void setProperty(String propName, String newValue, boolean isCDATA) 
    	throws ModelEditException;
    
    /**
     * True if a child tag with this namespace and local name exists.
     */
    public boolean hasTag(String namespace, String localName);
}
