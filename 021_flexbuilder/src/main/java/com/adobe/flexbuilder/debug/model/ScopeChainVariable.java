package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.events.FaultEvent;

/**
 * Represents this frame's scope chain.
 * One of these instances should be used only by one frame.
 */
public class ScopeChainVariable implements Variable {
    /**
     * The value shares this frame, so both always describe the same scope chain.
     */
    private FlexStackFrame m_frame;
    private ScopeChainValue m_value;
    
    public ScopeChainVariable(FlexStackFrame frame) {
        m_frame = frame;
        m_value = new ScopeChainValue(m_frame);
    }
    
    public String getName() {
        return Messages.getString("ScopeChainVariable.scopeChainNameInVariablesView");
    }
    
    public String getQualifiedName() {
        return getName();
    }
    
    public String getNamespace() {
        return "";
    }
    
    public int getScope() {
        return 0;
    }

    public int getAttributes() {
        return 0;
    }
    
    /**
     * Masks inside the scope bits must equal the scope exactly. Any other mask needs all its bits
     * set in getAttributes(), which is 0, so only a mask of 0 passes.
     */
    public boolean isAttributeSet(int att) {
        /* Scope values live in their own bit range, so they are
         * compared against the scope rather than the attributes.
         */
        if ((att & 0x3800000) == att) {
            if (getScope() == att) {
                return true;
            } else {
                return false;
            }
        } else {
            return (getAttributes() & att) == att;
        }
    }
    
    /* (non-Javadoc)
     * Returns a value for this variable, which is not necessarily the same
     * as the value of the variable named by the name this Variable is presented as.
     * @see Variable.getValue
     */
    public Value getValue() {
        return m_value;
    }
    
    public boolean needsToInvokeGetter() {
        return false;
    }
    
    public void invokeGetter(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException {
        //No-op
    }
    
    /**
     * Always returns null, so callers see a successful write that changes nothing.
     */
    public FaultEvent setValue(Session s, int type, String value) throws NotSuspendedException, NoResponseException, NotConnectedException {
        //a no-op, so there is no fault to report.
        return null;
    }
}
