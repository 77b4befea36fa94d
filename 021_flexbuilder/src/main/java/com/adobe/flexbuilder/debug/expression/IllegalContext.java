/*
 * Context that createContext hands out for a base object that is neither a FlexStackFrame nor a
 * FlexVariable; lookup, member listing and assignment all throw NoSuchVariableException carrying
 * that object's text.
 */
package com.adobe.flexbuilder.debug.expression;

import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

public class IllegalContext implements Context
{
	private Object
		fIllegalObject;
	
	public IllegalContext(Object object)
	{
		fIllegalObject = object;
	}

	public Object lookup(Object object) throws NoSuchVariableException, PlayerFaultException
	{
		throw new NoSuchVariableException(fIllegalObject.toString());
	}

	public Object lookupMembers(Object object) throws NoSuchVariableException
	{
		throw new NoSuchVariableException(fIllegalObject.toString());
	}

	/**
	 * Returning itself keeps any nested context just as unusable, so chained member access fails
	 * the same way.
	 */
	public Context createContext(Object object)
	{
		return this;
	}

	public void createPseudoVariables(boolean b)
	{
	}
	
	public Object assign(Object value, Object newValue) throws NoSuchVariableException, PlayerFaultException
	{
		throw new NoSuchVariableException(fIllegalObject.toString());
	}


}
