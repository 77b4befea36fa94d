/*
 * Provides internal editing hooks on a component instance: inserting a property value, setting a
 * target definition with an attribute value, and setting a property with control over quoting.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IComponentInstancePrivate {

	public void insertPropertyValue(String p, IMXMLItem valueQueryContext,
			String beforeValue) throws ModelEditException;

	public void setTargetDefinition(IMXMLItem tagDef,String attrVal) throws ModelEditException;

	public void setProperty(String pn, String cn, boolean quotsRequired)
			throws ModelEditException;

}
