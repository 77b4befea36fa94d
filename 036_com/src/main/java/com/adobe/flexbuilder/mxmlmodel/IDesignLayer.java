/*
 * Layer tag that holds instances and properties and has a layer name; renaming it can throw
 * ModelEditException.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Class associated with an graphics layer<br>
 * 
 */
public interface IDesignLayer extends IInstanceHolder, IOtherTag, IInstance, IPropertyHolder
{
	public String getLayerName();
	public void setLayerName(String newLayerName) throws ModelEditException;
}
