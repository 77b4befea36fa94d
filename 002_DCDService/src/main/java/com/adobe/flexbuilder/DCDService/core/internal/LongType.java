/*
 * Singleton primitive type for the "long" fiber type; its name and display name are both "long",
 * and its ActionScript type is looked up under that key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

public class LongType extends
		AbstractSimpleType implements IPrimitiveType {

	public static final LongType instance =  new LongType();
	
	private LongType(){}
	
	public String getDisplayableName() {
		return "long";//$NON-NLS-1$
	}

	public String getASType() {
		return FiberToASTypeMap.getASType("long");  //$NON-NLS-1$
	}

	public String getName() {
		return "long";//$NON-NLS-1$
	}

    @Override
    public boolean equals(Object object)
    {
        // Equality is by class alone; instance is the only object the private constructor allows.
        if (object instanceof LongType)
            return true;
        return false;
    }
}
