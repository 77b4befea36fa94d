package com.adobe.flexbuilder.services.PHPService;

import java.util.HashMap;
import java.util.Map;

public class PHPToFiberTypeMap 
{
	/**
	 * Shared static map built once at class load and handed out directly by getTypeMap.
	 */
	private static Map<String, String> typeMap = new HashMap<String, String>();

	/**
	 * Populates the type map.
	 */
	
	static
	{
		addType("boolean", "boolean");
		addType("bool", "boolean");
		addType("integer", "integer");
		addType("int", "integer");
		
		addType("float", "float");
		addType("double", "float");
		
		addType("string", "string");

		// Every PHP array becomes opaque[], whatever its element type.
		addType("array", "opaque[]");
		addType("void", "void");
		addType("number", "float");
		addType("object", "opaque");
		
		addType("binary", "blob");
	}
	
	/**
	 * Method to return the internal type map
	 * @return Map<String, String>
	 */
	public static Map<String, String> getTypeMap()
	{
		return typeMap;
	}

	/**
	 * add type mapping
	 */
	private static void addType(String fiberType, String ASType)
	{
		typeMap.put(fiberType, ASType);
	}
}
