package com.adobe.flexbuilder.DCDService.extensions;

/**
 * Exception thrown by a ZornServiceIntorspector when an operation is
 * cancelled by the user. This exception will be ignored during validation
 * and any further operations on the service will not be performed.
 * <p>
 */
public class IntrospectionCancelledException extends Exception
{
	/**
	 * A checked exception that carries no message.
	 */
	private static final long serialVersionUID = 1L;
}
