package com.adobe.flexbuilder.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * A Top level variable. Includes more methods then the standard Eclipse IVariable.
 */
public interface IFlexVariable extends IVariable, Comparable {
    
    /**
     * Preference key, defaulted to true by ModelPreferenceInitializer.
     */
    public static final String EXECUTE_GETTERS_PREFERENCE = "executeGetters"; //$NON-NLS-1$
    
    IValue getValue() throws DebugElementNoLongerExistsException;
    String getExpressionText() throws DebugElementNoLongerExistsException, DebugException;
    
    boolean isLocal();
    boolean isArgument();
    boolean isStatic();
    boolean isDynamic();
    boolean isConst();
    
    boolean hasGetter();
    boolean hasSetter();

    int getScope();
    String getNamespace();
    
    // The integer array index of the name of this variable, or -1 if it's not an array index.
    int asArrayIndex();
    
    String getDisplayName() throws DebugElementNoLongerExistsException, org.eclipse.debug.core.DebugException;

    /**
     * Used by equals to tell same-named variables in different frames apart.
     */
    FlexDebugElement getParent();

}
