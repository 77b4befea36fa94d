/*
 * Wraps a Flex value so the variables view treats it as an XML node. Its own text is blanked, its
 * children are rewrapped as FlexXMLVariable, and every other query goes straight to the wrapped
 * value. FlexXMLVariable.getFlexValue creates these wrappers and getVariables creates the next
 * variable wrappers, so the XML treatment follows the tree as it is expanded.
 */
package com.adobe.flexbuilder.debug.variables;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * An IValue implementation that wraps an IFlexValue in order to give it
 * XML behavior.
 *  
*/
public class FlexXMLValue extends FlexDebugElement implements IFlexValue {

	/**
	 * The wrapped value, set once in the constructor and consulted for every answer except the two
	 * blanked strings.
	 */
	private final IFlexValue m_underlyingValue;

	public FlexXMLValue(IFlexValue flexValue) {
		// The wrapped value's debug target must be a FlexDebugTarget, or the cast throws
		// ClassCastException.
		super((FlexDebugTarget)flexValue.getDebugTarget());
		m_underlyingValue = flexValue;
	}

	public String getReferenceTypeName() throws DebugException {
		return m_underlyingValue.getReferenceTypeName();
	}

	public String getValueString() throws DebugException {
		// Blank for the same reason as getDisplayValue; the node's text is shown through
		// FlexXMLVariable.getDisplayName instead.
		return "";
	}

	public IVariable[] getVariables() throws DebugException {
		IVariable[] variables = m_underlyingValue.getVariables();
		// Keeps the length and order of the wrapped children but wraps only IFlexVariable entries
		// and copies the rest as they are: [a (IFlexVariable), b (plain IVariable)] becomes
		// [FlexXMLVariable(a), b], and an empty array stays empty.
		IVariable[] wrappers = new IVariable[variables.length];
		for (int i = 0; i < variables.length; i++) {
			if (variables[i] instanceof IFlexVariable) {
				wrappers[i] = new FlexXMLVariable((IFlexVariable)variables[i]);
			} else {
			    wrappers[i] = variables[i];
            }
		}
		return wrappers;
	}

	public boolean hasVariables() throws DebugException {
		return m_underlyingValue.hasVariables();
	}

	public boolean isAllocated() throws DebugException {
		return m_underlyingValue.isAllocated();
	}

	/** This class masks the value from the user. Return an empty string instead.  */
	public String getDisplayValue(boolean forRoundTripEditing, boolean displayQualifiedTypeNames, boolean displayHex, boolean isScopeChainEntry) {
		return "";
	}

	public String getXmlNodeKind() {
		return m_underlyingValue.getXmlNodeKind();
	}

	public void invokeGetter() throws DebugElementNoLongerExistsException {
		m_underlyingValue.invokeGetter();
	}

	public boolean isException() {
		return m_underlyingValue.isException();
	}

	public boolean needsToInvokeGetter() {
		return m_underlyingValue.needsToInvokeGetter();
	}

	public String getXmlText(boolean quoteStrings) {
		return m_underlyingValue.getXmlText(quoteStrings);
	}

	public boolean isXml() {
		return m_underlyingValue.isXml();
	}

	public IFlexVariable getFlexVariable() {
		return m_underlyingValue.getFlexVariable();
	}
	
}
