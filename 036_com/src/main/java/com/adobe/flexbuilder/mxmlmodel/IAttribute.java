package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Class used to set constant property value for a given property.<br>
 */
public interface IAttribute extends IMXMLItem
{
    /**
     * Replaces the constant value stored for the property.
     */
    public void setValue(String val) throws ModelEditException;
    
    public String getStringValue();
}
