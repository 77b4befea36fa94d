/*
 * Models one debugger variable for the Eclipse debug views by wrapping a Flash debugger Variable
 * in a FlexValue and keeping the two current. Reads go through getValue, which calls syncValue
 * under the element lock. While the target is suspended and the state is stale, syncValue
 * refetches the Variable from the subclass's getFlashVariable, rebuilds the FlexValue only when
 * that object changed, and records whether the shown value differs. setValue writes through the
 * debugger session and then notifies listeners. Variables are ordered and compared by parent
 * variable id and interned name, with array indices first and a layered name sort.
 */
package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Variable;
import flash.tools.debugger.events.FaultEvent;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

public abstract class FlexVariable extends FlexDebugElement implements
        IFlexVariable {
    /**
     * Interned in the constructor, so names under the same parent can be compared by identity in
     * preliminaryCompare.
     */
    private final String fName;
    /**
     * Null only when creating the value failed; getValue then reports the element as gone, and
     * syncValue keeps retrying.
     */
    private FlexValue fValue;
    /**
     * Replaced by syncValue whenever getFlashVariable returns a different object; also the source
     * of getAttributes.
     */
    protected Variable fUnderlyingVariable;
    /**
     * Result of the last full syncValue: whether the value appeared, disappeared or changed its
     * value string.
     */
    private boolean fHasValueChanged = false;
    
    /**
     * Only stored and returned here; callers set it through setScopeChainMember.
     */
    private boolean fScopeChainMember;

    public FlexVariable(FlexDebugTarget debugTarget, Variable underlyingVariable, String name) {
        super(debugTarget);
        fUnderlyingVariable = underlyingVariable;
        // Interning makes equal names share one String instance, which the == test in
        // preliminaryCompare depends on.
        fName = name.intern();
        // A constructor has no better way to report this than logging it.
        try {
            createFlexValue();
        } catch (DebugElementNoLongerExistsException e) {
            // On failure fValue stays null, so the next syncValue cannot return early and tries to
            // build the value again.
            FlexDebugPlugin.log(e);
        }
    }
    
    public String getDisplayName() throws DebugElementNoLongerExistsException, org.eclipse.debug.core.DebugException {
        return getName();
    }
    
    /**
     * Synchronizes first, so callers get the value for the current suspended state; a null fValue
     * at this point means the value could not be built.
     */
    public IValue getValue() throws DebugElementNoLongerExistsException {
        synchronized (getLock()) {
            syncValue();
            if (fValue == null) {
                throw new DebugElementNoLongerExistsException(1);
            }
            return fValue;
        }
    }
    
    
    private void syncValue() {
        synchronized (getLock()) {

            boolean suspended = getFlexDebugTarget().isSuspended();
            // Skips the refetch when a value exists and either the state is already synchronized
            // or the target is running; a missing value always forces a refetch.
            if (fValue != null && (isStateSynchronized() || !suspended)) {
                return;
            }
            FlexValue oldValue = fValue;
            try {            
                Variable currentUnderlyingVariable = getFlashVariable();                
                // Rebuilds only for a new Variable object (identity, not equality), so an
                // unchanged variable keeps its FlexValue and the change check below yields false.
                if (fValue == null || currentUnderlyingVariable != fUnderlyingVariable) {
                    fUnderlyingVariable = currentUnderlyingVariable;
                    createFlexValue();          
                }
            } catch (DebugElementNoLongerExistsException e) {
                // Leave fValue intact, so the variables view can still ask for it
                // after the element has gone away.
            } finally {
                // Runs even when getFlashVariable failed, so the synchronized state and the change
                // flag are updated on every path.
                synchronizeState();
                // Example: a value that was null and is now built counts as changed; two distinct
                // FlexValue objects count as changed only when their value strings differ, so a
                // rebuild with the same text leaves the flag false.
                if (oldValue == null ? fValue != null : fValue == null) {
                    fHasValueChanged = true;
                } else if (oldValue == fValue) {
                    fHasValueChanged = false;
                } else {
                    String oldValueString = oldValue.getValueString();
                    String newValueString = fValue.getValueString();
                    fHasValueChanged = !oldValueString.equals(newValueString);
                }
            }            
        }        
    }
    
    private void createFlexValue() throws DebugElementNoLongerExistsException {
        synchronized (getLock()) {            
            fValue = new FlexValue(getFlexDebugTarget(), this, fUnderlyingVariable);
        }        
    }
    
    public String getName() {
        return fName;
    }

    /**
     * Returns an empty string instead of throwing when the variable no longer exists.
     */
    public String getReferenceTypeName() {
        try {
            return ((FlexValue)getValue()).getReferenceTypeName();
        } catch (DebugElementNoLongerExistsException e) {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * If syncValue returns early because nothing needs refreshing, the flag from the last full
     * sync is returned unchanged.
     */
    public boolean hasValueChanged() throws DebugException {
        synchronized (getLock()) {
            //the value will be synced, and then track whether the new one
            //changed from the old one.
            syncValue();
            return fHasValueChanged;
        }
    }

    public void setValue(String expression) throws DebugException {        
        synchronized (getLock()) {
            // The current value supplies the Flash type code passed to the player, so the
            // expression is written as the variable's existing type.
            FlexValue value = (FlexValue)getValue();
            int flashType = value.getFlashVariableType();
            try {
                // Writes through a freshly fetched Variable rather than fUnderlyingVariable; a
                // non-null FaultEvent means the player rejected the assignment.
                FaultEvent faultEvent = getFlashVariable().setValue(
                        getFlexDebugTarget().getSession(), flashType,
                        expression);            
                
                // The state change and the CONTENT event are issued before the fault check, so
                // views refresh even when the assignment failed.
                getFlexDebugTarget().stateChanged();
                fireChangeEvent(DebugEvent.CONTENT);
                if (faultEvent != null) {
                    
                    throw new DebugException(FlexDebugPlugin.createStatusError(
                            faultEvent.information, null));
                }
            } catch (NotSuspendedException e) {
                // All three session failures are wrapped in a DebugException with the same
                // message.
                throw newDebugException("Error setting value of variable", e); //$NON-NLS-1$
            } catch (NoResponseException e) {
                throw newDebugException("Error setting value of variable", e); //$NON-NLS-1$
            } catch (NotConnectedException e) {
                throw newDebugException("Error setting value of variable", e); //$NON-NLS-1$
            }            
        }
    }

    /**
     * Only the value string of the given value is used; it is handled as an expression, like the
     * String overload.
     */
    public void setValue(IValue value) throws DebugException {
        setValue(value.getValueString());
    }

    public boolean supportsValueModification() {
        {
            if (getParentVarId() == -1) {
                //So we're globals & others, but not the real top level stack items.
                return false;
            }
            try {
                // Read-only fields cannot change their values.
                Variable var = getFlashVariable();
                if (var.isAttributeSet(0x4)) {
                    return false;
                }

                // Only scalars are truly modifiable, at least in an initial take.
                FlexValue val = (FlexValue) getValue();
                if (!val.isScalar())
                    return false;
                
                return true;
            } catch (DebugElementNoLongerExistsException e) {
                return false;
            }
        }
    }

    /**
     * Accepts every expression; a rejection surfaces only as a fault from setValue.
     */
    public boolean verifyValue(String expression) throws DebugException {        
        return true;
    }

    public boolean verifyValue(IValue value) throws DebugException {
        return true;
    }
    
    // If the result of the first stage is a definite comparison, return.
    // Otherwise, continue on to a full name compare.
    private static class PreliminaryCompareResult {
        PreliminaryCompareResult() {}
        /**
         * Results are compared by identity against these four instances.
         */
        public static PreliminaryCompareResult
            EQUAL = new PreliminaryCompareResult(),
            DIFFERENT_MEMBERS_OF_SAME_PARENT = new PreliminaryCompareResult(),
            LESS = new PreliminaryCompareResult(),
            GREATER = new PreliminaryCompareResult();
    }
    /**
     * Orders by parent variable id first, so variables of different parents never reach the name
     * comparison; under one parent it only separates equal names from different ones.
     */
    private PreliminaryCompareResult preliminaryCompare(FlexVariable other) {
        if (this == other)
            return PreliminaryCompareResult.EQUAL;
        
        // Order by parent first.
        int thisParentVarId = this.getParentVarId();
        int otherParentVarId = other.getParentVarId();
        // Example: parent ids 3 and 7 give -4, so this variable sorts LESS.
        int parentDiff = thisParentVarId - otherParentVarId;
        
        if (parentDiff != 0) {
            return (parentDiff < 0 ? PreliminaryCompareResult.LESS : PreliminaryCompareResult.GREATER);
        } else {
            // They come from the same parent; names are interned, so identity means equal names.
            if (this.getName() == other.getName())
                return PreliminaryCompareResult.EQUAL;
            return PreliminaryCompareResult.DIFFERENT_MEMBERS_OF_SAME_PARENT;            
        }
    }
    
    /**
     * Orders by parent id, then array indices before named members, then a cascade of name
     * comparisons ending in plain String order, so two different names never compare as equal.
     */
    public int compareTo(Object otherObj) {
        // Throws ClassCastException for anything other than a FlexVariable.
        FlexVariable other = (FlexVariable)otherObj;
        PreliminaryCompareResult compareResult = preliminaryCompare(other);
        if (compareResult == PreliminaryCompareResult.EQUAL)
            return 0;
        if (compareResult == PreliminaryCompareResult.LESS)
            return -1;
        if (compareResult == PreliminaryCompareResult.GREATER)
            return 1;
        
        // From here on out, it's the same parent, different names.
        String myName = this.getName();
        String otherName = other.getName();

        int myArrayIndex = this.asArrayIndex();
        int otherArrayIndex = other.asArrayIndex();
        boolean meArray = (myArrayIndex >= 0);
        boolean otherArray = (otherArrayIndex >= 0);
        if (meArray != otherArray) {
            return (meArray? -1: 1); // Array-index names sort before other names
        }
        // Example: indices 2 and 10 give -8, so "2" sorts before "10", unlike plain string order;
        // equal indices with different names fall through to the name rules.
        if (meArray && otherArray && ((myArrayIndex != otherArrayIndex))) {
            return (myArrayIndex - otherArrayIndex);
        }

        // #1 sort "rule": ignore underscores and compare by entire string.
        String myNameWithoutUnderscores = myName.replaceAll("_", "");
        String otherNameWithoutUnderscores = otherName.replaceAll("_", "");
        
        // case insensitive, ignoring underscores.
        int compare = myNameWithoutUnderscores.compareToIgnoreCase(otherNameWithoutUnderscores);
        if (compare != 0)
            return compare;        
        
        // case sensitive, ignoring underscores.
        compare = myNameWithoutUnderscores.compareTo(otherNameWithoutUnderscores);
        if (compare != 0)
            return compare;        
        
        // #2 sort "rule": pretend that underscores sort after every other character,
        // by replacing them with the highest char value.
        String myNameWithUnderscoresAfterLetters = myName.replace('_', '\uffff');
        String otherNameWithUnderscoresAfterLetters = otherName.replace('_', '\uffff');
        
        // case insensitive, underscores after letters.
        compare = myNameWithUnderscoresAfterLetters.compareToIgnoreCase(otherNameWithUnderscoresAfterLetters);
        if (compare != 0)
            return compare;        
        
        // case sensitive, underscores after letters.
        compare = myNameWithUnderscoresAfterLetters.compareTo(otherNameWithUnderscoresAfterLetters);
        if (compare != 0)
            return compare;        
        
        // Final fallbacks on the raw names; the case-sensitive compare returns 0 only for
        // identical names.
        compare = myName.compareToIgnoreCase(otherName);
        if (compare != 0)
            return compare;
        return myName.compareTo(otherName);
    }

    /**
     * Equal only with the same parent id, the same interned name and an equal parent element, so
     * the same name in two stack frames stays distinct.
     */
    public boolean equals(Object o) {
        if (!(o instanceof FlexVariable)) {
            return false;
        }
        FlexVariable other = (FlexVariable)o;
        
        PreliminaryCompareResult compareResult = preliminaryCompare(other);
        if (compareResult != PreliminaryCompareResult.EQUAL) {
            return false;
        }
        
        // Same name under the same parent id, but perhaps in different stack frames.
        FlexDebugElement thisParent = this.getParent();
        FlexDebugElement otherParent = other.getParent();
        
        if (thisParent == null ? otherParent != null : !thisParent.equals(otherParent)) {
            return false;
        }
        return true;
    }
    
    /**
     * A name-only hash stays consistent with equals, which requires equal names.
     */
    public int hashCode() {
        return getName().hashCode();
    }
    
    public int getAttributes() {
        // Reads the stored Variable without syncing, so it reflects the last sync rather than the
        // debugger's current state.
        return fUnderlyingVariable.getAttributes();
    }
    
    public String toString() {
        //for debugging
        try {
            // Any failure, including a missing value, falls back to the default object string.
            return getValue().getValueString();
        } catch (Exception e) {
            return super.toString();
        }
    }
    
    /**
     * Default for non-array members; a non-negative result puts the variable in the array-index
     * group in compareTo.
     */
    public int asArrayIndex() {
        return -1;
    }
    
    /**
     * Subclasses fetch the current Variable from the debugger; syncValue, setValue,
     * supportsValueModification, getScope and getNamespace all call it.
     */
    public abstract Variable getFlashVariable() throws DebugElementNoLongerExistsException;
    
    protected abstract int getParentVarId();
    protected abstract FlexStackFrame getParentFrame();
    
    public boolean hasGetter() {
        // Each of these flag tests checks one bit of getAttributes, which comes from the stored
        // Variable.
        if ((getAttributes() & 0x80000) != 0) {
            return true;
        }
        return false;
    }
    
    public boolean hasSetter() {
        if ((getAttributes() & 0x100000) != 0) {
            return true;
        }
        return false;
    }
    
    public boolean isConst() {
        if ((getAttributes() & 0x400000) != 0) {
            return true;
        }
        return false;
    }
    
    public boolean isLocal() {
        if ((getAttributes() & 0x20) != 0) {
            return true;
        }
        return false;
    }
    
    public boolean isArgument() {
        if ((getAttributes() & 0x10000) != 0) {
            return true;
        }
        return false;
    }
    
    public boolean isStatic() {
        if ((getAttributes() & 0x200000) != 0) {
            return true;
        }
        return false;
    }
    
    public boolean isDynamic() {
        if ((getAttributes() & 0x20000) != 0) {
            return true;
        }
        return false;
    }

    public int getScope() {
        try {
            // Returns 0 when the variable no longer exists.
            return getFlashVariable().getScope();
        } catch (DebugElementNoLongerExistsException e) {
            return 0;
        }
    }

    public String getNamespace() {
        try {
            // Returns an empty string when the variable no longer exists.
            return getFlashVariable().getNamespace();
        } catch (DebugElementNoLongerExistsException e) {
            return ""; //$NON-NLS-1$
        }
    }
    
    public boolean isScopeChainMember() {
        return fScopeChainMember;
    }
    
    public void setScopeChainMember(boolean b) {
        this.fScopeChainMember = b;
    }
}
