package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.IUnknownType;

/**
 * Represents a type that DCD cannot determine or does not recognize.
 */
public class UnknownType extends
	AbstractSimpleType implements IUnknownType {

	/**
	 * Not registered in PrimitiveTypes, so lookups there never return it.
	 */
	public static final UnknownType	instance = new UnknownType();
	
	private static final String OBJECT = "Object"; //$NON-NLS-1$
	
	private UnknownType(){}
	
	/** 
	 * {@inheritDoc}
	 */
	public String getDisplayableName() {
		return OBJECT;
	}

	/** 
	 * {@inheritDoc}
	 */
	public String getASType() {
		// Returned directly instead of going through FiberToASTypeMap.
		return OBJECT;
	}

	/** 
	 * {@inheritDoc}
	 */
	public String getName() {
		// The internal name differs from the displayed "Object".
		return "opaque"; //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object object)
	{
	    if (object instanceof UnknownType)
	        return true;
	    return false;
	}
	
}
