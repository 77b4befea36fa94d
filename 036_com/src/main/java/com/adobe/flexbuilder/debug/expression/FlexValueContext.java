/*
 * Expression context rooted at a single Flex debug value, where each lookup searches only that
 * value's child variables by name. Child contexts, assignment and value conversion come from the
 * base class, which builds its children with the session stored here.
 */
package com.adobe.flexbuilder.debug.expression;

import com.adobe.flexbuilder.debug.model.IFlexValue;

import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

public class FlexValueContext extends FlexExpressionContext implements Context
{
	/**
	 * Constructor
	 * @param value
	 * 		IFlexValue to use to resolve variable lookups.
	 */
    public FlexValueContext(final IFlexValue value,final Session session)
    {
        m_value = value;
        
        m_createPseudoVariables = false;
        
        // hold on to the session for convenience
        m_session = session;
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#lookup(java.lang.Object)
     */
    public Object lookup(Object symbol) throws NoSuchVariableException, PlayerFaultException
    {
        Object obj = null;
        
        // only strings are supported right now =(
        if(symbol instanceof String)
        {
            final String key = (String) symbol;
            // The key "*" returns m_value itself; otherwise this finds a child variable or yields
            // null.
            obj = lookupWithinVariable(key,m_value);
        }
        
        // Null comes either from a non-String symbol or from a name with no matching child; both
        // cases throw.
        if (obj == null)
        {
            throw new NoSuchVariableException(symbol);
        }
        
        return obj;
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#createPseudoVariables(boolean)
     */
    public void createPseudoVariables(boolean force)
    {
        m_createPseudoVariables = force;
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#getValue()
     */
    public flash.tools.debugger.Value toValue()
    {
    	// Goes through the base conversion, so a FlexValue becomes its underlying debugger value.
    	return toValue(m_value);
    }
    
    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#getSession()
     */
    public Session getSession()
    {
        return m_session;
    }
    
    // member vars
    private IFlexValue m_value;
    private final Session m_session; 
    private boolean m_createPseudoVariables;
}
