package com.adobe.flexbuilder.mxmlmodel;

import java.util.Set;

/**
 * Class associated with an instance of a component.<br> 
 * Base class is intentionally not intended for public usage
 *
 */
//TODO: Move META-DATA ACCESS to IPropertyHolder?
public interface IBasePropertyHolder extends IBaseMXMLItem, IPropertyHolder
{
	/**
	 * Names of properties whose values are not the same in all extant states.
	 */
	Set<String> findPropertiesThatDifferAcrossExtantStates();
}
