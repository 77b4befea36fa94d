/*
 * Abstract base for debugger expression contexts that resolve names against Flex debug model
 * variables. Subclasses supply lookup and getSession, and this class builds on them: assign
 * resolves the symbol through the subclass's lookup before writing, and createContext passes the
 * subclass's session to each new child context. The helpers search a variable array or a value's
 * children by exact name. toValue turns model objects back into debugger values for the evaluator.
 */
package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.FlexVariable;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.concrete.DValue;
import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * Base of all debugger expression contexts.
 */
public abstract class FlexExpressionContext implements Context
{
	/**
	 * Look in a list of variables.
	 */
	protected Object lookupInVariableList(String name, IVariable[] vars)
	{
		// A null array counts as "not found" rather than an error, so callers can move on to the
		// next scope.
		if (vars == null)
		{
			return null;
		}
		
		for (int i=0; i<vars.length; i++)
		{
			// Every entry must be a FlexVariable; any other IVariable makes this cast throw
			// ClassCastException.
			FlexVariable var = (FlexVariable) vars[i];
			
			// The comparison is exact and case-sensitive, and the first match wins, so a later
			// variable with the same name is never returned.
			if (name.equals(var.getName()))
			{
				// success
				return var;
			}
		}
	
		// Null means no match; the caller decides whether to try another scope or throw.
		return null;
	}

	/**
	 * Look within a value.
	 */
	protected Object lookupWithinVariable(String name, IFlexValue parent) throws NoSuchVariableException
	{
		// The name "*" yields the parent value itself instead of one of its members.
		if (name.equals("*")) //$NON-NLS-1$
		{
			// Wildcard matches anything.  Should be safe.
			return parent;
		}
		
		try
		{
			// This yields null when no child has the name; it does not throw in that case.
			final Object object = lookupInVariableList(name,parent.getVariables());
			return object;
		}
		catch (DebugElementNoLongerExistsException e)
		{
			// A model element that has gone away is reported as an unknown variable.
			throw new NoSuchVariableException(name);
		}
		catch (DebugException e)
		{
			// Other debug failures are logged first, then reported the same way.
			GlobalLog.log("Error looking up variable",e); //$NON-NLS-1$
			throw new NoSuchVariableException(name);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#lookupMembers(java.lang.Object)
	 */
	public Object lookupMembers(Object symbol) throws NoSuchVariableException
	{
		// not implemented
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#createContext(java.lang.Object)
	 */
	public Context createContext(Object make)
	{
		// The branches run in order: a variable is first unwrapped to its value; primitives such
		// as Boolean.TRUE or the String "abc" are wrapped with DValue.forPrimitive.
		if(make instanceof FlexStackFrame)
		{
			return new FlexStackContext((FlexStackFrame)make);
		}
		else if(make instanceof IFlexVariable)
		{
			try
			{
				return new FlexValueContext(((IFlexVariable)make).getFlexValue(),getSession());
			}
			catch (DebugElementNoLongerExistsException e)
			{
				// A variable whose element is gone still gets a context, but any lookup in it
				// throws.
				return new IllegalContext(make,getSession());
			}
		}
		else if(make instanceof IFlexValue)
		{
			return new FlexValueContext((IFlexValue)make,getSession());
		}
		else if(make instanceof flash.tools.debugger.Value)
		{
			return new FlashValueContext((flash.tools.debugger.Value)make,getSession());
		}
		else if (make == null || make == flash.tools.debugger.Value.UNDEFINED 
				   || make instanceof Boolean || make instanceof Double 
				   || make instanceof String)
		{
			// Wrap primitive values in a value context
			return new FlashValueContext(DValue.forPrimitive(make),getSession());
		}
		else if(make instanceof flash.tools.debugger.Variable)
		{
			return new FlashValueContext(((flash.tools.debugger.Variable)make).getValue(),getSession());
		}

		// Any other type gets an IllegalContext, so member access on it fails at lookup time.
		return new IllegalContext(make,getSession());
	}

	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#assign(java.lang.Object, flash.tools.debugger.Value)
	 */
	public void assign(Object symbol, flash.tools.debugger.Value value) throws NoSuchVariableException, PlayerFaultException
	{
		// look up the variable
		Object obj = lookup(symbol);
		
		// Only a FlexVariable can be written, and it receives the value's string form.
		if (obj instanceof FlexVariable)
		{
			FlexVariable vari = (FlexVariable) obj;
			
			try
			{
				vari.setValue(value.toString());
			}
			catch (DebugException e)
			{
				// The failure is only logged, so assign returns as if it had succeeded.
				GlobalLog.log("Error assigning value to variable",e); //$NON-NLS-1$
			}
			return;
		}
		
		// If we make it here, then the variable isn't known.
		throw new NoSuchVariableException(obj);
	}
	
	/*
	 * (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#toValue(java.lang.Object)
	 */
	public flash.tools.debugger.Value toValue(Object make)
	{
		// FlexVariable is checked before the generic IFlexVariable so it maps straight to its
		// underlying debugger variable's value.
		if (make instanceof FlexVariable)
		{
			FlexVariable flexVariable = (FlexVariable) make;
			try
			{
				return flexVariable.getFlashVariable().getValue();
			}
			catch (DebugElementNoLongerExistsException e)
			{
				return null;
			}
		}
		else if(make instanceof FlexValue)
		{
			return ((FlexValue)make).getFlashValue();
		}
		else if(make instanceof IFlexVariable)
		{
	   		// If the element is gone, make stays a variable, fails the later checks and reaches
	   		// forPrimitive.
	   		try
	   		{
	   			make = ((IFlexVariable)make).getFlexValue();
	   		}
	   		catch(DebugElementNoLongerExistsException e)
	   		{}
		}
		

		if(make instanceof FlexValue)
		{
			return ((FlexValue)make).getFlashValue();
		}
		else if(make instanceof flash.tools.debugger.Variable)
		{
			return ((flash.tools.debugger.Variable)make).getValue();
		}
		else if(make instanceof flash.tools.debugger.Value)
		{
			return (flash.tools.debugger.Value)make;
		}
		
		// if all else fails, just hope that the concrete class will figure it out
		return DValue.forPrimitive(make);
	}
}
