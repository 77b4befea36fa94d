/*
 * Refers to a model item either directly or through a binding expression, and reports whether it
 * exists and what its ID is.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IItemRef {
	public boolean exists();
	public String getBindingExpression();
	public IMXMLItem getItem();
	public String getID();
	public void setBindingExpression(String expression) throws ModelEditException;

	public void setItem(IMXMLItem targetDefinition) throws ModelEditException;
}
