/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** A SWF was unloaded by the player. */
public class SwfUnloadedEvent extends DebugEvent
{
	public String path;

	public SwfUnloadedEvent(String path)
	{
		this.path = path;
	}
}
