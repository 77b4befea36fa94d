package com.adobe.flexbuilder.mxmlmodel;

/**
 * Class associated with an instance of a component.<br> 
 * Base class is intentionally not intended for public usage
 *
 */
//TODO: Move META-DATA ACCESS to IPropertyHolder?
public interface IBaseInstance extends IInstance
{
}
