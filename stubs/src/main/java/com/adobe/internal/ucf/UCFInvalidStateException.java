/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

/** The container or file is not in a state that allows the call. */
public class UCFInvalidStateException extends UCFException
{
	private static final long serialVersionUID = 1L;

	public UCFInvalidStateException(String message)
	{
		super(message);
	}
}
