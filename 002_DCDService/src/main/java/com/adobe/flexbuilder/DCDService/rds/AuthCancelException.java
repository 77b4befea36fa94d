package com.adobe.flexbuilder.DCDService.rds;

/**
 * This exception should be thrown when a RDS auth is canceled by user.
 */
public class AuthCancelException extends RuntimeException {
	/**
	 * Unchecked, so it can pass through callers without being declared.
	 */
	private static final long serialVersionUID = 1L;
}
