package com.adobe.flexbuilder.mxmlmodel;

/**
 * Class associated with an instance of a component.<br> 
 * 
 *
 */
public interface IComponentInstancePrivate extends IComponentInstance, IPropertyHolderPrivate
{
}
