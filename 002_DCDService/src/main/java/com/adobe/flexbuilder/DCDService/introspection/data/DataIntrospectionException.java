package com.adobe.flexbuilder.DCDService.introspection.data;

/**
 * Exception which shall be generated while introspecting data
 * 
 *
 */
public class DataIntrospectionException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public DataIntrospectionException(String message)
	{
		// Carries a plain message when no underlying exception exists.
		super(message);
	}
	
	public DataIntrospectionException(Exception e)
	{
		// Wraps an underlying failure so its cause stays attached.
		super(e);
	}
}
