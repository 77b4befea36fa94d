package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An instantiation status for a particular breakpoint on a particular line in a
 * particular session.
 */
public class FlexBreakpointStatus extends Status {
    /**
     * Breakpoint instantiated with no error.
     */
    public static final FlexBreakpointStatus OK = new FlexBreakpointStatus(
        IStatus.OK, "");

    /**
     * Breakpoint set on a line that has no code.
     */
    public static final FlexBreakpointStatus ERROR_NO_CODE_AT_SPECIFIED_LINE = new FlexBreakpointStatus(
        ERROR,
        Messages
            .getString("FlexBreakpointStatus.ErrorWhenUserSetsBreakpointAtLineWithNoCode")); //$NON-NLS-1$

    /**
     * Breakpoint never attempted to be instantiated because the debugger does
     * not know whether the file exists on the local machine.
     */
    public static final FlexBreakpointStatus INFO_UNKNOWN_FILE = new FlexBreakpointStatus(
        INFO, "");

    /**
     * Constructor.
     * 
     * @param severity same constant values as the IStatus object
     * @param message
     */
    private FlexBreakpointStatus(int severity, String message) {
        // Plugin id and code 0 are shared by every status, so callers tell these singletons apart
        // by identity or severity, not by code.
        super(severity, FlexDebugPlugin.getUniqueIdentifier(), 0, message, null);
        // Only the four standard severities are accepted; CANCEL or combined bit masks would fail
        // this assertion when assertions are enabled.
        assert severity == IStatus.OK || severity == INFO || severity == WARNING
               || severity == ERROR;
    }

}
