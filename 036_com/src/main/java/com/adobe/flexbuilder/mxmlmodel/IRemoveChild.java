/*
 * An override kind whose one added member returns its target as an item reference.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IRemoveChild extends IOverride
{
	public IItemRef getTarget();
	
}
