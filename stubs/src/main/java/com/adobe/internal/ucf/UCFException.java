/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

/** A failure of a UCF container. */
public class UCFException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UCFException(String message)
	{
		super(message);
	}
}
