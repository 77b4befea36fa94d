package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookup from lower-case fiber type names to the shared primitive type singletons.
 */
public class PrimitiveTypes {

	/**
	 * Filled only by the static block; later adds under an existing name would replace the earlier
	 * entry.
	 */
	private static Map<String, IPrimitiveType> typeMap = new HashMap<String, IPrimitiveType>();
	
	static
	{
		addType("boolean", BooleanType.instance); //$NON-NLS-1$
		addType("char", CharFlexType.instance);  //$NON-NLS-1$
		addType("date", DateType.instance);//$NON-NLS-1$
		addType("double", DoubleType.instance);//$NON-NLS-1$
		addType("float", FloatType.instance);//$NON-NLS-1$
		addType("integer", IntegerType.instance);//$NON-NLS-1$
		addType("long", LongType.instance);//$NON-NLS-1$
		addType("string", StringType.instance);//$NON-NLS-1$
		addType("void", VoidType.instance);//$NON-NLS-1$
		addType("blob", BlobType.instance);//$NON-NLS-1$
	}

	/**
	 * Returns the primitive type registered for the given fiber type name.
	 * @param fiberName the fiber type name
	 * @return the primitive type, or null if none is registered
	 */
	public static IPrimitiveType getPrimitiveFlexServiceEntity(String fiberName)
	{
		return typeMap.get(fiberName);
	}
	
	private static void addType(String fiberType, IPrimitiveType primitiveEntity)
	{
		typeMap.put(fiberType, primitiveEntity);
	}
}
