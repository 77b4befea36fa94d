/*
 * Singleton primitive type for the "integer" fiber type; its name and display name are both
 * "integer", and its ActionScript type is looked up under that key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

public class IntegerType extends
		AbstractSimpleType implements IPrimitiveType {

	public static final IntegerType instance = new IntegerType();
	
	private IntegerType(){}
	
	public String getDisplayableName() {
		return "integer";  //$NON-NLS-1$
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("integer"); //$NON-NLS-1$
	}

	public String getName() {
		return "integer"; //$NON-NLS-1$
	}

    @Override
    public boolean equals(Object object)
    {
        // Equality is by class alone; instance is the only object the private constructor allows.
        if (object instanceof IntegerType)
            return true;
        return false;
    }
}
