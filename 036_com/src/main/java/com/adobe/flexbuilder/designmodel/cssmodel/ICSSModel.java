package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.designmodel.IDesignModel;

/**
 * Public interface to the style model.
 */
public interface ICSSModel extends IDesignModel
{
	/**
	 * Gets the root item of the outliner tree.
	 */
	public ICSSRoot getRoot();
}
