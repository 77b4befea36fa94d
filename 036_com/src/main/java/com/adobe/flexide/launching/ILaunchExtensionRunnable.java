package com.adobe.flexide.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Applies one action to a single IFlexLaunchEvents contribution and reports its result as a
 * status.
 */
public interface ILaunchExtensionRunnable
{
	/**
	 * Run this extension
	 * @param point
	 * @return
	 * @throws CoreException
	 */
	public IStatus run( IFlexLaunchEvents point )
		throws CoreException;
}
