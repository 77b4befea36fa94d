package com.adobe.flexbuilder.DCDService.introspection.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the class of a value read from a service (by canonical Java class name) to the model type
 * it introspects as. Classes not listed map to "opaque".
 */
public class JavatoFiberTypeMap
{
	/**
	 * Keys are canonical names, so the byte array key is "byte[]", not the binary name "[B".
	 * Callers must pass canonical names.
	 */
	private static final Map<String, String> typeMap = new HashMap<String, String>();

	static
	{
		typeMap.put(String.class.getCanonicalName(), "string"); //$NON-NLS-1$
		typeMap.put(Character.class.getCanonicalName(), "char"); //$NON-NLS-1$
		typeMap.put(Integer.class.getCanonicalName(), "integer"); //$NON-NLS-1$
		// Several Java classes share one model type: Short and Byte give integer, and both
		// java.sql date classes give date.
		typeMap.put(Short.class.getCanonicalName(), "integer"); //$NON-NLS-1$
		typeMap.put(Byte.class.getCanonicalName(), "integer"); //$NON-NLS-1$
		typeMap.put(Long.class.getCanonicalName(), "long"); //$NON-NLS-1$
		typeMap.put(java.math.BigInteger.class.getCanonicalName(), "long"); //$NON-NLS-1$
		typeMap.put(Double.class.getCanonicalName(), "double"); //$NON-NLS-1$
		typeMap.put(java.math.BigDecimal.class.getCanonicalName(), "double"); //$NON-NLS-1$
		typeMap.put(Float.class.getCanonicalName(), "float"); //$NON-NLS-1$
		typeMap.put(Boolean.class.getCanonicalName(), "boolean"); //$NON-NLS-1$
		typeMap.put(java.util.Date.class.getCanonicalName(), "date"); //$NON-NLS-1$
		typeMap.put(java.sql.Date.class.getCanonicalName(), "date"); //$NON-NLS-1$
		typeMap.put(java.sql.Timestamp.class.getCanonicalName(), "date"); //$NON-NLS-1$
		typeMap.put(byte[].class.getCanonicalName(), "blob"); //$NON-NLS-1$
	}

	public static String get(String javaClassName)
	{
		String type = typeMap.get(javaClassName);
		// Anything unlisted becomes "opaque", the unknown type. That includes null and primitive
		// names such as "int".
		return type != null ? type : "opaque"; //$NON-NLS-1$
	}
}
