package com.adobe.flexbuilder.monitors.network.httpproxy;

/**
 * 
 * An exception class that is used for exceptions
 * thrown by the HTTP Proxy intercept and its classes.
 *
 */
public class HTTPInterceptorException extends Exception {

	/**
	 * Package-private constructor: only classes in this package can create the exception.
	 */
	static final long serialVersionUID = -3387516993124229948L;

	/**
	 * constructor
	 * @param message
	 */
	HTTPInterceptorException(String message) {
		super(message);
	}
}
