package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * An attribute that comes from no namespace. These are used to produce FDB
 * artifacts that should not be compiled into a SWF file. All of these "fake"
 * properties are delegated to the prefix of an unused namespace (See the
 * namespace manager concept for this information)
 *
 */
public interface IPrivateAttribute extends IMXMLItem
{
	/**
	 * Returns the value without quotes.
	 */
	public String getStringValue();
	
	/**
	 * Writes the value back into the source attribute; this fails with ModelEditException.
	 */
	public void setValue(String value) throws ModelEditException; 
}
