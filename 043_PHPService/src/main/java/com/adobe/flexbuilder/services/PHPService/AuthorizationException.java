/*
 * Unchecked exception carrying only a message, for authorization failures.
 */
package com.adobe.flexbuilder.services.PHPService;

public class AuthorizationException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	public AuthorizationException(String msg) { super(msg); }

}
