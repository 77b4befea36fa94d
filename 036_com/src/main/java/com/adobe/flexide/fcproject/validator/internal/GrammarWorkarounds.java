package com.adobe.flexide.fcproject.validator.internal;

public class GrammarWorkarounds {
	/**
	 * Whether a single line may have multiple endpoints.
	 */
	public static boolean allowLineWithMultipleEndpoints = true;
}
