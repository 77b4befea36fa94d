package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

/**
 * Wrapped variable class used in the variables view.  This class is constructed
 * when fetching a FlexVariable from an XML structure so we can modify a few
 * of the returned values.  The modifications applied are:
 *  * for the display name, use the xml text of the value
 *  * the value is wrapped in a FlexXMLValue.
 *  
 * Anything not overridden is forwarded onto the wrapped FlexVariable instance. 
 */
public class FlexXMLVariable extends FlexDebugElement implements IFlexVariable
{
    public FlexXMLVariable(IFlexVariable flexVariable)
    {
        // Shares the wrapped variable's debug target; it must be a FlexDebugTarget or the cast
        // fails.
        super((FlexDebugTarget) flexVariable.getDebugTarget());
        m_underlyingFlexVariable = flexVariable;
    }

    // -----------------------------------------------------------
    //
    // implementation
    //
    // -------------------------------------------------------------

    /** forward to wrapped object */
    public String getName() throws DebugException
    {
        return m_underlyingFlexVariable.getName();
    }

    /** forward to wrapped object */
    public String getReferenceTypeName() throws DebugException
    {
        return m_underlyingFlexVariable.getReferenceTypeName();
    }

    /** modified to return FlexXMLValue as the value */
    public IValue getValue() throws DebugElementNoLongerExistsException
    {
        // A new wrapper is created on each call; the cast requires the underlying value to be an
        // IFlexValue.
        FlexXMLValue value = new FlexXMLValue((IFlexValue) m_underlyingFlexVariable.getValue());
        return value;
    }

    /** the value, as a FlexXMLValue */
    public IFlexValue getFlexValue() throws DebugElementNoLongerExistsException
    {
        return (IFlexValue) getValue();
    }

    /** forward to wrapped object */
    public boolean hasValueChanged() throws DebugException
    {
        return m_underlyingFlexVariable.hasValueChanged();
    }

    /** forward to wrapped object */
    public void setValue(String expression) throws DebugException
    {
        m_underlyingFlexVariable.setValue(expression);
    }

    /** forward to wrapped object */
    public void setValue(IValue value) throws DebugException
    {
        m_underlyingFlexVariable.setValue(value);
    }

    /** forward to wrapped object */
    public boolean supportsValueModification()
    {
        return m_underlyingFlexVariable.supportsValueModification();
    }

    /** forward to wrapped object */
    public boolean verifyValue(String expression) throws DebugException
    {
        return m_underlyingFlexVariable.verifyValue(expression);
    }

    /** forward to wrapped object */
    public boolean verifyValue(IValue value) throws DebugException
    {
        return m_underlyingFlexVariable.verifyValue(value);
    }

    /** forward to wrapped object */
    public int asArrayIndex()
    {
        return m_underlyingFlexVariable.asArrayIndex();
    }

    /** forward to wrapped object */
    public int compareTo(Object o)
    {
        // Compares using the wrapped variable, so the argument is seen from the wrapped variable's
        // point of view, not this wrapper's.
        return m_underlyingFlexVariable.compareTo(o);
    }

    /** fetches the value to get display name - it is the same as xml text */
    public String getDisplayName() throws DebugElementNoLongerExistsException, DebugException
    {
        // Fetches the value again each time; the name shown is the node's XML text, not the member
        // name returned by getName.
        IFlexValue value = (IFlexValue) m_underlyingFlexVariable.getValue();
        return value.getXmlText(true);
    }

    /** forward to wrapped object */
    public String getExpressionText() throws DebugElementNoLongerExistsException, DebugException
    {
        return m_underlyingFlexVariable.getExpressionText();
    }

    /** forward to wrapped object */
    public String getNamespace()
    {
        return m_underlyingFlexVariable.getNamespace();
    }

    /** forward to wrapped object */
    public int getScope()
    {
        return m_underlyingFlexVariable.getScope();
    }

    /** forward to wrapped object */
    public boolean hasGetter()
    {
        return m_underlyingFlexVariable.hasGetter();
    }

    /** forward to wrapped object */
    public boolean hasSetter()
    {
        return m_underlyingFlexVariable.hasSetter();
    }

    /** forward to wrapped object */
    public boolean isArgument()
    {
        return m_underlyingFlexVariable.isArgument();
    }

    /** forward to wrapped object */
    public boolean isConst()
    {
        return m_underlyingFlexVariable.isConst();
    }

    /** forward to wrapped object */
    public boolean isDynamic()
    {
        return m_underlyingFlexVariable.isDynamic();
    }

    /** forward to wrapped object */
    public boolean isLocal()
    {
        return m_underlyingFlexVariable.isLocal();
    }

    /** forward to wrapped object */
    public boolean isStatic()
    {
        return m_underlyingFlexVariable.isStatic();
    }
    
    /** forward to wrapped object */
    public FlexDebugElement getParent() {
        // Gives the wrapped variable's parent, so FilterVariablesAction checks this wrapper
        // against the original parent.
        return m_underlyingFlexVariable.getParent();
    }
    
    
    // -----------------------------------------------------------
    //
    // private storage space
    //
    // -------------------------------------------------------------

    /**
     * member variable wrapped.
     */
    protected final IFlexVariable m_underlyingFlexVariable;
}
