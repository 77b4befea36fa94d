package com.adobe.flexbuilder.cssutils.util;

/**
 * An AssertionFailedError is thrown to indicate a failure in an assertion.
 * Assertion failures are programming errors.
 */

public class AssertionFailedError extends Error {
	private static final long serialVersionUID = -4320118837291406071L;
	/**
	 * Extends Error, not Exception, so ordinary catch (Exception) handlers such as listener loops
	 * do not swallow it.
	 */
	public AssertionFailedError() {
		super();
	}
	public AssertionFailedError(String msg) {
		super(msg);
	}
}
