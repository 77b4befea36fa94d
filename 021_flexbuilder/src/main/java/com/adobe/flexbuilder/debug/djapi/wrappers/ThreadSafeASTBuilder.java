package com.adobe.flexbuilder.debug.djapi.wrappers;

import flash.tools.debugger.threadsafe.ThreadSafeDebuggerObject;
import flash.tools.debugger.expression.IASTBuilder;
import flash.tools.debugger.expression.IncompleteExpressionException;
import flash.tools.debugger.expression.UnknownOperationException;
import flash.tools.debugger.expression.ValueExp;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.EmptyStackException;

/**
 * This class is a thread safe wrapper for an IASTBuilder object.  Any call on
 * this object will implicitly synchronize on a the synchronized object given of
 * the wrapper object, thus allowing a higher level synchronization to occur.
 * 
 *
 */
public class ThreadSafeASTBuilder extends ThreadSafeDebuggerObject implements IASTBuilder {

    /**
     * Every call is forwarded to this builder while holding the sync object. Parse results are
     * wrapped with the same sync object, so the tree is locked the same way.
     */
    private final IASTBuilder m_astBuilder;

    /**
     * This class should be instantiated via the static <code>wrap</code>
     * method.
     * 
     * @param syncObj
     * @param astBuilder
     */
    public ThreadSafeASTBuilder(Object syncObj, IASTBuilder astBuilder) {
    	super(syncObj);
    	m_astBuilder = astBuilder;
	}
    
    /**
     * Returns null for a null builder instead of a wrapper around null, so callers can test the
     * result directly.
     */
    public static ThreadSafeASTBuilder wrap(Object syncObj, IASTBuilder astBuilder) {
    	if (astBuilder != null) {
    		return new ThreadSafeASTBuilder(syncObj, astBuilder);
    	}
    	return null;
    }
    
    /* (non-Javadoc)
     * @see flash.tools.debugger.expression.IASTBuilder#parse(java.io.Reader)
     */
    public ValueExp parse(Reader in) throws IOException, EmptyStackException, UnknownOperationException, IncompleteExpressionException, ParseException {
        synchronized (getSyncObject()) {
            // The parsed tree is wrapped with this builder's sync object. Later evaluation then
            // locks the same monitor as parsing.
            return ThreadSafeValueExp.wrap(getSyncObject(), m_astBuilder.parse(in));
	    }
	}

    /* (non-Javadoc)
     * @see flash.tools.debugger.expression.IASTBuilder#parse(java.io.Reader, boolean)
     */
    public ValueExp parse(Reader in, boolean ignoreUnknownCharacters) throws IOException, EmptyStackException, UnknownOperationException, IncompleteExpressionException, ParseException {
        synchronized (getSyncObject()) {
            return ThreadSafeValueExp.wrap(getSyncObject(), m_astBuilder.parse(in, ignoreUnknownCharacters));
	    }
	}
}
