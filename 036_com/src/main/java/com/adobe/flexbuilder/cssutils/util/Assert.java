package com.adobe.flexbuilder.cssutils.util;

/**
 * Assertion facility. Assertions are for programming errors and
 * generate errors (AssertionFailedErrors) rather than exceptions. They are
 * only checked when the "assert" system property is set.
 */
public class Assert {
	/**
	 * The property is read once at class load, so setting it later has no effect; any value, even
	 * empty, enables checks.
	 */
	public static final boolean enableAssert = System.getProperty("assert") != null;
	
	/**
	 * When assertions are disabled the condition is still evaluated by the caller, only the throw
	 * is skipped.
	 */
	public static void testAssertion(boolean b) { 
		if (enableAssert) {
			if (!b) throw new AssertionFailedError();
		}
	}
	
	public static void testAssertion(boolean b, String msg) { 
		if (enableAssert) {
			if (!b) throw new AssertionFailedError(msg);
		}
	}

}
