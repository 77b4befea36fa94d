/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** A SWF was loaded by the player. */
public class SwfLoadedEvent extends DebugEvent
{
	public String path;
	public int swfSize;

	public SwfLoadedEvent(String path, int swfSize)
	{
		this.path = path;
		this.swfSize = swfSize;
	}
}
