/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.IOException;

/** Told whether the player launch failed (null when it started). */
public interface ILaunchNotification
{
	void notify(IOException ioe);
}
