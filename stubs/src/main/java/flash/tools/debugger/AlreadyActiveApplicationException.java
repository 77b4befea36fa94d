/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.IOException;

/** Thrown by a launch when the application is already running under a debug session. */
public class AlreadyActiveApplicationException extends IOException
{
	private static final long serialVersionUID = 1L;

	public AlreadyActiveApplicationException(String message)
	{
		super(message);
	}
}
