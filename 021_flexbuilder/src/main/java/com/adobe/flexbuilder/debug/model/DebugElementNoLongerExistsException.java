/*
 * Debug exception signalling that a variable, stack frame or session is gone, with its message
 * chosen by an element-type code.
 */
package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugException;

public class DebugElementNoLongerExistsException extends DebugException
{
    private static final long serialVersionUID = 1L;

    /**
     * Codes passed to the first constructor and returned by getDebugElementType.
     */
    public static final int VARIABLE = 1;
    public static final int FRAME = 2;
    public static final int SESSION = 3;

    private int fDebugElementType;

    public DebugElementNoLongerExistsException(int debugElementType)
    {
        super(FlexDebugPlugin.createStatusError(errorMessageForElementType(debugElementType), null));
        this.fDebugElementType = debugElementType;
    }

    /**
     * When built from an existing status, the element type stays 0, which matches none of the
     * three constants.
     */
    public DebugElementNoLongerExistsException(IStatus status)
    {
        super(status);
    }

    public int getDebugElementType()
    {
        return this.fDebugElementType;
    }

    /**
     * Maps each of the three type constants to its own message key; any other code, such as 0,
     * falls back to a generic key.
     */
    private static String errorMessageForElementType(int elementType)
    {
        switch (elementType)
        {
            case VARIABLE:
                return Messages.getString("DebugElementNoLongerExistsException.0"); //$NON-NLS-1$
            case FRAME:
                return Messages.getString("DebugElementNoLongerExistsException.1"); //$NON-NLS-1$
            case SESSION:
                return Messages.getString("DebugElementNoLongerExistsException.2"); //$NON-NLS-1$
            default:
                return Messages.getString("DebugElementNoLongerExistsException.3"); //$NON-NLS-1$
        }
    }
}
