package com.adobe.flexide.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Simple class for passing on debug player messages.
 *
 */
public class FlexDebugMessageException extends CoreException {

	/**
	 * Version 1 is the only serial form this class declares.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Base constructor
	 * 
	 * @param message message to pass with exception
	 * @param t base exception to extend
	 */
	public FlexDebugMessageException(String message, Throwable t) {
		// The status severity is OK, so this carries a player message rather than an error; the
		// plugin id is fixed rather than read from the bundle.
		super(new Status(IStatus.OK, "com.adobe.flexide.launching", 0, message, t));
	}
}
