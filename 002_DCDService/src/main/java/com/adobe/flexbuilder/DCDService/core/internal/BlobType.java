/*
 * Describes the blob primitive as one shared instance, since the constructor is private. It
 * reports "blob" as both its display name and its plain name, and looks up its ActionScript type
 * in FiberToASTypeMap under that same key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

/**
 * Primitive type blob.
 * Represents blob data type.
 * 
 */
public class BlobType extends AbstractSimpleType implements IPrimitiveType {

	public static final BlobType instance = new BlobType();
	
	private BlobType() {
		
	}
	public String getDisplayableName() {
		return "blob";
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("blob");
	}

	public String getName() {
		return "blob";
	}
	
	/**
	 * Equality depends on the class alone, so every BlobType matches every other and nothing else
	 * matches.
	 */
	public boolean equals(Object obj) {
		
		if (obj instanceof BlobType) {
			return true;
		}
		
		return false;
	}

}
