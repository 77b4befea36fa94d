package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.IComplexType;

/** 
 * The work product of an operation 
 */
public interface IEntityNode extends IServiceNode
{
	/**
	 * Returns the complex type this node shows.
	 */
	public IComplexType getEntity();
}
