/*
 * Declares an override that sets one property on a target item, with a property name and value
 * that can be read or edited, and the attribute names used for each.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;

public interface ISetProperty extends IOverride
{
    public IItemRef getTarget();

    public String getPropertyName();
    public void setPropertyName(String newName) throws ModelEditException;

    public Object getPropertyValue();
    public String getPropertyStringValue();
    /**
     * Values are set only as strings, although getPropertyValue returns an Object.
     */
    public void setPropertyValue(String newValue) throws ModelEditException;
    
    public IMXMLItem createPropertyValue(XMLName name, int targetVersion) throws ModelEditException;
    
    public String getPropertyAttributeName();
    public String getValueAttributeName();
}
