package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

public interface ICloneableMXMLItem
{
	// This creates the tag as a property on aTarget, attaches
	// it, and returns it
	public abstract IMXMLItem cloneAsProperty(IComponentInstance aTarget, String name) throws ModelEditException;

	// This clones the item and inserts the tag as a child of aParent
	public abstract IMXMLItem cloneAsChild(IMXMLItem aParent) throws ModelEditException;
}
