package com.adobe.flexbuilder.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * Extends raw Comparable, so compareTo takes Object. Implementations cast and define the sort
 * order used by the variables view.
 */
public interface IFlexVariable extends IVariable, Comparable
{
	/**
	 * Preference key that controls whether getters are executed.
	 */
	public static final String EXECUTE_GETTERS_PREFERENCE = "executeGetters"; //$NON-NLS-1$

	/**
	 * Returns the value of this variable.
	 * @return The value of this variable.
	 * @throws DebugElementNoLongerExistsException if the value is no longer available.
	 */
	public IValue getValue() throws DebugElementNoLongerExistsException;

	/**
	 * @see #getValue()
	 */
	public IFlexValue getFlexValue() throws DebugElementNoLongerExistsException;

	/**
	 * Expression text that could be sent to the eval engine and would get the value
	 * of this variable.
	 */
	public String getExpressionText() throws DebugException;

	/**
	 * Attribute flags of the underlying debugger variable.
	 */
	public boolean isLocal();
	public boolean isArgument();
	public boolean isStatic();
	public boolean isDynamic();
	public boolean isConst();
	public boolean hasGetter();
	public boolean hasSetter();
	
	/**
	 * @see flash.tools.debugger.Variable#getScope
	 */
	public int getScope();
	
	/**
	 * @see flash.tools.debugger.Variable#getNamespace
	 */
	public String getNamespace();
	
	/**
	 * @return The array index of this variable.  If it's an array index, then >= 0,
	 * otherwise, value < 0
	 */
	public int asArrayIndex();
	
	/**
	 * Text shown in views. It may differ from getName().
	 */
	public String getDisplayName() throws DebugElementNoLongerExistsException, DebugException;
	
	/**
	 * The debug element that owns this variable, or null if there is none.
	 */
	public FlexDebugElement getParent();
}
