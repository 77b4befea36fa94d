/*
 * Takes a snapshot of one style property's name, string value and value type at construction, and
 * keeps the property it came from.
 */
package com.adobe.flexbuilder.editors.css.design.styles;

import com.adobe.flexbuilder.designmodel.IStyleProperty;

public class Setting {
    private String myName;
    private String myValue;
    private String myFormat;
    private IStyleProperty myStyleProperty;
    
    public Setting( IStyleProperty value ) {
        myName = value.getName().getName();
        myValue = value.getStringValue();
        myFormat = value.getValueType();
        myStyleProperty = value;
    }
    
    public String getName() {
        return myName;
    }
    
    public String getValue() {
        return myValue;
    }
    
    public String getFormat() {
        // An IFill value containing a comma, such as "a,b", is reported as
        // "Array:mx.graphics.IFill". Any other format is returned unchanged.
        if (myFormat.equals("mx.graphics.IFill") && myValue.indexOf(",") != -1) {
            return new StringBuffer("Array:").append(myFormat).toString();
        }
        return myFormat;
    }

    public boolean isBasedOn( IStyleProperty property ) {
        // Compares by reference identity, not equals.
        if (myStyleProperty == property) {
            return true;
        }
    	return false;
    }
    
    public IStyleProperty getStyleProp() {
        return myStyleProperty;
    }
}
