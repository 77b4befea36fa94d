package com.adobe.flexbuilder.DCDService.core.persistence;

/**
 * Thrown when a data model (fml) file cannot be read or written.
 */
public class PersistenceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message)
	{
		super(message);
	}

	public PersistenceException(Throwable cause)
	{
		// Takes the cause's message as its own. A null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public PersistenceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
