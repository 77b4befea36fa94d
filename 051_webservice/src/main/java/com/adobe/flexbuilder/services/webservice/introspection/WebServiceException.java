package com.adobe.flexbuilder.services.webservice.introspection;

/**
 * Thrown while a WSDL is introspected: the WSDL cannot be read or holds no usable service or operation.
 */
public class WebServiceException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so introspection code can throw it without declaring it.
	 */
	public WebServiceException(String message)
	{
		super(message);
	}
}
