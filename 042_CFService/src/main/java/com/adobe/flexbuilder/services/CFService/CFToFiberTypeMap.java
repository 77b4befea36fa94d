package com.adobe.flexbuilder.services.CFService;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the mapping between Coldfusion and fiber types.
 * The keys in this Map are the ColdFusion types and the values are the corresponding fiber type.
 * The keys are loaded initially with the corresponding values.
 *
 */
public class CFToFiberTypeMap 
{
	/**
	 * Keys are matched exactly and are case-sensitive, so "String" is not found; lookups for
	 * unknown types return null.
	 */
	private static Map<String, String> typeMap = new HashMap<String, String>();
	
	static
	{
		addType("boolean", "boolean");
		addType("string", "string");
		addType("date", "date");
		addType("numeric", "float");
		addType("integer", "integer");		
		// Collection and untyped ColdFusion values have no matching fiber type, so they map to
		// "opaque".
		addType("array", "opaque");
		addType("struct", "opaque");
		addType("query", "opaque");
		addType("void", "void");
		addType("any", "opaque");
		addType("uuid", "string");
		addType("guid", "string");
		addType("binary", "blob");
	}
	
	/**
	 * Static accessor for the entire Map.
	 * @return Map object that represents the mapping between Coldfusion and fiber types.
	 */
	public static Map<String, String> getTypeMap()
	{
		// Returns the live static map, not a copy; changes made by a caller are seen by every
		// later lookup.
		return typeMap;
	}
	
	/**
	 * Static accessor to get the corresponding fiber type for a ColdFusion type.
	 * @param CFType ColdFusion type string.
	 * @return corresponding fiber type.
	 */
	public static String getFiberType(String CFType)
	{
		return typeMap.get(CFType);
	}
	
	/**
	 * Checks the Map object to see if the ColdFusion type string is present.
	 * @param CFType ColdFusion type string.
	 * @return true if type found, false otherwise.
	 */
	public static boolean contains(String CFType)
	{
		return typeMap.containsKey(CFType);
	}
	
	/**
	 * Add a new type to the Map.
	 * @param fiberType the ColdFusion type string, which is the key.
	 * @param ASType corresponding fiber type, which is the value.
	 */
	private static void addType(String fiberType, String ASType)
	{
		typeMap.put(fiberType, ASType);
	}
}
