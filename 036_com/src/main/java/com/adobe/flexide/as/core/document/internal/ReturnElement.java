package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexide.as.core.document.IReturnElement;

/**
 * Keeps both the resolved type and the type text as the user wrote it; either may be set
 * independently.
 */
public class ReturnElement implements IReturnElement
{
	private IType fType;
	/**
	 * the data type as specified explicitly 
	 */
	private String fUserType;

	public ReturnElement(String returnType, IType type)
	{
		fType = type;
		fUserType = returnType;
	}

	/**
	 * @see com.adobe.flexide.as.core.document.IReturnElement#setType(com.adobe.flexbuilder.codemodel.definitions.IType)
	 */
	public void setType(IType type)
	{
		fType = type;
	}

	/**
	 * @see com.adobe.flexide.as.core.document.IReturnElement#getType()
	 */
	public IType getType()
	{
		return fType;
	}
	
	/**
	 * @see com.adobe.flexide.as.core.document.IReturnElement#setUserType(String)
	 */
	public void setUserType(String type)
	{
		fUserType = type;
    }
	
	/**
	 * @see com.adobe.flexide.as.core.document.IReturnElement#getUserType()
	 */
	public String getUserType()
	{
		return fUserType;
	}
}
