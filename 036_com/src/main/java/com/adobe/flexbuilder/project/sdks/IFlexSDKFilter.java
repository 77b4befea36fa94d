package com.adobe.flexbuilder.project.sdks;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An interface used for filtering Flex SDKs and providing reasons why they were filtered
 */
public interface IFlexSDKFilter
{
	/**
	 * Returns whether the SDK passes the filter or not.
	 * If one wants to pass the SDK, return IStatus.OK.  Otherwise, return a non-OK status
	 * explaining why the SDK is being filtered.
	 */
	IStatus filter(IFlexSDK sdk);
	/**
	 * Filter that passes every SDK; it never returns a non-OK status, so callers can use it where
	 * no filtering is wanted.
	 */
	static final IFlexSDKFilter ALLOW_ALL = new IFlexSDKFilter() {
		public IStatus filter(IFlexSDK sdk) { return Status.OK_STATUS; }
	};
}
