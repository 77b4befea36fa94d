package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.Variable;

public class FlexLocalVariable extends FlexStackVariable {
    
    public FlexLocalVariable(
        FlexDebugTarget debugTarget, 
        FlexStackFrame parent, 
        Variable underlyingVariable, 
        String name) 
    {
        super(debugTarget, parent, underlyingVariable, name);
    }

    /**
     * Returns the live local of that name from the parent frame; throws if the frame is no longer
     * valid or no longer holds a local with this name.
     */
    public Variable getFlashVariable() throws DebugElementNoLongerExistsException {
        throwExceptionIfInvalid();

        // Look the variable up in the stack frame each time instead of
        // using the one passed to the constructor.
        Variable v = getParentFrame().getRawLocal(getName());
        if (v != null) 
            return v;

        throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
    }
}
