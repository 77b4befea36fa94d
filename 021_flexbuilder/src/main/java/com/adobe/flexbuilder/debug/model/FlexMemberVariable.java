/*
 * Represents a named member of another Flex variable's value, such as an object field or an array
 * element, for the debug model. The member keeps no Flash variable of its own. Each
 * getFlashVariable call asks the parent's current value for the member by name through the
 * session, so lookups follow whatever the parent holds now. Names that are canonical non-negative
 * integers count as array indices. That changes both the display name and the expression text, and
 * adds a "*" form when the parent's value is XML.
 */
package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Variable;

import org.eclipse.debug.core.DebugException;

public class FlexMemberVariable extends FlexVariable implements IFlexMemberVariable {

    private final long fParentVarId;
    private final FlexVariable fParent;
    private String fDecoratedName;
    private Integer asArrayIndex = null; // null until computed; -1 means not an array index

    public FlexMemberVariable(FlexDebugTarget debugTarget, FlexVariable parent, 
        Variable underlyingVariable, String name)
        throws DebugElementNoLongerExistsException
    {
        super(debugTarget, underlyingVariable, name);
        fParent = parent;
        // The parent's value id is read only once, here. A parent whose Flash variable no longer
        // resolves makes construction fail with DebugElementNoLongerExistsException, and later
        // changes to the parent do not update this id.
        fParentVarId = parent.getFlashVariable().getValue().getId();
    }

    /** @see FlexVariable#getParent() */
    public FlexDebugElement getParent() {
        return fParent;
    }

    /** @see FlexVariable#getParentValueId() */
    protected long getParentValueId() {
        return fParentVarId;
    }

    public Variable getFlashVariable()
        throws DebugElementNoLongerExistsException
    {
        try {
            // The member is fetched by name from the parent's current value on every call, not
            // taken from the variable given to the constructor. A null result means the member no
            // longer exists.
            Variable v = fParent.getFlashVariable().getValue().
                getMemberNamed(getFlexDebugTarget().getSession(), getName());
            if (v != null) 
                return v;
            
            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
        } catch(NotSuspendedException e) {
            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
        } catch(NotConnectedException e) {
            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
        } catch(NoResponseException e) {
            FlexDebugPlugin.log(e);
            throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
        }
    }
    
    
    /** 
     * @return true if the member is a member of an XML object. 
     *
     */
    private boolean isMemberOfXML() throws DebugElementNoLongerExistsException, DebugException
    {
         String referenceTypeName = fParent.getValue().getReferenceTypeName();
         return referenceTypeName.equals("XML");
    }


    /**
     * If the member is not an array element, returns the name.  If the
     * member is an array element, returns the name plus square brackets.
     */
    public String getDisplayName() throws DebugElementNoLongerExistsException, DebugException
    {
        synchronized(getLock()) {
    	    // The decorated name is computed once under the element lock and then reused, so it
    	    // keeps the XML or non-XML form it was first built with.
    	    if (fDecoratedName == null) {
                String name = getName();
                int arrayIndex = asArrayIndex();
                if (arrayIndex >= 0) {
                    // Members of an XML node get an asterisk before the
                    // square brackets.
                    if (isMemberOfXML()) {
                        fDecoratedName = new StringBuffer("*[").append(name).append("]").toString();
                    } else {
                        fDecoratedName = new StringBuffer("[").append(name).append("]").toString();
                    }
                } else {
                    fDecoratedName = name;
                }
            }
        }
        return fDecoratedName;
    }
    
    /**
     * The parsed index is cached on the first call. Examples: "3" gives 3; "03" parses to 3 but
     * prints as "3", so it gives -1; "-2" gives -1; "length" throws NumberFormatException and
     * gives -1.
     */
    public int asArrayIndex() {
        synchronized(this) {
            if (asArrayIndex == null) {
                try {
                    String name = getName();
                    asArrayIndex = new Integer(name);
                    if ((asArrayIndex.intValue() < 0) || !asArrayIndex.toString().equals(name)) {
                        asArrayIndex = new Integer(-1);
                    }
                } catch(NumberFormatException e) {
                    asArrayIndex = new Integer(-1);
                }
            }
            return asArrayIndex;
        }
    }


    protected FlexStackFrame getParentFrame() {
        return fParent.getParentFrame();
    }

	public String getExpressionText() throws DebugElementNoLongerExistsException, DebugException {
	    String parentExpressionText = fParent.getExpressionText();
        String name = getName();
        // With parent text "a" and name "2", this yields "a[2]", or "a.*[2]" when the parent is
        // XML; a non-index name "x" yields "a.x". String.valueOf turns a null parent text into
        // "null".
        if (asArrayIndex() >= 0) {
            String parentRefTypeName = fParent.getValue().getReferenceTypeName();
            if (parentRefTypeName.equals("XML")) 
            	return (new StringBuffer(String.valueOf(parentExpressionText))).append(".*[").append(name).append("]").toString();
            return (new StringBuffer(String.valueOf(parentExpressionText))).append("[").append(name).append("]").toString();
        }
        return (new StringBuffer(String.valueOf(parentExpressionText))).append(".").append(name).toString();
	}
}
