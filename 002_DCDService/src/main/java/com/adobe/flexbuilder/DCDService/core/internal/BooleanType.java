/*
 * Describes the boolean primitive as one shared instance, since the constructor is private. It
 * reports "boolean" as both its display name and its plain name, and fetches its ActionScript type
 * from FiberToASTypeMap under that same key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

/**
 * Primitive type boolean
 * Represents boolean data type
 *
 */
public class BooleanType extends AbstractSimpleType implements IPrimitiveType{

	public static final BooleanType instance = new BooleanType();
	
	private BooleanType() {
		
	}
	public String getDisplayableName() {
		return "boolean";
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("boolean");
	}

	public String getName() {
		return "boolean";
	}
	
	/**
	 * Equality depends on the class alone, so any BooleanType object counts as equal and no other
	 * type ever does.
	 */
	public boolean equals(Object obj) {
		
		if (obj instanceof BooleanType) {
			return true;
		}
		
		return false;
	}

}
