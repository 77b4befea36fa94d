/*
 * Maps type names such as "Number" to names such as "double" through a table filled once in a
 * static block; lookups of unknown names return null.
 */
package com.adobe.flexbuilder.DCDService.core;

import java.util.HashMap;
import java.util.Map;

public class ASToFiberTypeMap {

	private static Map<String, String> typeMap = new HashMap<String, String>();
	
	static {
		
		//Add primitive types
		addType("Boolean", "boolean");
		addType("String", "string");
		addType("Date", "date");
		addType("Number", "double");
		addType("int", "integer");
		addType("Object", "opaque");
		addType("void", "void");
		addType("ByteArray", "blob");
	}
	
	public static Map<String, String> getTypeMap() {
		// Returns a copy, so callers cannot alter the shared table.
		return new HashMap<String, String>(typeMap);
	}
	
	public static String getFiberType(String ASType) {
		return typeMap.get(ASType);
	}
	
	private static void addType(String fiberType, String ASType) {
		// The first argument becomes the key that getFiberType looks up, and the second becomes
		// its result.
		typeMap.put(fiberType, ASType);
	}
	
	
}
