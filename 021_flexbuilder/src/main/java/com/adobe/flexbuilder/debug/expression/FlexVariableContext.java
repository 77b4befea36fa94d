/*
 * Resolves names as members of one FlexVariable's value; createContext in FlexExpressionContext
 * builds one of these whenever a FlexVariable becomes the base of a lookup.
 */
package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.FlexVariable;

import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

public class FlexVariableContext extends FlexExpressionContext
{
	private FlexVariable
		fVariable;

	private boolean
		fCreatePseudoVariables = false;

	public FlexVariableContext(FlexVariable variable)
	{
		fVariable = variable;
	}

	public Object lookup(Object object) throws NoSuchVariableException, PlayerFaultException
	{
		Object result = null;
		String name;
		if (object instanceof String)
		{
			name = (String)object;
			
			// A name of "*" yields fVariable itself; keys that are not Strings skip the lookup and
			// fall through to the throw.
			result = lookupWithinVariable(name, fVariable);
		}
		
		// not found
		if (result == null)
			throw new NoSuchVariableException(object);
		return result;
	}

	public void createPseudoVariables(boolean oui)
	{
		fCreatePseudoVariables = oui;
	}
}
