/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** The player stopped at a line of a source file. */
public class BreakEvent extends DebugEvent
{
	public int fileId;
	public int line;
	public int isolateId;

	/** A break in the main worker. */
	public BreakEvent(int fileId, int line)
	{
		this(fileId, line, 1);
	}

	public BreakEvent(int fileId, int line, int isolateId)
	{
		this.fileId = fileId;
		this.line = line;
		this.isolateId = isolateId;
	}
}
