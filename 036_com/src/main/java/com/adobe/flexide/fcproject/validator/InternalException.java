package com.adobe.flexide.fcproject.validator;

/**
 * A failure inside the design-tool compatibility validator (as opposed to an incompatibility it
 * found in the project).
 */
public class InternalException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InternalException(String message)
	{
		super(message);
	}

	public InternalException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * With only a cause, the message is the cause's toString, as Throwable defines.
	 */
	public InternalException(Throwable cause)
	{
		super(cause);
	}
}
