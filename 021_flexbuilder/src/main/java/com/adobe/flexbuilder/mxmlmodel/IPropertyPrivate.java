/*
 * Internal setter that writes a property's value from a string and may fail with
 * ModelEditException.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IPropertyPrivate {
	public void setValue(String string) throws ModelEditException;
}
