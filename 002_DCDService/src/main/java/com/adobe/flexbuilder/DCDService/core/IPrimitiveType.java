/*
 * Adds no members; it only marks primitive types within the ISimpleType hierarchy.
 */
package com.adobe.flexbuilder.DCDService.core;

public interface IPrimitiveType extends ISimpleType
{
	
}
