/*
 * Checked exception that processEventType throws when it reads an unknown event type byte.
 */
package com.adobe.flexbuilder.monitors.network.httpproxy;

public class RTMPInterceptorException extends Exception {

	static final long serialVersionUID = -3387516993124229948L;
	
	RTMPInterceptorException(String string) {
		super(string);

	}

}
