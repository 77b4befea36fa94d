package com.adobe.flexbuilder.services.webservice.introspection;

/**
 * Thrown while a WSDL is introspected: the chosen port does not speak a SOAP protocol the wizard supports.
 */
public class SoapProtocolException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so introspection code can throw it without declaring it.
	 */
	public SoapProtocolException(String message)
	{
		super(message);
	}
}
