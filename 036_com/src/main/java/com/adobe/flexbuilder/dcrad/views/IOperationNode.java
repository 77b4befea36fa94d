/*
 * Tree node that also exposes the service operation it stands for.
 */
package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

/**
 * Service operation 
 *
 */
public interface IOperationNode extends IServiceNode
{
	public IFlexServiceOperation getFlexOperation();
}
