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
 * A ValueContext is an implementation of Context that evaluates
 * expressions about a single object.
 * For example, "x" is resolved by looking up variable member x.
 * This prevents variables in the current context from being accessed.
 */
public class FlashValueContext implements Context {
	
	private final Value m_value;
	private final Session m_session;
	
	public FlashValueContext(Value value, Session session) {
		m_value = value;
		m_session = session;
	}
	
	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#createContext(java.lang.Object)
	 */
	public Context createContext(Object contextObject) {
		return null;
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#createPseudoVariables(boolean)
	 */
	public void createPseudoVariables(boolean forStackFrames) {
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#getSession()
	 */
	public Session getSession() {
		return m_session;
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#lookup(java.lang.Object)
	 */
	public Object lookup(Object id) throws NoSuchVariableException, PlayerFaultException {
		// Debugger communication failures are not reported as such: any of these exceptions ends
		// as a NoSuchVariableException for the same id.
		try {
			// The id is converted with toString, so a non-String id is looked up by its string
			// form, and a null id fails with a NullPointerException.
			return m_value.getMemberNamed(m_session, id.toString());
		} catch (NotSuspendedException e) {
		} catch (NoResponseException e) {
		} catch (NotConnectedException e) {
		}
		
		throw new NoSuchVariableException(id);
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#lookupMembers(java.lang.Object)
	 */
	public Object lookupMembers(Object object) throws NoSuchVariableException {
		return null;
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#toValue()
	 */
	public Value toValue() {
		return m_value;
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#toValue(java.lang.Object)
	 */
	public Value toValue(Object object) {
		// A Value passes through as is; a FlexLocalVariable is unwrapped to its Flash value, and
		// anything else is boxed as a primitive in this value's isolate.
		if (object instanceof Value) {
			return (Value)object;
		}		
		else if (object instanceof FlexLocalVariable)
		{
			try {
				
				Value flashValue = ((FlexLocalVariable)object).getFlashVariable().getValue();
				return flashValue;
			} catch (DebugElementNoLongerExistsException e) {
			}
			// A variable that no longer exists converts to null rather than to undefined.
			return null;
		}
		return DValue.forPrimitive(object, getIsolateId());
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#assign(java.lang.Object, flash.tools.debugger.Value)
	 */
	public void assign(Object lvalue, Value value) throws NoSuchVariableException, PlayerFaultException {
		// TODO implement assign
	}

	/* (non-Javadoc)
	 * @see flash.tools.debugger.expression.Context#getIsolateId()
	 */
	public int getIsolateId() {
		// With no value to ask, the isolate id falls back to 1.
		if ( m_value != null )
			return m_value.getIsolateId();
		else
			// no value: fall back to the default isolate
			return 1;
	}


}
