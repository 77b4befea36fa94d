package com.adobe.flexbuilder.dcrad.ui.wizard;

/**
 * Thrown when the operation cannot be encoded as a SOAP payload.
 *
 */
public class SOAPEncodingException extends Exception
{

	private static final long serialVersionUID = 1L;

	public SOAPEncodingException(String message)
	{
		super(message);
	}
	
	public SOAPEncodingException(Exception e)
	{
		super(e);
	}

}
