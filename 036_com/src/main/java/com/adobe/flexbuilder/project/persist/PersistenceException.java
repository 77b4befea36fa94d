package com.adobe.flexbuilder.project.persist;

/**
 * Unchecked failure to read or write a persisted settings file (for example .actionScriptProperties
 * or .flexProperties); the cause, when there is one, tells what went wrong underneath.
 */
public class PersistenceException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * For failures with no underlying exception.
	 */
	public PersistenceException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the cause so its stack trace shows the underlying failure.
	 */
	public PersistenceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
