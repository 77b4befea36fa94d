/*
 * Singleton primitive type for the "void" fiber type; its name and display name are both "void",
 * and its ActionScript type is looked up under that key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

public class VoidType extends
		AbstractSimpleType implements IPrimitiveType {

	public static final VoidType instance = new VoidType();
	
	private VoidType(){}
	
	public String getDisplayableName() {
		return "void";//$NON-NLS-1$
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("void"); //$NON-NLS-1$
	}

	public String getName() {
		return "void";//$NON-NLS-1$
	}

    @Override
    public boolean equals(Object object)
    {
        // Equality is by class alone; instance is the only object the private constructor allows.
        if (object instanceof VoidType)
            return true;
        return false;
    }
}
