/*
 * Declares a disposal check, a qualified-name check and an ID lookup by string.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IMXMLItemPrivate
{
	boolean isDisposed();

	void ensureQNameOK();

	boolean containsID(String id);
	
}
