/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** An event the player queues on the session; information is its text. */
public abstract class DebugEvent
{
	public String information;

	public DebugEvent()
	{
	}

	public DebugEvent(String info)
	{
		information = info;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + (information != null ? ": " + information : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
