package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.FlexVariable;

import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

public abstract class FlexExpressionContext implements Context
{
	public FlexExpressionContext()
	{
	}
	
	/**
	 * Look up the given name in the given list of variables, returning
	 * the FlexVariable with the right name, if any.
	 */
	protected Object lookupInVariableList(String name, IVariable[] variables)
	{
		// if they didn't supply any variables, fail
		if (variables == null)
			return null;
		
		// look for the variable
		for (int i = 0; i < variables.length; i++)
		{
			// Every entry is cast to FlexVariable, so a list holding any other IVariable type
			// throws ClassCastException here.
			FlexVariable flexVariable = (FlexVariable)variables[i];
			if (name.equals(flexVariable.getName()))
				return flexVariable;
		}
		
		// not found
		return null;
	}

	/**
	 * Look up the given name within the given variable by querying its value
	 * for its members.
	 */
	protected Object lookupWithinVariable(String member, FlexVariable parentVariable)
		throws NoSuchVariableException
	{
		// special case: asterisk for *this*
		if (member.equals("*"))
			return parentVariable;

		// given a value, get its variables
		try
		{
			return lookupInVariableList(member, ((FlexValue)parentVariable.getValue()).getVariables());
		}
		catch (DebugElementNoLongerExistsException error)
		{
			// A parent whose value no longer exists is reported as an unknown name, the same as a
			// member that was not found.
			throw new NoSuchVariableException(member);
		}
	}

	/**
	 * Look up the fields of a variable's value.
	 */
	public Object lookupMembers(Object object) throws NoSuchVariableException
	{
		// given a variable, get its value and return the value's variables
		// given a value, just return the variables
		FlexValue flexValue = null;
		// A variable whose value has vanished yields no members instead of an error, unlike a
		// lookup by name.
		if (object instanceof FlexVariable)
		{
			try {
				flexValue = (FlexValue)((FlexVariable)object).getValue();
			} catch (DebugElementNoLongerExistsException error) {
				return new IVariable[0];
			}
		}
		else if (object instanceof FlexValue)
		{
			flexValue = (FlexValue)object;
		}
		
		// return the flex variables
		if (flexValue != null)
			return flexValue.getVariables();
		
		// not a legal thing to lookup
		throw new NoSuchVariableException(object);
	}

	/**
	 * Create a new context based upon the given base object.
	 */
	public Context createContext(Object object)
	{
		if (object instanceof FlexStackFrame)
			return new FlexStackContext((FlexStackFrame)object);
		if (object instanceof FlexVariable)
			return new FlexVariableContext((FlexVariable)object);
		// Any other base object gets a context whose every lookup and assignment fails.
		return new IllegalContext(object);
	}
	
	/**
	 * Assign the string form of the new value to the given variable,
	 * returning whether that succeeded.
	 */
	public Object assign(Object value, Object newValue) throws NoSuchVariableException, PlayerFaultException
	{
		// the first thing has to be a FlexVariable to have a value behind it
		if (!(value instanceof FlexVariable))
			throw new NoSuchVariableException(value);

		// first convert 'value' to a FlexVariable
		boolean worked = false;
		// This repeats the check above, so it can never throw.
		if (!(value instanceof FlexVariable))
			throw new NoSuchVariableException(value);
		FlexVariable flexVariable = (FlexVariable)value;
		
		// now if the variable can be set, set it
		try
		{
			// The new value is set through its string form; a DebugException here is swallowed and
			// shows up only as a false result.
			flexVariable.setValue(newValue.toString());
			worked = true;
		}
		catch (DebugException error)
		{
			;
		}

		// and return whether we got it right
		return new Boolean(worked);
	}

}
