package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * A group node of the variables view: the members of an object that are declared at one depth of
 * its class hierarchy. Its value is the bucket of those members; its name is the class declaring
 * them.
 */
public class FlexVariablesAtLevel extends FlexDebugElement implements IVariable
{
	private final FlexValuesAtLevel m_value;

	/**
	 * level chooses the depth in the parent's class hierarchy whose members this node groups.
	 */
	public FlexVariablesAtLevel(FlexVariable parent, int level)
	{
		super(parent.getFlexDebugTarget());
		m_value = new FlexValuesAtLevel(parent, level);
	}

	public IValue getValue() throws DebugException
	{
		return m_value;
	}

	public String getName() throws DebugException
	{
		// The name and the type are both the declaring class name taken from the bucket.
		return m_value.getReferenceTypeName();
	}

	public String getReferenceTypeName() throws DebugException
	{
		return m_value.getReferenceTypeName();
	}

	public boolean hasValueChanged() throws DebugException
	{
		// A group node is never reported as changed.
		return false;
	}

	public void setValue(String expression) throws DebugException
	{
		// A group node is read-only: both setValue forms throw, and both verifyValue forms return
		// false.
		throw newDebugException(Messages.getString("FlexVariablesAtLevel.cannotModify"), null); //$NON-NLS-1$
	}

	public void setValue(IValue value) throws DebugException
	{
		throw newDebugException(Messages.getString("FlexVariablesAtLevel.cannotModify"), null); //$NON-NLS-1$
	}

	public boolean supportsValueModification()
	{
		return false;
	}

	public boolean verifyValue(String expression) throws DebugException
	{
		return false;
	}

	public boolean verifyValue(IValue value) throws DebugException
	{
		return false;
	}
}
