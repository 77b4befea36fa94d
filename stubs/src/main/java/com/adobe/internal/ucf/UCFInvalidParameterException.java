/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

/** An argument a UCF container cannot accept. */
public class UCFInvalidParameterException extends UCFException
{
	private static final long serialVersionUID = 1L;

	public UCFInvalidParameterException(String message)
	{
		super(message);
	}
}
