/*
 * Gives ordered, indexed access to the values of an array property, and inserts a new component or
 * child before a given item.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.Iterator;

public interface IArray {
	public IComponentInstance newComponentInstance(XMLName name,IMXMLItem before, int mode) throws ModelEditException;
	public IMXMLItem newChild(XMLName name,IMXMLItem before, int mode) throws ModelEditException;
	
	public int size();
	/**
	 * Indexes outside 0..size()-1 throw IndexOutOfBoundsException.
	 */
	public IMXMLItem get(int index) throws IndexOutOfBoundsException ;

	public Iterator iterator();

}
