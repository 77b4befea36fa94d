package com.adobe.flexbuilder.debug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * CoreException carrying a debugger message and its cause.
 */
public class FlexDebugMessageException extends CoreException
{
	/**
	 * Generated serial id
	 */
	private static final long serialVersionUID = 1L;

	public FlexDebugMessageException(String s, Exception e)
	{
		// Severity 0 is IStatus.OK, so log(IStatus) neither prints nor records this status if it
		// is passed there directly.
		super(new Status(0, FlexDebugPlugin.getUniqueIdentifier(), 0, s, e));
	}
}
