package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.Variable;

/**
 * The "this" variable of a stack frame.
 */
public class FlexThisVariable extends FlexStackVariable {
    
    /** 
     * Create the "this" variable.  Its name never changes, so it is
     * passed directly to the constructor of the base class.
     */
    public FlexThisVariable(FlexDebugTarget debugTarget, 
        FlexStackFrame parent, Variable underlyingVariable) 
    {
         super(debugTarget, parent, underlyingVariable, "this");
    }

	/**
	 * Like the other stack variables, this is read again from the parent frame on each call, and
	 * throws once the frame is invalid or has no "this".
	 */
	public Variable getFlashVariable() 
        throws DebugElementNoLongerExistsException 
	{
		throwExceptionIfInvalid();
		Variable v = getParentFrame().getRawThis();
		if (v == null)
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
		return v;
	}
}
