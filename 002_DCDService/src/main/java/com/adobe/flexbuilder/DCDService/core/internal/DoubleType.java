/*
 * Models the primitive double type as one shared instance with a private constructor, naming it
 * "double" and taking its AS type from the FiberToASTypeMap entry for that name.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

public class DoubleType extends AbstractSimpleType implements IPrimitiveType
{
	public static final DoubleType instance = new DoubleType();
	
	private DoubleType()
	{
	}

	@Override
	public String getDisplayableName() 
	{
		return "double";
	}

	@Override
	public String getASType() 
	{
		return FiberToASTypeMap.getASType("double");
	}

	@Override
	public String getName() 
	{
		return "double";
	}

	
	@Override
	public boolean equals(Object that)
	{
		// Equality is decided by class alone, so any DoubleType counts as equal regardless of
		// identity.
		if (that instanceof DoubleType)
			return true;
		
		return false;
	}
}
