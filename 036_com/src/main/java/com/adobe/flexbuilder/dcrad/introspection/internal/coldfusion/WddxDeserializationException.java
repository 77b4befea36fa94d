package com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion;

/**
 * Thrown when a response cannot be read as WDDX. detailMessage tells what is wrong inside a WDDX
 * packet; it is null when the response is no WDDX packet at all (for instance a login page).
 */
public class WddxDeserializationException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null marks a response that is not WDDX at all; non-null marks a broken packet.
	 */
	public String detailMessage;

	public WddxDeserializationException(String message, String detailMessage)
	{
		super(message);
		this.detailMessage = detailMessage;
	}
}
