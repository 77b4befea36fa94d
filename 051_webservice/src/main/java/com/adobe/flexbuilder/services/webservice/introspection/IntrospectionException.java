/*
 * Unchecked exception for failed WSDL introspection that can carry a list of detail messages
 * alongside its main message.
 */
package com.adobe.flexbuilder.services.webservice.introspection;

import java.util.List;

public class IntrospectionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null unless set by the two-argument constructor or setDetails, and getDetails returns
	 * it as stored.
	 */
	private List<String> _details = null;
	
	public IntrospectionException(String message)	{
		super(message);
	}
	
	public IntrospectionException(String message, List<String> details)	{
		super(message);
		_details = details;
	}
	
	public IntrospectionException(Exception e)	{
		super(e);
	}
	
	public void setDetails(List<String> details)	{
		_details = details;
	}
	
	public List<String> getDetails()	{
		return _details;
	}
}
