package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

/**
 * Label can be used to wrap variables in the variable view
 * that are derived or supplemental.
 */
public class FlexVariableLabel extends FlexDebugElement
{
	/**
	 * Wraps a variable so a derived or extra row can show its name, its value, or both.
	 */
	public static final String DUMMY = "<dummy>";
	private IFlexVariable m_variable;
	private boolean m_includeName;
	private boolean m_includeValue;
	public FlexVariableLabel(IFlexVariable variable, boolean includeName, boolean includeValue)
	{
		super((FlexDebugTarget) variable.getDebugTarget());
		m_variable = variable;
		m_includeName = includeName;
		m_includeValue = includeValue;
	}
		
	public IFlexVariable getVariable()
	{
		return m_variable;
	}
	
	public boolean includeName()
	{
		return m_includeName;
	}

	public boolean includeValue()
	{
		return m_includeValue;
	}
	
	/**
	 * Labels are told apart by their fields, not by toString.
	 */
	@Override
	public String toString()
	{
		// Every label returns the same string.
		return DUMMY;      
	}
}
