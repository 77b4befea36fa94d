package com.adobe.flexbuilder.debug.model;

/**
 * Represents a field of a class.
 */
public interface IFlexMemberVariable extends IFlexVariable {

}
