package com.adobe.flexbuilder.debug.djapi.wrappers;

import flash.tools.debugger.PlayerDebugException;
import flash.tools.debugger.threadsafe.ThreadSafeDebuggerObject;
import flash.tools.debugger.expression.Context;
import flash.tools.debugger.expression.NoChildException;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;
import flash.tools.debugger.expression.ValueExp;

/**
 * This class is a thread safe wrapper for an ValueExp object.  Any call on
 * this object will implicitly synchronize on a the synchronized object given of
 * the wrapper object, thus allowing a higher level synchronization to occur.
 * 
 *
 */
public class ThreadSafeValueExp extends ThreadSafeDebuggerObject implements ValueExp {

    /**
     * Every method locks the sync object before delegating to this expression.
     */
    private final ValueExp m_valueExp;

    /**
     * This class should be instantiated via the static <code>wrap</code>
     * method.
     * 
     * @param syncObj
     * @param valueExp
     */
    public ThreadSafeValueExp(Object syncObj, ValueExp valueExp) {
    	super(syncObj);
    	m_valueExp = valueExp;
	}
    
    /**
     * A null expression gives null, not a wrapper, so a parse that yields no tree stays null to
     * the caller.
     */
    public static ThreadSafeValueExp wrap(Object syncObj, ValueExp valueExp) {
    	if (valueExp != null) {
    		return new ThreadSafeValueExp(syncObj, valueExp);
    	}
    	return null;
    }
    
	/**
	 * @param context The evaluation context.
	 * @return The result object.
	 * @throws NumberFormatException if the string value is not a number.
	 * @throws NoSuchVariableException if {@link flash.tools.debugger.expression.Variable Variable} elements do not resolve.
	 * @throws PlayerFaultException	if the player reports a failure when trying to evaluate the expression.
	 */
	public Object evaluate(Context context) throws NumberFormatException,
	        							   NoSuchVariableException,
	        							   PlayerFaultException,
	        							   PlayerDebugException {
        synchronized (getSyncObject()) {
			// Evaluation may talk to the player through the context. Holding the shared lock keeps
			// it serialized with parsing and other wrapped calls on the same sync object.
			return m_valueExp.evaluate(context);
	    }
	}
	
	/**
	 * @param left valid LValue to set
	 * @throws NoChildException if the evaluation does not recognize child nodes
	 */
	public void setLeftChild(ValueExp left) throws NoChildException {
        synchronized (getSyncObject()) {
        	// The child is stored as given. It is not wrapped, so calls made directly on it do not
        	// take the lock.
        	m_valueExp.setLeftChild(left);
	    }
	}
	
	/**
	 * @param right valid LValue to set
	 * @throws NoChildException if the evaluation does not recognize child nodes
	 */
	public void setRightChild(ValueExp right) throws NoChildException {
        synchronized (getSyncObject()) {
        	m_valueExp.setRightChild(right);
	    }
	}
	
	/**
	 * Returns whether the expression or any branch of it
	 * contains a type of node
	 * @param nodeClass any ValueExp derivative
	 */
	public boolean containsInstanceOf(Class nodeClass) {
        synchronized (getSyncObject()) {
			return m_valueExp.containsInstanceOf(nodeClass);
	    }
	}
	
	/**
	 * Returns true if the expression could have side effects on the
	 * program being debugged beyond the retrieval of data from the
	 * program, e.g. if it involves a method call or a debugger evaluation.
	 */
	public boolean hasSideEffectsOtherThanGetters() {
        synchronized (getSyncObject()) {
			return m_valueExp.hasSideEffectsOtherThanGetters();
	    }
	}
}
