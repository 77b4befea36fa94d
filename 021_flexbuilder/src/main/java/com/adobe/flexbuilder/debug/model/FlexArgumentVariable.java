/*
 * Argument variable that re-reads its Flash value from the parent frame by name on each call.
 */
package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.Variable;

public class FlexArgumentVariable extends FlexStackVariable
{
    public FlexArgumentVariable(FlexDebugTarget debugTarget, FlexStackFrame parent, Variable underlyingVariable, String name)
    {
        super(debugTarget, parent, underlyingVariable, name);
    }

    /**
     * Fails first through the inherited validity check, and again if the frame no longer has an
     * argument with this name.
     */
    public Variable getFlashVariable() throws DebugElementNoLongerExistsException
    {
        throwExceptionIfInvalid();
        Variable v = getParentFrame().getRawArgument(getName());
        if (v == null)
            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
        return v;
    }
}
