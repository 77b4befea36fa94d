/*
 * Singleton primitive type for the "float" fiber type; its name and display name are both "float",
 * and its ActionScript type is looked up under that key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

public class FloatType extends
		AbstractSimpleType implements IPrimitiveType {

	public static final FloatType instance = new FloatType();
	
	private FloatType(){}
	
	public String getDisplayableName() {
		return "float";//$NON-NLS-1$
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("float");//$NON-NLS-1$
	}

	public String getName() {
		return "float";//$NON-NLS-1$
	}
	
	@Override
	public boolean equals(Object object)
	{
	    // Any FloatType equals any other, and the private constructor leaves instance as the only
	    // one.
	    if (object instanceof FloatType)
	        return true;
	    return false;
	}
}
