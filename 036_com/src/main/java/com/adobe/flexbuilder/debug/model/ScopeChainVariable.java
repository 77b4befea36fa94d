/*
 * Wraps a stack frame's scope chain as a single read-only Flash debugger variable. It is named
 * with the localized scope-chain label and holds one ScopeChainValue, built in the constructor for
 * the same frame. Scope, attributes and level are all zero, and value changes are never reported.
 * setValue and invokeGetter do nothing, and setValue returns no fault.
 */
package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.events.FaultEvent;

public class ScopeChainVariable implements Variable
{
	private FlexStackFrame m_frame;
	private ScopeChainValue m_value;

	public ScopeChainVariable(FlexStackFrame frame)
	{
		m_frame = frame;
		m_value = new ScopeChainValue(m_frame);
	}

	public String getName()
	{
		return Messages.getString("ScopeChainVariable.scopeChainNameInVariablesView"); //$NON-NLS-1$
	}

	public String getQualifiedName()
	{
		return getName();
	}

	public String getNamespace()
	{
		return ""; //$NON-NLS-1$
	}

	public int getScope()
	{
		return 0;
	}

	public int getAttributes()
	{
		return 0;
	}

	/**
	 * Scope and attributes are both 0, so only attribute 0 returns true: it takes the mask branch
	 * and matches scope 0. Any nonzero attribute fails whichever test it reaches.
	 */
	public boolean isAttributeSet(int attribute)
	{
		// Scope attributes are compared against the scope, others against the attribute bits.
		if ((attribute & 0x3800000) == attribute)
		{
			if (getScope() == attribute)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return (getAttributes() & attribute) == attribute;
		}
	}

	public Value getValue()
	{
		return m_value;
	}

	public boolean hasValueChanged(Session session)
	{
		return false;
	}

	public boolean needsToInvokeGetter()
	{
		return false;
	}

	public FaultEvent setValue(Session session, int type, String value)
			throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		return null;
	}

	public void invokeGetter(Session session) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
	}

	public String getDefiningClass()
	{
		return null;
	}

	public int getLevel()
	{
		return 0;
	}
}
