/*
 * Stands in for a style rule in the stateful tree by forwarding each query and edit to the base
 * item cast to IStyleRule. Lookups return the base rule's own results unchanged, and edits change
 * the base rule and pass on any ModelEditException it throws. Nothing is cached here, so an edit
 * shows at once in later reads.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

class StStyleRule extends StMXMLItem implements IStyleRule {
	
	public StStyleRule() {
	}
	
	private IStyleRule getBaseItemAsType() {
		assert getBaseItem() instanceof IStyleRule;
		return (IStyleRule)getBaseItem();
	}
	
	public ISelectorSourceName[] getSourceSelectors() {
		return getBaseItemAsType().getSourceSelectors();
	}

	public IStyleSelector[] getSelectors() {
		return getBaseItemAsType().getSelectors();
	}

	/**
	 * No override for the current state is created here; the base rule itself is edited.
	 */
	public void setProperty(String name, String value) throws ModelEditException {
		getBaseItemAsType().setProperty(name, value);
	}

	public void setProperties(String[] names, String[] values) throws ModelEditException {
		getBaseItemAsType().setProperties(names, values);
	}

	public String toShortString() {
		return "StStyleRule";
	}

	public void addSelector(IStyleSelector name) throws ModelEditException {
		getBaseItemAsType().addSelector(name);
	}

	public IStyleProperty getProperty(String propertyName) {
		return getBaseItemAsType().getProperty(propertyName);
	}

	public void removeSelector(IStyleSelector name) throws ModelEditException {
		getBaseItemAsType().removeSelector(name);
	}

	public boolean isFontFace() {
		return getBaseItemAsType().isFontFace();
	}
	
	public String getMediaQuery() {
		return getBaseItemAsType().getMediaQuery();
	}

	public List<? extends IStyleProperty> getStyleProperties() {
		return getBaseItemAsType().getStyleProperties();
	}
}
