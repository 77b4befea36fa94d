/*
 * Resolves expression identifiers as members of one IFlexValue, reporting the session and isolate
 * id fixed at construction. Lookups search inside that value's Flex variable through the inherited
 * lookupWithinVariable.
 */
package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.IFlexValue;

import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

public class FlexValueContext extends FlexExpressionContext implements Context {
	
	private final Session m_session;
	private int m_isolateId;
	private IFlexValue m_value;
	private boolean m_createPseudoVariables = false;

	public FlexValueContext(IFlexValue value, Session session, int isolateId) {
		m_value = value;
		m_session = session;
		m_isolateId = isolateId;
	}

	@Override
	public void createPseudoVariables(boolean forStackFrame) {
		m_createPseudoVariables = forStackFrame;
	}
	
	@Override
	public Object lookup(Object object) throws NoSuchVariableException, PlayerFaultException {
		Object foundValue = null;
		if (object instanceof String) {
			String id = (String)object;
			// The cast requires m_value to be a FlexValue; any other IFlexValue implementation
			// raises ClassCastException here.
			foundValue = lookupWithinVariable(id, ((FlexValue)m_value).getFlexVariable());
		}
		// Non-String ids never set foundValue, so they are reported as missing variables, just
		// like unmatched names.
		if (foundValue == null) {
			throw new NoSuchVariableException(object);
		}
		return foundValue;
	}
	
	@Override
	public Value toValue() {
		// Delegates to the inherited toValue(Object) conversion.
		return toValue(m_value);
	}

	@Override
	public Session getSession() {
		return m_session;
	}
	
	@Override
	public int getIsolateId() {
		return m_isolateId;
	}
}
