/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

/** The bytes are not a UCF container. */
public class UCFInvalidDocumentException extends UCFException
{
	private static final long serialVersionUID = 1L;

	public UCFInvalidDocumentException(String message)
	{
		super(message);
	}
}
