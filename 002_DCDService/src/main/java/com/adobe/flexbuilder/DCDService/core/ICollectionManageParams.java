/*
 * Pairs an add operation and a remove operation, each with its own getter and setter, as passed to
 * setOperationManaged.
 */
package com.adobe.flexbuilder.DCDService.core;

public interface ICollectionManageParams 
{
	public IFlexServiceOperation getAddFunction();
	
	public void setAddFunction(IFlexServiceOperation addFunction);
	
	public IFlexServiceOperation getRemoveFunction();
	
	public void setRemoveFunction(IFlexServiceOperation removeFunction);
}
