/*
 * Adds style-property queries to the stateful property. Name and value handling come from
 * StProperty, while the function-call details, raw name, raw value, value type and outliner text
 * are read from the base item cast to IStyleProperty. The assertion in the cast helper runs only
 * when assertions are enabled; otherwise a wrong base item fails with a ClassCastException.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ParameterPair;

import java.util.List;

class StStyleProperty extends StProperty implements IStyleProperty {
	
	public StStyleProperty() {
	}
	
	private IStyleProperty getBaseItemAsType() {
		assert getBaseItem() instanceof IStyleProperty;
		return (IStyleProperty)getBaseItem();
	}

	public boolean isFunctionCall() {
		return getBaseItemAsType().isFunctionCall();
	}

	public List<String> getFunctionParameters() {
		return getBaseItemAsType().getFunctionParameters();
	}

	public List<ParameterPair> getFunctionParameterPairs() {
		return getBaseItemAsType().getFunctionParameterPairs();
	}

	public String getFunctionName() {
		return getBaseItemAsType().getFunctionName();
	}

	public String getRawValue() {
		return getBaseItemAsType().getRawValue();
	}

	public String getRawName() {
		return getBaseItemAsType().getRawName();
	}

	public String getValueType() {
		return getBaseItemAsType().getValueType();
	}

	public String getOutlinerStringValue() {
		return getBaseItemAsType().getOutlinerStringValue();
	}

}
