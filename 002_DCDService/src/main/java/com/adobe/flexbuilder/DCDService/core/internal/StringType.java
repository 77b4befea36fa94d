/*
 * Singleton primitive type for the "string" fiber type; its name and display name are both
 * "string", and its ActionScript type is looked up under that key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

public class StringType extends
		AbstractSimpleType implements IPrimitiveType {

	public static final StringType instance = new StringType();
	
	private StringType(){}
	
	public String getDisplayableName() {
		return "string";//$NON-NLS-1$
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("string"); //$NON-NLS-1$
	}

	public String getName() {
		return "string";//$NON-NLS-1$
	}

    @Override
    public boolean equals(Object object)
    {
        // Equality is by class alone; instance is the only object the private constructor allows.
        if (object instanceof StringType)
            return true;
        return false;
    }
}
