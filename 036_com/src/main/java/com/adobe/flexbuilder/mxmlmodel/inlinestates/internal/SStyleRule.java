/*
 * Stateful view of a style rule in which every method delegates to the base rule, edits included,
 * and these edits run without the beginEdit/endEdit bracketing that property holders use.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

class SStyleRule extends SMXMLItem<IStyleRule> implements IStyleRule
{
	public ISelectorSourceName[] getSourceSelectors()
	{
		return getBaseItemAsType().getSourceSelectors();
	}

	public IStyleSelector[] getSelectors()
	{
		return getBaseItemAsType().getSelectors();
	}

	public void setProperty(String property, String value) throws ModelEditException
	{
		getBaseItemAsType().setProperty(property, value);
	}

	/**
	 * The property and value arrays are handed over together, and the base rule does the pairing.
	 */
	public void setProperties(String[] property, String[] value) throws ModelEditException
	{
		getBaseItemAsType().setProperties(property, value);
	}
	
	public void addSelector(IStyleSelector selector) throws ModelEditException
	{
		getBaseItemAsType().addSelector(selector);
	}

	/**
	 * The returned property is the base IStyleProperty, not a stateful SStyleProperty.
	 */
	public IStyleProperty getProperty(String propertyName)
	{
		return getBaseItemAsType().getProperty(propertyName);
	}

	public void removeSelector(IStyleSelector selector) throws ModelEditException
	{
		getBaseItemAsType().removeSelector(selector);
	}

	public boolean isFontFace()
	{
		return getBaseItemAsType().isFontFace();
	}

	public String getMediaQuery()
	{
		return getBaseItemAsType().getMediaQuery();
	}

	public List<? extends IStyleProperty> getStyleProperties()
	{
		return getBaseItemAsType().getStyleProperties();
	}

}
