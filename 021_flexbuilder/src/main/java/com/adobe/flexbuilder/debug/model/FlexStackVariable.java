package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.Variable;

/**
 * FlexStackVariable is the ancestor of: 1) FlexThisVariable, representing
 *   the "this" variable on the stack; 2) FlexLocalVariable, representing a
 *   local variable on a stack frame; and 3) FlexScopeChainVariable, the
 *   head of the scope chain of a stack frame.
 */
public abstract class FlexStackVariable extends FlexVariable {

    private final FlexStackFrame fParentFrame;

    public FlexStackVariable(FlexDebugTarget debugTarget, FlexStackFrame parent, 
        Variable underlyingVariable, String name)
    {
        super(debugTarget, underlyingVariable, name);
        fParentFrame = parent;
    }
    
    public FlexStackFrame getParentFrame() {
        return fParentFrame;
    }

    public FlexDebugElement getParent() {
        return fParentFrame;
    }

    /**
     * The parent id is a negative number derived from the stack frame's
     * index, counting from the top of the stack.
     */
    protected long getParentValueId() {
        // Frame 0 gives -100 and frame 3 gives -103. These ids stay negative, so they cannot
        // collide with the non-negative value ids used by member parents.
        return -100 - fParentFrame.getIndexFromTop();
    }

	/**
	 * A stack variable is valid exactly as long as its frame is.
	 */
	public boolean isValid() {
	    return fParentFrame.isValid();
	}

    protected void throwExceptionIfInvalid() 
    	throws DebugElementNoLongerExistsException 
    {
        if (!isValid())
            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
    }
	
	public String getExpressionText() {
		return getName();
	}
}
