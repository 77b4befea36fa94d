package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.core.internal.PrimitiveTypes;
import com.adobe.flexbuilder.DCDService.core.internal.UnknownType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mappings from fiber data types to ActionScript 3 types.
 */
public class FiberToASTypeMap 
{
	private static Map<String, String> typeMap = new HashMap<String, String>();
	
	/**
	 * Returns the mapping from the fiber data type to ActionScript 3 data type
	 */
	public static Map<String, String> getTypeMap() {
		return typeMap;
	}
	
	/**
	 * Returns the ActionScript 3 data type associated with the specified fiber data
	 * type, or null if no mapping for the specified key is found.
	 */
	public static String getASType(String fiberType) {
		return typeMap.get(fiberType);
	}
	
	private static void addType(String fiberType, String ASType)
	{
		typeMap.put(fiberType, ASType);
	}
	
	/**
	 * Filled in the static initializer from the values of typeMap, so it holds the distinct
	 * ActionScript types only.
	 */
	private static Set<String> _ASTypes = null;

	/**
	 * returns the fiber type that should be used
	 * to store the type specified by this value
	 * @param asType
	 * @return the fiber type
	 */
	public static String getFiberType(String asType)
	{
		// The reverse lookup is delegated to ASToFiberTypeMap rather than inverting typeMap.
		// Several fiber types map to Number or String, so typeMap cannot be inverted uniquely.
		return ASToFiberTypeMap.getFiberType(asType);
	}
	
	public static IDataType getEntityForAsType(String type) {
		return getEntityForFiberType(getFiberType(type));
	}

	public static IDataType getEntityForFiberType(String type) {
		IDataType e = PrimitiveTypes.getPrimitiveFlexServiceEntity(type);
		if (e == null) {
			// Types that are not recognised resolve to the shared UnknownType instance, never to
			// null.
			e = UnknownType.instance;
		}
		return e;
	}

	/**
	 * @param type
	 * @return true if type is a valid fiber type, or false otherwise
	 */
	public static boolean isFiberType(String type)
	{
		return typeMap.keySet().contains(type);
	}
	
	/**
	 * @param type
	 * @return true if type is a valid ActionScript Type, false otherwise
	 */
	public static boolean isASType(String type)
	{
		return _ASTypes.contains(type);
	}
	
	// Initialize typeMap
	static {
		// fiber type, ActionScript 3 type
		addType("boolean","Boolean");
		addType("date","Date");
		addType("double","Number");
		addType("float", "Number");
		addType("integer","int");
		addType("long","Number");
		addType("opaque","Object");
		addType("string","String");
		addType("char","String");
		addType("void","void");
		addType("blob","ByteArray");
	
		// This must run after all the addType calls, or the set would miss entries. Duplicate
		// values such as Number collapse into one entry.
		_ASTypes = new HashSet<String>(typeMap.values());
	}
	
}
