/*
 * Describes the char primitive as one shared instance created once, since the constructor is
 * private. It reports "char" as both its display name and its plain name, and gets its
 * ActionScript type from FiberToASTypeMap under that key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

/**
 * Primitive type char
 * Represents char as character data type
 *
 */
public class CharFlexType extends AbstractSimpleType implements IPrimitiveType{
	
	public static final CharFlexType instance = new CharFlexType();
	
	private CharFlexType() {
		
	}

	public String getDisplayableName() {
		return "char";
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("char");
	}	

	public String getName() {
		return "char";
	}
	
	/**
	 * Equality depends on the class alone, so any CharFlexType object counts as equal and all
	 * other types do not.
	 */
	public boolean equals(Object obj) {
		
		if (obj instanceof CharFlexType) {
			return true;
		}
		
		return false;
	}

}
