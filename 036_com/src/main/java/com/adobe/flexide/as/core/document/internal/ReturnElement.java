/*
 * Holds a function's return type in two forms: a resolved type definition and the type name as
 * written by the user. Both are set in the constructor and each setter replaces only its own
 * field, so they are never kept in step.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexide.as.core.document.IReturnElement;

public class ReturnElement implements IReturnElement
{
	private ITypeDefinition fType;
	/**
	 * the data type as specified explicitly 
	 */
	private String fUserType;

	/**
	 * Neither argument is checked, so either may be null.
	 */
	public ReturnElement(String returnType, ITypeDefinition type)
	{
		fType = type;
		fUserType = returnType;
	}

	/**
	 * @see com.adobe.flexide.as.core.document.IReturnElement#setType(com.adobe.flexbuilder.codemodel.definitions.IType)
	 */
	public void setType(ITypeDefinition type)
	{
		fType = type;
	}

	/**
	 * @see com.adobe.flexide.as.core.document.IReturnElement#getType()
	 */
	public ITypeDefinition getType()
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
