package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * Performs the basic pass-through of the underlying value, with the
 * modification that if an underlying member is a FlexVariable, it's wrapped
 * in a FlexXMLVariable.
 */
public class FlexXMLValue extends FlexDebugElement implements IFlexValue
{
    public FlexXMLValue(IFlexValue flexValue)
    {
        // Shares the wrapped value's debug target; the value must belong to a FlexDebugTarget or
        // the cast fails.
        super((FlexDebugTarget) flexValue.getDebugTarget());
        m_underlyingValue = flexValue;
    }

    // -------------------------------------------------------------
    //
    // implementation
    //
    // ---------------------------------------------------------------

    /** forward onto the wrapped value */
    public String getReferenceTypeName() throws DebugException
    {
        return m_underlyingValue.getReferenceTypeName();
    }

    /** XML values are displayed without a value string text */
    public String getValueString() throws DebugException
    {
        // The node's text is shown as the name by FlexXMLVariable, so the value column stays
        // blank.
        return ""; //$NON-NLS-1$
    }

    /** get the variables under this value and wrap them */
    public IVariable[] getVariables() throws DebugException
    {
        IVariable[] variables = m_underlyingValue.getVariables();
        // A new array is built on every call; the wrapped value's array is never modified.
        IVariable[] variables1 = new IVariable[variables.length];
        for (int i = 0; i < variables.length; ++i)
        {
            // Only IFlexVariable children are wrapped, so nested XML children also show their XML
            // text as the name.
            if(variables[i] instanceof IFlexVariable)
                variables1[i] = new FlexXMLVariable((IFlexVariable)variables[i]);
            else
                variables1[i] = variables[i];
                            
        }
        return variables1;
    }

    /** has variables if the underlying value does */
    public boolean hasVariables() throws DebugException
    {
        return m_underlyingValue.hasVariables();
    }

    /** allocated if the underlying value is */
    public boolean isAllocated() throws DebugException
    {
        return m_underlyingValue.isAllocated();
    }

    /** quick override for selecting the display string */
    public String getDisplayValue(boolean forRoundTripEditing, boolean displayQualifiedTypeNames,
                                  boolean displayHex, boolean isScopeChainEntry)
    {
        // Kept consistent with getValueString, so every display path shows an empty value.
        return ""; //$NON-NLS-1$
    }


    //------------------------------------------------------------
    //
    // Forwarded calls to the underlying value
    // 
    //------------------------------------------------------------
    
    /** forward onto wrapped object */
    public String getXmlNodeKind()
    {
        return m_underlyingValue.getXmlNodeKind();
    }

    /** forward onto wrapped object */
    public void invokeGetter() throws DebugElementNoLongerExistsException
    {
        m_underlyingValue.invokeGetter();
    }

    /** forward onto wrapped object */
    public boolean isException()
    {
        return m_underlyingValue.isException();
    }

    /** forward onto wrapped object */
    public boolean needsToInvokeGetter()
    {
        return m_underlyingValue.needsToInvokeGetter();
    }
    
    /** forward onto wrapped object */
    public String getXmlText()
    {
        return m_underlyingValue.getXmlText(true);
    }

    /** forward onto wrapped object */
    public String getXmlText(boolean quoteStrings)
    {
        return m_underlyingValue.getXmlText(quoteStrings);
    }

    /** forward onto wrapped object */
    public IFlexVariable getFlexVariable()
    {
        return m_underlyingValue.getFlexVariable();
    }

    /** forward onto wrapped object */
    public boolean isXml()
    {
        return m_underlyingValue.isXml();
    }

    // --------------------------------------------------------
    //
    // Private storage space
    //
    // --------------------------------------------------------

    /** wrapped value */
    private final IFlexValue m_underlyingValue;
}
