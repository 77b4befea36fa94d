/*
 * Stateful style property that takes its name, value and removal handling from StProperty and
 * passes each style-specific query on to the wrapped base item.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IStyleProperty;

import java.util.ArrayList;

class StStyleProperty extends StProperty implements IStyleProperty {

    public StStyleProperty() {}

    /**
     * The assert checks the base item type only when assertions are enabled; otherwise a wrong
     * type fails at the cast with a ClassCastException.
     */
    private IStyleProperty getBaseItemAsType() {
        assert(getBaseItem() instanceof IStyleProperty);
        return (IStyleProperty)getBaseItem();
    }
    
    public String getListValueAsSimpleString() {
        return getBaseItemAsType().getListValueAsSimpleString();
    }

    public boolean isFunctionCall() {
        return getBaseItemAsType().isFunctionCall();
    }

    public ArrayList getFunctionParameters() {
        return getBaseItemAsType().getFunctionParameters();
    }

    public String getFunctionName() {
        return getBaseItemAsType().getFunctionName();
    }

    public String getFlexCompatibleValue() {
        return getBaseItemAsType().getFlexCompatibleValue();
    }

    public String getFlexCompatibleName() {
        return getBaseItemAsType().getFlexCompatibleName();
    }

	public String getValueType()
	{
		return getBaseItemAsType().getValueType();
	}
}
