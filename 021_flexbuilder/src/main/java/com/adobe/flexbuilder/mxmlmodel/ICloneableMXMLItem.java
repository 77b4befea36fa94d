package com.adobe.flexbuilder.mxmlmodel;

/**
 * An item that can be copied into another place in the DOM.
 */
public interface ICloneableMXMLItem  {
	
	/**
	 * There are three ways to clone a node:
	 * 1) as a child of an element
	 * 2) as a property of an element
	 * 3) as an item in an array property/value of an element
	 * (copying of state name handled sepcially)
	 * @param parent component that is to get the new clone
	 * @param propertyName property name that holds cloned array, if item to clone
	 * is part of a array property of parent component
	 * @return the clone; it has been inserted into the DOM
	 */
	public IMXMLItem cloneAsProperty(IComponentInstance parent,
			String propertyName) throws ModelEditException
			;
	

	/**
	 * The clone is inserted as a child of parent.
	 */
	public  IMXMLItem cloneAsChild(IMXMLItem parent) throws ModelEditException;

}
