/*
 * Combines the Flex breakpoint contract with the platform's line-breakpoint interface, adding a
 * line-breakpoint marker type and an absolute-path accessor.
 */
package com.adobe.flexbuilder.debug.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.model.ILineBreakpoint;

public interface IFlexLineBreakpoint extends IFlexBreakpoint, ILineBreakpoint {
    /**
     * Marker type that FlexLineBreakpoint's constructors create on the resource.
     */
    public static final String FLASH_LINE_BREAKPOINT_MARKER_TYPE = "com.adobe.flexbuilder.debug.flash.lineBreakpoint.marker"; //$NON-NLS-1$

    IPath getAbsolutePath() throws CoreException;
}
