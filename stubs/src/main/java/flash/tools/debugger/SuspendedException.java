/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

public class SuspendedException extends PlayerDebugException
{
	private static final long serialVersionUID = 1L;

	public SuspendedException()
	{
		super();
	}

	public SuspendedException(String message)
	{
		super(message);
	}
}
