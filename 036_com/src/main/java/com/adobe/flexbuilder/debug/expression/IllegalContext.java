package com.adobe.flexbuilder.debug.expression;

import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;

/**
 * This context is generated from a context.createContext() call for an object that is not
 * a legal context subject.  Any lookup or assignment in it is rejected with a
 * NoSuchVariableException.
 */
public class IllegalContext implements Context
{
	
	/**
	 * Constructor
	 * @param subject
	 * 		Illegal context subject which is the source of the context
	 */
    public IllegalContext(final Object subject,final Session session)
    {
        m_illegalObject = subject;
        // hold on to the session for convenience
        m_session = session;
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#lookup(java.lang.Object)
     */
    public Object lookup(Object symbol) throws NoSuchVariableException, PlayerFaultException
    {
        // Every lookup names the illegal subject, not the requested symbol; a null subject would
        // throw NullPointerException here.
        throw new NoSuchVariableException(m_illegalObject.toString());
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#lookupMembers(java.lang.Object)
     */
    public Object lookupMembers(Object symbol) throws NoSuchVariableException
    {
        throw new NoSuchVariableException(m_illegalObject.toString());
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#createContext(java.lang.Object)
     */
    public Context createContext(Object make)
    {
        // Nested contexts stay illegal, so a chain rooted here keeps failing.
        return this;
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#createPseudoVariables(boolean)
     */
    public void createPseudoVariables(boolean force)
    {}

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#toValue(java.lang.Object)
     */
    public flash.tools.debugger.Value toValue(Object value)
    {
        // Conversions give null, as the subject has no value.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#getValue()
     */
    public flash.tools.debugger.Value toValue()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see flash.tools.debugger.expression.Context#assign(java.lang.Object, flash.tools.debugger.Value)
     */
    public void assign(Object symbol, flash.tools.debugger.Value value) throws NoSuchVariableException, PlayerFaultException
    {
        // Assignments are rejected the same way as lookups.
        throw new NoSuchVariableException(m_illegalObject.toString());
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
    private Object m_illegalObject;
    private final Session m_session;
}
