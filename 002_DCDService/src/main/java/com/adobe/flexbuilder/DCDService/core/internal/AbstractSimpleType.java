/*
 * Base for the simple data types: getType reports the SIMPLE category, and subclasses supply the
 * names and the ActionScript mapping.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FlexServiceDataType;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;

public abstract class AbstractSimpleType implements ISimpleType {
	
	public FlexServiceDataType getType() {
		return FlexServiceDataType.SIMPLE;
	}

}
