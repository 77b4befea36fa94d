package com.adobe.flexbuilder.DCDService.extensions;

/**
 * Exception thrown by a service introspector when
 * introspection of a service fails.
 * <p>
 */
public class IntrospectionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * _msg is null when the exception is built only from a cause, so getInternalMessage then
	 * returns null even though getMessage comes from the cause.
	 */
	private String _details = null;
	private String _msg = null;
	
	/**
	 * Create a new exception with the message provided.
	 * 
	 * @param message error message to be shown to the user
	 */
	public IntrospectionException(String message)
	{
		super(message);
		_msg = message;
	}
	
	/**
	 * Create a new exception from another exception
	 * 
	 * @param e
	 */
	public IntrospectionException(Exception e)
	{
		super(e);
	}

	/**
	 * Keeps msg as both the exception message and the internal message, with e as the cause.
	 */
	public IntrospectionException(String msg, Exception e) 
	{
		super(msg,e);
		_msg = msg;
	}
	
	/**
	 * Create a new exception with the message and details.
	 * 
	 * @param message error message to be shown to the user
	 */
	public IntrospectionException(String message, String details)
	{
		super(message);
		_details = details;
		_msg = message;
	}
	
	/**
	 * Set more error details
	 * 
	 * @param details more error information
	 */
	public void setDetails(String details)
	{
		// Details can be added after construction, for example by a caller that catches and adds
		// context.
		_details = details;
	}
	
	/**
	 * Get more information about the error in a format understandable
	 * by the user.
	 * 
	 * @return more information about the nature of the error.
	 */
	public String getDetails()
	{
		return _details;
	}
	
	/**
	 * returns the message if present. This should not be the same as
	 * getDetails() since this is what the server returned while the details 
	 * should be written in a user presentable way (and is set by the developer
	 * of the extension implementing this introspector)
	 * 
	 * @return internal message
	 */
	public String getInternalMessage() 
	{
		return _msg;
	}
	
}
