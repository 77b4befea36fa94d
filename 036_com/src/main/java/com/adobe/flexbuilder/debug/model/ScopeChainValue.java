/*
 * Presents a stack frame's scope chain to the Flash debugger API as a made-up object value whose
 * members are the frame's raw scope-chain variables. Each member query asks the frame again, so
 * results follow the frame's current chain. When the frame says it no longer exists, these queries
 * return empty results rather than throwing. The id is fixed at 0, there are no attributes, and
 * the label is the same localized string used for ScopeChainVariable's name.
 */
package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;

public class ScopeChainValue implements Value
{
	private final FlexStackFrame m_frame;

	public ScopeChainValue(FlexStackFrame frame)
	{
		m_frame = frame;
	}

	public int getType()
	{
		// object type
		return 3;
	}

	public String getTypeName()
	{
		return "Object"; //$NON-NLS-1$
	}

	public String getClassName()
	{
		return "Object"; //$NON-NLS-1$
	}

	public long getId()
	{
		return 0;
	}

	public String getValueAsString()
	{
		return Messages.getString("ScopeChainVariable.scopeChainNameInVariablesView"); //$NON-NLS-1$
	}

	public Object getValueAsObject()
	{
		return new Object();
	}

	public Variable[] getMembers(Session session) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		try
		{
			return m_frame.getRawScopeChain();
		}
		catch (DebugElementNoLongerExistsException e)
		{
			// Returns an empty array rather than null, so callers that loop over members see zero
			// entries once the frame is gone.
			return new Variable[0];
		}
	}

	public Variable getMemberNamed(Session session, String name)
			throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		try
		{
			// Members are found by their position in the chain, so the name "2" returns the third
			// entry. A name that is not a number, an index out of range such as "-1" or one past
			// the end, or a frame that is gone all give null.
			int index = Integer.parseInt(name);
			return m_frame.getRawScopeChain()[index];
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return null;
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return null;
		}
	}

	public int getMemberCount(Session session) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		try
		{
			return m_frame.getRawScopeChain().length;
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return 0;
		}
	}

	public Variable[] getPrivateInheritedMembers()
	{
		return null;
	}

	public Variable[] getPrivateInheritedMemberNamed(String name)
	{
		return null;
	}

	public String[] getClassHierarchy(boolean allLevels)
	{
		return null;
	}

	public boolean isAttributeSet(int variableAttribute)
	{
		return false;
	}

	public int getAttributes()
	{
		return 0;
	}
}
