package com.adobe.flexbuilder.debug.breakpoints;

import org.eclipse.core.runtime.IStatus;

/**
 * An interface for classes that want to be notified of condition errors on line breakpoints.
 */
public interface IFlexLineBreakpointListener
{
	/**
	 * Called when a line breakpoint's condition fails to parse or evaluate, with the message to
	 * show.
	 */
	public void notifyForConditionError(IFlexLineBreakpoint lineBreakpoint, String message, IStatus status);
}
