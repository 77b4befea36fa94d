package com.adobe.flexbuilder.DCDService.rds;

/**
 * This exception should be thrown when a requested RDS needs authentication.
 */
public class AuthenticationRequired extends RuntimeException {
	/**
	 * Unchecked, so it can pass through callers without being declared.
	 */
	private static final long serialVersionUID = 1L;
}
