/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import flash.tools.debugger.Isolate;

/** A worker of the program; DEFAULT_ISOLATE is the main worker (id 1). */
public class DIsolate extends Isolate
{
	public static final DIsolate DEFAULT_ISOLATE = new DIsolate(1);

	public DIsolate(int id)
	{
		super(id);
	}
}
