/*
 * Override that sets one property on a target reference. It exposes the property's name and its
 * value, raw or as a string, creates complex values, and reports the attribute names that hold the
 * property and the value.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

public interface ISetProperty extends IOverride {

	public IItemRef getTarget();
	public String getPropertyName();
	public void setPropertyName(String string) throws ModelEditException;
	public Object getPropertyValue() ;
	public String getPropertyStringValue();

	/**
	 * @param value
	 * @throws ModelEditException
	 */
	public void setPropertyValue(String value) throws ModelEditException;
	
	public IMXMLItem createPropertyValue(XMLName name, int mode) throws ModelEditException;
	public String getPropertyAttributeName();
	public String getValueAttributeName();


}
