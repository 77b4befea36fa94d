/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** A trace() line written by the program. */
public class TraceEvent extends DebugEvent
{
	public TraceEvent(String text)
	{
		super(text);
	}
}
