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
	 * Unlike the other stack variables, this does not check validity and can return null when the
	 * frame has no "this".
	 */
	public Variable getFlashVariable() 
        throws DebugElementNoLongerExistsException 
	{
		return getParentFrame().getRawThis();
	}
}
