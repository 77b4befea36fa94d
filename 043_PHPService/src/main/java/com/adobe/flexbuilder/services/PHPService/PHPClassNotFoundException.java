/*
 * Introspection failure raised when the PHP service class cannot be found. It carries only a
 * message.
 */
package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;

public class PHPClassNotFoundException extends IntrospectionException {

	private static final long serialVersionUID = 1L;
	public PHPClassNotFoundException(String msg) { super(msg); }
}
