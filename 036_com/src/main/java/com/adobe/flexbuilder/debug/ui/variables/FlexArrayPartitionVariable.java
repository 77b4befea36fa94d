/*
 * Read-only debug variable that stands for a slice of an array. It is named by its from and to
 * bounds, and its value wraps the child variables passed in. Every modification and verification
 * method refuses changes or does nothing.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class FlexArrayPartitionVariable extends FlexDebugElement implements IVariable
{
	private String m_from;
	private String m_to;
	
	private FlexArrayPartitionValue m_value;
	
	public FlexArrayPartitionVariable(FlexDebugTarget flexDebugTarget, String from, String to, IVariable[] variables)
	{
		super(flexDebugTarget);
	
		m_from = from;
		m_to = to;
		
		// The value is built once here from the given variables and returned unchanged by
		// getValue.
		m_value = new FlexArrayPartitionValue(getFlexDebugTarget(), variables);		
	}

	public String getName() throws DebugException
	{
		// From "0" and "99" this gives "[0...99]".
		return "[" + m_from + "..." + m_to + "]";
	}
	
	public String getReferenceTypeName() throws DebugException
	{
		return "";
	}

	public IValue getValue() throws DebugException
	{
		return m_value;
	}

	public boolean hasValueChanged() throws DebugException
	{
		return false;
	}

	/**
	 * Does nothing; supportsValueModification returns false, so this variable cannot be edited.
	 */
	public void setValue(String expression) throws DebugException
	{				
	}

	public void setValue(IValue value) throws DebugException
	{	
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

	public String getFrom()
	{
		return m_from;
	}
	
	public String getTo()
	{
		return m_to;
	}
}
