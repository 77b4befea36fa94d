/*
 * A mutable description of one metadata attribute: its name, default value, allowed values,
 * required flag, hint kind and hint value type, help text and sort position. Each setter is paired
 * with a getter, but several pairs use different names: setRequired with getMandatory, setHintType
 * with getHintValueType, and setHint with getHintKind. Values are stored as given, and the values
 * array is kept by reference.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import com.adobe.flexbuilder.codemodel.metadata.IAttributeInfo;

public class AttributeInfo implements IAttributeInfo {

    private String fDefaultValue = null;
    private String fName = null;
    private String[] fValues = null;
    /**
     * Starts as false but is a boxed Boolean, so after setRequired(null) getMandatory returns
     * null.
     */
    private Boolean fRequired = false;
    private String fHintType = null;
    private String fHelp = null;
    private String fHint;
    /**
     * Defaults to 0; MetadataItem.getAttributes sorts attributes by this value in ascending order.
     */
    private int fOrder;

    public AttributeInfo() {
    }

    public String getDefaultValue() {
        return fDefaultValue;
    }

    public void setDefaultValue(String fDefaultValue) {
        this.fDefaultValue = fDefaultValue;
    }

    public String getName() {
        return fName;
    }

    public void setName(String fName) {
        this.fName = fName;
    }

    public String[] getValues() {
        return fValues;
    }

    public void setValues(String[] fValues) {
        this.fValues = fValues;
    }

    public Boolean getMandatory() {
        return fRequired;
    }

    public void setRequired(Boolean fRequired) {
        this.fRequired = fRequired;
    }

    public String getHintValueType() {
        return fHintType;
    }

    public void setHintType(String fHintType) {
        this.fHintType = fHintType;
    }

    public String getHelp() {
        return fHelp;
    }

    public void setHelp(String fHelp) {
        this.fHelp = fHelp;
    }

    public String getHintKind() {
        return fHint;
    }

    public void setHint(String fHint) {
        this.fHint = fHint;
    }

    public void setOrder(int order) {
        this.fOrder = order;
    }

    public int getOrder() {
        return this.fOrder;
    }
}
