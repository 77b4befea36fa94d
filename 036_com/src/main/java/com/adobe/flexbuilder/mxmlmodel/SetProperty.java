/*
 * Models a state override that sets one property on a target. The property name lives in the name
 * attribute, and the value lives in value, or in handler when the tag is SetEventHandler. All
 * reads and writes go through the inherited property methods, so they follow the same attribute
 * and element rules.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

class SetProperty extends ComponentInstance implements ISetProperty {
    private final static String attrProperty = "name"; //$NON-NLS-1$
    private final static String attrValue = "value"; //$NON-NLS-1$
    private final static String attrHandler = "handler"; //$NON-NLS-1$
    /**
     * Each instance holds its own reference, bound to the "target" attribute.
     */
    private ItemRef targetRef = new OverrideTargetRef(this, "target"); //$NON-NLS-1$

    public SetProperty() {
        super();
    }

    public IItemRef getTarget() {
        return targetRef;
    }

    public String getPropertyName() {
        return getPropertyStringValue(getPropertyAttributeName());
    }

    public String getPropertyAttributeName() {
        return attrProperty;
    }

    public void setPropertyName(String name) throws ModelEditException {
        this.setProperty(getPropertyAttributeName(), name);
    }

    public Object getPropertyValue() {
        IProperty property = this.getProperty(getValueAttributeName());
        if (property == null) {
            return null;
        }
        return property.getValue();
    }

    /**
     * Example: a tag named SetEventHandler reads and writes handler, while any other tag name uses
     * value.
     */
    public String getValueAttributeName() {
        // The prop name on SetEventHandler is different than the
        // prop name on SetProperty
        if (getName().getName().equals("SetEventHandler")) {
            return attrHandler;
        }

        return attrValue;
    }
    
    public void setPropertyValue(String value)
            throws ModelEditException
    {

            this.setProperty( getValueAttributeName(), value);
    }

    public String getPropertyStringValue() {
        return getPropertyStringValue(getValueAttributeName());

    }

    /**
     * Replaces whatever the value or handler attribute holds with a new item.
     */
    public IMXMLItem createPropertyValue( XMLName name, int parts ) throws ModelEditException
    {
        return this.newPropertyValue(getValueAttributeName(), name, parts);
    }
}
