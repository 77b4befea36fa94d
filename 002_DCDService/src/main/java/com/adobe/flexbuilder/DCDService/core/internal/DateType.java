/*
 * Describes the date primitive as one shared instance, since the constructor is private. It
 * reports "date" as both its display name and its plain name, and resolves its ActionScript type
 * from FiberToASTypeMap under that key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

/**
 * Primitive type date
 * Represents date as data type
 * 
 */
public class DateType extends AbstractSimpleType implements IPrimitiveType {

	public static final DateType instance = new DateType();
	private DateType() {
		
	}
	public String getDisplayableName() {
		return "date";
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("date");
	}
	
	public String getName() {
		return "date";
	}
	
	/**
	 * Equality depends on the class alone, so every DateType matches every other and nothing else
	 * matches.
	 */
	public boolean equals(Object obj) {
		
		if (obj instanceof DateType) {
			return true;
		}
		
		return false;
	}

}
