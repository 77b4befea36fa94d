package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexLocalVariable;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.concrete.DValue;
import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

/**
 * This context must be associated with a Value, and from that, it knows how to
 * look up (or create) members.
 */
public class FlashValueContext implements Context
{
	/**
	 * Constructor
	 * @param val
	 * 		Must be non-null
	 * @param session
	 * 		Must be non-null
	 */
	public FlashValueContext(final Value val,final Session session)
	{
		// hold on to the session for convenience
		m_value = val;
		m_session = session;
	}
	public void assign(Object symbol,Value value) throws NoSuchVariableException, PlayerFaultException
	{
		// Not yet implemented
	}

	public Context createContext(Object obj)
	{
		return null;
	}

	public void createPseudoVariables(boolean state)
	{
		// pay no attention
	}

	public Session getSession()
	{
		return m_session;
	}

	public Object lookup(Object symbol) throws NoSuchVariableException,PlayerFaultException
	{
		try
		{
			// ask the session's debugger for the member
			final Object member = m_value.getMemberNamed(m_session,symbol.toString());
			// A member that does not exist comes back from getMemberNamed rather than raising
			// here, so the caller sees whatever value it returns.
			return member;
		}
		catch(NotSuspendedException e)
		{
			// A player that is not suspended, not answering or disconnected is reported as an
			// unknown variable, so the evaluator shows a lookup error instead of a debugger
			// failure.
			throw new NoSuchVariableException(symbol);
		}
		catch (NoResponseException e)
		{
			throw new NoSuchVariableException(symbol);
		}
		catch (NotConnectedException e)
		{
			throw new NoSuchVariableException(symbol);
		}
	}

	public Object lookupMembers(Object symbol) throws NoSuchVariableException
	{
		return null;
	}

	public Value toValue()
	{
		return m_value;
	}

	public Value toValue(Object value)
	{
		if (value instanceof Value)
		{
			return (Value)value;
		}
		else if (value instanceof FlexLocalVariable)
		{
			FlexLocalVariable flexVariable = (FlexLocalVariable) value;
			try
			{
				// A variable whose debug element has gone away converts to null rather than
				// failing the evaluation.
				return flexVariable.getFlashVariable().getValue();
			}
			catch (DebugElementNoLongerExistsException e)
			{
				return null;
			}
		}
		// Anything else, including null, is treated as a primitive and wrapped by
		// DValue.forPrimitive.
		return DValue.forPrimitive(value);
	}

	private final Value m_value;
	private final Session m_session;
}
