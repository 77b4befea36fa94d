package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.Variable;

/**
 * Stands for the head of a stack frame's scope chain.
 */
public class FlexScopeChainVariable extends FlexStackVariable {
    
    public FlexScopeChainVariable(
        FlexDebugTarget debugTarget,
        FlexStackFrame parent,
        Variable underlyingVariable,
        String name)
    {
        super(debugTarget, parent, underlyingVariable, name);
    }
    
    /**
     * The head is read again from the parent frame on every call, and the constructor's variable
     * is not used; this throws once the frame is invalid or has no head.
     */
    public Variable getFlashVariable()
        throws DebugElementNoLongerExistsException 
    {
        throwExceptionIfInvalid();

        // Look the scope chain head up in the stack frame each time instead
        // of using the variable passed to the constructor.
        Variable v = getParentFrame().getRawScopeChainHead();
        if (v != null) 
            return v;
        
        throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
    }
    
}
