package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;

/**
 * Implements Value as a proxy for a frame's scope chain.
 * It presents the scope chain members as members of itself.
 */
public class ScopeChainValue implements Value {
    private final FlexStackFrame m_frame;
    
    public ScopeChainValue(FlexStackFrame frame) {
        m_frame = frame;
    }
    
    // Object type
    public int getType() {
        // Type code reported as object type, to match getTypeName and getClassName.
        return 3;
    }
    
    /* (non-Javadoc)
     * Corresponds to the above object type
     */
    public String getTypeName() {
        return "Object";
    }
    
    /* (non-Javadoc)
     * Corresponds to "Object"
     */
    public String getClassName() {
        return "Object";
    }
    
    /* (non-Javadoc)
     * This could be a problem, because there is no varid for this value.
     * Therefore, it cannot be treated as a parent for other vars.
     */
    public int getId() {
        // There is no real variable id behind this value, so other variables cannot use it as a
        // parent.
        return 0;
    }
    
    /* (non-Javadoc)
     * This value itself has a string name
     * for example, for presentation in the variables view.
     */
    public String getValueAsString() {
        return Messages.getString("ScopeChainVariable.scopeChainNameInVariablesView");
    }
    
    /* (non-Javadoc)
     * Treat the scope chain as our child nodes.
     */
    public Variable[] getMembers(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException {
        try {
            // Recomputed from the frame on every call rather than cached, so it follows the
            // frame's current chain.
            return m_frame.getRawScopeChain();
        } catch (DebugElementNoLongerExistsException e) {
            // A frame that has gone away reads as an empty chain, not an error.
            return new Variable[0];
        }
    }
    
    // The name is the member's index in the scope chain.
    public Variable getMemberNamed(Session s, String name) throws NotSuspendedException, NoResponseException, NotConnectedException {
        try {
            // Children are named by their decimal position; a name that is not a number or is out
            // of range yields null.
            int index = Integer.parseInt(name);
            return m_frame.getRawScopeChain()[index];
        } catch (NumberFormatException e) {
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        } catch (DebugElementNoLongerExistsException e) {
            return null;            
        }
    }
    
    public int getMemberCount(Session s) throws NotSuspendedException, NoResponseException, NotConnectedException {
        try {
            return m_frame.getRawScopeChain().length;
        } catch (DebugElementNoLongerExistsException e) {
            return 0;
        }
    }
    
    public int getAttributes() {
        return 0;
    }
    
    public boolean isAttributeSet(int variableAttribute) {
        return false;
    }
    
    public Object getValue() {
        // A fresh placeholder object, since this proxy has no underlying primitive value.
        return new Object();
    }
}
