/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

import flash.tools.debugger.Isolate;

/** A worker (isolate) ended. */
public class IsolateExitEvent extends DebugEvent
{
	public Isolate isolate;

	public IsolateExitEvent(Isolate isolate)
	{
		this.isolate = isolate;
	}
}
