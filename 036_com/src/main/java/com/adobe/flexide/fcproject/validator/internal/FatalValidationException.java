package com.adobe.flexide.fcproject.validator.internal;

/**
 * Signals that validation cannot continue.  It carries no information of its own.
 */
public class FatalValidationException extends Exception {
	/**
	 * Only a signal; there is no message or cause to read when it is caught.
	 */
	private static final long serialVersionUID = 1L;
}
