/*
 * Wraps a Flex variable so it is shown as an XML node: its display name is the XML text of its
 * value, and its value is handed out wrapped in a FlexXMLValue. Every other query and every write,
 * including setValue and verifyValue, is forwarded to the wrapped variable, so the wrapper keeps
 * no state beyond that reference. Adapter lookup tries the superclass first and then falls back to
 * the wrapped variable.
 */
package com.adobe.flexbuilder.debug.variables;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

/**
 * An IVariable implementation that wraps an IFlexVariable in order to give it
 * XML behavior.
 * 
 */
public class FlexXMLVariable extends FlexDebugElement implements IFlexVariable, IAdaptable {

	protected final IFlexVariable m_underlyingFlexVariable;

	public FlexXMLVariable( IFlexVariable flexVariable ) {
		// The wrapped variable's debug target must be a FlexDebugTarget, or the cast throws
		// ClassCastException.
		super( (FlexDebugTarget)flexVariable.getDebugTarget() );
		m_underlyingFlexVariable = flexVariable;
	}

	public String getName() throws DebugException {
		return m_underlyingFlexVariable.getName();
	}

	public String getReferenceTypeName() throws DebugException {
		return m_underlyingFlexVariable.getReferenceTypeName();
	}

	public IValue getValue() throws DebugElementNoLongerExistsException {
		// Goes through getFlexValue so callers of the plain IVariable API also get the XML
		// wrapper.
		return getFlexValue();
	}

	public IFlexValue getFlexValue() throws DebugElementNoLongerExistsException {
		// Builds a new FlexXMLValue on each call, so two calls return different objects; the
		// wrapped variable's value must be an IFlexValue for the cast to succeed.
		return new FlexXMLValue((IFlexValue)m_underlyingFlexVariable.getValue());
	}

	public boolean hasValueChanged() throws DebugException {
		return m_underlyingFlexVariable.hasValueChanged();
	}

	public void setValue( String expression ) throws DebugException {
		// Writes go to the real variable, and getFlexValue re-reads it on each call, so the next
		// call sees the new value.
		m_underlyingFlexVariable.setValue( expression );
	}

	public void setValue( IValue value ) throws DebugException {
		m_underlyingFlexVariable.setValue( value );
	}

	public boolean supportsValueModification() {
		return m_underlyingFlexVariable.supportsValueModification();
	}

	public boolean verifyValue( String expression ) throws DebugException {
		return m_underlyingFlexVariable.verifyValue( expression );
	}

	public boolean verifyValue( IValue value ) throws DebugException {
		return m_underlyingFlexVariable.verifyValue( value );
	}

	public int asArrayIndex() {
		return m_underlyingFlexVariable.asArrayIndex();
	}

	public int compareTo( Object o ) {
		return m_underlyingFlexVariable.compareTo( o );
	}

	public String getDisplayName() throws DebugElementNoLongerExistsException, DebugException {
		// The shown name is the value's XML text with strings quoted, not the variable's name,
		// which getName still returns.
		IFlexValue value = (IFlexValue)m_underlyingFlexVariable.getValue();
		return value.getXmlText(true);
	}

	public String getExpressionText() throws DebugException {
		return m_underlyingFlexVariable.getExpressionText();
	}

	public String getNamespace() {
		return m_underlyingFlexVariable.getNamespace();
	}

	public int getScope() {
		return m_underlyingFlexVariable.getScope();
	}

	public boolean hasGetter() {
		return m_underlyingFlexVariable.hasGetter();
	}

	public boolean hasSetter() {
		return m_underlyingFlexVariable.hasSetter();
	}

	public boolean isArgument() {
		return m_underlyingFlexVariable.isArgument();
	}

	public boolean isConst() {
		return m_underlyingFlexVariable.isConst();
	}

	public boolean isDynamic() {
		return m_underlyingFlexVariable.isDynamic();
	}

	public boolean isLocal() {
		return m_underlyingFlexVariable.isLocal();
	}

	public boolean isStatic() {
		return m_underlyingFlexVariable.isStatic();
	}

	public FlexDebugElement getParent() {
		return m_underlyingFlexVariable.getParent();
	}

	public Object getAdapter( Class adapter )
	{
		// If the superclass finds no adapter, the wrapped variable itself is returned when it is
		// an instance of the requested class; otherwise the request is passed on to the wrapped
		// variable's own getAdapter.
		Object retval = super.getAdapter( adapter ) ;
		if ( retval == null )
		{
			if ( adapter.isInstance( m_underlyingFlexVariable ) )
				retval = m_underlyingFlexVariable ;
			else
				retval = m_underlyingFlexVariable.getAdapter( adapter ) ;
		}
		return retval ;
	}
	
}
