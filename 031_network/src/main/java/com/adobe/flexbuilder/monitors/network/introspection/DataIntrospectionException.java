package com.adobe.flexbuilder.monitors.network.introspection;

/**
 * Checked exception for input that cannot be parsed or has the wrong type.
 */
public class DataIntrospectionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with message
	 * 
	 * @param message
	 */
	public DataIntrospectionException(String message) {
		super(message);
	}

	/**
	 * Constructor for wrapping exception
	 * 
	 * @param e
	 */
	public DataIntrospectionException(Exception e) {
		// Wraps a parser exception and keeps it as the cause.
		super(e);
	}

}
