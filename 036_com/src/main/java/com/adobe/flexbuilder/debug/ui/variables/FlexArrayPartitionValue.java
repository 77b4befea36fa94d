/*
 * Wraps a caller-supplied array of debug variables as a value with no type name or display text of
 * its own, so the debugger shows only its children, which it always claims to have.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class FlexArrayPartitionValue extends FlexDebugElement implements IValue
{
	private IVariable[] m_variables;

	public FlexArrayPartitionValue(FlexDebugTarget debugTarget, IVariable[] variables)
	{
		super(debugTarget);
		// The array reference is kept as passed, so later changes by the caller show up in
		// getVariables.
		m_variables = variables;
	}

	public String getReferenceTypeName() throws DebugException
	{
		return "";
	}

	public String getValueString() throws DebugException
	{
		return "";
	}

	public IVariable[] getVariables() throws DebugException
	{
		return m_variables;
	}

	public boolean hasVariables() throws DebugException
	{
		// Answers true without looking at the array's length.
		return true;
	}

	public boolean isAllocated() throws DebugException
	{
		return false;
	}
}
