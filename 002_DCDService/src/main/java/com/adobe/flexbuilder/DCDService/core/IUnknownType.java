/*
 * Adds no members; it only marks unknown types within the ISimpleType hierarchy.
 */
package com.adobe.flexbuilder.DCDService.core;

public interface IUnknownType extends ISimpleType
{

}
