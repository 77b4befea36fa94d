/*
 * Extends IDataType with a type name returned by getASType.
 */
package com.adobe.flexbuilder.DCDService.core;

public interface ISimpleType extends IDataType
{
    public String getASType();
}
