/*
 * Resolves a bare name in an expression against one stack frame and returns the first FlexVariable
 * found. It searches the frame's locals and arguments first, then each scope chain entry in order,
 * then the members of 'this'. A key that is not a String, or a name found nowhere, ends in
 * NoSuchVariableException.
 */
package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexVariable;

import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

import org.eclipse.debug.core.model.IVariable;

public class FlexStackContext extends FlexExpressionContext
{
	private final FlexStackFrame
		fStackFrame;
	
	public FlexStackContext(FlexStackFrame stackFrame)
	{
		fStackFrame = stackFrame;
	}

	public Object lookup(Object object) throws NoSuchVariableException, PlayerFaultException
	{
		Object result = null;
		String name;
		if (object instanceof String)
		{
			name = (String)object;
			
			// look in the frame's variables (locals and arguments)
			IVariable localsAndArgs[] = fStackFrame.getVariables();
			result = lookupInVariableList(name, localsAndArgs);
			if (result != null)
				return result;

			// look in the scope chain
			FlexVariable[] scopeChain = fStackFrame.getScopeChain();
			if (scopeChain != null)
			{
				for (int i = 0; i < scopeChain.length; i++)
				{
					// A name of "*" matches the first scope chain entry itself, because
					// lookupWithinVariable returns the parent for it; a scope whose value no
					// longer exists throws here and stops the search.
					result = lookupWithinVariable(name, scopeChain[i]);
					if (result != null)
						return result;
				}
			}

			// finally, look in 'this'
			FlexVariable that = fStackFrame.getThis();
			if (that != null)
			{
				result = lookupWithinVariable(name, that);
				if (result != null)
					return result;
			}
		}
		
		// not found
		throw new NoSuchVariableException(object);
	}

	public void createPseudoVariables(boolean oui)
	{
		// we don't have pseudo-variables
	}
}
